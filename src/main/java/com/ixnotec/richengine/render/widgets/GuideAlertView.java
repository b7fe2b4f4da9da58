/*
 * Shows a heading's text in an AppCompatTextView styled by the GuideAlertInfoStyle theme
 * attribute.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.store.nodestore.controls.HeadingProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

public class GuideAlertView
        extends AppCompatTextView {

    public GuideAlertView(Context context, PropsBase props) {
        this(context, null, props);
    }

    public GuideAlertView(Context context, AttributeSet attrs, PropsBase props) {
        this(context, attrs, 0, props);
    }

    /**
     * Every constructor ends here. The style attribute passed to super is always
     * GuideAlertInfoStyle, and props must be a HeadingProps, whose text becomes the view's text.
     */
    public GuideAlertView(Context context, AttributeSet attrs, int defStyleAttr, PropsBase props) {
        super(context, attrs, R.attr.GuideAlertInfoStyle);
        this.setText(((HeadingProps) props).getText());
    }

}
