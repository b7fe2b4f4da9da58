/*
 * An ordered list of the bars in one dataset. It caches the smallest and largest bar value,
 * recomputing them after each add, keeps a visibility flag that BarChartModel switches, and maps
 * each bar status string to the BarCharacteristics used to paint bars with that status.
 */
package com.norteria.library.views.chart.bar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarSet {
    final List<Bar> mBars = new ArrayList<>();
    private double mMinValue;
    private double mMaxValue;
    private boolean mVisible;
    private Map<String, BarCharacteristics> mBarCharacteristicsMap = new HashMap<>();

    /**
     * Inserting at index 0 shifts every other bar one position to the right in the chart.
     */
    public void addBarFront(Bar bar) {
        mBars.add(0, bar);
        calculate();
    }

    public void addBarEnd(Bar bar) {
        mBars.add(bar);
        calculate();
    }

    /**
     * Returns the live list, so bars added through it skip calculate().
     */
    public List<Bar> getBars() {
        return mBars;
    }

    public Bar getBar(int i) {
        return mBars.get(i);
    }

    public BarCharacteristics getBarCharacteristics(String barStatus) {
        return mBarCharacteristicsMap.get(barStatus);
    }


    /**
     * Adding the same status again replaces its earlier characteristics.
     */
    public void addBarCharacteristicsMap(String barStatus, BarCharacteristics barCharacteristics) {
        this.mBarCharacteristicsMap.put(barStatus, barCharacteristics);
    }

    /**
     * For values 4, 9 and 2 this gives a minimum of 2 and a maximum of 9; with no bars both stay
     * -1.
     */
    private void calculate() {
        mMinValue = -1;
        mMaxValue = -1;
        boolean first = true;
        for (Bar bar : mBars) {
            if (first) {
                mMinValue = bar.mValue;
            } else {
                mMinValue = mMinValue > bar.mValue ? bar.mValue : mMinValue;
            }

            if (first) {
                mMaxValue = bar.mValue;
                first = false;
            } else {
                mMaxValue = mMaxValue < bar.mValue ? bar.mValue : mMaxValue;
            }
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        this.mVisible = visible;
    }

    public double getMinValue() {
        return mMinValue;
    }

    public double getMaxValue() {
        return mMaxValue;
    }
}
