package com.dralatec.traceback.webview;

import android.view.View;

/**
 * An interface for listeners that are told when a view is attached or detached.
 */
public interface ViewAttachListener {

    /**
     * Called when the view has been attached.
     *
     * @param attachedView  the view that was attached.
     */
    void onViewAttached(final View attachedView);

    /**
     * Called when the view has been detached.
     *
     * @param detachedView  the view that was detached.
     */
    void onViewDetached(final View detachedView);
}
