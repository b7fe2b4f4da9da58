/*
 * Hosts the inline block built from the control in ItemsProps inside one vertical child container;
 * with no control the container stays empty. The visibility and enable callbacks are empty, so
 * those events change nothing here.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.render.DynamicView;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.ItemsProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

import java.util.HashMap;

public class GuideItemsView extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener, EnableStateHandler.OnEnabledStateListener {

    private ItemsProps itemsProps;
    private final LinearLayout container;

    public GuideItemsView(Context context, PropsBase props) {
        super(context);
        itemsProps = (ItemsProps) props;
        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);

        container = new LinearLayout(context);
        WidgetUtil.setLinearLayoutVerticalLayoutParams(container);
        addView(container);
        if (itemsProps.getControl() != null) {
            // Each construction passes its own new empty map and string builder to the inline
            // block builder.
            DynamicView.createInlineBlockView(context, container, new HashMap<>(), new StringBuilder(), itemsProps.getControl());
        }
        this.setTag(R.id.STYLE_LOADED, true);
    }

    /**
     * Left empty: no visibility guard is checked for this view.
     */
    @Override
    public void onVisibilityChange() {
    }

    @Override
    public void onEnabledState() {
    }

    @Override
    public void onForceDisable() {
    }

}
