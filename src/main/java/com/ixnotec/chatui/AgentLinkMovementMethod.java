/*
 * Routes taps on links in a TextView. When a finger lifts over a URLSpan and a listener is set,
 * the span's URL goes to that listener instead of being opened; any other touch is left to the
 * platform LinkMovementMethod. getInstance hands out one shared object, so a listener set on it
 * applies to every view that uses it.
 */
package com.ixnotec.chatui;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link handling for agent lines: a tapped link goes to the listener, or is opened as usual when
 * no listener is set.
 */
public class AgentLinkMovementMethod extends LinkMovementMethod {
    private static AgentLinkMovementMethod sInstance;
    private OnLinkClickListener linkClickListener;

    public static AgentLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new AgentLinkMovementMethod();
        }
        return sInstance;
    }

    public void setOnLinkClickListener(OnLinkClickListener linkClickListener) {
        this.linkClickListener = linkClickListener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && linkClickListener != null) {
            // Converts the touch point to layout coordinates by removing padding and adding
            // scroll: a tap at x=50 with 10 px of left padding and no scroll lands at layout x=40.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // A zero-length range returns the spans that cover this offset; when several overlap,
            // only the first one is reported.
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                linkClickListener.onClick(links[0].getURL());
                return true;
            }
        }
        // Other actions, taps off a link, or no listener all fall through to the default handling.
        return super.onTouchEvent(widget, buffer, event);
    }

    public interface OnLinkClickListener {
        void onClick(String url);
    }
}
