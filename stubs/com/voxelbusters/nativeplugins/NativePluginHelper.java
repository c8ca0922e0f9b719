// Stand-in for the Voxel Busters native plugins' helper: the plugins' context is the running
// Unity activity.
package com.voxelbusters.nativeplugins;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class NativePluginHelper {
    public static Context getCurrentContext() {
        return UnityPlayer.currentActivity;
    }
}
