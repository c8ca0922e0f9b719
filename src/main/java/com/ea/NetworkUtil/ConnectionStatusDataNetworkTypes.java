/*
 * Maps the active network reported by Android's ConnectivityManager onto a small set of integer
 * codes shared with native code, and turns a code back into its constant name for logging.
 */
package com.ea.NetworkUtil;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class ConnectionStatusDataNetworkTypes {
	static final int kDataNetworkTypeUnimplemented = 0;
	static final int kDataNetworkTypeUnconnected = 1;
	static final int kDataNetworkTypeCellular = 2;
	static final int kDataNetworkTypeWifi = 3;
	static final int kDataNetworkTypeWiMax = 4;
	
	static public String dataNetworkTypeToString(int networkType) {
		// Codes outside the five constants fall through the switch and return this empty string.
		String string = "";
		switch(networkType) {
		case kDataNetworkTypeUnimplemented:
			string = "kDataNetworkTypeUnimplemented";
			break;
		case kDataNetworkTypeCellular:
			string = "kDataNetworkTypeCellular";
			break;
		case kDataNetworkTypeWifi:
			string = "kDataNetworkTypeWifi";
			break;
		case kDataNetworkTypeWiMax:
			string = "kDataNetworkTypeWiMax";
			break;
		case kDataNetworkTypeUnconnected:
			string = "kDataNetworkTypeUnconnected";
			break;
		}
		return string;
	}
	
	static public int getActiveDataNetworkTypeFromNetworkInfo(NetworkInfo networkInfo) {
		// A null NetworkInfo means there is no active network. Types other than mobile, Wi-Fi and
		// WiMAX, such as Ethernet, also end up as unconnected.
		int networkType = kDataNetworkTypeUnconnected;
		if(networkInfo != null) {
			if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				networkType = kDataNetworkTypeCellular;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				networkType = kDataNetworkTypeWifi;			
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
				networkType = kDataNetworkTypeWiMax;
			}
		}
		return networkType;
	}	
}
