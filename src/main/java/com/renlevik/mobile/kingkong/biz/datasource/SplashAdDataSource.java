/*
 * Manages a cached splash ad. requestAdTemplate fetches the server's template, downloads its image
 * on a background thread, and stores the template as JSON in preferences under cacheKey. The other
 * methods re-read and re-parse that preference on every call instead of keeping a copy, so each
 * save is seen by the next read. shouldShowSplash combines file, validity-period and
 * exposure-count checks, recordExposure raises the counters, and handleSchemeUri turns a scheme
 * query parameter into entries in extras.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.PrefUtil;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.base.JupiterBaseApplication;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.biz.config.AppUrls.ApiEndpoints;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.FlatMediaAdsTemplateBo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class SplashAdDataSource extends AbstractDataSource {

    public final String tag = "SplashDataSource";
    /**
     * Starts as an empty Bundle. initArguments replaces it with the caller's Bundle object itself,
     * so handleSchemeUri writes into that same Bundle.
     */
    public Bundle extras;
    public boolean activityShown = false;
    private String cacheKey = "AdFile_NEW_1.2.5";

    public SplashAdDataSource() {
        extras = new Bundle();
    }

    @Override
    public void initArguments(Bundle bundle) {
        super.initArguments(bundle);
        extras = bundle;
    }

    /**
     * Only the first template in the server list is used. An empty reply, as judged by
     * isTemplateListEmpty, wipes the cache, while a request error leaves the cache as it was.
     */
    public void requestAdTemplate() {
        JupiterRequest<FlatMediaAdsTemplateBo> request = new JupiterRequest<>(Request.GET, ApiEndpoints.firstAdsMediaUrl, null, FlatMediaAdsTemplateBo.class, new Response.Listener<JupiterResponse<FlatMediaAdsTemplateBo>>() {
            @Override
            public void onResponse(JupiterResponse<FlatMediaAdsTemplateBo> resp) {
                final ArrayList<FlatMediaAdsTemplateBo> adTemplateList = (ArrayList<FlatMediaAdsTemplateBo>) resp.getDataList();                 //服务端的广告模板
                if (isTemplateListEmpty(adTemplateList)) {
                    clearAdCache();

                } else {
                    final FlatMediaAdsTemplateBo serverBo = adTemplateList.get(0);
                    handleAdTemplate(serverBo);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg error) {
                //do nothing 保持原状

            }
        });
        sendRequest(request, null);
    }

    /**
     * Downloads again when there is no cached JSON, the server template is empty, it differs from
     * the cached ad, or the cached image is gone. The empty-JSON test comes first, so the parsed
     * cache object is used only when JSON exists. In the download branch, the old template stays
     * cached until the download saves the new one.
     */
    private void handleAdTemplate(FlatMediaAdsTemplateBo serverBo) {
        String adTemplateJson = PrefUtil.getString(JupiterBaseApplication.getInstance().getApplicationContext(), cacheKey);
        FlatMediaAdsTemplateBo cacheAdBo = JSON.parseObject(adTemplateJson, FlatMediaAdsTemplateBo.class);
        if (TextUtils.isEmpty(adTemplateJson) || serverBo.isEmpty() || !serverBo.isSameAdBo(cacheAdBo) || !cacheAdBo.existImageFile()) {     //1.是否是相同的广告模板
            //新的广告模板
            downloadAdImage(serverBo);

        } else {
            serverBo.syncCacheAd(cacheAdBo);           //2.原有的广告模板
            saveAdTemplate(serverBo);
        }
    }

    /**
     * Only the first entry's isEmpty is consulted; later entries are not checked.
     */
    private boolean isTemplateListEmpty(ArrayList<FlatMediaAdsTemplateBo> adTemplateList) {
        return adTemplateList == null || adTemplateList.isEmpty() || adTemplateList.get(0).isEmpty(); //服务端给出来的广告模板为空,需要清空缓存数据
    }

    /**
     * Returns true when any check holds. The order matters: the later checks read fields of the
     * parsed cache, so they run only after isAdFileMissing has found a cached JSON string.
     */
    public boolean shouldShowSplash() {
        return isAdFileMissing() || isOutOfValidPeriod() || isAdReachedDailyThreshold() || isAdReachedActivityThreshold();
    }

    /**
     * The template here was parsed before the reset runs, so its count may be stale. When a reset
     * happens, the method returns false without consulting that count.
     */
    private boolean isAdReachedDailyThreshold() {
        String cache = PrefUtil.getString(JupiterBaseApplication.getInstance().getApplicationContext(), cacheKey);
        FlatMediaAdsTemplateBo cacheAdBo = JSON.parseObject(cache, FlatMediaAdsTemplateBo.class);
        return !resetDailyExposureIfNeeded() && cacheAdBo.reachThresHold();
    }


    /**
     * No method here resets the per-activity count; only recordExposure raises it.
     */
    private boolean isAdReachedActivityThreshold() {
        String cache = PrefUtil.getString(JupiterBaseApplication.getInstance().getApplicationContext(), cacheKey);
        FlatMediaAdsTemplateBo cacheAdBo = JSON.parseObject(cache, FlatMediaAdsTemplateBo.class);
        return cacheAdBo.reachActivityThresHold();
    }

    /**
     * For example, a template at 1 daily and 3 per-activity exposures is saved with 2 and 4, and
     * with the end of today as its day marker.
     */
    public void recordExposure() {
        String cache = PrefUtil.getString(JupiterBaseApplication.getInstance().getApplicationContext(), cacheKey);
        FlatMediaAdsTemplateBo cacheAdBo = JSON.parseObject(cache, FlatMediaAdsTemplateBo.class);
        cacheAdBo.timeOfExposureInADay = endOfDayMillis();
        cacheAdBo.hasExposuredCountInActivity++;
        cacheAdBo.hasExposuredCountInADay++;
        saveAdTemplate(cacheAdBo);
    }

    /**
     * Returns today's last millisecond, 23:59:59.999, in the default time zone. Stored as the day
     * marker, it lets a later check detect that the day has passed.
     */
    private long endOfDayMillis() {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, 23);
        instance.set(Calendar.MINUTE, 59);
        instance.set(Calendar.SECOND, 59);
        instance.set(Calendar.MILLISECOND, 999);
        return instance.getTime().getTime();
    }

    /**
     * A positive value of now minus the marker means the day of the last exposure is over. For
     * example, an exposure on day D stores D 23:59:59.999, and a check at 08:00 on D+1 zeroes the
     * daily count, moves the marker to the end of D+1 and saves. Returns true only when that reset
     * happened.
     */
    private boolean resetDailyExposureIfNeeded() {
        String cache = PrefUtil.getString(JupiterBaseApplication.getInstance().getApplicationContext(), cacheKey);
        FlatMediaAdsTemplateBo cacheAdBo = JSON.parseObject(cache, FlatMediaAdsTemplateBo.class);
        boolean isPassDay = false;

        if (!TextUtils.isEmpty(cache) && !cacheAdBo.isEmpty()) {
            long distance = new Date().getTime() - cacheAdBo.timeOfExposureInADay;
            if (distance > 0) {
                cacheAdBo.hasExposuredCountInADay = 0;
                cacheAdBo.timeOfExposureInADay = endOfDayMillis();
                saveAdTemplate(cacheAdBo);
            }
            isPassDay = distance > 0;
        }

        return isPassDay;
    }


    /**
     * Reports missing when there is no cached JSON, for example after clearAdCache, or when the
     * template's image file is absent.
     */
    private boolean isAdFileMissing() {
        String cache = PrefUtil.getString(JupiterBaseApplication.getInstance().getApplicationContext(), cacheKey);
        FlatMediaAdsTemplateBo cacheAdBo = JSON.parseObject(cache, FlatMediaAdsTemplateBo.class);

        return TextUtils.isEmpty(cache) || !cacheAdBo.existImageFile();
    }

    /**
     * This getter and getAdJumpUrl re-read the cache, so each reflects the latest save.
     */
    public String getAdFilePath() {
        String cache = PrefUtil.getString(JupiterBaseApplication.getInstance().getApplicationContext(), cacheKey);
        FlatMediaAdsTemplateBo cacheAdBo = JSON.parseObject(cache, FlatMediaAdsTemplateBo.class);
        return cacheAdBo.filePath;
    }

    public String getAdJumpUrl() {
        String cache = PrefUtil.getString(JupiterBaseApplication.getInstance().getApplicationContext(), cacheKey);
        FlatMediaAdsTemplateBo cacheAdBo = JSON.parseObject(cache, FlatMediaAdsTemplateBo.class);
        return cacheAdBo.resourceJumpUrl;
    }

    /**
     * Bounds come from the cached begin and end strings in yyyy-MM-dd HH:mm:ss form. An empty
     * bound stays at Long.MIN_VALUE or Long.MAX_VALUE, which leaves that side open, so with both
     * bounds empty the result is false. Any exception, such as an unparsable date, returns true.
     */
    private boolean isOutOfValidPeriod() {
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        final long now = System.currentTimeMillis();
        long start = Long.MIN_VALUE;
        long end = Long.MAX_VALUE;
        try {
            final String cache = PrefUtil.getString(JupiterBaseApplication.getInstance().getApplicationContext(), cacheKey);
            final FlatMediaAdsTemplateBo cacheAdBo = JSON.parseObject(cache, FlatMediaAdsTemplateBo.class);


            if (!TextUtils.isEmpty(cacheAdBo.resourceBeginTime)) {
                start = df.parse(cacheAdBo.resourceBeginTime).getTime();
            }

            if (!TextUtils.isEmpty(cacheAdBo.resourceEndTime)) {
                end = df.parse(cacheAdBo.resourceEndTime).getTime();
            }

            if (now < start || now > end) {
                return true;
            }
        } catch (Exception e) {
            Logger.error(tag, e);
            // maybe invalid parsing of business date;
            return true;
        }
        return false;
    }


    /**
     * Runs on a new background-priority thread because get() blocks until the file is ready.
     * Integer.MIN_VALUE is Glide's original-size value. filePath is set and saved only on success,
     * so a failed download keeps the previous cache.
     */
    private void downloadAdImage(final FlatMediaAdsTemplateBo bo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    File file = Glide.with(JupiterBaseApplication.getInstance().getApplicationContext())
                            .load(bo.getImageUrl())
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    bo.filePath = file.getAbsolutePath();
                    saveAdTemplate(bo);

                } catch (InterruptedException e) {
                    Logger.error(tag, e);
                    e.printStackTrace();

                } catch (ExecutionException e) {
                    Logger.error(tag, e);
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private void saveAdTemplate(FlatMediaAdsTemplateBo bo) {
        PrefUtil.putString(JupiterBaseApplication.getInstance().getApplicationContext(), cacheKey, JSON.toJSONString(bo));

    }


    public void markActivityShown() {
        activityShown = true;
    }

    /**
     * An empty string, rather than a removed key, makes isAdFileMissing return true.
     */
    public void clearAdCache() {
        PrefUtil.putString(JupiterBaseApplication.getInstance().getApplicationContext(), cacheKey, "");
    }

    /**
     * Decodes the scheme parameter and parses it as a URI. A home authority stores its index
     * parameter as the main-page index; for example, index=2 stores 2. Any other authority
     * re-encodes its url parameter into a web scheme that is stored as the step-over URL. Any
     * exception, such as a non-numeric index, is logged and swallowed.
     */
    public void handleSchemeUri(Uri data) {
        try {
            if (data != null && data.getQueryParameter("scheme") != null) {
                String cacheScheme = data.getQueryParameter("scheme");

                Uri scheme = Uri.parse(Uri.decode(cacheScheme));
                if (scheme.getAuthority().equals("home")) {
                    String index = scheme.getQueryParameter("index");
                    extras.putInt("extra_browser_mainpage_index", Integer.parseInt(index));
                } else {

                    String urlEncode = Uri.encode(scheme.getQueryParameter("url"));
                    String convertedScheme = "xbl://web?url=" + urlEncode;

                    extras.putString("extra_browser_mainpage_step_over_url", convertedScheme);
                }
            }
        } catch (Exception e) {
            Logger.error(tag, e);
        }
    }
}
