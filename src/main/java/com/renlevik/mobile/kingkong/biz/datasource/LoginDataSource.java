/*
 * Drives phone-number login: fetching a picture captcha, requesting an SMS verification code,
 * exchanging phone and code for a token, and then signing in to the Youzan account. Each method
 * builds a parameter map and wraps it in a JupiterRequest. The request's success and error
 * callbacks turn the response into loadDataFinished or loadDataFailed on the caller's listener,
 * and the request is handed to sendRequest. On a successful login, saveLoginProfile runs before
 * loginYouzan, and loginYouzan's first step is to check AccountService.isLogin(). The captcha and
 * verify-code callbacks both write the decoded image into captchaBitmap, which attach clears.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataLoadListener;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.base.service.UserProfile;
import com.renlevik.mobile.kingkong.base.service.account.YouzanAccount;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.LoginModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.VerifyResult;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.YouzanLoginModel;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;

public class LoginDataSource extends AbstractDataSource {
    public boolean verifyPending = false;
    /**
     * Holds the most recent captcha image decoded by decodeCaptchaImage. It stays at its previous
     * value when a response has no image text, and attach resets it to null.
     */
    public Bitmap captchaBitmap = null;


    /**
     * GETs a fresh captcha for the phone number. The image is decoded into captchaBitmap before
     * the listener is told, so the listener can read the bitmap inside loadDataFinished. A null
     * payload and a transport error both produce the same -1 failure, and the server's own
     * ErrorMsg is dropped.
     */
    public void loadCaptcha(String phoneNumber, final DataLoadListener<VerifyResult> listener) {
        MapBuilder builder = MapBuilder.create();
        builder.put("phone", phoneNumber);
        JupiterRequest request = JupiterRequest.newGetRequest(AppUrls.ApiEndpoints.freshValidateCodeUrl, builder.getMap(), VerifyResult.class,
                new Response.Listener<JupiterResponse<VerifyResult>>() {
                    @Override
                    public void onResponse(JupiterResponse<VerifyResult> result) {
                        VerifyResult picBase64 = result.getData();
                        if (picBase64 != null) {
                            decodeCaptchaImage(picBase64.imgBase64);
                            listener.loadDataFinished(result.getData());
                        } else {
                            listener.loadDataFailed(ErrorMsg.build(-1, "图片验证码获取失败，请重新再试"));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg errorMsg) {
                listener.loadDataFailed(ErrorMsg.build(-1, "图片验证码获取失败，请重新再试"));
            }
        }
        );
        sendRequest(request, listener);
    }

    /**
     * POSTs the phone and send type to request a verification code, and may receive a new captcha
     * image that is decoded the same way as in loadCaptcha. Unlike loadCaptcha, the error callback
     * passes the server's ErrorMsg through unchanged.
     */
    public void sendVerifyCode(String phoneNumber, int sendType, String picCodeStr, final DataLoadListener listener) {
        MapBuilder builder = MapBuilder.create();
        builder.put("phone", phoneNumber);
        // The map holds strings, so the int is concatenated, e.g. sendType 2 is sent as "2".
        builder.put("sendtype", "" + sendType);
        // The piccode key is left out entirely when no captcha text is given, rather than sent
        // empty.
        if (!TextUtils.isEmpty(picCodeStr)) {
            builder.put("piccode", picCodeStr);
        }
        JupiterRequest getCodeRequest = new JupiterRequest(Request.POST, AppUrls.ApiEndpoints.sendVerificationCodeUrl, builder.getMap(), VerifyResult.class, new Response.Listener<JupiterResponse<VerifyResult>>() {
            @Override
            public void onResponse(JupiterResponse<VerifyResult> result) {
                VerifyResult picBase64 = result.getData();
                if (picBase64 != null) {
                    decodeCaptchaImage(picBase64.imgBase64);
                    listener.loadDataFinished(result.getData());
                } else {
                    listener.loadDataFailed(ErrorMsg.build(-1, "验证码发送失败，请重新再试"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg errorMsg) {
                listener.loadDataFailed(errorMsg);
            }
        });

        sendRequest(getCodeRequest, listener);
}

    /**
     * GETs the login endpoint with phone and verifycode. Success needs non-null data with a
     * non-empty token; anything else is a -101 failure. The listener receives the whole
     * JupiterResponse, not just the LoginModel.
     */
    public void login(String phoneNumber, String verifyCode, final DataLoadAdapter<JupiterResponse<LoginModel>> listener) {
        MapBuilder builder = MapBuilder.create();
        builder.put("phone", phoneNumber).put("verifycode", verifyCode);

        JupiterRequest loginRequest = new JupiterRequest(Request.GET, AppUrls.ApiEndpoints.loginUrl, builder.getMap(), LoginModel.class, new Response.Listener<JupiterResponse<LoginModel>>() {
            @Override
            public void onResponse(JupiterResponse<LoginModel> result) {
                LoginModel model = result.getData();
                if (model == null || TextUtils.isEmpty(model.token)) {
                    listener.loadDataFailed(ErrorMsg.build(-101, "登录失败"));
                } else {
                    // The token must be stored first, because loginYouzan fails at once unless
                    // AccountService reports a logged-in state.
                    saveLoginProfile(model);
                    // With a null listener, the Youzan outcome is reported to no one, and the
                    // caller's loadDataFinished on the next line runs without waiting for that
                    // request.
                    loginYouzan(null);
                    listener.loadDataFinished(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg errorMsg) {
                listener.loadDataFailed(errorMsg);
            }
        });

        sendRequest(loginRequest, listener);
    }

    /**
     * Builds a new UserProfile that carries only the token; no other LoginModel fields are copied
     * into it.
     */
    private void saveLoginProfile(LoginModel model) {
        UserProfile userProfile = new UserProfile();
        userProfile.setToken(model.token);
        AccountService.instance().login(userProfile);
    }


    /**
     * A null or empty string leaves captchaBitmap untouched. Otherwise the text is Base64-decoded
     * with DEFAULT flags and passed to BitmapFactory, which returns null for bytes that are not an
     * image. Malformed Base64 makes Base64.decode throw IllegalArgumentException, and that is not
     * caught here.
     */
    public void decodeCaptchaImage(String showCaptchaPic) {
        if (!TextUtils.isEmpty(showCaptchaPic)) {
            byte[] decode = Base64.decode(showCaptchaPic, Base64.DEFAULT);
            captchaBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        }
    }

    /**
     * Checks only for emptiness, showing a toast and returning false. Any non-empty text, e.g.
     * "abc", passes.
     */
    public boolean checkPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showToast("请输入手机号码");
            return false;
        }
        return true;
    }

    /**
     * The listener is optional, and every callback checks it for null. When AccountService is not
     * logged in, this fails at once and sends no request.
     */
    public void loginYouzan(final DataLoadAdapter<YouzanLoginModel> listener) {
        if (!AccountService.instance().isLogin()) {
            if (listener != null) {
                listener.loadDataFailed(ErrorMsg.build(-1, "示例商店未登录"));
            }
            return;
        }
        MapBuilder builder = MapBuilder.create();
        JupiterRequest request = new JupiterRequest(Request.GET, AppUrls.ApiEndpoints.youzanLoginUrl, builder.getMap(), YouzanLoginModel.class, new Response.Listener<JupiterResponse<YouzanLoginModel>>() {
            @Override
            public void onResponse(JupiterResponse<YouzanLoginModel> result) {
                YouzanLoginModel youzanLoginModel = result.getData();
                // A 401 clears the stored account info, but the body is still examined afterwards,
                // so the listener is told success or failure from the data alone.
                if (result.getStatusCode() == 401) {
                    AccountService.instance().clearAccountInfo();
                }
                // A model whose isEmpty() is true is treated like a null one and reported as a -1
                // failure.
                if (null != youzanLoginModel && !youzanLoginModel.isEmpty()) {
                    YouzanAccount.instance().login(youzanLoginModel);
                    if (listener != null) {
                        listener.loadDataFinished(youzanLoginModel);
                    }
                } else {
                    if (listener != null) {
                        listener.loadDataFailed(ErrorMsg.build(-1, "参数为空"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg errorMsg) {
                if (listener != null) {
                    listener.loadDataFailed(errorMsg);
                }
            }
        });

        // The listener reaching sendRequest may be null, as when login calls this method.
        sendRequest(request, listener);
    }

    @Override
    public void attach() {
        // After the base attach, any captcha from an earlier session is dropped, so captchaBitmap
        // is null until the next decode.
        super.attach();
        captchaBitmap = null;
    }
}
