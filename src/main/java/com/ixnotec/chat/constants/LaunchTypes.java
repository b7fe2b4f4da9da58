package com.ixnotec.chat.constants;

/**
 * Channel an engagement is launched from, sent as the engagement's launchType.
 */
public enum LaunchTypes {
    MOBILE("MOBILE");

    private final String type;

    LaunchTypes(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
