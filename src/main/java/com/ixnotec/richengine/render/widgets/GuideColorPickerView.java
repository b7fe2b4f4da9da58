/*
 * Shows the props' colors as a horizontally scrolling row of round buttons and stores the picked
 * color's index in ColorPickerProps. Building runs in a fixed order. First a reply-style single
 * entry is converted and marked read-only, then the buttons are drawn into the row, the row is
 * wrapped in the scroll view, and any stored selected index gets its outline. A button click
 * records the index, moves the outline from the old selection to the new one and fires the props'
 * event, unless the buttons are in reply mode. A visibility guard is re-evaluated on its trigger,
 * and the enable callbacks switch every descendant of the row on or off.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import android.support.v7.widget.AppCompatButton;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.ColorPickerProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

public class GuideColorPickerView extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener, EnableStateHandler.OnEnabledStateListener {

    private final LinearLayout container;
    private final HorizontalScrollView scrollView;
    /**
     * Button currently showing the outline; null until a selection is made, which is why
     * resetPreviousSelectedButton checks it.
     */
    private RoundButton selectedButton;
    private final ColorPickerProps colorProps;
    /**
     * Index used by setDefaultSelectedButton; clicks do not update it, so it is refreshed from the
     * props before each use.
     */
    private int defaultSelectedColor;
    /**
     * -1 for normal buttons and 113 once setViewAsReply runs; each button copies it when drawn.
     */
    private int viewType = -1;

    public GuideColorPickerView(Context context, PropsBase properties) {
        super(context);
        this.colorProps = (ColorPickerProps) properties;
        WidgetUtil.setLinearLayoutVerticalLayoutParams(this); // parent layout

        container = new LinearLayout(context); // linear layout to hold roundbutton
        // This LayoutParams object is also given to the scroll view below, so both views share one
        // instance.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL; // setting linear layout to Center_vertical
        container.setLayoutParams(lp);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);


        // Must come before drawRoundButtons: build parses every color with Color.parseColor, which
        // throws IllegalArgumentException on the unparsable entry, and the buttons copy viewType
        // when they are drawn.
        if (isReplyView()) {
            processColor();
            setViewAsReply();
        }

        drawRoundButtons();

        scrollView = new HorizontalScrollView(context);
        scrollView.setLayoutParams(lp);
        scrollView.addView(container);

        // Runs after the buttons exist because setDefaultSelectedButton looks the button up by
        // child index.
        if (hasDefaultSelectedColor()) {
            defaultSelectedColor = colorProps.getSelectedIndex();
            setDefaultSelectedButton();
        }

        this.addView(scrollView);

        setTag(R.id.STYLE_LOADED, true);
        // Without a visible condition no visibility listener is registered, so onVisibilityChange
        // is reached only when getVisible is non-null.
        if (colorProps.getVisible() != null)
            colorProps.getEngine().getVisibilityHandler().setOnVisibilityChangeListener(colorProps.getVisible().getTrigger(), this);

        // Registered for every instance, unlike the visibility listener above.
        colorProps.getEngine().getEnableStateHandler().setOnSubmitEvent(this);
    }

    public void setDefaultSelectedButton() {
        // Example: with three colors, index 2 marks the third button and index 3 is ignored.
        if (defaultSelectedColor < colorProps.getColors().size()) {
            selectedButton = (RoundButton) container.getChildAt(defaultSelectedColor);
            selectedButton.markSelected();
        }
    }

    // reply views ignore clicks on their buttons
    private void setViewAsReply() {
        viewType = 113;
    }

    private void processColor() {
        // Converts the single entry through ColorPickerProps.Color and replaces it in the props
        // list itself, so the list still holds one color, now the converted string.
        ColorPickerProps.Color colorToReplace = ColorPickerProps.Color.getColor(colorProps.getColors().get(0),colorProps);
        this.colorProps.getColors().remove(0);
        this.colorProps.getColors().add(colorToReplace.getColorAsString());
    }

    private boolean isReplyView() {
        // Example: a list holding one '#'-prefixed value that Color.parseColor rejects makes a
        // reply view; a parsable value, several colors or a value without '#' do not.
        if (colorProps.getColors().size() == 1  && colorProps.getColors().get(0).startsWith("#")) {
            try {
                Color.parseColor(colorProps.getColors().get(0));
            } catch (IllegalArgumentException e) {
                return true;
            }
        }
        return false;
    }

    private void drawRoundButtons() {
        // Styling is read once for all buttons; -1 or null means the property is absent and the
        // builder default applies.
        String borderColor = getBorderColor();
        int borderRadius = getBorderRadius();
        int width = getButtonWidth();
        int height = getButtonHeight();
        int borderWidth = getBorderWidth();
        String selectedOutlineColor = getSelectedOutlineColor();
        for (int i = 0; i < colorProps.getColors().size(); i++) {
            RoundButton roundButton = getRoundButton(borderColor, borderRadius, borderWidth, width, height, selectedOutlineColor, colorProps.getColors().get(i));
            // The position is what the click handler writes back as the selected index.
            roundButton.setPosition(i);
            roundButton.setViewType(viewType);
            // This is the private overload taking a RoundButton, not View.setOnClickListener on
            // the picker.
            setOnClickListener(roundButton);
            container.addView(roundButton);
        }
    }

    private int getBorderWidth() {
        // The stored value must be an Integer for the (int) cast; -1 for a missing property tells
        // getRoundButton to keep the builder default.
        return colorProps.getContext().hasProperty("borderWidth") ? (int)colorProps.getContext().getProperty("borderWidth") : -1;
    }

    private void setOnClickListener(RoundButton roundButton) {
        roundButton.setClickListener(new RoundButton.ClickListener() {
            @Override
            public void onClick(int position, RoundButton view) {
                // The selection is updated before the event fires, so handlers see the new
                // selected index.
                onColorPicked(position, view);
                if (colorProps.getEvent() != null)
                    GlobalBus.fireEvent(colorProps.getEvent(), colorProps.getEngine());
            }
        });
    }

    private void onColorPicked(int position, RoundButton view) {
        // Order matters: the old button loses its outline before the new one is marked, and
        // selectedButton is replaced last so the reset reaches the old button.
        colorProps.setSelectedIndex(position);
        resetPreviousSelectedButton();
        view.markSelected();
        selectedButton = view;
    }

    private String getSelectedOutlineColor() {
        return colorProps.getContext().hasProperty("selectedOutlineColor") ? (String)colorProps.getContext().getProperty("selectedOutlineColor") : null;
    }

    private int getButtonHeight() {
        return colorProps.getContext().hasProperty("height") ? (int)colorProps.getContext().getProperty("height") : -1;
    }

    private int getButtonWidth() {
        return colorProps.getContext().hasProperty("width") ? (int)colorProps.getContext().getProperty("width") : -1;
    }

    private int getBorderRadius() {
        return colorProps.getContext().hasProperty("borderRadius") ? (int)colorProps.getContext().getProperty("borderRadius") : -1;
    }

    private String getBorderColor() {
        return colorProps.getContext().hasProperty("border") ? (String)colorProps.getContext().getProperty("border") : null;
    }

    /**
     * A new builder for each button, so each starts from the builder defaults before the overrides
     * are applied.
     */
    private RoundButton getRoundButton(String borderColor, int borderRadius, int borderWidth, int width, int height, String selectedOutlineColor, String color) {
        final RoundButton.RoundButtonBuilder builder = new RoundButton.RoundButtonBuilder();
        // Size is always passed on; build maps it to a default diameter when width or height stay
        // -1.
        builder.setSize(colorProps.getSize());
        if (borderColor != null)
            builder.setBorderColor(borderColor);
        if (borderRadius != -1)
            builder.setBorderRadius(borderRadius);
        if (width != -1)
            builder.setWidth(width);
        if (height != -1)
            builder.setHeight(height);
        if (borderWidth != -1)
            builder.setBorderWidth(borderWidth);
        if (selectedOutlineColor != null)
            builder.setSelectedOutlineColor(selectedOutlineColor);
        return builder.build(getContext(),color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Alignment is applied to the scroll view's params on attach; values other than left,
        // center or right leave them unchanged.
        setAlignment(colorProps.getAlignment());
    }

    private void resetPreviousSelectedButton() {
        if (selectedButton != null)
            selectedButton.unMarkSelected();
    }

    private boolean hasDefaultSelectedColor() {
        return colorProps.getSelectedIndex() != -1;
    }

    @Override
    public void onEnabledState() {
        // Enables every descendant of the row without evaluating any guard; the recursion also
        // reaches buttons nested in child groups.
        toggleStateOfColorPicker(true, container);
    }

    @Override
    public void onForceDisable() {
        toggleStateOfColorPicker(false, container);
    }

    @Override
    public void onVisibilityChange() {
        // Re-evaluates the guard, then clears the outline and re-marks the button at the
        // stored selected index, if one is set.
        setVisibilityState(checkCondition(colorProps.getVisible().getGuard()));
        if (hasDefaultSelectedColor()) {
            resetPreviousSelectedButton();
            // Read again from the props because clicks change only the props' index, not this
            // field.
            defaultSelectedColor = colorProps.getSelectedIndex();
            setDefaultSelectedButton();
        }
    }

    public void setVisibilityState(boolean visibilityState) {
        setVisibility(visibilityState ? View.VISIBLE : View.GONE);
    }

    private boolean checkCondition(String guard) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(guard, colorProps.getEngine());
    }

    private void toggleStateOfColorPicker(boolean b, ViewGroup viewGroup) {
        // Depth-first walk: each child is switched first, then its own children if it is a
        // ViewGroup.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(b);
            if (view instanceof ViewGroup)
                toggleStateOfColorPicker(b, (ViewGroup) view);
        }
    }

    private void setAlignment(String alignment) {
        switch (alignment) {
            case "left":
                ((LayoutParams)scrollView.getLayoutParams()).gravity = Gravity.LEFT;
                break;

            case "center":
                ((LayoutParams)scrollView.getLayoutParams()).gravity = Gravity.CENTER;
                break;

            case "right":
                ((LayoutParams)scrollView.getLayoutParams()).gravity = Gravity.RIGHT;
                break;

            default:
                return;
        }
    }

    /**
     * Circular color swatch drawn from a layer drawable resource; width, height and borderRadius
     * are stored in pixels, borderWidth in dp.
     */
    private static class RoundButton extends AppCompatButton {

        private int color;
        private Context context;
        private int borderRadius;
        private int borderColor;
        private int width;
        private int height;
        private int selectedOutlineColor;
        private ClickListener clickListener;
        private int position;
        private int borderWidth;
        /**
         * When 113, the click handler set in draw drops clicks.
         */
        private int viewType;

        private RoundButton(Context context){
            super(context);
            this.context = context;
        }

        private void draw() {

            // LayoutParams resolves to the enclosing LinearLayout's type; width and height are
            // already in pixels from build.
            LayoutParams buttonLayoutParams = new LayoutParams(width,height);
            // A 5 dp margin on each side, so a 35 dp button takes 45 dp of row width.
            int margin = WidgetUtil.convertDpToPixel(context,5.0f);
            buttonLayoutParams.setMargins(margin, margin,margin,margin);
            setLayoutParams(buttonLayoutParams);

            // The resource is loaded for each button; mutate() is called on the shape before
            // coloring so the change does not spread to other drawables sharing the resource's
            // state.
            final LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.bg_color_picker_item);
            GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.primary_circle);
            ((GradientDrawable)gradientDrawable.mutate()).setColor(color);
            setBorderColor(gradientDrawable);

            setBackground(layerDrawable);
            super.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks reach the picker only when a listener is set and the button is not in
                    // reply mode.
                    if (clickListener != null && viewType != 113)
                        clickListener.onClick(position,(RoundButton) view);
                }
            });
        }


        /**
         * Stroke width goes through convertDpToPixel at draw time; build stores borderWidth
         * unconverted.
         */
        private void setBorderColor(GradientDrawable gradientDrawable) {
            ((GradientDrawable)gradientDrawable.mutate()).setStroke(WidgetUtil.convertDpToPixel(context,this.borderWidth),this.borderColor);
        }



        public void markSelected() {
            setOutlineColor(selectedOutlineColor);
        }

        private void setOutlineColor(int color) {
            // Only the outer_circle layer's stroke changes, and its width is 2 px, not converted
            // from dp; the primary_circle fill and border set in draw stay as they are.
            GradientDrawable d = ((GradientDrawable) ((LayerDrawable) getBackground().mutate()).findDrawableByLayerId(R.id.outer_circle));
            ((GradientDrawable)d.mutate()).setStroke(2, color);
        }

        public void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setPosition(int i) {
            this.position = i;
        }

        public void unMarkSelected() {
            // Deselection paints the outline transparent instead of removing the stroke.
            setOutlineColor(context.getResources().getColor(android.R.color.transparent));
        }

        public interface ClickListener {
            void onClick(int pos,RoundButton view);
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        /**
         * Holds the style defaults that build falls back to; the setters override them one at a
         * time and return the builder for chaining.
         */
        private static class RoundButtonBuilder {
            /**
             * Default diameters in dp: a size of small gives 35, any other size value gives 45.
             */
            private static final int SIZE_SMALL = 35;
            private static final int SIZE_LARGE =  45;
            private String borderColor = "#000000";
            private int borderRadius = 35;
            private int width = -1;
            private int height = -1;
            private String selectedOutlineColor = "#CFCFCF";
            private String size = "small";
            private int borderWidth = 1 ;

            public RoundButtonBuilder setBorderWidth(int borderWidth) {
                this.borderWidth = borderWidth;
                return this;
            }

            public RoundButtonBuilder setBorderColor(String borderColor) {
                this.borderColor = borderColor;
                return this;
            }

            public RoundButtonBuilder setBorderRadius(int borderRadius) {
                this.borderRadius = borderRadius;
                return this;
            }

            public RoundButtonBuilder setWidth(int width) {
                this.width = width;
                return this;
            }

            public RoundButtonBuilder setHeight(int height) {
                this.height = height;
                return this;
            }
            public RoundButtonBuilder setSelectedOutlineColor(String selectedOutlineColor) {
                this.selectedOutlineColor = selectedOutlineColor;
                return this;
            }

            public RoundButtonBuilder setSize(String size) {
                this.size = size;
                return this;
            }

            public RoundButton build(Context context,String color){
                RoundButton roundButton = new RoundButton(context);
                // Color.parseColor throws IllegalArgumentException for a string it cannot read,
                // here and for the two builder colors below.
                roundButton.color = Color.parseColor(color);
                roundButton.borderColor = Color.parseColor(this.borderColor);
                roundButton.selectedOutlineColor = Color.parseColor(this.selectedOutlineColor);
                roundButton.borderRadius = WidgetUtil.convertDpToPixel(context,this.borderRadius);
                // Example: small gives 35, while large, null or any other text gives 45; an
                // explicit width of 50 keeps 50 and only the unset side takes the default.
                int calculatedWidth = (this.size != null && this.size.equals("small")) ? SIZE_SMALL : SIZE_LARGE;
                // These lines overwrite the builder's own width and height fields, so a builder
                // reused for a second button would keep the first button's sizes.
                width = width == -1 ? calculatedWidth : width;
                height = height == -1 ? calculatedWidth : height;

                roundButton.width = WidgetUtil.convertDpToPixel(context,width);
                roundButton.height = WidgetUtil.convertDpToPixel(context,height);

                roundButton.borderWidth = borderWidth;

                // draw reads every field assigned above, so it runs last.
                roundButton.draw();
                return roundButton;
            }
        }
    }
}
