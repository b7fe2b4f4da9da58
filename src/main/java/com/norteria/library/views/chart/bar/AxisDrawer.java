/*
 * Builds and positions the bar chart's x-axis labels, one y-axis value label and the horizontal
 * grid lines inside three RelativeLayout containers supplied by the caller. Each x label is tagged
 * with its BarView and each grid line with its GridLine, and the positioning methods read these
 * tags back to place them. Layout listeners on the x-axis and grid containers re-run that
 * positioning whenever the containers change, because label placement depends on where the bars
 * are on screen and grid placement depends on the grid container's height. The draw methods only
 * add views, so BarChartView's drawing handler calls clear() before each redraw to stop labels and
 * lines from accumulating.
 */
package com.norteria.library.views.chart.bar;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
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

public class AxisDrawer {

    private final RelativeLayout mYAxisContainer;
    private final RelativeLayout mYGridContainer;
    private final RelativeLayout mXAxisContainer;
    private Context mContext;
    private Utils mUtils = new Utils();

    public AxisDrawer(Context context,
                      RelativeLayout xAxisContainer,
                      RelativeLayout yAxisContainer,
                      RelativeLayout yGridContainer) {
        this.mContext = context;
        this.mXAxisContainer = xAxisContainer;
        this.mYAxisContainer = yAxisContainer;
        this.mYGridContainer = yGridContainer;

        // X labels are centred using the bars' window positions, so any layout change of the
        // container re-centres every label under its bar.
        mXAxisContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                positionXAxis();
            }
        });

        mYGridContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Grid line positions depend only on the container height, and their width comes
                // from MATCH_PARENT, so a purely horizontal change needs no repositioning.
                if (top != oldTop || bottom != oldBottom) {
                    positionYGridLines();
                }
            }
        });
    }

    /**
     * Empties all three containers; drawXAxis and drawYAxis only add views, so this must run
     * before a set is drawn again.
     */
    public void clear() {
        mXAxisContainer.removeAllViews();
        mYAxisContainer.removeAllViews();
        mYGridContainer.removeAllViews();
    }

    /**
     * Bars whose name is null or empty get no label. The label is measured and tagged with its
     * BarView before it is added, because buildXValueLayoutParams needs the measured width and
     * positionXAxis later needs the tag.
     */
    void drawXAxis(Bar bar, BarView barView, int textColor) {
        if (!TextUtils.isEmpty(bar.mName)) {
            int[] barPosition = new int[2];
            barView.getLocationInWindow(barPosition);

            View view = LayoutInflater.from(mContext).inflate(R.layout.view_bar_chart_x_axis_value, mXAxisContainer, false);
            final View point = view.findViewById(R.id.view_bar_chart_x_axis_point);
            TextView textView = (TextView) view.findViewById(R.id.view_bar_chart_x_axis_text);
            point.setBackgroundColor(textColor);
            textView.setText(bar.mName);
            textView.setTextColor(textColor);
            // An UNSPECIFIED measure gives the text its natural width before any layout pass,
            // which the centring margin is computed from.
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            view.setTag(barView);

            mXAxisContainer.addView(view, buildXValueLayoutParams(null, barView, textView));

            // Counting after the add gives a 1-based index, so the first label after a clear()
            // gets "barValue1".
            String contentDescription = "barValue" + mXAxisContainer.getChildCount();
            mUtils.setAccessibility(contentDescription, bar.mName, textView);

        }
    }

    /**
     * Draws a single label showing maxValue, then adds the grid lines in list order and spreads
     * them over the grid container's height.
     */
    void drawYAxis(String yTextFormat, double maxValue, List<GridLine> gridLines, int textColor) {

        // Locale.UK keeps a point as the decimal separator whatever the device locale, so the
        // default "%.2f" turns 12.5 into "12.50".
        String text = formatAmount(yTextFormat, maxValue);
        View view = buildYValueText(text, textColor);
        mYAxisContainer.addView(view, buildYValueLayoutParams(view));
        for (GridLine gridLine : gridLines) {
            addGridLine(gridLine);
        }
        positionYGridLines();

        String contentDescription = "barAxisDescription" + mYAxisContainer.getChildCount();
        mUtils.setAccessibility(contentDescription, text, view);
    }

    private String formatAmount(String yTextFormat, double amount) {
        // String.format throws an IllegalFormatException when the format does not accept a double,
        // for example "%d".
        return String.format(Locale.UK, yTextFormat, amount);
    }

    private void addGridLine(GridLine gridLine) {
        mYGridContainer.addView(buildGridLineView(gridLine),
                buildGridLineLayoutParams(gridLine));
    }

    private View buildYValueText(String value, int textColor) {
        TextView textView = new TextView(mContext);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX stops it from being scaled a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.bar_chart_text_size));
        textView.setTypeface(ResourcesCompat.getFont(mContext, R.font.bg_flame_regular));
        textView.setText(value);
        textView.setTextColor(textColor);

        textView.setBackgroundResource(R.drawable.y_value_background);
        // Measuring here lets buildYValueLayoutParams read the label's height before it is laid
        // out.
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return textView;
    }

    private RelativeLayout.LayoutParams buildYValueLayoutParams(View view) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // A negative margin of half the label height centres the text on the container's top edge;
        // a label 40 px high gets a topMargin of -20.
        layoutParams.topMargin = -view.getMeasuredHeight() / 2;
        return layoutParams;
    }

    private View buildGridLineView(GridLine gridLine) {
        View view = new View(mContext);
        view.setBackground(buildGridLineBackground(gridLine));
        // positionYGridLines reads this tag to get the line's thickness.
        view.setTag(gridLine);
        return view;
    }

    /**
     * The line fills the container's width, and its thickness in pixels is the view's height.
     */
    private RelativeLayout.LayoutParams buildGridLineLayoutParams(GridLine gridLine) {
        RelativeLayout.LayoutParams gridLineLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                gridLine.mHeight
        );
        return gridLineLayoutParams;
    }

    /**
     * Places child i at roughly i/(n-1) of the container height, running from top to bottom. For 3
     * lines and a height of 300, heightFactor is 1, 0.5 and 0, giving y = 0, 150 and 300. With a
     * single line, 1/0 gives Infinity, Infinity times 0 gives NaN, and the int cast gives 0, so
     * that line goes to the bottom.
     */
    private void positionYGridLines() {
        int childCount = mYGridContainer.getChildCount();
        // This guard also keeps childCount at least 1, so childCount - 1 is never negative.
        if (childCount > 0) {
            int yAxisHeight = mYGridContainer.getHeight();

            for (int i = 0; i < childCount; i++) {

                View view = mYGridContainer.getChildAt(i);
                GridLine tag = (GridLine) view.getTag();

                double heightFactor = (1d / ((double) childCount - 1d)) * ((double) childCount - 1d - (double) i);
                int yPosition = yAxisHeight - (int) (yAxisHeight * heightFactor);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // A line placed exactly on the bottom edge is moved up by its own thickness so it
                // stays inside the container; for example y 300 with a 2 px line becomes 298.
                yPosition = yPosition == yAxisHeight ? yPosition - tag.mHeight : yPosition;
                layoutParams.topMargin = yPosition;
                view.setLayoutParams(layoutParams);
                /* Set the top and bottom of the view to positions yPosition and yPosition + height so the view is drawn correctly even when the view hasn't re-measured */
                int top = yPosition;
                int bottom = yPosition + view.getHeight();
                view.setTop(top);
                view.setBottom(bottom);
            }

            // The new top margins only take effect after a layout pass.
            mYGridContainer.requestLayout();
        }

    }

    /**
     * Re-centres every existing label under the BarView stored in its tag, editing the label's
     * current layout params in place.
     */
    private void positionXAxis() {
        int childCount = mXAxisContainer.getChildCount();
        if (childCount > 0) {

            for (int i = 0; i < childCount; i++) {
                View child = mXAxisContainer.getChildAt(i);
                TextView txtLabel = child.findViewById(R.id.view_bar_chart_x_axis_text);
                BarView barView = (BarView) child.getTag();
                RelativeLayout.LayoutParams layoutParams = buildXValueLayoutParams((RelativeLayout.LayoutParams) child.getLayoutParams(), barView, txtLabel);
                child.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Creates new params only on the first add (currentLayoutParams null); otherwise it updates
     * the ones passed in. The left margin is the bar's horizontal centre in window coordinates
     * minus half the label's measured width. For a bar at x 100 that is 20 wide and a label 40
     * wide, the centre is 110 and leftMargin is 90.
     */
    private RelativeLayout.LayoutParams buildXValueLayoutParams(RelativeLayout.LayoutParams currentLayoutParams, BarView barView, TextView labelX) {

        RelativeLayout.LayoutParams layoutParams;

        if (currentLayoutParams != null) {
            layoutParams = currentLayoutParams;
        } else {
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        int[] barPosition = new int[2];
        barView.getLocationInWindow(barPosition);

        // Integer division, so a bar with an odd width puts its centre half a pixel to the left.
        int barMiddle = barPosition[0] + barView.getWidth() / 2;

        int leftMargin = barMiddle - labelX.getMeasuredWidth() / 2;
        layoutParams.leftMargin = leftMargin;
        return layoutParams;
    }

    /**
     * Uses a ShapeDrawable with no shape and a stroke paint in the line colour. For DOTTED lines
     * the dash and the gap are both as long as the thickness, so a 2 px line draws 2 px dashes
     * with 2 px gaps.
     */
    private Drawable buildGridLineBackground(GridLine gridLine) {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        Paint paint = shapeDrawable.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(gridLine.mColor);
        if (gridLine.mStyle == GridLine.Style.DOTTED) {
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{gridLine.mHeight, gridLine.mHeight}, 0);
            paint.setPathEffect(dashPathEffect);
        }
        return shapeDrawable;
    }
}
