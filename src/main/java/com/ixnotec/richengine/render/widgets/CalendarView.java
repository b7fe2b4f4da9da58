/*
 * Builds a month-grid date picker from a CalendarBuilder. The builder parses date strings, and the
 * private constructor inflates the layout, wires the click handlers and calls init, which copies
 * the builder's values before refresh fills the grid. Each refresh rebuilds a list of GuideDate
 * cells for currentDate's month, marking days outside the bounds, the selected day, the range ends
 * and the days between them, and hands the list to a new CalendarAdapter that styles each cell.
 * The prev and next buttons move currentDate by one month, and isOutOfRange steps back when a move
 * passes startDate or endDate. Grid clicks either pick a single day for CalendarItemClickListener
 * or drive a start/end range state machine that is reported to CalendarRangeItemClickListener.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.ixnotec.chat.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarView extends LinearLayout {
    private static final String DEFAULT_DATE_FORMAT = "MMMM yyyy";
    /**
     * Markers stored in currentAction so isOutOfRange knows which bound to check; their values
     * only need to differ from each other and from the initial zero.
     */
    private static final int PREVIOUS_MONTH = 131;
    private static final int NEXT_MONTH = 132;
    /**
     * Read from the resources during construction, and applied to the Saturday and Sunday headers
     * when weekends are not allowed.
     */
    private final int DISABLE_COLOR = getContext().getResources().getColor(R.color.out_of_range);

    // format of the month title
    private String dateFormat = DEFAULT_DATE_FORMAT;
    // current displayed month
    private Calendar currentDate = Calendar.getInstance();
    // Today Date
    private Calendar today = Calendar.getInstance();
    /**
     * Day-inclusive bounds: days before startDate in its own month and days after endDate in its
     * own month are marked not in range, and navigation stops at their months. Null means no bound
     * on that side.
     */
    private Calendar startDate;
    private Calendar endDate;
    /**
     * Single-selection day from the builder; in single mode it is replaced by the clicked cell's
     * calendar.
     */
    private Calendar selectedDate;
    /**
     * Range ends; rangeStartGuideDate and rangeEndGuideDate are reused wrappers that are refreshed
     * from these before each range broadcast.
     */
    private Calendar rangeStartDate;
    private Calendar rangEndDate;
    private GuideDate rangeStartGuideDate;
    private GuideDate rangeEndGuideDate;
    // event handling
    private CalendarItemClickListener eventHandler;
    private CalendarRangeItemClickListener rangeEventHandler;
    // Builder
    private CalendarBuilder calendarBuilder;
    // internal components
    private ImageView btnPrev;
    private ImageView btnNext;
    private TextView txtDate;
    private TextView txtSaturday;
    private TextView txtSunday;
    private GuideGrid grid;
    private View currentSelected;
    /**
     * Last navigation direction, zero until the first prev or next click; isOutOfRange checks
     * bounds only for the direction recorded here.
     */
    private int currentAction;
    private boolean hasRangeSelect;
    private boolean areWeekendAllowed;
    /**
     * Range selection state: neither set, start only, or both; see onRangeSelection for the
     * transitions.
     */
    private boolean isStartRangeSelected;
    private boolean isEndRangeSelected;
    /**
     * Set from the builder or by disable/enable; it blocks all grid clicks and greys the text of
     * every cell.
     */
    private boolean forceDisable;

    /**
     * Inflation and view lookup must come before assignClickHandlers, which attaches listeners to
     * the found views, and init must run last because refresh writes to grid and txtDate.
     */
    private CalendarView(Context context, CalendarBuilder calendarBuilder) {
        super(context);

        this.calendarBuilder = calendarBuilder;

        // load the layout
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_calendar, this);
        assignUiElements();
        assignClickHandlers();
        init();
    }

    /**
     * Reloads every builder value, so reset returns the dates, the range and the flags to what was
     * built. The GuideDate wrappers are created here so broadcastRange always has objects to
     * refresh.
     */
    private void init() {
        this.startDate = calendarBuilder.startDate;
        this.endDate = calendarBuilder.endDate;
        this.selectedDate = calendarBuilder.selectedDate;
        this.areWeekendAllowed = calendarBuilder.areWeekendAllowed;
        this.forceDisable = calendarBuilder.disable;
        this.hasRangeSelect = calendarBuilder.hasRangeSelect;
        this.rangeStartDate = calendarBuilder.rangeStartDate;
        this.rangEndDate = calendarBuilder.rangEndDate;
        this.rangeStartGuideDate = new GuideDate(this.rangeStartDate);
        this.rangeEndGuideDate = new GuideDate(this.rangEndDate);

        updateCurrentDate();

        refresh();
    }

    /**
     * A selected date decides the first month shown. Otherwise, if today's month is past endDate's
     * month, the end month is shown. If startDate is later than today, its month is shown. With
     * none of these, currentDate keeps its month.
     */
    private void updateCurrentDate() {
        if (selectedDate != null) {
            this.currentDate = (Calendar) selectedDate.clone();
        } else if (isEndDateBeforeCurrentDate()) {
            this.currentDate = (Calendar) endDate.clone();
        } else if (startDate != null && startDate.after(currentDate)) {
            this.currentDate = (Calendar) startDate.clone();
        }
    }

    /**
     * Compares year and month only, so the day of month never matters. For example, with
     * currentDate in June and endDate in March of the same year, the year check fails, but month 5
     * > 2 returns true.
     */
    private boolean isEndDateBeforeCurrentDate() {
        if (endDate != null) {
            int currentMonth = currentDate.get(Calendar.MONTH);
            int currentYear = currentDate.get(Calendar.YEAR);

            int endDateMonth = endDate.get(Calendar.MONTH);
            int endDateYear = endDate.get(Calendar.YEAR);

            if (currentYear > endDateYear) {
                return true;
            }

            if (currentYear == endDateYear && currentMonth > endDateMonth) {
                return true;
            }
        }

        return false;
    }

    private void assignUiElements() {

        // layout is inflated, assign local variables to components
        btnPrev = (ImageView) findViewById(R.id.calendar_prev_button);
        btnNext = (ImageView) findViewById(R.id.calendar_next_button);
        txtDate = (TextView) findViewById(R.id.calendar_date_display);
        txtSaturday = (TextView) findViewById(R.id.sat);
        txtSunday = (TextView) findViewById(R.id.sun);
        grid = (GuideGrid) findViewById(R.id.calendar_grid);
        grid.setExpanded(true);
    }

    private void assignClickHandlers() {
        // Each button records its direction, then moves currentDate by one month before refresh;
        // refresh may undo the move if it leaves the allowed months.
        InstrumentationCallbacks.setOnClickListenerCalled(btnNext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAction = NEXT_MONTH;
                currentDate.add(Calendar.MONTH, 1);
                refresh();
            }
        });

        InstrumentationCallbacks.setOnClickListenerCalled(btnPrev, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAction = PREVIOUS_MONTH;
                currentDate.add(Calendar.MONTH, -1);
                refresh();
            }
        });

        // Guards run in order: nothing happens without a listener, while disabled, on a cell
        // outside the bounds, on a padding cell, or on a weekend when weekends are blocked.
        // Padding cells keep isDateInRange true, so the null-date check is what stops them.
        InstrumentationCallbacks.setOnItemClickListenerCalled(grid, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //handle item click
                if (eventHandler == null && rangeEventHandler == null) {
                    return;
                }

                if (forceDisable) {
                    return;
                }

                if (((GuideDate) parent.getItemAtPosition(position)).isDateInRange == false) {
                    return;
                }

                if (((GuideDate) parent.getItemAtPosition(position)).getDate() == null) {
                    return;
                }

                if (areWeekendAllowed == false && ((GuideDate) parent.getItemAtPosition(position)).isWeekend) {
                    return;
                }

                // In range mode the single-day listener is never called; the range is updated
                // first and then reported.
                if (hasRangeSelect) {
                    onRangeSelection(parent, position);
                    broadcastRange();
                    return;
                }

                if (eventHandler != null) {
                    GuideDate date = (GuideDate) parent.getItemAtPosition(position);
                    // Stores the cell's own calendar clone, then moves the selected background
                    // from the previous view to the clicked one. currentSelected may also have
                    // been set by the adapter while it drew the built-in selected day.
                    selectedDate = date.calendar;
                    eventHandler.onDayClicked(date);
                    if (currentSelected != null) {
                        currentSelected.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_calendar_item));
                    }
                    view.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_calendar_item_selected));
                    currentSelected = view;
                }
            }
        });
    }

    /**
     * Refreshes the two reused GuideDate wrappers from the current range fields, so the listener
     * receives the same instances every time. The end wrapper holds a null date while only a start
     * is chosen.
     */
    public void broadcastRange() {
        if (hasRangeSelect && rangeEventHandler != null) {
            rangeStartGuideDate.refresh(rangeStartDate);
            rangeEndGuideDate.refresh(rangEndDate);
            rangeEventHandler.onRangeUpdate(rangeStartGuideDate, rangeEndGuideDate);
        }
    }

    /**
     * Works as a three-state machine. With nothing chosen, the click sets the start. With only a
     * start, a strictly later day becomes the end, and the same or an earlier day restarts the
     * range there. With both chosen, the flags are cleared and the method recurses once, so the
     * click becomes a new start. For example, with the start on the 10th, a click on the 4th makes
     * the 4th the new start and leaves the end null.
     */
    public void onRangeSelection(AdapterView<?> parent, int position) {

        if (isStartRangeSelected == false && isEndRangeSelected == false) {
            onRangeStartDateSelected(parent, position);
        } else if (isStartRangeSelected && isEndRangeSelected == false) {
            GuideDate date = (GuideDate) parent.getItemAtPosition(position);
            if (date.calendar.after(rangeStartDate)) {
                rangEndDate = date.calendar;
                isEndRangeSelected = true;
                refresh();
            } else {
                // start again
                onRangeStartDateSelected(parent, position);
            }
        } else if (isStartRangeSelected && isEndRangeSelected) {
            isStartRangeSelected = false;
            isEndRangeSelected = false;
            onRangeSelection(parent, position);
        }
    }

    /**
     * Clears the end so a new range begins at the clicked day; refresh then draws only the start
     * marker.
     */
    public void onRangeStartDateSelected(AdapterView<?> parent, int position) {
        rangeStartDate = ((GuideDate) parent.getItemAtPosition(position)).calendar;
        rangEndDate = null;
        rangeEndGuideDate.refresh(null);

        isStartRangeSelected = true;
        refresh();
    }


    /**
     * Both methods rebuild the grid so the greyed text follows the new state.
     */
    public void disable() {
        forceDisable = true;
        refresh();
    }

    public void enable() {
        forceDisable = false;
        refresh();
    }

    /**
     * Rebuilds the month from scratch: a working clone walks forward from the first day while
     * currentDate itself stays on the shown month. When isOutOfRange rejects the month, it has
     * already moved currentDate back, and the previous grid and title stay as they were.
     */
    private void refresh() {

        // Reload current months data

        ArrayList<GuideDate> cells = new ArrayList<>();
        Calendar calendar = (Calendar) currentDate.clone();
        int month = currentDate.get(Calendar.MONTH);
        //correct currentDate if going beyond the required range
        if (isOutOfRange(month)) return;

        // determine the cell for current month's beginning
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK counts from Sunday as 1, so a month whose first day is a Wednesday (4) gets
        // three empty leading cells.
        int monthBeginningCell = calendar.get(Calendar.DAY_OF_WEEK);

        // pad empty cells before the first day of the month
        int day = 1;
        while (day < monthBeginningCell) {
            cells.add(new GuideDate(null));
            ++day;
        }

        // fill cells
        while (calendar.get(Calendar.MONTH) == month) {
            if (month == calendar.get(Calendar.MONTH)) {
                GuideDate gDateNew = new GuideDate(calendar);
                int tmpMonth = calendar.get(Calendar.MONTH);
                int tmpYear = calendar.get(Calendar.YEAR);
                int tmpDay = calendar.get(Calendar.DAY_OF_MONTH);

                // Bounds only affect the months that contain them; other months inside the bounds
                // stay fully in range.
                if (startDate != null) {
                    if (startDate.get(Calendar.MONTH) == tmpMonth && startDate.get(Calendar.YEAR) == tmpYear) {
                        if (tmpDay < startDate.get(Calendar.DAY_OF_MONTH)) {
                            gDateNew.isDateInRange = false;
                        }
                    }
                }

                if (endDate != null) {
                    if (endDate.get(Calendar.MONTH) == tmpMonth && endDate.get(Calendar.YEAR) == tmpYear) {
                        if (tmpDay > endDate.get(Calendar.DAY_OF_MONTH)) {
                            gDateNew.isDateInRange = false;
                        }
                    }
                }

                if (selectedDate != null) {
                    if (selectedDate.get(Calendar.MONTH) == tmpMonth && selectedDate.get(Calendar.YEAR) == tmpYear && selectedDate.get(Calendar.DAY_OF_MONTH) == tmpDay) {
                        gDateNew.isSelectedDate = true;
                    }
                }
                // A day gets at most one range flag, with start taking precedence over end.
                // isInRange excludes both ends and is false while either end is null, because
                // Calendar.after and before return false for a null argument.
                if (hasRangeSelect) {
                    if (rangeStartDate != null && gDateNew.sameDate(rangeStartDate)) {
                        gDateNew.isRangeStartDate = true;
                    } else if (rangEndDate != null && gDateNew.sameDate(rangEndDate)) {
                        gDateNew.isRangeEndDate = true;
                    } else if (gDateNew.isInRange(rangeStartDate, rangEndDate)) {
                        gDateNew.isDateInSelectedRange = true;
                    }
                }

                cells.add(gDateNew);

            } else if (month != calendar.get(Calendar.MONTH)) {
                cells.add(new GuideDate(null));
            }
            calendar.add(Calendar.DATE, 1);
        }

        // update grid
        grid.setAdapter(new CalendarAdapter(getContext(), cells));

        // update title
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        txtDate.setText(sdf.format(currentDate.getTime()));

        if (areWeekendAllowed == false) {
            txtSaturday.setTextColor(DISABLE_COLOR);
            txtSunday.setTextColor(DISABLE_COLOR);
        }
    }

    /**
     * Only the direction just taken is checked, so an initial month chosen by updateCurrentDate is
     * never rejected here. On a violation, currentDate moves one month back toward the bound.
     * Example: with startDate in March, a prev click from March gives February of the same year;
     * month 1 < 2, so currentDate returns to March and true is returned.
     */
    private boolean isOutOfRange(int myMonth) {
        if (currentAction == PREVIOUS_MONTH && startDate != null) {
            if (currentDate.get(Calendar.YEAR) < startDate.get(Calendar.YEAR)) {
                currentDate.add(Calendar.MONTH, 1);
                return true;
            }
            if (currentDate.get(Calendar.YEAR) == startDate.get(Calendar.YEAR) && myMonth < startDate.get(Calendar.MONTH)) {
                currentDate.add(Calendar.MONTH, 1);
                return true;
            }
        }

        if (currentAction == NEXT_MONTH && endDate != null) {
            if (currentDate.get(Calendar.YEAR) > endDate.get(Calendar.YEAR)) {
                currentDate.add(Calendar.MONTH, -1);
                return true;
            }

            if (currentDate.get(Calendar.YEAR) == endDate.get(Calendar.YEAR) && myMonth > endDate.get(Calendar.MONTH)) {
                currentDate.add(Calendar.MONTH, -1);
                return true;
            }
        }
        return false;
    }

    /**
     * Assign event handler to be passed needed events.
     *
     * @param calendarItemClickListener
     */
    public void setCalendarItemClickListener(CalendarItemClickListener calendarItemClickListener) {
        this.eventHandler = calendarItemClickListener;
    }

    /**
     * Broadcasts at once so the listener learns of a range already supplied by the builder.
     */
    public void setCalendarRangeItemClickListener(CalendarRangeItemClickListener calendarRangeItemClickListener) {
        this.rangeEventHandler = calendarRangeItemClickListener;
        broadcastRange();
    }

    /**
     * Calls init, which re-reads the builder's values and rebuilds the grid.
     */
    public void reset() {
        init();
    }

    /**
     * This interface defines what events the calendar can fire and defines handler
     * methods that parent container must implement.
     */
    public interface CalendarItemClickListener {
        void onDayClicked(GuideDate date);
    }

    public interface CalendarRangeItemClickListener {
        void onRangeUpdate(GuideDate rangeStartDate, GuideDate rangeEndDate);
    }


    /**
     * The Static Builder
     */
    public static class CalendarBuilder {

        private Calendar startDate;
        private Calendar endDate;
        private Calendar rangeStartDate;
        private Calendar rangEndDate;
        private Calendar selectedDate;

        /**
         * Pattern used by parseDate for every date setter: numeric month, day and four-digit year
         * separated by slashes.
         */
        private String rangeDateFormat = "MM/dd/yyyy";
        private boolean areWeekendAllowed = true;
        private boolean disable;
        private boolean hasRangeSelect;

        /**
         * Each date setter ignores a null or empty string and keeps the earlier value; a string
         * that fails to parse stores null instead.
         */
        public CalendarBuilder startDate(String date) {
            if (TextUtils.isEmpty(date)) {
                return this;
            }
            this.startDate = parseDate(date);
            return this;
        }

        public CalendarBuilder endDate(String date) {
            if (TextUtils.isEmpty(date)) {
                return this;
            }
            this.endDate = parseDate(date);
            return this;
        }

        public CalendarBuilder selectedDate(String date) {
            if (TextUtils.isEmpty(date)) {
                return this;
            }
            this.selectedDate = parseDate(date);
            return this;
        }

        /**
         * The argument is stored as areWeekendAllowed, so passing false makes weekend cells grey
         * and unclickable.
         */
        public CalendarBuilder disableWeekend(boolean areWeekendAllowed) {
            this.areWeekendAllowed = areWeekendAllowed;
            return this;
        }

        public CalendarBuilder disable(boolean disable) {
            this.disable = disable;
            return this;
        }

        public CalendarBuilder rangeSelect(boolean hasRangeSelect) {
            this.hasRangeSelect = hasRangeSelect;
            return this;
        }

        public CalendarBuilder rangeStartDate(String date) {
            if (TextUtils.isEmpty(date)) {
                return this;
            }
            this.rangeStartDate = parseDate(date);
            return this;
        }

        public CalendarBuilder rangeEndDate(String date) {
            if (TextUtils.isEmpty(date)) {
                return this;
            }
            this.rangEndDate = parseDate(date);
            return this;
        }

        /**
         * Each call builds a new view from the builder's current values; the view keeps the
         * builder and re-reads it on reset.
         */
        public CalendarView build(Context context) {
            return new CalendarView(context, this);
        }

        /**
         * Returns a GregorianCalendar at the parsed moment, or null after printing the stack trace
         * when the text does not match rangeDateFormat.
         */
        private final Calendar parseDate(String sDate) {
            SimpleDateFormat sdf = new SimpleDateFormat(rangeDateFormat);
            try {
                Date date = sdf.parse(sDate);
                Calendar cal = new GregorianCalendar();
                cal.setTime(date);
                return cal;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Inflates day cells as TextViews and styles each one from its GuideDate flags. Later steps
     * overwrite earlier ones, so range backgrounds replace the selected background and today's
     * colour is applied last.
     */
    private class CalendarAdapter extends ArrayAdapter<GuideDate> {

        private final int LIGHT_BACKGROUND_COLOR = Color.parseColor("#f3f3f3");
        private final int DARK_BACKGROUND_COLOR = Color.parseColor("#d8d8d8");
        private LayoutInflater inflater;

        public CalendarAdapter(Context context, ArrayList<GuideDate> days) {
            super(context, R.layout.control_calendar_day, days);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A recycled view is reused as given.
            if (view == null) {
                view = inflater.inflate(R.layout.control_calendar_day, parent, false);
            }

            GuideDate gDate = getItem(position);

            // Padding cells show a blank and skip all styling.
            if (gDate.getDate() == null) {
                ((TextView) view).setText(" ");
                return view;
            }

            if (gDate.isDateInRange == false) {
                ((TextView) view).setTextColor(getResources().getColor(R.color.out_of_range));
            }

            // Records the drawn selected cell so a later click can clear its background.
            if (gDate.isSelectedDate) {
                currentSelected = view;
                view.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_calendar_item_selected));
            }
            if (areWeekendAllowed == false && gDate.isWeekend) {
                ((TextView) view).setTextColor(getResources().getColor(R.color.out_of_range));
            }

            if (forceDisable) {
                ((TextView) view).setTextColor(getResources().getColor(R.color.out_of_range));
            }


            // The range end drawables are layered, and their fill layer is set dark here.
            if (gDate.isRangeStartDate) {
                view.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_calendar_range_start_date));
                this.updateItemBackgroundColor(view, DARK_BACKGROUND_COLOR);
            }

            if (gDate.isRangeEndDate) {
                view.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_calendar_range_end_date));
                this.updateItemBackgroundColor(view, DARK_BACKGROUND_COLOR);
            }

            if (gDate.isDateInSelectedRange) {
                view.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_calendar_range_date));
            }

            // A today cell that is also a range end keeps the end drawable with a light fill;
            // otherwise it gets the today background, which replaces any in-range background.
            if (gDate.isTodayDate) {
                if (gDate.isRangeStartDate || gDate.isRangeEndDate) {
                    this.updateItemBackgroundColor(view, LIGHT_BACKGROUND_COLOR);
                } else {
                    view.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_calendar_item_today));
                }
                ((TextView) view).setTextColor(getResources().getColor(R.color.today));
            }

            ((TextView) view).setText(String.valueOf(gDate.getDate().getDate()));

            return view;
        }

        /**
         * Expects a LayerDrawable background that contains a GradientDrawable layer with id
         * item_background_color, and recolours that layer; a null background is ignored.
         */
        public void updateItemBackgroundColor(View view, int bgColor){
            LayerDrawable layerDrawable = (LayerDrawable) view.getBackground();
            if (layerDrawable != null) {
                    GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.item_background_color);
                    gradientDrawable.setColor(bgColor);
            }
        }

    } // class CalendarAdapter end


    /**
     * Wraps one grid cell, where a null calendar marks a padding cell. Flags other than today and
     * weekend are set by refresh.
     */
    public class GuideDate {
        private Date date;
        private Calendar calendar;
        private boolean isSelectedDate;
        private boolean isDateInRange = true;
        private boolean isWeekend;
        private boolean isTodayDate;
        private boolean isRangeStartDate;
        public boolean isRangeEndDate;
        public boolean isDateInSelectedRange;

        public GuideDate(Calendar dateRef) {
            refresh(dateRef);
        }

        /**
         * Keeps a clone of the given calendar, so later changes to the caller's object, such as
         * refresh advancing its walking calendar, do not move this cell. The today and weekend
         * flags are set when they match; passing null clears only the date and calendar.
         */
        private void refresh(Calendar dateRef) {
            if (dateRef != null) {
                this.calendar = (Calendar) dateRef.clone();
                this.date = dateRef.getTime();
                // Compares the day only, ignoring time of day.
                if (sameDate(today)) {
                    isTodayDate = true;
                }
                if (dateRef.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || dateRef.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    isWeekend = true;
                }
            } else {
                this.calendar = null;
                this.date = null;
            }
        }

        public Date getDate() {
            return date;
        }

        /**
         * Compares calendar date fields only, so times of day are ignored; this cell must hold a
         * calendar.
         */
        public boolean sameDate(Calendar cal) {
            int monthB = calendar.get(Calendar.MONTH);
            int dateB = calendar.get(Calendar.DATE);
            int yearB = calendar.get(Calendar.YEAR);
            int monthA = cal.get(Calendar.MONTH);
            int dateA = cal.get(Calendar.DATE);
            int yearA = cal.get(Calendar.YEAR);
            if ((monthB == monthA) && (dateB == dateA)
                    && (yearB == yearA)) {
                return true;
            }
            return false;
        }

        /**
         * Strict bounds, with both ends excluded.
         */
        public boolean isInRange(Calendar startDate, Calendar endDate) {
            return calendar.after(startDate) && calendar.before(endDate);
        }
    }
}
