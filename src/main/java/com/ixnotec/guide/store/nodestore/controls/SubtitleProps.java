/*
 * Holds a subtitle's text, with the base empty answer and the base reset, which does nothing.
 */
package com.ixnotec.guide.store.nodestore.controls;

/**
 * The text of a subtitle.
 */
public class SubtitleProps extends PropsBase {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
