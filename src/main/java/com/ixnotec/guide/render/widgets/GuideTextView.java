/*
 * A text label built from a plain string and styled through the GuideLabelStyle theme attribute.
 */
package com.ixnotec.guide.render.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ixnotec.chat.R;

public class GuideTextView extends AppCompatTextView {

    public GuideTextView(Context context, String text) {
        this(context, null, text);
    }

    public GuideTextView(Context context, AttributeSet attrs, String text) {
        this(context, attrs, 0, text);
    }

    public GuideTextView(Context context, AttributeSet attrs, int defStyleAttr, String text) {
        // The default style attribute passed on is always GuideLabelStyle; the defStyleAttr
        // argument is not used.
        super(context, attrs, R.attr.GuideLabelStyle);
        setText(text);
    }
}
