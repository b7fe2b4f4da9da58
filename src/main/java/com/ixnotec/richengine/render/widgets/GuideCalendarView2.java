/*
 * Wraps the platform android.widget.CalendarView, inflated from a layout, with an optional
 * heading. Dates move as month/day/year strings: getMilliTime turns the props' strings into
 * milliseconds for the range bounds and the initial date, and onSelectedDayChange writes each pick
 * back unpadded. Locking works by setting both the minimum and maximum date to the current
 * selection, so no other day can be chosen, and by dropping the date listener.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.store.nodestore.controls.CalendarProps;
import com.ixnotec.richengine.store.nodestore.controls.HeadingProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

import java.util.Calendar;

public class GuideCalendarView2 extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener, android.widget.CalendarView.OnDateChangeListener, EnableStateHandler.OnEnabledStateListener {
    private CalendarProps calendarProps;
    private android.widget.CalendarView calendarView;
    private final LinearLayout container;

    /**
     * The latest selected date string; onForceDisable pins the calendar to it.
     */
    private String currentSelectedDate;

    public GuideCalendarView2(final Context context, final PropsBase props) {
        super(context);

        calendarProps = (CalendarProps)props;

        setContainerLayoutParams();

        // Themed with the calendar container style and created before setLabel, which adds the
        // heading into it.
        container = new LinearLayout(new ContextThemeWrapper(context, R.style.GuideCalendarContainerDefault));

        setLabel();

        View layout = View.inflate(context, R.layout.guide_calendar_view, null);
        calendarView = (android.widget.CalendarView) layout.findViewById(R.id.guide_calendar);
        // The range bounds are applied first; then the selected date from the props is parsed and
        // shown, animated and centered.
        setRange();
        currentSelectedDate = calendarProps.getSelectedDate();
        long time = this.getMilliTime(currentSelectedDate);
        calendarView.setDate(time, true, true);
        container.addView(layout);
        addView(container);

        if (calendarProps.isForceDisable()) {
            // Setting min and max to the same instant leaves only the selected day selectable. No
            // listener or enable-state registration is made in this case.
            calendarView.setMinDate(time);
            calendarView.setMaxDate(time);
        } else {
            calendarView.setOnDateChangeListener(this);
            props.getEngine().getEnableStateHandler().setOnSubmitEvent(this);
        }

        this.setTag(R.id.STYLE_LOADED, true);
    }

    void setRange() {
        // An empty or null bound leaves that side of the range at the platform default.
        if (!TextUtils.isEmpty(calendarProps.getStartDate())) {
            calendarView.setMinDate(getMilliTime(calendarProps.getStartDate()));
        }
        if (!TextUtils.isEmpty(calendarProps.getEndDate())) {
            calendarView.setMaxDate(getMilliTime(calendarProps.getEndDate()));
        }
    }

    GuideHeadingView setLabel() {
        if (!TextUtils.isEmpty(calendarProps.getLabel())) {
            HeadingProps headingProps = new HeadingProps();
            headingProps.setText(calendarProps.getLabel());
            headingProps.setLevel(5);
            GuideHeadingView headingView = new GuideHeadingView(getContext(), headingProps);
            container.addView(headingView);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headingView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 20);
            return headingView;
        }

        return null;
    }

    @Override
    public void onSelectedDayChange(android.widget.CalendarView view, int year, int month, int dayOfMonth) {
        // CalendarView months are zero-based; the stored date uses 1-based months
        currentSelectedDate = (month + 1) + "/" + dayOfMonth + "/" + year;
        // Stored without zero padding: month index 0 and day 5 give "1/5/" followed by the year.
        calendarProps.setSelectedDate(currentSelectedDate);
    }

    long getMilliTime(String date) {
        // Expects month, day and year separated by '/'; fewer than three parts or non-numeric
        // parts throw during indexing or parsing.
        String[] dateValues = date.split("/");
        int month = Integer.parseInt(dateValues[0]);
        int day = Integer.parseInt(dateValues[1]);
        int year = Integer.parseInt(dateValues[2]);
        // Starts from the current instant and replaces only year, month and day, so the time of
        // day stays the current one. The month is shifted to zero-based, so "12/…" sets MONTH to
        // 11.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month-1);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
        return mCalendar.getTimeInMillis();
    }

    public void setVisibilityState(boolean visibilityState) {
        this.setVisibility(visibilityState ? VISIBLE : GONE);
    }

    @Override
    public void onVisibilityChange() {
        // The guard is evaluated by the engine; true makes the widget VISIBLE and false makes it
        // GONE.
        setVisibilityState(checkCondition(calendarProps.getVisible().getGuard()));
    }

    private boolean checkCondition(String guard) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(guard, calendarProps.getEngine());
    }

    @Override
    public void onForceDisable() {
        // Pins the calendar to the last selected date, removes the listener so later changes are
        // not written to the props, and records the disabled state in the props.
        long time = this.getMilliTime(currentSelectedDate);
        calendarView.setMinDate(time);
        calendarView.setMaxDate(time);
        calendarView.setOnDateChangeListener(null);
        this.calendarProps.setForceDisable(true);
    }

    protected void setContainerLayoutParams() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onEnabledState() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
