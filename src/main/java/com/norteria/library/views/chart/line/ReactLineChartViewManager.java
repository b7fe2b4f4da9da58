/*
 * Connects a React Native line chart component to LineChartView. setData turns the data prop map
 * into a fresh ReactLineChartDataModel, reading its settings, x-axis names, grid lines and data
 * sets, then adding fixed margin, legend and rotation values, and installs it on the view;
 * onAfterUpdateTransaction then redraws. Commands from ReacLineChartViewCommandHelper's map are
 * routed through that helper, with showDataSet as the handler method shown here.
 */
package com.norteria.library.views.chart.line;

import android.graphics.Color;

import com.norteria.library.views.chart.GridLine;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.annotations.VisibleForTesting;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

@SuppressWarnings("unused")
@ReactModule(name = ReactLineChartViewManager.REACT_CLASS)
public class ReactLineChartViewManager extends SimpleViewManager<LineChartView> implements ReacLineChartViewCommandHelper.LineChartCommandHandler<LineChartView> {

    /**
     * Keys of the data prop map and of its nested grid-line and data-set maps.
     */
    private static final String PARAM_DATA = "data";
    private static final String PARAM_ANIMATION_DURATION = "animationDuration";
    private static final String PARAM_X_AXIS_NAMES = "xAxisNames";
    private static final String PARAM_X_GRANULARITY = "xGranularity";
    private static final String PARAM_X_TEXT_COLOR = "xTextColor";
    private static final String PARAM_Y_TEXT_COLOR = "yTextColor";
    private static final String PARAM_Y_TEXT_FORMAT = "yTextFormat";
    private static final String PARAM_GRID_LINES = "gridLines";
    private static final String PARAM_DATA_SETS = "dataSets";
    private static final String PARAM_STYLE = "style";
    private static final String PARAM_VALUES = "values";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_COLOR = "color";
    private static final String PARAM_HEIGHT = "height";
    private static final String PARAM_LINE_WIDTH = "lineWidth";
    private static final String PARAM_DRAW_CIRCLES = "drawCircles";


    @VisibleForTesting
    public static final String REACT_CLASS = "RCTLineChart";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected LineChartView createViewInstance(ThemedReactContext reactContext) {
        return new LineChartView(reactContext);
    }


    @ReactProp(name = PARAM_DATA)
    public void setData(LineChartView barChartView, ReadableMap data) {
        // A new model is built on every data prop update, so anything not set below takes the
        // model's defaults rather than the previous value.
        ReactLineChartDataModel model = new ReactLineChartDataModel();

        model.getDataSets().clear();
        model.getXAxisNames().clear();
        model.getGridLines().clear();

        // A null map leaves the view's current model in place.
        if (data != null) {
            // These reads need each key present with its type; Color.parseColor throws
            // IllegalArgumentException on an unparsable string, so one bad field ends the update
            // before any model reaches the view.
            int animationDuration = data.getInt(PARAM_ANIMATION_DURATION);
            ReadableArray xAxisNames = data.getArray(PARAM_X_AXIS_NAMES);
            int xGranularity = data.getInt(PARAM_X_GRANULARITY);
            int xTextColor = Color.parseColor(data.getString(PARAM_X_TEXT_COLOR));
            int yTextColor = Color.parseColor(data.getString(PARAM_Y_TEXT_COLOR));
            String yTextFormat = data.getString(PARAM_Y_TEXT_FORMAT);
            ReadableArray gridLines = data.getArray(PARAM_GRID_LINES);
            ReadableArray dataSets = data.getArray(PARAM_DATA_SETS);

            model.setAnimationDuration(animationDuration);

            for (int xIter = 0; xIter < xAxisNames.size(); xIter++) {
                model.addXAxisName(xAxisNames.getString(xIter));
            }

            model.setXGranularity(xGranularity);
            model.setXTextColor(xTextColor);
            model.setYTextColor(yTextColor);
            model.setYTextFormat(yTextFormat);

            for (int gridLineIter = 0; gridLineIter < gridLines.size(); gridLineIter++) {
                ReadableMap gridLine = gridLines.getMap(gridLineIter);
                int color = Color.parseColor(gridLine.getString(PARAM_COLOR));
                // Enum valueOf needs the exact constant name and throws IllegalArgumentException
                // otherwise.
                GridLine.Style style = GridLine.Style.valueOf(gridLine.getString(PARAM_STYLE));
                // Height is converted from dp to pixels and truncated, e.g. 1.3 dp at density 2
                // gives 2.6, stored as 2.
                int height = (int) PixelUtil.toPixelFromDIP(gridLine.getDouble(PARAM_HEIGHT));

                model.addGridLine(new GridLine(color, style, height));
            }

            for (int dataSetIter = 0; dataSetIter < dataSets.size(); dataSetIter++) {
                ReadableMap dataSet   = dataSets.getMap(dataSetIter);
                String name = dataSet.getString(PARAM_NAME);
                String colour = dataSet.getString(PARAM_COLOR);
                // Same exact-name rule as the grid-line style, against this model's own Style
                // enum.
                ReactLineChartDataModel.Style style = ReactLineChartDataModel.Style.valueOf(dataSet.getString(PARAM_STYLE));
                boolean drawCircles = dataSet.getBoolean(PARAM_DRAW_CIRCLES);
                ReactLineChartDataModel.DataSet d = new ReactLineChartDataModel.DataSet();
                ReadableArray values = dataSet.getArray(PARAM_VALUES);

                d.setName(name);
                d.setColour(colour);
                d.setDrawCircles(drawCircles);
                d.setStyle(style);
                for (int valueIter = 0; valueIter < values.size(); valueIter++) {
                    // Null entries are kept as gaps, so later values keep their x positions.
                    d.addValue(values.isNull(valueIter) ? null : values.getDouble(valueIter));
                }

                model.addDataSet(d);
            }
            // Margins, legend and rotation are fixed here, not read from the map.
            model.setBarMarginMinLeft(10);
            model.setBarMarginMinRight(10);
            model.setLegendEnabled(false);
            model.setxAxisRotation(0.0);
            // Only stores the model; drawing waits for onAfterUpdateTransaction.
            barChartView.setModel(model);
        }
    }

    /**
     * Never returns null: a view without a model gets a fresh empty one that is not stored on the
     * view.
     */
    private ReactLineChartDataModel getModel(LineChartView barChartView) {
        ReactLineChartDataModel model = barChartView.getModel();
        if (model == null) {
            model = new ReactLineChartDataModel();
        }
        return model;
    }


    @Override
    protected void onAfterUpdateTransaction(LineChartView barChartView) {
        super.onAfterUpdateTransaction(barChartView);
        // Redrawing here, after every prop in the update is applied, rebuilds the chart once per
        // update instead of once per prop.
        barChartView.redraw();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return ReacLineChartViewCommandHelper.getCommandsMap();
    }

    @Override
    public void receiveCommand(LineChartView root, int commandId, @Nullable ReadableArray args) {
        // Hands this manager, as the LineChartCommandHandler, to the helper together with the
        // view, command id and arguments.
        ReacLineChartViewCommandHelper.receiveCommand(this, root, commandId, args);
    }


    @Override
    public void showDataSet(LineChartView barChartView, int set) {
        ReactLineChartDataModel model = getModel(barChartView);
        // showSet runs only when set is below the number of data sets; the view redraws either
        // way.
        if (model != null && model.mDataSets.size() > set) {
            model.showSet(set);
        }
        barChartView.redraw();
    }
}
