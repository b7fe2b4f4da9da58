package com.galbevel.connect.core.internal.rest;

/**
 * Told the response of a REST request, or why it failed.
 */
public interface ResponseListener<T> {
    void onResponse(T response);

    void onResponseError(NetworkResponseException error);
}
