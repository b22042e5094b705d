package com.fennebex.astorgadecerca.util;

import android.util.Log;

/**
 * Log helpers: every tag carries the app's prefix and LOGD/LOGV only write when the tag is loggable
 * at that level.
 */
public class LogUtils {
	private static final String LOG_PREFIX = "adc_";
	/**
	 * Android refuses tags longer than 23 characters.
	 */
	private static final int MAX_LOG_TAG_LENGTH = 23;

	public static String makeLogTag(Class<?> cls) {
		String tag = LOG_PREFIX + cls.getSimpleName();
		return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
	}

	public static void LOGD(String tag, String message) {
		if (Log.isLoggable(tag, Log.DEBUG)) {
			Log.d(tag, message);
		}
	}

	public static void LOGV(String tag, String message) {
		if (Log.isLoggable(tag, Log.VERBOSE)) {
			Log.v(tag, message);
		}
	}

	public static void LOGI(String tag, String message) {
		Log.i(tag, message);
	}

	public static void LOGW(String tag, String message) {
		Log.w(tag, message);
	}

	public static void LOGE(String tag, String message) {
		Log.e(tag, message);
	}

	public static void LOGE(String tag, String message, Throwable cause) {
		Log.e(tag, message, cause);
	}
}
