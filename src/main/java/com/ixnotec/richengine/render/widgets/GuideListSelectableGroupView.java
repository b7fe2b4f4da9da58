/*
 * Adds single-row highlighting to the list group: a tapped row is highlighted and the previous one
 * restored, while GuideListView stores the selected index and fires the list event. A preset
 * selected index is highlighted shortly after construction, and a forced disable dims the chosen
 * row and stops further highlighting. Becoming GONE resets the props if the selection differs from
 * the default, and a visibility trigger clears only the highlight.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.store.nodestore.controls.ListSelectableGroupProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

public class GuideListSelectableGroupView extends GuideListGroupView implements EnableStateHandler.OnEnabledStateListener, GuideListView.GuideListItemClick, VisibilityHandler.OnVisibilityChangeListener {
    /**
     * The highlighted row view, or null; it is the only row that unSelectRow restores.
     */
    private View previousSelectedView;
    private final ListSelectableGroupProps listSelectableGroupProps;

    public GuideListSelectableGroupView(Context context, final PropsBase props) {
        super(context, props);
        guideListView.setGuideListItemClick(this);
        listSelectableGroupProps = (ListSelectableGroupProps) props;
        final boolean disabled = listSelectableGroupProps.isForceDisable();

        if (listSelectableGroupProps.getSelectedIndex() >= 0) {
            // Posted 100 ms later on a Handler so the list has laid out its rows; if the row view
            // is still missing, nothing is highlighted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    int selectedIndex = listSelectableGroupProps.getSelectedIndex();
                    if (listSelectableGroupProps.getHeader() != null) {
                        selectedIndex = selectedIndex + 1; // increment as one more view was added in the top
                    }
                    guideListView.setSelection(selectedIndex);
                    final View viewByPosition = guideListView.getChildAt(selectedIndex);

                    if (viewByPosition != null) {
                        selectRow(viewByPosition);
                        if (disabled){
                            // A list disabled from the start shows its preset row at half opacity.
                            previousSelectedView.setAlpha(0.5f);
                        }
                    }
                }
            }, 100);
        }
        // With the callback removed, taps still store the index in GuideListView but change no
        // highlight; an enabled list registers with the enable-state handler instead.
        if (disabled) {
            guideListView.setGuideListItemClick(null);
        } else {
            props.getEngine().getEnableStateHandler().setOnSubmitEvent(this);
        }
        if (listSelectableGroupProps.getVisible() != null) {
            listSelectableGroupProps.getEngine().getVisibilityHandler().setOnVisibilityChangeListener(listSelectableGroupProps.getVisible().getTrigger(), this);
        }

    }

    @Override
    public void onEnabledState() {
        //nothing to do on enabled event
    }

    @Override
    public void onForceDisable() {
        // Records the disabled state in the props, dims the highlighted row and stops tap
        // highlighting.
        listSelectableGroupProps.setForceDisable(true);
        if (previousSelectedView != null) {
            previousSelectedView.setAlpha(0.5f);
        }
        guideListView.setGuideListItemClick(null);
    }

    @Override
    public void click(AdapterView<?> parent, View view, int position, long id) {
        // Each row must be a TextView, because both selectRow and unSelectRow cast the row view to
        // one.
        if (previousSelectedView != null) {
            unSelectRow();
        }
        selectRow(view);

    }

    void unSelectRow() {
        if (previousSelectedView != null) {
            previousSelectedView.setBackgroundResource(R.color.guidelistitemBackground);
            ((TextView) previousSelectedView).setTextColor(getResources().getColor(R.color.guidelistitemTextColor));
            previousSelectedView = null;
        }
    }

    void selectRow(View view) {
        view.setBackgroundResource(R.color.guidelistitemSelectedBackground);
        ((TextView) view).setTextColor(getResources().getColor(R.color.guidelistitemSelectedTextColor));
        previousSelectedView = view;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Props are reset and the event fired only when the list is hidden with a selection other
        // than the default, so hiding an unchanged list fires nothing.
        if (visibility == GONE && listSelectableGroupProps.getSelectedIndex() != listSelectableGroupProps.getDefaultSelected()) {
            listSelectableGroupProps.reset();
            if (listSelectableGroupProps.getEvent() != null) {
                GlobalBus.fireEvent(listSelectableGroupProps.getEvent(), listSelectableGroupProps.getEngine());
            }
        }
    }

    @Override
    public void onVisibilityChange() {
        // Clears the highlight without touching the stored selected index.
        unSelectRow();
    }
}
