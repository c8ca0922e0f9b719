/*
 * Interprets the HTTP-style status of a batch send. A status from 200 to 299 deletes every record
 * of the batch from the store and posts SuccessRunnable. A 403 posts each registered pending-entry
 * callback; any other failing status is logged with its body; both failure cases then post
 * ErrorLogRunnable. Tagged results skip the status check and go to ResponseLogRunnable, and
 * ThreadPoster.runOnUiThread delivers every listener call.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.LogUtils;

import java.util.List;

final class SendResponseHandler implements EventListener {
    private static int branchCounter;
    private static int branchSeed = 1;
    private static char[] stringTable = {};
    private static long stringKey = -1058739632440207367L;
    final SendResultCallback outer;

    SendResponseHandler(SendResultCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onEvent(EventRecord responseLog) {
        int status = responseLog.getData().getStatus();
        String body = responseLog.getData().getBody();
        // passed starts at 1 and becomes 0 for any status outside 200 to 299, so 200 and 299 count
        // as success while 199 and 300 do not.
        int passed = 1;
        if (status >= 200 && status <= 299) {
            LogUtils.LogDebug(decodeStatus(0, '\u4eba', 16).intern(),
                    decodeStatus(16, '\0', 37).intern(), outer.array);
        } else {
            if (status == 403) {
                // The lock is the tracker itself, because addPendingEntry changes the same list
                // while holding it.
                synchronized (outer.tracker) {
                    for (KeyValueStore.Callback2 entry : EventTracker.getPendingEntries(outer.tracker)) {
                        ThreadPoster.runOnUiThread(new PendingEntryRunnable(this, entry));
                    }
                }
            } else {
                LogUtils.LogDebug(decodeStatus(0, '\u4eba', 16).intern(),
                        new StringBuilder().append(
                                decodeStatus(53, '\udf0b', 51).intern()).append(
                        status).append(
                        decodeStatus(104, '\ubf7e', 1).intern()).append(
                        body).toString());
            }

            passed = 0;
        }

        if (passed != 0) {
            // Records are removed only on success. After a failure they stay stored and a later
            // sendPendingEvents reads them again.
            for (PriorityEntry entry : (List<PriorityEntry>) outer.list) {
                EventTracker.getRequestSender(outer.tracker).remove(entry.getRecord());
            }

            ThreadPoster.runOnUiThread(new SuccessRunnable(this, responseLog));
            return;
        }
        ThreadPoster.runOnUiThread(new ErrorLogRunnable(this, responseLog, status, body));
    }

    @Override
    public void onEventWithTag(EventRecord responseLog, String tag) {
        ThreadPoster.runOnUiThread(new ResponseLogRunnable(this, responseLog, tag));
        int i = branchSeed + 73;
        branchCounter = i % 128;
        if (i % 2 == 0) {
            return;
        }
        int b = 60 / 0;
    }

    // Decodes an obfuscated string from the string table.
    private static String decodeStatus(int offset, char key, int length) {
        int i2 = branchCounter + 27;
        branchSeed = i2 % 128;
        char[] chars = new char[length];
        int index = 0;
        while (true) {
            if (index >= length) {
                String text = new String(chars);
                int i5 = branchCounter + 27;
                branchSeed = i5 % 128;
                if (i5 % 2 == 0) {
                    int nullLength = ((Object[]) null).length;
                }
                return text;
            }
            int i5 = branchCounter + 19;
            branchSeed = i5 % 128;
            if (i5 % 2 == 0) {
                chars[index] = (char) (int) (stringTable[offset + index] * (index / stringKey) % key);
                index += 31;
                continue;
            }
            // Uses the same table scheme as EventTracker.decodeString, but with this class's own
            // table and stringKey.
            chars[index] = (char) (int) (stringTable[offset + index] ^ index * stringKey ^ key);
            index++;
        }
    }
}
