/*
 * Turns a REST outcome into one RestClient.notifyProfileCallback call that carries either the JSON
 * body or an ICException, with the other argument null. An error body is converted by
 * MessagingApi.toException, and a transport failure is wrapped in ICRestException. With a null
 * callback, both paths do nothing.
 */
package com.galbevel.connect.core.internal.rest;

import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.exception.ICRestException;
import com.galbevel.connect.core.internal.callback.ProfileCallback;

import org.json.JSONObject;

/**
 * ResponseListener implementation that forwards the response, or the error
 * it contains, to a profile callback.
 */
final class ProfileCallbackResponseListener implements ResponseListener {

    /**
     * May be null; both handlers check it before notifying.
     */
    private ProfileCallback callback;

    ProfileCallbackResponseListener(ProfileCallback pCallback) {
        super();
        callback = pCallback;
    }

    @Override
    public final void onResponse(Object jsonObject) {
        // The body is expected to be a JSONObject; any other type fails this cast with a
        // ClassCastException.
        JSONObject response = (JSONObject) jsonObject;
        if (callback != null) {
            if (MessagingApi.isErrorBody(response)) {
                ICException exception = MessagingApi.toException(response);
                RestClient.notifyProfileCallback(callback, null, exception);
            } else {
                RestClient.notifyProfileCallback(callback, response, null);
            }
        }
    }

    @Override
    public final void onResponseError(NetworkResponseException exception) {
        if (callback != null) {
            RestClient.notifyProfileCallback(callback, null, new ICRestException(exception));
        }
    }
}
