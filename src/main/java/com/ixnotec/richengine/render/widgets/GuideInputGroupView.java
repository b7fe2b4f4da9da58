/*
 * Builds a grouped input: a label, then a horizontal row with a level-5 heading showing the group
 * text on the left and the edit text filling the rest, followed by error and helper text. It
 * reuses the inherited GuideInputView state and helpers (inputProps, inputViewContainer,
 * guideEditText, setLabel, setInput) instead of the parent's own layout. An error-state listener
 * is registered only when the input has a validator.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.HeadingProps;
import com.ixnotec.richengine.store.nodestore.controls.InputGroupProps;
import com.ixnotec.richengine.store.nodestore.controls.InputProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

public class GuideInputGroupView extends GuideInputView {

    private final GuideHeadingView guideHeadingView;

    public GuideInputGroupView(final Context context, PropsBase propsBase) {
        super(context);
        // The props must be InputProps, and the group text cast below needs InputGroupProps.
        inputProps = (InputProps) propsBase;

        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);
        inputViewContainer = new LinearLayout(context);
        addView(inputViewContainer);
        WidgetUtil.setLinearLayoutVerticalLayoutParams(inputViewContainer);

        final GuideTextView guideTextFieldLabel = setLabel(context);
        final LinearLayout layout = new LinearLayout(context);
        WidgetUtil.setLinearLayoutVerticalLayoutParams(layout);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // The heading is built from locally created props holding only the group text and level 5.
        HeadingProps headingProps = new HeadingProps();
        headingProps.setText(((InputGroupProps) propsBase).getInputGroupText());
        headingProps.setLevel(5);
        guideHeadingView = new GuideHeadingView(context, headingProps);
        guideHeadingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        guideHeadingView.setBackground(context.getResources().getDrawable(R.drawable.guide_input_group_left_background));
        // 10 dp horizontal padding keeps the group text off the heading's edges.
        int px = WidgetUtil.convertDpToPixel(getContext(), 10);
        guideHeadingView.setPadding(px, 0, px, 0);
        guideHeadingView.setGravity(Gravity.CENTER);
        layout.addView(guideHeadingView);

        // setInput must run before guideEditText is used, since it creates or configures that
        // field.
        setInput();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        guideEditText.setLayoutParams(params);
        guideEditText.setBackground(context.getResources().getDrawable(R.drawable.guide_input_group_background));
        layout.addView(guideEditText);

        inputViewContainer.addView(layout);

        setErrorText(context, null);
        setHelperText(context);

        setTag(R.id.STYLE_LOADED, true);

        // Applies the context styling to the label created at the start.
        setViewContext(guideTextFieldLabel);

        // Without a validator the view never receives error-state updates.
        if (inputProps.getValidator() != null) {
            propsBase.getEngine().getErrorStateHandler().setOnErrorStateListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Stretch the heading to the full height of the input row
        guideHeadingView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
    }
}
