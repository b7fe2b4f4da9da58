package com.ixnotec.chat.constants;

/**
 * A customer activity that CustomerActivityService reports on an engagement, sent as its
 * activityType. No activity is named in this SDK, so the caller supplies its own.
 */
public interface CustomerActivity {
    String getActivity();
}
