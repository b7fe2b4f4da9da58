/*
 * Lays out a group of quick-reply buttons, one GuideImageButtonView per button text, all built
 * from a single QuickReplyButtonProps that is rewritten with each button's text, icon and label
 * just before that button is created. The container is a vertical LinearLayout when the alignment
 * contains "justify" and a wrapping, centered FlexboxLayout otherwise; the exact alignment is
 * applied when the view is attached to a window. A click updates ButtonState, stores the button's
 * index in the props and fires the props' event. A visibility trigger registered with the engine
 * can hide or show the group and reset the default selection.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.store.nodestore.controls.ButtonProps;
import com.ixnotec.richengine.store.nodestore.controls.ImageButtonProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.QuickReplyButtonProps;

import java.util.List;

public class GuideQuickReplyButton extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener {
    private QuickReplyButtonProps props;
    private ViewGroup container;
    private ButtonState buttonState;
    /**
     * -1 means no default selection; set only when the props carried a selected index at
     * construction, and reapplied on each visibility change.
     */
    private int defaultSelectedIndex = -1;

    public GuideQuickReplyButton(Context context, final PropsBase props, int style) {
        this(context, props);
    }

    public GuideQuickReplyButton(Context context, final PropsBase props) {
        super(context);
        this.props = (QuickReplyButtonProps) props;
        setContainerLayoutParams();

        // Any alignment containing "justify", such as "justifyRight", selects the vertical linear
        // container; plain "right" or "left" selects the flex container.
        if (hasJustifiedAlignment())
            setJustifiedContainer();
        else
            setFlexContainer();

        boolean isReducedPayload = false;

        List<String> buttonTexts = this.props.getButtonTexts();

        // A single text starting with "#" is a reply snapshot rather than a label: it is decoded
        // into text, value and optional icon, the decoded text replaces the entry in the list, and
        // the group is marked reduced.
        if (isReply(buttonTexts)) {
            String reply = buttonTexts.get(0);
            QuickReplyButtonProps.QuickReplyButtonSnapshot qrPayload = QuickReplyButtonProps.QuickReplyButtonSnapshot.getQuickReplyButtonSnapshot(reply, props);
            buttonTexts.remove(0);
            buttonTexts.add(qrPayload.getText());
            this.props.setValue(qrPayload.getValue());
            if (qrPayload.getButtonIcon() != null)
                this.props.setIcon(qrPayload.getButtonIcon());

            isReducedPayload = true;
        }
        buttonState = new ButtonState(props);
        // Style is normalised before the loop so every button is built with the mapped style.
        updateStyle();
        for (int i = 0; i < buttonTexts.size(); i++) {
            final String text = buttonTexts.get(i);
            // The same props object is reused for every button and overwritten on each pass, so
            // each view is created from the values set just before it.
            final ImageButtonProps buttonProps = (ImageButtonProps) props;
            buttonProps.setText(text);
            // Icons are read by the same index as the texts, so a non-empty icon list must have at
            // least one entry per button; the same holds for titles in setLabel.
            if (this.props.getIcons() != null && this.props.getIcons().size() > 0) {
                final ImageButtonProps.Icon icon = new ImageButtonProps.Icon();
                final ButtonProps.ButtonIcon currentIcon = this.props.getIcons().get(i);
                icon.setName(currentIcon.getIcon());
                icon.setPosition(currentIcon.getPosition());
                icon.setAlignment(currentIcon.getAlignment());
                buttonProps.setIcon(icon);
            }
            setLabel(i);
            GuideImageButtonView guideImageButtonView = new GuideImageButtonView(context, buttonProps);
            guideImageButtonView.isPartOfGroup(true);

            container.addView(guideImageButtonView);
            // The id equals the button's index and the click handler stores it as the selected
            // index; tapping the third button stores 2.
            guideImageButtonView.setId(i);
            // Reduced reply groups get no click listener, so their single button neither changes
            // selection nor fires events.
            if (!isReducedPayload) {
                InstrumentationCallbacks.setOnClickListenerCalled(guideImageButtonView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        buttonState.onButtonSelection(view);
                        ((QuickReplyButtonProps) props).setSelectedIndex(view.getId());
                        if (props.getEvent() != null)
                            GlobalBus.fireEvent(props.getEvent(), props.getEngine());
                    }
                });
            }
        }
        // The first button is passed to ButtonState as its default-state reference; skipped when
        // there are no buttons.
        if (container.getChildCount() > 0) {
            GuideImageButtonView guideImageButtonView = (GuideImageButtonView) container.getChildAt(0);
            buttonState.setDefaultState(guideImageButtonView);
        }
        // Runs after all buttons exist, because the default button is looked up by child index.
        if (this.props.hasSelectedIndex()) {
            defaultSelectedIndex = this.props.getSelectedIndex();
            defaultSelectedButton();
        }

        if (props.getVisible() != null) {
            // Registers this view under the visibility trigger so the engine's visibility handler
            // calls onVisibilityChange.
            props.getEngine().getVisibilityHandler().setOnVisibilityChangeListener(props.getVisible().getTrigger(), this);
        }
        setTag(R.id.STYLE_LOADED, true);
    }

    private void updateStyle() {
        if (props.getStyle() != null) {
            // "block" clears the style and "outline-block" becomes "outline"; any other value
            // passes through unchanged.
            switch (props.getStyle()) {
                case "block":
                    props.setStyle(null);
                    break;
                case "outline-block":
                    props.setStyle("outline");
                    break;
            }
        }
    }


    public void setLabel(int index) {
        if (props.getTitles() != null && props.getTitles().size() > 0) {
            props.setLabel(props.getTitles().get(index));
        }
    }

    public void defaultSelectedButton() {
        // The index must be below the number of buttons: getChildAt returns null outside that
        // range and the next line would then throw.
        View currentButton = container.getChildAt(defaultSelectedIndex);
        buttonState.onButtonSelection(currentButton);
        props.setSelectedIndex(currentButton.getId());
    }

    private boolean isReply(List<String> buttonTexts) {
        // ["#a"] counts as a reply, while ["#a", "b"] does not, since only a one-element list
        // qualifies.
        return (buttonTexts.size() == 1) && (buttonTexts.get(0).startsWith("#"));
    }

    private void setFlexContainer() {
        // Starts centered and wrapping; setFlexAlignment may change the justification when the
        // view is attached.
        container = new FlexboxLayout(new ContextThemeWrapper(getContext(), R.style.GuideQuickReplyButtonDefault));
        ((FlexboxLayout) container).setJustifyContent(JustifyContent.CENTER);
        ((FlexboxLayout) container).setFlexWrap(FlexWrap.WRAP);
        this.addView(container);
    }

    private boolean hasJustifiedAlignment() {
        return !TextUtils.isEmpty(this.props.getAlignment()) && this.props.getAlignment().contains("justify");
    }

    private void setJustifiedContainer() {
        container = new LinearLayout(this.getContext());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);
        ((LinearLayout) container).setOrientation(LinearLayout.VERTICAL);
        this.addView(container);
    }
    void setAlignment() {
        // A null or empty alignment keeps the container's initial layout; each container type
        // reacts only to its own set of values.
        if (!TextUtils.isEmpty(this.props.getAlignment())) {
            if (container instanceof FlexboxLayout) {
                setFlexAlignment();
            } else {
                setLinerAlignment();
            }
        }
    }

    private void setLinerAlignment() {
        LinearLayout container = (LinearLayout) this.container;
        // Only the three justify-prefixed names act here; any other value containing "justify"
        // leaves the gravity unchanged.
        switch (this.props.getAlignment()) {
            case "justifyCenter":
                container.setGravity(Gravity.CENTER);
                break;
            case "justifyRight":
                container.setGravity(Gravity.RIGHT);
                break;
            case "justifyLeft":
                container.setGravity(Gravity.LEFT);
                break;
        }
    }

    private void setFlexAlignment() {
        FlexboxLayout container = (FlexboxLayout) this.container;
        // A value like "justifyRight" never reaches this switch, because it selects the linear
        // container.
        switch (this.props.getAlignment()) {
            case "center":
                container.setJustifyContent(JustifyContent.CENTER);
                break;
            case "right":
                container.setJustifyContent(JustifyContent.FLEX_END);
                break;
            case "left":
                container.setJustifyContent(JustifyContent.FLEX_START);
                break;
        }
    }

    @Override
    public void onVisibilityChange() {
        // The guard is re-evaluated on every trigger; a false result uses GONE, so the hidden
        // group takes no layout space.
        setVisibilityState(checkCondition(this.props.getVisible().getGuard()));
        // Each trigger resets the selection to the index captured at construction, replacing any
        // index chosen by a tap since.
        if (this.defaultSelectedIndex != -1) {
            defaultSelectedButton();
        }
    }

    public void setVisibilityState(final boolean isVisibleCondition) {
        setVisibility(isVisibleCondition ? VISIBLE : GONE);
    }

    private boolean checkCondition(String condition) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(condition, props.getEngine());
    }

    protected void setContainerLayoutParams() {
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        this.setLayoutParams(layoutParams);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Alignment is applied on each attach, after the constructor has chosen the container
        // type.
        setAlignment();
    }
}
