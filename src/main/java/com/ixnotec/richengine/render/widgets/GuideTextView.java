/*
 * A text label built from a string, using the GuideLabelStyle theme attribute as its default
 * style. Each constructor chains to the next and ends in the three-argument super call before the
 * label is set. setTextStyle then applies bold, italic or normal style from a props context,
 * keeping the current typeface family.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.store.nodestore.controls.BaseContext;

public class GuideTextView extends AppCompatTextView {
    public GuideTextView(Context context,String label) {
        this(context,null,label);
    }


    public GuideTextView(Context context, AttributeSet attrs,String label) {
        // The style attribute is resolved from the current theme, so labels pick up the theme's
        // GuideLabelStyle unless attrs override it.
        this(context, attrs, R.attr.GuideLabelStyle,label);

    }

    public GuideTextView(Context context, AttributeSet attrs, int defStyleAttr,String label) {
        super(context,attrs,defStyleAttr);
        setText(label);
    }

    public void setTextStyle(BaseContext context) {
        // Only the values "bold", "italic" and "normal" change anything; any other value, or a
        // missing property, leaves the typeface as it is.
        if (context.hasProperty(BaseContext.TEXT_STYLE)){
            String customStyle = (String) context.getProperty(BaseContext.TEXT_STYLE);
            switch (customStyle){
                case "bold":
                    setTypeface(getTypeface(), Typeface.BOLD);
                    break;
                case "italic":
                    setTypeface(getTypeface(),Typeface.ITALIC);
                    break;
                case "normal":
                    setTypeface(getTypeface(),Typeface.NORMAL);
                    break;
            }
        }
    }


}
