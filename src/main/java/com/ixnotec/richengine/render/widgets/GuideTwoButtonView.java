/*
 * Positions a button that extends GuideButton when it is attached under a RelativeLayout. On
 * attach it applies the stored width unless that width is Integer.MIN_VALUE. It then either pins
 * the button to the parent's left, right or centre from the alignment property, or, when no
 * alignment is given, chains every child of the parent to the right of the one before it and
 * centres the group. Nothing is changed when the layout params are not RelativeLayout params.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

public class GuideTwoButtonView extends GuideButton {

    public GuideTwoButtonView(Context context, PropsBase properties) {
        super(context, properties);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout parent = (RelativeLayout) getParent();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            if (width != Integer.MIN_VALUE) {
                params.width = width;
            }
            setAlignment(parent, params);
        }
    }

    void setAlignment(RelativeLayout parent, RelativeLayout.LayoutParams params) {
        if (!TextUtils.isEmpty(properties.getAlignment())) {
            // Any alignment other than left, right or center adds no rule, so the view keeps
            // RelativeLayout's default top-left placement.
            switch (properties.getAlignment()) {
                case "left":
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    break;
                case "right":
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    break;
                case "center":
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    break;
            }

        } else {
            if (parent.getChildCount() > 1) {
                View previous;
                View current;
                // Starting at index 1, each child wraps its content and is placed RIGHT_OF the
                // child before it. With three children, child 1 follows child 0 and child 2
                // follows child 1, and every child but the last is tagged under WIDGET_ID_KEY. The
                // cast requires every sibling to carry RelativeLayout params.
                for (int i = 1; i < parent.getChildCount(); i++) {
                    current = parent.getChildAt(i);
                    previous = parent.getChildAt(i - 1);
                    RelativeLayout.LayoutParams curParams = (RelativeLayout.LayoutParams) current.getLayoutParams();
                    curParams.width = RadioGroup.LayoutParams.WRAP_CONTENT;
                    curParams.addRule(RelativeLayout.RIGHT_OF, previous.getId());
                    previous.setTag(R.id.WIDGET_ID_KEY, true);
                }
                // Only this view gets the left margin, and setMargins takes pixels, so the gap is
                // 20 px whatever the screen density.
                params.setMargins(20, 0, 0, 0);
            }
            parent.setGravity(Gravity.CENTER);
        }
    }
}
