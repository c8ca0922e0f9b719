/*
 * Tracks whether the device has a usable network and tells registered listeners when that may have
 * changed. The constructor registers the receiver on the application context for one action, and
 * onReceive handles that action. It marks the state disconnected when a boolean extra is true, and
 * otherwise asks ConnectivityManager for the active network. The state is stored under the
 * instance lock and each listener's onConnectionChanged is called on a copy of the set. Static
 * counters guardCounter and guardToggle are rewritten by most methods and shared by all instances.
 */
package com.dralatec.traceback.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.traceback.LogUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class NetworkReceiver extends BroadcastReceiver {
    /**
     * XOR key that decodeString multiplies by each character's index; it is set only by
     * initTables.
     */
    private static long keyVal1;
    // Counters driving opaque branches; on some parities a call deliberately throws.
    private static int guardCounter = 1;
    /**
     * Source table for decodeString, read from offset through offset plus length minus one.
     */
    private static char[] encoded;
    /**
     * Tag for every log call, computed once when the class loads.
     */
    private static String logTag;
    /**
     * Paired with guardCounter: each update takes the other counter plus a constant, modulo 128,
     * so both stay in 0..127.
     */
    private static int guardToggle;
    /**
     * Last state written by setConnected; it is read and written only under the instance lock.
     */
    private boolean connected = false;
    /**
     * A HashSet, so adding the same listener twice keeps one entry.
     */
    private Set<ConnectionListener> listeners = new HashSet<>();
    /**
     * Application context rather than the caller's, so registerReceiver and unregisterReceiver go
     * to the same object.
     */
    private Context context;

    static {
        // Must run before any decodeString call, since decoding reads encoded and keyVal1.
        initTables();
        logTag = decodeString(187, '\uace4', 27).intern();
        // guardCounter starts at 1, so next is 32 and guardToggle becomes 32.
        int next = guardCounter + 31;
        guardToggle = next % 128;
        int parity = next % 2;
    }

    public NetworkReceiver(Context context) {
        this.context = context.getApplicationContext();
        LogUtils.LogDebug(logTag, decodeString(0, '\0', 30).intern());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(decodeString(30, '\u9e86', 36).intern());
        // Broadcasts can arrive as soon as this returns; any that come before addListener only
        // update connected.
        this.context.registerReceiver(this, intentFilter);
    }

    public final void unregister() {
        int next = guardToggle + 67;
        guardCounter = next % 128;
        if (next % 2 == 0) {
            this.context.unregisterReceiver(this);
            int trap = 8 / 0;
        } else {
            this.context.unregisterReceiver(this);
        }
        next = guardToggle + 59;
        guardCounter = next % 128;
        if (next % 2 != 0) {
            return;
        }
        ((NetworkReceiver) null).callSuperHashCode();
    }

    public final synchronized void addListener(ConnectionListener listener) {
        int next = guardToggle + 83;
        guardCounter = next % 128;
        int parity = next % 2;
        this.listeners.add(listener);
        next = guardCounter + 17;
        guardToggle = next % 128;
        parity = next % 2;
    }

    public final synchronized void removeListener(ConnectionListener listener) {
        int next = guardToggle + 113;
        guardCounter = next % 128;
        if (next % 2 == 0) {
            this.listeners.remove(listener);
            int trap = 15 / 0;
        } else {
            this.listeners.remove(listener);
        }
    }

    /**
     * The copy is taken under the lock so callbacks run outside it, and a listener that adds or
     * removes itself inside onConnectionChanged does not disturb the loop.
     */
    private synchronized Set<ConnectionListener> copyListeners() {
        HashSet<ConnectionListener> copy = new HashSet<>(this.listeners);
        int next = guardToggle + 51;
        guardCounter = next % 128;
        if (next % 2 != 0) {
            return copy;
        }
        int length = ((Object[]) null).length;
        return copy;
    }

    /**
     * Used on the network-up path; onConnectionChanged takes no argument, so listeners must call
     * isConnected to learn the new state.
     */
    private void notifyListeners() {
        Iterator<ConnectionListener> iterator = this.copyListeners().iterator();
        while (iterator.hasNext()) {
            int next = guardCounter + 59;
            guardToggle = next % 128;
            int parity = next % 2;
            iterator.next().onConnectionChanged();
            next = guardCounter + 7;
            guardToggle = next % 128;
            parity = next % 2;
        }
    }

    /**
     * Same callbacks as notifyListeners, used on the network-down path.
     */
    private void iterateListeners() {
        int next = guardCounter + 105;
        guardToggle = next % 128;
        int parity = next % 2;
        Iterator<ConnectionListener> iterator = this.copyListeners().iterator();
        next = guardToggle + 77;
        guardCounter = next % 128;
        while (iterator.hasNext()) {
            next = guardCounter + 99;
            guardToggle = next % 128;
            parity = next % 2;
            iterator.next().onConnectionChanged();
            next = guardToggle + 63;
            guardCounter = next % 128;
            parity = next % 2;
        }
        next = guardCounter + 95;
        guardToggle = next % 128;
        parity = next % 2;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // A null action throws NullPointerException here, which the catch below logs.
            if (intent.getAction().equals(decodeString(30, '\u9e86', 36).intern())) {
                int next = guardToggle + 109;
                guardCounter = next % 128;
                int parity = next % 2;
                LogUtils.LogDebug(logTag, decodeString(66, '\uf9b7', 27).intern());
                // A missing extra counts as false, so only an explicit true takes this short path,
                // which skips ConnectivityManager.
                if (intent.getBooleanExtra(decodeString(93, '\u27ff', 14).intern(), false)) {
                    LogUtils.LogDebug(logTag, decodeString(107, '\u3c0b', 31).intern());
                    this.setConnected(false);
                    Iterator<ConnectionListener> iterator = this.copyListeners().iterator();
                    while (iterator.hasNext()) {
                        iterator.next().onConnectionChanged();
                    }
                    return;
                }
                NetworkInfo activeNetwork = ((ConnectivityManager) this.context.getSystemService(decodeString(175, '\0', 12).intern())).getActiveNetworkInfo();
                boolean networkUp;
                // The network counts as up only when an active network exists and reports
                // isConnected.
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    LogUtils.LogDebug(logTag, new StringBuilder().append(decodeString(156, '\u45f6', 8).intern()).append(activeNetwork.getTypeName()).append(decodeString(164, '\0', 11).intern()).toString());
                    networkUp = true;
                } else {
                    networkUp = false;
                }
                if (!networkUp) {
                    this.setConnected(false);
                    this.iterateListeners();
                } else {
                    this.setConnected(true);
                    this.notifyListeners();
                    next = guardToggle + 73;
                    guardCounter = next % 128;
                    parity = next % 2;
                    return;
                }
            }
        } catch (Exception ex) {
            // Any exception, including one thrown by a listener, ends handling here; connected may
            // already be updated while later listeners were not called.
            Logger.logError(logTag, decodeString(138, '\u0509', 18).intern(), ex, false);
            return;
        }
        int next = guardToggle + 33;
        guardCounter = next % 128;
        int parity = next % 2;
    }

    /**
     * Synchronized so a caller sees the latest value written from the broadcast thread.
     */
    public final synchronized boolean isConnected() {
        int next = guardCounter + 59;
        guardToggle = next % 128;
        boolean result;
        if (next % 2 != 0) {
            result = this.connected;
            int trap = 61 / 0;
        } else {
            result = this.connected;
        }
        next = guardToggle + 111;
        guardCounter = next % 128;
        if (next % 2 == 0) {
            ((NetworkReceiver) null).callSuperHashCode();
            return result;
        }
        return result;
    }

    private synchronized void setConnected(boolean connected) {
        int next = guardToggle + 83;
        guardCounter = next % 128;
        if (next % 2 == 0) {
            this.connected = connected;
            int trap = 21 / 0;
        } else {
            this.connected = connected;
        }
    }

    // Decodes a string from the character table using the given key.
    private static String decodeString(int offset, char key, int length) {
        // Each output character is table char XOR (i times keyVal1) XOR key, cut to 16 bits by the
        // cast. At i = 0 the keyVal1 term is zero, so only key applies, and the same key gives
        // different results at different positions.
        char[] chars = new char[length];
        int next = guardToggle + 9;
        guardCounter = next % 128;
        int parity = next % 2;
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encoded[offset + i] ^ i * keyVal1 ^ key);
        }
        String result = new String(chars);
        next = guardCounter + 17;
        guardToggle = next % 128;
        parity = next % 2;
        return result;
    }

    /**
     * Sets both values decodeString reads; calling it again resets them.
     */
    static void initTables() {
        encoded = new char[]{};
        keyVal1 = 7438250650175471440L;
    }

    private int callSuperHashCode() {
        return super.hashCode();
    }
}
