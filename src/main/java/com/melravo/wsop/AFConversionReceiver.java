package com.melravo.wsop;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.melravo.wsop.gp.WSOPLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public class AFConversionReceiver implements AppsFlyerConversionListener { 
	
	private static final String TAG = "AFConversionReceiver";
	private GameAppActivity gameApp;
	
    public AFConversionReceiver(GameAppActivity gameAppActivity) {
    	gameApp = gameAppActivity;
    	
    	WSOPLog.d(TAG, " *********** CREATED AFConversionReceiver ***********");
    }
    
	/**
	 * Hands the string to the native side unchanged.
	 */
	public void forwardAppsFlyerConversoinJSON(String json) {
		
		appsFlyerConversionCallBack(json);
	}

	/*****************************************************************************
	--- AppsFlyer
	****************************************************************************/
	
	private String ConvertMapToJSON(Map<String, String> conversionData){
		
		// Joins entries as "key" : "value" in keySet order, each quoted and escaped as JSON strings;
		// {a=1, b=2} gives "{ "a" : "1","b" : "2" }", and an empty map gives "{  }". A null map
		// throws NullPointerException.
		ArrayList<String> jsonStringArray = new ArrayList<String>();

		//pull attributes out of the conversion data one by one
		for (String attrName : conversionData.keySet()) {
		    //create the JSON string info
		    jsonStringArray.add(JSONObject.quote(attrName) + " : " + JSONObject.quote(conversionData.get(attrName)));
		}
		
		String conversionDataJSON = "{ ";
		conversionDataJSON += TextUtils.join(",", jsonStringArray);
		conversionDataJSON += " }";
		
		return conversionDataJSON;
	}
	
	/**
	 * App-open attribution is only logged and never forwarded.
	 */
	public void onAppOpenAttribution(Map<String, String> conversionData) {
		WSOPLog.d(TAG, " *********** RECEIVED onAppOpenAttribution ***********");
		String conversionDataJSON = ConvertMapToJSON(conversionData);
		
		WSOPLog.d(TAG, "App Open JSON: " + conversionDataJSON);
	}

	public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
		WSOPLog.d(TAG, " *********** RECEIVED onInstallConversionDataLoaded ***********");
		
		String conversionDataJSON = ConvertMapToJSON(conversionData);
		
		WSOPLog.d(TAG, "Install Attribution JSON: " + conversionDataJSON);
		
		//this is where we send up the conversion data JSON
		forwardAppsFlyerConversoinJSON(conversionDataJSON);
	}

	/**
	 * Failures are only logged; the native side receives nothing.
	 */
	public void onInstallConversionFailure(String errorMessage) {
		Log.d(TAG, "*********** ERROR getting install conversion data: " + errorMessage);
	}
		
	public void onAttributionFailure(String errorMessage) {
		Log.d(TAG, "*********** ERROR getting attribution data: " + errorMessage);
	}

	/**
	 * Implemented natively; calling it before its library loads throws UnsatisfiedLinkError.
	 */
	public native void appsFlyerConversionCallBack(String strJSON);
}
