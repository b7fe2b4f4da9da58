/*
 * Holds a time picker's slot range, step, format and current pick, and reports the pick as JSON,
 * as output text and to the inherited validator. The range fields are plain configuration; nothing
 * here builds slots from them, so selectedIndex and selectedTime are set separately and no check
 * keeps them consistent. reset returns both to the no-pick state.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

/**
 * Time slots from the start to the end time, every step minutes, in a "12" or "24" hour format; one can be picked.
 */
public class TimePickerProps extends PropsBase {
    private int startHour = 9;
    private int startMinute;
    private int endHour = 17;
    private int endMinute;
    private int step = 30;
    private String format = "24";
    private String alignment;
    /**
     * -1 means no slot is picked; reset restores it.
     */
    private int selectedIndex = -1;
    private String selectedTime;

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public String getSelectedTime() {
        return selectedTime;
    }

    public void setSelectedTime(String selectedTime) {
        this.selectedTime = selectedTime;
    }

    /**
     * The picked slot as JSON: its index and time.
     */
    public String getSnapShot() {
        // org.json drops a key whose value is put as null, so with nothing picked the snapshot is
        // {"index":-1} with no time key.
        org.json.JSONObject snapshot = new org.json.JSONObject();
        try {
            snapshot.put("index", selectedIndex);
            snapshot.put("time", selectedTime);
        } catch (org.json.JSONException e) {
            // Rethrown unchecked so the method declares no checked exception.
            throw new IllegalStateException(e);
        }
        return snapshot.toString();
    }

    @Override
    public ValidationResult executeValidation() {
        // Without a validator this returns null rather than a passing result, so callers must
        // handle null; a missing time is validated as the empty string, so a rule such as a
        // Pattern sees "" and not null.
        return getValidator() == null ? null : getValidator().runValidation(selectedTime == null ? "" : selectedTime);
    }

    @Override
    public void reset() {
        selectedIndex = -1;
        selectedTime = null;
    }

    @Override
    public String getOutputText() {
        // Null until a time is set and again after reset.
        return selectedTime;
    }
}
