package com.galbevel.connect.core.internal.rest;

import com.common.util.ConnectionError;
import com.common.util.RequestError;

import java.util.Map;

/**
 * Exception that wraps a failed request's error and its response details
 */
public final class NetworkResponseException extends Exception {
    private boolean networkError;

    private int statusCode;
    private byte[] data;
    private Map<String, String> headers;
    private boolean notModified;

    NetworkResponseException(RequestError networkError) {
        super(networkError.getLocalizedMessage());

        this.networkError = networkError instanceof ConnectionError;

        if (networkError.response != null) {
            this.statusCode = networkError.response.statusCode;
            this.data = networkError.response.data;
            this.headers = networkError.response.headers;
            this.notModified = networkError.response.notModified;
        }
    }
}
