/*
 * Holds process-wide settings in static fields. init stores the application context and version
 * code, and registers activity callbacks that count started activities to track whether the app is
 * in the foreground. The other accessors read or replace the stored values, and extras hold
 * arbitrary values by key. getAppContext returns null until init has run.
 */
package com.renlaria.jupiter.toolbox;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.renlaria.jupiter.toolbox.lifecycle.ActivityLifecycleAdapter;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用程序配置参数
 */
public class AppConfig2 {
	private static boolean debugMode = false;
	private static Context appContext;
	private static int versionCode = 0;
	private static boolean inForeground;

	private static String appKey = "";
	private static String userToken = "";
	private static Map<String, Object> extras = new HashMap<>();

	/**
	 * Rejects any context that is not the Application object itself, since only it can register
	 * activity lifecycle callbacks; each call to init registers another counter.
	 */
	public static void init(Context context, int versionCode) {
		if (context == null || !(context instanceof Application))
			throw new IllegalArgumentException("Context must be application instance");

		AppConfig2.appContext = context;
		AppConfig2.versionCode = versionCode;
		((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
			// Counts activities between onStart and onStop; going from 0 to 1 marks the app as
			// foreground, and dropping to 0 or below clears it.
			private int startedCount = 0;

			@Override
			public void onActivityStarted(Activity activity) {
				super.onActivityStarted(activity);
				startedCount++;
				inForeground = true;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				super.onActivityStopped(activity);
				startedCount--;
				// Example: A starts (1), B starts (2), A stops (1) and the app is still
				// foreground; B stops (0) and the app is in the background.
				if (startedCount <= 0)
					inForeground = false;
			}
		});
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * Turning debug on also sets Logger.level to DEBUG; turning it off leaves Logger.level
	 * unchanged.
	 */
	public static void setDebugMode(boolean debugMode) {
		AppConfig2.debugMode = debugMode;

		if (debugMode)
			Logger.level = android.util.Log.DEBUG;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static void setAppKey(String appKey) {
		AppConfig2.appKey = appKey;
	}

	public static String getUserToken() {
		return userToken;
	}

	public static void setUserToken(String userToken) {
		AppConfig2.userToken = userToken;
	}

	public static void putExtra(String key, String value) {
		AppConfig2.extras.put(key, value);
	}

	/**
	 * The cast is unchecked, so a caller asking for the wrong type gets a ClassCastException at
	 * its own assignment, not here; a missing key gives null.
	 */
	public static <T> T getExtra(String key) {
		return (T) AppConfig2.extras.get(key);
	}

}
