/*
 * Builds a vertical box holding one child widget, which DynamicView makes from the box props'
 * item. The box is styled from the props' context: equal padding on all sides, plus a filled,
 * outlined and rounded background drawn by one GradientDrawable. Styling that needs only the props
 * happens in the constructor. Size and the box's own alignment wait for onAttachedToWindow,
 * because they are written into the layout params that the parent supplies.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.render.DynamicView;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.BaseContext;
import com.ixnotec.richengine.store.nodestore.controls.BoxProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.Size;

/**
 * A box around one item's widget: its size (a string width fills the parent), alignment, padding,
 * border and background come from the box props.
 */
public class GuideBoxView extends LinearLayout {
    private final BoxProps boxProps;

    public GuideBoxView(Context context, PropsBase props) throws Exception {
        super(context);
        // Props of any other class make this cast throw ClassCastException.
        boxProps = (BoxProps) props;
        setOrientation(VERTICAL);
        // This places the child inside the box; the box's own place in its parent is set later
        // from getAlignment.
        setGravity(gravity(boxProps.getItemAlignment()));
        BaseContext boxContext = boxProps.getContext();
        if (boxContext.hasProperty(BoxProps.Context.BOX_PADDING)) {
            int padding = WidgetUtil.convertDpToPixel(context, (Integer) boxContext.getProperty(BoxProps.Context.BOX_PADDING));
            setPadding(padding, padding, padding, padding);
        }
        if (boxContext.hasProperty(BoxProps.Context.BORDER_COLOR) || boxContext.hasProperty(BoxProps.Context.BACKGROUND_COLOR)
                || boxContext.hasProperty(BoxProps.Context.BORDER_RADIUS)) {
            // One drawable carries background, border and radius, so it is made only when at least
            // one of the three is given.
            GradientDrawable background = WidgetUtil.getBasicOutlineBackgroundDrawable(getResources());
            if (boxContext.hasProperty(BoxProps.Context.BACKGROUND_COLOR)) {
                background.setColor(Color.parseColor((String) boxContext.getProperty(BoxProps.Context.BACKGROUND_COLOR)));
            }
            if (boxContext.hasProperty(BoxProps.Context.BORDER_COLOR)) {
                // The border is always 1dp wide; only its colour comes from the context.
                background.setStroke(WidgetUtil.convertDpToPixel(context, 1),
                        Color.parseColor((String) boxContext.getProperty(BoxProps.Context.BORDER_COLOR)));
            }
            if (boxContext.hasProperty(BoxProps.Context.BORDER_RADIUS)) {
                background.setCornerRadius(WidgetUtil.convertDpToPixel(context,
                        (Integer) boxContext.getProperty(BoxProps.Context.BORDER_RADIUS)));
            }
            setBackground(background);
        }
        PropsBase item = boxProps.getItem();
        if (item != null) {
            // The item takes the box's engine before its view is built, unless it already has one.
            if (item.getEngine() == null) {
                item.setEngine(boxProps.getEngine());
            }
            View itemView = DynamicView.getChildView(context, item);
            // A null child view leaves the box empty.
            if (itemView != null) {
                addView(itemView);
            }
        }
        setTag(R.id.STYLE_LOADED, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup.LayoutParams params = getLayoutParams();
        Size size = boxProps.getBoxSize();
        // Integer.MAX_VALUE marks a width that fills the parent, and -1 marks an unset size that
        // keeps the parent's params. Any other value is in dp, e.g. 120 is passed through
        // convertDpToPixel.
        if (size.getWidth() == Integer.MAX_VALUE) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (size.getWidth() != -1) {
            params.width = WidgetUtil.convertDpToPixel(getContext(), size.getWidth());
        }
        if (size.getHeight() != -1) {
            params.height = WidgetUtil.convertDpToPixel(getContext(), size.getHeight());
        }
        if (params instanceof LinearLayout.LayoutParams && boxProps.getAlignment() != null) {
            ((LinearLayout.LayoutParams) params).gravity = gravity(boxProps.getAlignment());
        }
    }

    /**
     * Matching is case-sensitive: "center" centres horizontally, "right" goes to the end, and
     * anything else, null included, goes to the start.
     */
    private static int gravity(String alignment) {
        if ("center".equals(alignment)) {
            return Gravity.CENTER_HORIZONTAL;
        } else if ("right".equals(alignment)) {
            return Gravity.END;
        }
        return Gravity.START;
    }
}
