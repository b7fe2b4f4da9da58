/*
 * Renders a tappable image button from ImageButtonProps: it inflates a right-icon or default
 * layout, fills the icon, title and secondary text, then applies size and style to a
 * GuideButtonBackground held by an inner container. Visibility and enabled state come from guard
 * expressions evaluated by the engine and are re-evaluated when the engine's handlers call back
 * this view. A tap maps the props' action type to a reset, cancel or end event on GlobalBus, or
 * fires the props' own event otherwise. The width chosen while styling is stored and only written
 * into the parent-supplied layout params in onAttachedToWindow.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.android.flexbox.FlexboxLayout;
import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.ButtonProps;
import com.ixnotec.richengine.store.nodestore.controls.ImageButtonProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.utils.Enabled;
import com.ixnotec.richengine.store.nodestore.controls.utils.Visible;

public class GuideImageButtonView extends LinearLayout implements
        VisibilityHandler.OnVisibilityChangeListener,
        EnableStateHandler.OnEnabledStateListener {

    /**
     * Inflated content: the right-icon layout when the icon position is "right", the default
     * layout in every other case.
     */
    protected final View mainContainer;
    /**
     * Integer.MIN_VALUE means no width chosen yet; setButtonProperties replaces it with
     * WRAP_CONTENT or MATCH_PARENT, and onAttachedToWindow skips the width override while it is
     * still the sentinel.
     */
    protected int width = Integer.MIN_VALUE;
    /**
     * Inner container that owns the drawn GuideButtonBackground; this view's
     * getBackground/setBackground forward to it, so styling code always reaches that drawable.
     */
    protected final LinearLayout imageButtonViewContainer;
    protected ImageButtonProps imageButtonProps;
    Visible visible;
    Enabled enabled;
    private final TextView title;
    private final TextView text;
    private final ImageView imgIcon;
    private GuideButtonUtil guideButtonUtil;
    /**
     * Set through isPartOfGroup; while false, onAttachedToWindow centers the button in a
     * LinearLayout parent.
     */
    private boolean partOfGroup;

    public GuideImageButtonView(final Context context, PropsBase propsBase) {
        super(context);
        // The props must be an ImageButtonProps, or this cast throws ClassCastException.
        imageButtonProps = (ImageButtonProps) propsBase;
        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);

        imageButtonViewContainer = new LinearLayout(context);
        // The background must be installed before styling, because setDefaultStyle and setOutline
        // cast the container's background to GuideButtonBackground.
        imageButtonViewContainer.setBackground(new GuideButton.GuideButtonBackground(getContext()));
        WidgetUtil.setLinearLayoutVerticalLayoutParams(imageButtonViewContainer);

        // The choice depends only on the icon: "right" with a non-empty icon name picks the
        // right-icon layout, and "left", other positions or no icon use the default layout.
        if (hasRightImage()) {
            mainContainer = View.inflate(context, R.layout.guide_image_button_right, null);
        } else {
            mainContainer = View.inflate(context, R.layout.guide_image_button, null);
        }
        // These views must be looked up before the set* calls below, which write into them.
        title = mainContainer.findViewById(R.id.lbl_img_button_primary);
        text = mainContainer.findViewById(R.id.lbl_img_button_secondary);
        imgIcon = mainContainer.findViewById(R.id.img_button_icon);

        // setImage reads the icon's layout params from the inflated layout; setButtonProperties
        // runs after the text setters so its size and colour override their defaults.
        setImage();
        setTitle();
        setText();
        setButtonProperties(context);

        imageButtonViewContainer.addView(mainContainer);
        visible = imageButtonProps.getVisible();
        // Without a Visible entry the view keeps its default visibility and never listens for
        // visibility triggers.
        if (visible != null) {
            setVisibilityState(checkVisibleCondition(visible.getGuard()));
            // A force-disabled button gets its initial visibility but is never registered for
            // later visibility changes.
            if (!imageButtonProps.isForceDisable()) {
                propsBase.getEngine().getVisibilityHandler().setOnVisibilityChangeListener(visible.getTrigger(), GuideImageButtonView.this);
            }
        }

        // Force-disable wins over any enabled guard; otherwise the guard decides and its trigger
        // is subscribed, and with no guard the view is registered through setOnSubmitEvent
        // instead.
        if (imageButtonProps.isForceDisable()) {
            setEnabledState(false);
        } else {
            enabled = imageButtonProps.getEnabled();
            if (enabled != null) {
                setEnabledState(checkEnabledCondition(enabled.getGuard()));
                propsBase.getEngine().getEnableStateHandler().setOnEnabledStateListener(enabled.getTrigger(), GuideImageButtonView.this);
            } else {
                propsBase.getEngine().getEnableStateHandler().setOnSubmitEvent(GuideImageButtonView.this);
            }
        }
        addView(imageButtonViewContainer);

        setTag(R.id.STYLE_LOADED, true);

        InstrumentationCallbacks.setOnClickListenerCalled(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null action type becomes "" so the equals checks below cannot throw and the
                // click falls through to the event branch.
                String actionType;
                if (imageButtonProps.getActionType() != null) {
                    actionType = imageButtonProps.getActionType();
                } else {
                    actionType = "";
                }
                // The reset, cancel and end action types take precedence; the props' event fires
                // only when the action type is none of them and an event is set.
                if (actionType.equals("reset")) {
                    GlobalBus.fireResetEvent(imageButtonProps.getEngine());

                } else if (actionType.equals("cancel")) {
                    GlobalBus.fireCancelEvent(imageButtonProps, imageButtonProps.getEngine());

                } else if (actionType.equals("end")) {
                    GlobalBus.fireEndEvent(imageButtonProps, imageButtonProps.getEngine());

                } else if (imageButtonProps.getEvent() != null) {
                    GlobalBus.fireEvent(imageButtonProps.getEvent(), imageButtonProps.getEngine());
                }
            }
        });

        // Created after styling so updateBorderContext gets the same background drawable that the
        // style step already coloured.
        guideButtonUtil = new GuideButtonUtil(getContext(), propsBase);
        guideButtonUtil.updateBorderContext((GuideButton.GuideButtonBackground) imageButtonViewContainer.getBackground());
    }

    /**
     * Does nothing when there is no context or no alignment; values other than "center", "left" or
     * "right" leave the view's gravity unchanged.
     */
    public void setTextAlignment(TextView view) {
        if (imageButtonProps.getContext() == null || TextUtils.isEmpty(((ImageButtonProps.ImageContext) imageButtonProps.getContext()).getTextAlignment())) {
            return;
        }
        switch (((ImageButtonProps.ImageContext) imageButtonProps.getContext()).getTextAlignment()) {
            case "center":
                view.setGravity(Gravity.CENTER);
                break;
            case "left":
                view.setGravity(Gravity.LEFT);
                break;
            case "right":
                view.setGravity(Gravity.RIGHT);
                break;
        }
    }

    boolean hasLeftImage() {
        // True only when the icon has a non-empty name and its position is exactly "left".
        return hasImage() && imageButtonProps.getIcon().getPosition() != null && imageButtonProps.getIcon().getPosition().equals("left");
    }

    boolean hasRightImage() {
        return hasImage() && imageButtonProps.getIcon().getPosition() != null && imageButtonProps.getIcon().getPosition().equals("right");
    }

    /**
     * An empty secondary text is hidden with GONE so it takes no space in the layout.
     */
    void setText() {
        if (!TextUtils.isEmpty(imageButtonProps.getText())) {
            text.setText(imageButtonProps.getText());
            setTextAlignment(text);
        } else {
            text.setVisibility(GONE);
        }
    }

    /**
     * The title comes from the props' label; with no label the title view is hidden with GONE.
     */
    void setTitle() {
        if (hasTitle()) {
            title.setText(imageButtonProps.getLabel());
            setTextAlignment(title);
            setTitleColor();
        } else {
            title.setVisibility(GONE);
        }
    }

    /**
     * The label colour is optional; Color.parseColor throws IllegalArgumentException on a string
     * it cannot parse.
     */
    private void setTitleColor() {
        if (imageButtonProps.getContext() != null && !TextUtils.isEmpty(((ImageButtonProps.ImageContext) imageButtonProps.getContext()).getLabelColor())) {
            title.setTextColor(Color.parseColor(((ImageButtonProps.ImageContext) imageButtonProps.getContext()).getLabelColor()));
        }
    }

    private boolean hasTitle() {
        return !TextUtils.isEmpty(imageButtonProps.getLabel());
    }

    /**
     * The drawable is looked up by the icon's name in the app package; getIdentifier returns 0
     * when no drawable has that name.
     */
    void setImage() {
        int imageId;
        if (!hasImage()) {
            imgIcon.setVisibility(GONE);
        } else {
            Context ctx = imgIcon.getContext();
            imageId = ctx.getResources().getIdentifier(imageButtonProps.getIcon().getName(), "drawable", ctx.getPackageName());
            imgIcon.setImageResource(imageId);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imgIcon.getLayoutParams();
            setImageAlignment(layoutParams);

            // With neither label nor text, margins are cleared so the icon alone fills the button
            // without spacing meant for text.
            if (TextUtils.isEmpty(imageButtonProps.getLabel()) && TextUtils.isEmpty(imageButtonProps.getText())) {
                layoutParams.setMargins(0, 0, 0, 0);
            }
            imgIcon.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only the "center" alignment is acted on; the cast follows the inflated layout, LinearLayout
     * params in the right-icon layout and RelativeLayout params in the default one, where the top
     * rule is swapped for vertical centering.
     */
    private void setImageAlignment(ViewGroup.MarginLayoutParams layoutParams) {
        if (!TextUtils.isEmpty(imageButtonProps.getIcon().getAlignment())) {
            switch (imageButtonProps.getIcon().getAlignment()) {
                case "center":
                    if (hasRightImage()) {
                        ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
                    } else {
                        ((RelativeLayout.LayoutParams) layoutParams).removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    }
                    break;
            }
        }
    }

    private boolean hasImage() {
        return imageButtonProps.getIcon() != null && !TextUtils.isEmpty(imageButtonProps.getIcon().getName());
    }

    /**
     * Supports the large size and the outline, block and outline-block styles
     */
    boolean setButtonProperties(Context context) {
        // Default width for every style; setStyle widens it to MATCH_PARENT for the block styles.
        width = LayoutParams.WRAP_CONTENT;

        // A null or unknown size keeps the sizes and padding from the inflated layout.
        String size = imageButtonProps.getSize();
        if (size != null) {
            switch (size) {
                case "large":
                    // For "large", text is 17sp and the title 19sp. Padding comes from 6
                    // (horizontal) and 5 (vertical) passed through convertDpToPixel.
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    int horizontal = WidgetUtil.convertDpToPixel(context, 6);
                    int vertical = WidgetUtil.convertDpToPixel(context, 5);
                    imageButtonViewContainer.setPadding(horizontal, vertical, horizontal, vertical);
                    break;
                default:
                    break;
            }
        }

        // processContext must run first, since setStyle reads its colours from the processed
        // context.
        imageButtonProps.processContext(context);
        setStyle(imageButtonProps.getContext());
        return true;
    }

    /**
     * Returns false for the filled styles (null and "block") and true for the outline styles or an
     * unknown style, which keeps the current background colours and WRAP_CONTENT width; e.g.
     * "outline-block" gives MATCH_PARENT, a transparent fill, a border in the context colour, and
     * the text colour from textColor if the context sets it, else textColorOutline.
     */
    private boolean setStyle(ButtonProps.Context buttonContext) {
        String style = imageButtonProps.getStyle();
        if (style == null) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
            setDefaultStyle(buttonContext.getColor());
            text.setTextColor(Color.parseColor(buttonContext.getTextColor()));
            return false;
        }

        switch (style) {
            case "block":
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                setDefaultStyle(buttonContext.getColor());
                text.setTextColor(Color.parseColor(buttonContext.getTextColor()));
                return false;
            case "outline":
                setOutline(buttonContext.getColor());
                text.setTextColor(Color.parseColor(imageButtonProps.getContext().hasProperty("textColor") ? buttonContext.getTextColor() : buttonContext.getTextColorOutline()));
                break;
            case "outline-block":
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                setOutline(buttonContext.getColor());
                text.setTextColor(Color.parseColor(imageButtonProps.getContext().hasProperty("textColor") ? buttonContext.getTextColor() : buttonContext.getTextColorOutline()));
                break;
        }
        return true;
    }

    private void setDefaultStyle(String buttonColor) {
        GuideButton.GuideButtonBackground gd = (GuideButton.GuideButtonBackground) imageButtonViewContainer.getBackground();
        int color = Color.parseColor(buttonColor);
        gd.setColor(color);
        // A zero-width stroke in the fill colour leaves no visible border on a filled button.
        gd.setStroke(0, color);
    }

    private void setOutline(String buttonColor) {
        GuideButton.GuideButtonBackground gd = (GuideButton.GuideButtonBackground) imageButtonViewContainer.getBackground();
        gd.setColor(Color.TRANSPARENT);
        gd.setBorderColor(Color.parseColor(buttonColor));
    }

    public void setVisibilityState(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onVisibilityChange() {
        // Re-evaluates the visible guard each time its trigger fires.
        setVisibilityState(checkCondition(imageButtonProps.getVisible().getGuard()));
    }

    private boolean checkCondition(String guard) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(guard, imageButtonProps.getEngine());
    }

    @Override
    public void onEnabledState() {
        // Re-evaluates the enabled guard each time its trigger fires.
        setEnabledState(checkEnabledCondition(enabled.getGuard()));
    }

    @Override
    public void onForceDisable() {
        setEnabledState(false);
    }

    private boolean checkVisibleCondition(String guard) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(guard, imageButtonProps.getEngine());
    }

    private boolean checkEnabledCondition(String guard) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(guard, imageButtonProps.getEngine());
    }

    /**
     * A disabled button is drawn at half opacity as well as refusing clicks.
     */
    private void setEnabledState(boolean enable) {
        setEnabled(enable);
        setAlpha(enable ? 1 : 0.5f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            if (width != Integer.MIN_VALUE) {
                layoutParams.width = width;
            }

            if (!partOfGroup) {
                layoutParams.gravity = Gravity.CENTER;
            }

            // Every child after the first in a LinearLayout gets a 15 px top gap, separating
            // stacked buttons.
            if (((LinearLayout) getParent()).indexOfChild(this) > 0) {
                layoutParams.setMargins(0, 15, 0, 0);
            }
        }
        if (getLayoutParams() instanceof FlexboxLayout.LayoutParams) {
            FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) getLayoutParams();
            if (width != Integer.MIN_VALUE) {
                layoutParams.width = width;
            }
            // In a flexbox, right and bottom margins of 15 px space the buttons in both
            // directions.
            layoutParams.setMargins(0, 0, 15, 15);
        }
    }

    public int getCurrentTextColor() {
        // Falls back to white when the secondary text view is null.
        return text != null ? text.getCurrentTextColor() : Color.WHITE;
    }

    public void setTextColor(int color) {
        if (text != null) {
            text.setTextColor(color);
        }
    }

    @Override
    public Drawable getBackground() {
        return imageButtonViewContainer.getBackground();
    }

    @Override
    public void setBackground(Drawable background) {
        imageButtonViewContainer.setBackground(background);
    }

    public String getText() {
        return text.getText().toString();
    }

    /**
     * Must be called before attachment to affect centering, since onAttachedToWindow reads it.
     */
    public void isPartOfGroup(boolean partOfGroup) {
        this.partOfGroup = partOfGroup;
    }
}
