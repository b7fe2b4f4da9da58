package com.ixnotec.chat.Responses;

/**
 * Status of an engagement request ("accepted", "queued", "denied", ...).
 */
public class EngageStatusResponse extends Response {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
