/*
 * Checked error whose message is one of the constants below, raised when a link element or URL
 * cannot be acted on.
 */
package com.ixnotec.chat.link;

public final class LinkMovementException extends Throwable {

    public static final String ELEMENT_IS_NULL = "Element is null";
    public static final String HREF_IS_HASH = "href is #";
    public static final String HREF_IS_NULL = "href is null";
    public static final String EMPTY_ATTRIBUTES = "Empty attributes";
    public static final String NOT_A_VALID_URL = "Not a valid url";

    public LinkMovementException(String msg) {
        super(msg);
    }
}
