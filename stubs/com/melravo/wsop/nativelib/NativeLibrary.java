// Stand-in for the game's native C++ library: Robolectric shadows of the native methods of the
// classes in the build (registered in robolectric.properties). Each call is printed as one line
// "native <class>.<method>(<arguments>)" and returns what the call implies. Shadows of receivers
// extend Robolectric's receiver shadow, which delivers their broadcasts.
package com.melravo.wsop.nativelib;

import android.content.Intent;
import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Shadow methods do nothing but record the call through call. No shadow here keeps state, so
 * repeated or out-of-order calls act the same each time. Shadows that return a value give the same
 * fixed number every time, whatever the arguments. call joins the arguments with String.valueOf,
 * so a null argument prints as null and an Intent prints as its toString form.
 */
public class NativeLibrary {

    static void call(String className, String method, Object... args) {
        System.out.println("native " + className + "." + method + "("
                + Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", ")) + ")");
    }

    @Implements(className = "com.melravo.wsop.AFConversionReceiver", isInAndroidSdk = false)
    public static class AFConversionReceiver {
        @Implementation
        protected void appsFlyerConversionCallBack(String strJSON) {
            call("AFConversionReceiver", "appsFlyerConversionCallBack", strJSON);
        }
    }

    @Implements(className = "com.ea.EAAudioCore.AndroidEAAudioCore", isInAndroidSdk = false)
    public static class AndroidEAAudioCore {
        @Implementation
        protected static void Init(AudioTrack audioTrack, int bufferSizeInFrames, int channels, int sampleRate, int isOtherMusicPlaying, int useNativeCode) {
            call("AndroidEAAudioCore", "Init", audioTrack, bufferSizeInFrames, channels, sampleRate, isOtherMusicPlaying, useNativeCode);
        }

        @Implementation
        protected static void Release() {
            call("AndroidEAAudioCore", "Release");
        }
    }

    @Implements(className = "com.ea.NetworkUtil.ConnectionStatusMonitorAndroid", isInAndroidSdk = false)
    public static class ConnectionStatusMonitorAndroid extends ShadowBroadcastReceiver {
        @Implementation
        protected static void StartupNativeImpl() {
            call("ConnectionStatusMonitorAndroid", "StartupNativeImpl");
        }

        @Implementation
        protected static void ShutdownNativeImpl() {
            call("ConnectionStatusMonitorAndroid", "ShutdownNativeImpl");
        }

        @Implementation
        protected boolean onActiveDataNetworkTypeChanged(int aNetworkType) {
            call("ConnectionStatusMonitorAndroid", "onActiveDataNetworkTypeChanged", aNetworkType);
            return true;
        }
    }

    @Implements(className = "com.ea.blast.C2DMReceiver", isInAndroidSdk = false)
    public static class C2DMReceiver extends ShadowBroadcastReceiver {
        @Implementation
        protected static void NativeOnMessage(Intent notificationIntent, String message) {
            call("C2DMReceiver", "NativeOnMessage", notificationIntent, message);
        }

        @Implementation
        protected static void NativeOnPendingMessage(Intent notificationIntent, String message, String name, int srcModulePtr, int listenerPtr) {
            call("C2DMReceiver", "NativeOnPendingMessage", notificationIntent, message, name, srcModulePtr, listenerPtr);
        }
    }

    @Implements(className = "com.ea.blast.LocalNotificationReceiver", isInAndroidSdk = false)
    public static class LocalNotificationReceiver extends ShadowBroadcastReceiver {
        @Implementation
        protected static void NativeOnLocalNotification(String alertBody, String alertAction, String soundName, int badgeNumber, int notificationId, String deepLink, String name) {
            call("LocalNotificationReceiver", "NativeOnLocalNotification", alertBody, alertAction, soundName, badgeNumber, notificationId, deepLink, name);
        }

        @Implementation
        protected static void NativeOnPendingLocalNotification(String alertBody, String alertAction, String soundName, int badgeNumber, int notificationId, String deepLink, String name, int srcModulePtr, int listenerPtr) {
            call("LocalNotificationReceiver", "NativeOnPendingLocalNotification", alertBody, alertAction, soundName, badgeNumber, notificationId, deepLink, name, srcModulePtr, listenerPtr);
        }
    }

    @Implements(className = "com.ea.blast.NotificationAndroid", isInAndroidSdk = false)
    public static class NotificationAndroid {
        @Implementation
        protected static void NativeOnRegistered(String registrationId) {
            call("NotificationAndroid", "NativeOnRegistered", registrationId);
        }

        @Implementation
        protected static void NativeOnUnregistered() {
            call("NotificationAndroid", "NativeOnUnregistered");
        }

        @Implementation
        protected static void NativeOnRegistrationError(String errorStr) {
            call("NotificationAndroid", "NativeOnRegistrationError", errorStr);
        }

        @Implementation
        protected static void NativeOnNotifyOpenUrl(Intent intent, String url) {
            call("NotificationAndroid", "NativeOnNotifyOpenUrl", intent, url);
        }
    }

    @Implements(className = "com.ea.blast.KeyboardAndroid", isInAndroidSdk = false)
    public static class KeyboardAndroid {
        @Implementation
        protected void NativeOnCharacter(int moduleId, int unicodeChar) {
            call("KeyboardAndroid", "NativeOnCharacter", moduleId, unicodeChar);
        }

        @Implementation
        protected void NativeOnKeyDown(int moduleId, int keyCode, int altPressed) {
            call("KeyboardAndroid", "NativeOnKeyDown", moduleId, keyCode, altPressed);
        }

        @Implementation
        protected void NativeOnKeyUp(int moduleId, int keyCode, int altPressed) {
            call("KeyboardAndroid", "NativeOnKeyUp", moduleId, keyCode, altPressed);
        }

        @Implementation
        protected void NativeOnKeyboardVisibilityChanged(int moduleId, boolean on, int height, int width) {
            call("KeyboardAndroid", "NativeOnKeyboardVisibilityChanged", moduleId, on, height, width);
        }

        @Implementation
        protected void NativeOnNavigationVisibilityChanged(int moduleId, boolean on) {
            call("KeyboardAndroid", "NativeOnNavigationVisibilityChanged", moduleId, on);
        }
    }

    /**
     * The native side's keyboard layouts and enter-key labels, in its own numbering. It extends
     * the keyboard's shadow as the delegate extends KeyboardAndroid.
     */
    @Implements(className = "com.ea.blast.VirtualKeyboardAndroidDelegate", isInAndroidSdk = false)
    public static class VirtualKeyboardAndroidDelegate extends KeyboardAndroid {
        @Implementation protected static int NativeGetLayoutDefault() { return 0; }
        @Implementation protected static int NativeGetLayoutDigits() { return 1; }
        @Implementation protected static int NativeGetLayoutEmail() { return 2; }
        @Implementation protected static int NativeGetLayoutPhone() { return 3; }
        @Implementation protected static int NativeGetLayoutUrl() { return 4; }
        @Implementation protected static int NativeGetEnterKeyLabelDefault() { return 0; }
        @Implementation protected static int NativeGetEnterKeyLabelGo() { return 1; }
        @Implementation protected static int NativeGetEnterKeyLabelNext() { return 2; }
        @Implementation protected static int NativeGetEnterKeyLabelSearch() { return 3; }
        @Implementation protected static int NativeGetEnterKeyLabelSend() { return 4; }
        @Implementation protected static int NativeGetEnterKeyLabelDone() { return 5; }
    }

    @Implements(className = "com.ea.deviceutils.DeviceInfoUtils", isInAndroidSdk = false)
    public static class DeviceInfoUtils {
        @Implementation
        protected static void initJNI() {
            call("DeviceInfoUtils", "initJNI");
        }

        @Implementation
        protected static void shutdownJNI() {
            call("DeviceInfoUtils", "shutdownJNI");
        }
    }

    @Implements(className = "com.ea.deviceutils.DeviceUtilsHandler", isInAndroidSdk = false)
    public static class DeviceUtilsHandler {
        @Implementation
        protected void initJNI() {
            call("DeviceUtilsHandler", "initJNI");
        }

        @Implementation
        protected void shutdownJNI() {
            call("DeviceUtilsHandler", "shutdownJNI");
        }
    }
}
