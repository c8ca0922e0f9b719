/*
 * Checks and requests Android runtime permissions for the game activity and reports each request's
 * outcome to Unity's NativePermissionsListener object. onCreate must run first to store the
 * activity that the request and rationale calls use. Below API 23, every permission counts as
 * granted and requests are skipped.
 */
package com.melravo.wsop.gp;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melravo.wsop.GameAppActivity;
import com.unity3d.player.UnityPlayer;

public class PermissionManager {
    private GameAppActivity mActivity;
    static final String TAG = "PermissionManager";


    public void onCreate(GameAppActivity activity) {
        mActivity = activity;
    }

    public boolean hasPermission(String perm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        // This check uses UnityPlayer.currentActivity rather than mActivity, so it does not depend
        // on onCreate.
        int res = UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(perm);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    @TargetApi(23)
    public void requestPermission(String perm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        if(!hasPermission(perm))
        {
            mActivity.requestPermissions(new String[]{perm}, GameAppActivity.PERMISSION_REQUEST);
        }
    }

    @TargetApi(23)
    public boolean shouldShowRequestPermissionRationale(String perm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;
        return mActivity.shouldShowRequestPermissionRationale(perm);
    }

    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission's result is examined, and empty arrays are reported as OnDeny.
        if(permissions.length > 0 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SendRequestResultToUnity("OnAllow");
            } else if(shouldShowRequestPermissionRationale(permissions[0])){
                SendRequestResultToUnity("OnDeny");
            }else {
                SendRequestResultToUnity("OnDenyAndNeverAskAgain");
            }
        } else {
            SendRequestResultToUnity("OnDeny");
        }
    }

    private void SendRequestResultToUnity(String iOSNativePermissionRequestResult) {
        // The result string is the name of the method called on the Unity object, with an empty
        // argument.
        UnityPlayer.UnitySendMessage("NativePermissionsListener", iOSNativePermissionRequestResult, "");
    }

    public void onDestroy() {
    }
}
