/*
 * Kinds of link action; declaration order decides which match wins.
 */
package com.ixnotec.chat.link;

public enum ActionType {
    DIALOG,
    BROWSE,
    DIALOG_WITH_DATA,
    DIALOG_WITH_MESSAGE_AND_DATA,
    DATA_PASS,
    TEL_HREF,
    MAILTO_HREF
}
