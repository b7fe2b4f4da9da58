/*
 * Each tap first stores the item's index in the props, then calls the optional click callback,
 * then fires the list's event. The list measures itself to the full height of all rows.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.ixnotec.chat.R;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.store.nodestore.controls.ListProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

/**
 * List of string items that stores the selected index and fires the list event on click.
 */
public class GuideListView extends ListView implements AdapterView.OnItemClickListener {

    public static final String TAG = "FragmentTransaction";
    private String[] items;
    private ListProps props;
    public interface GuideListItemClick {
        void click(AdapterView<?> parent, View view, int position, long id);
    }

    private GuideListItemClick guideListItemClick;

    public GuideListView(Context context, PropsBase props, int layout) {
        super(context);
        this.props = (ListProps) props;

        // -1 selects the default guide_list_item layout.
        if (layout == -1) {
            layout = R.layout.guide_list_item;
        }
        // The adapter gets an array copy of the item list, so later changes to the props' list do
        // not show up.
        setAdapter(new ArrayAdapter<>(context, layout, this.props.getItems().toArray(new String[0])));
        InstrumentationCallbacks.setOnItemClickListenerCalled(this, this);
    }

    public GuideListView(Context context, PropsBase props) {
        this(context, props, -1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A header row takes position 0, so a tap at position 3 stores index 2.
        if (this.props.getHeader() != null) {
            this.props.setSelectedIndex(position - 1);
        } else {
            this.props.setSelectedIndex(position);
        }

        // The callback runs before the event fires, so a selectable group updates its highlight
        // first.
        if (guideListItemClick != null) {
            guideListItemClick.click(parent, view, position, id);
        }

        if (this.props.getEvent() != null) {
            GlobalBus.fireEvent(this.props.getEvent(), this.props.getEngine());
        }
    }

    // Measure with the largest possible height so every row is shown without scrolling
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
        // bits store the mode.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
        ViewGroup.LayoutParams params = getLayoutParams();
        // The measured height is written into the layout params, which must already exist from
        // being added to a parent.
        params.height = getMeasuredHeight();
    }

    public void setGuideListItemClick(GuideListItemClick guideListItemClick) {
        this.guideListItemClick = guideListItemClick;
    }

}
