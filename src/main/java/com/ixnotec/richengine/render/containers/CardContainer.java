package com.ixnotec.richengine.render.containers;

import android.content.Context;

import com.ixnotec.richengine.render.widgets.GuideCardView;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

/**
 * Card container for Guide card
 */
public class CardContainer extends LinearContainerView {
    public CardContainer(Context context, PropsBase childProps) {
        super(context, childProps);
    }

    /**
     * Refreshes the card view held in this container
     * @param childProps new props to refresh
     */
    public void refresh(PropsBase childProps) {
        // Requires the first child of the inner container to be a GuideCardView; any other view
        // there throws ClassCastException.
        GuideCardView view = (GuideCardView)getParentContainer().getChildAt(0);
        view.refresh(childProps);
    }
}
