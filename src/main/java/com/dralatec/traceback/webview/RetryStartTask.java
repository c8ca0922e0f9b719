/*
 * Fallback that loads stored attribution data and posts it as a ConversionDataTask, once the
 * listener is registered and no data has been delivered.
 */
package com.dralatec.traceback.webview;

import android.content.Context;
import android.os.Handler;

import com.dralatec.traceback.SafeRunnable;

final class RetryStartTask extends SafeRunnable {
    private AppsFlyerAttribution owner;
    private Context context;
    private AttributionListener callback;

    RetryStartTask(AppsFlyerAttribution owner, Context context, AttributionListener callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        // Nothing runs, and no retry is scheduled, if registration failed or data was already
        // sent.
        if (this.owner.listenerRegistered) {
            if (!this.owner.dataSent) {
                try {
                    // Counted before loading, so the first attempt is 1; attempts stop after the
                    // 20th failure, about 100 seconds after handleReferrer.
                    this.owner.retryCount++;
                    ConversionDataTask task = new ConversionDataTask(owner, callback, AppsFlyerAttribution.loadAttributionData(context), context);
                    ThreadPoster.runOnUiThread(task);
                } catch (Exception e) {
                    if (e instanceof RuntimeException) {
                        if (owner.retryCount < 20) {
                            // new Handler() binds to the current thread's looper, which is the
                            // main looper this task was first posted to.
                            new Handler().postDelayed(this, 5000);
                        }
                    }
                }
            }
        }
    }
}
