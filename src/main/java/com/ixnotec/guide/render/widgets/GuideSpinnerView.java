/*
 * Shows a SelectProps control as a dropdown of its items, keeps the props' selected index in step
 * with the spinner and fires ON_ITEM_SELECTED on GlobalBus when it changes. An optional Enabled
 * rule sets the enabled state from a guard condition, re-evaluated when EnableStateHandler signals
 * its trigger. Going GONE puts the default selection back if it differs.
 */
package com.ixnotec.guide.render.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ixnotec.chat.R;
import com.ixnotec.guide.GuideManager;
import com.ixnotec.guide.event.GlobalBus;
import com.ixnotec.guide.render.util.EnableStateHandler;
import com.ixnotec.guide.store.nodestore.controls.PropsBase;
import com.ixnotec.guide.store.nodestore.controls.SelectProps;
import com.ixnotec.richengine.store.nodestore.controls.utils.Enabled;

public class GuideSpinnerView extends AppCompatSpinner implements  AdapterView.OnItemSelectedListener, EnableStateHandler.OnEnabledStateListener {

    private SelectProps properties;

    public GuideSpinnerView(Context context, PropsBase props) {
        super(context);

        this.properties = (SelectProps) props;
        // The closed spinner uses guide_spinner_dropdown (its label), while the open list uses the
        // platform dropdown row.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.guide_spinner_dropdown, R.id.lbl_guide_spinner, this.properties.getItems());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.setAdapter(dataAdapter);
        this.setBackgroundDrawable(null);

        Enabled enabled = props.getEnabled();
        if(enabled != null){
            setEnabledState(checkEnabledCondition(enabled.getGuard()));
            EnableStateHandler.getInstance().setOnEnabledStateListener(enabled.getTrigger(), this);
        }

        // The spinner starts at position 0, so only a non-zero stored index needs applying; this
        // runs before the listener is attached, so it fires no event.
        if(this.properties.getSelectedIndex() != 0)
            setSelection(this.properties.getSelectedIndex());

        this.setOnItemSelectedListener(this);

    }

    private void setEnabledState(boolean enabledState){
        this.setEnabled(enabledState);
    }

    private boolean checkEnabledCondition(String condition) {
        return GuideManager.getInstance().checkCondition(condition);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onEnabledState() {
        // This listener is registered only when the props carried an Enabled rule, so the guard is
        // read from that same rule.
        setEnabledState(checkEnabledCondition(properties.getEnabled().getGuard()));
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        // The layout pass reports the position already held in the props; only real changes count.
        if(position == properties.getSelectedIndex())
            return;
        // The event carries the props object itself, which now holds the new index.
        properties.setSelectedIndex(position);
         GlobalBus.fireEventWhenPresent(properties, GlobalBus.TYPE.ON_ITEM_SELECTED);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Nothing happens when the selection already equals the default, so hiding an untouched
        // spinner fires no event.
        if(visibility == View.GONE && properties.getSelectedIndex() != properties.getDefaultSelected()) {
            properties.reset();
            // The later layout pass reports this position to onItemSelected, which returns early
            // because the props already hold it, so only the event below is fired.
            setSelection(properties.getSelectedIndex());
            GlobalBus.fireEventWhenPresent(properties, GlobalBus.TYPE.ON_ITEM_SELECTED);
        }
    }
}
