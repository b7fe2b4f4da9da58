package com.ixnotec.chat.Responses;

/**
 * Agent availability of a group: status, availability and whether it is in hours of operation.
 */
public class AgentStatusResponse extends Response {
    private String status;
    private boolean availability;
    private boolean inHOP;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAvailability(boolean availability) {
        this.availability = availability;
    }

    public boolean isInHOP() {
        return inHOP;
    }

    public void setInHOP(boolean inHOP) {
        this.inHOP = inHOP;
    }
}
