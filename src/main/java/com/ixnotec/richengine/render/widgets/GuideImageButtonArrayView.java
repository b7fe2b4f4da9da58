package com.ixnotec.richengine.render.widgets;

import android.content.Context;

import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

/**
 * One image button of three or more, laid out in a flex ArrayContainer ("ArrayImageButton" after
 * Control.getTheme).
 */
public class GuideImageButtonArrayView extends GuideImageButtonView {
    public GuideImageButtonArrayView(Context context, PropsBase propsBase) {
        super(context, propsBase);
        isPartOfGroup(true);
    }
}
