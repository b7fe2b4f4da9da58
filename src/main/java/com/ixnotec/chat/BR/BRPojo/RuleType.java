package com.ixnotec.chat.BR.BRPojo;

/**
 * Id and on/off state of a rule.
 */
public class RuleType {

    protected int id;
    protected boolean active;

    public void setId(int value) {
        id = value;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean value) {
        active = value;
    }
}
