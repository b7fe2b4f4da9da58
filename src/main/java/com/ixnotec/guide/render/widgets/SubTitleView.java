/*
 * A text view showing the text of a subtitle control, styled through the GuideSubTitleStyle theme
 * attribute.
 */
package com.ixnotec.guide.render.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ixnotec.chat.R;
import com.ixnotec.guide.store.nodestore.controls.PropsBase;
import com.ixnotec.guide.store.nodestore.controls.SubtitleProps;

public class SubTitleView extends AppCompatTextView {

    public SubTitleView(Context context, PropsBase props) {
        this(context, null, props);
    }

    public SubTitleView(Context context, AttributeSet attrs, PropsBase props) {
        this(context, attrs, 0, props);
    }

    public SubTitleView(Context context, AttributeSet attrs, int defStyleAttr, PropsBase props) {
        super(context, attrs, R.attr.GuideSubTitleStyle);
        // props must be a SubtitleProps; any other PropsBase subtype throws ClassCastException
        // here.
        setText(((SubtitleProps) props).getText());
    }

}
