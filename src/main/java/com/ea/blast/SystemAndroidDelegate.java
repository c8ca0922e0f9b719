/*
 * Reports operating system, application, device, locale and hardware-capability details, and opens
 * URLs, using Build constants and the main activity's package manager and telephony service. The
 * final fields at the bottom are initialized before the constructor body runs, so
 * MainActivity.instance must be set before construction. The constructor caches the package info
 * and probes once for InputDevice, and the input-device counters use that flag to choose between
 * enumerating devices and falling back to feature flags or fixed defaults.
 */
package com.ea.blast;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.InputDevice;

import java.lang.reflect.Method;
import java.util.Locale;

public class SystemAndroidDelegate
{
	SystemAndroidDelegate()
	{
		try 
		{
			// The two version getters read this cached value instead of querying the package
			// manager on each call.
			mPackageInfo = mPackageManager.getPackageInfo(mMainActivity.getPackageName(), 0);
		}
		catch (Exception e)
		{
		}
		
		try
		{			
			// Loading by name avoids a direct reference to InputDevice here; the resulting flag
			// guards every direct use below.
			Class.forName(kInputDeviceStr);
			kClass_InputDevice = true;
		}
		catch (Exception exception)
		{
			kClass_InputDevice = false;
		}
	}
	
	public String GetPlatformVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public String GetApiLevel()
	{
		// Build.VERSION.SDK is the API level as a string, for example "8" on FROYO.
		return Build.VERSION.SDK;
	}

	public String GetApplicationVersion()
	{
		return mPackageInfo.versionName;
	}

	public int GetApplicationVersionCode()
	{
		return mPackageInfo.versionCode;
	}

	public String GetDeviceSubscriberID()
	{
		String subscriberID = "";
		try {
			subscriberID = mTelephonyManager.getSubscriberId();
		}
		catch (SecurityException e) {
			// silent.
		}
		// Turns a null from the telephony service into an empty string, matching the
		// SecurityException case.
		if (subscriberID == null)
		{
			subscriberID = "";
		}
		return subscriberID;
	}

	public String GetDeviceName()
	{
		return Build.DEVICE;
	}
	
	public String GetDeviceUniqueId()
	{
		// "-1" survives only a SecurityException; a null from getDeviceId replaces it.
		String uniqueId = "-1";
		try {
			uniqueId = mTelephonyManager.getDeviceId();
		}
		catch (SecurityException e) {
			// silent.
		}
		return uniqueId;
	}

	public String GetDeviceModel()
	{
		return Build.MODEL;
	}

	public String GetFirmware()
	{
		return Build.ID;
	}

	public String GetManufacturer()
	{
		return Build.MANUFACTURER;
	}

	public String GetPhoneNumber()
	{
		String phoneNumber = "";
		try {
			phoneNumber = mTelephonyManager.getLine1Number();
		}
		catch (SecurityException e) {
			// silent.
		}
		// Not normalized like the subscriber id, so a null from the telephony service is returned
		// as is.
		return phoneNumber;
	}

	public String GetLocale()
	{
		return Locale.getDefault().toString();
	}

	public String GetLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	public String GetProcessorArchitecture()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			// Both ABIs separated by a space, for example "armeabi-v7a armeabi"; CPU_ABI2 exists
			// only from FROYO and CPU_ABI only from DONUT, so older systems get an empty string.
			return Build.CPU_ABI + " " + Build.CPU_ABI2;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT)
		{
			return Build.CPU_ABI;
		}
		else
		{
			return "";
		}
	}

	public String GetChipset()
	{
		return "";
	}

	public int GetAccelerometerCount() 
	{
		// Starts at 1 and drops to 0 only on FROYO or later, so on older systems a missing feature
		// flag still reports one accelerometer.
		int accelerometerCount = 1;

		if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER))
		{
			accelerometerCount = 1;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			accelerometerCount = 0;
		}

		return accelerometerCount;
	}

	public int GetCompassCount()
	{
		return mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS) ? 1 : 0;
	}

	public int GetGyroscopeCount() 
	{
		return mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE) ? 1 : 0;
	}

	public int GetVibratorCount()
	{
		Vibrator vibrator = (Vibrator) mMainActivity.getSystemService(Context.VIBRATOR_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// Starting with Android 3.0 (API 11) there is a hasVibrator() method in the SDK; this
			// code uses the Reflection API for backwards-compatibility to write a forward-compatible
			// solution. Beyond that we just assume there is a vibrate capability.
			try
			{
				Class<?>[] getMethodParameterTypes = {};
				Method methodHasVibrator = vibrator.getClass().getMethod("hasVibrator", getMethodParameterTypes);
				Object[] methodGetInfoArguments = {};
				Boolean hasVibrator = (Boolean)methodHasVibrator.invoke(vibrator, methodGetInfoArguments);
				return hasVibrator.booleanValue() ? 1 : 0;
			}
			catch (Exception exception)
			{
			}
		}
				
		// Reached on pre-HONEYCOMB systems or when the reflective call fails; a vibrator is
		// assumed.
		return 1;
	}

	public int GetTouchPadCount()
	{
		int touchPadCount = 0;
		
		if (kClass_InputDevice)
		{
			int[] deviceIds = InputDevice.getDeviceIds();
			for (int deviceId : deviceIds)    
			{    
				InputDevice inputDevice = InputDevice.getDevice(deviceId);
				if (inputDevice != null && (inputDevice.getSources() & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD) 
				    touchPadCount++;
			}
		}
		
		return touchPadCount;  
	}

	public int GetTouchScreenCount() 
	{
		int touchScreenCount = 1;
		
		if (kClass_InputDevice)
		{
			// With InputDevice present, the default of 1 is replaced by an actual count, which can
			// be 0.
			touchScreenCount = 0;
			int[] deviceIds = InputDevice.getDeviceIds();
			for (int deviceId : deviceIds)    
			{    
				InputDevice inputDevice = InputDevice.getDevice(deviceId);
				// SOURCE_TOUCHSCREEN already contains the pointer class bit, so this requires
				// every touchscreen bit; a mouse shares only the pointer class bit, masks to
				// SOURCE_CLASS_POINTER and is not counted.
				if (inputDevice != null && (inputDevice.getSources() & (InputDevice.SOURCE_TOUCHSCREEN | InputDevice.SOURCE_CLASS_POINTER)) == InputDevice.SOURCE_TOUCHSCREEN)
				    touchScreenCount++;
			}
		}
		else
		{
			if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
			{
				touchScreenCount = 1;
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
				touchScreenCount = 0;
			}
		}
		
		return touchScreenCount;
	}

	public int GetTrackBallCount()
	{
		int trackBallCount = 0;
			
		if (kClass_InputDevice)
		{
			int[] deviceIds = InputDevice.getDeviceIds();
			for (int deviceId : deviceIds)    
			{    
				InputDevice inputDevice = InputDevice.getDevice(deviceId);
				if (inputDevice != null && (inputDevice.getSources() & InputDevice.SOURCE_TRACKBALL) == InputDevice.SOURCE_TRACKBALL)    
				    trackBallCount++;
			}
		}
	    
		return trackBallCount;
	}

	public int GetCameraCount()
	{
		int cameraCount = 0;
		
		if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) 
		{ 
			// Back and front cameras are counted separately, so the result is 0, 1 or 2.
			cameraCount++;
		}
		if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
		{ 
			cameraCount++;
		}
		
		return cameraCount;
	}

	public int GetMicrophoneCount()
	{
		return mPackageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE) ? 1 : 0;
	}

	public boolean IntentView(String address)
	{
		// Only a missing handler activity yields false; other exceptions from starting the
		// activity propagate.
		try
		{
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
			mMainActivity.startActivity(browser);
			return true;
		}
		catch (ActivityNotFoundException exception)
		{
			return false;
		}
	}
	
	/**
	 * These initializers run top to bottom before the constructor body, which is why the
	 * constructor can already use mPackageManager.
	 */
	private final MainActivity mMainActivity = MainActivity.instance;
	private final PackageManager mPackageManager = mMainActivity.getPackageManager();
	private final TelephonyManager mTelephonyManager = (TelephonyManager) mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);	
	private PackageInfo mPackageInfo;
	/**
	 * Set by the constructor's probe; false makes the input-device counters skip enumeration.
	 */
	private boolean kClass_InputDevice = false;
	private static final String kInputDeviceStr = "android.view.InputDevice";
}
