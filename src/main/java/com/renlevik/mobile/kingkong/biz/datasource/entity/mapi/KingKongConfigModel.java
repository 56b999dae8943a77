/*
 * Backend-supplied feature configuration whose upgrade fields drive three checks against the
 * installed version code, read from the application context. isLatestVersion and
 * isNeedToShowUpdateDialog compare that code with latestVersion. The dialog check also stores a
 * marker in preferences, so the prompt appears once per latest version. isNeedToForceUpdate looks
 * for the current code inside one of the inclusive versionRange bounds, but only when forceUpdate
 * is set. The remaining fields are plain switches with no logic here.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import android.text.TextUtils;

import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.AppInfo;
import com.renlaria.jupiter.toolbox.PrefUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 与后台约定，只是功能上配置项目放在这里
 */
public class KingKongConfigModel {
    /**
     * Preferences key for the marker of the last latest version the upgrade dialog was shown for.
     */
    private final String KEY_APP_UPGRADE_INFO = "key_app_upgrade_info";

    /**
     * 是否要进行app的版本升级
     */
    public int latestVersion; //最新版本号.

    /**
     * 升级包的md5值
     */
    public String md5 = "";

    /**
     * 升级包的Url
     */
    public String url = "";

    /**
     * 是否强制更新
     */
    public boolean forceUpdate;

    /**
     * Inclusive version-code bounds checked by isNeedToForceUpdate. The list must be non-null
     * whenever forceUpdate is true, because the loop iterates it without a null check.
     */
    public ArrayList<VersionRange> versionRange = null;

    /**
     * One inclusive range: a version code v matches when from <= v <= to, so from 10 and to 12
     * covers 10, 11 and 12.
     */
    public class VersionRange {
        public int from = 0;
        public int to = 0;
    }

    public String title = "";
    public String content = "";

    /**
     * Returns true only when forceUpdate is set and the installed code lies in some range. For
     * example, code 11 with ranges [5,8] and [10,12] skips the first range and returns true at the
     * second.
     */
    public boolean isNeedToForceUpdate() {
        int currentVerCode = AppInfo.getVersionCode(AppConfig2.getAppContext());

        if (forceUpdate) {
            for (VersionRange item : versionRange) {
                if (currentVerCode >= item.from && currentVerCode <= item.to) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true at most once per latestVersion. If the installed code is older and the stored
     * marker lacks #latestVersion#, the marker is overwritten with that value and true is
     * returned. A second call with the same latestVersion finds the marker and returns false.
     */
    public boolean isNeedToShowUpdateDialog() {
        boolean result = AppInfo.getVersionCode(AppConfig2.getAppContext()) < latestVersion;

        if (result) {
            String available = PrefUtil.getString(AppConfig2.getAppContext(), KEY_APP_UPGRADE_INFO);
            // The # delimiters stop one version matching inside another; for example, #12# is not
            // found in #112#.
            if (TextUtils.isEmpty(available) || !available.contains("#" + latestVersion + "#")) {
                available = "#" + latestVersion + "#";
                PrefUtil.putString(AppConfig2.getAppContext(), KEY_APP_UPGRADE_INFO, available);
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * True when the installed code is equal to or above latestVersion, so with latestVersion left
     * at 0 every install counts as latest.
     */
    public boolean isLatestVersion() {
        return AppInfo.getVersionCode(AppConfig2.getAppContext()) >= latestVersion;
    }

    public int codeScanAutoZoomSwitch = 0; //扫码自动变焦

    public int codeScanPortraitBarcodeSwitch = 0; //竖屏条码扫描

    public boolean scanUpload;

    public boolean aliyunImageUpload;

    public long clearCartInterval; //清空购物车的间隔时间

    public boolean bleLocation = false;//true 通过蓝牙定位 false 不通过蓝牙定位
}
