package com.galbevel.connect.core.internal.callbacks;

import com.galbevel.connect.core.exception.ICException;

import org.json.JSONObject;

/**
 * Told the server's answer to a published message.
 */
public interface PublishMessageCallback {
    void onPublishMessageComplete(JSONObject response, ICException error);
}
