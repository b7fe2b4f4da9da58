/*
 * Renders a slider whose progress positions stand for the values min + step × progress, with
 * labels placed under the bar. After the first layout it builds either numeric labels (first, last
 * and one movable middle label) or one label per tick value. Each progress change greys the
 * previous selected label, blackens the new one and stores its text in the props as the selected
 * tick. Track and progress colours come from the props' context, visibility follows the evaluated
 * guard expression, and enabling or force-disabling toggles the bar and the props' flag.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import android.support.v7.widget.AppCompatTextView;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.SliderProps;

public class GuideSliderView extends LinearLayout implements
        VisibilityHandler.OnVisibilityChangeListener,
        EnableStateHandler.OnEnabledStateListener{

    private SliderProps slideProps;
    private final SeekBar seekBar;
    private FrameLayout labelContainer;
    /**
     * Step mode only: the middle label's x position for each progress, filled for indexes 1 to
     * max; index 0 is never written.
     */
    private float[] xPositions;
    /**
     * A single label reused for every inner position in step mode, retexted and moved as the bar
     * moves.
     */
    private SeekBarLabel middleLabel;

    private final int LABEL_NOT_SELECTED = Color.parseColor("#7C7D94");

    /**
     * The label drawn as selected; its text is what updateSelectedTick writes into the props.
     * setFirstLabel points it at the first label.
     */
    private SeekBarLabel selectedLabel;


    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Runs for user drags and programmatic changes alike, since fromUser is not checked.
            updateSeekBarLabels(seekBar, progress);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    };

    /**
     * The background layer must be a GradientDrawable; giving both gradient colours the same value
     * yields a solid fill.
     */
    private void setBackgroundContextProperty(LayerDrawable layerDrawable) {
        if (slideProps.getContext().hasProperty("backgroundColor")) {
            GradientDrawable shape = (GradientDrawable) layerDrawable.findDrawableByLayerId(android.R.id.background);
            int backgroundColor = Color.parseColor((String) slideProps.getContext().getProperty("backgroundColor"));
            shape.setColors(new int[]{backgroundColor, backgroundColor});
        }
    }

    public GuideSliderView(Context context, PropsBase propsBase) {
        super(context);
        slideProps = (SliderProps) propsBase;

        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);
        View rootView = inflate(context, R.layout.slider_guide_view, null);

        seekBar = rootView.findViewById(R.id.guide_slide);
        labelContainer = rootView.findViewById(R.id.slide_label_container);
        // Integer division: min 0, max 100, step 10 gives a bar max of 10, so progress runs 0 to
        // 10; step 30 gives 3, and the top position stands for 90. A step of 0 throws
        // ArithmeticException.
        seekBar.setMax((slideProps.getMaxValue() - slideProps.getMinValue()) / slideProps.getStep());
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();

        setBackgroundContextProperty(layerDrawable);

        // Runs after the solid colour, so a given from/to pair replaces it.
        if (slideProps.getContext().hasProperty("backgroundColorTo") && slideProps.getContext().hasProperty("backgroundColorFrom")) {
            GradientDrawable shape = (GradientDrawable) layerDrawable.findDrawableByLayerId(android.R.id.background);
            int[] backgroundColors = new int[]{Color.parseColor((String) slideProps.getContext().getProperty("backgroundColorFrom")), Color.parseColor((String) slideProps.getContext().getProperty("backgroundColorTo"))};
            shape.setColors(backgroundColors);
        }

        if (slideProps.getContext().hasProperty("progressColor")) {
            ClipDrawable progressContent = (ClipDrawable) layerDrawable.findDrawableByLayerId(android.R.id.progress);
            // DARKEN blends the given colour into the progress layer, which must be a
            // ClipDrawable.
            progressContent.setColorFilter(Color.parseColor((String) slideProps.getContext().getProperty("progressColor")), PorterDuff.Mode.DARKEN);
        }

        addView(rootView);
        setTag(R.id.STYLE_LOADED, true);

        // Registers this view as an OnEnabledStateListener with the engine's enable-state handler.
        slideProps.getEngine().getEnableStateHandler().setOnSubmitEvent(this);

        // Label placement reads the bar's width and x, which are known only after layout; the
        // listener removes itself on its first call so the labels are built once.
        seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                seekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setSeekBarLabels();
            }
        });

    }

    private void updateSeekBarLabels(SeekBar seekBar, int seekBarPosition) {

        if (slideProps.getTickValues() == null && !slideProps.shouldShowSliderValue()) {
            return;
        }

        // The previous selection turns grey before the new one is chosen.
        updateUnSelectedLabelColor(selectedLabel);

        if (slideProps.shouldShowSliderValue()) {
            updateStepValues(seekBarPosition);
        } else {
            updateTickValues(seekBarPosition);
        }
    }

    private void updateTickValues(int seekBarPosition) {
        // Tick labels are added in the order first, middle ones, last, so child i is the label for
        // progress i.
        selectedLabel = (SeekBarLabel) labelContainer.getChildAt(seekBarPosition);
        updatedSelectedLabelColor(selectedLabel);
        updateSelectedTick();
    }

    private void updateStepValues(int seekBarPosition) {

        // Inner positions show the shared middle label at its precomputed x. At position 0, or at
        // the position whose value equals max, it is hidden and the first or last child is
        // selected instead.
        if (isMiddleTickMoved(seekBarPosition)) {
            middleLabel.setVisibility(View.VISIBLE);
            setMiddlePositionLabel(middleLabel, seekBarPosition);
            middleLabel.setX(xPositions[seekBarPosition]);
            selectedLabel = middleLabel;
        }

        if (isFirstTickMoved(seekBarPosition)) {
            middleLabel.setVisibility(View.GONE);
            selectedLabel = (SeekBarLabel) labelContainer.getChildAt(0);
        }
        if (isLastTickMoved(seekBarPosition)) {
            middleLabel.setVisibility(View.GONE);
            // In step mode the container holds the first, middle and last labels in that order, so
            // the last child is the max label.
            selectedLabel = (SeekBarLabel) labelContainer.getChildAt(labelContainer.getChildCount() - 1);
        }

        updatedSelectedLabelColor(selectedLabel);
        updateSelectedTick();
    }

    private boolean isFirstTickMoved(int seekBarPosition) {
        return seekBarPosition == 0;
    }

    private boolean isLastTickMoved(int seekBarPosition) {
        return isLastItem(seekBarPosition);
    }

    private boolean isMiddleTickMoved(int seekBarPosition) {
        return seekBarPosition != 0 && !isLastItem(seekBarPosition);
    }

    private void setSeekBarLabels() {

        if (slideProps.getTickValues() == null && !slideProps.shouldShowSliderValue()) {
            return;
        }

        if (slideProps.shouldShowSliderValue()) {
            setStepValues();
        } else {
            setTickValues();
        }
    }

    /**
     * For 5 tick values this builds the first label, three middle labels for i = 1 to 3, then the
     * last; each middle label is centred over progress i.
     */
    private void setTickValues() {
        int labelCount = getLabelCount();
        setFirstLabel();

        for (int i = 1; i < labelCount - 1; i++) {
            SeekBarLabel middleLbl = new SeekBarLabel(getContext());
            labelContainer.addView(middleLbl);
            setMiddlePositionLabel(middleLbl, i);
            float childXPosition = getSeekBarPointX(seekBar, i);
            middleLbl.setX(getXOfMiddleLabel(middleLbl, i, childXPosition));
        }
        setLastLabel();

        updatedSelectedLabelColor(selectedLabel);
        updateSelectedTick();
    }

    private void setStepValues() {
        int labelCount = getLabelCount();

        // labelCount equals the bar's max here, so the array has one slot per progress from 0 to
        // max.
        xPositions = new float[labelCount + 1];
        middleLabel = new SeekBarLabel(getContext());
        setFirstLabel();

        for (int i = 1; i < labelCount + 1; i++) {
            // The text is set before measuring, so each stored x accounts for that value's width,
            // e.g. "30" at i = 3 with min 0 and step 10.
            setMiddlePositionLabel(middleLabel, i);
            float childXPosition = getSeekBarPointX(seekBar, i);
            float newXPosition = getXOfMiddleLabel(middleLabel, i, childXPosition);
            xPositions[i] = newXPosition;
        }

        // Added after the first label and before the last, which the child-index lookups in
        // updateStepValues depend on.
        labelContainer.addView(middleLabel);
        middleLabel.setVisibility(View.GONE);

        setLastLabel();

        updatedSelectedLabelColor(selectedLabel);
        updateSelectedTick();
    }

    private void setLastLabel() {
        SeekBarLabel lastLabel = new SeekBarLabel(getContext());
        setLastPositionLabel(lastLabel);
        labelContainer.addView(lastLabel);
        float childXPosition;
        // Computed from the range. Example: min 0, max 100, step 10 gives progress 10.
        int lastProgress = ((slideProps.getMaxValue() - slideProps.getMinValue()) / slideProps.getStep());
        childXPosition = getSeekBarPointX(seekBar, lastProgress);

        // The last label's right edge sits on the bar point, since its full measured width is
        // subtracted.
        float lastLabelXPosition = getXOfLastLabel(lastLabel, childXPosition);

        lastLabel.setX(lastLabelXPosition);
    }

    private void setFirstLabel() {
        float firstChildPositionXValue = getSeekBarPointX(seekBar, 0);

        SeekBarLabel firstLabel = new SeekBarLabel(getContext());
        setFirstPositionLabel(firstLabel);
        labelContainer.addView(firstLabel);

        float firstLabelXPosition = getXOfFirstLabel(firstChildPositionXValue);
        firstLabel.setX(firstLabelXPosition);
        // The first label starts out selected.
        selectedLabel = firstLabel;
    }

    private void setMiddlePositionLabel(SeekBarLabel middleLabel, int position) {
        if (slideProps.shouldShowSliderValue()) {
            middleLabel.setText(getStepValue(position));
        } else if (hasTickValues()) {
            Object tickValue = slideProps.getTickValues().get(position);
            middleLabel.setText(tickValue.toString());
        }
    }

    private void setLastPositionLabel(SeekBarLabel lastLabel) {
        if (slideProps.shouldShowSliderValue()) {
            lastLabel.setText(String.valueOf(slideProps.getMaxValue()));
        } else if (hasTickValues()) {
            Object value = slideProps.getTickValues().get(slideProps.getTickValues().size() - 1);
            lastLabel.setText(value.toString());
        }
    }

    private void setFirstPositionLabel(SeekBarLabel firstLabel) {
        if (slideProps.shouldShowSliderValue()) {
            firstLabel.setText(String.valueOf(slideProps.getMinValue()));
        } else if (hasTickValues()) {
            Object value = slideProps.getTickValues().get(0);
            firstLabel.setText(value.toString());
        }
    }

    /**
     * Step mode returns the number of steps, which equals the bar's max; tick mode returns the
     * tick count; otherwise -1.
     */
    private int getLabelCount() {
        if (slideProps.shouldShowSliderValue()) {
            return (slideProps.getMaxValue() - slideProps.getMinValue()) / slideProps.getStep();
        } else if (hasTickValues()) {
            return slideProps.getTickValues().size();
        }
        return -1;
    }

    /**
     * In step mode the stored string is a number such as "30"; in tick mode it is the tick's
     * toString().
     */
    private void updateSelectedTick() {
         slideProps.setSelectedTick(selectedLabel.getText().toString());
    }

    private void updatedSelectedLabelColor(SeekBarLabel selectedLabel) {
        selectedLabel.setTextColor(Color.BLACK);
    }

    private void updateUnSelectedLabelColor(SeekBarLabel selectedLabel) {
        selectedLabel.setTextColor(LABEL_NOT_SELECTED);
    }

    private boolean hasTickValues() {

        return slideProps.getTickValues() != null && slideProps.getTickValues().size() > 0;
    }

    /**
     * min + step * i, e.g. min 0, step 5 at position 3 gives "15".
     */
    private String getStepValue(int i) {
        int minValue = slideProps.getMinValue() + slideProps.getStep() * i;
        return String.valueOf(minValue);
    }

    private boolean isLastItem(int i) {
        return slideProps.getMinValue() + slideProps.getStep() * i == slideProps.getMaxValue();
    }

    private float getXOfMiddleLabel(SeekBarLabel lblSlide, int seekBarPosition, float labelXPoint) {
        // measure(0, 0) passes unspecified specs, so getMeasuredWidth gives the text's natural
        // width before any layout pass.
        lblSlide.measure(0, 0); //must call measure!
        return getXOfMiddleLabel(lblSlide, seekBarPosition, labelXPoint, 0);
    }

    /**
     * thumbWidth is 0 when called from the three-argument overload.
     */
    private float getXOfMiddleLabel(SeekBarLabel lblSlide, int seekBarPosition, float labelXPoint, float thumbWidth) {
        float labelXPosition;
        int labelPositionCompensator = 0;

        // Positions whose step product is below half of max are shifted 25 px right. With step 10
        // and max 100, positions 0 to 4 (40 < 50) get the shift, while position 5 does not.
        if (seekBarPosition * slideProps.getStep() < (slideProps.getMaxValue() / 2)) {
            labelPositionCompensator = 25;
        }
        // Centres the label on the point: a 40 px wide label at x 200 starts at 180, or at 205
        // with the shift.
        labelXPosition = (labelXPoint - (lblSlide.getMeasuredWidth() / 2)) + labelPositionCompensator - thumbWidth;
        return labelXPosition;
    }

    private float getXOfLastLabel(SeekBarLabel lblSlide, float labelXPoint) {
        lblSlide.measure(0, 0); //must call measure!
        float labelXPosition = (labelXPoint - (lblSlide.getMeasuredWidth()));
        return labelXPosition;
    }

    /**
     * The usable width excludes the thumb offset on both sides. With width 600, thumb offset 20,
     * max 10 and position 3: (600 − 40) × 3 / 10 = 168, plus the bar's x of 0 and half the offset
     * (10), gives 178. The bar's max is the divisor and must not be 0.
     */
    private float getSeekBarPointX(SeekBar seekBar, int position) {
        int seekBarWidth = seekBar.getWidth() - 2 * seekBar.getThumbOffset();
        int seekBarAdjustForThumbWidth = position * seekBarWidth / seekBar.getMax();
        float seekBarStartPoint = seekBar.getX();
        return seekBarStartPoint + seekBarAdjustForThumbWidth + seekBar.getThumbOffset() / 2;
    }

    /**
     * Text label sized to its content and styled with the seek bar label appearance.
     */
    private class SeekBarLabel extends AppCompatTextView {

        public SeekBarLabel(Context context) {
            super(context);
            setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // setTextAppearance(int) exists only from API 23 (M), so older versions use the
            // Context overload.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                //noinspection deprecation
                super.setTextAppearance(context,
                        R.style.GuideSeekBarLabelDefault_GuideSeekBarLabel);
            } else {
                super.setTextAppearance(
                           R.style.GuideSeekBarLabelDefault_GuideSeekBarLabel);
            }
        }
    }

    /**
     * The first label is offset 20 px right of the bar's starting point.
     */
    private float getXOfFirstLabel(float labelXPoint) {
        float labelPositionFix = 20.0f;
        return labelXPoint + labelPositionFix;
    }

    /**
     * GONE removes the slider from layout rather than only hiding it.
     */
    public void setVisibilityState(boolean state) {
        setVisibility(state ? VISIBLE : GONE);
    }

    @Override
    public void onVisibilityChange() {
        // The props must carry a visibility rule; its guard is evaluated against this slider's
        // engine, and the result picks VISIBLE or GONE.
        setVisibilityState(checkCondition(slideProps.getVisible().getGuard()));
    }

    private boolean checkCondition(String condition) {
        return EngineManager.getEngineManager()
                .evaluateLogicalExpression(condition, slideProps.getEngine());
    }

    @Override
    public void onEnabledState() {
        // Enabling re-enables dragging and clears the props' force-disable flag; onForceDisable
        // does the reverse.
        seekBar.setEnabled(true);
        slideProps.setForceDisable(false);
    }

    @Override
    public void onForceDisable() {
        seekBar.setEnabled(false);
        slideProps.setForceDisable(true);
    }
}
