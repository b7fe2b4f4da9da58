package com.ixnotec.chat.Responses;

import com.ixnotec.profile.profilepojo.Profile;

/**
 * The visitor profile a session started with.
 */
public class ProfileResponse extends Response {
    private Profile profile;

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
