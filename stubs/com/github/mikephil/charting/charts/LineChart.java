// MPAndroidChart replacement (not served here): a view that draws each data set's entries as a line
// through its points, x from the x axis minimum (or the smallest x) to the largest x across the
// width, y from 0 (or a lower value) to the largest y up the height, inside a margin of the minimum
// offset. animateX reveals the lines from left to right. It draws no axes, legend or description
// and handles no gestures: the chart code turns all of those off.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Maps every entry into the view by scaling x from the x axis minimum (or the smallest x) up to
 * the largest x, and y from 0 (or a lower value) up to the largest y. Both are scaled into the
 * area inside a margin of the minimum offset in dp. For example, with x from 0 to 10 and mPhaseX
 * at 0.5, xShown is 5, so each set is drawn only up to its first entry whose x is past 5; this
 * expects the entries in ascending x order. Lines, circles and value labels are drawn straight
 * onto the canvas with one shared Paint.
 */
public class LineChart extends View {
    private static final float CIRCLE_RADIUS_DP = 4f;
    private static final float VALUE_TEXT_SIZE_DP = 9f;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** dp */
    private float mMinOffset = 15f;
    /** The share of the x range drawn, 0 to 1. */
    private float mPhaseX = 1f;
    private LineData mData;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setMinOffset(float minOffset) {
        mMinOffset = minOffset;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public void animateX(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    // No gestures are handled, so turning them off changes nothing.
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        if (xMax < xMin) {
            return;
        }
        if (mXAxis.getAxisMinimum() != null) {
            xMin = mXAxis.getAxisMinimum();
        }
        float density = getResources().getDisplayMetrics().density;
        float offset = mMinOffset * density;
        float width = getWidth() - 2 * offset;
        float height = getHeight() - 2 * offset;
        float xRange = xMax > xMin ? xMax - xMin : 1f;
        float yRange = yMax > yMin ? yMax - yMin : 1f;
        float xShown = xMin + xRange * mPhaseX;

        for (ILineDataSet set : mData.getDataSets()) {
            float lastX = 0f, lastY = 0f;
            for (int i = 0; i < set.getEntryCount() && set.getEntryForIndex(i).getX() <= xShown; i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = offset + (entry.getX() - xMin) / xRange * width;
                float y = offset + height - (entry.getY() - yMin) / yRange * height;
                if (i > 0) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(set.getColor());
                    mPaint.setStrokeWidth(set.getLineWidth() * density);
                    mPaint.setPathEffect(set.getDashPathEffect());
                    canvas.drawLine(lastX, lastY, x, y, mPaint);
                }
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setPathEffect(null);
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, CIRCLE_RADIUS_DP * density, mPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(set.getColor());
                    mPaint.setTextSize(VALUE_TEXT_SIZE_DP * density);
                    canvas.drawText(String.valueOf(entry.getY()), x, y - CIRCLE_RADIUS_DP * density, mPaint);
                }
                lastX = x;
                lastY = y;
            }
        }
    }
}
