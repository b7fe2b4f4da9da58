package com.ixnotec.chat.BR.BRPojo;

/**
 * An event a rule is evaluated on: a built-in Event or a CustomEvent.
 */
public abstract class AbstractEventType {
}
