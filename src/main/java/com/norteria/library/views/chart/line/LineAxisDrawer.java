package com.norteria.library.views.chart.line;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteria.library.R;
import com.norteria.library.common.Utils;
import com.norteria.library.views.chart.GridLine;

import java.util.List;
import java.util.Locale;

/**
 * Builds chart axes as child views: X labels, one top Y label and horizontal grid lines, each in
 * its own RelativeLayout. Positions are recomputed from listeners when the containers lay out.
 */
public class LineAxisDrawer {
    private final RelativeLayout mXAxisContainer;
    private final RelativeLayout mYAxisContainer;
    private final RelativeLayout mYGridContainer;
    private Context mContext;
    private Utils mUtils = new Utils();

    /**
     * @param context         context
     * @param xAxisContainer  view to contain the X axis
     * @param yAxisContainer  view to contain the Y axis
     * @param yGridContainer  view to contain the Y grid lines
     */
    public LineAxisDrawer(Context context, RelativeLayout xAxisContainer, RelativeLayout yAxisContainer, RelativeLayout yGridContainer) {
        mContext = context;
        mXAxisContainer = xAxisContainer;
        mYAxisContainer = yAxisContainer;
        mYGridContainer = yGridContainer;

        // X axis labels position adjustment listener.
        mXAxisContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Fires on every layout pass of the X container, whatever changed, and re-applies
                // each label's params.
                positionXAxis();
            }
        });

        // Grid lines position adjustment listener.
        mYGridContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a vertical move or resize reflows grid lines, because their top margins
                // derive from container height alone; width is covered by MATCH_PARENT.
                if (top != oldTop || bottom != oldBottom) {
                    positionYGridLines();
                }
            }
        });
    }

    /**
     * Clear the axis.
     */
    public void clear() {
        // Every child is removed, so the next draw calls rebuild from empty rather than adding to
        // the old labels.
        mXAxisContainer.removeAllViews();
        mYAxisContainer.removeAllViews();
        mYGridContainer.removeAllViews();
    }

    /**
     * Draw X axis value.
     *
     * @param index        zero based index of the datapoint.
     * @param name         name of the datapoint.
     * @param lineChartViewView
     * @param textColour   text and line colour
     */
    void drawXAxis(int index, String name, ReactLineChartView lineChartViewView, int textColour) {
        // Construct view.
        View xAxisView = LayoutInflater.from(mContext).inflate(R.layout.view_bar_chart_x_axis_value, mXAxisContainer, false);
        View pointView = xAxisView.findViewById(R.id.view_bar_chart_x_axis_point);
        TextView textView = (TextView)xAxisView.findViewById(R.id.view_bar_chart_x_axis_text);

        // Set point colour and text colour.
        pointView.setBackgroundColor(textColour);
        textView.setText(name);
        textView.setTextColor(textColour);
        // Measuring with unspecified specs gives the label a size before it is attached or laid
        // out.
        textView.measure(0, 0);

        // Add to container.
        xAxisView.setTag(lineChartViewView);
        // Left margin steps by a twelfth of the chart width, integer-divided. A width of 600 gives
        // steps of 50, so index 3 sits at 150. Before the chart has a width, every label gets
        // margin 0.
        mXAxisContainer.addView(xAxisView, buildXValueLayoutParams(null, index, lineChartViewView, textView));

        // Accessibility.
        String accessibilityIdentifier = "barValue" + mXAxisContainer.getChildCount();
        mUtils.setAccessibility(accessibilityIdentifier, name, textView);
    }

    /**
     * Draw the Y axis for the current model and maximum value.
     *
     * @param yTextFormat String format used to generate the text value for each entry.
     * @param value       maximum value being represented.
     * @param gridLines   list of horizontal grid lines.
     * @param textColour  Colour of the axis text.
     */
    public void drawYAxis(String yTextFormat, double value, List<GridLine> gridLines, int textColour) {
        // Add the top label
        String yValueText = formatAmount(yTextFormat, value);
        View yValueView = buildYValueText(yValueText, textColour);
        // The grid lines go into their own container, so they do not affect this container's child
        // count.
        mYAxisContainer.addView(yValueView, buildYValueLayoutParams(yValueView));

        // Add the grid lines.
        for (GridLine gridLine : gridLines) {
            addGridLine(gridLine);
        }

        // Called directly because the grid listener only reacts to height changes, which a redraw
        // at the same size does not cause.
        positionYGridLines();

        // Accessibility.
        String accessibilityIdentifier = "barAxisDescription" + mYAxisContainer.getChildCount();
        mUtils.setAccessibility(accessibilityIdentifier, yValueText, yValueView);
    }

    /**
     * Format an amount based on the provided string format.
     * eg amount 49.443 with string format '$%.2f' will result in '$49.44'
     *
     * @param textFormat String format of the y text.
     * @param amount     The amount to convert to a string.
     * @return The formatted value of the supplied amount.
     */
    private String formatAmount(String textFormat, double amount) {
        // Locale.UK fixes '.' as the decimal separator whatever the device locale, so "%.2f" with
        // 49.443 always yields "49.44".
        return String.format(Locale.UK, textFormat, amount);
    }

    /**
     * Add a horizontal grid line.
     *
     * @param gridLine
     */
    private void addGridLine(GridLine gridLine) {
        mYGridContainer.addView(buildGridLineView(gridLine), buildGridLineLayoutParams(gridLine));
    }

    /**
     * Build Y text value.
     *
     * @param value
     * @param textColor
     * @return
     */
    private View buildYValueText(String value, int textColor) {
        TextView textView = new TextView(mContext);
        // Size is read in pixels and applied as pixels, so it is not scaled twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.bar_chart_text_size));
        textView.setTypeface(ResourcesCompat.getFont(mContext, R.font.bg_flame_regular));
        textView.setText(value);
        textView.setTextColor(textColor);
        textView.setBackgroundResource(R.drawable.y_value_background);
        // Measured here so buildYValueLayoutParams can read the height before layout.
        textView.measure(0, 0);
        return textView;
    }

    /**
     * Build the layout params for the Y axis value.
     *
     * @param view value to be positioned on the Y axis.
     * @return Layout params with the correct position.
     */
    private RelativeLayout.LayoutParams buildYValueLayoutParams(View view) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A measured height of 40 gives topMargin -20, centring the text on the container's top
        // edge.
        layoutParams.topMargin = -view.getMeasuredHeight() / 2; // Position center at top.
        return layoutParams;
    }

    /**
     * Build Y grid line.
     *
     * @param gridLine
     * @return
     */
    private View buildGridLineView(GridLine gridLine) {
        View view = new View(mContext);
        view.setBackground(buildGridLineBackground(gridLine));
        // The tag is read back in positionYGridLines to get the line height.
        view.setTag(gridLine);
        return view;
    }

    /**
     * Build layout params for Y grid line.
     *
     * @param gridLine
     * @return
     */
    private RelativeLayout.LayoutParams buildGridLineLayoutParams(GridLine gridLine) {
        // Full width; the height is the grid line's own mHeight.
        RelativeLayout.LayoutParams gridLineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, gridLine.mHeight);
        return gridLineLayoutParams;
    }

    /**
     * Position the Y grid lines.
     */
    private void positionYGridLines() {
        int childsNumber = mYGridContainer.getChildCount();
        // An empty container skips positioning entirely.
        if (childsNumber > 0) {
            int containerHeight = mYGridContainer.getHeight();
            // Position each line evenly along the Y axis.
            for (int i = 0; i < childsNumber; i++) {
                View childView = mYGridContainer.getChildAt(i);
                GridLine gridLine = (GridLine)childView.getTag();

                // Calculate the top and bottom positions of the grid line based on its index.
                // eg. index 0 would be 0 from the top of the container (`containerHeight` from the bottom)
                double factorBottom = ((1 / (double)(childsNumber - 1)) * ((double)(childsNumber - 1) - (double)i));
                int position = containerHeight - (int)(containerHeight * factorBottom);

                // Grid line position adjustment.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)childView.getLayoutParams();
                // A line at containerHeight would sit wholly below the container, so it is lifted
                // by its own height to stay visible.
                if (position == containerHeight) {
                    position -= gridLine.mHeight;
                }
                layoutParams.topMargin = position;
                childView.setLayoutParams(layoutParams);

                // Apply top and bottom positions.
                int top = position;
                int bottom = position + childView.getHeight();
                childView.setTop(top);
                childView.setBottom(bottom);
            }
            mYGridContainer.requestLayout();
        }
    }

    /**
     * Position X axis entries.
     */
    private void positionXAxis() {
        int childsNumber = mXAxisContainer.getChildCount();
        if (childsNumber > 0) {
            for (int i = 0; i < childsNumber; i++) {
                View xView = mXAxisContainer.getChildAt(i);
                TextView textView = (TextView)xView.findViewById(R.id.view_bar_chart_x_axis_text);
                ReactLineChartView linechartView = (ReactLineChartView) xView.getTag();
                // buildXAxisLayoutParams returns existing params unchanged; setting them again
                // requests a new layout for each label.
                xView.setLayoutParams(buildXAxisLayoutParams((RelativeLayout.LayoutParams)xView.getLayoutParams(), linechartView, textView));
            }
        }
    }

    /**
     * Construct the layout params for the X axis value view.
     *
     * @param currentLayoutParams current params or null.
     * @param index
     * @param lineChartView
     * @param textView
     * @return
     */
    private RelativeLayout.LayoutParams buildXValueLayoutParams(RelativeLayout.LayoutParams currentLayoutParams, int index, ReactLineChartView lineChartView, TextView textView) {
        // drawXAxis always passes null, so each label gets a fresh WRAP_CONTENT params object.
        RelativeLayout.LayoutParams params = currentLayoutParams != null ? currentLayoutParams : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin =  index * (lineChartView.getWidth() / 12);

        return params;
    }

    /**
     * Construct the layout params for the X axis view.
     *
     * @param currentLayoutParams current params or null.
     * @param lineChartView
     * @param textView
     * @return
     */
    private RelativeLayout.LayoutParams buildXAxisLayoutParams(RelativeLayout.LayoutParams currentLayoutParams,
                                                               ReactLineChartView lineChartView,
                                                               TextView textView) {
        RelativeLayout.LayoutParams params = currentLayoutParams != null ? currentLayoutParams : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        return params;
    }

    /**
     * Construct a background for a grid line the correct colour and style.
     *
     * @param gridLine requested grid line.
     * @return Grid line background
     */
    private Drawable buildGridLineBackground(GridLine gridLine) {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        Paint paint = shapeDrawable.getPaint();
        paint.setColor(gridLine.mColor);
        // Stroke width only matters for the dotted style. Otherwise the default fill style paints
        // the whole view bounds in the grid colour.
        paint.setStrokeWidth(3);

        if (gridLine.mStyle == GridLine.Style.DOTTED) {
            paint.setStyle(Paint.Style.STROKE);
            // Dash of 5 px on and 5 px off, starting at phase 0.
            paint.setPathEffect(new DashPathEffect(new float[] {5, 5}, 0));
        }
        return shapeDrawable;
    }
}
