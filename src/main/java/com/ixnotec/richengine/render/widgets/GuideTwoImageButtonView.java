/*
 * Sizes and places an image button that sits either side by side in a RelativeLayout or stacked in
 * a LinearLayout. The constructor gives the view a generated id and makes it and its inner
 * containers wrap their content width. It also registers a one-shot layout listener that stretches
 * the view to the height of its RelativeLayout parent. On attach, a RelativeLayout parent gets the
 * same alignment or chaining as GuideTwoButtonView plus vertical centring. Any other parent is
 * treated as a LinearLayout.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

public class GuideTwoImageButtonView extends GuideImageButtonView {
    public GuideTwoImageButtonView(final Context context, PropsBase properties) {
        super(context, properties);
        // A generated id is needed because siblings are chained with RIGHT_OF, which refers to
        // each view's id.
        setId(WidgetUtil.generateViewId());
        getLayoutParams().width = RadioGroup.LayoutParams.WRAP_CONTENT;
        imageButtonViewContainer.getLayoutParams().width = RadioGroup.LayoutParams.WRAP_CONTENT;
        mainContainer.getLayoutParams().width = RadioGroup.LayoutParams.WRAP_CONTENT;
        imageButtonViewContainer.getLayoutParams().height = RadioGroup.LayoutParams.MATCH_PARENT;
        imageButtonViewContainer.setGravity(Gravity.CENTER_VERTICAL);
        setTag(R.id.STYLE_LOADED, true);

        // The listener removes itself on its first call, so the parent's height is copied once,
        // after a layout pass has given the parent a real height. requestLayout makes the new
        // height take effect.
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (getParent() instanceof RelativeLayout) {
                        RelativeLayout p = (RelativeLayout) getParent();
                        int parentH = p.getHeight();
                        getLayoutParams().height = parentH;
                        requestLayout();
                    }
                }
            });
        }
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
            // Vertical centring is added in every RelativeLayout case, whichever alignment branch
            // ran.
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else {//two image uses linear layout
            // This cast throws ClassCastException if the parent is not a LinearLayout.
            LinearLayout parent = (LinearLayout) getParent();
            int index = parent.indexOfChild(GuideTwoImageButtonView.this);
            if (index > 0) {  //not the first child, add a top margin
                // The top gap goes on the inner container's params, not on this view's own params,
                // and index 0 keeps no margin.
                LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) imageButtonViewContainer.getLayoutParams();
                // Every stacked item after the first gets a 10-unit top gap, passed through
                // WidgetUtil.convertDpToPixel.
                imgParams.setMargins(0, WidgetUtil.convertDpToPixel(getContext(), 10.0F), 0, 0);
            }
        }
    }

    void setAlignment(RelativeLayout parent, RelativeLayout.LayoutParams params) {
        // Alignment is read from imageButtonProps here. An unrecognised value adds no rule and
        // leaves the default top-left placement.
        if (!TextUtils.isEmpty(imageButtonProps.getAlignment())) {
            switch (imageButtonProps.getAlignment()) {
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
                // From index 1 on, each child wraps its content and sits RIGHT_OF its predecessor;
                // with two children, child 1 follows child 0. Every child except the last is
                // tagged under WIDGET_ID_KEY, and every sibling must carry RelativeLayout params.
                for (int i = 1; i < parent.getChildCount(); i++) {
                    current = parent.getChildAt(i);
                    previous = parent.getChildAt(i - 1);
                    RelativeLayout.LayoutParams curParams = (RelativeLayout.LayoutParams) current.getLayoutParams();
                    curParams.width = RadioGroup.LayoutParams.WRAP_CONTENT;
                    curParams.addRule(RelativeLayout.RIGHT_OF, previous.getId());
                    previous.setTag(R.id.WIDGET_ID_KEY, true);
                }
                // Only this view gets the margin, in raw pixels, unlike the dp-converted top gap
                // used in the LinearLayout case.
                params.setMargins(20, 0, 0, 0);
            }
            parent.setGravity(Gravity.CENTER);
        }
    }
}
