/*
 * Handles touches on link spans in a TextView. onTouchEvent maps the touch point to a text offset
 * and finds a ClickableSpan there. On ACTION_UP, an ElementURLSpan's Element goes to
 * handleElementUrlSpan, which notifies the registered OnLinkClickListener and, for hrefs not
 * starting with "http", also broadcasts the href through NuanMessaging. NinaNativeListener builds
 * an Element from a Button's tag map and text for the same listener. Both paths read the
 * singleton's single listener field.
 */
package com.ixnotec.chat;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnotec.chat.span.Element;
import com.ixnotec.chat.span.ElementURLSpan;

import java.util.Map;
import java.util.Set;

/**
 * Link movement method class for {@link android.widget.TextView}
 * <p>
 * This is a singleton class used to handle the link click. It finds the clicked span in the TextView
 * and passes its element to the registered link click listener.
 * </p>
 */
public class NinaLinkMovementMethod extends LinkMovementMethod {
    private static NinaLinkMovementMethod sInstance;
    private NinaNativeListener ninaNativeListner = new NinaNativeListener();
    private OnLinkClickListener linkClickListener;

    private NinaLinkMovementMethod() {
    }

    public static NinaLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new NinaLinkMovementMethod();
        }

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        boolean handled = false;
        // Both arguments null marks a programmatic click. The span is read from the widget's tag,
        // which is then cleared so a later call cannot reuse it.
        if (buffer == null && event == null) {
            ElementURLSpan elementURLSpan = (ElementURLSpan) widget.getTag();
            handleElementUrlSpan(elementURLSpan);
            widget.setTag(null);
            handled = true;
        } else {

            int action = event.getAction();

            // DOWN and UP are handled here. Other actions, such as MOVE, clear the selection and
            // fall through to LinkMovementMethod.
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates by removing padding and adding
                // scroll. Example: a touch at x=120 with left padding 20 and scrollX 0 gives
                // x=100.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range at the touch offset returns the spans that cover that
                // character.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                // A DOWN outside any link is consumed. An UP outside a link returns false.
                if (link == null || link.length == 0) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        handled = true;
                    }
                } else {
                    // Only UP fires the click, and only the first span found is used. A DOWN on a
                    // link is consumed and only clears the selection.
                    if (action == MotionEvent.ACTION_UP) {
                        if (link[0] instanceof ElementURLSpan) {
                            ElementURLSpan elementURLSpan = (ElementURLSpan) link[0];
                            if (elementURLSpan != null) {
                                handleElementUrlSpan(elementURLSpan);
                            }
                        }
                    }
                    Selection.removeSelection(buffer);
                    handled = true;
                }
            } else {
                Selection.removeSelection(buffer);
                handled = super.onTouchEvent(widget, buffer, event);
            }
        }

        return handled;
    }

    private void handleElementUrlSpan(ElementURLSpan elementURLSpan) {
        Element element = elementURLSpan.getElement();
        if (linkClickListener != null) {
            linkClickListener.onClick(element);
        }
        // The listener always hears first. hrefs beginning with "http", which covers "https", go
        // no further. All others are also broadcast.
        if (!(element.getAttributeValue("href").startsWith("http") || element.getAttributeValue("href").startsWith("https"))) {
            NuanMessaging.getInstance().broadcastNinaClickListener(element.getAttributeValue("href"));
        }
    }

    /**
     * {@link NinaLinkMovementMethod} call back, from calling class set your listener and get the callback when ever
     * the link clicked on you text view.
     *
     * @param linkClickListener link click listener.
     */
    public void setOnLinkClickListener(OnLinkClickListener linkClickListener) {
        this.linkClickListener = linkClickListener;
    }

    public NinaNativeListener getNativeListenerInstance() {
        return ninaNativeListner;
    }

    /**
     * The clicked view must be a Button whose tag is a Map with String values. A click is ignored
     * when no listener is set or the tag is null.
     */
    public class NinaNativeListener implements View.OnClickListener {

        NinaNativeListener() {
        }

        @Override
        public void onClick(View v) {
            if (linkClickListener != null && v.getTag() != null) {
                Map<String, Object> data = (Map<String, Object>) v.getTag();
                Element element = new Element();
                Set<String> keys = data.keySet();
                for (String key : keys) {
                    element.setAttribute(key, (String) data.get(key));
                }
                element.setData(((Button) v).getText().toString());
                linkClickListener.onClick(element);
            }
        }
    }

    public interface OnLinkClickListener {
        void onClick(Element element);
    }
}
