/*
 * Reads a named parameter from an Intent, first from the query string of its data URI and
 * otherwise from its extras under the same key.
 */
package com.renlaria.jupiter.toolbox;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Intent参数获取类
 */
public class IntentParamUtil {
	/**
	 * 获取字符串参数
	 * 
	 * @param intent
	 * @param key
	 * @return
	 */
	public static String getStringParam(Intent intent, String key) {
		try {
			Uri uri = intent.getData();
			if (uri != null) {
				String value = uri.getQueryParameter(key);
				// An empty query value still wins over the extra; only an absent key falls
				// through.
				if (value != null)
					return value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return intent.getStringExtra(key);
	}

	/**
	 * 获取整数参数
	 * 
	 * @param intent
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static int getIntParam(Intent intent, String key, int defaultValue) {
		try {
			Uri uri = intent.getData();
			if (uri != null) {
				String value = uri.getQueryParameter(key);
				// Unlike getStringParam, an empty value falls through to the extras; a non-numeric
				// value makes parseInt throw, which is caught, and also falls through.
				if (!TextUtils.isEmpty(value))
					return Integer.parseInt(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return intent.getIntExtra(key, defaultValue);
	}
}
