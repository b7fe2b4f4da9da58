/*
 * Builds a vertical LinearLayout that wraps an inner vertical layout, parentContainer, which holds
 * the child widgets and carries the styled background. A separator from the props is attached to
 * the outer view before the inner one. A visibility guard is evaluated at construction and on each
 * trigger, and the result is also stored back into the props. On attach it applies separator
 * space, size, alignment and spacing, then the border, background, padding and margin item
 * properties, and finally any left margin set by the caller.
 */
package com.ixnotec.richengine.render.containers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.render.widgets.ContainerViewModifier;
import com.ixnotec.richengine.render.widgets.ItemContainerContext;
import com.ixnotec.richengine.store.nodestore.controls.BaseContext;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.utils.Visible;

/**
 * Generic container for Guide Widgets
 */
public class LinearContainerView extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener,
        ItemContainerContext, ContainerViewModifier {
    /**
     * May be null; the guard, separator, layout changes and styling are then all skipped.
     */
    private PropsBase propsBase;
    private int borderWidth;
    // Will be -1 if no left margin should be applied
    private int leftMargin = -1;
    private LinearLayout parentContainer;
    /**
     * Top margin handed to the separator-space helper on attach; it defaults to 10 unless
     * setTopMargin changes it first.
     */
    private int topMargin = 10;

    public LinearContainerView(Context context, PropsBase childProps) {
        super(new ContextThemeWrapper(context, R.style.GuideItemContainerDefault_GuideItemContainer));
        this.propsBase = childProps;

        this.setOrientation(LinearLayout.VERTICAL);

        // inner vertical container that holds the child widgets
        parentContainer = new LinearLayout(context);
        // The inner layout is built from the plain context, not the themed wrapper, so the
        // container style applies only to the outer view.
        parentContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parentContainer.setOrientation(LinearLayout.VERTICAL);
        // Runs before the inner layout is added, so any separator view it adds sits above the
        // content in the vertical outer layout.
        addContainerSeparator();
        this.addView(parentContainer);

        Visible visible = null;
        if (propsBase != null) {
            visible = propsBase.getVisible();
        }
        if (visible != null) {
            setVisibilityState(checkCondition(visible.getGuard()));
            childProps.getEngine().getVisibilityHandler().setOnVisibilityChangeListener(visible.getTrigger(), this);
        }
        this.setTag(R.id.STYLE_LOADED, true);
    }

    /**
     * Reads propsBase.getVisible(), so callers must only use it when the props carry a Visible.
     */
    public void setVisibilityState(boolean visibility) {
        // Storing the result in the props lets other code read the current visibility without
        // asking the view.
        propsBase.getVisible().setVisible(visibility ? true : false);
        setVisibility(visibility ? VISIBLE : GONE);
    }

    @Override
    public void onVisibilityChange() {
        setVisibilityState(checkCondition(this.propsBase.getVisible().getGuard()));
    }

    private boolean checkCondition(String condition) {
        EngineManager em = EngineManager.getEngineManager();
        return em.evaluateLogicalExpression(condition, propsBase.getEngine());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Size, alignment and spacing need only the props, while the border, background, padding
        // and margin properties also need its context.
        if (propsBase != null) {
            addContainerSeparatorSpace();
            modifyContainerSize();
            modifyContainerAlignment();
            modifyContainerSpace();
            if (propsBase.getContext() != null) {
                setBorderWidth();
                setBorderColor();
                setBorderRadius();
                setBackgroundColor();
                setContainerPadding();
                setContainerMargin();
            }
        }
        // Runs after setContainerMargin, so a caller-set left margin overrides the left margin
        // from the margin helper unless itemMarginLeft is present.
        updateLeftMargin();
    }

    /**
     * Sets up padding properties
     */
    @Override
    public void setContainerPadding() {
        // Padding goes on the inner layout, so it falls inside the border drawn on that layout's
        // background.
        WidgetUtil.setItemContainerPadding(this.getContext(), propsBase, parentContainer);
    }

    /**
     * Applies the item container margin
     */
    @Override
    public void setContainerMargin() {
        // The cast requires the parent to give LinearLayout.LayoutParams.
        WidgetUtil.setItemContainerMargin(this.getContext(), (LinearLayout.LayoutParams) getLayoutParams(), propsBase);
    }

    @Override
    public void setBorderRadius() {
        BaseContext context = propsBase.getContext();
        if (context.hasProperty("itemBorderRadius")){
            setContainerBackground();
            ((GradientDrawable)parentContainer.getBackground().mutate()).setCornerRadius(
                    WidgetUtil.convertDpToPixel(this.getContext(), (int)
                            context.getProperty("itemBorderRadius")));
        }
    }

    @Override
    public void setBackgroundColor() {
        BaseContext context = propsBase.getContext();
        if (context.hasProperty("itemBackground")) {
            setContainerBackground();
            ((GradientDrawable)parentContainer.getBackground().mutate()).setColor(
                    Color.parseColor((String)context.getProperty("itemBackground")));
        }
    }

    @Override
    public void setBorderWidth() {
        BaseContext context = propsBase.getContext();
        if (context.hasProperty("itemBorderWidth")) {
            borderWidth = WidgetUtil.convertDpToPixel(this.getContext(),
                    (int)context.getProperty("itemBorderWidth"));
        } else {
            // Without itemBorderWidth the stroke defaults to 1dp here, narrower than the 2dp the
            // flex and two-button containers use.
            borderWidth = WidgetUtil.convertDpToPixel(this.getContext(), 1.0F);
        }
    }

    @Override
    public void setBorderColor() {
        BaseContext context = propsBase.getContext();
        if (context.hasProperty("itemBorder")) {
            setContainerBackground();
            GradientDrawable drawable = (GradientDrawable)parentContainer.getBackground().mutate();
            drawable.setStroke(borderWidth, Color.parseColor((String)context.getProperty("itemBorder")));
            // Border color also forces a 4dp radius; since setBorderRadius runs after this on
            // attach, an explicit itemBorderRadius still wins.
            drawable.setCornerRadius(WidgetUtil.convertDpToPixel(this.getContext(), 4.0F));
        }
    }

    private void setContainerBackground() {
        // The background is created once on the inner layout, so the radius, color and border
        // setters all edit one drawable.
        if (parentContainer.getBackground() == null) {
            parentContainer.setBackground(WidgetUtil.getBasicOutlineBackgroundDrawable(this.getContext().getResources()));
        }
    }

    /**
     * Describes the left margin that should be applied to this container
     *
     * @param margin The margin that should be applied
     */
    public void setLeftMargin(int margin) {
        // Only stored; it is applied on attach, so it should be set before the view is attached.
        leftMargin = margin;
    }

    public void updateLeftMargin() {
        // Only apply when a left margin was set and no explicit left item margin exists
        if (leftMargin != -1 &&
            (propsBase == null || propsBase.getContext() == null ||
            ! propsBase.getContext().hasProperty("itemMarginLeft"))) {

            // Example: after setLeftMargin(24), with no itemMarginLeft property, the left margin
            // becomes 24 and the top, right and bottom margins stay as they were.
            LayoutParams layoutParams =
                    (LayoutParams) this.getLayoutParams();
            layoutParams.setMargins(leftMargin,
                    layoutParams.topMargin,
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin);
        }
    }

    /**
     * Get the view size json value and modify the container size if exist.
     */
    @Override
    public void modifyContainerSize() {
        // Unlike alignment and spacing, this passes the layout params on without checking their
        // type.
        WidgetUtil.setContainerSize(this.getContext(), propsBase, this.getLayoutParams());
    }

    /**
     * Get the alignment type string and apply the alignment to alignment property.
     */
    @Override
    public void modifyContainerAlignment() {
        // The instanceof check skips alignment when the parent does not give LinearLayout params.
        if (this.getLayoutParams() instanceof LayoutParams) {
            WidgetUtil.setContainerAlignment(propsBase, (LayoutParams) this.getLayoutParams());
        }
    }

    /**
     * Get the view space json object and modify the container space if exist.
     */
    @Override
    public void modifyContainerSpace() {
        if (this.getLayoutParams() instanceof LayoutParams) {
            WidgetUtil.setContainerSpace(this.getContext(), propsBase, (LayoutParams) this.getLayoutParams());
        }
    }

    /**
     * Get the view separator json object and add the separator if exist.
     */
    @Override
    public void addContainerSeparator() {
        if (propsBase != null) {
            WidgetUtil.setSeparator(propsBase, this);
        }
    }

    /**
     * The separator space is applied to the inner layout, using topMargin as the gap.
     */
    @Override
    public void addContainerSeparatorSpace() {
        // Apply the separator space using the top margin
        WidgetUtil.setSeparatorSpace(propsBase, parentContainer, this.topMargin);
    }

    @Override
    protected void onVisibilityChanged(View changedView,
                                       int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * CardContainer reads its card view as child 0 of this inner layout, so child widgets belong
     * here rather than in the outer view.
     */
    public LinearLayout getParentContainer() {
        return parentContainer;
    }

    /**
     * Specify the top margin used for the separator space of this views parent container
     * @param margin the top margin to apply
     */
    public void setTopMargin(int margin) {
        // Read in addContainerSeparatorSpace on attach, so it must be set before the view is
        // attached to take effect.
        topMargin = margin;
    }
}
