package cn.egame.terminal.snsforgame.utils;

import android.util.Log;

/**
 * SDK日志: d/i/lazy 只在调试模式下输出, w/e 始终输出
 */
public class Trace {

	private static final String LAZY_TAG = "SNS_SDK";

	/** ACTION_SNS_D 广播打开调试模式 */
	public static boolean IS_DEBUG_MODE = false;

	public static void d(String tag, String msg) {
		if (IS_DEBUG_MODE) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (IS_DEBUG_MODE) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void lazy(String msg) {
		d(LAZY_TAG, msg);
	}
}
