package com.dralatec.traceback.webview;

import android.os.AsyncTask;

import com.dralatec.traceback.LogUtils;

/**
 * Runs one request in the background. doInBackground takes the listener and producer from params.
 * If the manager's NetworkReceiver is not connected, it parks them in a CompletionListener and
 * returns, and they are resubmitted through execute once connected. Otherwise it calls produce(),
 * logs a description of the record, and posts ExecuteRunnable for a record or ErrorRunnable for
 * null. An exception goes straight to onEventWithTag with a null record.
 */
final class LoadTask extends AsyncTask<Object, Object, Object> {
    final RequestManager manager;

    private static int requestCounter = 0;
    private static int seed = 1;
    private static char keyB = (char) 0x8765;
    private static char keyA = (char) 0x678F;
    private static char keyD = (char) 0x7FC8;
    private static char keyC = (char) 0xB893;

    LoadTask(RequestManager manager) {
        this.manager = manager;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        EventListener listener;
        RequestManager.Producer producer;
        // The parity of seed + 59 chooses which params slot supplies the producer. The even branch
        // reads the listener from params[0] and the producer from params[1].
        int counter = seed + 59;
        requestCounter = counter % 128;
        if (counter % 2 != 0) {
            listener = (EventListener) params[0];
            producer = (RequestManager.Producer) params[0];
            // Returning null does not drop the request, because CompletionListener keeps both
            // objects until onConnected.
            if (!manager.storage.isConnected()) {
                manager.storage.addListener(new CompletionListener(this, listener, producer));
                return null;
            }
        } else {
            listener = (EventListener) params[0];
            producer = (RequestManager.Producer) params[1];
            if (!manager.storage.isConnected()) {
                manager.storage.addListener(new CompletionListener(this, listener, producer));
                return null;
            }
        }
        try {
            EventRecord record = producer.produce();
            if (record == null) {
                ThreadPoster.runOnUiThread(new ErrorRunnable(this, record, listener));
                return null;
            }
            String json = HttpClient.describe(record);
            LogUtils.LogDebug(RequestManager.tag, decryptText(
                    "").intern() + json);
            ThreadPoster.runOnUiThread(new ExecuteRunnable(this, listener, record));
        } catch (Exception e) {
            listener.onEventWithTag(null, decryptText(
                    "").intern() + e.getLocalizedMessage());
            return null;
        }
        int counter2 = seed + 29;
        requestCounter = counter2 % 128;
        if (counter2 % 2 == 0) {
            return null;
        }
        return null;
    }

    /**
     * Decodes the text two chars at a time with CharPairMixer.mix under the four static keys. The
     * first decoded char is the string length. For example, a decoded first char of 5 returns
     * output[1..5]. Input must have an even length, because each step also reads input[i + 1].
     */
    private static String decryptText(String text) {
        char[] input = null;
        if (text != null) {
            int counter = seed + 49;
            int nextRequestCounter = counter % 128;
            requestCounter = nextRequestCounter;
            if (counter % 2 != 0) {
                input = text.toCharArray();
                ((LoadTask) null).hashCode();
            } else {
                input = text.toCharArray();
            }
        }

        int length = input.length;
        char[] output = new char[length];
        char[] buffer = new char[2];
        int i = 0;
        while (i < length) {
            int counterInc = requestCounter + 57;
            int nextSeed = counterInc % 128;
            seed = nextSeed;
            int parity = counterInc % 2;
            buffer[0] = input[i];
            buffer[1] = input[i + 1];
            CharPairMixer.mix(buffer, keyD, keyC, keyB, keyA);
            output[i] = buffer[0];
            output[i + 1] = buffer[1];
            i = i + 2;
        }
        char length2 = output[0];

        String result = new String(output, 1, length2);
        int step = seed + 125;
        int nextRequestCounter = step % 128;
        requestCounter = nextRequestCounter;
        int parity = step % 2;
        return result;
    }
}
