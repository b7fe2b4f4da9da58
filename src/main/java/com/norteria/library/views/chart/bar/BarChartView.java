/*
 * A FrameLayout that inflates the chart layout, fills a horizontal container with one BarView per
 * bar position, and animates those bars to the visible set's values. Any change to the container's
 * bounds or to this view's size calls redraw(). redraw() builds the bars if they are missing and
 * posts a message to mDrawingHandler. The handler clears the axes, moves each bar to its new
 * height and colours, and draws the labels and grid lines through AxisDrawer. Bars are created
 * once with zero height and reused; setModel and onSizeChanged remove them so the next redraw
 * rebuilds them at the current width.
 */
package com.norteria.library.views.chart.bar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norteria.library.R;
import com.norteria.library.common.Utils;

public class BarChartView extends FrameLayout {

    /**
     * Bar width is sized as if 31 bars shared the view's width, whatever the actual number of
     * bars.
     */
    private static final int MAX_NUMBER_OF_BARS = 31;
    private static final int HANDLER_MESSAGE_ID = 0;
    private BarChartModel mModel;
    private LinearLayout mContainer;
    private AxisDrawer mAxisDrawer;
    private Utils mUtils = new Utils();

    public BarChartView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BarChartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BarChartView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        addView(LayoutInflater.from(context).inflate(R.layout.view_bar_chart, this, false));
        mContainer = findViewById(R.id.view_bar_chart_container);

        // Redrawing only when the bounds really change stops layout passes that keep the same
        // bounds from triggering another redraw.
        mContainer.addOnLayoutChangeListener((view, l, t, r, b, oldL, oldT, oldR, oldB) -> {
            if (l != oldL || t != oldT || r != oldR || b != oldB)
                redraw();

        });

        mAxisDrawer = new AxisDrawer(context,
                findViewById(R.id.view_bar_chart_x_axis),
                findViewById(R.id.view_bar_chart_y_axis),
                findViewById(R.id.view_bar_chart_y_grid));
    }

    public BarChartModel getModel() {
        return mModel;
    }

    /**
     * Clearing the bars makes the next redraw rebuild them for this model. A redraw before any
     * model is set draws nothing.
     */
    public void setModel(BarChartModel model) {
        mContainer.removeAllViews();
        mModel = model;
    }

    /**
     * Removing any pending message first folds repeated calls into a single draw.
     */
    public void redraw() {
        if (mModel == null) {
            return;
        }

        initViews();
        mDrawingHandler.removeMessages(HANDLER_MESSAGE_ID);
        mDrawingHandler.sendEmptyMessage(HANDLER_MESSAGE_ID);
        requestLayout();
    }

    /**
     * Builds bars only when the container is empty and the model has bars. The placeholders have
     * value 0, no name and the status of the first set's bar at the same position, so the first
     * set must have characteristics for each of those statuses. Their zero height lets the first
     * transit animate upward.
     */
    private void initViews() {
        if (mContainer.getChildCount() == 0 &&
                mModel.mSetSize > 0 &&
                mModel.mBarSets.size() > 0) {
            BarSet barSet = mModel.mBarSets.get(0);
            int width = calculateBarWidth(mModel.getBarMarginMinLeft(), mModel.getBarMarginMinRight());
            int margin = calculateBarSpacing(width, mModel.mSetSize);

            // Before the first layout getWidth() is 0, so width is 0 minus the margins. In that
            // case nothing is built, and a later layout change retries.
            if (width > 0) {
                for (int i = 0; i < mModel.mSetSize; i++) {
                    mContainer.addView(buildBarView(barSet, new Bar(0d, "", barSet.getBar(i).mBarStatus, new float[]{0.0F, 1.0F}), 0),
                            buildBarLayoutParams(width, 0, margin));
                }
            }
        }
    }

    /**
     * A 1085 px wide view gives 35 px per slot; with minimum margins of 5 and 5 the bar is 25 px
     * wide.
     */
    private int calculateBarWidth(int barMarginMinLeft, int barMarginMinRight) {
        int viewWidth = getWidth();
        int perBarAvail = viewWidth / MAX_NUMBER_OF_BARS;

        return perBarAvail - barMarginMinLeft - barMarginMinRight;
    }

    /**
     * Splits the space left over after the bars equally on both sides of each bar. For a 1085 px
     * view with 7 bars 25 px wide, 910 px is left over, which is 130 per bar and 65 px per side.
     * initViews calls this only when mSetSize is above 0, so barCount is never 0.
     */
    private int calculateBarSpacing(int barWidth, int barCount) {
        int viewWidth = getWidth();
        int perBarAvail = barWidth * barCount;
        return (viewWidth - perBarAvail) / barCount / 2;
    }

    /**
     * Scales values so that the model's overall maximum fills the container height; with a height
     * of 300 and a maximum of 60 the scale is 5 px per unit, so a value of 12 gets 60 px.
     */
    private void transitInternally() {
        BarSet visibleBarSet = mModel.getVisibleSet();

        int containerHeight = mContainer.getHeight();
        int maxHeight = containerHeight;

        // Nothing is drawn before the container has a height or while no set is visible.
        if (maxHeight > 0 && visibleBarSet != null) {

            double multiplier = maxHeight / mModel.getMaxValue();

            for (int i = 0; i < mContainer.getChildCount(); i++) {
                BarView barView = (BarView) mContainer.getChildAt(i);

                // Child i shows bar i of the visible set; addBarSet keeps every set the same
                // length as the number of bars built.
                Bar bar = visibleBarSet.getBar(i);

                // The visible set's map needs an entry for each status its bars use; a missing
                // entry gives null here.
                BarCharacteristics barCharacteristics = visibleBarSet.getBarCharacteristics(bar.mBarStatus);

                int height = (int) (bar.mValue * multiplier);

                barView.transit(height,
                        barCharacteristics.mColorTop,
                        barCharacteristics.mColorBottom,
                        bar.mBarGradientPositions,
                        mModel.getAnimationDuration(),
                        0,
                        bar.mBarStatus);

                // Replaces the placeholder Bar tag with the bar now being shown.
                barView.setTag(bar);

                String contentDescription = "bar" + i;
                mUtils.setAccessibility(contentDescription, String.valueOf(bar.mValue), barView);

                // With a granularity of 3, bars 0, 3, 6 and so on get labels.
                if (i % mModel.getXGranularity() == 0) {
                    mAxisDrawer.drawXAxis(bar, barView, mModel.getXTextColor());
                }
            }

            // The y label shows the overall maximum, which matches the top of the scale used for
            // the bar heights.
            mAxisDrawer.drawYAxis(mModel.getYTextFormat(), mModel.getMaxValue(), mModel.mGridLines, mModel.getYTextColor());

        }

    }

    private BarView buildBarView(BarSet barSet, Bar bar, int height) {
        BarView barView = new BarView(getContext());

        BarCharacteristics barCharacteristics = barSet.getBarCharacteristics(bar.mBarStatus);

        barView.setVisuals(barCharacteristics.mRadius, barCharacteristics.mColorTop, barCharacteristics.mColorBottom, bar.mBarGradientPositions, bar.mBarStatus);
        barView.setMinimumHeight(height);
        barView.setTag(bar);

        return barView;
    }

    private LinearLayout.LayoutParams buildBarLayoutParams(int width, int height, int margin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.gravity = Gravity.BOTTOM;

        return layoutParams;
    }

    /**
     * Besides the normal request, posts an exact measure and layout at the current size and
     * position, which runs on a later pass of the main loop.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        this.post(new Runnable() {
            @Override
            public void run() {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }

    /**
     * Each message clears the axes and draws the visible set. In demo mode it moves to the next
     * set and queues another message after the animation duration, repeating until demo mode is
     * turned off.
     */
    private Handler mDrawingHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            mAxisDrawer.clear();
            transitInternally();
            // In demo mode each draw switches to the next set and schedules another draw once the
            // animation duration has passed.
            if (mModel.isDemoMode()) {
                mModel.showNextSet();
                mDrawingHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_ID, mModel.getAnimationDuration());
            }
        }
    };

    /**
     * Bar widths and spacing come from the view width, so the bars are dropped and rebuilt at the
     * new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mContainer.removeAllViews();
        redraw();
    }
}
