/*
 * Immutable settings for one horizontal chart grid line: its colour, whether it is solid or
 * dotted, and its thickness in pixels.
 */
package com.norteria.library.views.chart;

public class GridLine {

    public enum Style {
        LINE, DOTTED
    }

    public final int mColor;
    public final Style mStyle;
    public final int mHeight;


    public GridLine(int color, Style style, int height) {
        this.mColor = color;
        this.mStyle = style;
        this.mHeight = height;
    }
}
