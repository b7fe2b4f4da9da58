/*
 * Time stamp label for chat bubbles. Alignment and visibility come from resources at construction,
 * and the String setter rewrites its text through TimeStampUtil using a configurable format.
 */
package com.ixnotec.chatui.bubble;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.ixnotec.chat.R;
import com.ixnotec.util.TimeStampUtil;

public class TimeStampTextView extends AppCompatTextView {
    private Context context;

    public TimeStampTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        alignGravity(context);
        visibilityCheck(context);
    }

    private void visibilityCheck(Context context) {
        // With showTimeStamp false the view is GONE and takes no layout space, though setText
        // still updates it.
        if (!context.getResources().getBoolean(R.bool.showTimeStamp)) {
            setVisibility(View.GONE);
        }
    }

    private void alignGravity(Context context) {
        int gravity = Gravity.END;
        // Substring match with "center" tested before "start": "start|center" gives
        // CENTER_HORIZONTAL, and a value with neither gives END.
        if (context.getResources().getString(R.string.alignBubbleTimeStamp).indexOf("center")
                != -1) {
            gravity = Gravity.CENTER_HORIZONTAL;
        } else if (context.getResources().getString(R.string.alignBubbleTimeStamp).indexOf("start")
                != -1) {
            gravity = Gravity.START;
        }

        setGravity(gravity);
    }

    /**
     * This is an overload, not an override, so only arguments typed String pass through this
     * formatting; CharSequence arguments go straight to TextView.
     */
    public void setText(String txt) {
        String timeStampFormat = context.getString(R.string.bubble_timestamp_format);
        // For null or empty input the text comes from TimeStampUtil alone, using the custom format
        // when one is configured. Otherwise the input is reformatted with that format, even when
        // the format is empty.
        String timeString = TextUtils.isEmpty(txt)?
                (!TextUtils.isEmpty(timeStampFormat)? TimeStampUtil.getCustomFormatTimeStamp(timeStampFormat) : TimeStampUtil.getDateAndTimeInWeekdayFormat())
                : TimeStampUtil.getUserLocaleTimeFormat(txt, timeStampFormat);

        super.setText(timeString);
    }
}
