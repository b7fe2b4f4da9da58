package com.ixnotec.chat.Responses;

import java.util.HashMap;

/**
 * The action of the business rule that matched: its name and its data.
 */
public class RecommendationResponse extends Response {
    private String name;
    private HashMap<String, String> datum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HashMap<String, String> getDatum() {
        return datum;
    }

    public void setDatum(HashMap<String, String> datum) {
        this.datum = datum;
    }
}
