/*
 * Sends cached statistics blocks as the ExposureStrategy of StatisticsCache. isExposable converts
 * each stored event with convertEvent and wraps the results in one environment object from
 * buildEnvInfo. It gzips that payload and uploads it synchronously on the statistics bee line. The
 * returned success tells the cache whether to delete the block's rows. getConverter and
 * getExposureBounds return null, so the cache uses its identity processor and DefaultCacheConfig.
 * Failures go through reportError.
 */
package com.renlaria.jupiter.statistics.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.renlaria.jupiter.bee.Bee;
import com.renlaria.jupiter.bee.BeeHive;
import com.renlaria.jupiter.bee.BeeLine;
import com.renlaria.jupiter.bee.utils.DataUtil;
import com.renlaria.jupiter.bee.utils.TextUploadHelper;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.statistics.GAUtils;
import com.renlaria.jupiter.statistics.cache.CacheBlock;
import com.renlaria.jupiter.statistics.d.AppProvider;
import com.renlaria.jupiter.statistics.d.Converter;
import com.renlaria.jupiter.statistics.d.ExposureBounds;
import com.renlaria.jupiter.statistics.d.ExposureStrategy;
import com.renlaria.jupiter.statistics.model.MonitorConfig;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.AppInfo;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.NetworkUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlaria.jupiter.toolbox.c.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultReportService implements ExposureStrategy<CacheBlock> {

  private Context context;
  private AppProvider appInfo;
  /**
   * Set from whether the CodeArgus class can be loaded; only reportError reads it.
   */
  private boolean argusEnabled = false;

  /**
   * Computed on the first buildEnvInfo call and then shared by every instance in the process.
   */
  private static String screenSize;

  public DefaultReportService(Context context, AppProvider appInfo) {
    try {
      // Fails with IllegalStateException when the Bee classes are absent, before any field is set.
      Class.forName("com.renlaria.jupiter.bee.BeeHive");
      BeeHive.init();
      // Registers the statistics line that isExposable later takes its bee from; the builder
      // returns 1 from getMaxBees.
      BeeHive.establishBeeLine("statistics", new BeeLine.BeeLineBuilder() {
        @Override
        public int getMaxBees() {
          return 1;
        }
      });
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException("DefaultReportService must be used with Bee");
    }

    this.context = context;
    this.appInfo = appInfo;

    try {
      Class.forName("com.dianping.argus.CodeArgus");
      argusEnabled = true;
    } catch (ClassNotFoundException e) {
      argusEnabled = false;
    }
  }

  @Override
  public boolean isExposable(CacheBlock cacheBlock) {
    // An empty block is reported as not sent, so StatisticsCache deletes nothing.
    if (null == cacheBlock || !cacheBlock.hasIds()) {
      return false;
    }
    try {
      JSONArray evsArray = new JSONArray();
      for (JSONObject json : cacheBlock.items) {
        JSONObject logEvs = null;
        // An event that throws while converting is reported and left out of the payload. Deletion
        // covers the whole block, so that event's row is removed with the others when the upload
        // succeeds.
        try {
          logEvs = convertEvent(json);
        } catch (Exception e) {
          reportError(e, json.toString());
        }

        // A null result, such as an event without event_type, is also left out.
        if (logEvs != null) {
          evsArray.put(logEvs);
          if (AppConfig2.isDebugMode()) {
            Logger.info("DefaultReportService", logEvs.toString());
          }
        }
      }

      // When no event converts, nothing is uploaded, and the final false keeps the rows stored.
      if (evsArray.length() > 0) {
        // The payload is a JSON array holding one environment object, whose evs field lists the
        // converted events. The array is gzipped, and the headers declare JSON content and gzip
        // encoding.
        JSONObject evInfo = buildEnvInfo(context, appInfo);
        evInfo.put("evs", evsArray);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(evInfo);

        Bee bee = BeeHive.getBeeLine("statistics").catchABee().setDestUrl(buildUrl())
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .addHeader("Content-Encoding", "gzip").setInfo(DataUtil.gzipContent(jsonArray.toString()));

        // In debug mode an explicit Host header is added, chosen by GAHelper.isEnabled the same
        // way as the URL host.
        if (GAHelper.isDebug()) {
          bee.addHeader("Host", GAHelper.isEnabled() ? "test.report.example" : "www.report.example");
        }

        // execSync blocks the worker thread until the upload finishes; its success decides whether
        // the rows are deleted.
        return TextUploadHelper.execSync(bee).isSuccess();
      }

    } catch (Exception e) {
      // Failures while building or sending the payload are reported and end as false, which keeps
      // the rows.
      reportError(e, cacheBlock.toString());
    }

    return false;
  }

  private String buildUrl() {
    // Debug mode with a non-empty channel sends plain HTTP to that channel as the host. Otherwise
    // the URL is HTTPS to one of two fixed hosts, picked by isEnabled.
    if (GAHelper.isDebug() && !TextUtils.isEmpty(GAHelper.channel)) {
      return "http://" + GAHelper.channel + "/stat/v1/appreport";
    } else {
      return "https://" + (GAHelper.isEnabled() ? "test.report.example" : "www.report.example") + "/stat/v1/appreport";
    }
  }

  /**
   * Moves each known key out of the stored event into a new log object, converting some values to
   * numbers. Whatever is left, plus client_realip, goes under custom. The input object is changed
   * in place. Parse errors in tm, seq or status_code, and JSON errors, are thrown to isExposable.
   */
  public JSONObject convertEvent(JSONObject json) throws JSONException {
    if (null == json) {
      return null;
    }
    JSONObject logEvs = new JSONObject();

    String eventType = json.optString("event_type");//事件类型, 若无事件类型 不上报
    json.remove("event_type");
    if (TextUtils.isEmpty(eventType)) {
      return null;
    }

    String eventId = json.optString("element_id");
    json.remove("element_id");

    String pageName = json.optString("page_name");//当前页面名称
    json.remove("page_name");

    String reqId = json.optString("req_id");
    json.remove("req_id");

    String pageUrl = json.optString("url");
    json.remove("url");

    String refePageName = json.optString("refer_page_name");
    json.remove("refer_page_name");

    String referReqId = json.optString("refer_req_id");
    json.remove("refer_req_id");

    String referUrl = json.optString("refer_url");
    json.remove("refer_url");

    // log_type is pv for a view event whose element is pageview, and report for the three
    // lifecycle element ids with any event type. Everything else gets mv.
    if (eventType.equals(ElementEventType.VIEW.getValue()) && eventId.equals("pageview")) {
      logEvs.put("log_type", "pv");
    } else if ((eventId.equals("lifecycle_page_quit") || eventId.equals("lifecycle_app_open") || eventId.equals("lifecycle_app_quit"))) {
      logEvs.put("log_type", "report");
    } else {
      logEvs.put("log_type", "mv");
    }
    if (!TextUtils.isEmpty(pageName)) {
      logEvs.put("page_name", pageName);
    }
    if (!TextUtils.isEmpty(refePageName)) {
      logEvs.put("refer_page_name", refePageName);
    }
    if (!TextUtils.isEmpty(pageUrl)) {
      logEvs.put("url", pageUrl);
    }
    if (!TextUtils.isEmpty(referUrl)) {
      logEvs.put("refer_url", referUrl);
    }

    //判断索引值，不存在就不上报此字段
    int index = json.optInt("index", Integer.MIN_VALUE);
    // optInt falls back to Integer.MIN_VALUE for a missing or non-numeric index. Both MIN_VALUE
    // and MAX_VALUE are left out of the output.
    if (index != Integer.MIN_VALUE && index != Integer.MAX_VALUE) {
      logEvs.put("index", index);
    }
    json.remove("index");

    logEvs.put("event_type", eventType);
    logEvs.put("element_id", eventId);

    if (!TextUtils.isEmpty(reqId)) {
      logEvs.put("req_id", reqId);
    }

    if (!TextUtils.isEmpty(referReqId)) {
      logEvs.put("refer_req_id", referReqId);
    }

    // A missing isnative becomes 1. A numeric string is sent as an int; anything else, for example
    // abc, is sent as the string 1.
    String isNative = json.optString("isnative", "");
    isNative = TextUtils.isEmpty(isNative) ? "1" : isNative;
    try {
      logEvs.put("isnative", Integer.parseInt(isNative));
    } catch (Exception e) {
      logEvs.put("isnative", "1");
    }
    json.remove("isnative");


    // tm is sent as a long when present; a non-numeric tm throws.
    if(!TextUtils.isEmpty(json.optString("tm"))) {
      logEvs.put("tm", Long.parseLong(json.optString("tm")));
    }
    json.remove("tm");


    if(!TextUtils.isEmpty(json.optString("event_id"))) {
      logEvs.put("event_id", json.optString("event_id"));
    }

    // seq, written by StatisticsCache.nextSequence, is sent as an int.
    String seq = json.optString("seq");
    if (!TextUtils.isEmpty(seq)) {
      logEvs.put("seq", Integer.parseInt(seq));
    }
    json.remove("seq");

    String poiId = json.optString("poi_id");
    if (!TextUtils.isEmpty(poiId)) {
      logEvs.put("poi_id", poiId);
    }
    json.remove("poi_id");

    String sessionId = json.optString("session_id");
    if (!TextUtils.isEmpty(sessionId)) {
      logEvs.put("session_id", sessionId);
    }
    json.remove("session_id");

    // Error events always carry error_key, error_tag and error_log, using the string null for any
    // that is missing.
    if ("gaerror_element_id".equals(eventId)) {
      String errorKey = json.optString("error_key", "null");
      String errorTag = json.optString("error_tag", "null");
      String errorLog = json.optString("error_log", "null");

      json.remove("error_key");
      json.remove("error_tag");
      json.remove("error_log");

      logEvs.put("error_key", errorKey);
      logEvs.put("error_tag", errorTag);
      logEvs.put("error_log", errorLog);

    }

    // Monitor events get a metrics object holding usize, dsize and duration as strings that
    // default to 0. They also get monitor_url, status_code parsed to an int, and the two message
    // ids, which default to empty.
    if (MonitorConfig.monitorElementId.equals(eventId)) {
      JSONObject metricsObj = new JSONObject();

      //上传size
      metricsObj.put("usize", json.optString("usize", "0"));
      json.remove("usize");
      //下载size
      metricsObj.put("dsize", json.optString("dsize", "0"));
      json.remove("dsize");
      logEvs.put("metrics", metricsObj);
      //后台请求的Url
      logEvs.put("monitor_url", json.optString("monitor_url", ""));
      json.remove("monitor_url");
      //statuscode
      logEvs.put("status_code", Integer.parseInt(json.optString("status_code", "0")));
      json.remove("status_code");

      //耗时
      metricsObj.put("duration",json.optString("duration", "0"));

      String cat_message_id = json.optString("cat_message_id", "");
      json.remove("cat_message_id");
      logEvs.put("cat_message_id", cat_message_id);

      String cat_message_childId = json.optString("cat_message_childId", "");
      json.remove("cat_message_childId");
      logEvs.put("cat_message_childId", cat_message_childId);

    }

    try {
      // log_category is removed before parsing, so a non-numeric value is logged and left out
      // entirely.
      if (json.has("log_category")) {
        String logCat = json.optString("log_category", "10");
        json.remove("log_category");
        logEvs.put("log_category", Integer.parseInt(logCat));
      }
    } catch (Exception e) {
      Logger.error("DefaultReportService", e);
    }

    // Every key not consumed above is sent under custom, together with client_realip.
    json.put("client_realip", GAUtils.getIpAddress(context));
    if (json.length() > 0) {
      logEvs.put("custom", json);
    }
    return logEvs;
  }

  /**
   * Collects app, device, location and network fields into the object that wraps each upload. A
   * missing city_id, locate_city_id or uuid is sent as -1, and a null Build value as unknown.
   * Optional fields such as lat, lng, imsi, iccid, apn and mno are left out when empty. A
   * JSONException is logged, and the fields added so far are returned.
   */
  public JSONObject buildEnvInfo(Context context, AppProvider appInfo) {
    JSONObject envObj = new JSONObject();

    try {
      envObj.put("client_type", "android");
      envObj.put("client_realip", GAUtils.getIpAddress(context));
      envObj.put("client_name", appInfo.getProductName());
      String androidId = DeviceUtil.getAndroidId(context);
      envObj.put("android_id", androidId);
      envObj.put("app_version", AppInfo.getVersionName(context));
      envObj.put("app_name", appInfo.getAppId());
      envObj.put("channel", appInfo.getChannel());
      // bluetooth is only included when the AppProvider enables it.
      if (appInfo.isBluetoothEnabled()) {
        envObj.put("bluetooth", DeviceUtil.getBluetoothState(context));
      }

      String model = null == Build.MODEL ? "unknown" : Build.MODEL;
      String serial = null == Build.SERIAL ? "unknown" : Build.SERIAL;
      String brand = null == Build.BRAND ? "unknown" : Build.BRAND;
      String version = null == Build.VERSION.RELEASE ? "unknown" : Build.VERSION.RELEASE;

      envObj.put("brand", brand);

      String city_id = appInfo.getCityId();
      city_id = TextUtils.isEmpty(city_id) ? "-1" : city_id;
      envObj.put("city_id", city_id);

      String locateCityId = appInfo.getCityCode();
      locateCityId = TextUtils.isEmpty(locateCityId) ? "-1" : locateCityId;
      envObj.put("locate_city_id", locateCityId);

      String lat = appInfo.getLatitude();
      if (!TextUtils.isEmpty(lat)) {
        envObj.put("lat", lat);
      }

      String lng = appInfo.getLongitude();
      if (!TextUtils.isEmpty(lng)) {
        envObj.put("lng", lng);
      }

      String deviceId = DeviceUtil.getUniqueDeviceId(context);
      envObj.put("device_id", deviceId);

      String uuid = appInfo.getUuid();
      uuid = TextUtils.isEmpty(uuid) ? "-1" : uuid;
      envObj.put("uuid", uuid);

      long userId = appInfo.getUserId();
      envObj.put("user_id", userId);

      String token = appInfo.getSessionToken();
      envObj.put("token", token);

      String imsi = DeviceUtil.getImsi(context);
      if (!TextUtils.isEmpty(imsi)) {
        envObj.put("imsi", imsi);
      }

      String iccid = DeviceUtil.getSimSerialNumber(context);
      if (!TextUtils.isEmpty(iccid)) {
        envObj.put("iccid", iccid);
      }

      envObj.put("device_model", model);
      envObj.put("lch", appInfo.getAppId());

      String mac = DeviceUtil.getMacAddress(context);
      envObj.put("mac", mac);

      int netType = NetworkUtil.getNetworkGeneration();
      envObj.put("net", netType);

      String wifiState = NetworkUtil.getWifiState(context);
      envObj.put("wifi", wifiState);

      String apn = appInfo.getNetworkName();
      if (!TextUtils.isEmpty(apn)) {
        envObj.put("apn", apn);
      }

      String mno = NetworkUtil.getOperatorName(context);
      if (!TextUtils.isEmpty(mno)) {
        envObj.put("mno", mno);
      }

      envObj.put("os_version", version);

      // Formatted as first*second, for example 1080*1920, and cached in the static field.
      if (TextUtils.isEmpty(screenSize)) {
        Pair<Integer, Integer> screenPair = DeviceUtil.getScreenSize(context);
        screenSize = String.format("%d*%d", screenPair.getFirst(), screenPair.getSecond());
      }
      envObj.put("screen", screenSize);

      envObj.put("push_id", "0");
      envObj.put("sdk_version", "2.0.0");
      envObj.put("sn", serial);

      envObj.put("version_code", AppInfo.getVersionCode(context));
      envObj.put("category", appInfo.getCategory());

    } catch (JSONException e) {
      Logger.error("DefaultReportService", "GA env error.", e);
    }

    return envObj;
  }

  /**
   * Returning null makes StatisticsCache use its identity processor.
   */
  @Override
  public Converter<CacheBlock> getConverter() {
    return null;
  }

  /**
   * Returning null makes StatisticsCache use DefaultCacheConfig.
   */
  @Override
  public ExposureBounds getExposureBounds() {
    return null;
  }

  /**
   * Without Argus the error is only logged, and only when GAHelper.isEnabled. With Argus, a JSON
   * record of the exception, its first 10 frames and the given content is logged.
   */
  private void reportError(Exception e, String message) {
    if (!argusEnabled) {
      if (GAHelper.isEnabled()) {
        Logger.warn("DefaultReportService", "Argus is not support");
        Logger.error("DefaultReportService", "error.", e);
      }
    } else {
      final JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("exception", e);
        jsonObject.put("info", stackTraceOf(e));
        jsonObject.put("content", message);
      } catch (Exception ex) {
        Logger.error("DefaultReportService", "", ex);
      }
      Logger.error("DefaultReportService", jsonObject.toString());
    }
  }

  /**
   * Keeps at most the first 10 frames: i counts the frames added, so the loop breaks after the
   * tenth. A null exception gives null.
   */
  private JSONArray stackTraceOf(Exception e) {
    if (null != e) {
      final JSONArray array = new JSONArray();
      int i = 0;
      for (final StackTraceElement stackTraceElement : e.getStackTrace()) {
        array.put(stackTraceElement.toString());
        if (++i >= 10) {
          break;
        }
      }
      return array;
    }
    return null;
  }
}
