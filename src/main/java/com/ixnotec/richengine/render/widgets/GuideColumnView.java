/*
 * Stacks a column's controls vertically by building its control through
 * DynamicView.createInlineBlockView, then marks the view as styled.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.render.DynamicView;
import com.ixnotec.richengine.store.nodestore.controls.ColumnProps;

import java.util.HashMap;

/**
 * One column of a column set: the column's controls, stacked.
 */
public class GuideColumnView extends LinearLayout {
    public GuideColumnView(Context context, ColumnProps columnProps) {
        super(context);
        setOrientation(VERTICAL);
        if (columnProps.getControl() != null) {
            // Each column gets its own new map and builder, so nothing is shared with other calls.
            DynamicView.createInlineBlockView(context, this, new HashMap<String, Integer>(), new StringBuilder(),
                    columnProps.getControl());
        }
        setTag(R.id.STYLE_LOADED, true);
    }
}
