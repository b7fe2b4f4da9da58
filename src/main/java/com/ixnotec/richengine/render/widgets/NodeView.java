/*
 * Gives one node a vertical layout whose padding, border, background, corner radius and side
 * margins come from the node's context. Sizes are read through dp, so a missing value falls back
 * or becomes 0. Padding and background are set at construction. The left and right margins wait
 * until the view is attached and has its parent's layout params.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.Node;

/**
 * The vertical view of one node: its controls' blocks are added to it. The node context's widget*
 * values give its margins, padding, border and background.
 */
public class NodeView extends LinearLayout {
    private final Node node;

    public NodeView(Context context, Node node) {
        super(context);
        this.node = node;
        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);
        // Each side uses its own padding key, else the shared NODE_PADDING, else 0. For example,
        // with only NODE_PADDING set to 8, all four sides get 8dp converted to pixels.
        setPadding(dp(Node.NODE_LEFT_PADDING, Node.NODE_PADDING), dp(Node.NODE_TOP_PADDING, Node.NODE_PADDING),
                dp(Node.NODE_RIGHT_PADDING, Node.NODE_PADDING), dp(Node.NODE_BOTTOM_PADDING, Node.NODE_PADDING));
        if (node.hasContext(Node.NODE_BORDER_COLOR) || node.hasContext(Node.NODE_BACKGROUND)) {
            GradientDrawable background = WidgetUtil.getBasicOutlineBackgroundDrawable(getResources());
            if (node.hasContext(Node.NODE_BACKGROUND)) {
                background.setColor(Color.parseColor((String) node.getContext(Node.NODE_BACKGROUND)));
            }
            if (node.hasContext(Node.NODE_BORDER_COLOR)) {
                background.setStroke(WidgetUtil.convertDpToPixel(context, 1),
                        Color.parseColor((String) node.getContext(Node.NODE_BORDER_COLOR)));
            }
            // The radius is applied only when a border colour or background is also given, since
            // it lives on that drawable.
            if (node.hasContext(Node.NODE_BORDER_RADIUS)) {
                background.setCornerRadius(dp(Node.NODE_BORDER_RADIUS, Node.NODE_BORDER_RADIUS));
            }
            setBackground(background);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only left and right margins are set, and only when the parent's params support margins.
        if (getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            params.leftMargin = dp(Node.NODE_MARGIN_LEFT, Node.NODE_MARGIN_LEFT);
            params.rightMargin = dp(Node.NODE_MARGIN_RIGHT, Node.NODE_MARGIN_RIGHT);
        }
    }

    /**
     * The node's value for key, else for fallback, else 0, converted to pixels.
     */
    private int dp(String key, String fallback) {
        Object value = node.hasContext(key) ? node.getContext(key) : node.getContext(fallback);
        // A value that is not an Integer makes this cast throw ClassCastException.
        return value == null ? 0 : WidgetUtil.convertDpToPixel(getContext(), (Integer) value);
    }
}
