/*
 * Shows a select control from SelectProps as a spinner whose rows are the props' items, with an
 * optional bold header row placed first. When a header is present, spinner positions are one above
 * item indexes. The constructor builds the adapter, then either ties enablement to a guard and
 * trigger pair or registers for the force-disable callback, and applies the stored selection.
 * After the first selection callback, each pick is written back to the props and fires the props'
 * event on the GlobalBus; hiding the view with a non-default selection resets both props and
 * spinner. The inner adapter keeps the closed-state view so showErrorIcon can toggle the error
 * icon and swap the border color held in the shared props context.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import android.support.v7.widget.AppCompatSpinner;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.SelectProps;
import com.ixnotec.richengine.store.nodestore.controls.utils.Enabled;

import java.util.ArrayList;
import java.util.List;

public class GuideSpinnerView extends AppCompatSpinner implements AdapterView.OnItemSelectedListener, EnableStateHandler.OnEnabledStateListener {
    private SelectProps properties;
    private final GuideSpinnerAdapter dataAdapter;

    /**
     * True when the props have a non-empty header; position 0 is then the header row and each item
     * sits at its index plus one.
     */
    boolean header;
    private OnItemClick itemClick;
    /**
     * Border color read from the props context at construction, or null when none was set;
     * setDefaultBackground puts it back after an error display.
     */
    private String defaultBorderColor;

    public interface OnItemClick {
        void onItemClick(View view);
    }

    public GuideSpinnerView(final Context context, PropsBase propsBase) {
        super(context);
        properties = (SelectProps) propsBase;


        ArrayList<String> items = properties.getItems();
        ArrayList<SpannableStringBuilder> itemsOp = new ArrayList<>();

        for (String item : items) {
            itemsOp.add(new SpannableStringBuilder(item));
        }

        // The assignment inside the condition sets the header flag, and the StyleSpan bolds the
        // whole header text. Example: items [A, B] with header H give rows [H, A, B].
        if ((header = !TextUtils.isEmpty(properties.getHeader()))) {
            SpannableStringBuilder builder = new SpannableStringBuilder(properties.getHeader());
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, properties.getHeader().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemsOp.add(0, builder);
        }
        dataAdapter = new GuideSpinnerAdapter(context, itemsOp);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(dataAdapter);
        Enabled enabled = properties.getEnabled();
        // A force-disabled control registers no listeners, applies no stored selection and gets no
        // item-selected listener, so it only shows the adapter's first row, disabled.
        if (!properties.isForceDisable()) {
            if (enabled != null) {
                // The guard is evaluated once now for the initial state; registering for the
                // trigger lets onEnabledState evaluate it again later.
                setEnabledState(checkEnabledCondition(enabled.getGuard()));
                propsBase.getEngine().getEnableStateHandler().setOnEnabledStateListener(enabled.getTrigger(), this);
            } else {
                propsBase.getEngine().getEnableStateHandler().setOnSubmitEvent(this);
            }
            // The selection is applied before the listener is attached; the check counter in
            // onItemSelected still skips the first callback.
            setDefault();
            setOnItemSelectedListener(this);
        } else {
            setEnabledState(false);
        }
        setBackground(WidgetUtil.getBasicOutlineBackgroundDrawable(context.getResources()));

        // Saved so the red error border can be undone to this color rather than simply removed.
        if (properties.getContext().hasProperty("borderColor"))
            this.defaultBorderColor = (String) properties.getContext().getProperty("borderColor");
    }

    /**
     * Maps the stored item index to a spinner position. Example: selectedIndex 2 with a header
     * gives position 3. A negative index selects position 0, which is the header row when there is
     * one.
     */
    public void setDefault() {
        if (properties.getSelectedIndex() >= 0) {
            int ind = properties.getSelectedIndex();
            final int index = header ? ind + 1 : ind;
            setSelection(index);
        } else {
            setSelection(0);
        }
    }

    /**
     * Counts onItemSelected callbacks; only the second and later ones are written back to the
     * props.
     */
    private int check = 0;

    /**
     * Has no effect until the adapter's getView has created the closed-state view.
     */
    public void showErrorIcon(boolean show) {
        dataAdapter.showErrorIcon(show);
    }

    private void setEnabledState(boolean enable) {
        setEnabled(enable);
    }

    /**
     * Asks EngineManager to evaluate the guard expression against this control's engine; true
     * enables the spinner.
     */
    private boolean checkEnabledCondition(String expression) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(expression, properties.getEngine());
    }

    @Override
    public void onEnabledState() {
        // Only reached through the trigger registration made when getEnabled() was non-null, so
        // the guard lookup has an Enabled object to read.
        setEnabledState(checkEnabledCondition(properties.getEnabled().getGuard()));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The click callback runs on every selection callback, including the first one that the
        // counter skips.
        if (itemClick != null)
            itemClick.onItemClick(view);

        check++;

        // the first callback comes from the initial selection, not from the user
        if (check > 1) {
            // Converts the position back to an item index. Example: with a header, position 1
            // gives index 0, and picking the header row itself gives -1.
            final int index = header ? position - 1 : position;
            properties.setSelectedIndex(index);
            if (properties.getEvent() != null)
                GlobalBus.fireEvent(properties.getEvent(), properties.getEngine());
        }
    }

    /**
     * Adapter over the spannable rows: the closed spinner uses the guide_spinner_dropdown layout,
     * while the open list uses the platform dropdown item layout.
     */
    private class GuideSpinnerAdapter extends ArrayAdapter {
        /**
         * The single closed-state view, created on the first getView call and reused on every
         * later call whatever convertView holds; showErrorIcon and the background methods work on
         * it.
         */
        private View view;
        private Context context;
        private final List<SpannableStringBuilder> items;

        public GuideSpinnerAdapter(Context context, List<SpannableStringBuilder> objects) {
            super(context, R.layout.guide_spinner_dropdown, objects);
            this.context = context;
            this.items = objects;

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Dropdown rows reuse convertView when given; the inflated root is cast straight to
            // TextView.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            TextView textView = ((TextView) convertView);
            textView.setText(items.get(position));
            return convertView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (view == null)
                view = View.inflate(context, R.layout.guide_spinner_dropdown, null);
            ((TextView) view.findViewById(R.id.lbl_guide_spinner)).setText(items.get(position));
            return view;
        }

        /**
         * Showing the error reveals the icon and switches to the red border; hiding it restores
         * the saved border.
         */
        public void showErrorIcon(boolean show) {
            if (view == null)
                return;

            if (show) {
                view.findViewById(R.id.img_guide_spinner_error).setVisibility(View.VISIBLE);
                setErrorBackground();
            } else {
                view.findViewById(R.id.img_guide_spinner_error).setVisibility(View.GONE);
                setDefaultBackground();
            }
        }

        private void setDefaultBackground() {
            // Puts back the border color captured at construction, or drops the error color if
            // there was none, before the border is reapplied.
            if (defaultBorderColor != null)
                properties.getContext().setProperty("borderColor", defaultBorderColor);
            else
                properties.getContext().removeProperty("borderColor");

            // Redraws the border from the props context that was just updated, then invalidates
            // the view so it repaints.
            WidgetUtil.setBorderProperties(context, view, properties);
            view.invalidate();
        }

        private void setErrorBackground() {
            // Writes the error color into the shared props context; setDefaultBackground restores
            // the saved value or removes it.
            properties.getContext().setProperty("borderColor", "#8a0303");
            WidgetUtil.setBorderProperties(context, view, properties);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // onVisibilityChanged also fires when an ancestor's visibility changes. Only going GONE
        // with a non-default selection resets the props, moves the spinner back with reset() and
        // sends fireInVisible for the props' event.
        if (visibility == View.GONE && properties.getSelectedIndex() != properties.getDefaultSelected()) {
            properties.reset();
            reset();
            if (properties.getEvent() != null)
                GlobalBus.fireInVisible(properties.getEvent(), properties.getEngine());

        }
    }

    @Override
    public void onForceDisable() {
        // Recording the flag in the props makes any view later built from the same props start
        // disabled, because the constructor checks isForceDisable.
        setEnabledState(false);
        properties.setForceDisable(true);
    }

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * Applies the props' current selectedIndex to the spinner again through setDefault.
     */
    public void reset() {
        setDefault();
    }
}
