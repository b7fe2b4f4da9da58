/*
 * Renders one checkbox per item of a CheckBoxProps as a vertical list and keeps each item's
 * isChecked in step with user clicks. The constructor builds the boxes and then settles their
 * enabled state. A force-disable flag dims and disables them; an Enabled guard is evaluated now
 * and again whenever its trigger fires; otherwise the view registers for the submit event. A click
 * clears the error tint, notifies an optional OnItemClick, writes the new state back to the item
 * and fires the props' event. Becoming GONE resets both the props and the boxes and fires the
 * invisible event.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v4.widget.CompoundButtonCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.BaseContext;
import com.ixnotec.richengine.store.nodestore.controls.CheckBoxProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.utils.Enabled;

import java.util.ArrayList;

public class GuideCheckView extends LinearLayout implements View.OnClickListener, EnableStateHandler.OnEnabledStateListener{

    /**
     * Boxes in item order; setEnabledState, showCheckError and reset act only on this list, so a
     * box missing from it would keep its old state.
     */
    private ArrayList<AppCompatCheckBox> boxes = new ArrayList<>();
    private OnItemClick itemClick;
    private CheckBoxProps properties;
    /**
     * Set only when the props are not force-disabled and carry an Enabled; onEnabledState reads
     * its guard.
     */
    Enabled enabled;

    public interface OnItemClick{
        void onItemClick(View view);
    }

    public GuideCheckView(Context context, PropsBase properties) {
        this(context, null, properties);
    }

    public GuideCheckView(Context context, AttributeSet attrs,  PropsBase properties) {
        this(context, attrs, 0, properties);
    }

    public GuideCheckView(Context context, AttributeSet attrs, int defStyleAttr, PropsBase properties) {
        super(new ContextThemeWrapper(context, R.style.GuideCheckboxContainerDefault_GuideCheckboxContainer), attrs, R.style.GuideCheckboxContainerDefault_GuideCheckboxContainer);
        this.properties = (CheckBoxProps) properties;
        setOrientation(LinearLayout.VERTICAL);
        // The boxes must exist before setEnabledState runs below, because it only walks the list;
        // called earlier it would disable nothing.
        addCheck();
        // A force-disabled view registers no enable listener, so it stays disabled at half alpha.
        if (this.properties.isForceDisable()){
            setEnabledState(false);
            setAlpha(0.5f);
        }
        else {
            enabled = this.properties.getEnabled();
            if (enabled != null) {
                setEnabledState(checkEnabledCondition(enabled.getGuard()));
                // From here on, onEnabledState re-evaluates the guard each time the guard's
                // trigger fires.
                properties.getEngine().getEnableStateHandler().setOnEnabledStateListener(enabled.getTrigger(),this);
            }
            else {
                properties.getEngine().getEnableStateHandler().setOnSubmitEvent(this);
            }
        }
    }
    /**
     * The margin value is passed through WidgetUtil.convertDpToPixel. The cast assumes the parent
     * supplies LinearLayout.LayoutParams.
     */
    private void setLeftMargin(){
        if (properties.getContext().hasProperty(BaseContext.MARGIN_LEFT)){
            // Layout params exist only once a parent has added the view, which is why this runs
            // from onAttachedToWindow rather than the constructor.
            LinearLayout.LayoutParams params = (LayoutParams) getLayoutParams();
            // Only the left margin changes; top, right and bottom are carried over from the
            // current params.
            params.setMargins(WidgetUtil.convertDpToPixel(getContext(),(int)properties.getContext().getProperty(BaseContext.MARGIN_LEFT)),params.topMargin, params.rightMargin,params.bottomMargin);
        }
    }

    private void addCheck(){
        for(CheckBoxProps.Item item : properties.getItems()) {
            AppCompatCheckBox e = new AppCompatCheckBox(new ContextThemeWrapper(getContext(), R.style.GuideCheckboxItemDefault_GuideCheckBox), null, R.style.GuideCheckboxItemDefault_GuideCheckBox);
            e.setText(item.value);
            addView(e);
            InstrumentationCallbacks.setOnClickListenerCalled(e, this);
            // onClick casts the tag back to CheckBoxProps.Item and writes the box's checked state
            // into it, so every box must carry its item.
            e.setTag(item);
            // Initial state comes from the item model; setChecked does not invoke a click handler,
            // so loading it fires no event.
            e.setChecked(item.isChecked);
            boxes.add(e);
        }
    }

    protected void showCheckError(boolean b) {
        // Both states map to the same color below, so the tint is identical whether a box is
        // checked or not; b true picks the error color, false the normal one.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{}                             // unchecked
        };

        int[] colors;
        if (b)
        {
            // error code #8A0302
            // normal code #007BFE
            colors = new int[]{
                    Color.parseColor("#8A0302"),
                    Color.parseColor("#8A0302")
            };
        }
        else
        {
            colors = new int[]{
                    Color.parseColor("#007BFE"),
                    Color.parseColor("#007BFE")
            };
        }

        for (AppCompatCheckBox box:boxes) {
            // A fresh ColorStateList for each box, built from the shared states and colors arrays.
            ColorStateList boxColor = new ColorStateList(states, colors);
            CompoundButtonCompat.setButtonTintList(box, boxColor);
        }
    }

    private void setEnabledState(boolean state){
        for(View box : boxes){
            box.setEnabled(state);
        }
    }

    private boolean checkEnabledCondition(String guard){
        return EngineManager.getEngineManager().evaluateLogicalExpression(guard,properties.getEngine());
    }
    @Override
    public void onClick(View v) {
        // Any click clears the error tint before the listener runs; GuideCheckboxView's listener
        // also hides its error label.
        showCheckError(false);
        if (itemClick != null)
            itemClick.onItemClick(v);
        ((CheckBoxProps.Item)v.getTag()).isChecked = ((CheckBox)v).isChecked();
        // The item's isChecked was updated just before this, so handlers of the event read the new
        // value.
        if (properties.getEvent() != null)
            GlobalBus.fireEvent(properties.getEvent(), properties.getEngine());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Android also calls this when an ancestor changes visibility, so hiding a parent
        // container clears the selection too.
        if (visibility == View.GONE) {
            // props.reset clears the model side; reset() only unchecks the views and does not
            // touch the item tags.
            properties.reset();
            reset();
            if (properties.getEvent() != null)
                GlobalBus.fireInVisible(properties.getEvent(), properties.getEngine());
        }
    }

    @Override
    public void onEnabledState() {
      // Uses the guard stored in enabled by the constructor.
      setEnabledState(checkEnabledCondition(enabled.getGuard()));
    }

    @Override
    public void onForceDisable() {
        setEnabledState(false);
        // Stored in the props so that a view built again from them starts disabled through the
        // constructor's isForceDisable branch.
        properties.setForceDisable(true);
        setAlpha(0.5f);
    }

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }
    public void reset(){
        showCheckError(false);
        // Unchecking here does not pass through onClick, so item isChecked values are left to
        // properties.reset.
        for (AppCompatCheckBox box: boxes)
            box.setChecked(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setLeftMargin();
    }
}
