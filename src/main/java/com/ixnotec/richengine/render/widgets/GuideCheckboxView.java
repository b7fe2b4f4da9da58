/*
 * Wraps a GuideCheckView in a vertical container, together with an optional label above it, an
 * error label below it and optional helper text at the bottom, added in that order. Error messages
 * arrive through ErrorStateHandler when the props have a validator. setErrorText keeps the error
 * label's visibility and the checkboxes' tint in step. A click on any box and the view turning
 * GONE both clear the error. Enabled state is handled by the inner GuideCheckView, whose
 * constructor registers its own listeners, so the listener methods here stay empty.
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
import com.ixnotec.richengine.store.nodestore.controls.CheckBoxProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

public class GuideCheckboxView extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener, EnableStateHandler.OnEnabledStateListener, ErrorStateHandler.OnErrorStateListener {

    private CheckBoxProps checkBoxProps;
    /**
     * Holds the children in display order; it is added to this view only at the end of the
     * constructor.
     */
    private final LinearLayout checkBoxViewContainer;
    protected GuideTextView lblError;
    private GuideCheckView guideCheckView;

    public GuideCheckboxView(Context context, PropsBase properties) {
        super(context);
        this.checkBoxProps = (CheckBoxProps)properties;
        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);

        checkBoxViewContainer = new LinearLayout(context);
        WidgetUtil.setLinearLayoutVerticalLayoutParams(checkBoxViewContainer);

        GuideTextView label = setLabel(context);
        // Must run before setErrorText, which calls guideCheckView.showCheckError and would hit a
        // null field otherwise; it also places the boxes above the error label.
        setCheckbox(context);
        // The first call creates the hidden error label with this context; later calls may pass a
        // null context because the label already exists.
        setErrorText(context, null);
        if (checkBoxProps.getValidator()!=null)
            properties.getEngine().getErrorStateHandler().setOnErrorStateListener(this);
        setHelperText(context);
        BaseContext context1 = checkBoxProps.getContext();
        // Label styling applies only when the props have a context and a non-empty label produced
        // a view.
        if (context1 != null && label != null) {
            if (context1.hasProperty(BaseContext.TEXT_COLOR))
                label.setTextColor(Color.parseColor((String) context1.getProperty(BaseContext.TEXT_COLOR)));
            label.setTextStyle(context1);
            if (context1.hasProperty(BaseContext.TEXT_SIZE))
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Integer) context1.getProperty(BaseContext.TEXT_SIZE));
            setTextAlignment(label, context1);
        }
        addView(checkBoxViewContainer);
        setTag(R.id.STYLE_LOADED, true);
    }

    protected void setErrorText(Context context, String message) {
        if (lblError == null) {
            lblError = new GuideTextView(context, null, R.attr.GuideErrorStyle,message);
            checkBoxViewContainer.addView(lblError);
            // Read after addView, which supplies LinearLayout params, so the 10 px top margin can
            // be set on them.
            LayoutParams lp = (LayoutParams) lblError.getLayoutParams();
            lp.setMargins(0, 10, 0, 0);
        }
        // A null or empty message hides the label and restores the normal tint; anything else
        // shows the text and switches the boxes to the error tint.
        if (TextUtils.isEmpty(message)) {
            lblError.setVisibility(View.GONE);
            guideCheckView.showCheckError(false);
        } else {
            lblError.setVisibility(View.VISIBLE);
            lblError.setText(message);
            guideCheckView.showCheckError(true);
        }
    }
    protected void setHelperText(Context context) {
        if (!TextUtils.isEmpty(checkBoxProps.getHelpText())) {
            GuideTextView lblHelper = new GuideTextView(context, null, R.attr.GuideHelpStyle, checkBoxProps.getHelpText());
            checkBoxViewContainer.addView(lblHelper);
            LayoutParams lp = (LayoutParams) lblHelper.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }
    }

    private void setTextAlignment(GuideTextView guideLabel, BaseContext context1) {
        if (context1.hasProperty(BaseContext.TEXT_ALIGNMENT)) {
            String alignment = (String) context1.getProperty(BaseContext.TEXT_ALIGNMENT);
            // A missing property leaves gravity untouched; any value other than right or center
            // falls through to left.
            switch (alignment) {
                case "right":
                    guideLabel.setGravity(Gravity.RIGHT);
                    break;
                case "center":
                    guideLabel.setGravity(Gravity.CENTER);
                    break;
                case "left":
                default:
                    guideLabel.setGravity(Gravity.LEFT);
                    break;
            }
        }
    }

    /**
     * Empty because GuideCheckView handles its own enabled and force-disabled state.
     */
    @Override
    public void onEnabledState() {

    }

    @Override
    public void onForceDisable() {

    }

    GuideCheckView setCheckbox(Context context) {
        guideCheckView = new GuideCheckView(context, checkBoxProps);
        guideCheckView.setItemClick(new GuideCheckView.OnItemClick() {
            @Override
            public void onItemClick(View view) {
                // A null context works here since lblError was created in the constructor; this
                // call only hides the error.
                setErrorText(null, null);
            }
        });
        checkBoxViewContainer.addView(guideCheckView);
        return guideCheckView;
    }


    GuideTextView setLabel(Context context) {
        // When the label text is null or empty no view is created, and null is returned so the
        // constructor skips label styling.
        if (!TextUtils.isEmpty(checkBoxProps.getLabel())) {
            GuideTextView label = new GuideTextView(context, checkBoxProps.getLabel());
            checkBoxViewContainer.addView(label);
            LayoutParams lp = (LayoutParams) label.getLayoutParams();
            lp.setMargins(0, 0, 0, 20);
            return label;
        }
        return null;
    }


    @Override
    public void onVisibilityChange() {}

    public void setVisibilityState(boolean visibilityState) {
        setVisibility(visibilityState ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onErrorState(String id, String message) {
        // Only the error for this control's id is handled, and true is returned only then; a null
        // or empty message clears the error instead of showing it.
        if (id.equals(checkBoxProps.getId()))
        {
            setErrorText(getContext(),message);
            return true;
        }
        return false;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Clears the error when this view or an ancestor is hidden, so it does not reappear when
        // the view is shown again.
        if (visibility == View.GONE)
            setErrorText(null, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

}
