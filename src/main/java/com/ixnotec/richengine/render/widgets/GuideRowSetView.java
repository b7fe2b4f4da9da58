/*
 * Stacks one GuideRowView per RowProps vertically, in the order the props list the rows. Once
 * attached, it applies the props' four-value spaceAround as dp padding, reading the array in the
 * order top, right, bottom, left.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.RowProps;
import com.ixnotec.richengine.store.nodestore.controls.RowSetProps;

public class GuideRowSetView extends LinearLayout {

    private final RowSetProps props;

    public GuideRowSetView(Context context, PropsBase propsBase) {
        super(context);
        setOrientation(VERTICAL);
        props = (RowSetProps) propsBase;
        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);
        for (RowProps row : props.getRows()) {
            GuideRowView rowView = new GuideRowView(context, row);
            addView(rowView);
        }
        setTag(R.id.STYLE_LOADED, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Padding is applied only for an array of exactly four values. For example, {8, 4, 8, 4}
        // gives 8dp top and bottom and 4dp left and right, while null or any other length leaves
        // the padding unchanged.
        int[] spaceAround = props.getSpaceAround();
        if (spaceAround != null && spaceAround.length == 4) {
            setPadding(WidgetUtil.convertDpToPixel(getContext(), spaceAround[3]),
                    WidgetUtil.convertDpToPixel(getContext(), spaceAround[0]),
                    WidgetUtil.convertDpToPixel(getContext(), spaceAround[1]),
                    WidgetUtil.convertDpToPixel(getContext(), spaceAround[2]));
        }
    }
}
