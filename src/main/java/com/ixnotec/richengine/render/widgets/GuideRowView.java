/*
 * Stacks a row's controls vertically by building its control through
 * DynamicView.createInlineBlockView. A row without a control stays empty but is still marked as
 * styled.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.render.DynamicView;
import com.ixnotec.richengine.store.nodestore.controls.RowProps;

import java.util.HashMap;

/**
 * One row of a row set: the row's controls, stacked.
 */
public class GuideRowView extends LinearLayout {
    public GuideRowView(Context context, RowProps rowProps) {
        super(context);
        setOrientation(VERTICAL);
        if (rowProps.getControl() != null) {
            // Each row gets a new map and builder, not shared with other rows.
            DynamicView.createInlineBlockView(context, this, new HashMap<String, Integer>(), new StringBuilder(),
                    rowProps.getControl());
        }
        setTag(R.id.STYLE_LOADED, true);
    }
}
