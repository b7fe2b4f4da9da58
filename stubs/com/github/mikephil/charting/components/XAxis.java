// MPAndroidChart replacement (not served here): the x axis. Its minimum is where LineChart starts
// the x range; the label settings are kept only, as LineChart draws no axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    private Float mAxisMinimum;
    private int mTextColor;
    private XAxisPosition mPosition = XAxisPosition.BOTTOM;
    private float mGranularity;
    private boolean mAvoidFirstLastClipping;
    private float mLabelRotationAngle;

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    /** Null when the range starts at the smallest x of the data. */
    public Float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public void setLabelRotationAngle(float angle) {
        mLabelRotationAngle = angle;
    }
}
