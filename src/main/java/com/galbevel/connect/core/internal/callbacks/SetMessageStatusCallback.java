package com.galbevel.connect.core.internal.callbacks;

import com.galbevel.connect.core.exception.ICException;

import org.json.JSONObject;

/**
 * Told the server's answer to a message status report.
 */
public interface SetMessageStatusCallback {
    void onSetMessageStatusComplete(JSONObject response, ICException error);
}
