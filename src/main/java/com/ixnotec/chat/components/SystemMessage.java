/*
 * A chat message with one extra flag, alwaysDisplay, which defaults to false until
 * shouldAlwaysDisplay sets it.
 */
package com.ixnotec.chat.components;

import com.ixnotec.chat.persistence.Message;
import com.ixnotec.chatui.bubble.BubbleType;

class SystemMessage extends Message {

    private boolean alwaysDisplay;

    public SystemMessage(BubbleType type, String content) {
        super(type,content);
    }

    public void shouldAlwaysDisplay(boolean alwaysDisplay){
        this.alwaysDisplay = alwaysDisplay;
    }
    public boolean isAlwaysDisplay(){
        return this.alwaysDisplay;
    }

}
