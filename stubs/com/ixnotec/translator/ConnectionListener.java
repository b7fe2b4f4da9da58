// Speech translator sub-SDK stand-in (not in the first commit, not served): lets the chat screen
// compile and run with R.bool.translator off; it recognises and speaks nothing.
package com.ixnotec.translator;

import com.ixnotec.translator.result.Error;

public interface ConnectionListener {
    void onConnect();

    void onConnectError(Error error);

    void onConnectionLost();

    void onDisconnect();

    void onDisconnectError(Error error);
}
