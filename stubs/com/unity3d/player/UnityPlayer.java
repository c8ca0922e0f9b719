// Stand-in for the Unity engine's UnityPlayer: the running Unity activity, and the message channel
// to the game's scripts, which prints each message as one line.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
