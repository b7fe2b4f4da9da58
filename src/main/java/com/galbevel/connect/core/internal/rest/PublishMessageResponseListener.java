package com.galbevel.connect.core.internal.rest;

import com.galbevel.connect.core.exception.ICRestException;
import com.galbevel.connect.core.internal.callbacks.PublishMessageCallback;

import org.json.JSONObject;

/**
 * Hands the server's answer to a published message on to its callback: the response, or the error it holds.
 */
final class PublishMessageResponseListener implements ResponseListener<JSONObject> {
    private final PublishMessageCallback callback;

    PublishMessageResponseListener(PublishMessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        MessagingApi.setPublishMessageCallback(callback, response,
                MessagingApi.isErrorBody(response) ? MessagingApi.toException(response) : null);
    }

    @Override
    public void onResponseError(NetworkResponseException error) {
        MessagingApi.setPublishMessageCallback(callback, null, new ICRestException(error));
    }
}
