/*
 * One tick of the dispatcher's frame loop: under the dispatcher's lock it stops if scheduled is
 * false, otherwise it calls each listener and re-posts itself.
 */
package com.dralatec.traceback.webview;

import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

final class FrameRunnable extends SafeRunnable {
    private FrameDispatcher dispatcher;

    FrameRunnable(FrameDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void safeRun() {
        synchronized (this.dispatcher) {
            if (!dispatcher.scheduled) {
                // Clearing the callback makes a later restart wrap the new FrameRunnable instead
                // of this stopped one.
                dispatcher.frameCallback = null;
                return;
            }

            // Trigger the listeners
            for (FrameListener listener : dispatcher.listeners) {
                listener.onFrameChanged();
            }

            // Trigger us again
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                if (dispatcher.frameCallback == null) {
                    dispatcher.frameCallback = new FrameCallbackImpl(this);
                }
                Choreographer.getInstance().postFrameCallback(dispatcher.frameCallback);
            } else {
                dispatcher.handler.postDelayed(this, 50);
            }
        }
    }
}
