/*
 * Builds a single-choice radio group from RadioButtonProps and keeps the props' selected index in
 * step with the checked button. The constructor runs in a fixed order: it applies the layout, adds
 * one button per value, checks the default, and only then attaches its own change listener, so the
 * initial check fires no event. Each check stores the index back into the props, calls the
 * optional item-click callback and fires the props' event on GlobalBus. EnableStateHandler drives
 * enabling and force-disable, and hiding the group resets both the props and the buttons.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import android.support.v4.widget.CompoundButtonCompat;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.RadioButtonProps;
import com.ixnotec.richengine.store.nodestore.controls.utils.Enabled;

import java.util.ArrayList;

/**
 * The group is its own OnCheckedChangeListener, and the props object is shared with the owning
 * view, which reads and resets it too.
 */
public class GuideRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener, EnableStateHandler.OnEnabledStateListener, RadioGroupProtocol {
    RadioButtonProps properties;
    private OnItemClick itemClick;
    private boolean isInlineGrow;

    public GuideRadioGroup(Context context, PropsBase properties) {
        this(context, null, properties);
    }

    /**
     * The ContextThemeWrapper applies the group's default style before the superclass reads its
     * attributes.
     */
    public GuideRadioGroup(Context context, AttributeSet attrs, final PropsBase properties) {
        super(new ContextThemeWrapper(context, R.style.GuideRadioGroupDefault_GuideRadioGroup), attrs);
        this.properties = (RadioButtonProps) properties;
        // setLayout must come before addRadioButton, because each button reads isInlineGrow while
        // it is being added.
        setLayout();
        addRadioButton();
        setDefaultSelected();
        setOnCheckedChangeListener(this);
        // A force-disabled props object keeps a re-created group disabled; otherwise the guard
        // expression sets the initial state and the trigger re-evaluates it later.
        if (this.properties.isForceDisable()) {
            setEnabledState(false);
        } else {
            Enabled enabled = properties.getEnabled();
            if (enabled != null) {
                setEnabledState(checkEnabledCondition(enabled.getGuard()));
                properties.getEngine().getEnableStateHandler().setOnEnabledStateListener(enabled.getTrigger(), this);
            } else
                properties.getEngine().getEnableStateHandler().setOnSubmitEvent(this);
        }
    }

    private void setLayout() {
        // Any layout other than "inlineGrow" keeps the default vertical RadioGroup arrangement.
        switch (properties.getLayout()) {
            case "inlineGrow":
                setInlineGrowLayout();
                break;
        }
    }

    private void setInlineGrowLayout() {
        isInlineGrow = true;
        // The weight equals the number of values, for example 3 for three options.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, properties.getValues().size());
        int paddingInDp = WidgetUtil.convertDpToPixel(getContext(), -5f);
        // Left and bottom padding are -5dp; fresh LayoutParams carry zero margins, so the top and
        // right padding become 0.
        setPadding(paddingInDp, layoutParams.topMargin, layoutParams.rightMargin, paddingInDp);
        setLayoutParams(layoutParams);
        setOrientation(HORIZONTAL);
    }

    private void addRadioButton() {
        ArrayList<String> options = properties.getOptions();
        // The loop runs once per value, not once per option, so a value with no matching option
        // text gets a button with no label.
        for (int i = 0; i < properties.getValues().size(); i++) {
            int theme = getTheme();
            RadioButton radioButton = new RadioButton(new ContextThemeWrapper(getContext(), theme), null, theme);
            if (options != null && options.size() > i)
                radioButton.setText(options.get(i));
            // addView runs before the inline-grow update, because the button only gets
            // LinearLayout-compatible layout params once it is added to the group.
            addView(radioButton);
            updateButtonLayoutForInlineGrow(radioButton);
            // ids are offset by 1996 so the option index can be recovered from the checked id
            radioButton.setId(i + 1996);
        }

    }

    private void updateButtonLayoutForInlineGrow(RadioButton radioButton) {
        if (isInlineGrow) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) radioButton.getLayoutParams();
            layoutParams.weight = 1;
            // Only label-less buttons get the -15dp top and +15dp bottom padding, which shifts the
            // bare circle upward.
            if (properties.getOptions() == null) {
                int top = WidgetUtil.convertDpToPixel(getContext(), -15f);
                int bottom = WidgetUtil.convertDpToPixel(getContext(), 15f);
                radioButton.setPadding(radioButton.getPaddingLeft(), top, radioButton.getPaddingRight(), bottom);
            }
        }
    }

    private void setDefaultSelected() {
        // An index of -1 means no default, and the group stays unchecked.
        if (properties.getSelectedIndex() == -1)
            return;
        check(properties.getSelectedIndex() + 1996);
    }

    private int getTheme() {
        // The default button theme is used only when options exist and the layout is not a
        // vertical button layout inside an "inline" layout. For example, options with buttonLayout
        // "vertical" and layout "inlineGrow" give the vertical theme, and so does a null options
        // list.
        return (properties.getOptions() != null && !(properties.getButtonLayout().equals("vertical") && properties.getLayout().contains("inline")))
                ? R.style.GuideRadioButtonDefault_GuideRadioButton : R.style.GuideRadioButtonVerticalDefault_GuideRadioButtonVertical;
    }

    private void setEnabledState(boolean enabledState) {
        // Only the child buttons are enabled or disabled; the group view's own enabled flag stays
        // as it is.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabledState);
        }
    }

    private boolean checkEnabledCondition(String condition) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(condition, properties.getEngine());
    }

    @Override
    public void onEnabledState() {
        setEnabledState(checkEnabledCondition(properties.getEnabled().getGuard()));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // NO_ID means nothing is checked, so there is no index to store and no event to fire.
        if (checkedId == View.NO_ID)
            return;
        showCheckError(false);
        if (itemClick != null)
            itemClick.onItemClick(group.findViewById(checkedId));
        // Reverses the id offset: checked id 1998 stores index 2.
        properties.setSelectedIndex(checkedId - 1996);
        if (properties.getEvent() != null)
            GlobalBus.fireEvent(properties.getEvent(), properties.getEngine());
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // After reset() the default button may be checked again, so the loop unchecks any checked
        // button and reports each one through GlobalBus.fireInVisible.
        if (visibility == View.GONE) {
            properties.reset();
            reset();
            for (int i = 0; i < getChildCount(); i++) {
                if (((RadioButton) getChildAt(i)).isChecked()) {
                    ((RadioButton) getChildAt(i)).setChecked(false);
                    if (properties.getEvent() != null)
                        GlobalBus.fireInVisible(properties.getEvent(), properties.getEngine());
                }
            }
        }
    }

    @Override
    public void onForceDisable() {
        setEnabledState(false);
        // Recording the flag on the props makes the constructor start a re-created group disabled.
        properties.setForceDisable(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout params exist only once the group has a parent, so the left margin is applied
        // on attach rather than in the constructor.
        setLeftMargin();
    }

    private void setLeftMargin() {
        if (properties.getContext().hasProperty("marginLeft")) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            // The "marginLeft" context property is read as an Integer in dp and converted to
            // pixels; the other margins are kept.
            layoutParams.setMargins(WidgetUtil.convertDpToPixel(getContext(), (Integer) properties.getContext().getProperty("marginLeft")), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        }
    }

    @Override
    public void showCheckError(boolean showError) {
        // Two states are listed: checked, and the empty set, which matches every other state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{}
        };
        // Both states get the same colour, so the tint does not change with checking; only the
        // error flag switches between the two colours.
        int[] colors = showError ? new int[]{
                Color.parseColor("#8A0302"), // checked
                Color.parseColor("#8A0302") // unchecked
        } : new int[]{
                Color.parseColor("#007BFE"), // checked
                Color.parseColor("#007BFE") // unchecked
        };
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets its own ColorStateList built from the same arrays.
            CompoundButtonCompat.setButtonTintList((CompoundButton) getChildAt(i), new ColorStateList(states, colors));
        }
    }

    @Override
    public void reset() {
        showCheckError(false);
        clearCheck();
        // clearCheck reports the button it unchecks, which overwrites the index that props.reset()
        // restored.
        properties.reset();
        // Re-checks the default index after the clear.
        setDefaultSelected();
    }

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public interface OnItemClick {
        void onItemClick(View view);
    }

}
