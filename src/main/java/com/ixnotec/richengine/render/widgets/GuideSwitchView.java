/*
 * Wraps an inflated Switch in a vertical LinearLayout bound to SwitchProps. The props' active flag
 * sets the initial checked state, and every toggle is written back to it. When the props carry a
 * visibility rule, its guard is evaluated again on each trigger, and the switch is resynced with
 * the props at the same time. Force disable greys the switch out at half alpha and records the
 * flag in the props.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.SwitchProps;

public class GuideSwitchView extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener, EnableStateHandler.OnEnabledStateListener {
    private SwitchProps switchProps;
    private final View switchViewContainer;
    Switch switchView;

    public GuideSwitchView(Context context, PropsBase propsBase) {
        super(context);
        switchProps = (SwitchProps) propsBase;
        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);
        switchViewContainer = inflate(context,R.layout.switch_view,null);
        switchView = (Switch) switchViewContainer.findViewById(R.id.guide_switch);
        // Only the active case is set here; an inactive switch keeps the layout's initial state.
        if (switchProps.isActive()){
            switchView.setChecked(true);
        }
        // The user's choice is the switch's state in the props.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchProps.setActive(isChecked);
            }
        });

        // A control that is already force-disabled is dimmed at once and does not register for the
        // force-disable callback.
        if (switchProps.isForceDisable()){
            switchView.setEnabled(false);
            switchView.setAlpha(0.5f);
        }
        else propsBase.getEngine().getEnableStateHandler().setOnSubmitEvent(this);

        addView(switchViewContainer);
        setTag(R.id.STYLE_LOADED, true);

        // The listener is registered only when a visibility rule exists; onVisibilityChange reads
        // getVisible() without a null check and relies on this.
        if (switchProps.getVisible()!=null){
            switchProps.getEngine().getVisibilityHandler().setOnVisibilityChangeListener(switchProps.getVisible().getTrigger(),this);
        }
    }

    public void setVisibilityState(boolean visibility) {
        setVisibility(visibility ? VISIBLE : GONE);
    }

    @Override
    public void onVisibilityChange() {
        setVisibilityState(checkCondition(switchProps.getVisible().getGuard()));
        // Brings the switch back in line with the props after a visibility change. setChecked also
        // fires the change listener, which writes the same value back to the props.
        if (switchProps.isActive()){
            switchView.setChecked(true);
        }
        else switchView.setChecked(false);
    }

    private boolean checkCondition(String expression) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(expression, switchProps.getEngine());
    }

    @Override
    public void onForceDisable() {
        switchView.setEnabled(false);
        switchView.setAlpha(0.5f);
        switchProps.setForceDisable(true);
    }

    @Override
    public void onEnabledState() {

    }
}
