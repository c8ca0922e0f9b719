// Stand-in for the Appboy (Braze) SDK: one instance per application that keeps which activity has
// the open session. Sessions are logged under the tag "Appboy".
package com.appboy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Appboy {
    private static Appboy sInstance;
    private Activity mSessionActivity;

    public static synchronized Appboy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Appboy();
        }
        return sInstance;
    }

    public boolean openSession(Activity activity) {
        if (mSessionActivity == activity) {
            return false;
        }
        mSessionActivity = activity;
        Log.i("Appboy", "session opened " + activity.getLocalClassName());
        return true;
    }

    public boolean closeSession(Activity activity) {
        if (mSessionActivity != activity) {
            return false;
        }
        mSessionActivity = null;
        Log.i("Appboy", "session closed " + activity.getLocalClassName());
        return true;
    }
}
