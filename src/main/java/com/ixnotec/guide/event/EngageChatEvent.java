package com.ixnotec.guide.event;

/**
 * An engagement by chat, posted on the bus for the chat window to start.
 */
public class EngageChatEvent extends EngageEvent {
}
