/*
 * Builds a vertical select control from SelectProps: an optional label, a spinner inside its own
 * container, an error line that starts hidden, and optional help text, all stacked in an inner
 * container that becomes this layout's only child. The error line is driven by setErrorText. The
 * error-state handler reaches it through onErrorState when the reported id matches this control.
 * It is cleared again when a spinner item is clicked or the view becomes GONE. Label colour,
 * alignment, style and size come from the props' context, while side margins and spinner padding
 * are applied only once the view is attached to a window.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import android.support.annotation.NonNull;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.ErrorStateHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.BaseContext;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.SelectProps;

public class GuideSelectView extends LinearLayout implements
        VisibilityHandler.OnVisibilityChangeListener,
        EnableStateHandler.OnEnabledStateListener,  ErrorStateHandler.OnErrorStateListener {
    private SelectProps selectProps;
    private GuideSpinnerView guideSpinnerView;
    /**
     * Created by the first setErrorText call and reused for every later error.
     */
    protected GuideTextView lblError;
    /**
     * Holds the visible rows in the order they are added: label, error line, spinner container,
     * help text.
     */
    private final LinearLayout selectViewContainer;
    private final LinearLayout spinnerContainer;

    public GuideSelectView(final Context context, PropsBase propsBase) {
        super(context);
        selectProps = (SelectProps) propsBase;

        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);
        selectViewContainer = new LinearLayout(context);
        WidgetUtil.setLinearLayoutVerticalLayoutParams(selectViewContainer);

        spinnerContainer = new LinearLayout(context);
        WidgetUtil.setLinearLayoutVerticalLayoutParams(spinnerContainer);

        // Order matters: setSpinner must run before setErrorText, because setErrorText calls
        // showErrorIcon on the spinner, and that field stays null until setSpinner assigns it.
        GuideTextView label = setLabel(context);
        setSpinner(context);
        setErrorText(context, null);

        // Without a validator the view never registers with the error-state handler, so
        // onErrorState is not called for it.
        if (selectProps.getValidator() != null) {
            propsBase.getEngine().getErrorStateHandler().setOnErrorStateListener(this);
        }

        BaseContext thisContext = selectProps.getContext();
        if (thisContext != null && label != null) {
            // Color.parseColor throws IllegalArgumentException for an unparsable colour string,
            // and the casts throw ClassCastException if the context holds another type.
            if (thisContext.hasProperty(BaseContext.TEXT_COLOR))
                label.setTextColor(Color.parseColor((String) thisContext.getProperty(BaseContext.TEXT_COLOR)));
            setTextAlignment(label, thisContext);
            label.setTextStyle(thisContext);
            if (thisContext.hasProperty(BaseContext.TEXT_SIZE)) {
                // The size is read as an Integer and applied in scale-independent pixels, so 16
                // gives 16sp.
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Integer) thisContext.getProperty(BaseContext.TEXT_SIZE));
            }
        }
        // The spinner container is added only here, after the label and the error line, so the
        // error line sits between the label and the spinner.
        selectViewContainer.addView(spinnerContainer);
        setHelperText(context);
        addView(selectViewContainer);
        setTag(R.id.STYLE_LOADED, true);
    }

    private void setSelectControlProperties(){
        setMarginProperties();

    }

    private void setMarginProperties() {
        WidgetUtil.setLeftRightMarginProperties(getContext(), (LayoutParams) selectViewContainer.getLayoutParams(), selectProps);
    }

    private void setBorderProperties() {
        WidgetUtil.setBorderProperties(getContext(), guideSpinnerView, selectProps);
    }

    /**
     * A null or empty error hides both the spinner's error icon and the error line; any other text
     * shows both and replaces the line's text. The context argument is used only the first time,
     * to build the error line.
     */
    protected void setErrorText(Context context, String error) {
        if (lblError == null) {
            lblError = new GuideTextView(context, null, R.attr.GuideErrorStyle, error);
            selectViewContainer.addView(lblError);
            LayoutParams lp = (LayoutParams) lblError
                    .getLayoutParams();
            // Pixel margins: 10 px above the error line, nothing on the other sides.
            lp.setMargins(0, 10, 0, 0);
        }
        if (TextUtils.isEmpty(error)) {
            guideSpinnerView.showErrorIcon(false);
            lblError.setVisibility(GONE);
        } else {
            guideSpinnerView.showErrorIcon(true);
            lblError.setVisibility(VISIBLE);
            lblError.setText(error);
        }
    }

    protected void setHelperText(Context context) {
        if (!TextUtils.isEmpty(selectProps.getHelpText())) {
            GuideTextView lblHelperText = new GuideTextView(context, null, R.attr.GuideHelpStyle, selectProps.getHelpText());
            selectViewContainer.addView(lblHelperText);
            LayoutParams lp = (LayoutParams) lblHelperText
                    .getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }
    }


    /**
     * Only "center" and "right" are matched; any other value falls to left gravity, and an absent
     * property leaves the label's gravity as it was.
     */
    private void setTextAlignment(GuideTextView lblLabel, BaseContext baseContext) {
        if (baseContext.hasProperty(BaseContext.TEXT_ALIGNMENT)) {
            String alignment = (String) baseContext.getProperty(BaseContext.TEXT_ALIGNMENT);
            switch (alignment) {
                case "center":
                    lblLabel.setGravity(Gravity.CENTER);
                    break;
                case "right":
                    lblLabel.setGravity(Gravity.RIGHT);
                    break;
                default:
                    lblLabel.setGravity(Gravity.LEFT);
                    break;
            }
        }
    }

    GuideSpinnerView setSpinner(Context context) {
        guideSpinnerView = new GuideSpinnerView(context, selectProps);
        // Picking any item clears the current error, whichever item it is.
        guideSpinnerView.setItemClick(new GuideSpinnerView.OnItemClick() {
            @Override
            public void onItemClick(View view) {
                setErrorText(getContext(), null);
            }
        });

        spinnerContainer.addView(guideSpinnerView);

        return guideSpinnerView;
    }

    /**
     * Returns null when the label text is null or empty, which makes the constructor skip all
     * label styling.
     */
    GuideTextView setLabel(Context context) {
        if (!TextUtils.isEmpty(selectProps.getLabel())) {
            GuideTextView lblLabel = new GuideTextView(context, selectProps.getLabel());
            selectViewContainer.addView(lblLabel);
            LayoutParams lp = (LayoutParams) lblLabel.getLayoutParams();
            // 20 px below the label separate it from the next row.
            lp.setMargins(0, 0, 0, 20);
            return lblLabel;
        }
        return null;
    }

    public void setVisibilityState(boolean state) {
        // Switching to GONE also fires onVisibilityChanged, which clears any shown error.
        this.setVisibility(state ? VISIBLE : GONE);
        return;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView,
                                       int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // This callback also runs when an ancestor changes visibility, so hiding a parent clears
        // the error too, and an old message is not still shown when the view comes back.
        if (visibility == View.GONE) {
            setErrorText(getContext(), null);
        }
    }

    private boolean checkCondition(String condition) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(condition, selectProps.getEngine());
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

    @Override
    public boolean onErrorState(String id, String error) {
        // Returns true only when the reported id equals this control's id, after showing the
        // error; any other id returns false with nothing changed.
        if (id.equals(selectProps.getId())) {
            setErrorText(getContext(), error);
            return true;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Side margins are applied on every attach, from the inner container's layout params
        // together with the props.
        setSelectControlProperties();

        // One dp converted to pixels, e.g. 3 px at a density of 3, pads the spinner on all four
        // sides.
        int px = WidgetUtil.convertDpToPixel(getContext(), 1);
        guideSpinnerView.setPadding(px, px, px, px);
    }
}
