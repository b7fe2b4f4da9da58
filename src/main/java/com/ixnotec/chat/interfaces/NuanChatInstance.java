package com.ixnotec.chat.interfaces;

import com.ixnotec.chat.NuanMessaging;

/**
 * Base of the SDK's request and service classes: gives them the messaging singleton.
 */
public abstract class NuanChatInstance {

    protected NuanMessaging getNuanInst() {
        return NuanMessaging.getInstance();
    }
}
