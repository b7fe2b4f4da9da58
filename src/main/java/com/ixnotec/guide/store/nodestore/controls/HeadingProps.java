/*
 * Holds a heading's text; it keeps the base answer, an empty string, and the base reset, which
 * does nothing.
 */
package com.ixnotec.guide.store.nodestore.controls;

/**
 * The text of a heading.
 */
public class HeadingProps extends PropsBase {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
