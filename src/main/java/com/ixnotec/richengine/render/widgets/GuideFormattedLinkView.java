package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.BaseContext;
import com.ixnotec.richengine.store.nodestore.controls.FormattedLinkTextProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideFormattedLinkView extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener, EnableStateHandler.OnEnabledStateListener {
    /**
     * Display text written by parseLinks, null until it runs; each word and placeholder is
     * preceded by one space, so non-empty text starts with a space.
     */
    private StringBuilder textBuilder;
    private FormattedLinkTextProps formattedLinkTextProps;

    public GuideFormattedLinkView(Context context, PropsBase formattedLinkText) {
        super(context);
        formattedLinkTextProps = (FormattedLinkTextProps) formattedLinkText;
        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);
        // parseLinks runs as the argument and fills textBuilder before getSpannableText reads it;
        // calling getSpannableText first would fail on the null builder.
        final Spannable spannableString = getSpannableText(parseLinks());
        final TextView guideParagraphView = new TextView(getContext());
        guideParagraphView.setText(spannableString);
        // Without a movement method a TextView does not pass touches to its spans, so the links
        // would not react.
        setLinkClick(guideParagraphView);

        addView(guideParagraphView);
        Log.i("@@@", textBuilder.toString());
        // Marks the view as styled under the STYLE_LOADED tag key.
        setTag(R.id.STYLE_LOADED,true);
    }



    /**
     * Replaces LinkMovementMethod's own link handling: for down and up events the span's onClick
     * is never called. Instead, a release over a link stores that link's attributes and
     * placeholder in the props and fires the props event.
     */
    public void setLinkClick(final TextView guideParagraphView) {
        guideParagraphView.setMovementMethod(new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer,
                                        MotionEvent event) {
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP ||
                        action == MotionEvent.ACTION_DOWN) {
                    // Maps the touch point to a character offset: subtracting padding gives layout
                    // coordinates, and adding scroll counts text scrolled out of view; then the
                    // line at y and the nearest offset on it at x are found.
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link =
                            buffer.getSpans(off, off, ClickableSpan.class);

                    // Off any link, only DOWN is reported as handled, and neither case reaches the
                    // superclass.
                    if (link == null || link.length == 0){
                        return  action == MotionEvent.ACTION_DOWN;
                    }else{
                        // The link is looked up again at the release point, so the link under the
                        // finger on UP fires, wherever the press began; if spans overlap, the
                        // first one returned is used.
                        if (action == MotionEvent.ACTION_UP) {
                            ClickableSpan clickableSpan = link[0];
                            if(clickableSpan instanceof GuideFormattedLinkView.GuideClickableSpan) {
                                GuideFormattedLinkView.GuideClickableSpan linkSpan = (GuideFormattedLinkView.GuideClickableSpan) clickableSpan;
                                // The cast holds because Link.attributes starts as a HashMap and
                                // nothing here replaces it; the selected link becomes the
                                // placeholder text, and the event fires only when the props define
                                // one.
                                formattedLinkTextProps.setAttributes((HashMap<String, String>) linkSpan.link.getAttributes());
                                formattedLinkTextProps.setSelectedLink(linkSpan.link.getData());
                                if (formattedLinkTextProps.getEvent() != null) {
                                    GlobalBus.fireEvent(formattedLinkTextProps.getEvent(), formattedLinkTextProps.getEngine());
                                }
                            }
                        }

                        // Drops any selection in the buffer so no link stays highlighted after the
                        // touch.
                        Selection.removeSelection(buffer);
                        return true;
                    }
                }

                // MOVE, CANCEL and other actions clear the selection and get the default
                // LinkMovementMethod handling.
                Selection.removeSelection(buffer);
                return super.onTouchEvent(widget, buffer, event);
            }

        });
    }

    /**
     * Handles links in order. The plain run from the end of the previous link to this link's start
     * gets the text color, style and size, and the placeholder gets the clickable span plus the
     * link styles. Example: " See docs now" with a link at 5 to 9 styles 0 to 5 as text and 5 to 9
     * as a link; text after the last link (9 to 13) gets no text spans.
     */
    public Spannable getSpannableText(List<Link> links) {
        final Spannable spannableString = new SpannableString(textBuilder.toString());
        BaseContext textPropsContext = formattedLinkTextProps.getContext();
        int prevStartSpan = 0;
        for (Link link : links) {
            Log.i("@@@", link.toString());
            setTextColor(spannableString,prevStartSpan,link,textPropsContext);
            setTextStyle(spannableString,prevStartSpan,link,textPropsContext);
            setTextSize(spannableString,prevStartSpan,link,textPropsContext);
            spannableString.setSpan(new GuideClickableSpan(link), link.spanStart, link.spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setLinkTextColor(spannableString,textPropsContext,link);
            setLinkStyle(spannableString,textPropsContext,link);
            setLinkTextSize(spannableString,textPropsContext,link);
            // The next plain run begins where this placeholder ends.
            prevStartSpan = link.spanEnd;
        }
        return spannableString;
    }

    /**
     * The size is read as an Integer and applied in dp through setSize; a value of another type
     * fails the cast.
     */
    public void setLinkTextSize(Spannable spannableString, BaseContext textPropsContext, Link link) {
        if(textPropsContext.hasProperty("linkSize")){
            setSize(spannableString,(Integer) textPropsContext.getProperty("linkSize"),link.spanStart,link.spanEnd);
        }
    }

    public void setLinkStyle(Spannable spannableString, BaseContext textPropsContext, Link link) {
        if(textPropsContext.hasProperty("linkStyle")){
            setStyle(spannableString, (String) textPropsContext.getProperty("linkStyle"),link.spanStart,link.spanEnd);
        }
    }

    /**
     * Color.parseColor accepts forms such as #RRGGBB or a color name and throws
     * IllegalArgumentException for anything else.
     */
    public void setLinkTextColor(Spannable spannableString, BaseContext textPropsContext, Link link) {
        if(textPropsContext.hasProperty("linkColor")){
            setColor(spannableString,Color.parseColor((String) textPropsContext.getProperty("linkColor")),link.spanStart,link.spanEnd);
        }
    }

    /**
     * The text helpers cover only the range from prevStartSpan up to the link's start.
     */
    public void setTextSize(Spannable spannableString, int prevStartSpan, Link link, BaseContext textPropsContext) {
        if(textPropsContext.hasProperty("textSize")){
            setSize(spannableString,(Integer) textPropsContext.getProperty("textSize"),prevStartSpan,link.spanStart);
        }
    }

    public void setTextStyle(Spannable spannableString, int prevStartSpan, Link link, BaseContext textPropsContext) {
        if(textPropsContext.hasProperty("textStyle")){
            setStyle(spannableString, (String) textPropsContext.getProperty("textStyle"),prevStartSpan,link.spanStart);
        }
    }

    /**
     * The plain text color is read from the context key "text".
     */
    public void setTextColor(Spannable spannableString, int prevStartSpan, Link link, BaseContext textPropsContext) {
        if(textPropsContext.hasProperty("text")){
            setColor(spannableString,Color.parseColor((String) textPropsContext.getProperty("text")),prevStartSpan,link.spanStart);
        }
    }

    public List<Link> parseLinks() {
        StringTokenizer tokenizer = new StringTokenizer(formattedLinkTextProps.getText());
        StringBuilder linkBuilder = null;
        textBuilder = new StringBuilder();
        List<Link> links = new ArrayList();

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.startsWith("{") && token.endsWith("}")){
                linkBuilder = new StringBuilder(token);
                appendLink(textBuilder,linkBuilder,links);
                linkBuilder = null;
            } else  if (token.startsWith("{") &&  !token.endsWith("}")){
                linkBuilder = new StringBuilder(token);
            } else if (token.endsWith("}") && linkBuilder != null) {
                linkBuilder = linkBuilder.append(" ").append(token);
                appendLink(textBuilder,linkBuilder,links);
                linkBuilder = null;
            } else if (linkBuilder != null) {
                linkBuilder.append(" ").append(token);
            } else {
                textBuilder.append(" ").append(token);
            }
        }
        // If the text ends with a link still open, its words reach neither textBuilder nor the
        // list.
        return links;
    }

    private void setColor(Spannable spannableString, int color, int spanStart, int spanEnd) {
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spannableString.setSpan(span, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Only "bold" and "italic" change the style; any other string gives NORMAL.
     */
    private void setStyle(Spannable spannableString, String style, int spanStart, int spanEnd) {
        int styleValue = android.graphics.Typeface.NORMAL;
        switch (style){
            case "bold" : styleValue = android.graphics.Typeface.BOLD; break;
            case "italic": styleValue = android.graphics.Typeface.ITALIC; break;
        }
        StyleSpan span = new StyleSpan(styleValue);
        spannableString.setSpan(span, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void setSize(Spannable spannableString,int size, int spanStart, int spanEnd) {
        // The true flag makes the size density-independent pixels.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(size,true);
        spannableString.setSpan(span, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The separating space is appended before measuring, so spanStart is the index just after it,
     * where the placeholder begins; setSpanStart then derives spanEnd from the placeholder length.
     */
    public void appendLink(StringBuilder textBuilder, StringBuilder linkBuilder, List<Link> links) {
        textBuilder.append(" ");
        Link link = new Link(linkBuilder.toString());
        int spanStart = textBuilder.toString().length();
        link.setSpanStart(spanStart);
        textBuilder.append(link.placeHolder);
        links.add(link);
    }

    public void setVisibilityState(boolean state){
        setVisibility(state ? VISIBLE : GONE);
    }

    /**
     * The view is shown only when the visible guard evaluates true in the props engine; otherwise
     * it is GONE and takes no layout space.
     */
    @Override
    public void onVisibilityChange() {
        setVisibilityState(checkCondition(formattedLinkTextProps.getVisible().getGuard()));
    }

    private boolean checkCondition(String condition) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(condition, formattedLinkTextProps.getEngine());
    }

    /**
     * Both enabled-state callbacks only set the force-disable flag on the props; the view itself
     * is not changed here.
     */
    @Override
    public void onEnabledState() {
        formattedLinkTextProps.setForceDisable(false);
    }

    @Override
    public void onForceDisable() {
        formattedLinkTextProps.setForceDisable(true);
    }

    /**
     * One parsed link: its target, its visible placeholder, an attribute map holding href plus any
     * extra key=value pairs, and the placeholder's range in the display text.
     */
    private class Link {

        public Map<String,String> attributes  = new HashMap<>();
        private final String link;
        private final String placeHolder;
        private int spanStart;
        private int spanEnd;
        private String data;
        Link(String link) {
            link = link.substring(0,link.length() - 1);
            String[] linkMetadata = link.split(",");
            this.link = getLink(linkMetadata[0]);
            placeHolder = linkMetadata[1].trim();
            setAttribute("href",this.link);
            // The touch handler passes this placeholder on as the selected link.
            setData(placeHolder);
            for(int i = 2; i < linkMetadata.length; i ++){
                String meta = linkMetadata[i];
                String[] metaData = meta.split("=");
                setAttribute(metaData[0],metaData[1]);
            }
        }

        public Map<String, String> getAttributes() {
            return attributes;
        }

        public String getAttributeValue(String key) {
            return attributes.get(key);
        }

        public void setAttribute(String key,String value) {
            attributes.put(key,value);
        }

        public boolean hasKey(String key){
            return attributes.containsKey(key);
        }

        public void setAttributes(Map<String, String> attributes) {
            this.attributes = attributes;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }

        /**
         * spanEnd is always derived from the placeholder length, never set on its own.
         */
        private void setSpanStart(int spanStart) {
            this.spanStart = spanStart;
            this.spanEnd = this.spanStart + placeHolder.length();
        }

        private String getLink(String linkMetadata) {
            String[] split = linkMetadata.split(":");
            StringBuilder builder = new StringBuilder();
            for(int i = 1; i < split.length ;i++){
                builder.append(split[i]);
                if(!isLastElement(i,split.length  )){
                    builder.append(":");
                }
            }
            return builder.toString().trim();
        }

        private boolean isLastElement(int i, int length) {
            return i == (length -1);
        }

        /**
         * Used for logging; keys print in HashMap order.
         */
        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder(link);
            for(String key : getAttributes().keySet()){
                stringBuilder.append(" ").append(key).append(":").append(getAttributes().get(key));
            }
            stringBuilder.append("$$$$$").append(placeHolder);
            return stringBuilder.toString();
        }

        /**
         * A JSONException from put is printed, and the JSON of the keys added so far is returned.
         */
        public String getAttributeJson(){
            JSONObject jsonObject = new JSONObject();
            try {
                for(String key : getAttributes().keySet()){
                    jsonObject.put(key,getAttributes().get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

    }


    /**
     * Carries the link's href as a URLSpan; holding the Link lets the touch handler reach its
     * attributes and placeholder.
     */
    private class GuideClickableSpan extends URLSpan {

        private final Link link;

        GuideClickableSpan(Link link) {
            super(link.getAttributeValue("href"));
            this.link = link;
        }

        /**
         * Runs only when onClick is called directly, since the custom movement method does not
         * call it; URLSpan.onClick opens the href with an ACTION_VIEW intent.
         */
        @Override
        public void onClick(View view) {
            super.onClick(view);
            Log.i("@@@",link.link);
        }

        /**
         * super applies the link color and underline; the underline is then removed, so links show
         * by color alone.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }



}
