package com.ea.blast;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * Keeps the screen on at full brightness through a single wake lock, created from the main
 * activity's power service and toggled by ApplyKeepAwake.
 */
public class PowerManagerAndroid {

	// Logging.
	private final static String kTag = "GameApp";

	// Wake lock.
	private PowerManager.WakeLock mWakeLock = null;

	PowerManagerAndroid() {
		PowerManager powerManager = (PowerManager)
				MainActivity.instance.getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				kTag);
		// One release undoes any number of acquires.
		mWakeLock.setReferenceCounted(false);
	}

	// Apply keep awake flag.
	void ApplyKeepAwake(boolean keepAwakeFlag) {
		try {
			if (keepAwakeFlag) {
				mWakeLock.acquire();
			} else {
				// Releasing only while held keeps a repeated false call harmless; permission and
				// other failures are caught below.
				if (mWakeLock != null && mWakeLock.isHeld()) {
					mWakeLock.release();
				}
			}
		} catch (SecurityException e) {
			Log.w(kTag, "Missing WAKE_LOCK permission.");
		} catch (Exception e) {
			// silent.
		}
	}
}
