/*
 * Renders a ButtonProps node as a themed text view that acts as a button. The constructor installs
 * a GuideButtonBackground, applies the size and style (fill, outline, full width), and then
 * evaluates the visibility and enabled guards through the engine. Unless the props are
 * force-disabled, it registers with the engine's handlers so that later callbacks re-run the same
 * guards. The width chosen while styling is kept in a field and written into the layout params on
 * attach, with margins that depend on the parent's layout type. A click marks the props as clicked
 * and fires a reset, cancel, end or custom event on GlobalBus.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import android.support.v7.widget.AppCompatTextView;

import com.google.android.flexbox.FlexboxLayout;
import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.ButtonProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.utils.Enabled;
import com.ixnotec.richengine.store.nodestore.controls.utils.Visible;

public class GuideButton extends AppCompatTextView implements View.OnClickListener, EnableStateHandler.OnEnabledStateListener,VisibilityHandler.OnVisibilityChangeListener
{
    private static String TAG = "GuideButton";

    ButtonProps properties;
    private GuideButtonUtil guideButtonUtil;
    /**
     * Integer.MIN_VALUE means "no width chosen"; onAttachedToWindow leaves the layout width alone
     * while it holds this value. setButtonProperties sets it to WRAP_CONTENT, and the block styles
     * set it to MATCH_PARENT.
     */
    int width = Integer.MIN_VALUE;
    Visible visible;
    Enabled enabled;

    public GuideButton(Context context, AttributeSet attrs, int defStyle, PropsBase properties)
    {
        // getContext() returns this themed wrapper from here on, while setButtonProperties
        // receives the unwrapped context passed in.
        super(new ContextThemeWrapper(context, R.style.GuideButtonDefault_GuideButtonView));
        this.properties = (ButtonProps) properties;

        setText(this.properties.getText());

        this.setOnClickListener(this);
        setTag(R.id.WIDGET_ID_KEY, this.properties.getId());

        if (this.properties != null)
        {
            // The background has to be installed before styling, because setDefaultStyle and
            // setOutline cast getBackground() to GuideButtonBackground.
            setBackground(new GuideButtonBackground(getContext()));
            // STYLE_LOADED is tagged only when the props have a context and setStyle returns true,
            // that is for "outline", "outline-block" or an unrecognised non-null style; a null
            // style or "block" leaves it unset.
            if (setButtonProperties(context))
            {
                setTag(R.id.STYLE_LOADED, true);
            }

            visible = this.properties.getVisible();
            if (visible != null)
            {
                // The initial visibility is applied from the guard before the trigger listener is
                // registered, so the view starts in the right state.
                setVisibilityState(checkVisibleCondition(visible.getGuard()));
                if(!this.properties.isForceDisable())
                {
                    this.properties.getEngine().getVisibilityHandler().setOnVisibilityChangeListener(visible.getTrigger(), this);
                }
            }

            // A force-disabled button is greyed out and never registers an enable-state listener,
            // so no later guard evaluation can re-enable it.
            if(this.properties.isForceDisable())
            {
                setEnabledState(false);
            }
            else
            {
                enabled = this.properties.getEnabled();
                if (enabled != null)
                {
                    setEnabledState(checkEnabledCondition(enabled.getGuard()));
                    properties.getEngine().getEnableStateHandler().setOnEnabledStateListener(enabled.getTrigger(), this);
                }
                else
                {
                    // With no enabled rule, the button registers through setOnSubmitEvent instead
                    // of a guard trigger.
                    properties.getEngine().getEnableStateHandler().setOnSubmitEvent(this);
                }
            }

            // The util is handed the background after all styling above, so it reads the final
            // fill and border values.
            guideButtonUtil = new GuideButtonUtil(getContext(), this.properties);
            guideButtonUtil.updateBorderContext((GuideButtonBackground) getBackground());
        }
    }

    public GuideButton(Context context, PropsBase properties)
    {
        // Chains through the (Context, AttributeSet, PropsBase) constructor to the main one with
        // defStyle -1.
        this(context, (AttributeSet) null, properties);
    }

    /**
     * The int argument is passed on as defStyle.
     */
    public GuideButton(Context context, PropsBase properties, int attributeSet)
    {
        this(context, null, attributeSet, properties);
    }

    public GuideButton(Context context, AttributeSet attributeSet, PropsBase properties)
    {
        this(context, attributeSet, -1, properties);
    }

    /**
     * Returns false and styles nothing when the props have no context. Otherwise it resets width
     * to WRAP_CONTENT and handles only the "large" size (17sp text, 12dp horizontal and 10dp
     * vertical padding); other sizes keep the theme defaults. The return value comes from
     * setStyle.
     */
    boolean setButtonProperties(Context context)
    {
        if (null == properties.getContext())
        {
            return false;
        }
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        String buttonSize = properties.getSize();
        if (buttonSize != null) {
            switch (buttonSize) {
                case "large":
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    int paddingHorizontal = WidgetUtil.convertDpToPixel(context, 12);
                    int paddingVertical = WidgetUtil.convertDpToPixel(context, 10);
                    setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            }
        }
        // Runs before properties.getContext() is read again to pick the style colors.
        properties.processContext(context);
        return setStyle(properties.getContext());
    }

    /**
     * Sets the  style on Button.
     * Calls appropriate function to set corresponding styles as per button json
     *
     * @return Boolean : false if no style is set or the style is block
     */
    private boolean setStyle(ButtonProps.Context buttonContext)
    {
        // For example, "outline-block" gives MATCH_PARENT width, a transparent fill with a border
        // color and returns true, while "block" gives MATCH_PARENT width with a solid fill and
        // returns false.
        String buttonStyle = properties.getStyle();
        if (buttonStyle == null)
        {
            setDefaultStyle(buttonContext);
            return false;
        }
        switch (buttonStyle)
        {
            case "outline":
                setOutline(buttonContext.getColor());
                // The context's textColor is used only when it is explicitly present; otherwise
                // the outline-specific text color is used.
                setTextColor(Color.parseColor(properties.getContext().hasProperty("textColor") ? buttonContext.getTextColor() : buttonContext.getTextColorOutline()));
                break;
            case "block":
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                setDefaultStyle(buttonContext.getColor());
                setTextColor(Color.parseColor(buttonContext.getTextColor()));
                return false;
            case "outline-block":
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                setOutline(buttonContext.getColor());
                setTextColor(Color.parseColor(properties.getContext().hasProperty("textColor") ? buttonContext.getTextColor() : buttonContext.getTextColorOutline()));
                break;
            default:
                setDefaultStyle(buttonContext);
                break;
        }
        return true;
    }

    /**
     * Sets default style for Button Widget
     */
    private void setDefaultStyle(ButtonProps.Context buttonContext)
    {
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        setDefaultStyle(buttonContext.getColor());
        setTextColor(Color.parseColor(buttonContext.getTextColor()));
    }

    /**
     * Sets default style for Button Widget
     */
    private void setDefaultStyle(String textColor)
    {
        Drawable drawable = getBackground();
        // mutate() keeps color changes from reaching other drawables that share this constant
        // state. The parameter named textColor receives the context's button color and is used for
        // both the fill and the stroke.
        GuideButtonBackground gb = (GuideButtonBackground) drawable.mutate();
        int btnColor = Color.parseColor(textColor);
        gb.setColor(btnColor);
        // A zero-width stroke hides the border; the overridden setStroke then records a 1dp border
        // width in pixels.
        gb.setStroke(0, btnColor);
    }

    /**
     * Sets border to Button Widget
     */
    private void setOutline(String borderColor)
    {
        Drawable drawable = getBackground();
        GuideButtonBackground gb = (GuideButtonBackground) drawable.mutate();
        // Only the fill changes here, so the constructor's stroke stays drawn. setBorderColor just
        // stores the color for getBorderColor.
        gb.setColor(Color.TRANSPARENT);
        gb.setBorderColor(Color.parseColor(borderColor));
    }

    //Generically sets LayoutParams according to Button Styles
    void setWrapContentLayoutParams()
    {
        // The width comes from the style choice. The margins are raw pixels, not dp.
        LinearLayout.LayoutParams btnLayoutParam = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLayoutParam.gravity = Gravity.CENTER;
        btnLayoutParam.setMargins(5, 5, 5, 10);
        setLayoutParams(btnLayoutParam);
    }

    @Override
    public void onClick(View v)
    {
        properties.setClicked(true);

        // Starting from "" keeps the equals checks off a null. The reset, cancel and end action
        // types win over a custom event, and the event fires only when no action type matches.
        String action = "";

        if(this.properties.getActionType() != null)
        {
            action = this.properties.getActionType();
        }

        if(action.equals("reset"))
        {
            GlobalBus.fireResetEvent(properties.getEngine());
        }
        else if(action.equals("cancel"))
        {
            GlobalBus.fireCancelEvent(this.properties, properties.getEngine());
        }
        else if(action.equals("end"))
        {
            GlobalBus.fireEndEvent(this.properties, properties.getEngine());
        }
        else if(this.properties.getEvent() != null)
        {
            GlobalBus.fireEvent(this.properties.getEvent(), properties.getEngine());
        }
    }

    private void setVisibilityState(boolean visibilityState){
        Log.d(TAG, "going to set visiblity to " + visibilityState);
        // The state is also written back to the props, so they reflect what is shown. GONE removes
        // the view from layout rather than just hiding it.
        properties.getVisible().setVisible(visibilityState);
        setVisibility(visibilityState ? VISIBLE : GONE);
    }

    private void setEnabledState(boolean enableState){
        setEnabled(enableState);
        // A disabled button is drawn at half opacity.
        setAlpha(enableState ? 1.0f : 0.5f);
    }

    private boolean checkVisibleCondition(String guard)
    {
        return EngineManager.getEngineManager().evaluateLogicalExpression(guard, properties.getEngine());
    }

    private boolean checkEnabledCondition(String guard)
    {
        return EngineManager.getEngineManager().evaluateLogicalExpression(guard, properties.getEngine());
    }

    @Override
    public void onEnabledState(){
        // Only reachable after registration in the constructor, which happens only when enabled
        // was non-null.
        setEnabledState(checkEnabledCondition(enabled.getGuard()));
    }

    @Override
    public void onVisibilityChange()
    {
        setVisibilityState(checkVisibleCondition(visible.getGuard()));
    }

    @Override
    public void onForceDisable(){
        setEnabledState(false);
        // Recording this on the props makes any GuideButton later built from the same props start
        // disabled and skip its listeners.
        properties.setForceDisable(true);
    }

    //Margin for children
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // With LinearLayout params, the stored width is applied, and each child after the first
        // gets a 15px top margin. The parent is cast to LinearLayout on the assumption that it
        // matches the params type.
        if(getLayoutParams() instanceof LinearLayout.LayoutParams)
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();

            if(width != Integer.MIN_VALUE)
            {
                layoutParams.width = width;
            }

            ViewGroup parent = (LinearLayout)getParent();
            int index = parent.indexOfChild(this);

            if (index > 0)
            {
                layoutParams.setMargins(0,15,0,0);
            }
        }
        // In a FlexboxLayout every button gets 15px right and bottom margins, whatever its
        // position.
        if (getLayoutParams() instanceof FlexboxLayout.LayoutParams)
        {
            FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) getLayoutParams();

            if(width != Integer.MIN_VALUE)
            {
                layoutParams.width = width;
            }
            layoutParams.setMargins(0,0,15,15);
        }
    }

    /**
     * Does nothing for an empty icon name. Otherwise the name is looked up as a drawable resource
     * in the app package; position "right" uses index 2 (end), and any other position uses index 0
     * (start).
     */
    void setIcon(ButtonProps.ButtonIcon icon)
    {
        if(!TextUtils.isEmpty(icon.getIcon()))
        {
            int index;
            switch (icon.getPosition()){
                case "right":
                    index = 2;
                    break;
                default:
                    index = 0;
                    break;
            }

            Drawable drawable = getContext().getResources().getDrawable(getContext()
                    .getResources().getIdentifier(icon.getIcon(),"drawable",getContext().getPackageName()));
            // The slots are in setCompoundDrawablesRelativeWithIntrinsicBounds order: start, top,
            // end, bottom.
            Drawable temp [] = {null,null,null,null};
            temp[index] = drawable;

            setCompoundDrawablesRelativeWithIntrinsicBounds(
                    temp[0],temp[1],temp[2],temp[3]
            );
            setCompoundDrawablePadding(WidgetUtil.convertDpToPixel(getContext(),5));
        }
    }

    /**
     * A GradientDrawable that also records its fill color, border width and border color so they
     * can be read back through the getters.
     */
    public static class GuideButtonBackground extends GradientDrawable{

        public static final int DEFAULT_CORNER_RADIUS = 4;
        public int solidColor;
        private int borderWidth = 1;
        private int borderColor;
        private Context context;

        public GuideButtonBackground(Context context){
            this.context = context;
            // Defaults to the primary color for both fill and a 1dp stroke, with 4dp rounding on
            // all eight radii (an x and a y value per corner).
            setColor(context.getResources().getColor(R.color.guideButtonPrimary));
            // Converts the 1dp default in place to pixels.
            borderWidth = WidgetUtil.convertDpToPixel(context, borderWidth);
            int borderRadius = WidgetUtil.convertDpToPixel(context, DEFAULT_CORNER_RADIUS);
            ((GradientDrawable) GuideButtonBackground.this.mutate()).setStroke(borderWidth, context.getResources().getColor(R.color.guideButtonPrimary));
            ((GradientDrawable) GuideButtonBackground.this.mutate()).setCornerRadii(new float[]{borderRadius,borderRadius,borderRadius,borderRadius,borderRadius,borderRadius,borderRadius,borderRadius});
        }

        @Override
        public void setColor(int solidColor){
            super.setColor(solidColor);
            this.solidColor = solidColor;
        }

        public void setBorderColor(int color){
            borderColor = color;
        }

        @Override
        public void setStroke(int width, int color){
            // The superclass draws the new stroke; for a positive width the recorded borderWidth
            // keeps its previous value rather than taking width.
            super.setStroke(width, color);
            // A stroke width of 0 still records a border width of convertDpToPixel(context, 1),
            // not 0.
            borderWidth = width > 0 ? borderWidth : WidgetUtil.convertDpToPixel(context, 1);
            borderColor = color;
        }

        public int getSolidColor(){
            return solidColor;
        }

        public int getBorderWidth(){
            return borderWidth;
        }

        public int getBorderColor(){
            return borderColor;
        }

    }

}
