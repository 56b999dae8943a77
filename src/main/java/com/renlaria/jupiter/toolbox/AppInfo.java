/*
 * Static helpers that read this app's package, manifest and process information. The channel,
 * PackageInfo and user-agent string are kept in static fields after lookup and reused without
 * synchronization. getUserAgent builds on getVersionName and getChannel. Lookup failures are
 * caught and turned into null, false, defaults or fixed fallback text.
 */
package com.renlaria.jupiter.toolbox;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.renlaria.jupiter.toolbox.c.Logger;

import java.util.List;

public class AppInfo {
  /**
   * Value of the CHANNEL meta-data entry; metaDataLoaded records that the lookup was attempted, so
   * a missing entry stays null without retrying.
   */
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
   * Tests the FLAG_DEBUGGABLE bit of the application flags; any exception yields false.
   */
  public static boolean isDebuggable(Context context) {
    try {
      return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (Exception ex) {
    }
    return false;
  }

  public static final String getChannel(final Context context) {
    if (!metaDataLoaded) {
      PackageManager packageManager = context.getPackageManager();
      try {
        // GET_META_DATA is needed for metaData to be filled.
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        if ((applicationInfo != null) && (applicationInfo.metaData != null)) {
          channel = applicationInfo.metaData.getString("CHANNEL");
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      // Set even when the lookup failed, so later calls return the cached value instead of
      // retrying.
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
   * Caches only a successful lookup; on NameNotFoundException it returns null and the next call
   * tries again. getVersionName and getVersionCode dereference the result directly.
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
   * Builds "MApi 1.1 (<package> <versionName> <channel or null> <model>; Android <release>)" once
   * and caches it; e.g. package com.x.app, version 2.0, no channel and model "Pixel 4a XL" give
   * "MApi 1.1 (com.x.app 2.0 null Pixel_a_XL; Android <release>)".
   */
  public static String getUserAgent(final Context context) {
    if (userAgent == null) {
      StringBuilder builder = new StringBuilder("MApi 1.1 (");
      try {
        builder.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName);
        builder.append(" ").append(getVersionName(context));
      } catch (Exception e) {
        builder.append("com.renlaria.x 1.0.0"); // 如果上述未取到，默认设置该值
      }
      try {
        String channelName = getChannel(context);
        if (channelName != null) {
          builder.append(" ").append(channelName);
        } else {
          builder.append(" null");
        }
        builder.append(" ").append(sanitizeModel(Build.MODEL));
        builder.append("; Android ").append(Build.VERSION.RELEASE).append(")");

        userAgent = builder.toString();
      } catch (Exception e) {
        // A failure while adding the channel or model replaces the whole string with this fixed
        // form.
        userAgent = "MApi 1.1 (com.renlaria.x 1.0.0 null null; Android " + Build.VERSION.RELEASE + ")";
      }
    }
    return userAgent;
  }

  /**
   * Keeps ASCII letters and the characters . _ - /, turns spaces into underscores and drops
   * everything else, including digits; e.g. "Pixel 4a XL" becomes "Pixel_a_XL".
   */
  private static final String sanitizeModel(String model) {
    StringBuilder builder = new StringBuilder();
    for (char c : model.toCharArray()) {
      if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'))) {
        builder.append(c);
      } else if ((c == '.') || (c == '_') || (c == '-') || (c == '/')) {
        builder.append(c);
      } else if (c == ' ') {
        builder.append('_');
      }
    }
    return builder.toString();
  }

  /**
   * get value from AndroidManifest.xml meta-data
   */
  public static String getManifestValue(Context context, String key, String defaultValue) {
    // Returns defaultValue when the key is absent or empty, or when the package lookup fails.
    String value = defaultValue;
    try {
      ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      if (applicationInfo.metaData != null && !TextUtils.isEmpty(applicationInfo.metaData.getString(key))) {
        value = applicationInfo.metaData.getString(key);
      }
    } catch (PackageManager.NameNotFoundException e) {
      Logger.error("getValueFromManifestFile", "package name not found.", e);
      e.printStackTrace();
    }

    return value;
  }

}
