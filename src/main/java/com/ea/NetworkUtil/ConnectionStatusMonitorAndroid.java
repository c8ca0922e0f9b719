/*
 * Watches Android connectivity broadcasts and forwards changes in the active network type to
 * native code. Startup must run first, because it stores the Activity and ConnectivityManager in
 * static fields. The constructor, pauseMonitor, resumeMonitor and onReceive all use those fields.
 * Each instance registers itself as a receiver when built and compares each broadcast's network
 * type with the last one it saw. It calls the native onActiveDataNetworkTypeChanged only when the
 * type differs.
 */
package com.ea.NetworkUtil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

public class ConnectionStatusMonitorAndroid extends BroadcastReceiver {	
	// mActivity, should be initialized to the activity that controls our main view
	public static Activity mActivity;
	public static ConnectivityManager mConnectivity;	
	/**
	 * Starts at -1, which matches no network code, so the first broadcast after registration is
	 * always reported.
	 */
	public int mOldActiveDataNetworkType = -1;  
	 
	 
	public static void Startup(Activity activityInstance) {
		mActivity = activityInstance;
		mConnectivity = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		ConnectionStatusMonitorAndroid.StartupNativeImpl();
	}
	
	public static void Shutdown() {
		ConnectionStatusMonitorAndroid.ShutdownNativeImpl();
	}
	
	ConnectionStatusMonitorAndroid() {
		mActivity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	public void destroy() {
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException. It
			// is swallowed here so destroy can still be called after pauseMonitor.
			mActivity.unregisterReceiver(this);
		} catch(IllegalArgumentException e) {
			// receiver was not registered
		}
	}

	public void pauseMonitor() {
		Log.e("ConnectionStatusMonitorAndroid.pauseMonitor", "Pause Monitor");
		mActivity.unregisterReceiver(this);
	}
	
	public void resumeMonitor() {
		Log.e("ConnectionStatusMonitorAndroid.resumeMonitor", "Resuming Monitor");
		mActivity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) Log.e("ConnectionStatusMonitorAndroid.onReceive", "****** intent is null");

		final String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// getActiveNetworkInfo can return null when nothing is connected, which maps to the
			// unconnected code.
			int newActiveDataNetworkType = ConnectionStatusDataNetworkTypes.getActiveDataNetworkTypeFromNetworkInfo(mConnectivity.getActiveNetworkInfo());
			if(mOldActiveDataNetworkType != newActiveDataNetworkType) {
				String activeNetworkName = ConnectionStatusDataNetworkTypes.dataNetworkTypeToString(newActiveDataNetworkType);
				Log.i("ConnectionStatusMonitorAndroid.onReceive", "Connectivity Changed to: " + activeNetworkName);
				// Each instance keeps its own last reported type, so a repeat broadcast with the
				// same type is not forwarded again.
				mOldActiveDataNetworkType = newActiveDataNetworkType;
				onActiveDataNetworkTypeChanged(newActiveDataNetworkType);
			}
		}

	}	
	
	private static native void StartupNativeImpl(); 
	private static native void ShutdownNativeImpl();
	public native boolean onActiveDataNetworkTypeChanged(int aNetworkType);	
}
