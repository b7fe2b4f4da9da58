package com.galbevel.connect.core.exception;

import com.galbevel.connect.core.enums.ICErrorCode;

/**
 * Error reported by the SDK: an {@link ICErrorCode} with a message or the cause.
 */
public class ICException extends Exception {

    private final ICErrorCode errorCode;

    public ICException(ICErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ICException(ICErrorCode errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public ICErrorCode getErrorCode() {
        return errorCode;
    }
}
