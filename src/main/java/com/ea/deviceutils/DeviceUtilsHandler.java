package com.ea.deviceutils;

import android.app.Activity;

public class DeviceUtilsHandler {

	private static final String	kMODULE_TAG				= "DeviceUtils";
	/**
	 * Shared with DeviceInfoUtils. It is set by the constructor and cleared in onDestroy, so
	 * DeviceInfoUtils calls only work in between.
	 */
	public static Activity		mActivity		= null;

	public DeviceUtilsHandler(Activity activity) {
		mActivity = activity;
	}

	// JNI NATIVE FUNCTIONS
	public native void initJNI();
	public native void shutdownJNI();

	/**
	 * The native library starts before DeviceInfoUtils.init, and onDestroy undoes both in reverse
	 * order.
	 */
	public void onCreate() {
		Debug.Log.d(kMODULE_TAG, "onCreate()...");
		// Init C library
		initJNI();

		// Start the device info utils
		DeviceInfoUtils.init();
	}

	public void onDestroy() {
		Debug.Log.d(kMODULE_TAG, "onDestroy()...");
		// Stop the device info utils
		DeviceInfoUtils.shutdown();

		// Shutdown C library
		shutdownJNI();

		mActivity = null;
		Debug.Log.d(kMODULE_TAG, "...onDestroy()");
	}

	/*
	 * Debug Log Enabled
	 * @param enabled on/off
	 */
	public void setLogEnabled(boolean enabled) {
		Debug.LogEnabled = enabled;
	}
}
