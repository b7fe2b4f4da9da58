package com.ixnotec.richengine.render.widgets;

import android.content.Context;

import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

/**
 * A button control that stands alone ("OneButton" after Control.getTheme).
 */
public class GuideSingleButton extends GuideButtonView {
    public GuideSingleButton(Context context, PropsBase properties) {
        super(context, properties);
    }
}
