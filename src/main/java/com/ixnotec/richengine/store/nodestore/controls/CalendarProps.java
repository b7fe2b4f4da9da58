/*
 * Holds a date picker's settings and selection as plain strings (default, selected, start, end and
 * range bounds) plus weekend and range-select flags. The selected date is the output text, and
 * both setting the default and resetting put the selection back to the default.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.Control;
import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

public class CalendarProps extends PropsBase
{
    /**
     * The value reset returns the selection to; null until setDefaultDate runs.
     */
    private String defaultDate;
    private String selectedDate;
    private String startDate;
    private String endDate;
    private boolean allowWeekends;
    private boolean hasRangeSelect;
    private String rangeStartDate;
    private String rangeEndDate;
    /**
     * Only stored and returned here.
     */
    private Control control;

    /**
     * Restores the selection to the default, or to null if no default was ever set.
     */
    @Override
    public void reset()
    {
        selectedDate = this.defaultDate;
    }

    public void setDefaultDate(String date)
    {
        defaultDate = date;
        // Also sets the selection so a freshly parsed calendar starts on its default.
        selectedDate = defaultDate;
    }

    /**
     * The chosen date string is the control's output, returned as stored with no reformatting.
     */
    @Override
    public String getOutputText()
    {
        return getSelectedDate();
    }

    public void setSelectedDate(String date)
    {
        selectedDate = date;
    }

    public String getSelectedDate()
    {
        return selectedDate;
    }

    public void setStartDate(String date) { startDate = date; }

    public String getStartDate() { return startDate; }
    
    public void setEndDate(String date) { endDate = date; }

    public String getEndDate() { return endDate; }

    public void allowWeekends(boolean allowed)
    {
        allowWeekends = allowed;
    }

    public boolean isAllowWeekends()
    {
        return allowWeekends;
    }

    public void shouldRangeSelect(boolean selected) { hasRangeSelect = selected; }

    public boolean rangeSelect() { return hasRangeSelect; }

    public void setRangeStartDate(String date)
    {
        this.rangeStartDate = date;
    }

    public String getRangeStartDate()
    {
        return this.rangeStartDate;
    }

    public void setRangeEndDate(String date)
    {
        this.rangeEndDate = date;
    }

    public String getRangeEndDate()
    {
        return this.rangeEndDate;
    }

    public void setControl(Control control)
    {
        this.control = control;
    }

    public Control getControl()
    {
        return control;
    }

    @Override
    public ValidationResult executeValidation()
    {
        return null;
    }
}
