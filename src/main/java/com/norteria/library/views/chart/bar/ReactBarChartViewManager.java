/*
 * Exposes the bar chart to React Native as the native component RCTBarChart. The data prop is
 * parsed in one pass into a new BarChartModel: chart settings first, then grid lines, then for
 * each data set its named bar styles and its bar values. The model is then attached to the view.
 * React calls onAfterUpdateTransaction after applying a batch of props, and that call redraws the
 * view. The showDataSet command arrives through the command helper and switches the visible set on
 * the view's model before redrawing.
 */
package com.norteria.library.views.chart.bar;

import android.graphics.Color;

import com.norteria.library.common.Utils;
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

@ReactModule(name = ReactBarChartViewManager.REACT_CLASS)
public class ReactBarChartViewManager extends SimpleViewManager<BarChartView> implements ReactBarChartViewCommandHelper.BarChartCommandHandler<BarChartView> {

    /**
     * Keys the JavaScript side must use in the data map and in its nested grid line, data set,
     * style and bar maps.
     */
    private static final String PARAM_DATA = "data";
    private static final String PARAM_DEMO_MODE = "demoMode";
    private static final String PARAM_ANIMATION_DURATION = "animationDuration";
    private static final String PARAM_BAR_MARGIN = "barMargin";
    private static final String PARAM_X_GRANULARITY = "xGranularity";
    private static final String PARAM_X_TEXT_COLOR = "xTextColor";
    private static final String PARAM_Y_TEXT_COLOR = "yTextColor";
    private static final String PARAM_DATA_SETS = "dataSets";
    private static final String PARAM_STATUSES = "statuses";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_BAR_RADIUS = "barRadius";
    private static final String PARAM_TOP_COLOR = "topColor";
    private static final String PARAM_BOTTOM_COLOR = "bottomColor";
    private static final String PARAM_VALUES = "values";
    private static final String PARAM_VALUE = "value";
    private static final String PARAM_STATUS = "status";
    private static final String PARAM_GRADIENT_POSITIONS = "gradientPositions";
    private static final String PARAM_GRID_LINES = "gridLines";
    private static final String PARAM_STYLE = "style";
    private static final String PARAM_COLOR = "color";
    private static final String PARAM_HEIGHT = "height";
    private static final String PARAM_Y_TEXT_FORMAT = "yTextFormat";

    @VisibleForTesting
    public static final String REACT_CLASS = "RCTBarChart";

    private Utils mUtils = new Utils();

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected BarChartView createViewInstance(final ThemedReactContext reactContext) {
        return new BarChartView(reactContext);
    }

    @ReactProp(name = PARAM_DATA)
    public void setData(final BarChartView view, final ReadableMap data) {
        // A new model is built on every data update, so nothing from the previous model carries
        // over.
        BarChartModel model = new BarChartModel();
        boolean hideOnDemandMode = data.getBoolean(PARAM_DEMO_MODE);
        int animationDuration = data.getInt(PARAM_ANIMATION_DURATION);
        // The margin arrives as a number and is truncated toward zero, so 7.9 becomes 7. The same
        // value serves as both the minimum left and the minimum right bar margin.
        int barMargin = (int) data.getDouble(PARAM_BAR_MARGIN);
        int xGranularity = data.getInt(PARAM_X_GRANULARITY);
        ReadableArray dataSets = data.getArray(PARAM_DATA_SETS);
        String xTextColorText = data.getString(PARAM_X_TEXT_COLOR);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
        // aborts the whole update before the model reaches the view.
        int xTextColor = Color.parseColor(xTextColorText);
        String yTextColorText = data.getString(PARAM_Y_TEXT_COLOR);
        int yTextColor = Color.parseColor(yTextColorText);
        String yTextFormat = data.getString(PARAM_Y_TEXT_FORMAT);
        ReadableArray gridLines = data.getArray(PARAM_GRID_LINES);
        model.setDemoMode(hideOnDemandMode);
        model.setAnimationDuration(animationDuration);
        model.setBarMarginMinLeft(barMargin);
        model.setBarMarginMinRight(barMargin);
        model.setXGranularity(xGranularity);
        model.setXTextColor(xTextColor);
        model.setYTextColor(yTextColor);
        model.setYTextFormat(yTextFormat);
        for (int i = 0; i < gridLines.size(); i++) {
            ReadableMap gridLine = gridLines.getMap(i);
            String color = gridLine.getString(PARAM_COLOR);
            int colorInt = Color.parseColor(color);
            String stringStyle = gridLine.getString(PARAM_STYLE);
            // The style string must match a GridLine.Style constant name exactly or valueOf
            // throws. Height is given in density-independent pixels and truncated after
            // conversion, so 10 dp at density 2 gives 20 px.
            GridLine.Style style = GridLine.Style.valueOf(stringStyle);
            double height = gridLine.getDouble(PARAM_HEIGHT);
            int heightPx = (int) PixelUtil.toPixelFromDIP(height);
            model.mGridLines.add(new GridLine(colorInt, style, heightPx));
        }
        for (int i = 0; i < dataSets.size(); i++) {
            ReadableMap bartSet = dataSets.getMap(i);
            // statuses holds the set's named bar styles, each a radius and two gradient colors.
            // values holds the bars, and each bar carries a value, a name, a status and its own
            // gradient stops.
            ReadableArray barsCharacteristics = bartSet.getArray(PARAM_STATUSES);
            ReadableArray bars = bartSet.getArray(PARAM_VALUES);
            BarSet barSet = new BarSet();
            for (int j = 0; j < barsCharacteristics.size(); j++) {
                ReadableMap barCharacteristics = barsCharacteristics.getMap(j);
                String name = barCharacteristics.getString(PARAM_NAME);
                float barRadius = mUtils.toFloat(barCharacteristics.getDouble(PARAM_BAR_RADIUS));
                int topColor = Color.parseColor(barCharacteristics.getString(PARAM_TOP_COLOR));
                int bottomColor = Color.parseColor(barCharacteristics.getString(PARAM_BOTTOM_COLOR));
                BarCharacteristics characteristics = new BarCharacteristics(barRadius, topColor, bottomColor);
                barSet.addBarCharacteristicsMap(name, characteristics);
            }
            for (int j = 0; j < bars.size(); j++) {
                ReadableMap barEnd = bars.getMap(j);
                double value = barEnd.getDouble(PARAM_VALUE);
                String name = barEnd.getString(PARAM_NAME);
                String status = barEnd.getString(PARAM_STATUS);
                ReadableArray gradientPositionsReadable = barEnd.getArray(PARAM_GRADIENT_POSITIONS);
                // JavaScript numbers arrive as doubles and are narrowed to floats for the bar's
                // gradient stop array.
                float[] gradientPositions = new float[gradientPositionsReadable.size()];
                for (int k = 0; k < gradientPositionsReadable.size(); k++) {
                    gradientPositions[k] = (float) gradientPositionsReadable.getDouble(k);
                }
                Bar barEndFormatted = new Bar(value, name, status, gradientPositions);
                barSet.addBarEnd(barEndFormatted);
            }
            model.addBarSet(barSet);
        }
        view.setModel(model);
    }

    /**
     * Falls back to a new model that is not attached to the view when the view has none yet, so
     * callers always get a non-null model.
     */
    private BarChartModel getModel(BarChartView barChartView) {
        BarChartModel model = barChartView.getModel();
        if (model == null) {
            model = new BarChartModel();
        }
        return model;
    }

    /**
     * Runs after React has applied all changed props of one update, so the chart redraws once per
     * batch rather than once per prop.
     */
    @Override
    protected void onAfterUpdateTransaction(BarChartView view) {
        super.onAfterUpdateTransaction(view);
        view.redraw();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return ReactBarChartViewCommandHelper.getCommandsMap();
    }

    @Override
    public void receiveCommand(BarChartView barChartView, int commandId, @Nullable ReadableArray args) {
        ReactBarChartViewCommandHelper.receiveCommand(this, barChartView, commandId, args);
    }

    @Override
    public void showDataSet(BarChartView view, int index) {
        BarChartModel barChartModel = getModel(view);
        // An index equal to or greater than the number of sets is ignored, but the view is still
        // redrawn.
        if (barChartModel.mBarSets.size() > index) {
            barChartModel.showSet(index);
        }
        view.redraw();
    }
}
