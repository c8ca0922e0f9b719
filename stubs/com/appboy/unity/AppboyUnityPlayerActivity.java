// Stand-in for Appboy's Unity activity: the Unity activity that the game's activity extends.
package com.appboy.unity;

import com.unity3d.player.UnityPlayerActivity;

public class AppboyUnityPlayerActivity extends UnityPlayerActivity {
}
