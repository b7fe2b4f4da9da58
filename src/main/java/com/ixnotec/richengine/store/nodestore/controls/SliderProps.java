/*
 * Holds a slider's range, step, optional tick labels and the tick the user chose. The chosen
 * tick's text is the output and the validator's input, and reset clears it.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;
import java.util.ArrayList;

/**
 * A slider from minValue to maxValue in steps; tickValues, when given, label the ticks, and the chosen label is the selected tick.
 */
public class SliderProps extends PropsBase {
    private int minValue;
    /**
     * With the default minimum of 0 and step of 1, the slider runs from 0 to 100 in steps of 1.
     */
    private int maxValue = 100;
    private int step = 1;
    /**
     * Objects, so a tick label may be of any type; null until setTickValue or setTickValues is
     * called.
     */
    private ArrayList<Object> tickValues;
    private boolean showSliderValue;
    private String selectedTick;

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public ArrayList<Object> getTickValues() {
        return tickValues;
    }

    public void setTickValues(ArrayList<Object> tickValues) {
        this.tickValues = tickValues;
    }

    public void setShowSliderValue(boolean showSliderValue) {
        this.showSliderValue = showSliderValue;
    }

    public String getSelectedTick() {
        return selectedTick;
    }

    public void setSelectedTick(String selectedTick) {
        this.selectedTick = selectedTick;
    }

    public boolean shouldShowSliderValue() {
        return showSliderValue;
    }

    /**
     * Creates the list on first use, so a slider given no ticks keeps tickValues null.
     */
    public void setTickValue(Object tickValue) {
        if (tickValues == null) {
            tickValues = new ArrayList<>();
        }
        tickValues.add(tickValue);
    }

    @Override
    public ValidationResult executeValidation() {
        // A missing tick is passed as "", so the validator always gets a non-null string.
        return getValidator() == null ? null : getValidator().runValidation(selectedTick == null ? "" : selectedTick);
    }

    @Override
    public void reset() {
        selectedTick = null;
    }

    @Override
    public String getOutputText() {
        return selectedTick;
    }
}
