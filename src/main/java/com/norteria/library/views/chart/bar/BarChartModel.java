/*
 * Holds the bar sets that BarChartView shows, along with display settings: animation duration,
 * minimum bar margins, demo mode, x label spacing, label colours and the y label format. Every set
 * must have as many bars as the first one added, because the view builds one BarView per position
 * and reuses those views for each set. Only one set is meant to be visible at a time; showSet and
 * showNextSet switch between them. The largest maximum across all sets scales every set, so
 * switching sets keeps a common vertical scale. mBarSets, mGridLines and mSetSize are
 * package-visible and are read directly by BarChartView.
 */
package com.norteria.library.views.chart.bar;

import android.graphics.Color;

import com.norteria.library.views.chart.GridLine;

import java.util.ArrayList;
import java.util.List;

public class BarChartModel {

    final List<BarSet> mBarSets = new ArrayList<>();

    final List<GridLine> mGridLines = new ArrayList<>();
    /**
     * Bar count fixed by the first set added; it stays 0 until then, and BarChartView builds no
     * bars while it is 0.
     */
    int mSetSize = 0;
    private double mMinValue;
    private double mMaxValue;
    private int mAnimationDuration = 400;
    private int mBarMarginMinLeft;
    private int mBarMarginMinRight;
    private boolean mDemoMode;
    /**
     * Only every n-th bar gets an x label. BarChartView uses i % granularity, so the value must be
     * at least 1.
     */
    private int mXGranularity = 1;
    private int mXTextColor = Color.BLACK;
    private int mYTextColor = Color.BLACK;
    /**
     * Applied to a double with Locale.UK when the y label is drawn.
     */
    private String mYTextFormat = "%.2f";

    /**
     * The first set fixes mSetSize. A later set of a different size throws
     * IllegalArgumentException and is not added; for example, after a 7-bar set, adding a 5-bar
     * set fails. The size is read only at the moment of adding, so bars added to a set afterwards
     * are not checked.
     */
    public void addBarSet(BarSet barSet) {
        int size = barSet.getBars().size();

        if (mBarSets.size() == 0) {
            mSetSize = size;
        } else {
            if (size != mSetSize) {
                throw new IllegalArgumentException(String.format("All data sets must have the same size current(%s), new(%s)", mSetSize, size));
            }
        }

        this.mBarSets.add(barSet);
        calculate();
    }

    /**
     * Makes the set at index visible and hides all others; an index out of range, such as -1,
     * hides every set.
     */
    public void showSet(int index) {
        for (int i = 0; i < this.mBarSets.size(); i++) {
            BarSet barSet = this.mBarSets.get(i);
            barSet.setVisible(i == index);
        }
    }

    /**
     * Returns null when no set is visible; if several are marked visible through
     * BarSet.setVisible, the last one in the list wins.
     */
    public BarSet getVisibleSet() {
        BarSet result = null;
        for (BarSet barSet : mBarSets) {
            if (barSet.isVisible()) {
                result = barSet;
            }
        }
        return result;
    }

    public int getAnimationDuration() {
        return mAnimationDuration;
    }

    public void setAnimationDuration(int animationDuration) {
        this.mAnimationDuration = animationDuration;
    }

    public double getMaxValue() {
        return mMaxValue;
    }

    /**
     * Takes the smallest and largest of the sets' maximum values; sets with maxima 10 and 25 give
     * mMinValue 10 and mMaxValue 25. With no sets, both stay -1.
     */
    private void calculate() {
        mMinValue = -1;
        mMaxValue = -1;
        boolean first = true;
        for (BarSet set : mBarSets) {
            if (first) {
                mMinValue = set.getMaxValue();
            } else {
                mMinValue = mMinValue > set.getMaxValue() ? set.getMaxValue() : mMinValue;
            }

            if (first) {
                mMaxValue = set.getMaxValue();
                first = false;
            } else {
                mMaxValue = mMaxValue < set.getMaxValue() ? set.getMaxValue() : mMaxValue;
            }
        }
    }

    /**
     * Moves visibility to the next set and wraps around; with 3 sets and index 2 visible, index 0
     * becomes visible. If no set is visible the first is shown, and an empty model is left
     * unchanged.
     */
    public void showNextSet() {
        if (mBarSets.size() > 0) {
            BarSet visibleSet = getVisibleSet();
            if (visibleSet == null) {
                showSet(0);
            } else {
                // BarSet does not override equals, so this finds the visible set by identity.
                int currentIndex = mBarSets.indexOf(visibleSet);
                currentIndex++;

                if (currentIndex >= mBarSets.size()) {
                    currentIndex = 0;
                }
                showSet(currentIndex);
            }
        }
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

    public boolean isDemoMode() {
        return mDemoMode;
    }

    public void setDemoMode(boolean demoMode) {
        this.mDemoMode = demoMode;
    }

    public int getXGranularity() {
        return mXGranularity;
    }

    public void setXGranularity(int granularity) {
        this.mXGranularity = granularity;
    }

    public int getXTextColor() {
        return mXTextColor;
    }

    public void setXTextColor(int XTextColor) {
        this.mXTextColor = XTextColor;
    }

    public int getYTextColor() {
        return mYTextColor;
    }

    public void setYTextColor(int YTextColor) {
        this.mYTextColor = YTextColor;
    }

    public void setYTextFormat(String format) {
        this.mYTextFormat = format;
    }

    public String getYTextFormat() {
        return this.mYTextFormat;
    }
}
