/*
 * Builds a centred, wrapping flexbox of buttons, one for each time slot from the props' start time
 * to the end time inclusive, spaced by the props' step and labelled in 12-hour or 24-hour form.
 * Each button's id is its position in the container. A click passes the button to a shared
 * ButtonState, stores its label and index in the props and fires the props' event. The props'
 * selectedIndex at construction becomes the default selection, which is applied again after the
 * selection is cleared on each visibility trigger. Button colors, border and radius come from the
 * props context, with fallbacks from app resources and fixed numbers.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;

import android.support.v4.content.ContextCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.store.nodestore.controls.ImageButtonProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.TimePickerProps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GuideTimePicker extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener {
    private final FlexboxLayout container;
    private TimePickerProps props;
    /**
     * Position of the default slot taken from the props at construction, or -1 when there is none.
     */
    private int defaultSelectedIndex = -1;
    private ButtonState buttonState;

    public GuideTimePicker(Context context, final PropsBase propsBase) {
        super(context);
        props = (TimePickerProps) propsBase;
        setContainerLayoutParams();
        // The themed context wraps the quick-reply button style around the flexbox.
        container = new FlexboxLayout(new ContextThemeWrapper(context,R.style.GuideQuickReplyButtonDefault));
        addView(container);
        // Center is the fallback; setAlignment overrides it only for "left" or "right".
        container.setJustifyContent(JustifyContent.CENTER);
        setAlignment();
        container.setFlexWrap(FlexWrap.WRAP);


        List<String> timePickerList = getTimePickerList();
        buttonState = new ButtonState(propsBase);
        for (int i=0; i<timePickerList.size();i++){
            String s = timePickerList.get(i);
            // Each slot gets its own ImageButtonProps built from this picker's style values,
            // sharing the picker's engine.
            ImageButtonProps p = new ImageButtonProps();
            p.setText(s);
            p.getContext().setTextColor(getTextColor());
            p.getContext().setProperty("borderRadius",getBorderRadius());
            p.getContext().setProperty("border",getBorderColor());
            p.getContext().setProperty("borderWidth",getBorderWidth());
            p.getContext().setColor(getButtonBackgroundColor());
            p.setEngine(propsBase.getEngine());
            GuideImageButtonView guideButton = new GuideImageButtonView(context, p);

            container.addView(guideButton);
            // The id equals the child position, so getChildAt(id) and props.setSelectedIndex
            // agree. Example: the third slot has id 2.
            guideButton.setId(i);

            InstrumentationCallbacks.setOnClickListenerCalled(guideButton, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ButtonState marks the clicked button as selected; the label and id are then
                    // saved to the props before the event is fired.
                    buttonState.onButtonSelection(view);
                    ((TimePickerProps) propsBase).setSelectedTime(((GuideImageButtonView)view)
                            .getText().toString());
                    ((TimePickerProps) propsBase).setSelectedIndex(view.getId());
                    if (propsBase.getEvent() != null) {
                        GlobalBus.fireEvent(propsBase.getEvent(), propsBase.getEngine());
                    }
                }
            });
        }


        // Guards against an empty slot list, for example when the end time is earlier than the
        // start time.
        if (container.getChildCount()>0) {
            View v = container.getChildAt(0);
            buttonState.setDefaultState((GuideImageButtonView) v);
        }

        // The stored index must name an existing slot, since defaultSelectedButton looks it up by
        // container position.
        if (hasSelectedIndex()) {
            defaultSelectedIndex = props.getSelectedIndex();
            defaultSelectedButton();
        }
        if (propsBase.getVisible() != null) {
            propsBase.getEngine().getVisibilityHandler().setOnVisibilityChangeListener(propsBase.getVisible().getTrigger(), this);
        }
        setTag(R.id.STYLE_LOADED,true);
    }

    /**
     * Selects the default slot through ButtonState and writes its id and label back to the props,
     * just as a click does, without firing the event.
     */
    private void defaultSelectedButton() {
        View v = container.getChildAt(defaultSelectedIndex);
        buttonState.onButtonSelection(v);
        props.setSelectedIndex(v.getId());
        props.setSelectedTime(((GuideImageButtonView) v).getText().toString());
    }

    private boolean hasSelectedIndex() {
        return props.getSelectedIndex()!=-1;
    }


    private int getBorderWidth() {
        // The context value is cast to int, so it must be stored as an Integer; the fallback width
        // is 2.
        return props.getContext().hasProperty("borderWidth")?(int)props.getContext().getProperty("borderWidth"):2;
    }

    private String getButtonBackgroundColor() {
        // Fallback colors are built from resource ints with Integer.toHexString. Example: opaque
        // white 0xFFFFFFFF gives "#ffffffff", with the alpha byte first.
        return props.getContext().hasProperty("color")?(String) props.getContext().getProperty("color"):"#"+Integer.toHexString(ContextCompat.getColor(getContext(), R.color.guideButtonPrimary));
    }

    private String getBorderColor() {
        return props.getContext().hasProperty("border")?(String) props.getContext().getProperty("border"):"#"+Integer.toHexString(ContextCompat.getColor(getContext(), R.color.guideButtonPrimary));
    }



    private int getBorderRadius() {
        // The fallback radius is 15; a stored value must be an Integer.
        return props.getContext().hasProperty("borderRadius")?(int)props.getContext().getProperty("borderRadius"):15;
    }

    private String getTextColor() {

      return props.getContext().hasProperty("textColor")?(String)props.getContext().getProperty("textColor"):"#"+Integer.toHexString(ContextCompat.getColor(getContext(), android.R.color.white));

    }

    private List<String> getTimePickerList() {
        // Both calendars keep today's date and the current seconds and milliseconds; only the hour
        // and minute are set from the props.
        Calendar calendarStart = (Calendar) Calendar.getInstance().clone();
        calendarStart.set(Calendar.HOUR_OF_DAY, props.getStartHour());
        calendarStart.set(Calendar.MINUTE, props.getStartMinute());

        Calendar calendarEnd = (Calendar) Calendar.getInstance().clone();
        calendarEnd.set(Calendar.HOUR_OF_DAY, props.getEndHour());
        calendarEnd.set(Calendar.MINUTE, props.getEndMinute());
        List<String> timeList = new ArrayList<>();
        SimpleDateFormat simpleDateFormatH = new SimpleDateFormat("HH:mm");
        SimpleDateFormat simpleDateFormatHA = new SimpleDateFormat("hh:mm aa");

        // The loop runs while the start time is not after the end time, so the end slot is
        // included. Example: 9:00 to 10:00 with step 30 gives three slots.
        while (calendarStart.before(calendarEnd) || calendarStart.equals(calendarEnd)) {
            int hour = calendarStart.get(Calendar.HOUR_OF_DAY);
            int minute = calendarStart.get(Calendar.MINUTE);

            // The time is built without padding, so 9:05 becomes "9:5"; parsing with "HH:mm" and
            // formatting again pads it to "09:05", or "09:05 AM" in 12-hour form.
            String time = hour + ":" + minute;

            Date d1 = null;

            try {
                d1 = simpleDateFormatH.parse(time);

                // Only the format "12" uses the 12-hour pattern with an AM/PM marker; any other
                // value keeps 24-hour labels.
                if (props.getFormat().equals("12")) {
                    String dateStringAfterFormat = simpleDateFormatHA.format(d1);
                    timeList.add(dateStringAfterFormat);
                } else
                    timeList.add(simpleDateFormatH.format(d1));
            } catch (ParseException e) {
                // A slot whose string fails to parse is left out of the list, and the loop still
                // moves on by one step.
                e.printStackTrace();
            }

            // time slot/span
            calendarStart.add(Calendar.MINUTE, props.getStep());
        }
        Log.i("@@@", timeList.toString());
        return timeList;
    }

    /**
     * Pads one-digit minutes. Example: 5 gives "05" and 42 gives "42".
     */
    private String append0(int minute) {
        if (minute / 10 == 0)
            return "0" + minute;
        return String.valueOf(minute);
    }
    void setAlignment() {
        // "left" and "right" map to the flex start and end; an empty or unknown value keeps the
        // current justification.
        if (!TextUtils.isEmpty(props.getAlignment())) {
            String alginmentType = props.getAlignment();
            switch (alginmentType) {
                case "center":
                    container.setJustifyContent(JustifyContent.CENTER);
                    break;
                case "left":
                    container.setJustifyContent(JustifyContent.FLEX_START);
                    break;
                case "right":
                    container.setJustifyContent(JustifyContent.FLEX_END);
                    break;
            }

        }

    }
    @Override
    public void onVisibilityChange() {
        // After the guard is evaluated again, the current selection is cleared and the selected
        // time is set to null; the default slot is then selected again if one was stored.
        // selectedIndex in the props is updated only in that last step.
        setVisibilityState(checkCondition(props.getVisible().getGuard()));
            buttonState.resetSelectedButtonToDefaultState();
            props.setSelectedTime(null);

            if (defaultSelectedIndex!=-1){
                defaultSelectedButton();
            }
    }
    public void setVisibilityState(boolean visibility) {
        setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * The visibility guard is evaluated by EngineManager against this picker's engine; true shows
     * the picker and false makes it GONE.
     */
    private boolean checkCondition(String expression) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(expression, props.getEngine());
    }
    protected void setContainerLayoutParams() {
        // Full width and wrap-content height, stacking the flexbox vertically.
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
