/*
 * Turns an HTML fragment into a vertical LinearLayout of native views by reading it with an XML
 * pull parser. A stack of TagHolder records tracks the open elements; it is seeded with a root
 * entry at document start so every handler can see a tag's parent. Tags and text are written back
 * as markup into one shared text view kept at child index 0. The exception is text of a link
 * directly inside a list item, which becomes its own button. Once parsing ends, each text view's
 * markup is rendered with Html.fromHtml. The stack is an instance field, so calls on one instance
 * must not overlap.
 */
package com.ixnotec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.ixnotec.chat.NinaLinkMovementMethod;
import com.ixnotec.chat.R;
import com.ixnotec.chat.span.HtmlTagHandler;
import com.ixnotec.util.Util;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class HtmlNativeView {
    /**
     * Innermost open element on top. It is cleared on each call, pushed in addTagHolder and popped
     * in processEndTag.
     */
    private Stack<TagHolder> tags = new Stack<>();

    /**
     * Returns null after printing the stack trace if parsing throws. html must not be null,
     * because replaceAll is called on it first.
     */
    public View getNativeView(String html, View.OnClickListener onClickListener, Context context) {
        tags.clear();

        // Escapes every ampersand so the XML parser accepts bare ones such as "a & b". An entity
        // that is already escaped, such as "&amp;", reaches the parser as "&amp;amp;".
        html = html.replaceAll("&", "&amp;");

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(new StringReader(html));
            int eventType = parser.getEventType();
            LinearLayout layout = null;
            // The first event is START_DOCUMENT, so the layout and root stack entry exist before
            // any tag or text handler runs.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    layout = processStartDocumentTag(context);
                } else if (eventType == XmlPullParser.START_TAG) {
                    processStartTag(context, parser, layout);
                } else if (eventType == XmlPullParser.END_TAG) {
                    processEndTag(context, parser, layout);
                } else if (eventType == XmlPullParser.TEXT) {
                    processText(onClickListener, context, parser, layout);
                }
                eventType = parser.next();
            }
            Log.i("@@@", "End document");
            // Rendering waits until all events are read, because only then does the shared text
            // view hold complete markup.
            processTextView(layout);

            return layout;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Buttons extend TextView too, so their labels also pass through Html.fromHtml and get the
     * link movement method.
     */
    private void processTextView(LinearLayout layout) {
        for (int i = 0; i < layout.getChildCount(); ++i) {
            View view = layout.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = ((TextView) view);
                HtmlTagHandler ninaLinkMethod = getNinaLinkMethod(textView);
                // The handler's overrideTags rewrites the markup first. Html.fromHtml then parses
                // it with that same handler for tags it does not support, and no image getter is
                // given.
                Spanned span = Html.fromHtml(ninaLinkMethod.overrideTags(textView.getText().toString()), null, ninaLinkMethod);
                textView.setText(Util.removeHtmlBottomPadding(span));
            }
        }
    }

    private void processText(View.OnClickListener onClickListener, Context context, XmlPullParser parser, LinearLayout layout) {
        // For text at top level the stack top is the root div, whose parent is null. The name test
        // fails first, so that parent is never read.
        if (tags.peek().name.equals("a") && tags.peek().parentViewHolder.name.equals("li")) {
            Object data = tags.peek().data;
            NativeButton textView = new NativeButton(context);
            textView.setText(parser.getText());
            // The button's tag is the link's attribute map, or null when the link had no
            // attributes.
            textView.setTag(data);
            InstrumentationCallbacks.setOnClickListenerCalled(textView, onClickListener);
            layout.addView(textView);
        } else {
            NativeTextView textView;
            // All other text goes into one shared NativeTextView at child index 0. It is created
            // only when index 0 holds no NativeTextView.
            if (layout.getChildCount() == 0 || !(layout.getChildAt(0) instanceof NativeTextView)) {
                textView = new NativeTextView(context);
                layout.addView(textView, 0);
            } else {
                textView = (NativeTextView) layout.getChildAt(0);
            }
            // Each chunk is added with a leading space. Example: " <b>" plus text "x" gives " <b>
            // x".
            StringBuilder builder = new StringBuilder(textView.getText());
            builder.append(" ");
            builder.append(parser.getText());
            textView.setText(builder.toString());
        }
    }

    private void processEndTag(Context context, XmlPullParser parser, LinearLayout layout) {
        // Every end tag except ul and ol is written, including li and button links whose start
        // tags were not. Example: " <b> x" becomes " <b> x </b>".
        if (!parser.getName().equals("ul") && !parser.getName().equals("ol")) {
            NativeTextView textView;
            if (layout.getChildCount() == 0 || !(layout.getChildAt(0) instanceof NativeTextView)) {
                textView = new NativeTextView(context);
                layout.addView(textView, 0);
            } else {
                textView = (NativeTextView) layout.getChildAt(0);
            }
            StringBuilder builder = new StringBuilder(textView.getText());
            builder.append(" ");
            builder.append("</");
            builder.append(parser.getName());
            builder.append(">");
            textView.setText(builder.toString());

        }
        // Pops for every end tag, ul, ol and li included, to match the push made for each start
        // tag.
        tags.pop();
    }

    private void processStartTag(Context context, XmlPullParser parser, LinearLayout layout) {
        addTagHolder(parser);
        // List containers and items write no markup, but they stay on the stack so a link can see
        // its li parent.
        if (!parser.getName().equals("ul") && !parser.getName().equals("ol") && !parser.getName().equals("li")) {
            // links inside list items become buttons in processText
            if (!(parser.getName().equals("a") && tags.peek().parentViewHolder.name.equals("li"))) {

                NativeTextView textView;
                if (layout.getChildCount() == 0 || !(layout.getChildAt(0) instanceof NativeTextView)) {
                    textView = new NativeTextView(context);
                    layout.addView(textView, 0);
                } else {
                    textView = (NativeTextView) layout.getChildAt(0);
                }
                StringBuilder builder = new StringBuilder(textView.getText());
                builder.append(" ");
                builder.append("<");
                builder.append(parser.getName());
                if (parser.getAttributeCount() > 0) {
                    // Attributes are rewritten in single quotes. Example: href with value x gives
                    // " <a href='x'>".
                    for (int i = 0; i < parser.getAttributeCount(); ++i) {
                        Log.i("@@@", "attribute name " + parser.getAttributeName(i) + " attribute value " + parser.getAttributeValue(i));
                        builder.append(" ");
                        builder.append(parser.getAttributeName(i));
                        builder.append("=");
                        builder.append("'");
                        builder.append(parser.getAttributeValue(i));
                        builder.append("'");
                    }
                }
                builder.append(">");
                textView.setText(builder.toString());
            }
        }
    }

    private void addTagHolder(XmlPullParser parser) {
        TagHolder holder = new TagHolder();
        int attributeCount = parser.getAttributeCount();
        holder.name = parser.getName();
        // The root entry keeps the stack non-empty here. Calling peek on an empty Stack would
        // throw EmptyStackException.
        holder.parentViewHolder = tags.peek();
        Log.i("@@@", "Start tag " + parser.getName() + " attribute count " + attributeCount);
        if (attributeCount > 0) {
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < attributeCount; ++i) {
                Log.i("@@@", "attribute name " + parser.getAttributeName(i) + " attribute value " + parser.getAttributeValue(i));
                // Undoes the earlier ampersand escaping. An input "&amp;" reaches the parser as
                // "&amp;amp;", is decoded to "&amp;", and becomes "&" here. A bare "&" already
                // comes out of the parser as "&".
                map.put(parser.getAttributeName(i), parser.getAttributeValue(i).replace("&amp;", "&"));
            }
            holder.data = map;
        }
        tags.push(holder);
    }

    @NonNull
    @SuppressLint("RestrictedApi")
    private LinearLayout processStartDocumentTag(Context context) {
        LinearLayout layout;
        // The constructor taking a style resource exists only from API 21. Older versions get the
        // style through a themed context instead.
        if (Build.VERSION.SDK_INT >= 21) {
            layout = new LinearLayout(context, null, 0, R.style.NinaNativeViewDefault_NinaNativeView);
        } else {
            layout = new LinearLayout(new ContextThemeWrapper(context, R.style.NinaNativeViewDefault_NinaNativeView), null, 0);
        }
        layout.setOrientation(LinearLayout.VERTICAL);
        TagHolder holder = new TagHolder();
        holder.view = layout;
        holder.name = "div";
        tags.push(holder);
        return layout;
    }

    private HtmlTagHandler getNinaLinkMethod(TextView textview) {
        // Sets the movement method on the view as a side effect, then builds the handler from the
        // view's paint.
        textview.setMovementMethod(NinaLinkMovementMethod.getInstance());
        return new HtmlTagHandler(textview.getPaint());
    }

    private class NativeTextView extends AppCompatTextView {
        public NativeTextView(Context context) {
            super(context);
            // The single-argument setTextAppearance exists only from API 23; the older overload
            // also takes a context.
            if (Build.VERSION.SDK_INT < 23) {
                super.setTextAppearance(context, R.style.NinaBubbleTextViewDefault_NinaBubbleTextView);
            } else {
                super.setTextAppearance(R.style.NinaBubbleTextViewDefault_NinaBubbleTextView);
            }
        }
    }

    public static class TagHolder {
        public View view;
        public String name;
        public int tag;
        TagHolder parentViewHolder;
        /**
         * Attribute name-to-value map built in addTagHolder, or null for a tag without attributes.
         */
        public Object data;
    }

    private class NativeButton extends AppCompatButton {
        @SuppressLint("RestrictedApi")
        public NativeButton(Context context) {
            super(new ContextThemeWrapper(context, R.style.NinaBubbleButtonDefault_NinaBubbleButton), null, R.style.NinaBubbleButtonDefault_NinaBubbleButton);
            if (Build.VERSION.SDK_INT < 23) {
                super.setTextAppearance(context, R.style.NinaBubbleButtonDefault_NinaBubbleButton);
            } else {
                super.setTextAppearance(R.style.NinaBubbleButtonDefault_NinaBubbleButton);
            }
        }
    }
}
