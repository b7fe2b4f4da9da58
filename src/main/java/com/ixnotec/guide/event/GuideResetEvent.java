package com.ixnotec.guide.event;

/**
 * Clears the current node's answers.
 */
public class GuideResetEvent {
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
