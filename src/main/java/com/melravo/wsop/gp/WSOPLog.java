/*
 * Wraps android.util.Log behind a fixed LOG_LEVEL threshold. Because that threshold is Log.ERROR,
 * only e() writes anything, and calls to the other methods do nothing.
 */
package com.melravo.wsop.gp;

import android.util.Log;

public class WSOPLog 
{
	private static final int LOG_LEVEL = Log.ERROR;
	
	public static void v(String tag, String message)   
	{
		// Uses an equality check, which behaves the same as <= here because VERBOSE is the lowest
		// Android log priority.
		if(LOG_LEVEL == Log.VERBOSE)
			Log.v(tag, message);
	}

	public static void d(String tag, String message)
	{
		if(LOG_LEVEL <= Log.DEBUG)
			Log.d(tag, message);
	}
	
	public static void i(String tag, String message)
	{
		if(LOG_LEVEL <= Log.INFO)
			Log.i(tag, message);
	}

    public static void w(String tag, String message)
    {
        if(LOG_LEVEL <= Log.WARN)
            Log.w(tag, message);
    }

    public static void e(String tag, String message)
    {
        if(LOG_LEVEL <= Log.ERROR)
            Log.e(tag, message);
    }
}
