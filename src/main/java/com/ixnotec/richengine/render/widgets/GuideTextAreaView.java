/*
 * Turns the inherited single-line input field into a text area that is exactly the props' row
 * count tall, aligned to the top start, with an inside-inset vertical scrollbar and over-scroll
 * always on.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.TextAreaProps;

public class GuideTextAreaView extends GuideInputView {
    private TextAreaProps textAreaProps;

    public GuideTextAreaView(final Context context, PropsBase propsBase) {
        super(context, propsBase);
        textAreaProps = (TextAreaProps) propsBase;
        // Multi-line input is turned on only for a non-null actionType other than "date";
        // otherwise the field's single-line setting is left as it is.
        if ((textAreaProps.getActionType() != null && !textAreaProps.getActionType().equals("date") ))
                guideEditText.setSingleLine(false);
        // Giving setLines and setMaxLines the same row count fixes the height; longer text scrolls
        // inside it.
        guideEditText.setLines(textAreaProps.getRows());
        guideEditText.setGravity(Gravity.START);
        guideEditText.setMaxLines(textAreaProps.getRows());
        guideEditText.setVerticalScrollBarEnabled(true);
        guideEditText.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        guideEditText.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }


}
