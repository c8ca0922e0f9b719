package com.dralatec.traceback.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends local events as broadcasts through {@link ContextStore} and delivers them to
 * registered {@link LocalEvent#onEvent(JSONObject, Object...)} listeners.
 */
public class LocalEventBus {

    private static Map<String, Object> pendingPayloads              = new HashMap<String, Object>();
    private static Map<String, Integer> registrations               = new HashMap<String, Integer>();
    private static Map<String, Integer> pendingCounts               = new HashMap<String, Integer>();
    private static Map<BroadcastReceiver, String> receiverActions   = new HashMap<BroadcastReceiver, String>();

    static {
        initKeys();
    }

    /**
     * Sends broadcast through {@link ContextStore} onto all listeners for given intent action.
     *
     * @param context The context which this sent is attached to.
     * @param action The intent action to be broadcast
     * @param data The json data that will be included on the broadcast
     * @param payloads The payloads that will be included on the broadcast
     */
    public static void send(final Context context, final String action, final JSONObject data, final Object... payloads) {
        Intent intent = new Intent(action).putExtra(JsonKeys.EXTRA_DATA,
                data.toString());

        if (payloads != null) {
            for (int i = 0; i < payloads.length; i++) {
                intent.putExtra(JsonKeys.EXTRA_PAYLOAD_PREFIX + i, storePayload(payloads[i], action));
            }
        }

        ContextStore cStore = ContextStore.getInstance(context);
        cStore.sendBroadcast(intent);
    }

    /**
     * Stores the payload together with the current count of subscribers for that event.
     * These payloads will be removed after all listeners pulled their data from LocalEventBus
     * @param payload the payload that will be stored for listeners
     * @param action the registered event action
     * @return unique id associated with payload
     */
    private synchronized static String storePayload(Object payload, String action) {
        String payloadId = UUID.randomUUID().toString();
        pendingPayloads.put(payloadId, payload);
        pendingCounts.put(action + unscrambleToString(new int[]{-1703463310, 1146609996}, 1).intern() + payloadId, registrations.get(action));
        return payloadId;
    }

    private static  synchronized Object takePayload(String payloadId) {
        if (payloadId == null) return null;

        return pendingPayloads.get(payloadId);
    }

    /**
     * Registers a listener for the given action intent, so all broadcast made with the same action will trigger {@link LocalEvent#onEvent(JSONObject, Object...)}
     *
     * @param context
     * @param action the intent action you want to listen to.
     * @param event {@link LocalEvent} that will be triggered on new broadcast
     * @see LocalEvent
     */
    public static void register(final Context context, String action, final LocalEvent event) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String separator = decodeReceiverString(84, '\0', 1).intern();
                String TAG = decodeReceiverString(0, '\0', 32).intern();
                LogUtils.LogDebug(TAG, decodeReceiverString(32, '\ua349', 15).intern() + intent.getAction()
                        + decodeReceiverString(47, '\u7391', 13).intern() + intent.getExtras());

                JSONObject evtData = new JSONObject();
                List<String> payloadIds = new ArrayList<String>();
                List<Object> payloads = new ArrayList<Object>();
                try {
                    String data = intent.getStringExtra(JsonKeys.EXTRA_DATA);
                    if (data != null) {
                        evtData = new JSONObject(data);
                    }


                    int i = 0;
                    String payloadId;
                    while ((payloadId = intent.getStringExtra(JsonKeys.EXTRA_PAYLOAD_PREFIX + i)) != null) {
                        payloadIds.add(payloadId);
                        Object payload = takePayload(payloadId);
                        payloads.add(payload);
                        LogUtils.LogDebug(TAG, decodeReceiverString(60, '\u9674', 13).intern() + payload
                                + decodeReceiverString(73, '\u72a3', 11).intern() + payloadId);
                        i++;
                    }

                    synchronized (LocalEventBus.class) {
                        for (String payloadId1 : payloadIds) {
                            Number leftListeners = pendingCounts.get(intent.getAction() + separator + payloadId1);
                            if (leftListeners == null || leftListeners.intValue() == 1) {
                                pendingPayloads.remove(payloadId1);
                                pendingCounts.remove(action + separator + payloadId1);
                            } else {
                                pendingCounts.put(action + separator + payloadId1, leftListeners.intValue() - 1);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(TAG, decodeReceiverString(85, '\ue320', 39).intern() + action);
                    LogUtils.LogError(TAG, decodeReceiverString(124, '\u5f30', 8).intern() + e.getLocalizedMessage());
                }
                try {
                    event.onEvent(evtData, payloads.toArray());
                } catch (Throwable e) {
                    try {
                        String filteredAction = action;
                        if (filteredAction.contains(separator)) {
                            filteredAction = filteredAction.substring(filteredAction.indexOf(separator) + 1);
                        }
                        Logger.logErrorDetailed(TAG, decodeReceiverString(132, '\u8446', 21).intern() +
                                action, decodeReceiverString(153, '\ubcd6', 6).intern() + filteredAction
                                + decodeReceiverString(159, '\0', 1).intern(), e);
                        LogUtils.LogError(TAG, decodeReceiverString(132, '\u8446', 21).intern() + filteredAction);
                        LogUtils.LogError(TAG, decodeReceiverString(160, '\u205d', 8).intern(), e);
                    } catch (Exception e1) {
                        // ignore the exception
                    }
                }
            }
        };


        event.setBroadcastReceiver(receiver);
        ContextStore cStore = ContextStore.getInstance(context);
        cStore.registerReceiver(receiver, new IntentFilter(action));
        synchronized (LocalEventBus.class) {
            Integer regs = registrations.get(action);
            if (regs == null) regs = 0;
            registrations.put(action, ++regs);
            receiverActions.put(receiver, action);
        }
    }

    public static void unregister(Context context, LocalEvent localEvent) {
        ContextStore cStore = ContextStore.getInstance(context);
        cStore.unregisterReceiver(localEvent.getBroadcastReceiver());
        synchronized (LocalEventBus.class) {
            String action = receiverActions.remove(localEvent.getBroadcastReceiver());
            Integer regs = registrations.get(action);
            if (regs != null) registrations.put(action, regs - 1);
        }
    }


    private static char[] receiverChars = {};
    private static long receiverKey = -2719730831778617835L;

    // Decodes an obfuscated string used by the broadcast receiver.
    private static String decodeReceiverString(int offset, char mask, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (receiverChars[offset + i] ^ i * receiverKey ^ mask);
        }
        return new String(chars);
    }

    private static int[] keys;
    static void initKeys() {
        keys = new int[]{};
    }
    // Decodes an obfuscated string stored as pairs of ints.
    private static String unscrambleToString(int[] v, int len) {

        char[] output;

        char[] temp = new char[4];
        int k;
        output = new char[v.length*2];
        int[] temp_key = keys.clone();

        for (k = 0; k < v.length; k+=2) {
            temp[0] = (char)(v[k]>>16);
            temp[1] = (char)(v[k]);
            temp[2] = (char)(v[k+1]>>16);
            temp[3] = (char)(v[k+1]);
            XteaCipher.crypt(temp, temp_key, false);
            output[k*2] = temp[0];
            output[k*2+1] = temp[1];
            output[k*2+2] = temp[2];
            output[k*2+3] = temp[3];
        }
        return new String(output, 0, len);
    }

}
