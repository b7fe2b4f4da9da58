/*
 * Carries a chat engagement request. It holds the data to pass along, the agent attributes, a flag
 * for checking agent availability first, and the strings for the busy, offline and not-in-hours
 * targets. Because it extends EngageEvent, it also keeps that class's event data map.
 */
package com.ixnotec.richengine.event;

import java.util.HashMap;

/**
 * Ends the guide by engaging a chat. checkAgent asks for an agent availability check first, which
 * routes to the busy, offline or not-in-hours node.
 */
public class EngageChatEvent extends EngageEvent {
    private HashMap<String, String> datapass;
    private HashMap<String, String> agentAttributes;
    /**
     * Defaults to false, so no availability check is asked for unless setCheckAgent(true) runs.
     */
    private boolean checkAgent;
    private String buzy;
    private String offline;
    private String isNotHop;

    public HashMap<String, String> getDatapass() {
        return datapass;
    }

    public void setDatapass(HashMap<String, String> datapass) {
        this.datapass = datapass;
    }

    public HashMap<String, String> getAgentAttributes() {
        return agentAttributes;
    }

    public void setAgentAttributes(HashMap<String, String> agentAttributes) {
        this.agentAttributes = agentAttributes;
    }

    public boolean getCheckAgent() {
        return checkAgent;
    }

    public void setCheckAgent(boolean checkAgent) {
        this.checkAgent = checkAgent;
    }

    public String getBuzy() {
        return buzy;
    }

    public void setBuzy(String buzy) {
        this.buzy = buzy;
    }

    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public String getIsNotHop() {
        return isNotHop;
    }

    public void setIsNotHop(String isNotHop) {
        this.isNotHop = isNotHop;
    }
}
