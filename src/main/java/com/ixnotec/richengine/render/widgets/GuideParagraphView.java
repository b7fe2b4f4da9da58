/*
 * Renders a paragraph of templated HTML in one themed text view inside a full-width vertical
 * container. The constructor substitutes template values through ValueMapper using the props'
 * engine, converts the result with Html.fromHtml, trims trailing newlines, then applies either a
 * line limit with an end ellipsis or a link movement method. The color, size, alignment and style
 * from the props context are applied last, over the theme defaults. Public setters let other code
 * restyle the text view afterward.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.LinearLayout;

import android.support.v7.widget.AppCompatTextView;

import java.util.Locale;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.jexpp.ValueMapper;
import com.ixnotec.richengine.store.nodestore.controls.BaseContext;
import com.ixnotec.richengine.store.nodestore.controls.ParagraphProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

public class GuideParagraphView extends LinearLayout {
    private ParagraphProps paragraphProps;
    private AppCompatTextView textView;

    public GuideParagraphView(final Context context, final PropsBase props) {
        super(context);
        paragraphProps = (ParagraphProps) props;

        setContainerLayoutParams();

        // The themed wrapper supplies the default paragraph style; context values applied below
        // override it.
        textView = new AppCompatTextView(new ContextThemeWrapper(context, R.style.GuideParagraphDefault_GuideParagraph));
        // Template values are substituted before HTML parsing, so substituted markup is
        // interpreted as HTML too; trailing newlines that fromHtml leaves are then stripped.
        textView.setText(removeHtmlBottomPadding(Html.fromHtml(ValueMapper.parseValueMapperTemplate(paragraphProps.getText(), paragraphProps.getEngine()))));
        // A line limit and link handling exclude each other: with maxLine the text is ellipsized
        // and gets no movement method here, so links in it don't respond to taps.
        if (props.getContext().hasProperty("maxLine")) {
            this.setMaxLine((int) props.getContext().getProperty("maxLine"));
        } else {
            textView.setMovementMethod(EngineManager.getEngineManager().getWebViewLinkMovementMethod());
        }
        setContext(paragraphProps.getContext());

        addView(textView);

        setTag(R.id.STYLE_LOADED, true);
    }


    void setContext(BaseContext context) {
        // A null context leaves the themed defaults untouched.
        if (context == null)
            return;

        if (context.hasProperty(BaseContext.TEXT_COLOR))
            textView.setTextColor(Color.parseColor((String) context.getProperty(BaseContext.TEXT_COLOR)));
        if (context.hasProperty(BaseContext.TEXT_SIZE))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getProperty(BaseContext.TEXT_SIZE));
        setTextAlignment(context);
        setTextStyle(context);
    }

    private void setTextStyle(BaseContext context) {
        // Keeps the current typeface family and changes only its style; values other than the
        // three listed leave the typeface as is.
        if (context.hasProperty(BaseContext.TEXT_STYLE)) {

            String alignment = (String) context.getProperty(BaseContext.TEXT_STYLE);
            switch (alignment) {
                case "bold":
                    textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                    break;
                case "italic":
                    textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                    break;
                case "normal":
                    textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                    break;
            }
        }
    }

    private void setTextAlignment(BaseContext context) {
        if (context.hasProperty(BaseContext.TEXT_ALIGNMENT)) {
            String alignment = (String) context.getProperty(BaseContext.TEXT_ALIGNMENT);
            setTextAlignment(alignment);
        }
    }


    public void setTextAlignment(String alignment) {
        // Sets the gravity of the text inside the view, not the view's own position; unknown
        // values keep the current gravity.
        switch (alignment) {
            case "right":
                textView.setGravity(Gravity.RIGHT);
                break;
            case "left":
                textView.setGravity(Gravity.LEFT);
                break;
            case "center":
                textView.setGravity(Gravity.CENTER);
                break;
            default:
                break;
        }
    }

    protected void setContainerLayoutParams() {
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        this.setLayoutParams(layoutParams);
    }

    public void setTextSize(int textSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setTextColor(int textColor) {
        textView.setTextColor(textColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setParagraphStyle(String paragraphStyle) {
        // Uppercasing with Locale.ROOT makes matching case-insensitive on any device locale, so
        // "bold_italic" matches; any unmatched value resets to NORMAL. Unlike the context style,
        // this passes a null typeface, switching to the default family.
        switch (paragraphStyle.toUpperCase(Locale.ROOT)) {
            case "ITALIC":
                textView.setTypeface(null, Typeface.ITALIC);
                break;
            case "BOLD_ITALIC":
                textView.setTypeface(null, Typeface.BOLD_ITALIC);
                break;
            case "BOLD":
                textView.setTypeface(null, Typeface.BOLD);
                break;
            default:
                textView.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Strip the newline characters at the end of the text returned by Html.fromHtml
     *
     * @param text text to trim
     * @return the text without trailing newlines, or null if text is null
     */
    public static CharSequence removeHtmlBottomPadding(CharSequence text) {
        if (text == null)
            return null;

        // Removes one trailing newline per pass: "Hi\n\n" becomes "Hi" and "\n" becomes empty;
        // only '\n' is removed, so a trailing space or '\r' stops the loop.
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text = text.subSequence(0, text.length() - 1);
        }
        return text;
    }

    public void setMaxLine(int maxLine) {
        textView.setMaxLines(maxLine);
        // END ellipsizing marks text cut off by the line limit with an ellipsis on the last shown
        // line.
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }
}
