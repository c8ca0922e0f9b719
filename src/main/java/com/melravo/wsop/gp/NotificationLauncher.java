/*
 * Acts as a pass-through activity: it starts the app's main launcher activity with SINGLE_TOP, so
 * an instance already on top gets the intent instead of a new copy, then finishes itself.
 */
package com.melravo.wsop.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.voxelbusters.nativeplugins.utilities.ApplicationUtility;

public class NotificationLauncher extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> launcherClass = ApplicationUtility.GetMainLauncherActivity(this);

        Intent intent = new Intent(this, launcherClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        this.finish();
    }
}
