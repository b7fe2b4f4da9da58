/*
 * Gives array widgets a flex container that inherits all layout, styling and visibility behaviour
 * from FlexContainerView unchanged.
 */
package com.ixnotec.richengine.render.containers;

import android.content.Context;

import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

/**
 * Array Container for Guide Widgets
 */
public class ArrayContainer extends FlexContainerView {
    public ArrayContainer(Context context, PropsBase childProps) {
        super(context, childProps);
    }
}
