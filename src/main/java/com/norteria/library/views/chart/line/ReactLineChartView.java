/*
 * Draws a ReactLineChartDataModel on a LineChart. redraw applies a fixed, non-interactive style
 * when the model has x-axis names, turns each data set's non-null values into index-keyed entries,
 * hands them to the chart and invalidates. A model set through setModel or the model constructor
 * is only drawn on the next redraw, which notifyModelChanged triggers.
 */
package com.norteria.library.views.chart.line;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.norteria.library.common.Utils;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class ReactLineChartView extends LineChart {
    /**
     * Starts as an empty model so redraw has something to read before setModel; setModel may store
     * null, which redraw skips apart from invalidate().
     */
    private ReactLineChartDataModel mModel = new ReactLineChartDataModel();
    private final Utils mUtils = new Utils();

    public ReactLineChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactLineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Builds the view from code with a ready model; the attrs constructors keep the empty default.
     */
    public ReactLineChartView(Context context, ReactLineChartDataModel model) {
        super(context);
        mModel = model;
    }

    public final ReactLineChartDataModel getModel() {
        return mModel;
    }

    public void notifyModelChanged() {
        redraw();
    }

    public void setModel(ReactLineChartDataModel model) {
        mModel = model;
    }

    public ReactLineChartDataModel getmModel() {
        return mModel;
    }

    /**
     * Package-private; rebuilds the chart from mModel on every call and always ends with
     * invalidate(), even with no model or no data sets.
     */
    void redraw() {
        if (mModel != null && mModel.getDataSets() != null) {

            List<String> names = mModel.getXAxisNames();
            // Styling applies only when there are x-axis names; without them the chart keeps its
            // earlier axis and touch settings.
            if (names != null && names.size() > 0) {

                setMinOffset(0.f);
                getDescription().setText("");
                getXAxis().setEnabled(false);
                getXAxis().setTextColor(Color.WHITE);
                getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                getXAxis().setAxisMinimum(0f);
                getXAxis().setGranularity(1f);
                getXAxis().setAvoidFirstLastClipping(true);
                getXAxis().setDrawAxisLine(false);
                getXAxis().setDrawGridLines(false);

                getAxisLeft().setDrawGridLines(false);
                getAxisLeft().setDrawAxisLine(false);
                getAxisLeft().setEnabled(false);

                getAxisRight().setEnabled(false);
                getAxisRight().setDrawGridLines(false);
                getAxisRight().setDrawAxisLine(false);

                getLegend().setEnabled(mModel.isLegendEnabled());
                getXAxis().setLabelRotationAngle(mUtils.toFloat(mModel.getxAxisRotation()));

                // The 200 ms animation replays on every redraw that has axis names.
                animateX(200, Easing.EasingOption.EaseInOutSine);
                setTouchEnabled(false);
                setDragEnabled(false);
                setScaleEnabled(false);
                setScaleXEnabled(false);
                setScaleYEnabled(false);
                setPinchZoom(false);
                setDoubleTapToZoomEnabled(false);

            }

            // Data sets with null or empty values get no LineDataSet and are left out.
            List<ILineDataSet> set = new ArrayList<>();
            for (ReactLineChartDataModel.DataSet chartSet : mModel.getDataSets()) {

                List<Double> values = chartSet.getValues();
                List<Entry> vals = new ArrayList<>();
                if (values != null && values.size() > 0) {
                    // The x position is the value's index, so values [5.0, null, 7.5] become entries
                    // (0, 5) and (2, 7.5).
                    for (int k = 0; k < values.size(); k++) {
                        if (values.get(k) != null) {
                            vals.add(new Entry(k, mUtils.toFloat(values.get(k))));
                        }
                    }

                    LineDataSet s = new LineDataSet(vals, chartSet.getName());

                    if (chartSet.getColour() != null) {
                        // Color.parseColor throws IllegalArgumentException on an unparsable
                        // string, which ends this redraw early.
                        int c = Color.parseColor(chartSet.getColour());
                        s.setColor(c);
                        s.setFillColor(c);
                        s.setCircleColor(c);
                    }

                    s.setDrawValues(false);
                    s.setDrawCircles(false);
                    s.setLineWidth(3f);

                    if (chartSet.getStyle() == ReactLineChartDataModel.Style.DOTTED) {
                        // Dashes of length 4 with gaps of 5, starting at phase 0.
                        s.enableDashedLine(4f, 5f, 0);
                    }

                    set.add(s);
                    // setData runs after each added set with the growing list, so after the loop
                    // the chart holds every non-empty set.
                    setData(new LineData(set));

                }
            }
            // With no usable sets an empty LineData still replaces the old data, so stale lines
            // disappear.
            if (set.isEmpty()) {
                setData(new LineData(set));
            }
        }

        invalidate();
    }
}
