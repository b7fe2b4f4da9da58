/*
 * Inflates the bar chart layout into this frame and builds an AxisDrawer over its X axis, Y axis
 * and Y grid containers. Only the single-context constructor is declared.
 */
package com.norteria.library.views.chart.line;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norteria.library.R;
import com.norteria.library.views.chart.bar.AxisDrawer;

public class LineStyle extends FrameLayout {
    private AxisDrawer mAxisDrawer;

    /**
     * @see ViewGroup#ViewGroup(Context)
     */
    public LineStyle(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * Initialise views.
     *
     * @param context
     */
    private void init(Context context) {
        // Inflate layout.
        addView(LayoutInflater.from(context).inflate(R.layout.view_bar_chart, this, false));

        // The lookups must follow addView, because findViewById searches this view's children and
        // finds the containers only once the inflated layout is attached.
        mAxisDrawer = new AxisDrawer(context,
                (RelativeLayout)findViewById(R.id.view_bar_chart_x_axis),
                (RelativeLayout)findViewById(R.id.view_bar_chart_y_axis),
                (RelativeLayout)findViewById(R.id.view_bar_chart_y_grid));
    }
}
