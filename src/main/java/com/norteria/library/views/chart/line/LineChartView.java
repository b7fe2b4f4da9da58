package com.norteria.library.views.chart.line;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norteria.library.R;

/**
 * Line chart view consists of X, Y axis and line chart.
 */
public class LineChartView extends FrameLayout {
    /** Used to identify redraw handler message. */
    private static final int HANDLER_MESSAGE_ID = 0;

    private LineAxisDrawer mAxisDrawer;
    private ReactLineChartDataModel mModel;
    ReactLineChartView mLinechart;

    /**
     * Drawing handler used to syncronise data set transitions.
     */
    private Handler mDrawingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created without a Looper, so this runs on the thread that built the
            // view. Axes are cleared first, so each message rebuilds every label and grid line
            // from scratch.
            mAxisDrawer.clear();
            transitInternally();
        }
    };

    /**
     * @see ViewGroup#ViewGroup(Context)
     */
    public LineChartView(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * @see ViewGroup#ViewGroup(Context, AttributeSet)
     */
    public LineChartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * @see ViewGroup#ViewGroup(Context, AttributeSet, int)
     */
    public LineChartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * @see ViewGroup#ViewGroup(Context, AttributeSet, int, int)
     */
    public LineChartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Initialise views.
     *
     * @param context
     */
    private void init(Context context) {
        // Inflate layout.
        addView(LayoutInflater.from(context).inflate(R.layout.view_line_chart, this, false));
        mLinechart= findViewById(R.id.linechart);

        // This only queues the axis rebuild. The message runs after init returns, once mAxisDrawer
        // below is assigned.
        redraw();

        mAxisDrawer = new LineAxisDrawer(context,
                (RelativeLayout)findViewById(R.id.view_line_chart_x_axis),
                (RelativeLayout)findViewById(R.id.view_line_chart_y_axis),
                (RelativeLayout)findViewById(R.id.view_line_chart_y_grid));
    }

    /**
     * Returns the referenced model.
     *
     * @return {@link ReactLineChartDataModel}
     */
    public ReactLineChartDataModel getModel() {
        return mModel;
    }

    /**
     * Set a reference to an existing line chart model.
     *
     * @param model
     */
    public void setModel(ReactLineChartDataModel model) {
        mModel = model;
    }

    /**
     * Redraw the line chart view.
     */
    public void redraw() {
        initViews();

        // Sync the redraw of the line chart and y axis.
        mDrawingHandler.removeMessages(HANDLER_MESSAGE_ID);
        mDrawingHandler.sendEmptyMessage(HANDLER_MESSAGE_ID);

        requestLayout();
    }

    /**
     * Initialise views.
     */
    private void initViews() {
        // The line view is drawn only when the model holds at least one X name and one data set.
        if (mModel != null && mModel.getXAxisNames().size() > 0 && mModel.getDataSets().size() > 0) {
            buildLineView(mModel);
        }
    }

    /**
     * Pass the data model to the line chart view and redraw it.
     *
     * @param lineSet {ReactLineChartDataModel}
     */
    private void buildLineView(ReactLineChartDataModel lineSet) {
        mLinechart.setModel(lineSet);
        mLinechart.redraw();
        mLinechart.setClickable(false);
    }

    /**
     * Internal axis entry transitions.
     */
    private void transitInternally() {
        if (mModel == null) {
            return;
        }

        // Draw X axis.
        for (int childIndex = 0; childIndex < mModel.getXAxisNames().size(); childIndex++) {
            String name = mModel.getXAxisNames().get(childIndex).toString();
            mAxisDrawer.drawXAxis(childIndex, name, mLinechart, mModel.getXTextColor());
        }

        // Draw y axis.
        mAxisDrawer.drawYAxis(mModel.getYTextFormat(), mModel.getMaxValue(), mModel.getGridLines(), mModel.getYTextColor());
    }

    /**
     * Build the layout params for the chart container.
     *
     * @return
     */
    private RelativeLayout.LayoutParams buildBarLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutParams.leftMargin = 10;
        layoutParams.rightMargin = 10;
        layoutParams.addRule(RelativeLayout.LEFT_OF, -1);

        return layoutParams;
    }

    /**
     * Post the layout after redraw.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        // After the normal request, a posted pass re-measures and lays out at the current size
        // with exact specs. This updates the children even if no parent layout pass follows.
        post(new Runnable() {
            @Override
            public void run() {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }

    /*
       Redraw when the view size changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A size change rebuilds the axes, since X label spacing depends on the chart width.
        redraw();
    }
}
