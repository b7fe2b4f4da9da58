/*
 * Text view that shows the text of a SubTitleProps and is styled through the GuideSubTitleStyle
 * theme attribute. The two shorter constructors chain into the full one.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.SubTitleProps;

public class SubTitleView extends AppCompatTextView {


    public SubTitleView(Context context, PropsBase property) {
        this(context, null, property);
    }

    public SubTitleView(Context context, AttributeSet attrs, PropsBase property) {
        this(context, attrs, 0, property);
    }

    public SubTitleView(Context context, AttributeSet attrs, int defStyleAttr, PropsBase property) {
        // The style attribute given to the superclass is always R.attr.GuideSubTitleStyle,
        // whatever defStyleAttr holds.
        super(context, attrs, R.attr.GuideSubTitleStyle);
        // The cast throws ClassCastException unless the props passed in are a SubTitleProps.
        SubTitleProps subtitleProps = (SubTitleProps) property;
        this.setText(subtitleProps.getText());
    }
}
