package com.norteria.library.views.chart.line;

import android.graphics.Color;

import com.norteria.library.views.chart.GridLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Line chart data model.
 * It encapsulates data sets and generic properties.
 */
public class ReactLineChartDataModel {
    /**
     * Line style alias.
     */
    public enum Style {
        DOTTED,
        LINE
    }

    /**
     * Data set class providing values and additional properties to be represented on the chart.
     */
    public static class DataSet {
        /** Dataset name. */
        private String mName;

        /** List of values to represent on the chart. */
        private List<Double> mValues = new ArrayList<>();

        /** Line colour of the dataset. */
        private String mColour;
        private boolean mDrawCircles;
        private Style mStyle;
        private double mLineWidth;

        /** Is the data set visible. */
        private boolean mVisible;

        /**
         * Get the name of the data set.
         *
         * @return {@link #mName}
         */
        public String getName() {
            return mName;
        }

        /**
         * Set the name of the data set.
         *
         * @param mName {@link #mName}
         */
        public void setName(String mName) {
            this.mName = mName;
        }

        /**
         * Get the line colour of the data set.
         *
         * @return {@link #mColour}
         */
        public String getColour() {
            return mColour;
        }

        /**
         * Set the line colour of the data set.
         *
         * @param mColour {@link #mColour}
         */
        public void setColour(String mColour) {
            this.mColour = mColour;
        }

        /**
         * Get whether or not to draw the circles of the line
         *
         * @return {@link #mDrawCircles}
         */
        public boolean isDrawCircles() {
            return mDrawCircles;
        }

        /**
         * Set whether or not to draw the circles of the line
         *
         * @param mDrawCircles {@link #mDrawCircles}
         */
        public void setDrawCircles(boolean mDrawCircles) {
            this.mDrawCircles = mDrawCircles;
        }

        /**
         * Get the line style of the data set.
         *
         * @return {@link #mStyle}
         */
        public Style getStyle() {
            return mStyle;
        }

        /**
         * Set the line style of the data set.
         *
         * @param style {@link #mStyle}
         */
        public void setStyle(Style style) {
            mStyle = style;
        }

        /**
         * Get the line width of the data set.
         *
         * @return {@link #mLineWidth}
         */
        public double getLineWidth() {
            return mLineWidth;
        }

        /**
         * Set the line width of the data set.
         *
         * @param mLineWidth {@link #mLineWidth}
         */
        public void setLineWidth(double mLineWidth) {
            this.mLineWidth = mLineWidth;
        }

        /**
         * Get the data set points.
         *
         * @return {@link #mValues}
         */
        public List<Double> getValues() {
            return mValues;
        }

        /**
         * Add a data set point.
         *
         * @param value {@link #mValues}
         */
        public void addValue(Double value) {
            // Values keep insertion order; getMaxValue scans all of them.
            mValues.add(value);
        }

        /**
         * Get the maximum value of all points in this data set.
         *
         * @return Maximum value or 0 if there are no values in the data set.
         */
        public double getMaxValue() {
            // The emptiness check is needed because Collections.max throws on an empty list. A set
            // of only negative values returns its largest negative, not 0. Gaps (null) are skipped.
            List<Double> values = new ArrayList<>(mValues);
            values.removeAll(Collections.singleton(null));
            return values.size() == 0 ? 0 : Collections.max(values);
        }

        /**
         * Set the visibility of the data set.
         *
         * @param visible {@link #mVisible}
         */
        public void setVisible(boolean visible) {
            mVisible = visible;
        }

    }

    /**
     * Margins between bars.
     */
    private int mBarMarginMinLeft;
    private int mBarMarginMinRight;

    /**
     * Duration of animation.
     */
    private int mAnimationDuration = 400;

    /**
     * List of the X axis entries.
     */
    private List<String> mXAixsNames = new ArrayList<>();

    /**
     * Describes the every what N-th X entry should be displayed.
     * By default every X axis label displayed (XGranularity = 1)
     * When we set XGranularity to 2, every second X label will be displayed
     *
     * (Useful when there are a lot of labels that might conflict one with another)
     */
    private int mXGranularity = 1;

    /**
     * Colour of axis text.
     */
    private int mXTextColor = Color.BLACK;
    private int mYTextColor = Color.BLACK;

    /**
     * X Axis labels rotation
     */
    private double xAxisRotation;

    private boolean legendEnabled;

    /**
     * String format of y text.
     */
    private String mYTextFormat = "%.2f";

    /**
     * List of horizontal lines.
     */
    List<GridLine> mGridLines = new ArrayList<>();

    /**
     * List of data sets used to draw the chart.
     */
    List<DataSet> mDataSets = new ArrayList<>();

    /**
     * Calculated min and max values.
     */
    private double mMinValue;
    /**
     * Written only by calculate(); both hold 0 until it runs.
     */
    private double mMaxValue;

    public int getAnimationDuration() {
        return mAnimationDuration;
    }

    public void setAnimationDuration(int animationDuration) {
        this.mAnimationDuration = animationDuration;
    }

    public List<String> getXAxisNames() {
        return mXAixsNames;
    }

    public void addXAxisName(String name) {
        // Order matters: a name's list index sets its X position on the axis.
        mXAixsNames.add(name);
    }

    public int getXGranularity() {
        return mXGranularity;
    }

    public void setXGranularity(int granularity) {
        mXGranularity = granularity;
    }

    public void setXTextColor(int mXTextColor) {
        this.mXTextColor = mXTextColor;
    }

    /**
     * Get the colour of the X axis text.
     *
     * @return Colour of the X text.
     */
    public int getXTextColor() {
        return mXTextColor;
    }

    /**
     * Set the colour of the Y axis text.
     *
     * @param mYTextColor Colour of the Y text.
     */
    public void setYTextColor(int mYTextColor) {
        this.mYTextColor = mYTextColor;
    }

    /**
     * Get the colour of the Y axis text.
     *
     * @return Colour of the Y text.
     */
    public int getYTextColor() {
        return mYTextColor;
    }

    /**
     * Set the Y axis string text format.
     *
     * @param format Format of the Y axis text.
     */
    public void setYTextFormat(String format) {
        this.mYTextFormat = format;
    }

    /**
     * Get the Y axis string text format.
     * @return Format of the Y axis text.
     */
    public String getYTextFormat() {
        return mYTextFormat;
    }

    /**
     * Get the list of grid lines.
     *
     * @return {@link #mGridLines}
     */
    public List<GridLine> getGridLines() {
        return mGridLines;
    }

    /**
     * Add a grid line.
     *
     * @param gridLine added grid line.
     */
    public void addGridLine(GridLine gridLine) {
        // Order matters: the first grid line is placed at the top of the grid container and the
        // last at its bottom.
        mGridLines.add(gridLine);
    }

    /**
     * Get the list of data sets.
     *
     * @return {@link #mDataSets}
     */
    public List<DataSet> getDataSets() {
        return mDataSets;
    }

    /**
     * Add a data set to the chart.
     *
     * @param dataSet added data set.
     */
    public void addDataSet(DataSet dataSet) {
        mDataSets.add(dataSet);
    }

    /**
     * Set all data sets
     *
     * @param dataSets
     */
    public void setDataSets(List<DataSet> dataSets) {
        // Keeps the caller's list itself, so later changes to it show up here and addDataSet
        // writes into it.
        this.mDataSets = dataSets;
    }

    public int getBarMarginMinLeft() {
        return mBarMarginMinLeft;
    }

    public void setBarMarginMinLeft(int barMarginMinLeft) {
        this.mBarMarginMinLeft = barMarginMinLeft;
    }

    public int getBarMarginMinRight() {
        return mBarMarginMinRight;
    }

    public void setBarMarginMinRight(int barMarginMinRight) {
        this.mBarMarginMinRight = barMarginMinRight;
    }

    public boolean isLegendEnabled() {
        return legendEnabled;
    }

    public void setLegendEnabled(boolean legendEnabled) {
        this.legendEnabled = legendEnabled;
    }

    public double getxAxisRotation() {
        return xAxisRotation;
    }

    public void setxAxisRotation(double rotation) {
        this.xAxisRotation = rotation;
    }


    /**
     * Get the maximum value of all data sets.
     *
     * @return Max value or 0.
     */
    public double getMaxValue() {
        // All data sets are compared. It returns the largest of their maxima, with one that set's
        // max, and with none it returns 0.
        if (getDataSets().size() == 2) {
            return getDataSets().get(0).getMaxValue() > getDataSets().get(1).getMaxValue() ? getDataSets().get(0).getMaxValue() : getDataSets().get(1).getMaxValue();
        } else if (getDataSets().size() == 1)
            return getDataSets().get(0).getMaxValue();
        else if (getDataSets().isEmpty())
            return 0;
        double max = getDataSets().get(0).getMaxValue();
        for (DataSet dataSet : getDataSets()) {
            max = max > dataSet.getMaxValue() ? max : dataSet.getMaxValue();
        }
        return max;
    }

    /**
     * Calculate min and max value for all data sets.
     */
    private void calculate() {
        // -1 marks a value as not yet set. Both fields track per-set maxima, so with set maxima 5
        // and 8, min becomes 5 and max 8. With no data sets both stay -1. A negative maximum reads
        // as unset and is replaced by the next set's.
        mMinValue = -1;
        mMaxValue = -1;

        for (DataSet lineSet : mDataSets) {
            // Min value
            if (mMinValue < 0) {
                mMinValue = lineSet.getMaxValue();
            } else {
                mMinValue = mMinValue > lineSet.getMaxValue() ? lineSet.getMaxValue() : mMinValue;
            }

            // Max value
            if (mMaxValue < 0) {
                mMaxValue = lineSet.getMaxValue();
            } else {
                mMaxValue = mMaxValue < lineSet.getMaxValue() ? lineSet.getMaxValue() : mMaxValue;
            }
        }
    }

    public void showSet(int index) {
        // Exactly the set at index becomes visible and all others are hidden; an out-of-range
        // index hides every set.
        for (int i = 0; i < mDataSets.size(); i++) {
            DataSet dataset = mDataSets.get(i);
            dataset.setVisible(i == index);
        }
    }
}
