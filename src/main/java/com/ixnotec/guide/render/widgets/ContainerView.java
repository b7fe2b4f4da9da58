/*
 * LinearLayout, themed with the item-container style, whose visibility follows a guard condition
 * from its props. When the props carry a Visible, the constructor evaluates its guard once through
 * GuideManager and registers with VisibilityHandler under the trigger. Each later
 * onVisibilityChange re-evaluates the same guard.
 */
package com.ixnotec.guide.render.widgets;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.guide.GuideManager;
import com.ixnotec.guide.render.util.VisibilityHandler;
import com.ixnotec.guide.store.nodestore.controls.PropsBase;
import com.ixnotec.guide.store.nodestore.controls.utils.Visible;

public class ContainerView extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener {
    private PropsBase childProps;

    public ContainerView(Context context, PropsBase childProps) {
        // The style can only be applied as the theme of a wrapped context, because the super call
        // has to come first.
        super(new ContextThemeWrapper(context, R.style.GuideItemContainerDefault_GuideItemContainer));
        this.childProps = childProps;
        Visible visible = null;
        if (this.childProps != null)
        {
            visible = this.childProps.getVisible();
        }
        if (visible != null) {
            setVisibilityState(checkCondition(visible.getGuard()));
            VisibilityHandler.getInstance().setOnVisibilityChangeListener(visible.getTrigger(), this);

        }
    }

    public void setVisibilityState(boolean visibilityState) {
        // GONE also removes the view from layout, so siblings close the gap. Descendants such as
        // GuideCheckView and GuideEditText react to that change by resetting their props.
        setVisibility(visibilityState ? VISIBLE : GONE);
    }

    @Override
    public void onVisibilityChange() {
        // Only runs after registration, which happens only when childProps and its Visible were
        // non-null.
        setVisibilityState(checkCondition(childProps.getVisible().getGuard()));
    }

    private boolean checkCondition(String condition) {
        return GuideManager.getInstance().checkCondition(condition);
    }
}
