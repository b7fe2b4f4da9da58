/*
 * Shows a select control as a spinner of HTML strings: the props' items, plus a bold header
 * wrapped in b tags at position 0 when a header is set. Both the closed view and the dropdown rows
 * decode each string with Html.fromHtml, so markup inside items is rendered too. Enablement
 * follows a guard and trigger pair or the force-disable callback, and the stored selection is
 * applied at construction. After the first selection callback, each pick is saved to the props and
 * the props' event is posted straight to GlobalBus.getBus(). Hiding the view with a non-default
 * selection resets the props and moves the spinner to the matching row.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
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
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.SelectProps;
import com.ixnotec.richengine.store.nodestore.controls.utils.Enabled;

import java.util.ArrayList;

public class GuideSpinnerView2 extends AppCompatSpinner implements AdapterView.OnItemSelectedListener, EnableStateHandler.OnEnabledStateListener {
    private SelectProps properties;
    boolean header;

    public GuideSpinnerView2(final Context context, PropsBase propsBase) {
        super(context);
        properties = (SelectProps) propsBase;


        final ArrayList items = new ArrayList(properties.getItems());

        // The header goes in at position 0 of a copy of the list returned by getItems. Spinner positions are
        // then one above the item index.
        if ((header = !TextUtils.isEmpty(properties.getHeader())))
            items.add(0, "<b>" + properties.getHeader() + "</b>");
        // Anonymous adapter over the copied list: getView inflates a new TextView on every call
        // and ignores convertView, while getDropDownView reuses convertView.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.guide_spinner_dropdown, items) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                }

                TextView textView = ((TextView) convertView);
                textView.setText(Html.fromHtml((String) items.get(position)));
                return convertView;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) View.inflate(context, R.layout.guide_spinner_dropdown, null);
                view.setText(Html.fromHtml((String) items.get(position)));
                return view;
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(dataAdapter);
        Enabled enabled = properties.getEnabled();
        // A force-disabled control is only disabled: it registers no listeners, applies no stored
        // selection and attaches no item-selected listener.
        if (!properties.isForceDisable()) {
            if (enabled != null) {
                setEnabledState(checkEnabledCondition(enabled.getGuard()));
                propsBase.getEngine().getEnableStateHandler().setOnEnabledStateListener(enabled.getTrigger(), this);
            } else {
                propsBase.getEngine().getEnableStateHandler().setOnSubmitEvent(this);
            }
            // A negative stored index leaves the adapter at position 0. Example: index 0 with a
            // header selects position 1.
            if (properties.getSelectedIndex() >= 0) {
                int ind = properties.getSelectedIndex();
                final int index = header ? ind + 1 : ind;
                setSelection(index);
            }
            setOnItemSelectedListener(this);
        } else {
            setEnabledState(false);
        }

    }

    /**
     * Counts onItemSelected callbacks so that the first one does not overwrite the props.
     */
    private int check = 0;

    private void setEnabledState(boolean enable) {
        setEnabled(enable);
    }

    /**
     * EngineManager evaluates the guard against this control's engine; the boolean result becomes
     * the enabled state.
     */
    private boolean checkEnabledCondition(String expression) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(expression, properties.getEngine());
    }

    @Override
    public void onEnabledState() {
        // Called for the trigger registered in the constructor, which happens only when
        // getEnabled() is non-null.
        setEnabledState(checkEnabledCondition(properties.getEnabled().getGuard()));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        check++;

        // the first callback comes from the initial selection, not from the user
        if (check > 1) {
            // Example: with a header, position 2 becomes item index 1; choosing the header row
            // stores -1.
            final int index = header ? position - 1 : position;
            properties.setSelectedIndex(index);
            if (properties.getEvent() != null)
                GlobalBus.getBus().post(properties.getEvent());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.GONE && properties.getSelectedIndex() != properties.getDefaultSelected()) {
            // The props are reset and the spinner is moved to the matching row.
            properties.reset();
            int ind = properties.getSelectedIndex();
            // With a header, index -1 maps to 0, the header row; without a header, a negative
            // index is raised to 0. Example: index 1 with a header gives position 2.
            setSelection(header ? ind + 1 : Math.max(ind, 0));
            if (properties.getEvent() != null)
                GlobalBus.getBus().post(properties.getEvent());

        }
    }

    @Override
    public void onForceDisable() {
        // Storing the flag in the props makes a view built later from them start disabled.
        setEnabledState(false);
        properties.setForceDisable(true);
    }
}
