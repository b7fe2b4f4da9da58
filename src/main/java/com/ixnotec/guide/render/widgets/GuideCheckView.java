/*
 * Checkbox group built as one CheckBox per CheckboxProps item, which writes each box's state back
 * into its item. The constructor builds the boxes, then applies the enabled guard to every box and
 * registers for its trigger. Clicks fire ON_ITEM_CHECKED on GlobalBus. Becoming GONE resets the
 * props, fires one event per box that was checked and unchecks that box.
 */
package com.ixnotec.guide.render.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.guide.GuideManager;
import com.ixnotec.guide.event.GlobalBus;
import com.ixnotec.guide.render.util.EnableStateHandler;
import com.ixnotec.guide.store.nodestore.controls.CheckboxProps;
import com.ixnotec.guide.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.utils.Enabled;

import java.util.ArrayList;

public class GuideCheckView extends LinearLayout implements View.OnClickListener, EnableStateHandler.OnEnabledStateListener {
    private CheckboxProps properties;
    /**
     * Holds the boxes in item order so that enabling can reach every box.
     */
    private ArrayList<CheckBox> boxes = new ArrayList<>();
    Enabled enabled;

    public GuideCheckView(@NonNull Context context, PropsBase propsBase) {
        this(context, null, propsBase);
    }

    public GuideCheckView(@NonNull Context context, @Nullable AttributeSet attrs, PropsBase propsBase) {
        this(context, attrs, 0, propsBase);
    }

    public GuideCheckView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, PropsBase propsBase) {
        // The container style becomes the theme of a wrapped context, so the group's attributes
        // resolve from it.
        super(new ContextThemeWrapper(context, R.style.GuideCheckboxContainerDefault_GuideCheckboxContainer), attrs, R.style.GuideCheckboxContainerDefault_GuideCheckboxContainer);
        properties = (CheckboxProps) propsBase;
        setOrientation(LinearLayout.VERTICAL);
        // Must run before the enabled guard is applied below; with an empty boxes list no box
        // would be disabled.
        addCheck();

        enabled = properties.getEnabled();
        if (enabled != null) {
            setEnabledState(checkEnabledCondition(enabled.getGuard()));
            EnableStateHandler.getInstance().setOnEnabledStateListener(enabled.getTrigger(), this);
        }
    }

    private void addCheck() {
        for (CheckboxProps.Item i : properties.getItems()) {
            CheckBox cb = new CheckBox(getContext(), null, R.attr.GuideCheckStyle);
            cb.setText(i.value);
            addView(cb);
            cb.setOnClickListener(this);
            // The tag carries the Item, so onClick can update it without looking up an index.
            cb.setTag(i);
            // setChecked does not call the click listener, so the initial state fires no event.
            cb.setChecked(i.isChecked);
            boxes.add(cb);
        }
    }

    private void setEnabledState(boolean enabledState) {
        for (CheckBox cb : boxes) {
            cb.setEnabled(enabledState);
        }
    }

    private boolean checkEnabledCondition(String condition) {
        return GuideManager.getInstance().checkCondition(condition);
    }

    /**
     * By the time onClick runs the box has already toggled, so isChecked is the new state that is
     * copied into the item.
     */
    @Override
    public void onClick(View view) {
        ((CheckboxProps.Item) view.getTag()).isChecked = ((CheckBox) view).isChecked();
        System.out.println(((CheckboxProps.Item) view.getTag()).isChecked);
        GlobalBus.fireEventWhenPresent(properties, GlobalBus.TYPE.ON_ITEM_CHECKED);
    }

    /**
     * Also called when an ancestor such as ContainerView changes visibility. Example: two checked
     * boxes when hidden means reset, then two ON_ITEM_CHECKED events, each followed by its box
     * being unchecked. Unchecking does not reach onClick.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == GONE) {
            properties.reset();
            for (CheckBox box : boxes) {
                if (box.isChecked()) {
                    GlobalBus.fireEventWhenPresent(properties, GlobalBus.TYPE.ON_ITEM_CHECKED);
                    box.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onEnabledState() {
        setEnabledState(checkEnabledCondition(enabled.getGuard()));

    }
}
