/*
 * Callback contract for delivering stored referrer data to an AttributionListener.
 */
package com.dralatec.traceback.webview;

import android.content.Context;

public interface ReferrerListener {
    void handleReferrer(Context context, AttributionListener listener);
}
