/*
 * Text view styled through GuideAlertInfoStyle that shows the text held by its props.
 */
package com.ixnotec.guide.render.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ixnotec.chat.R;
import com.ixnotec.guide.store.nodestore.controls.HeadingProps;
import com.ixnotec.guide.store.nodestore.controls.PropsBase;

public class GuideAlertView extends AppCompatTextView {
    public GuideAlertView(Context context, PropsBase propsBase) {
        this(context, null, propsBase);
    }

    public GuideAlertView(Context context, AttributeSet attrs, PropsBase propsBase) {
        this(context, attrs, 0, propsBase);
    }

    /**
     * propsBase must be a HeadingProps; another subtype throws ClassCastException and null fails
     * at getText. defStyleAttr is ignored in favour of the fixed style attribute.
     */
    public GuideAlertView(Context context, AttributeSet attrs, int defStyleAttr, PropsBase propsBase) {
        super(context, attrs, R.attr.GuideAlertInfoStyle);
        HeadingProps properties = (HeadingProps) propsBase;
        setText(properties.getText());
    }
}
