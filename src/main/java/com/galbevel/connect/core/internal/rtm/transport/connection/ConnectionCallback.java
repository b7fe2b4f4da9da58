/*
 * Callback through which a connection reports a failure as an ICException.
 */
package com.galbevel.connect.core.internal.rtm.transport.connection;

import com.galbevel.connect.core.exception.ICException;

public interface ConnectionCallback {
    void onError(ICException error);
}
