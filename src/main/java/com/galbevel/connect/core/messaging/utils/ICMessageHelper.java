/*
 * Sends a typing start or stop signal for a thread as a message that carries only its type,
 * through the running messaging instance.
 */
package com.galbevel.connect.core.messaging.utils;

import com.galbevel.connect.core.enums.ICMessageType;
import com.galbevel.connect.core.enums.ICThreadStatus;
import com.galbevel.connect.core.messaging.ICMessage;
import com.galbevel.connect.core.messaging.ICMessaging;
import com.galbevel.connect.core.messaging.ICThread;

public class ICMessageHelper {
    public static void publishTypingIndicator(ICThread thread, final boolean typing) {
        // Does nothing before messaging has started or once the thread is closed. A null thread
        // throws here only after messaging has started, since the first test short-circuits.
        if (!ICMessaging.isStarted() || thread.getStatus() == ICThreadStatus.Closed)
            return;

        // Anonymous message whose only override is the type, chosen from the captured flag.
        ICMessage message = new ICMessage() {
            @Override
            public ICMessageType getType() {
                return typing ? ICMessageType.TypingStart : ICMessageType.TypingStop;
            }
        };

        message.setThread(thread);

        ICMessaging.getInstance().publishMessage(message, null);
    }
}
