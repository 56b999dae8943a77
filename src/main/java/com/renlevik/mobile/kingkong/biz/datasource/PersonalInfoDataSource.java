/*
 * Talks to the account endpoints for the signed-in user: it reads the profile, sends profile edits
 * and uploads an avatar image. The two profile calls build a JupiterRequest whose listeners turn
 * the parsed UserVo into a finished or failed callback. The avatar goes through a separate BeeHive
 * upload line that carries the account token. All three report back only through the
 * DataLoadAdapter passed in, and every failure they report carries code -101 with a fixed or
 * server-supplied message.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.text.TextUtils;

import com.renlaria.jupiter.bee.Bee;
import com.renlaria.jupiter.bee.BeeHive;
import com.renlaria.jupiter.bee.BeeListener;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.UserVo;

import java.io.File;

import org.json.JSONObject;

public class PersonalInfoDataSource extends AbstractDataSource {
    public void updateUserInfo(UserVo userVo, final DataLoadAdapter<JupiterResponse<UserVo>> callback) {
        MapBuilder builder = MapBuilder.create();
        builder.put("nickname", userVo.nickName);
        // sex is turned into its decimal string form before it goes into the query map; for
        // example, 1 becomes "1".
        builder.put("sex", userVo.sex + "");
        builder.put("birthday", userVo.birthday);
        builder.put("userheadimg", userVo.userHeadImg);
        JupiterRequest request = new JupiterRequest(Request.GET, AppUrls.ApiEndpoints.updateUserDetailUrl, builder.getMap(), UserVo.class,
                new Response.Listener<JupiterResponse<UserVo>>() {
                    @Override
                    public void onResponse(JupiterResponse<UserVo> response) {
                        UserVo userVo = response.getData();
                        if (null != userVo) {
                            // The whole response is handed back, not just the UserVo, so callers
                            // can read envelope fields as well as the returned user.
                            callback.loadDataFinished(response);
                        } else {
                            callback.loadDataFailed(ErrorMsg.build(-101, "服务端数据返回错误"));
                            Logger.error("PersonalInformationDataSource", "服务端数据返回错误");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorMsg error) {
                        // The server's own error text is replaced by a fixed message for the
                        // caller and is kept only in the log.
                        callback.loadDataFailed(ErrorMsg.build(-101, "个人信息更新错误"));
                        Logger.error("PersonalInformationDataSource", error.content);
                    }
                });
        sendRequest(request, callback);
    }

    public void uploadAvatar(File avatarFile, final DataLoadAdapter<String> callback) {
        // Runs before the line is looked up below by the name "beeline_imageupload".
        BeeHive.eatablishImageUploadBeeLine();

        //获取蜂线
        Bee bee = BeeHive.getBeeLine("beeline_imageupload").catchABee();
        bee.setDestUrl(AppUrls.ApiEndpoints.uploadPicUrl);
        //设置参数
        bee.addInfo("token", AccountService.instance().getAccountInfo().getToken());
        bee.setFileUrl(avatarFile.getAbsolutePath());
        bee.setBeeListener(new BeeListener() {
            @Override
            public boolean flyPrepare(Bee bee) {
                return true;
            }

            // Start and progress events are ignored; only the end of the upload reaches the
            // callback.
            @Override
            public void flyStart(Bee bee) {

            }

            @Override
            public void flying(Bee bee, int current, int total) {

            }

            @Override
            public void flyEnd(Bee bee) {
                // Success needs all three: the upload itself succeeded, the JSON code is 200 and
                // data is a non-empty string, which is then passed on as the result. optInt gives
                // 0 and optString gives "" when a key is absent, so a reply that lacks either key
                // falls to the failure branch.
                if (bee.getUploadResponse().isSuccess()) {
                    JSONObject jsonObject = bee.getUploadResponse().getJsonResult();
                    if (jsonObject.optInt("code") == 200 && !TextUtils.isEmpty(jsonObject.optString("data"))) {
                        callback.loadDataFinished(jsonObject.optString("data"));
                    } else {
                        // The server's errMsg is preferred; the fixed text is used only when that
                        // key is absent.
                        callback.loadDataFailed(ErrorMsg.build(-101, jsonObject.optString("errMsg", "上传头像数据返回错误")));
                    }
                } else {
                    callback.loadDataFailed(ErrorMsg.build(-101, "上传请求失败"));
                }
            }
        });
        //发射一下
        bee.fly();
    }

    public void loadUserInfo(final DataLoadAdapter<UserVo> callback) {
        JupiterRequest request = new JupiterRequest(Request.GET, AppUrls.ApiEndpoints.userDetailUrl, null, UserVo.class,
                new Response.Listener<JupiterResponse<UserVo>>() {
                    @Override
                    public void onResponse(JupiterResponse<UserVo> response) {
                        UserVo userVo = response.getData();
                        if (null != userVo) {
                            // Unlike updateUserInfo, only the UserVo is passed on, not the
                            // response envelope.
                            callback.loadDataFinished(userVo);
                        } else {
                            callback.loadDataFailed(ErrorMsg.build(-101, "服务端数据返回错误"));
                            Logger.error("PersonalInformationDataSource", "服务端数据返回错误");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorMsg error) {
                        // As in updateUserInfo, the caller gets a fixed message and the server's
                        // text goes only to the log.
                        callback.loadDataFailed(ErrorMsg.build(-101, "个人信息更新错误"));
                        Logger.error("PersonalInformationDataSource", error.content);
                    }
                });
        sendRequest(request, callback);
    }
}
