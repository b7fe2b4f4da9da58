/*
 * Checked exception that carries a failed Volley request's message and whether the error was a
 * NetworkError; when the error has a response, it also keeps the status code, body bytes, headers
 * and not-modified flag.
 */
package com.galbevel.connect.core.internal.rest;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;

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

    /**
     * Without a response, the status code stays 0, data and headers stay null, and notModified
     * stays false.
     */
    NetworkResponseException(VolleyError networkError) {
        super(networkError.getLocalizedMessage());

        // True for NetworkError and its subclasses, false for any other VolleyError.
        this.networkError = networkError instanceof NetworkError;

        if (networkError.networkResponse != null) {
            this.statusCode = networkError.networkResponse.statusCode;
            this.data = networkError.networkResponse.data;
            this.headers = networkError.networkResponse.headers;
            this.notModified = networkError.networkResponse.notModified;
        }
    }
}
