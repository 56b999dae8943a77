/*
 * Drives a scan-to-pay screen. It fetches a payment code for the chosen channel, refreshes it
 * every 60 seconds, and polls the server every second for the payment outcome until a result ends
 * the wait. One Handler carries both loops as delayed messages, and clearing all its messages
 * stops both. The callback stored by loadPayCode receives each new code, retry notices and the
 * final result. The poll keeps waiting without sending requests until a code has loaded. The
 * chosen channel is saved in preferences and restored on construction.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.pay.param.PayParam;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlaria.jupiter.toolbox.PrefUtil;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ChannelModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.PayCodeModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.PayRedirectModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ScanPayUserInfo;

import java.util.LinkedList;
import java.util.List;

public class ScanPayDataSource extends AbstractDataSource {
  /**
   * Carries both timers: INT_SCAN_PAY reloads the code and INT_LOOP_QUERY_RESULT repeats the
   * result poll.
   */
  private Handler handler;
  private static final String SP_NAME = "ScanPayDataSource_pay_spname";
  private static final String KEY_PAY = "ScanPayDataSource_pay_key";
  private static final String SCAN_PREFIX = "/qr/a/";
  private static final int INT_SCAN_PAY = 10;
  private static final int INT_LOOP_QUERY_RESULT = 20;
  /**
   * Pause between result polls, in milliseconds.
   */
  private static final int DELAY_QUERY_PAY_RESULT = 1000;
  /**
   * A code is reloaded 60 seconds after it loads or fails to load.
   */
  private static final int DELAY_QUERY_PAY_CODE = 60 * 1000;

  /**
   * 0 means no channel is chosen yet; initChannelSelection then adopts the first listed channel.
   * The value is sent as channelcode with every code and poll request.
   */
  private int payChannel = 0;
  private boolean qrUrlEnabled = true;
  public interface PayCallback {
    void onPayRedirect(PayRedirectModel payRedirectModel);
    void onRetryNeeded();
    void onQrUrlReady(String url);
  }

  /**
   * 付款码是否带 {@link #SCAN_PREFIX} 前缀回调
   */
  public boolean isQrUrlEnabled() {
    return qrUrlEnabled;
  }

  /**
   * 获得渠道余额不足提示
   */
  public String getInsufficientBalanceTip(PayRedirectModel payRedirectModel) {
    String insufficientBalanceTip ;
    if (payRedirectModel == null) {
      insufficientBalanceTip = "";
    } else {
      // The model is only checked for null. The tip depends solely on payChannel: codes 1, 2 and 3
      // each have their own message, and any other value, including 0, gives an empty string.
      switch (payChannel){
        case 1:
          insufficientBalanceTip = "微信余额不足，请切换支付方式";
          break;
        case 2:
          insufficientBalanceTip = "支付宝余额不足，请切换支付方式";
          break;
        case 3:
          insufficientBalanceTip = "账户余额不足，请切换支付方式";
          break;
        default:
          insufficientBalanceTip = "";
          break;
      }
    }
    return insufficientBalanceTip;
  }

  /**
   * 设置付款码是否带前缀，并回调当前付款码
   */
  public void setQrUrlEnabled(boolean qrUrlEnabled) {
    this.qrUrlEnabled = qrUrlEnabled;
    // Nothing is reported until a callback and a code with a non-empty authCode exist. For
    // example, authCode "123" is reported as "/qr/a/123" when enabled and as "123" otherwise.
    if(payCodeModel != null && !TextUtils.isEmpty(payCodeModel.authCode) && payCallback != null){
      if(this.qrUrlEnabled){
        payCallback.onQrUrlReady(SCAN_PREFIX + payCodeModel.authCode);
      }else{
        payCallback.onQrUrlReady(payCodeModel.authCode);
      }
    }

  }

  /**
   * Filled only once, from the first code response that lists channels; later responses leave it
   * unchanged.
   */
  public List<ChannelModel> channels = new LinkedList<>();

  public int getPayChannel() {
    return payChannel;
  }

  public void setPayChannel(int payChannel) {
    this.payChannel = payChannel;
    // Persisted so that the constructor restores this channel for the next instance.
    PrefUtil.putIntIn(AppConfig2.getAppContext(), KEY_PAY, payChannel, SP_NAME);
  }

  public PayParam parsePayParams(String rawString) {
    // Copies seven string fields from the JSON object into a PayParam in constructor order. Keys
    // missing from the JSON come through as null.
    JSONObject jsonObject = JSON.parseObject(rawString);
    String appId = jsonObject.getString("appid");
    String partnerId = jsonObject.getString("partnerid");
    String prepayId = jsonObject.getString("prepayid");
    String packageValue = jsonObject.getString("package");
    String nonceStr = jsonObject.getString("noncestr");
    String timeStamp = jsonObject.getString("timestamp");
    String sign = jsonObject.getString("sign");
    PayParam payParam = new PayParam(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp,
        sign);
    return payParam;
  }


  /**
   * Time the first poll request of a wait was sent; 0 means no wait is being timed.
   */
  protected long queryStartTime = 0;


  private JupiterRequest payCodeRequest;
  private JupiterRequest payResultRequest;
  private PayCodeModel payCodeModel;

  private PayCallback payCallback;

  /**
   * createTime of the first code loaded since the last reset; later refreshes keep it. Every poll
   * sends it as createTime, and 0 means unset.
   */
  private long payCodeCreateTime = 0;

  public ScanPayDataSource() {
    payChannel = PrefUtil
        .getIntIn(AppConfig2.getAppContext(), KEY_PAY, 0, SP_NAME);
    // Exceptions thrown while handling either loop are logged here rather than propagating out of
    // handleMessage.
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        try {
          switch (msg.what) {
            case INT_LOOP_QUERY_RESULT:
              pollPayResult();
              break;
            case INT_SCAN_PAY:
              // Reuses the callback stored by the last loadPayCode call.
              loadPayCode(payCallback);
              break;
            default:
              break;
          }
        } catch (Exception e) {
          Logger.error("ScanPayDataSource", e);
        }
      }
    };
  }

  public void loadScanPayUserInfo(
      DataLoadAdapter<JupiterResponse<ScanPayUserInfo>> adapter) {
    // The adapter receives the response and is also passed to sendRequest alongside the request.
    sendRequest(
        new JupiterRequest<>(
            Request.GET,
            AppUrls.ApiEndpoints.terminalOtherInfoUrl,
            null,
            ScanPayUserInfo.class,
            new Response.Listener<JupiterResponse<ScanPayUserInfo>>() {
              @Override
              public void onResponse(
                  JupiterResponse<ScanPayUserInfo> response) {
                if (adapter != null) {
                  adapter.loadDataFinished(response);
                }
              }
            }, null),adapter);
  }

  private String lastScanCode;

  /**
   * Returns true only when the previous code is non-empty and equal to the new one. In every case
   * the new code becomes the one compared next time. For example, "A" then "A" gives false then
   * true, and a first call gives false.
   */
  public boolean setCodeAndCheckChanged(String code) {
    boolean result = false;
    if (!TextUtils.isEmpty(lastScanCode)) {
      if (lastScanCode.equals(code)) {
        result = true;
      }
    }
    lastScanCode = code;
    return result;
  }

  public void pollPayResult() {
    // Cancels any in-flight poll and pending poll message, so only one poll chain runs at a time.
    if (payResultRequest != null) {
      payResultRequest.cancel();
    }
    handler.removeMessages(INT_LOOP_QUERY_RESULT);
    // No code yet: try again in 1 second without sending a request.
    if (payCodeModel == null) {
      handler.sendMessageDelayed(Message.obtain(handler, INT_LOOP_QUERY_RESULT), DELAY_QUERY_PAY_RESULT);
    } else {
      MapBuilder builder = MapBuilder.create();
      builder.put("createTime", String.valueOf(payCodeCreateTime));
      builder.put("channelcode", "" + payChannel);
      payResultRequest = new JupiterRequest<>(
          Request.GET,
          AppUrls.ApiEndpoints.pollUpgradeRedirectUrl,
          builder.getMap(),
          PayRedirectModel.class,
          new Response.Listener<JupiterResponse<PayRedirectModel>>() {
            @Override
            public void onResponse(JupiterResponse<PayRedirectModel> response) {
              if (response != null && response.getData() != null
                  && payCallback != null) {
                PayRedirectModel payResult = response.getData();
                // 200 with neither url nor jumpParams means the payment is still pending, so poll
                // again. 200 with either one, or any other code, ends the wait: the duration is
                // reported, the callback gets the result, and clearing the handler stops both the
                // poll and the code refresh.
                if (payResult.resultCode == 200) {
                  if (TextUtils.isEmpty(payResult.url) && TextUtils
                      .isEmpty(payResult.jumpParams)) {
                    handler.sendMessageDelayed(
                        Message.obtain(handler, INT_LOOP_QUERY_RESULT),
                        DELAY_QUERY_PAY_RESULT);
                  } else {
                    reportQueryDuration();
                    payCallback.onPayRedirect(payResult);
                    handler.removeCallbacksAndMessages(null);
                  }
                } else {
                  reportQueryDuration();
                  payCallback.onPayRedirect(payResult);
                  handler.removeCallbacksAndMessages(null);
                }
              } else {
                // A missing response, missing data or absent callback counts as still pending.
                handler.sendMessageDelayed(
                    Message.obtain(handler, INT_LOOP_QUERY_RESULT),
                    DELAY_QUERY_PAY_RESULT);
              }
            }
          }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(ErrorMsg error) {
          // Network errors never end the wait; the poll simply repeats.
          handler.sendMessageDelayed(
              Message.obtain(handler, INT_LOOP_QUERY_RESULT),
              DELAY_QUERY_PAY_RESULT);
        }
      });
      // Only the first request of a wait sets the start time, so repeated polls don't restart the
      // clock.
      if (queryStartTime == 0) {
        queryStartTime = System.currentTimeMillis();
      }
      sendRequest(payResultRequest,null);
    }
  }

  /**
   * 上报等待时间
   */
  protected void reportQueryDuration() {
    if (queryStartTime != 0) {
      long currentTimeMillis = System.currentTimeMillis();
      // Reported in whole seconds; for example, 4500 ms gives 4. Zeroing afterwards makes a second
      // report do nothing until a new wait starts.
      long deltaTime = currentTimeMillis - queryStartTime;
      GAHelper.trackEvent(
          "queryResultDuration",
          new EventParams().put("duration", deltaTime / 1000),
          ElementEventType.VIEW);
      queryStartTime = 0;
    }
  }

  private void cancelPayQuery() {
    // Acts only once a poll request has been created. It also drops the code, so a running poll
    // chain falls back to waiting for a new code.
    if (payResultRequest != null) {
      payResultRequest.cancel();
      queryStartTime = 0;
      payCodeModel = null;
    }
  }

  public void clearPayCode() {
    payCodeModel = null;
    // Clearing the create time lets the next loaded code set it again.
    payCodeCreateTime = 0;
  }

  public void loadPayCode(final PayCallback payCallback) {
    this.payCallback = payCallback;
    // Drops a pending reload and cancels an in-flight code request, so only one code chain runs.
    handler.removeMessages(INT_SCAN_PAY);
    if (payCodeRequest != null) {
      payCodeRequest.cancel();
    }
    MapBuilder builder = MapBuilder.create();
    builder.put("channelcode", "" + payChannel);
    // payChannel 为0时  默认支付方式 其它：表示使用指定支付方式
    payCodeRequest = new JupiterRequest<>(
        Request.GET,
        AppUrls.ApiEndpoints.acquireUpgradeCodeUrl,
        builder.getMap(),
        PayCodeModel.class,
        new Response.Listener<JupiterResponse<PayCodeModel>>() {
          @Override
          public void onResponse(JupiterResponse<PayCodeModel> response) {
            // A response with an empty authCode is treated as a failure, just like a network
            // error.
            if (response.getData() != null && !TextUtils
                .isEmpty(response.getData().authCode)) {
              onPayCodeLoaded(response.getData());
            } else {
              onPayCodeFailed(payCallback);
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(ErrorMsg error) {
            onPayCodeFailed(payCallback);
          }
        });
    sendRequest(payCodeRequest, null);
  }

  private void onPayCodeFailed(PayCallback payCallback) {
    // Stops result timing and drops the code, tells the callback a retry is needed, then schedules
    // another code load in 60 seconds.
    cancelPayQuery();
    if (payCallback != null) {
      payCallback.onRetryNeeded();
    }
    handler.sendMessageDelayed(
        Message.obtain(handler, INT_SCAN_PAY),
        DELAY_QUERY_PAY_CODE);
  }

  private void onPayCodeLoaded(PayCodeModel payCodeModel) {
    // Only the first code since a reset sets the create time, so polls keep referring to it across
    // refreshes.
    if (payCodeCreateTime == 0) {
      payCodeCreateTime = payCodeModel.createTime;
    }
    this.payCodeModel = payCodeModel;
    handler.removeMessages(INT_SCAN_PAY);
    if (!CollectionUtil.isEmpty(payCodeModel.channels)&&channels.isEmpty()) {
      channels.addAll(payCodeModel.channels);
      initChannelSelection(channels);
    }
    if (payCallback != null) {
      // Calling setQrUrlEnabled with the current flag reports the new code to the callback in the
      // current format.
      setQrUrlEnabled(qrUrlEnabled);
    }
    handler.sendMessageDelayed(
        Message.obtain(handler, INT_SCAN_PAY),
        DELAY_QUERY_PAY_CODE);
  }

  public ChannelModel getSelectedChannel(){
    // Returns the first selected channel, or null when none is selected or the list is still
    // empty.
    for (ChannelModel channel : channels) {
      if(channel.isSelected){
        return channel;
      }
    }
    return null;
  }

  private void initChannelSelection(List<ChannelModel> channels) {
    // With no saved channel, only the first listed channel is selected and saved, since the loop
    // breaks after one. Otherwise the channels whose code matches the saved one are selected and
    // all others are cleared, so a saved code absent from the list leaves none selected.
    if(payChannel==0){
      for ( ChannelModel channel : channels) {
        channel.isSelected = true;
        setPayChannel(channel.channelCode);
        break;
      }
    }else{
      for ( ChannelModel channel : channels) {
        if(channel.channelCode==payChannel){
          channel.isSelected = true;
        }else{
          channel.isSelected = false;
        }
      }
    }
  }

  @Override
  public void attach() {
    // Resets code, timing and both timers before the base attach, so a reattached screen starts
    // from a fresh code load.
    payCodeModel = null;
    queryStartTime = 0;
    handler.removeCallbacksAndMessages(null);
    super.attach();
  }
}
