package com.ixnotec.chat.Responses;

import org.json.JSONObject;

/**
 * Result of an SDK request: the status code and the JSON the server sent, if any.
 */
public class Response {
    private int statusCode;
    private JSONObject rawData;

    public Response setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }

    public String getRawData() {
        return rawData == null ? null : rawData.toString();
    }
}
