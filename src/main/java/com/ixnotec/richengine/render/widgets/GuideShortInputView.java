/*
 * Input view that shares a FlexboxLayout row with its siblings. Its width is set to 0 and, once
 * attached, its flex grow to 1, so its width comes from the row's free space. It registers for
 * visibility changes only when the props carry a visibility rule.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;

import com.google.android.flexbox.FlexboxLayout;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

public class GuideShortInputView extends GuideInputView {

    private final Context context;

    public GuideShortInputView(final Context context, PropsBase propsBase) {
        super(context, propsBase);
        this.context = context;
        getLayoutParams().width = 0;
        if ( propsBase.getVisible() != null ) {
            propsBase.getEngine().getVisibilityHandler().setOnVisibilityChangeListener(propsBase.getVisible().getTrigger(), this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((FlexboxLayout.LayoutParams)getLayoutParams()).setFlexGrow(1.0f);
        int px = WidgetUtil.convertDpToPixel(context, 10);
        // The parent must be a FlexboxLayout; every child after the first gets a 10 dp left margin
        // as a gap from its neighbour.
        int i = ((FlexboxLayout) getParent()).indexOfChild(GuideShortInputView.this);
        if (i > 0) {
            ((FlexboxLayout.LayoutParams)getLayoutParams()).setMargins(px, 0, 0, 0);
        }
    }
}
