/*
 * Describes one visit of the visitor profile. It holds a session id, start, end and last-updated
 * times as longs, device, operating system and browser strings, and application attributes. All
 * fields are set and read directly, without checks.
 */
package com.ixnotec.profile.profilepojo;

/**
 * A visit (session) of the visitor profile.
 */
public class Visit {

    private String sessionID;

    /**
     * The times stay 0 until set; nothing in this class keeps startDate before endDate.
     */
    private long startDate;

    private long endDate;

    private long lastUpdatedDate;

    private String deviceType;

    private String os;

    private String browserType;

    /**
     * Null until setApplicationAttributes runs, so readers have to handle a missing value.
     */
    private ApplicationAttributes applicationAttributes;

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setLastUpdatedDate(long lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOS() {
        return os;
    }

    public void setOS(String os) {
        this.os = os;
    }

    public String getBrowserType() {
        return browserType;
    }

    public void setBrowserType(String browserType) {
        this.browserType = browserType;
    }

    public ApplicationAttributes getApplicationAttributes() {
        return applicationAttributes;
    }

    public void setApplicationAttributes(ApplicationAttributes applicationAttributes) {
        this.applicationAttributes = applicationAttributes;
    }
}
