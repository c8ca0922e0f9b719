/*
 * Checks the runtime-permission path. The permission manager asks the system only for a permission
 * that is not yet granted, using the activity's permission request code. The activity's result
 * handler then tells Unity's permissions listener OnAllow, OnDeny or OnDenyAndNeverAskAgain.
 * Results come either from the device's simulated user answer or from direct calls to
 * onRequestPermissionsResult.
 */
package com.melravo.wsop.gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.melravo.wsop.start.Calls;
import com.melravo.wsop.GameAppActivity;
import com.melravo.wsop.GameTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PermissionManagerTest extends GameTest {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Takes the permission manager the game itself built, read from the activity's private field
     * through Calls.field.
     */
    private PermissionManager permissions(GameAppActivity game) throws Exception {
        return (PermissionManager) Calls.field(game, "mPermissionManager");
    }

    @Test
    public void requestAsksTheSystemAndTheAnswerReachesUnity() throws Exception {
        GameAppActivity game = device.launch((String) null);
        permissions(game).requestPermission(STORAGE);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(GameAppActivity.PERMISSION_REQUEST, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);

        // settle lets the device show the request to the user; answer("allow") then plays back the
        // user's choice, which reaches Unity as OnAllow with empty text after the method name.
        device.settle();
        assertPrinted("Device asks the user for " + STORAGE);
        device.answer("allow");
        assertPrinted("UnitySendMessage NativePermissionsListener OnAllow ");
    }

    @Test
    public void grantedPermissionIsNotAskedFor() throws Exception {
        // Granting before launch means requestPermission finds the permission held and makes no
        // request.
        shadowOf(device.app).grantPermissions(STORAGE);
        GameAppActivity game = device.launch((String) null);
        permissions(game).requestPermission(STORAGE);
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void denialsAreToldApartAndOtherRequestCodesIgnored() {
        GameAppActivity game = device.launch((String) null);
        String[] storage = {STORAGE};
        // A denial while the rationale flag is true counts as a plain denial; with the flag false,
        // the same denial is reported as never ask again.
        shadowOf(device.app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        game.onRequestPermissionsResult(GameAppActivity.PERMISSION_REQUEST, storage, new int[]{DENIED});
        assertPrinted("UnitySendMessage NativePermissionsListener OnDeny ");

        shadowOf(device.app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        game.onRequestPermissionsResult(GameAppActivity.PERMISSION_REQUEST, storage, new int[]{DENIED});
        assertPrinted("UnitySendMessage NativePermissionsListener OnDenyAndNeverAskAgain ");

        clearPrinted();
        // Empty permission and result arrays are still answered, as a plain denial.
        game.onRequestPermissionsResult(GameAppActivity.PERMISSION_REQUEST, new String[0], new int[0]);
        assertPrinted("UnitySendMessage NativePermissionsListener OnDeny ");

        clearPrinted();
        // Request code 7 is not the permission request code, so nothing reaches the listener.
        game.onRequestPermissionsResult(7, storage, new int[]{DENIED});
        assertPrintedTimes(0, "UnitySendMessage NativePermissionsListener");
    }
}
