/*
 * Gives image widgets a LinearContainerView with its layout, styling and visibility behaviour
 * unchanged.
 */
package com.ixnotec.richengine.render.containers;

import android.content.Context;

import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

/**
 * Image container for Guide Widgets
 */
public class ImageContainerView extends LinearContainerView {
    public ImageContainerView(Context context, PropsBase props) {
        super(context, props);
    }
}
