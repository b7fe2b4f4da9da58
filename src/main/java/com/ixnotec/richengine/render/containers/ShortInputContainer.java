/*
 * Gives short input widgets a FlexContainerView whose centered, wrapping layout, styling and
 * visibility behaviour all stay unchanged.
 */
package com.ixnotec.richengine.render.containers;

import android.content.Context;

import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

/**
 * Short input container for Guide Widgets
 */
public class ShortInputContainer extends FlexContainerView {
    public ShortInputContainer(Context context, PropsBase childProps) {
        super(context, childProps);
    }
}
