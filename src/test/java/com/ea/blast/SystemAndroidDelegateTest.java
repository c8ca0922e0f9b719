/*
 * Checks that the system delegate reports the launched app's version name and code, device model,
 * API level, locale, camera and gyroscope counts and subscriber ID, and that it can open a view
 * intent. A second test checks that the power delegate holds one wake lock and releases it. Each
 * test launches the game with no deep link before it builds a delegate.
 */
package com.ea.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.melravo.wsop.GameTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Locale;

public class SystemAndroidDelegateTest extends GameTest {

    @Test
    public void deviceAndAppDetailsComeFromTheRunningGame() {
        device.launch((String) null);
        // Two camera features are switched on and the gyroscope is switched off, so the counts
        // checked below are 2 cameras and 0 gyroscopes.
        shadowOf(device.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(device.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(device.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, false);
        SystemAndroidDelegate system = new SystemAndroidDelegate();
        assertEquals("1.0", system.GetApplicationVersion());
        assertEquals(1, system.GetApplicationVersionCode());
        assertEquals(Build.MODEL, system.GetDeviceModel());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), system.GetApiLevel());
        assertEquals(Locale.getDefault().toString(), system.GetLocale());
        assertEquals(2, system.GetCameraCount());
        assertEquals(0, system.GetGyroscopeCount());
        // IntentView is expected to return true and to start an activity whose data string is the
        // given address, read back from Robolectric's queue of started activities.
        assertTrue(system.IntentView("https://example.org/help"));
        assertEquals("https://example.org/help", shadowOf(device.app).getNextStartedActivity().getDataString());

        // With the phone-state permission withdrawn, the subscriber ID is expected to be the empty
        // string, not null.
        shadowOf((TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals("", system.GetDeviceSubscriberID());
    }

    @Test
    public void keepAwakeHoldsAndReleasesTheWakeLock() {
        device.launch((String) null);
        PowerManagerAndroid power = new PowerManagerAndroid();
        // Asking twice to stay awake still leaves one lock: the latest wake lock is held after the
        // two calls and is freed by a single call with false.
        power.ApplyKeepAwake(true);
        power.ApplyKeepAwake(true);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        power.ApplyKeepAwake(false);
        assertFalse(lock.isHeld());
        // A second release on a lock that is already free must not throw, and the lock stays free.
        power.ApplyKeepAwake(false);
        assertFalse(lock.isHeld());
    }
}
