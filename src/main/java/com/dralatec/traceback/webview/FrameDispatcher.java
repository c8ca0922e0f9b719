/*
 * Keeps one process-wide set of frame listeners and runs a repeating per-frame tick on the main
 * thread while any listener is registered and the app is in the foreground. Listener changes are
 * posted to the main-looper handler and applied under the dispatcher's monitor. scheduleFrame
 * posts a single FrameRunnable, which calls every listener and re-posts itself each frame until
 * pause clears the scheduled flag. Only after startListening do going to the background and
 * returning stop and restart the loop.
 */
package com.dralatec.traceback.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashSet;
import java.util.Set;

public final class FrameDispatcher {
    private static FrameDispatcher instance;

    Choreographer.FrameCallback frameCallback; // Used if API >= 16
    Set<FrameListener> listeners = new HashSet<FrameListener>();
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a FrameRunnable chain is pending or running; FrameRunnable reads it to decide
     * whether to continue, and scheduleFrame reads it to avoid starting a second chain.
     */
    boolean scheduled;
    private ActivityCallback backgroundCallback;

    public static synchronized FrameDispatcher getInstance() {
        if (instance == null) {
            instance = new FrameDispatcher();
        }

        return instance;
    }

    private FrameDispatcher() {
    }

    /**
     * Registers the activity callback only once, because backgroundCallback stays non-null after
     * the first call.
     */
    public final synchronized void startListening() {
        if (backgroundCallback == null) {
            backgroundCallback = new ActivityCallback() {
                @Override
                public void onAppSentToBackground(Activity activity) {
                    pause();
                }

                @Override
                public void onAppReturnedToForeground(Activity activity) {
                    scheduleFrame();
                }
            };

            ActivityTracker.getInstance().addListener(backgroundCallback);

            scheduleFrame();
        }
    }

    /**
     * The add happens later on the main thread, not before this method returns; adding a listener
     * also starts the loop if it was idle.
     */
    public final void addListener(final FrameListener listener) {
        handler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                synchronized (FrameDispatcher.this) {
                    // Add the listener
                    listeners.add(listener);
                    scheduleFrame();
                }
            }
        });
    }

    public final void removeListener(final FrameListener listener) {
        handler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                synchronized (FrameDispatcher.this) {
                    // Remove the listener
                    listeners.remove(listener);
                }
            }
        });
    }

    /**
     * Returns early when a chain is already scheduled or no listener exists, so at most one
     * FrameRunnable chain runs at a time.
     */
    private synchronized void scheduleFrame() {
        if (scheduled || listeners.isEmpty()) {
            return;
        }

        scheduled = true;
        handler.post(new FrameRunnable(this));
    }

    /**
     * Only clears the flag: the running FrameRunnable sees it on its next tick and stops
     * re-posting.
     */
    private synchronized void pause() {
        scheduled = false;
    }
}
