package com.norteria.library.views.chart.bar;

/**
 * Corner radius and colours shared by bars with the same status. The single-colour constructor
 * sets the top and bottom to the same colour.
 */
public class BarCharacteristics {

    final float mRadius;
    final int mColorTop;
    final int mColorBottom;

    /**
     * @param radius    the corner radius of the bar
     * @param colorBoth which will assign this colour to both the top and bottom of the bar
     */
    public BarCharacteristics(float radius, int colorBoth) {
        this.mRadius = radius;
        this.mColorTop = colorBoth;
        this.mColorBottom = colorBoth;
    }

    public BarCharacteristics(float radius, int colorTop, int colorBottom) {
        this.mRadius = radius;
        this.mColorTop = colorTop;
        this.mColorBottom = colorBottom;
    }
}
