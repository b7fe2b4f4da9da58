/*
 * List of strings from ListProps. A tap records the row index in the props and fires
 * ON_ITEM_CLICKED on GlobalBus. It measures itself to the height of all rows and writes that
 * height into its own layout params.
 */
package com.ixnotec.guide.render.widgets;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnotec.chat.R;
import com.ixnotec.guide.event.GlobalBus;
import com.ixnotec.guide.store.nodestore.controls.ListProps;
import com.ixnotec.guide.store.nodestore.controls.PropsBase;

public class GuideListView extends ListView implements AdapterView.OnItemClickListener {

    private ListProps props;
    private String[] items;
    public static final String TAG = FragmentTransaction.class.getSimpleName();

    public GuideListView(Context context, PropsBase propsBase) {
        super(context);

        props = (ListProps) propsBase;
        // toArray copies the current items into a new array, so later changes to the props list do
        // not reach the adapter.
        ArrayAdapter<String> itemsAdapter =
                new ArrayAdapter<String>(context,
                        R.layout.guide_list_item,
                        props.getItems().toArray(new String[]{}));
        setAdapter(itemsAdapter);
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position counts rows in adapter order, so it is also the index into the props item
        // list.
        props.setSelectedIndex(i);
        GlobalBus.fireEventWhenPresent(props, GlobalBus.TYPE.ON_ITEM_CLICKED);
    }


    /**
     * The parent's height spec is discarded. Integer.MAX_VALUE >> 2 is the largest size that fits
     * beside the two mode bits of a MeasureSpec.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with an effectively unbounded height so all rows are laid out
        int heightMeasureSpec_custom = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Fixing the measured height in the params holds it for the parent's layout. This needs
        // layout params to be already set; otherwise getLayoutParams returns null and this line
        // throws.
        params.height = getMeasuredHeight();
    }
}
