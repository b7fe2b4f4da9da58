package com.norteria.library.views.chart.bar;

/**
 * Fixed data for one bar. mBarStatus is the key for the BarCharacteristics lookup in BarSet, and a
 * status with no entry there returns null.
 */
public class Bar {

    final double mValue;
    final String mName;
    final String mBarStatus;
    final float[] mBarGradientPositions;

    /**
     * @param value     the height of the bar
     * @param name      the name underneath the bar
     * @param barStatus The status of the bar
     * @param barGradientPositions the gradient positions for the top and bottom colours of the bar
     */
    public Bar(double value, String name, String barStatus, float[] barGradientPositions) {
        this.mValue = value;
        this.mName = name;
        this.mBarStatus = barStatus;
        this.mBarGradientPositions = barGradientPositions;
    }
}
