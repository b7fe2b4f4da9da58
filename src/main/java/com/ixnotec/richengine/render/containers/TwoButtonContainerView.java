/*
 * A RelativeLayout container with the same guard-driven visibility and attach-time item styling as
 * the flex container. The guard is evaluated in the constructor and again on each trigger from the
 * engine's visibility handler. On attach it applies radius, background, border width, border color
 * and padding from the props context, keeping one lazily created background drawable. The stroke
 * reads the stored width, so width must be set before color. A caller can also move the view
 * horizontally with updateCardLeftMargin.
 */
package com.ixnotec.richengine.render.containers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.render.widgets.ItemContainerContext;
import com.ixnotec.richengine.store.nodestore.controls.BaseContext;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.utils.Visible;

/**
 * Uses the GuideItemContainer theme like LinearContainerView, but lays out children relative to
 * each other instead of stacking them.
 */
public class TwoButtonContainerView extends RelativeLayout implements VisibilityHandler.OnVisibilityChangeListener,
        ItemContainerContext {
    /**
     * May be null, in which case visibility handling and all styling are skipped.
     */
    private PropsBase childProps;
    private int borderWidth;

    public TwoButtonContainerView(Context context, PropsBase childProps) {
        super(new ContextThemeWrapper(context, R.style.GuideItemContainerDefault_GuideItemContainer));
        this.childProps = childProps;

        Visible visible = null;
        if (this.childProps != null) {
            visible = this.childProps.getVisible();
        }
        if (visible != null) {
            // The initial guard result sets visibility right away, and the trigger keeps it
            // current afterwards.
            setVisibilityState(checkCondition(visible.getGuard()));
            childProps.getEngine().getVisibilityHandler().setOnVisibilityChangeListener(visible.getTrigger(), this);
        }
    }

    public void setVisibilityState(boolean visibility) {
        setVisibility(visibility ? VISIBLE : GONE);
    }

    @Override
    public void onVisibilityChange() {
        setVisibilityState(checkCondition(this.childProps.getVisible().getGuard()));
    }

    private boolean checkCondition(String condition) {
        EngineManager em = EngineManager.getEngineManager();
        return em.evaluateLogicalExpression(condition, this.childProps.getEngine());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The margin setter is not part of this sequence, so margins come only from the layout
        // params supplied by the parent.
        if (childProps != null && childProps.getContext() != null) {
            setBorderRadius();
            setBackgroundColor();
            setBorderWidth();
            setBorderColor();
            setContainerPadding();
        }
    }

    /**
     * Sets up padding properties
     */
    @Override
    public void setContainerPadding() {
        WidgetUtil.setItemContainerPadding(this.getContext(), childProps, this);
    }

    /**
     * Applies the item container margin
     */
    @Override
    public void setContainerMargin() {
        // The cast requires the parent to give LinearLayout.LayoutParams.
        WidgetUtil.setItemContainerMargin(this.getContext(), (LinearLayout.LayoutParams) getLayoutParams(), childProps);
    }

    @Override
    public void setBorderRadius() {
        BaseContext context = childProps.getContext();
        if (context.hasProperty("itemBorderRadius")) {
            setContainerBackground();
            ((GradientDrawable)getBackground()).setCornerRadius(
                WidgetUtil.convertDpToPixel(getContext(), (int)context.getProperty("itemBorderRadius")));
        }
    }

    @Override
    public void setBackgroundColor() {
        BaseContext context = childProps.getContext();
        if (context.hasProperty("itemBackground")) {
            setContainerBackground();
            ((GradientDrawable)getBackground()).setColor(
                Color.parseColor((String)context.getProperty("itemBackground")));
        }
    }

    @Override
    public void setBorderWidth() {
        BaseContext context = childProps.getContext();
        if (context.hasProperty("itemBorderWidth")) {
            borderWidth = WidgetUtil.convertDpToPixel(getContext(),
                    (int)context.getProperty("itemBorderWidth"));
        } else {
            // Without itemBorderWidth the stroke defaults to 2dp, converted to pixels.
            borderWidth = WidgetUtil.convertDpToPixel(getContext(), 2.0F);
        }
    }

    @Override
    public void setBorderColor() {
        BaseContext context = childProps.getContext();
        // The stroke uses borderWidth as it stands, so it relies on setBorderWidth having run
        // first, as the attach order ensures.
        if (context.hasProperty("itemBorder")) {
            setContainerBackground();
            ((GradientDrawable)getBackground()).setStroke(borderWidth,
                    Color.parseColor((String)context.getProperty("itemBorder")));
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
    public void updateCardLeftMargin(int margin) {
        // The cast requires RelativeLayout.LayoutParams; only the left margin changes, and the
        // top, right and bottom margins stay as they were.
        RelativeLayout.LayoutParams params = (LayoutParams)this.getLayoutParams();
        params.setMargins(margin, params.topMargin, params.rightMargin, params.bottomMargin);
    }
}
