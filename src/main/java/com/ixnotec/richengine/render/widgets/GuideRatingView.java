/*
 * Shows a star rating bar, inflated from a layout, under an optional label, with an error line
 * below it. The number of stars and the maximum both come from the field count, so each star is
 * one whole step. User changes store the rating in RatingProps, clear the error and fire the
 * props' event on GlobalBus. When hidden, the view resets the props and puts back the default
 * rating with its listener detached, so the reset is not recorded as a user choice.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.ErrorStateHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.RatingProps;

public class GuideRatingView extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener
        , EnableStateHandler.OnEnabledStateListener, ErrorStateHandler.OnErrorStateListener {

    private RatingProps ratingProps;
    private final LinearLayout ratingViewContainer;
    private GuideTextView lblError;
    private RatingBar ratingBar;
    /**
     * The listener is kept in a field so it can be detached and reattached around a reset; it
     * stays null when the view starts force-disabled.
     */
    private RatingBar.OnRatingBarChangeListener ratingChangeListener;

    public GuideRatingView(Context context, PropsBase properties) {
        super(context);
        ratingProps = (RatingProps) properties;
        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);
        ratingViewContainer = new LinearLayout(context);
        WidgetUtil.setLinearLayoutVerticalLayoutParams(ratingViewContainer);
        setLabel(context);
        View view = View.inflate(context, R.layout.rating_view, null);
        ratingBar = view.findViewById(R.id.ratingBar);
        ratingBar.setNumStars(ratingProps.getFieldCount());
        // Setting the maximum equal to the star count makes a value of n fill exactly n stars.
        ratingBar.setMax(ratingProps.getFieldCount());
        setDefaultRating();
        // A force-disabled view gets no change listener and does not register for errors or the
        // submit event.
        if (ratingProps.isForceDisable()) {
            ratingBar.setEnabled(false);
        } else {
            ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // The float rating is truncated to an int, so 3.5 is stored as 3.
                    ratingProps.setSelectedRating((int) rating);
                    setErrorText(null, null);
                    if (ratingProps.getEvent() != null)
                        GlobalBus.fireEvent(ratingProps.getEvent(), ratingProps.getEngine());
                }
            };
            ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
            if (properties.getValidator() != null)
                properties.getEngine().getErrorStateHandler().setOnErrorStateListener(this);
            // Registering for the submit event lets the engine force-disable the bar later through
            // onForceDisable.
            properties.getEngine().getEnableStateHandler().setOnSubmitEvent(this);
        }
        ratingViewContainer.addView(view);
        // Adding the error line after the bar keeps it below the bar; this first call supplies the
        // context used to create it.
        setErrorText(context, null);
        addView(ratingViewContainer);
        setTag(R.id.STYLE_LOADED, true);

    }



    public void setDefaultRating() {
        ratingBar.setRating(ratingProps.getDefaultRating());
    }

    protected void setErrorText(Context context, String error) {
        // The error line is created only once, and later calls with a null context reuse it.
        if (lblError == null) {
            lblError = new GuideTextView(context, null, R.attr.GuideErrorStyle, error);
            ratingViewContainer.addView(lblError);
            LayoutParams layoutParams = (LayoutParams) lblError.getLayoutParams();
            layoutParams.setMargins(0, 10, 0, 0);
        }
        // Null or empty text hides the error line; any other text shows it.
        if (TextUtils.isEmpty(error))
            lblError.setVisibility(GONE);
        else {
            lblError.setVisibility(VISIBLE);
            lblError.setText(error);
        }
    }

    GuideTextView setLabel(Context context) {
        // Returns null and adds nothing when the props have no label.
        if (ratingProps.getLabel() == null)
            return null;
        GuideTextView label = WidgetUtil.setLabel(context, ratingViewContainer, ratingProps.getLabel());
        label.setGravity(Gravity.LEFT);
        return label;
    }

    public void setVisibilityState(boolean visibilityState) {
        setVisibility(visibilityState ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onVisibilityChange() {
        setVisibilityState(checkCondition(ratingProps.getVisible().getGuard()));
    }

    @Override
    public boolean onErrorState(String id, String errorMessage) {
        if (id.equals(ratingProps.getId())) {
            setErrorText(getContext(), errorMessage);
            return true;
        }
        return false;
    }

    private boolean checkCondition(String condition) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(condition, ratingProps.getEngine());
    }

    @Override
    public void onEnabledState() {
    }

    @Override
    public void onForceDisable() {
        ratingProps.setForceDisable(true);
        ratingBar.setEnabled(false);
        // Removing the listener stops any later rating change from reaching the props or firing
        // events.
        ratingBar.setOnRatingBarChangeListener(null);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.GONE) {
            setErrorText(null, null);
            // The flag is read before props.reset(), so the choice to reattach uses the state the
            // view had when it was hidden.
            boolean forceDisabled = ratingProps.isForceDisable();
            // The listener is detached first, so that setting the default rating neither
            // overwrites the reset props nor fires the event.
            ratingBar.setOnRatingBarChangeListener(null);
            ratingProps.reset();
            setDefaultRating();
            if (!forceDisabled)
                ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
        }
    }

}
