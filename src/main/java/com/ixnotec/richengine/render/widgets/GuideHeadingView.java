/*
 * Builds a heading as a TextView inside an inner vertical LinearLayout, which sits inside this
 * vertical layout. The TextView takes the GuideHeadingStyle theme attribute and is centered by
 * default. It then gets a size from the heading level, followed by color and alignment from the
 * props context, so a context alignment overrides the default center. Its text is the props
 * template resolved through ValueMapper with the props engine and rendered as HTML; the public
 * setters restyle it afterwards.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.jexpp.ValueMapper;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.BaseContext;
import com.ixnotec.richengine.store.nodestore.controls.HeadingProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

public class GuideHeadingView extends LinearLayout {

    private final TextView textView;
    private final LinearLayout selectViewContainer;
    private HeadingProps headingProps;

    public GuideHeadingView(Context context, PropsBase headingProps) {
        this(context, (AttributeSet) null, headingProps);
    }

    public GuideHeadingView(Context context, AttributeSet attrs, PropsBase headingProps) {
        this(context, attrs, 0, headingProps);
    }


    /**
     * The layout itself is built with super(context) only; attrs go to the inner TextView, and
     * defStyleAttr is not used.
     */
    public GuideHeadingView(Context context, AttributeSet attrs, int defStyleAttr, PropsBase headingProps) {
        super(context);
        this.headingProps = (HeadingProps) headingProps;
        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);
        selectViewContainer = new LinearLayout(context);
        WidgetUtil.setLinearLayoutVerticalLayoutParams(selectViewContainer);
        textView = new TextView(context, attrs, R.attr.GuideHeadingStyle);
        textView.setGravity(Gravity.CENTER);
        setLevelProperty(this.headingProps.getLevel());
        setContext(this.headingProps.getContext());
        // The template is resolved with the engine of the passed props; tags such as <b> render as
        // styles through Html.fromHtml, and a null or empty result leaves the text unset.
        String text = ValueMapper.parseValueMapperTemplate(this.headingProps.getText(), headingProps.getEngine());
        if(!TextUtils.isEmpty(text)) {
            textView.setText(Html.fromHtml(text));
        }
        selectViewContainer.addView(textView);
        addView(selectViewContainer);
        setTag(R.id.STYLE_LOADED,true);
    }

    /**
     * Sets Heading View Context.
     */
    void setContext(BaseContext context) {
        // A missing context keeps the style defaults and the centered gravity.
        if(context == null){
            return;
        }
        if(context.hasProperty(BaseContext.TEXT_COLOR)){
            // Color.parseColor throws IllegalArgumentException for strings it cannot read.
            textView.setTextColor(Color.parseColor((String) context.getProperty(BaseContext.TEXT_COLOR)));
        }
        setTextAlignment(context);
    }

    private void setTextAlignment(BaseContext headingProps) {
        if(headingProps.hasProperty(BaseContext.TEXT_ALIGNMENT)){
            setTextAlignment((String) headingProps.getProperty(BaseContext.TEXT_ALIGNMENT));
        }
    }

    /**
     * Sets HeadingView Text Alignment.
     */
    public void setTextAlignment(String alignment) {
        // Only "left", "right" and "center" match, case-sensitively; any other value keeps the
        // current gravity.
        switch (alignment){
            case "left": textView.setGravity(Gravity.LEFT); break;
            case "right": textView.setGravity(Gravity.RIGHT); break;
            case "center" : textView.setGravity(Gravity.CENTER); break;
        }
    }

    /**
     * Sets Heading Level property.
     */
    private void setLevelProperty(int level) {
        // Levels 1 to 6 step down by 2 sp from 24 to 14, so level 3 gives 20 sp; any other level
        // keeps the size from GuideHeadingStyle.
        switch (level){
            case 1 : textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,24); break;
            case 2 : textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,22); break;
            case 3 : textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20); break;
            case 4 : textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18); break;
            case 5 : textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16); break;
            case 6 : textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14); break;
        }
    }

    public void setHeadingTextSize(int textSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    }

    public void setTextColor(int color){
        textView.setTextColor(color);
    }

    /**
     * Sets plain text, without the template resolution or HTML parsing the constructor does.
     */
    public void setText(String text){
        textView.setText(text);
    }

    public void setTypeface(Typeface typeface, int style){
        textView.setTypeface(typeface,style);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setHeadingStyle(String choiceSelectionHintStyle) {
        // Upper-casing with Locale.ROOT keeps matching stable in locales with other case rules,
        // such as Turkish, where "i" would not map to "I". "NORMAL" and unknown names fall to
        // NORMAL, and the null typeface keeps the default family.
        switch (choiceSelectionHintStyle.toUpperCase(Locale.ROOT)){
            case "ITALIC" : textView.setTypeface(null,Typeface.ITALIC); break;
            case "BOLD" : textView.setTypeface(null,Typeface.BOLD); break;
            case "BOLD_ITALIC" : textView.setTypeface(null,Typeface.BOLD_ITALIC); break;
            case "NORMAL":
            default: textView.setTypeface(null,Typeface.NORMAL);
        }
    }

    public void setMaxLine(int maxline) {
        // Text beyond maxline lines is cut with an ellipsis at the end.
        textView.setMaxLines(maxline);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }
}
