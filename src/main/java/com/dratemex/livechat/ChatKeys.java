package com.dratemex.livechat;

/**
 * The values are the event names and payload keys that JS sees, so changing one breaks its
 * listeners. SITE_ID through Q_THRESHOLD also key the map given to launchBrandedMessaging. DC,
 * CLIENT_ID, TAG_SERVER_NAME and CLIENT_SECRET only name the missing value in an
 * illegalArgumentException event. ILLEGAL_ARGUMENT_EXCEPTION is an emitted event, not a thrown
 * Java exception. The payload keys are AGENT_STATUS_KEY, ERROR_RESPONSE_KEY, EXCEPTION_EVENT_KEY
 * and ILLEGAL_ARGUMENT_EXCEPTION_KEY.
 */
public class ChatKeys {
    /**
     * DC : Data center for chat part, need to set during launch of the chat
     */
    public static final String DC = "bgDataCenter";
    /**
     * CLIENT_ID : App registered client id for chat part, need to set during launch of the chat
     */
    public static final String CLIENT_ID = "bgClientId";

    /**
     * TAG_SERVER_NAME : App registered tag server name for chat part, need to set during launch of the chat
     */
    public static final String TAG_SERVER_NAME = "bgTagServerName";

    /**
     * CLIENT_SECRET : App registered client secret for chat part, need to set during launch of the chat
     */
    public static final String CLIENT_SECRET = "bgClientSecret";

    /**
     * SITE_ID : site id for the chat
     */
    public static final String SITE_ID = "siteID";

    /**
     * BU_ID : business unit id for the chat
     */
    public static final String BU_ID = "buID";

    /**
     * AG_ID : agent group id for the chat
     */
    public static final String AG_ID = "agID";

    /**
     * BR_ID : branding id for the chat
     */
    public static final String BR_ID = "brID";

    /**
     * Q_THRESHOLD : queue threshold for the chat
     */
    public static final String Q_THRESHOLD = "qt";

    /**
     * EXCEPTION_EVENT_KEY : exception property key
     */
    public static final String EXCEPTION_EVENT_KEY = "exception";

    /**
     * ON_MINIMIZED : on chat mimized event from nuance chat sdk
     */
    public static final String ON_MINIMIZED = "onMinimized";

    /**
     * ON_CLOSED : On chat close by the user from nuance chat window
     */
    public static final String ON_CLOSED = "onClosed";

    /**
     * CHAT_RECOVERED : event when chat is recovered from previous chat session
     */
    public static final String CHAT_RECOVERED = "chatRecovered";

    /**
     * CHAT_NOT_RECOVERED : event when chat is not recoverd from previous chat session
     */
    public static final String CHAT_NOT_RECOVERED = "chatNotRecovered";

    /**
     * CHAT_INITIALISED : event when new chat session is initialized
     */
    public static final String CHAT_INITIALISED = "chatInitialised";

    /**
     * AGENT_STATUS : agent status event
     */
    public static final String AGENT_STATUS = "agentStatus";

    /**
     * AGENT_STATUS_KEY : agent status property key
     */
    public static final String AGENT_STATUS_KEY = "status";

    /**
     * ERROR_RESPONSE : error response event
     */
    public static final String ERROR_RESPONSE = "errorResponse";

    /**
     * ERROR_RESPONSE_KEY : error response property key
     */
    public static final String ERROR_RESPONSE_KEY = "error";

    /**
     * EXCEPTION_EVENT : exception happen during check status
     */
    public static final String EXCEPTION_EVENT = "onException";

    /**
     * ILLEGAL_ARGUMENT_EXCEPTION : missing value event
     */
    public static final String ILLEGAL_ARGUMENT_EXCEPTION = "illegalArgumentException";

    /**
     * ILLEGAL_ARGUMENT_EXCEPTION_KEY : missing value property key
     */
    public static final String ILLEGAL_ARGUMENT_EXCEPTION_KEY = "argument";

}
