package com.ixnotec.chat.BR.BRPojo;

import java.util.HashMap;

/**
 * What a matching rule recommends: a name and its data.
 */
public class Action {

    protected String name;
    public HashMap<String, String> datum;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public void setDatum(HashMap<String, String> value) {
        datum = value;
    }
}
