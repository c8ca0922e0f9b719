package com.dralatec.traceback.webview;

import android.view.Choreographer;

final class FrameCallbackImpl implements Choreographer.FrameCallback {
    private FrameRunnable runnable;

    FrameCallbackImpl(FrameRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // This callback will be called from the UI thread
        runnable.run();
    }
}
