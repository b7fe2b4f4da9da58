/*
 * Wraps a radio group with an optional label, optional helper text and an error line, all stacked
 * in one vertical container. The props' layout chooses the group: exactly "inline" builds a
 * GuideFloatingRadioGroup, and anything else builds a GuideRadioGroup. Validation errors arrive
 * from ErrorStateHandler keyed by the props id and are shown below the group, which also switches
 * the buttons' tint to the error colour. Choosing an item clears the error through the group's
 * item-click callback, and hiding the view clears it too.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.ErrorStateHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.BaseContext;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.RadioButtonProps;

public class GuideRadioView extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener
        , EnableStateHandler.OnEnabledStateListener, ErrorStateHandler.OnErrorStateListener {

    private final LinearLayout radioViewContainer;
    private RadioButtonProps radioButtonProps;
    private GuideTextView lblError;
    private GuideTextView label;
    /**
     * The group is held through RadioGroupProtocol so both group types can share the error-tint
     * and reset calls.
     */
    private RadioGroupProtocol guideRadioGroup;

    public GuideRadioView(Context context, PropsBase properties) {
        super(context);
        radioButtonProps = (RadioButtonProps) properties;
        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);
        radioViewContainer = new LinearLayout(context);
        WidgetUtil.setLinearLayoutVerticalLayoutParams(radioViewContainer);
        // Children go into the container in this order: label, group, helper text, error line. The
        // label must be created first so it sits on top.
        label = getLabel();
        guideRadioGroup = getRadioGroup();
        // RadioGroupProtocol is not a View, so the group is cast back to the concrete type that
        // getRadioGroup chose with the same test.
        radioViewContainer.addView(isInlineLayout() ? (GuideFloatingRadioGroup) guideRadioGroup : (GuideRadioGroup) guideRadioGroup);
        setHelperText(context);
        setWidgetContext();
        addView(radioViewContainer);
        // The group must already exist here, because setErrorText calls showCheckError on it. This
        // first call also creates the error line with a real context.
        setErrorText(context, null);
        // Only validated props register for errors, so onErrorState is never reached for the
        // others.
        if (radioButtonProps.getValidator() != null)
            properties.getEngine().getErrorStateHandler().setOnErrorStateListener(this);
        setTag(R.id.STYLE_LOADED, true);
    }

    private boolean isInlineLayout() {
        // An exact match: "inlineGrow" is not inline here and gets a GuideRadioGroup, which
        // applies its own inline-grow layout.
        return radioButtonProps.getLayout().equals("inline");
    }

    @Override
    public void onVisibilityChange() {

    }

    @Override
    public void onEnabledState() {

    }

    @Override
    public void onForceDisable() {

    }

    public void setWidgetContext() {
        // Styling is skipped when no label was created, that is when the label text is empty.
        if (radioButtonProps != null && label != null) {
            if (radioButtonProps.getContext().hasProperty(BaseContext.TEXT_COLOR))
                label.setTextColor(Color.parseColor((String) radioButtonProps.getContext().getProperty(BaseContext.TEXT_COLOR)));
            label.setTextStyle(radioButtonProps.getContext());
            if (radioButtonProps.getContext().hasProperty(BaseContext.TEXT_SIZE))
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((Integer) radioButtonProps.getContext().getProperty(BaseContext.TEXT_SIZE)));
            setLabelAlignment();
        }
    }

    protected void setErrorText(Context context, String error) {
        // The error line is created once. Later calls pass a null context, which is only used on
        // this first creation, and that creation is done by the constructor.
        if (lblError == null) {
            lblError = new GuideTextView(context, null, R.attr.GuideErrorStyle, error);
            radioViewContainer.addView(lblError);
            LayoutParams layoutParams = (LayoutParams) lblError.getLayoutParams();
            // Margins here are raw pixels, a 10px gap above the error text.
            layoutParams.setMargins(0, 10, 0, 0);
        }
        // Null or empty text hides the line and restores the normal tint; any other text shows it
        // and switches the tint to the error colour.
        if (TextUtils.isEmpty(error))
        {
            lblError.setVisibility(GONE);
            guideRadioGroup.showCheckError(false);
        }
        else {
            lblError.setVisibility(VISIBLE);
            lblError.setText(error);
            guideRadioGroup.showCheckError(true);
        }
    }

    protected void setHelperText(Context context) {
        if (!TextUtils.isEmpty(radioButtonProps.getHelpText())) {
            GuideTextView lblHelper = new GuideTextView(context, null, R.style.GuideHelperDefault_GuideHelper, radioButtonProps.getHelpText());
            radioViewContainer.addView(lblHelper);
            LayoutParams layoutParams = (LayoutParams) lblHelper.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
        }
    }

    private void setLabelAlignment() {
        if (radioButtonProps.getContext().hasProperty(BaseContext.TEXT_ALIGNMENT)) {
            String textAlign = (String) radioButtonProps.getContext().getProperty(BaseContext.TEXT_ALIGNMENT);
            // Values other than "left", "right" or "center" leave the label's gravity unchanged.
            switch (textAlign) {
                case "left":
                    label.setGravity(Gravity.LEFT);
                    break;
                case "right":
                    label.setGravity(Gravity.RIGHT);
                    break;
                case "center":
                    label.setGravity(Gravity.CENTER);
                    break;
            }
        }
    }

    RadioGroupProtocol getRadioGroup() {
        return isInlineLayout() ? getFloatingRadioGroup() : getGuideRadioGroup();
    }

    private GuideFloatingRadioGroup getFloatingRadioGroup() {
        GuideFloatingRadioGroup guideFloatingRadioGroup = new GuideFloatingRadioGroup(getContext(), radioButtonProps);
        guideFloatingRadioGroup.setItemClick(new GuideRadioGroup.OnItemClick() {
            @Override
            public void onItemClick(View view) {
                // A selection clears any shown error.
                setErrorText(null, null);
            }
        });
        return guideFloatingRadioGroup;
    }

    private GuideRadioGroup getGuideRadioGroup() {
        GuideRadioGroup guideRadioGroup = new GuideRadioGroup(getContext(), radioButtonProps);
        guideRadioGroup.setItemClick(new GuideRadioGroup.OnItemClick() {
            @Override
            public void onItemClick(View view) {
                setErrorText(null, null);
            }
        });
        return guideRadioGroup;
    }

    GuideTextView getLabel() {
        // Returns null when there is no label text; callers check for null before styling.
        if (!TextUtils.isEmpty(radioButtonProps.getLabel())) {
            GuideTextView label = new GuideTextView(getContext(), radioButtonProps.getLabel());
            radioViewContainer.addView(label);
            // A 5dp bottom margin separates the label from the group.
            int marginInPx = WidgetUtil.convertDpToPixel(getContext(), 5f);
            LayoutParams layoutParams = (LayoutParams) label.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, marginInPx);
            return label;
        }
        return null;
    }

    public void setVisibilityState(boolean visibilityState) {
        setVisibility(visibilityState ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the view drops any pending error so it does not reappear when the view is shown
        // again.
        if (visibility == View.GONE) {
            setErrorText(null, null);
        }
    }

    @Override
    public boolean onErrorState(String id, String errorMessage) {
        // Returns true only when the error is meant for this field's id, so that other listeners
        // can handle other ids.
        if (id.equals(radioButtonProps.getId())) {
            setErrorText(getContext(), errorMessage);
            return true;
        }
        return false;
    }
}
