package com.ea.deviceutils;

/**
 * Device utils logging, off until DeviceUtilsHandler.setLogEnabled turns it on.
 */
public class Debug {
	public static boolean LogEnabled = false;

	public static class Log {
		public static void d(String tag, String message) {
			if (LogEnabled) {
				android.util.Log.d(tag, message);
			}
		}

		public static void e(String tag, String message) {
			if (LogEnabled) {
				android.util.Log.e(tag, message);
			}
		}
	}
}
