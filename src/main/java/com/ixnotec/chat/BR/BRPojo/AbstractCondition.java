package com.ixnotec.chat.BR.BRPojo;

import java.util.List;

/**
 * One node of a rule's condition tree: its type ("and", "string-compare", ...), and either a
 * value or the nested conditions (conditions or lists of them).
 */
public class AbstractCondition {

    protected String type;
    protected String value;
    protected List<Object> conditions;

    public String getType() {
        return type;
    }

    public void setType(String value) {
        type = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<Object> getConditions() {
        return conditions;
    }

    public void setConditions(List<Object> value) {
        conditions = value;
    }
}
