/*
 * Gathers device, network, locale and app details for callers and keeps one lasting client ID.
 * DeviceUtilsHandler's constructor stores the Activity in mActivity, and its onCreate then calls
 * init(), which caches the system managers in static fields; shutdown() clears them again. Getters
 * that use those managers return an empty string until init has run. getWSOPClientID reconciles an
 * ID kept in private shared preferences with a copy in the public Downloads folder, and uses the
 * copy only below API 23. Getters that read mActivity need the handler to exist and not yet be
 * destroyed.
 */
package com.ea.deviceutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceInfoUtils {
	private static final String		TAG = "DeviceInfoUtils";

	/**
	 * Stays null on API 23 and later, because init fetches it only below M, so every telephony
	 * getter returns "" there.
	 */
	private static TelephonyManager	telephonyManager = null;
	private static WifiManager		wifiManager = null;
	private static ConnectivityManager	connectivityManager = null;

	/**
	 * Kept in the public Downloads directory and touched only below API 23.
	 */
	private static final String	FILENAME_WSOPCLIENTID = "cli.sys";
	private static final String PREFS_NAME = "com.wsop.prefsname";
	private static final String KEY_WSOPCLIENTID = "com.wsop.wsopClientID";
	
	static public void init() {
		Debug.Log.d(TAG, "init()...");
		Context context = DeviceUtilsHandler.mActivity;

		// From M on, the field is left null and the telephony getters fall to their empty-string
		// branch.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ){
			telephonyManager = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		wifiManager = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
	
		// Runs after the managers are cached, so they are already set when the native side starts.
		initJNI();
		Debug.Log.d(TAG, "...init()");
	}

	static public void shutdown() {
		Debug.Log.d(TAG, "shutdown()...");
		// The native side is shut down before the managers are cleared, which reverses the order
		// used by init.
		shutdownJNI();
		telephonyManager = null;
		wifiManager = null;
		connectivityManager = null;
		Debug.Log.d(TAG, "...shutdown()");
	}

	public static String	getMacAddress() {
		Debug.Log.d(TAG, "getMacAddress()...");
		// Stays "" when either the manager or its connection info is missing.
		String	mac = "";
		if( wifiManager != null ) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if( wifiInfo != null ) {
				mac = wifiInfo.getMacAddress();
				Debug.Log.d(TAG, "MAC address: " + mac);
			} else {
				Debug.Log.e(TAG, "WifiInfo is not available");
			}
		} else {
			Debug.Log.e(TAG, "WifiManager is not available");
		}
		Debug.Log.d(TAG, "...getMacAddress()");

		return mac;
	}

	/* Read the first line of a file */
	static String readFromFile(String fileName, File directory) {
		// Returns "" when the file is absent or reading throws; an empty file makes readLine
		// return null, so callers must check for null as well as length.
		File file = new File(directory, fileName);
		String wsopClientID = "";
		if (file.exists()) {
			try (BufferedReader buf = new BufferedReader(new FileReader(file))) {
				wsopClientID = buf.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return wsopClientID;
	}

	/* Write text to a file */
	static void writeToFile(String fileName, String data, File directory) {
		// mkdir makes only the final directory level; if it cannot be made, opening the stream
		// fails and the IOException is printed and swallowed.
		if (!directory.exists())
			directory.mkdir();

		File file = new File(directory, fileName);

		try (FileOutputStream fos = new FileOutputStream(file)) {
			// Uses the platform default charset and writes no newline, so readFromFile's readLine
			// gets the whole ID back.
			fos.write(data.getBytes());
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static String readFromSharedPreferences(String sharedPreferencesKey) {
		SharedPreferences prefs = DeviceUtilsHandler.mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key yields "", so callers can test length rather than null.
		return prefs.getString(sharedPreferencesKey, "");
	}

	static void writeToSharedPreferences(String sharedPreferencesKey, String data) {
		SharedPreferences prefs  = DeviceUtilsHandler.mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(sharedPreferencesKey, data);
		// commit writes synchronously, so the value is stored before the caller goes on.
		editor.commit();
	}
	

	/**
	 * Decides which stored copy wins. With prefs "a" and file "b" below M, it returns "a" and
	 * rewrites the file to "a". With empty prefs and file "b", it returns "b" and copies it into
	 * prefs. With both empty, it makes a new ID and stores it in prefs, and also in the file below
	 * M.
	 */
	public static String getWSOPClientID() {
				Log.d(TAG, "--- Getting Cli ---");
		
		/* Before Marshmallow (SDK 23), Cli.sys is read and written. */
		boolean canAccessExternalStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
		
		// Resolved on every API level, though it is read or written only when
		// canAccessExternalStorage is true.
		File directory = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	
		final String wsopClientIDfromSharedPreferences = DeviceInfoUtils.readFromSharedPreferences(KEY_WSOPCLIENTID);
		
		String wsopClientIDfromFile = null;
		if (canAccessExternalStorage) 
			wsopClientIDfromFile = DeviceInfoUtils.readFromFile(FILENAME_WSOPCLIENTID, directory);

		String wsopClientID = "";
		/* The ID in the prefs wins; the file is only read when the prefs
		 * have none, and is rewritten to match the prefs otherwise. */
		if (wsopClientIDfromSharedPreferences != null && wsopClientIDfromSharedPreferences.length() != 0) {
			wsopClientID = wsopClientIDfromSharedPreferences;
			Log.d(TAG, "Got Cli from prefs.");
			
			if (wsopClientIDfromFile != null && wsopClientIDfromFile.length() != 0){
				Log.d(TAG, "Got Cli from prefs and file.");
				
				// Rewrites only when the two copies differ, so matching copies cost no write.
				if (!wsopClientIDfromSharedPreferences.equals(wsopClientIDfromFile) && canAccessExternalStorage)  {
					DeviceInfoUtils.writeToFile(FILENAME_WSOPCLIENTID, wsopClientIDfromSharedPreferences, directory);
					Log.d(TAG, "Wrote Cli in File.");
				}
			}
			else if (wsopClientIDfromFile == null || wsopClientIDfromFile.length() == 0){
				// From M on, the file is never read, so this branch is taken on every call there
				// and writes nothing.
				Log.d(TAG, "Could not get Cli from file.");
				
				if (canAccessExternalStorage) {
					DeviceInfoUtils.writeToFile(FILENAME_WSOPCLIENTID, wsopClientIDfromSharedPreferences, directory);
					Log.d(TAG, "Wrote Cli in File.");
				}
			}
		} else if( wsopClientIDfromSharedPreferences == null || wsopClientIDfromSharedPreferences.length() == 0 ){
			Log.d(TAG, "Could not get Cli from prefs.");
			
			// A non-empty file ID restores the prefs, for example after app data was cleared while
			// the Downloads file stayed.
			if (wsopClientIDfromFile != null && wsopClientIDfromFile.length() != 0) {
				wsopClientID = wsopClientIDfromFile;
				Log.d(TAG, "Got Cli from file.");
				
				/* Store the id from the file in the prefs. */
				DeviceInfoUtils.writeToSharedPreferences(KEY_WSOPCLIENTID, wsopClientID);
				Log.d(TAG, "Wrote Cli in Prefs.");
			}
			else if (wsopClientIDfromFile == null || wsopClientIDfromFile.length() == 0) {
			

				// A random version-4 UUID in its 36-character hyphenated form, so new IDs never
				// come from device data.
				wsopClientID = UUID.randomUUID().toString();
				
				Log.d(TAG, "New Guest");
	
				/* Writing both in prefs and in file. */
				DeviceInfoUtils.writeToSharedPreferences(KEY_WSOPCLIENTID, wsopClientID);
				Log.d(TAG, "Wrote Cli in Prefs.");
				
				if (canAccessExternalStorage) {
					DeviceInfoUtils.writeToFile(FILENAME_WSOPCLIENTID, wsopClientID, directory);
					Log.d(TAG, "Wrote Cli in File.");
				}
			}
		}

		return wsopClientID;
	}

	/*
	 * Get Network Type
	 */
	public static String getNetworkType() {
		String networkType = "";
		if( connectivityManager != null ) {
			android.net.NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			// Returns "" when there is no active network or it is neither connected nor
			// connecting.
			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
				int	netType = activeNetwork.getType();

				switch (netType) {
				case ConnectivityManager.TYPE_MOBILE:
					// Mobile networks report their subtype name, for example "LTE", instead of a
					// fixed label.
					networkType = activeNetwork.getSubtypeName();
					break;

				case ConnectivityManager.TYPE_WIFI:
					networkType = "WIFI";
					break;

				default:
					// WiMAX is network type 6, available since SDK 8
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX ) {
						networkType = "WIMAX";
					} else {
						networkType = "UNKNOWN";
					}
				}
			}
		}

		return networkType;

	}

	/*
	 * Telephony Device ID
	 */
	public static String getTelephonyDeviceID() {
		Debug.Log.d(TAG, "getTelephonyDeviceID()...");
		String	deviceID = "";
		if( telephonyManager != null ) {
			// Only reachable below API 23, where init filled the manager.
			deviceID = telephonyManager.getDeviceId();
		} else {
			Debug.Log.e(TAG, "TelephonyManager is not available");
		}
		Debug.Log.d(TAG, "...getTelephonyDeviceID()");
		return deviceID;
	}

	/*
	 * Telephony Network Operator
	 */
	public static String getNetworkOperator() {
		Debug.Log.d(TAG, "getNetworkOperator()...");
		String	netOp = "";
		if( telephonyManager != null ) {
			netOp = telephonyManager.getNetworkOperator();
		} else {
			Debug.Log.e(TAG, "TelephonyManager is not available");
		}
		Debug.Log.d(TAG, "...getNetworkOperator()");
		return netOp;
	}

	/*
	 * Telephony Subscriber ID
	 */
	public static String getTelephonySubscriberID() {

		String subscriberID = "";
		if( telephonyManager != null ) {
			subscriberID = telephonyManager.getSubscriberId();
		}
		return subscriberID;
	}

	/*
	 * Model
	 */
	public static String getModel() {
		return android.os.Build.MODEL;
	}

	/*
	 * Manufacturer
	 */
	public static String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	/*
	 * Platform Version
	 */
	public static String getPlatformVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/*
	 * Build Version SDK Int
	 */
	public static String getBuildVersionSDK_INT() {
		// Concatenation with "" turns the int into its decimal text, so 28 becomes "28".
		return "" + android.os.Build.VERSION.SDK_INT;
	}

	/*
	 *  Get Android ID
	 */
	public static String getAndroidID() {
		Debug.Log.d(TAG, "getAndroidID()...");
		// Read from secure settings through the Activity's ContentResolver, so it needs mActivity
		// to be set.
		String	androidID = android.provider.Settings.Secure.getString(DeviceUtilsHandler.mActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		Debug.Log.d(TAG, "...getAndroidID()");
		return androidID;
	}

	/*
	 * Current time zone abbreviation
	 */
	public static String getCurrentTimeZoneAbbreviation() {
		Debug.Log.d(TAG, "GetCurrentTimeZoneAbbreviation()...");
		// %tZ gives the abbreviation for the calendar's current instant, so daylight time counts,
		// for example "PDT" in summer and "PST" in winter for America/Los_Angeles; Locale.US keeps
		// the formatting independent of the device locale.
		String timeZoneAbbreviation = String.format( Locale.US, "%tZ", Calendar.getInstance() );
		Debug.Log.d(TAG, "...GetCurrentTimeZoneAbbreviation()");
		return timeZoneAbbreviation;
	}

	/*
	 * Device country
	 */
	public static String getDeviceCountry() {
		Debug.Log.d(TAG, "GetDeviceCountry()...");
		// The default locale's region code, which is "" when the locale has no region.
		String	country = Locale.getDefault().getCountry();
		Debug.Log.d(TAG, "...GetDeviceCountry()");
		return country;
	}

	/*
	 * Device time zone
	 */
	public static String getDeviceTimeZone() {
		Debug.Log.d(TAG, "getDeviceTimeZone()...");
		TimeZone	tz = TimeZone.getDefault();
		Debug.Log.d(TAG, "...getDeviceTimeZone()");
		// Returns the zone ID, for example "America/Los_Angeles", rather than an abbreviation.
		return tz.getID();
	}
	
	/*
	 * Application Name
	 */
	public static String getApplicationName() {
		Debug.Log.d(TAG, "GetApplicationName()...");
		PackageManager packageManager = DeviceUtilsHandler.mActivity.getPackageManager();

		ApplicationInfo applicationInfo = null;
		// On any exception, applicationInfo stays null and the name becomes "".
		try {
			applicationInfo = DeviceUtilsHandler.mActivity.getApplicationInfo();
		} catch (final Exception e) {
			Debug.Log.e( TAG, "[GetApplicationName] getApplicationInfo Exception : " + e );
		}

		String	applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");
		Debug.Log.d(TAG, "...GetApplicationName()");
		return applicationName;
	}
	
	// Native call functions
	public static native void initJNI();
	/**
	 * These static natives are separate from DeviceUtilsHandler's instance natives of the same
	 * names. onCreate runs the handler's initJNI before this one, and onDestroy runs this
	 * shutdownJNI before the handler's, so the two native layers nest.
	 */
	public static native void shutdownJNI();
}
