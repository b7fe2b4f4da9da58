/*
 * String constants shared across the chat code: property keys, presence states, listener outcomes
 * and chat state values. Engage compares the engagement response status against DENIED.
 */
package com.ixnotec.chat.constants;

public class Constant {

    public static final String CALL_COUNTER = "123";
    public static final String START_CALL = "Start call";
    public static final String AGENT_ID_PROP = "agentID";
    /**
     * The value ends with an opening double quote, so it matches the start of that attribute's
     * value inside markup text.
     */
    public static final String DATA_AUTOMATON_ID = "data-automaton-id=\"";
    public static final String SCRIPT_ID = "script.id";
    public static final String TIME_LOG = "time.log";
    public static final String DISPLAY_TEXT_PROP = "display.text";
    public static final String AUTOMATION_DATA_PROP = "automaton.data";
    public static final String AGENT_ALIAS = "agent.alias";

    public static final String ONLINE = "online";
    public static final String OFFLINE = "offline";
    public static final String QUEUED = "queued";
    public static final String BUZY = "busy";
    public static final String STATE_WEBCALL_ACTION = "chat.webCall.action";

    //Listener state
    public static final String DENIED = "denied";
    public static final String ACCEPTED = "accepted";

    public static final String MESSAGE_TEXT_PROP = "messageText";
    public static final String STATE_PROP = "state";
    /**
     * Holds the same text as QUEUED above, so comparing a value against either constant gives the
     * same result.
     */
    public static final String STATE_QUEUED = "queued";
    public static final String STATE_ASSIGNED = "assigned";
    public static final String STATE_TYPING = "agentIsTyping";

    public static final String TIMESTAMP = "timestamp";

    public static final String STATE_CLOSED = "closed";
    public static final String STATE_TRANSFER = "transfer";
    public static final String CLIENT_DISPLAY_TEXT_PROP = "client.display.text";
}
