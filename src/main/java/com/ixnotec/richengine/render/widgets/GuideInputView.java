/*
 * Builds a form input as a vertical layout whose inner container holds, in order, an optional
 * label, the edit text, an error line and an optional helper line, all set up from the InputProps
 * passed in. The error line is filled through setErrorText when the engine's error handler reports
 * an error for this input's id. It is cleared when the user edits the text or when the view
 * becomes GONE. Visibility guards are evaluated through the engine manager and written back into
 * the props, and enable and disable events go straight to the edit text. Border, margin and
 * padding of the edit text are applied only once the view is attached to a window.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.ErrorStateHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.BaseContext;
import com.ixnotec.richengine.store.nodestore.controls.InputProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

/**
 * Input view made of a label, an input, a helper and an error text field.
 */
public class GuideInputView extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener,
        EnableStateHandler.OnEnabledStateListener, ErrorStateHandler.OnErrorStateListener {

    /**
     * Inner container that holds every child row; this outer layout only wraps it.
     */
    protected LinearLayout inputViewContainer;
    /**
     * Created by setInput; setErrorText and the attach-time styling both use it, so it must exist
     * before either runs.
     */
    protected GuideEditText guideEditText;
    /**
     * Created on the first setErrorText call and reused afterwards, which is why later calls may
     * pass a null context.
     */
    protected GuideTextView lblError;
    protected InputProps inputProps;

    public GuideInputView(Context context) {
        super(context);
    }

    /**
     * The steps run in a fixed order: the label and the edit text are added before setErrorText,
     * because that method changes the edit text's drawable and background and adds the error line
     * below it; the helper line is added last so it sits under the error line.
     */
    public  GuideInputView(final Context context, final PropsBase props) {
        super(context);
        this.inputProps = (InputProps) props;
        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);
        inputViewContainer = new LinearLayout(context);
        WidgetUtil.setLinearLayoutVerticalLayoutParams(inputViewContainer);
        GuideTextView lblFieldText = setLabel(context);
        inputViewContainer.addView(setInput());
        setErrorText(context, null);
        // The error listener is registered only for inputs with a validator, so inputs without one
        // never receive onErrorState.
        if (inputProps.getValidator() != null) {
            props.getEngine().getErrorStateHandler().setOnErrorStateListener(this);
        }
        setHelperText(context);
        setViewContext(lblFieldText);
        addView(inputViewContainer);
        this.setTag(R.id.STYLE_LOADED, true);
    }

    private void setControlContextProperties() {
        setBorderProperties();
        setMarginProperties();
    }

    private void setMarginProperties() {
        WidgetUtil.setLeftRightMarginProperties(getContext(), (LinearLayout.LayoutParams) guideEditText.getLayoutParams(), inputProps);
    }

    private void setBorderProperties() {
        WidgetUtil.setBorderProperties(getContext(), guideEditText, inputProps);
    }

    /**
     * Set Label text with the specified Style
     * @param lblFieldText label view to style, may be null
     */
    void setViewContext(GuideTextView lblFieldText ) {
        BaseContext context = inputProps.getContext();
        // No style is applied when the props carry no context or when no label was created because
        // the label text was empty.
        if (context != null && lblFieldText != null) {

            if (context.hasProperty(BaseContext.TEXT_COLOR)) {
                // Color.parseColor accepts strings such as "#RRGGBB" and throws
                // IllegalArgumentException for one it does not know.
                int color = Color.parseColor((String) context.getProperty(BaseContext.TEXT_COLOR));
                lblFieldText.setTextColor(color);
            }

            if (context.hasProperty(BaseContext.TEXT_SIZE)) {
                // The size is read as a whole number of scaled pixels, so a value of 16 gives 16sp
                // text.
                int textSize = (int)context.getProperty(BaseContext.TEXT_SIZE);
                lblFieldText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }

            lblFieldText.setTextStyle(context);
            setTextAlignment(lblFieldText, context);

        }
    }

    /**
     * Create an view with error message with error text style
     * @param errorText  error text to show the value inside this field
     */
    protected void setErrorText(Context context, String errorText) {
        if (lblError == null) {
            lblError = new GuideTextView(context, null, R.attr.GuideErrorStyle, errorText);
            // The error line sits 10 raw pixels, not dp, below the edit text.
            inputViewContainer.addView(lblError);
            ((LinearLayout.LayoutParams) lblError.getLayoutParams()).setMargins(0, 10, 0, 0);
        }

        // Null and "" both mean no error: the line is hidden, the right-side error icon removed
        // and the normal background restored; any other text shows the line with the icon and the
        // error background.
        if (TextUtils.isEmpty(errorText)) {
            lblError.setVisibility(GONE);
            guideEditText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            guideEditText.setBackground(getContext().getResources().getDrawable(R.drawable.guide_edit_background));
        } else {
            lblError.setVisibility(VISIBLE);
            lblError.setText(errorText);
            guideEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_error, 0);
            guideEditText.setBackground(getContext().getResources().getDrawable(R.drawable.guide_edit_error_background));
        }

    }
    /**
     *  Set helper text.
     */
    protected void setHelperText(Context context) {
        if (!TextUtils.isEmpty(inputProps.getHelpText())) {
            GuideTextView lblHelpText = new GuideTextView(context, null, R.attr.GuideHelpStyle, inputProps.getHelpText());
            // The helper line exists only when the help text is non-empty, and it gets the same
            // 10-pixel top margin as the error line.
            inputViewContainer.addView(lblHelpText);
            ((LinearLayout.LayoutParams) lblHelpText.getLayoutParams()).setMargins(0, 10, 0, 0);
        }
    }
    private void setInputBackground() {

        // Outline and padding are applied only while the container has no background, so a second
        // call changes nothing.
        if (inputViewContainer.getBackground() == null) {
            Drawable basicOutline = WidgetUtil.getBasicOutlineBackgroundDrawable(getContext().getResources());
            inputViewContainer.setBackground(basicOutline);
            inputViewContainer.setPadding(25, 20, 25, 20);
        }
    }

    private void setTextAlignment(GuideTextView textView, BaseContext context) {
        // Without an alignment property the label keeps its gravity; "center" and "right" map to
        // those gravities, and any other value, including "left", gives left gravity.
        if (context.hasProperty(BaseContext.TEXT_ALIGNMENT)) {
            String textAlignment = (String) context.getProperty(BaseContext.TEXT_ALIGNMENT);
            switch (textAlignment) {
                case "center":
                    textView.setGravity(Gravity.CENTER);
                    break;
                case "right":
                    textView.setGravity(Gravity.RIGHT);
                    break;
                default:
                    textView.setGravity(Gravity.LEFT);
            }
        }
    }

    GuideEditText setInput() {
            guideEditText = new GuideEditText(getContext(), inputProps);
            guideEditText.setOnEditTextChange( new GuideEditText.OnEditTextChange() {
                @Override
                public void onChange() {
                    // Any edit clears the shown error; the null context goes unused because the
                    // error line already exists by then.
                    setErrorText(null, null);
                }
            });
        return guideEditText;
    }

    GuideTextView setLabel(Context context) {
        GuideTextView lblFieldText = null;
        // Returns null when the label text is empty, and the caller must handle that; the label
        // gets a 20-pixel bottom margin.
        if(!TextUtils.isEmpty(inputProps.getLabel())){
            lblFieldText = new GuideTextView(context, inputProps.getLabel());
            inputViewContainer.addView(lblFieldText);
            ((LinearLayout.LayoutParams) lblFieldText.getLayoutParams()).setMargins(0, 0, 0, 20);
        }
        return lblFieldText;
    }

    public void setVisibilityState(boolean state) {
        // The result is stored in the props as well as applied to the view, so the visible flag
        // follows the last guard check.
        inputProps.getVisible().setVisible(state);
        setVisibility(state ? VISIBLE : GONE);
    }

    @Override
    public void onVisibilityChange() {
        // True from the guard shows the view, and false makes it GONE.
        setVisibilityState(checkCondition(inputProps.getVisible().getGuard()));
    }

    private boolean checkCondition(String guard) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(guard, inputProps.getEngine());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the view also clears its error, so a hidden field does not keep an old message.
        if (visibility == GONE) {
            setErrorText(null, null);
        }
    }

    @Override
    public void onEnabledState() {
        guideEditText.onEnabledState();
    }

    @Override
    public void onForceDisable() {
        guideEditText.onForceDisable();
    }

    @Override
    public boolean onErrorState(String id, String message) {
        // Returns true only for an error aimed at this input's id, after showing the message;
        // other ids are left for other listeners.
        if (id.equals(inputProps.getId())) {
            setErrorText(getContext(), message);
            return true;
        }
        return false;
    }

    public void setText(String text) {
        guideEditText.setText(text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The margins are set here because the edit text's layout params are LinearLayout params
        // only after it has been added to the container.
        setControlContextProperties();
        // 5dp converted to pixels and applied on all four sides on every attach, after the border
        // step.
        int padding = WidgetUtil.convertDpToPixel(getContext(), 5);
        guideEditText.setPadding(padding, padding, padding, padding);
    }

    public void shouldAutoFormatDate(boolean shouldFormatDate) {
        guideEditText.shouldFormatDate(shouldFormatDate);
    }
}
