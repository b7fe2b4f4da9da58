package com.galbevel.connect.core.internal.policy;

/**
 * Told by {@link PolicyManager} when the policy changes.
 */
public interface PolicyListener {
    void onPolicyUpdate(PolicyState newState, PolicyState oldState);
}
