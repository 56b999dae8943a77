/*
 * Update policy checked against the installed app's version code. A forced update applies to
 * versions inside the listed inclusive ranges. An optional update prompt is shown once per latest
 * version, which is remembered through a preference string.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import android.text.TextUtils;

import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.AppInfo;
import com.renlaria.jupiter.toolbox.PrefUtil;

import java.util.ArrayList;

public class MandatoryUpdateModel {
   
    
    public boolean forceUpdate;
    public int latestVersion;
    public String md5="";
    public String url="";
    public ArrayList<VersionRange> versionRange=null;
    public String title="";
    public String content="";
    
    
    public class VersionRange{
        public int from=0;
        public int to=0;
    }

    private final String KEY_APP_UPGRADE_INFO = "key_app_upgrade_info";
    /**
     * 检查当前版本是否需要强制更新
     */
    public boolean isNeedToForceUpdate(){
        int currentVersion = AppInfo.getVersionCode(AppConfig2.getAppContext());
        if(forceUpdate){
            for(VersionRange vr:versionRange){
                // Both bounds are inclusive; the first matching range returns true, and a false
                // forceUpdate skips the loop.
                if(currentVersion>=vr.from && currentVersion<=vr.to){
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * 是否需要显示更新提示框
     */
    public boolean isNeedToShowUpdateDialog(){
        boolean result=false;
        int currentVersion = AppInfo.getVersionCode(AppConfig2.getAppContext());
        if(currentVersion<latestVersion){
            result=true;
        }
        if(result){
            // The preference holds a single marker such as "#205#"; the # delimiters stop "#20#"
            // from matching it.
            String keyString=PrefUtil.getString(AppConfig2.getAppContext(), KEY_APP_UPGRADE_INFO);
            if(TextUtils.isEmpty(keyString)||!keyString.contains("#"+latestVersion+"#")){
                // The first call for a new latest version records the marker and returns true, and
                // later calls for that version return false. Because of this side effect, call it
                // only when the dialog will really be shown.
                PrefUtil.putString(AppConfig2.getAppContext(), KEY_APP_UPGRADE_INFO, "#"+latestVersion+"#");
            }else{
                result=false;
            }
        }
        return result;
    }

    /**
     * 当前是否是最新版本
     */
    public boolean isLatestVersion(){
        int currentVersion = AppInfo.getVersionCode(AppConfig2.getAppContext());
        return currentVersion>=latestVersion;
    }

}
