package com.melravo.wsop.gp.billing.exceptions;

/**
 * A billing failure carrying its Google Play billing response code.
 */
public class IAPException extends Exception {
    private final int errorCode;

    public IAPException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
