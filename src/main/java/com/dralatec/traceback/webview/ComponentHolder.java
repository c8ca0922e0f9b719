/*
 * Builds one FieldFinder and one FieldScanner when constructed and exposes them through getters;
 * only the constructor assigns the fields, so each getter returns the same instance for the
 * holder's lifetime.
 */
package com.dralatec.traceback.webview;

/**
 * Holds a {@link FieldFinder} and a {@link FieldScanner} instance.
 */
public final class ComponentHolder {

    public ComponentHolder() {
        this.firstPart = new FieldFinder();
        this.secondPart = new FieldScanner();
    }

    private FieldFinder firstPart;

    private FieldScanner secondPart;


    public final FieldFinder getFirstPart() {
        return this.firstPart;
    }

    public final FieldScanner getSecondPart() {
        return this.secondPart;
    }
}
