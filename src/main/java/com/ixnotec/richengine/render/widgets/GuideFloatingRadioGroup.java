/*
 * Shows the props' options as radio buttons in a wrapping flexbox row rather than a RadioGroup, so
 * single selection is kept by hand. When a button becomes checked, the previously checked one is
 * unchecked and the new one is remembered. Each new selection clears the error tint, calls the
 * optional item click callback, stores its index in the props and fires the props' event if there
 * is one. The props' default index is checked at construction and again on reset, and both go
 * through that same path.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import android.support.v4.widget.CompoundButtonCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.ixnotec.chat.R;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.RadioButtonProps;

class GuideFloatingRadioGroup extends FlexboxLayout implements RadioGroupProtocol {

    private final RadioButtonProps props;
    /**
     * Optional and null until setItemClick, so the default selection made in the constructor never
     * reaches it.
     */
    private GuideRadioGroup.OnItemClick itemClick;

    public GuideFloatingRadioGroup(Context context, RadioButtonProps props) {
        super(context);
        this.props = props;
        setLayout();
        addRadioButton();
        setDefaultSelected();
    }

    private void setDefaultSelected() {
        if (props.getSelectedIndex() == -1)
            return;
        // The index must be below the number of values, because one button is added per value.
        RadioButton radioButton = (RadioButton) getChildAt(props.getSelectedIndex());
        radioButton.setChecked(true);
    }

    private void addRadioButton() {
        for (int i = 0; i < props.getValues().size(); i++) {
            // The chosen style serves both as the theme wrapper and as the default style of each
            // button.
            final int theme = getTheme();
            RadioButton radioButton = new RadioButton(new ContextThemeWrapper(getContext(), theme), null, theme);
            radioButton.setOnCheckedChangeListener(new FloatingCheckedChangeListener(i) {
                @Override
                void onSelected(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking the previous button below calls this listener again with false,
                    // and that call must do nothing.
                    if (!isChecked) {
                        return;
                    }
                    resetPreviousSelectedRadioButton();
                    setCurrentSelectedRadioButton((RadioButton) buttonView);
                    showCheckError(false);

                    if (itemClick != null) {
                        itemClick.onItemClick(buttonView);
                    }
                    // getIndex is the position captured when the listener was made, which matches
                    // the child index.
                    props.setSelectedIndex(getIndex());
                    if (props.getEvent() != null) {
                        GlobalBus.fireEvent(props.getEvent(), props.getEngine());
                    }
                }
            });
            // Labels come from options only when options are present; otherwise the buttons have
            // no text.
            if (props.getOptions() != null && props.getOptions().size() > 0) {
                radioButton.setText(props.getOptions().get(i));
            }

            addView(radioButton);
            // Gives each button a distinct id, counting up from 1996.
            radioButton.setId(1996 + i);
        }
    }

    /**
     * Last button checked, by the user or by setDefaultSelected; reset leaves it pointing at that
     * button.
     */
    private RadioButton selectedRadioButton;

    private void setCurrentSelectedRadioButton(RadioButton buttonView) {
        this.selectedRadioButton = buttonView;
    }

    private void resetPreviousSelectedRadioButton() {
        if (selectedRadioButton != null) {
            selectedRadioButton.setChecked(false);
        }
    }

    /**
     * Carries each button's index into its listener.
     */
    private abstract class FloatingCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        private final int index;

        public FloatingCheckedChangeListener(int index) {
            this.index = index;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onSelected(buttonView, isChecked);
        }

        public int getIndex() {
            return index;
        }

        abstract void onSelected(CompoundButton buttonView, boolean isChecked);

    }

    private int getTheme() {
        int id;
        // The vertical style needs both conditions; getButtonLayout and getLayout must be
        // non-null.
        if (props.getButtonLayout().equals("vertical") && props.getLayout().contains("inline")) {
            id = R.style.GuideRadioButtonVerticalDefault_GuideRadioButtonVertical;
        } else {
            id = R.style.GuideRadioButtonDefault_GuideRadioButton;
        }
        return id;
    }

    private void setLayout() {
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A negative 5 dp left margin shifts the buttons left; setLeftMargin replaces it when the
        // context has marginLeft.
        layoutParams.setMargins(WidgetUtil.convertDpToPixel(getContext(), -5.0F), 0, 0, 0);
        setLayoutParams(layoutParams);


        // flex-start justification, wrapping enabled
        setJustifyContent(0);
        setFlexWrap(1);
    }

    @Override
    public void showCheckError(boolean show) {
        // The checked and default states get the same colour, so every button takes one tint: the
        // error colour when show is true and the normal colour otherwise.
        int[][] state = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        int[] colors;

        if (show) {
            colors = new int[]{
                    Color.parseColor("#8A0302"),
                    Color.parseColor("#8A0302")};

        } else {
            colors = new int[]{
                    Color.parseColor("#007BFE"),
                    Color.parseColor("#007BFE")
            };
        }

        for (int i = 0; i < getChildCount(); i++) {
            CompoundButton radioButton = (CompoundButton) getChildAt(i);
            CompoundButtonCompat.setButtonTintList(radioButton, new ColorStateList(state, colors));
        }

    }

    @Override
    public void reset() {
        showCheckError(false);
        // Unchecks the current button before reselecting the default, which runs the selection
        // listener and fires the event again.
        resetPreviousSelectedRadioButton();
        setDefaultSelected();
    }

    public void setItemClick(GuideRadioGroup.OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setLeftMargin();
    }

    private void setLeftMargin() {

        if (props.getContext().hasProperty("marginLeft")) {
            // The cast expects the parent to have given this view LinearLayout params by attach
            // time; marginLeft is in dp and must be an Integer.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            layoutParams.setMargins(WidgetUtil.convertDpToPixel(getContext(), ((Integer) props.getContext().getProperty("marginLeft")).intValue()),
                    layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        }
    }

}
