// Stand-in for the Voxel Busters notification keys: a notification's JSON uses each field's name
// as its key.
package com.voxelbusters.nativeplugins.features.notification.core;

public class NotificationDefines {
    public static String GetCustomKey(String name) {
        return name;
    }
}
