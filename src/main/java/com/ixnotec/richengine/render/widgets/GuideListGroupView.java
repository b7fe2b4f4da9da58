/*
 * Wraps a GuideListView in a full-width vertical layout and gives it an outline background and
 * 5-pixel padding. When the props have a header, a styled header row that cannot be selected is
 * added above the items.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.store.nodestore.controls.ListGroupProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

public class GuideListGroupView extends LinearLayout {

    private ListGroupProps listGroupProps;
    protected final GuideListView guideListView;

    public GuideListGroupView(Context context, PropsBase props, int layout) {
        super(context);
        setContainerLayoutParams();
        listGroupProps = (ListGroupProps) props;

        // A layout of -1 makes the list fall back to its default item layout.
        guideListView = new GuideListView(context, props, layout);

        guideListView.setBackground(this.getResources().getDrawable(R.drawable.guide_outline_list_background));
        int padding = 5;
        guideListView.setPadding(padding, padding, padding, padding);
        if (listGroupProps.getHeader() != null) {
            TextView textView = new TextView(new ContextThemeWrapper(context, R.style.GuideListHeaderDefault_GuideListHeader));
            textView.setText(listGroupProps.getHeader());
            // The header takes adapter position 0, so each item position is one higher than its
            // index; GuideListView and the selectable subclass correct for that one.
            guideListView.addHeaderView(textView, null, false);
        }

        addView(guideListView);
        this.setTag(R.id.STYLE_LOADED, true);
    }

    public GuideListGroupView(Context context, PropsBase props) {
        this(context, props, -1);


    }

    protected void setContainerLayoutParams() {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


}
