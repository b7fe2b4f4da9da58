package com.galbevel.connect.core.exception;

import com.galbevel.connect.core.enums.ICErrorCode;

/**
 * Error from a REST call: the server's error code and message, or the failure of the request.
 */
public class ICRestException extends ICException {

    private final int restCode;

    public ICRestException(int restCode, String message) {
        super(ICErrorCode.fromInt(restCode), message);
        this.restCode = restCode;
    }

    public ICRestException(Throwable cause) {
        super(ICErrorCode.RestFailure, cause);
        this.restCode = ICErrorCode.RestFailure.toInt();
    }

    public int getRestCode() {
        return restCode;
    }
}
