/*
 * Lays out a column set as GuideColumnView children grouped into containers stacked inside one
 * vertical container. Consecutive columns whose width is not 12 share a horizontal row split in
 * twelfths by weight. Consecutive width-12 columns share a vertical container where each spans the
 * full width. A new container starts only when the kind of column changes, so widths 6, 6, 12, 4
 * give a row of two halves, a full-width block, then a row whose one column takes a third.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.ColumnProps;
import com.ixnotec.richengine.store.nodestore.controls.ColumnSetProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

public class GuideColumnSetView extends LinearLayout {

    /**
     * Tag stored on each group container so the loop can tell which kind of group it is currently
     * filling.
     */
    private static final String FILL_CONTAINER = "FILL_CONTAINER";
    private static final String WEIGHTED_CONTAINER = "WEIGHTED_CONTAINER";

    private final ColumnSetProps props;
    /**
     * Holds the group containers in creation order, stacked vertically.
     */
    private final LinearLayout columnContainer;

    public GuideColumnSetView(Context context, PropsBase propsBase) {
        super(context);

        props = (ColumnSetProps) propsBase;
        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);

        columnContainer = new LinearLayout(context);
        WidgetUtil.setLinearLayoutVerticalLayoutParams(columnContainer);
        addView(columnContainer);

        LinearLayout container = null;
        // container is the group being filled; it starts null, so the first column creates one.
        for (ColumnProps columnProps : props.getColumns()) {

            LayoutParams layoutParams;

            if (columnProps.getWidth() != 12) {
                if (container != null) {
                    // The width went from full to partial, so start a new weighted row instead of
                    // adding to the vertical container.
                    if (container.getTag().equals(FILL_CONTAINER)) {
                        container = getWeightedContainer();
                    }
                }

                if (container == null) {
                    container = getWeightedContainer();
                }

                // A zero width plus a weight makes the row share its width, so width 4 in a row
                // with weight sum 12 gets a third.
                layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = columnProps.getWidth();
            } else {

                if (container != null) {
                    // The width went from partial to full, so start a new vertical container.
                    if (container.getTag().equals(WEIGHTED_CONTAINER)) {
                        container = getFullWidthContainer();
                    }
                }

                if (container == null) {
                    container = getFullWidthContainer();
                }

                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            GuideColumnView columnView = new GuideColumnView(context, columnProps);
            columnView.setLayoutParams(layoutParams);
            container.addView(columnView);
        }

        setTag(R.id.STYLE_LOADED, Boolean.valueOf(true));
    }

    private LinearLayout getWeightedContainer() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout container = new LinearLayout(getContext());

        container.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 12 makes each column a fraction of twelve, even when the row's weights
        // add up to less.
        container.setWeightSum(12);
        container.setTag(WEIGHTED_CONTAINER);
        container.setLayoutParams(layoutParams);
        columnContainer.addView(container);
        return container;
    }

    private LinearLayout getFullWidthContainer() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout container = new LinearLayout(getContext());

        container.setOrientation(LinearLayout.VERTICAL);
        container.setTag(FILL_CONTAINER);
        container.setLayoutParams(layoutParams);
        columnContainer.addView(container);
        return container;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Read as top, right, bottom, left: index 3 becomes the left padding and index 0 the top,
        // each converted from dp to pixels.
        int[] spaceAround = props.getSpaceAround();

        // Arrays of any other length leave the padding unchanged.
        if (spaceAround.length == 4) {
            setPadding(WidgetUtil.convertDpToPixel(this.getContext(), spaceAround[3]),
                    WidgetUtil.convertDpToPixel(this.getContext(), spaceAround[0]),
                    WidgetUtil.convertDpToPixel(this.getContext(), spaceAround[1]),
                    WidgetUtil.convertDpToPixel(this.getContext(), spaceAround[2]));
        }
    }
}
