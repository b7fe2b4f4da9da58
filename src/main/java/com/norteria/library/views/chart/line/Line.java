package com.norteria.library.views.chart.line;

/**
 * Immutable datapoint that pairs a name with its value; both fields are set only here.
 */
public class Line {
    /**
     * Name of the datapoint.
     */
    final String mName;

    /**
     * Value of the datapoint.
     */
    final double mValue;

    /**
     * @param name  {@link #mName}
     * @param value {@link #mValue}
     */
    public Line(String name, double value) {
        mName = name;
        mValue = value;
    }
}
