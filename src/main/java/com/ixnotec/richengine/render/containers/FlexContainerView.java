/*
 * A FlexboxLayout that lays out its children centered and wrapping, with visibility and item
 * styling driven by the props it is built with. Visibility comes from the props' guard expression:
 * it is evaluated once in the constructor and again whenever the engine's visibility handler fires
 * the registered trigger. Styling is deferred to onAttachedToWindow, which reads item properties
 * from the props context. The radius, color and border setters share one lazily created background
 * drawable. Border width must be computed before border color, because the stroke reads the stored
 * width.
 */
package com.ixnotec.richengine.render.containers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.render.widgets.ItemContainerContext;
import com.ixnotec.richengine.store.nodestore.controls.BaseContext;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.utils.Visible;

/**
 * Item container implementation which consists of a flex layout.
 */
public class FlexContainerView extends FlexboxLayout implements VisibilityHandler.OnVisibilityChangeListener,
        ItemContainerContext {
    /**
     * May be null, in which case the guard and all styling are skipped and the view stays visible
     * and unstyled.
     */
    private PropsBase props;
    /**
     * Stroke width in pixels, written by setBorderWidth and read by setBorderColor; it stays 0
     * until setBorderWidth runs.
     */
    private int borderWidth;

    public FlexContainerView(Context context, PropsBase childProps) {
        super(new ContextThemeWrapper(context, R.style.GuideFlexContainerDefault));
        this.props = childProps;

        FlexboxLayout.LayoutParams fl = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT);
        // centered content, wrapping onto multiple lines
        setJustifyContent(2);
        setFlexWrap(1);
        setLayoutParams(fl);

        Visible visible = null;
        if (this.props != null) {
            visible = this.props.getVisible();
        }
        if (visible != null) {
            // Evaluating the guard here gives the view the right initial visibility before any
            // trigger fires.
            setVisibilityState(checkCondition(visible.getGuard()));
            childProps.getEngine().getVisibilityHandler().setOnVisibilityChangeListener(visible.getTrigger(), this);
        }
    }

    public void setVisibilityState(boolean visibility) {
        setVisibility(visibility ? VISIBLE : GONE);
    }

    @Override
    public void onVisibilityChange() {
        // Only registered when the props had a Visible, so the guard can be read again here.
        setVisibilityState(checkCondition(this.props.getVisible().getGuard()));
    }

    private boolean checkCondition(String condition) {
        EngineManager em = EngineManager.getEngineManager();
        // A true result shows the view; false makes it GONE, so it takes no space in the flex
        // lines.
        return em.evaluateLogicalExpression(condition, this.props.getEngine());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Styling needs the props context, so without it the container keeps its theme defaults.
        if (props != null && props.getContext() != null) {
            setBorderRadius();
            setBackgroundColor();
            setBorderWidth();
            setBorderColor();
            setContainerPadding();
        }
    }

    /**
     * Sets up padding properties for flex layout
     */
    @Override
    public void setContainerPadding() {
        WidgetUtil.setItemContainerPadding(this.getContext(), props, this);
    }

    /**
     * Applies the item container margin
     */
    @Override
    public void setContainerMargin() {
        // Not called from onAttachedToWindow here; the cast requires the parent to give
        // LinearLayout.LayoutParams.
        WidgetUtil.setItemContainerMargin(this.getContext(), (LinearLayout.LayoutParams) getLayoutParams(), props);
    }

    /**
     * Sets the border radius for flex layout
     */
    @Override
    public void setBorderRadius() {
        BaseContext context = props.getContext();
        if (context.hasProperty("itemBorderRadius")) {
            setContainerBackground();
            ((GradientDrawable)getBackground()).setCornerRadius(WidgetUtil.convertDpToPixel(this.getContext(),
                    (int)context.getProperty("itemBorderRadius")));
        }
    }

    @Override
    public void setBorderWidth() {
        BaseContext context = props.getContext();
        if (context.hasProperty("itemBorderWidth")) {
            borderWidth = WidgetUtil.convertDpToPixel(this.getContext(),
                    (int)context.getProperty(("itemBorderWidth")));
        } else {
            // Without itemBorderWidth the stroke defaults to 2dp, converted to pixels for this
            // display.
            borderWidth = WidgetUtil.convertDpToPixel(this.getContext(), 2.0F);
        }
    }

    @Override
    public void setBackgroundColor() {
        BaseContext context = props.getContext();
        if (context.hasProperty("itemBackground")) {
            // Color.parseColor throws IllegalArgumentException if the itemBackground string is not
            // a color it recognises.
            setContainerBackground();
            ((GradientDrawable)getBackground()).setColor(Color.parseColor(
                    (String)context.getProperty("itemBackground")));
        }
    }

    @Override
    public void setBorderColor() {
        BaseContext context = props.getContext();
        if (context.hasProperty("itemBorder")) {
            setContainerBackground();
            ((GradientDrawable)getBackground()).setStroke(borderWidth, Color.parseColor(
                    (String)context.getProperty("itemBorder")));
        }
    }

    /**
     * Each styling method calls this first so they all change the same drawable, and an existing
     * background is kept.
     */
    private void setContainerBackground() {
        if (getBackground() == null) {
            setBackground(WidgetUtil.getBasicOutlineBackgroundDrawable(this.getContext().getResources()));
        }
    }
}
