/*
 * Builds a vertical calendar widget out of an optional heading, an optional row of text inputs
 * built from the control description, and a CalendarView configured from CalendarProps. Day clicks
 * and range updates format the dates as zero-padded month/day/four-digit-year strings, write them
 * back into the props and copy them into the bound inputs. Which inputs get bound depends on how
 * many children the generated input container has: two become range start and end fields, and one
 * becomes the single selected-date field. The widget registers with the engine's enable-state and
 * visibility handlers. Going GONE clears the inputs, restores the default date and resets the
 * calendar.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.render.DynamicView;
import com.ixnotec.richengine.render.containers.ShortInputContainer;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.CalendarProps;
import com.ixnotec.richengine.store.nodestore.controls.HeadingProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class GuideCalendarView extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener, EnableStateHandler.OnEnabledStateListener {
    /**
     * Shared by every instance and used for both single and range dates, so all stored date
     * strings have the same zero-padded form.
     */
    private static final DateFormat selectedDateFormat = new SimpleDateFormat("MM/dd/yyyy");
    private final CalendarView calendarView;
    private CalendarProps calendarProps;
    /**
     * Bound only when the generated input container has exactly one child; otherwise it stays
     * null, which is why every use checks for null.
     */
    private GuideShortInputView txtSelectedDate;
    /**
     * Bound together with txtEndDate only when the input container has exactly two children.
     */
    private GuideShortInputView txtStartDate;
    private GuideShortInputView txtEndDate;
    /**
     * Holds, in order, the heading, the input row and the calendar; the whole group is added to
     * this view as one child.
     */
    private final LinearLayout container;

    public GuideCalendarView(final Context context, final PropsBase props) {
        super(context);

        calendarProps = (CalendarProps) props;

        setContainerLayoutParams();

        // The container has to exist before setLabel, which adds the heading into it, so the
        // heading ends up first.
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setLabel();

        if (calendarProps.getControl() != null) {
            LinearLayout abovetextinput = new LinearLayout(context);
            WidgetUtil.setLinearLayoutVerticalLayoutParams(abovetextinput);
            container.addView(abovetextinput);

            // Fills abovetextinput with views for the control description, using a fresh map and
            // builder; the next line casts its first child to ShortInputContainer.
            DynamicView.createInlineBlockView(context, abovetextinput, new HashMap<String, Integer>(), new StringBuilder(), calendarProps.getControl());
            ShortInputContainer control = (ShortInputContainer) abovetextinput.getChildAt(0);

            // Two children means a range: both fields are force-disabled and auto date formatting
            // is turned off, and their text is set only by the range callback.
            if (control.getChildCount() == 2) {
                txtStartDate = (GuideShortInputView) control.getChildAt(0);
                txtEndDate = (GuideShortInputView) control.getChildAt(1);
                txtStartDate.shouldAutoFormatDate(false);
                txtEndDate.shouldAutoFormatDate(false);
                txtStartDate.onForceDisable();
                txtEndDate.onForceDisable();
            }

            // txtSelectedDate is assigned before setDefaultSelectedDate is called, because that
            // method does nothing while the field is null.
            if (control.getChildCount() == 1) {
                txtSelectedDate = (GuideShortInputView) control.getChildAt(0);
                txtSelectedDate.onForceDisable();
                txtSelectedDate.shouldAutoFormatDate(false);
                setDefaultSelectedDate();
            }
        }
        calendarView = new CalendarView.CalendarBuilder()
        .startDate(calendarProps.getStartDate())
        .endDate(calendarProps.getEndDate())
        .selectedDate(calendarProps.getSelectedDate())
        .disableWeekend(calendarProps.isAllowWeekends())
        .disable(calendarProps.isForceDisable())
                .rangeSelect(calendarProps.rangeSelect())
                .rangeStartDate(calendarProps.getRangeStartDate())
                .rangeEndDate(calendarProps.getRangeEndDate())
        .build(getContext());

        // A single-day click formats the date, stores it in the props and, when a selected-date
        // field is bound, shows the same string there.
        calendarView.setCalendarItemClickListener(new CalendarView.CalendarItemClickListener() {
            @Override
            public void onDayClicked(CalendarView.GuideDate date) {
                String selectedDate = selectedDateFormat.format(date.getDate());
                calendarProps.setSelectedDate(selectedDate);
                if (txtSelectedDate != null) {
                    txtSelectedDate.setText(selectedDate);
                }
            }
        });

        // calendarRangeItemClickListener is a field initializer, and those run after
        // super(context) but before this constructor body, so the listener is already non-null
        // here.
        setRangeUpdateListener();
        container.addView(calendarView);
        addView(container);

        // Only an enabled widget registers for enable-state events; a force-disabled one disables
        // its calendar right away and never registers.
        if (!calendarProps.isForceDisable()) {
            props.getEngine().getEnableStateHandler().setOnSubmitEvent(this);
        } else {
            calendarView.disable();
        }

        this.setTag(R.id.STYLE_LOADED, true);

        // The visibility listener is registered only when the props have a visibility rule, so
        // onVisibilityChange can read getVisible() without a null check.
        if (props.getVisible() != null) {
            props.getEngine().getVisibilityHandler().setOnVisibilityChangeListener(props.getVisible().getTrigger(), this);
        }
    }

    public void setEndDateText(String endDate){
        if (txtEndDate != null) {
            txtEndDate.setText(endDate);
        }
    }

    public void setStartDateText(String startDate){
        if (txtStartDate != null) {
            txtStartDate.setText(startDate);
        }
    }

    CalendarView.CalendarRangeItemClickListener calendarRangeItemClickListener = new CalendarView.CalendarRangeItemClickListener() {
        @Override
        public void onRangeUpdate(CalendarView.GuideDate startDate, CalendarView.GuideDate endDate) {
            // Both fields are cleared first, so a range with only a start, such as after the first
            // tap, shows an empty end field. Each end is stored and shown only when its date is
            // non-null.
            setStartDateText("");
            setEndDateText("");
            if (startDate.getDate()!= null){
                String selectedStartDate = selectedDateFormat.format(startDate.getDate());
                calendarProps.setRangeStartDate(selectedStartDate);
                setStartDateText(selectedStartDate);
            }
            if (endDate.getDate()!= null){
                String selectedEndDate = selectedDateFormat.format(endDate.getDate());
                calendarProps.setRangeEndDate(selectedEndDate);
                setEndDateText(selectedEndDate);
            }
        }
    };

    public void setDefaultSelectedDate() {
        // A null default date leaves the field as it is; the props are only read here, not
        // changed.
        if (calendarProps.getSelectedDate() != null && txtSelectedDate!=null){
            txtSelectedDate.setText(calendarProps.getSelectedDate());
        }
    }

    /**
     * Adds a level-5, left-aligned heading with a 20 px bottom margin when the label is non-empty.
     * Otherwise it adds nothing and returns null.
     */
    GuideHeadingView setLabel() {
        if (!TextUtils.isEmpty(calendarProps.getLabel())) {
            HeadingProps headingProps = new HeadingProps();
            headingProps.setText(calendarProps.getLabel());
            headingProps.setLevel(5);
            GuideHeadingView headingView = new GuideHeadingView(getContext(), headingProps);
            headingView.setTextAlignment("left");
            container.addView(headingView);
            // The params are read after addView, which gives the heading LinearLayout params if it
            // has none, so the cast holds.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headingView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 20);
            return headingView;
        }

        return null;
    }

    public void setVisibilityState(boolean visibilityState) {
        this.setVisibility(visibilityState ? VISIBLE : GONE);
    }

    @Override
    public void onVisibilityChange() {
        // The engine evaluates the guard expression; true shows the widget and false sets it to
        // GONE, which triggers the reset in onVisibilityChanged.
        setVisibilityState(checkCondition(calendarProps.getVisible().getGuard()));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Only GONE resets; INVISIBLE keeps the state. The callback also fires when an ancestor's
        // visibility changes, and visibility is then that ancestor's new value. The inputs are
        // cleared before the default date is written back, and the range listener is attached
        // again before the calendar is reset.
        if(visibility == GONE) {
            resetInputBox();
            setDefaultSelectedDate();
            setRangeUpdateListener();
            calendarView.reset();
        }
    }

    public void setRangeUpdateListener(){
        calendarView.setCalendarRangeItemClickListener(calendarRangeItemClickListener);
    }

    private void resetInputBox() {
        if (txtSelectedDate != null) {
            // Each bound input runs its own visibility handler, which the reset path relies on to
            // clear its text.
            txtSelectedDate.onVisibilityChange();
        }
        if (txtStartDate != null) {
            txtStartDate.onVisibilityChange();
        }
        if (txtEndDate != null) {
            txtEndDate.onVisibilityChange();
        }
    }

    private boolean checkCondition(String guard) {
        // The guard is evaluated against the engine that owns this calendar's props.
        return EngineManager.getEngineManager().evaluateLogicalExpression(guard, calendarProps.getEngine());
    }

    @Override
    public void onEnabledState() {
        calendarView.enable();
    }

    @Override
    public void onForceDisable() {
        calendarView.disable();
        // Records the disabled state in the props as well, so state built later from the props
        // sees it.
        this.calendarProps.setForceDisable(true);
    }

    /**
     * Runs before the container is built, making this view a vertical, full-width, wrap-height
     * layout.
     */
    protected void setContainerLayoutParams() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
