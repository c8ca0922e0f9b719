/*
 * Callback contract that receives EventRecord instances, with or without a tag.
 */
package com.dralatec.traceback.webview;

public interface EventListener {
    void onEventWithTag(EventRecord eventRecord, String tag);
    void onEvent(EventRecord eventRecord);
}
