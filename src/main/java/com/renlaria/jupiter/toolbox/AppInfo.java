package com.renlaria.jupiter.toolbox;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.renlaria.jupiter.toolbox.c.Logger;

import java.util.List;

public class AppInfo {
  private static String channel;
  private static boolean metaDataLoaded;
  private static PackageInfo packageInfo;

  private static String userAgent;

  /**
   * Finds this app's process among the running processes and reports whether its importance is
   * foreground. Returns false when no matching process is returned.
   */
  public static boolean isAppForeground() {
    ActivityManager am = (ActivityManager) AppConfig2.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
    if (list != null) {
      for (ActivityManager.RunningAppProcessInfo info : list) {
        if (info.pid == android.os.Process.myPid()) {
          return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
      }
    }

    return false;
  }

  /**
   * Any failure while reading the flags reports false.
   */
  public static boolean isDebuggable(Context context) {
    try {
      return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (Exception ex) {
    }
    return false;
  }

  /**
   * Meta-data is read only once. After a lookup failure or a missing CHANNEL entry, null is cached
   * and returned on every later call.
   */
  public static final String getChannel(final Context context) {
    if (!metaDataLoaded) {
      PackageManager localPackageManager = context.getPackageManager();
      try {
        // 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled.
        ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(context.getPackageName(), 128);
        if ((localApplicationInfo != null) && (localApplicationInfo.metaData != null)) {
          channel = localApplicationInfo.metaData.getString("CHANNEL");
        }
      } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
        localNameNotFoundException.printStackTrace();
      }
      metaDataLoaded = true;
    }
    return channel;
  }

  public static final String getVersionName(final Context context) {
    return getPackageInfo(context).versionName;
  }

  public static final int getVersionCode(final Context context) {
    return getPackageInfo(context).versionCode;
  }

  /**
   * Cached after the first success. When the package is not found this returns null, and the
   * lookup is retried on the next call.
   */
  private static PackageInfo getPackageInfo(final Context context) {
    if (packageInfo == null) {
      try {
        packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
      }
    }

    return packageInfo;
  }

  /**
   * Built once and cached, in the form "MApi 1.1 (<package> <version> <channel> <model>; Android
   * <release>)". Example: "MApi 1.1 (com.example.app 2.3.0 beta Model_X; Android 14)".
   */
  public static String getUserAgent(final Context paramContext) {
    if (userAgent == null) {
      StringBuilder localStringBuilder = new StringBuilder("MApi 1.1 (");
      try {
        localStringBuilder.append(paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(), 0).packageName);
        localStringBuilder.append(" ").append(getVersionName(paramContext));
      } catch (Exception localException1) {
        localStringBuilder.append("com.renlaria.x 1.0.0"); // 如果上述未取到，默认设置该值
      }
      try {
        String str2 = getChannel(paramContext);
        if (str2 != null) {
          localStringBuilder.append(" ").append(str2);
        } else {
          localStringBuilder.append(" null");
        }
        localStringBuilder.append(" ").append(sanitizeModel(Build.MODEL));
        localStringBuilder.append("; Android ").append(Build.VERSION.RELEASE).append(")");

        userAgent = localStringBuilder.toString();
      } catch (Exception localException2) {
        userAgent = "MApi 1.1 (com.renlaria.x 1.0.0 null null; Android " + Build.VERSION.RELEASE + ")";
      }
    }
    return userAgent;
  }

  /**
   * Keeps ASCII letters and . _ - /, turns spaces into underscores and drops everything else,
   * digits included. For example, "SM-G 960F" becomes "SM-G_F".
   */
  private static final String sanitizeModel(String paramString) {
    StringBuilder localStringBuilder = new StringBuilder();
    for (char c : paramString.toCharArray()) {
      if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'))) {
        localStringBuilder.append(c);
      } else if ((c == '.') || (c == '_') || (c == '-') || (c == '/')) {
        localStringBuilder.append(c);
      } else if (c == ' ') {
        localStringBuilder.append('_');
      }
    }
    return localStringBuilder.toString();
  }

  /**
   * get value from AndroidManifest.xml meta-data
   */
  public static String getManifestValue(Context paramContext, String key, String defaultValue) {
    String value = defaultValue;
    try {
      ApplicationInfo localApplicationInfo = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), 128);
      if (localApplicationInfo.metaData != null && !TextUtils.isEmpty(localApplicationInfo.metaData.getString(key))) {
        value = localApplicationInfo.metaData.getString(key);
      }
    } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
      Logger.error("getValueFromManifestFile", "package name not found.", localNameNotFoundException);
      localNameNotFoundException.printStackTrace();
    }

    return value;
  }

}
