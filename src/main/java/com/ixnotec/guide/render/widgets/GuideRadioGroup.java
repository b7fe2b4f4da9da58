/*
 * Shows a RadioProps control as a group of radio buttons, one per option, and keeps the props'
 * selected index in step with the checked button. Button ids are offset by a fixed base so an id
 * maps straight back to an option index; user changes write that index and fire ON_OPTION_CHANGED
 * on GlobalBus. An optional Enabled rule turns every button on or off from a guard condition,
 * re-checked when EnableStateHandler signals its trigger. Hiding the group with GONE resets the
 * props and clears the check.
 */
package com.ixnotec.guide.render.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixnotec.chat.R;
import com.ixnotec.guide.GuideManager;
import com.ixnotec.guide.event.GlobalBus;
import com.ixnotec.guide.render.util.EnableStateHandler;
import com.ixnotec.guide.store.nodestore.controls.PropsBase;
import com.ixnotec.guide.store.nodestore.controls.RadioProps;
import com.ixnotec.richengine.store.nodestore.controls.utils.Enabled;

public class GuideRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener, EnableStateHandler.OnEnabledStateListener {
    Context context;
    RadioProps properties;

    public GuideRadioGroup(Context context, PropsBase properties) {
        this(context, null, properties);
    }

    public GuideRadioGroup(Context context, AttributeSet attrs, PropsBase props) {
        super(context, attrs);
        this.context = context;
        this.properties = (RadioProps) props;
        // Buttons are added and the first check is made before the listener is attached, so
        // building the view fires no change event.
        addButton();
        setOnCheckedChangeListener(this);

        Enabled enabled = props.getEnabled();
        if(enabled != null){
            setEnabledState(checkEnabledCondition(enabled.getGuard()));
            EnableStateHandler.getInstance().setOnEnabledStateListener(enabled.getTrigger(), this);
        }
    }

    private void addButton() {
        int i = 0;
        for (String option : this.properties.getOptions()) {
            RadioButton button = new RadioButton(this.context, null, R.attr.GuideRadioStyle);
            button.setText(option);
            addView(button);
            // Ids run 1996, 1997, ... in option order; option 2 gets id 1998, which
            // onCheckedChanged turns back into index 2.
            button.setId(1996 + i);
            i++;
        }

        check(1996 + properties.getSelectedIndex());
    }

    private void setEnabledState(boolean enabledState){
        // The enabled state is set on each child button, not on the group itself.
        for(int i = 0; i < getChildCount(); i++)
            getChildAt(i).setEnabled(enabledState);
    }

    private boolean checkEnabledCondition(String condition) {
        return GuideManager.getInstance().checkCondition(condition);
    }

    @Override
    public void onEnabledState() {
        setEnabledState(checkEnabledCondition(properties.getEnabled().getGuard()));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        properties.setSelectedIndex(checkedId-1996);
        GlobalBus.fireEventWhenPresent(properties, GlobalBus.TYPE.ON_OPTION_CHANGED);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibility == View.GONE) { //reset!!!
            properties.reset();
            // The listener is detached while buttons are unchecked so onCheckedChanged does not
            // write an index back into the props just reset; one event is fired for each button
            // unchecked instead.
            setOnCheckedChangeListener(null);
            for (int i = 0; i < getChildCount(); i++) {
                if (((RadioButton) this.getChildAt(i)).isChecked()) {
                    ((RadioButton) this.getChildAt(i)).setChecked(false);
                    GlobalBus.fireEventWhenPresent(properties, GlobalBus.TYPE.ON_OPTION_CHANGED);
                }
            }
            setOnCheckedChangeListener(this);
        }
    }
}
