package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.exception.ICException;

/**
 * Listener told when the security token is required, invalid or expired.
 */
public interface ICSecurityTokenExceptionListener {
    void onException(ICException e);
}
