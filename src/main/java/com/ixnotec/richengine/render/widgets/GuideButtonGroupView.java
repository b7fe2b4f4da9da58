/*
 * Builds a row or column of guide buttons from a button-group props object, giving each button a
 * layered background that rounds the group's outer corners and can draw grey separator strips. The
 * constructor does all the work: it creates one inner LinearLayout and walks the group's child
 * props in order. For each child it picks a style id from the button's index, the group size and
 * the separator flags, turns that id into a Drawable and adds the button. The style pickers and
 * drawable builders share the props field and defaultRadius. Separators come from stacking a
 * #CFCFCF base under inset colour layers, so a 5-pixel strip of the base stays visible.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.ButtonGroupProps;
import com.ixnotec.richengine.store.nodestore.controls.ButtonProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

import java.util.ArrayList;

/**
 * All layout happens in the constructor; the public drawable builders only create new objects and
 * do not touch the view tree.
 */
public class GuideButtonGroupView extends LinearLayout {
    // Background style ids, chosen per button position, layout direction and separator settings.
    private static final int TOP_SEPARATOR_SINGLE_HORIZONTAL_BUTTON = 131;
    private static final int HORIZONTAL_AND_TOP_SEPARATOR = 132;
    private static final int HORIZONTAL_AND_TOP_SEPARATOR_FIRST = 133;
    private static final int HORIZONTAL_AND_TOP_SEPARATOR_LAST = 134;
    private static final int HORIZONTAL_SEPARATOR = 135;
    private static final int HORIZONTAL_SEPARATOR_FIRST = 136;
    private static final int HORIZONTAL_SEPARATOR_LAST = 137;
    private static final int TOP_SEPARATOR_FIRST_FOR_HORIZONTAL_LAYOUT = 138;
    private static final int TOP_SEPARATOR_LAST_FOR_HORIZONTAL_LAYOUT = 139;
    private static final int TOP_SEPARATOR_FOR_HORIZONTAL_LAYOUT = 140;
    private static final int HORIZONTAL_LAYOUT_FIRST = 141;
    private static final int HORIZONTAL_LAYOUT_LAST = 142;
    private static final int HORIZONTAL_LAYOUT = 143;
    private static final int TOP_SEPARATOR_SINGLE_VERTICAL_BUTTON = 144;
    private static final int VERTICAL_AND_TOP_SEPARATOR_FIRST = 146;
    private static final int VERTICAL_AND_TOP_SEPARATOR_LAST = 147;
    private static final int VERTICAL_AND_TOP_SEPARATOR = 148;
    private static final int VERTICAL_SEPARATOR_FIRST = 149;
    private static final int VERTICAL_SEPARATOR_LAST = 150;
    private static final int VERTICAL_SEPARATOR = 151;
    private static final int TOP_SEPARATOR_FIRST_FOR_VERTICAL_LAYOUT = 152;
    private static final int TOP_SEPARATOR_LAST_FOR_VERTICAL_LAYOUT = 153;
    private static final int TOP_SEPARATOR_FOR_VERTICAL_LAYOUT = 154;
    private static final int VERTICAL_LAYOUT_FIRST = 155;
    private static final int VERTICAL_LAYOUT_LAST = 156;
    private static final int VERTICAL_LAYOUT = 157;
    private static final int TOP_AND_VERTICAL_SEPARATOR_SINGLE_VERTICAL_BUTTON = 158;
    /**
     * Returned for a lone button when no separator applies, or when only the between-buttons flag
     * is on. Neither switch has a case for it, so the drawable builders return null and
     * setButtonBackground is not called.
     */
    private final static int DEFAULT_LAYOUT = -1;
    /**
     * Middle layer of the three-layer backgrounds, drawn over the grey base and under the button
     * colour, with the same inset as the top layer.
     */
    private static String SECOND_LEVEL_BACKGROUND = "#80FFFFFF";
    private final ButtonGroupProps props;
    public int defaultRadius;

    public GuideButtonGroupView(Context context, PropsBase props){
        super(context);
        // The cast throws ClassCastException for any other props type, and this happens outside
        // the loop's try, so construction fails.
        this.props = (ButtonGroupProps) props;

        WidgetUtil.setLinearLayoutVerticalLayoutParams(this);
        this.setGravity(Gravity.CENTER);
        // Converted once here and read by every radii array; it is assigned before the loop, so no
        // drawable is built while it is still zero.
        defaultRadius = WidgetUtil.convertDpToPixel(context, 5.0f);
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParams;
        // Only "vertical" gets a vertical inner layout; every other value keeps the horizontal
        // orientation set above.
        if(this.props.getLayout().equals("vertical")) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            // The third argument is the inner layout's weight inside this view, set to the button
            // count, e.g. 3 for three buttons.
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, this.props.getControl().getProperties().size());
        }
        buttonLayout.setLayoutParams(layoutParams);
        ArrayList<PropsBase> buttonProps = this.props.getControl().getProperties();
        // Buttons are added in props order, and the index i decides whether a button is styled as
        // first, middle or last.
        for(int i = 0; i < buttonProps.size(); i++) {
            // A failure on one button only skips that button, because addView comes last in the
            // block; the rest are still built. Examples are a non-button props entry or a colour
            // string that Color.parseColor rejects.
            try {
                ButtonProps buttonProp = (ButtonProps) buttonProps.get(i);
                GuideButtonView widget = new GuideButtonView(context, buttonProp);
                // The button's context colour becomes the top layer of every background built
                // below.
                String contextColor = buttonProp.getContext().getColor();
                Drawable backgroundColor;
                // Any value other than "horizontal" takes the vertical style path here. An unknown
                // layout value therefore gets a horizontal inner layout with vertical-style
                // backgrounds.
                if(this.props.getLayout().equals("horizontal")) {
                  backgroundColor = getHorizontalDrawable(getHorizontalStyle(i), contextColor);
                  // Weight 1 with WRAP_CONTENT width lets styled buttons share the row's spare
                  // width equally; a button whose style gave null keeps its own layout params.
                  if(backgroundColor != null) {
                      LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
                      buttonLayoutParams.weight = 1.0f;
                      widget.setLayoutParams(buttonLayoutParams);
                  }
                } else {
                    // getVerticalDrawable has no case for VERTICAL_LAYOUT_FIRST,
                    // VERTICAL_LAYOUT_LAST or VERTICAL_LAYOUT, so vertical buttons with no
                    // separator flags also get null here.
                    backgroundColor = getVerticalDrawable(getVerticalStyle(i), contextColor);
                }
                // Null means no matching style, and the button's background is left untouched.
                if(backgroundColor != null) {
                    widget.setButtonBackground(backgroundColor);
                }
                buttonLayout.addView(widget);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addView(buttonLayout);
        // Marks this view under the STYLE_LOADED tag key once every button has been attempted.
        this.setTag(R.id.STYLE_LOADED, true);
    }
    /**
     * Checks the separator flags from most to least specific (both, vertical only, top only,
     * none), then the position; the horizontal flag is not read. The single-button test runs
     * before the index-0 test because a lone button is both first and last. Example with three
     * buttons and only the top flag: indexes 0, 1 and 2 give
     * TOP_SEPARATOR_FIRST_FOR_VERTICAL_LAYOUT, TOP_SEPARATOR_FOR_VERTICAL_LAYOUT and
     * TOP_SEPARATOR_LAST_FOR_VERTICAL_LAYOUT.
     */
    private int getVerticalStyle(int buttonIndex) {
        if(props.getTopSeparator() && props.getVerticalSeparator()) {
            if(this.props.getControl().getProperties().size() == 1) {
                return TOP_AND_VERTICAL_SEPARATOR_SINGLE_VERTICAL_BUTTON;
            }
            if(buttonIndex == 0) {
                return VERTICAL_AND_TOP_SEPARATOR_FIRST;
            }
            if(buttonIndex == (props.getControl().getProperties().size()-1)) {
                return VERTICAL_AND_TOP_SEPARATOR_LAST;
            }
            return VERTICAL_AND_TOP_SEPARATOR;
        } else if(props.getVerticalSeparator()) {
            // With only the between-buttons flag, a lone button has no neighbour to separate, so
            // it falls back to DEFAULT_LAYOUT.
            if(this.props.getControl().getProperties().size() == 1) {
                return DEFAULT_LAYOUT;
            }
            if(buttonIndex == 0) {
                return VERTICAL_SEPARATOR_FIRST;
            }
            if(buttonIndex == (props.getControl().getProperties().size()-1)) {
                return VERTICAL_SEPARATOR_LAST;
            }
            return VERTICAL_SEPARATOR;
        } else if(props.getTopSeparator()) {
            if(this.props.getControl().getProperties().size() == 1) {
                return TOP_SEPARATOR_SINGLE_VERTICAL_BUTTON;
            }
            if(buttonIndex == 0) {
                return TOP_SEPARATOR_FIRST_FOR_VERTICAL_LAYOUT;
            }
            if(buttonIndex == (props.getControl().getProperties().size()-1)) {
                return TOP_SEPARATOR_LAST_FOR_VERTICAL_LAYOUT;
            }
            return TOP_SEPARATOR_FOR_VERTICAL_LAYOUT;
        }
        if(this.props.getControl().getProperties().size() == 1) {
            return DEFAULT_LAYOUT;
        }
        if(buttonIndex == 0) {
            return VERTICAL_LAYOUT_FIRST;
        }
        if(buttonIndex == (props.getControl().getProperties().size()-1)) {
            return VERTICAL_LAYOUT_LAST;
        }
        return VERTICAL_LAYOUT;
    }

    /**
     * Uses the same order of checks as getVerticalStyle but reads the horizontal flag instead of
     * the vertical one. A lone button gets TOP_SEPARATOR_SINGLE_HORIZONTAL_BUTTON whenever the top
     * flag is on, with or without the horizontal flag, and DEFAULT_LAYOUT otherwise. Example with
     * two buttons and both flags: index 0 gives HORIZONTAL_AND_TOP_SEPARATOR_FIRST, and index 1,
     * being size minus 1, gives HORIZONTAL_AND_TOP_SEPARATOR_LAST.
     */
    private int getHorizontalStyle(int buttonIndex) {
        if(props.getTopSeparator() && props.getHorizontalSeparator()) {
            if(this.props.getControl().getProperties().size() == 1) {
                return TOP_SEPARATOR_SINGLE_HORIZONTAL_BUTTON;
            }
            if(buttonIndex == 0) {
                return HORIZONTAL_AND_TOP_SEPARATOR_FIRST;
            }
            if(buttonIndex == (props.getControl().getProperties().size()-1)) {
                return HORIZONTAL_AND_TOP_SEPARATOR_LAST;
            }
            return HORIZONTAL_AND_TOP_SEPARATOR;
        } else if(props.getHorizontalSeparator()) {
            if(this.props.getControl().getProperties().size() == 1) {
                return DEFAULT_LAYOUT;
            }
            if(buttonIndex == 0) {
                return HORIZONTAL_SEPARATOR_FIRST;
            }
            if(buttonIndex == (props.getControl().getProperties().size()-1)) {
                return HORIZONTAL_SEPARATOR_LAST;
            }
            return HORIZONTAL_SEPARATOR;
        } else if(props.getTopSeparator()) {
            if(this.props.getControl().getProperties().size() == 1) {
                return TOP_SEPARATOR_SINGLE_HORIZONTAL_BUTTON;
            }
            if(buttonIndex == 0) {
                return TOP_SEPARATOR_FIRST_FOR_HORIZONTAL_LAYOUT;
            }
            if(buttonIndex == (props.getControl().getProperties().size()-1)) {
                return TOP_SEPARATOR_LAST_FOR_HORIZONTAL_LAYOUT;
            }
            return TOP_SEPARATOR_FOR_HORIZONTAL_LAYOUT;
        }
        if(this.props.getControl().getProperties().size() == 1) {
            return DEFAULT_LAYOUT;
        }
        if(buttonIndex == 0) {
            return HORIZONTAL_LAYOUT_FIRST;
        }
        if(buttonIndex == (props.getControl().getProperties().size()-1)) {
            return HORIZONTAL_LAYOUT_LAST;
        }
        return HORIZONTAL_LAYOUT;
    }

    /**
     * Maps a vertical style id to a new Drawable; DEFAULT_LAYOUT and the three no-separator ids
     * have no case and fall through to null.
     */
    private Drawable getVerticalDrawable(int drawable, String background) {
        switch (drawable) {
            case TOP_SEPARATOR_FOR_VERTICAL_LAYOUT:
                return getTopSeparatorVerticalLayout(background);

            case TOP_SEPARATOR_LAST_FOR_VERTICAL_LAYOUT:
                return getTopSeparatorLastVerticalButton(background);

            case TOP_SEPARATOR_FIRST_FOR_VERTICAL_LAYOUT:
                return getTopSeparatorFirstVerticalButton(background);

            case TOP_SEPARATOR_SINGLE_VERTICAL_BUTTON:
                return getTopSeparatorSingleVerticalButton(background);

            case VERTICAL_SEPARATOR:
                return getVerticalSeparatorButton(background);

            case VERTICAL_SEPARATOR_FIRST:
                return getVerticalSeparatorFirstButton(background);

            case VERTICAL_SEPARATOR_LAST:
                return getVerticalSeparatorLastButton(background);

            case VERTICAL_AND_TOP_SEPARATOR:
                return getVerticalAndTopSeparator(background);

            case VERTICAL_AND_TOP_SEPARATOR_FIRST:
                return getVerticalAndTopSeparatorFirst(background);

            case VERTICAL_AND_TOP_SEPARATOR_LAST:
                return getVerticalAndTopSeparatorLast(background);

            case TOP_AND_VERTICAL_SEPARATOR_SINGLE_VERTICAL_BUTTON:
                return getTopAndVerticalSeparatorSingleVerticalButton(background);
        }
        return null;
    }

    /**
     * Rounds the bottom corners and draws no strip. The line above this button comes from the
     * bottom strip of the previous button, which both the first and middle styles draw in this
     * mode.
     */
    private Drawable getVerticalAndTopSeparatorLast(String background) {
        float[] outerRadii = new float[] {0,0, 0,0, defaultRadius,defaultRadius, defaultRadius,defaultRadius};
        return getGradientDrawable(background, outerRadii);
    }

    /**
     * Middle buttons with both flags get square corners and a bottom strip; only the first button
     * carries the top strip.
     */
    private Drawable getVerticalAndTopSeparator(String background) {
        return getVerticalSeparatorButton(background);
    }

    /**
     * Layers 1 and 2 are inset 5 pixels at top and bottom, leaving grey strips at both edges: the
     * top one is the group's top separator and the bottom one divides this button from the next.
     * Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the top corners of
     * the colour layer are rounded.
     */
    private Drawable getVerticalAndTopSeparatorFirst(String background) {
        float[] outerRadii = new float[] {defaultRadius,defaultRadius, defaultRadius,defaultRadius, 0,0, 0,0};
        float[] outerRadiiZero = new float[] {0,0, 0,0, 0,0, 0,0};
        LayerDrawable backgroundDrawable = new LayerDrawable(new Drawable[] {getGradientDrawable("#CFCFCF", outerRadiiZero), getGradientDrawable(SECOND_LEVEL_BACKGROUND, outerRadiiZero), getGradientDrawable(background, outerRadii)});
        backgroundDrawable.setLayerInset(1, 0, 5, 0, 5);
        backgroundDrawable.setLayerInset(2, 0, 5,0,5);
        return backgroundDrawable;
    }

    /**
     * Last button with only the between-buttons flag: rounded bottom corners and no strip.
     */
    private Drawable getVerticalSeparatorLastButton(String background) {
        float[] outerRadii = new float[] {0,0, 0,0, defaultRadius,defaultRadius, defaultRadius,defaultRadius};
        return getGradientDrawable(background, outerRadii);
    }

    /**
     * Square corners with a 5-pixel grey strip along the bottom edge, which acts as the line
     * between this button and the one below.
     */
    private Drawable getVerticalSeparatorButton(String background) {
        float[] outerRadii = new float[] {0,0, 0,0, 0,0, 0,0};
        Drawable[] backgroundDrawables = new Drawable[] {getGradientDrawable("#CFCFCF", outerRadii), getGradientDrawable(SECOND_LEVEL_BACKGROUND, outerRadii), getGradientDrawable(background, outerRadii)};
        return getBottomLayerDrawable(backgroundDrawables);
    }

    /**
     * Same bottom strip as the middle buttons, with the top corners of the colour layer rounded.
     */
    private Drawable getVerticalSeparatorFirstButton(String background) {
        float[] outerRadii = new float[] {defaultRadius,defaultRadius, defaultRadius,defaultRadius, 0,0, 0,0};
        float[] outerRadiiZero = new float[] {0,0, 0,0, 0,0, 0,0};
        Drawable[] backgroundDrawables = new Drawable[] {getGradientDrawable("#CFCFCF", outerRadiiZero), getGradientDrawable(SECOND_LEVEL_BACKGROUND, outerRadiiZero), getGradientDrawable(background, outerRadii)};
        return getBottomLayerDrawable(backgroundDrawables);
    }

    /**
     * Despite the name, builds a single square-cornered shape with no strip. With only the top
     * flag, middle buttons have no lines between them, and the first button alone draws the strip.
     */
    private Drawable getTopSeparatorVerticalLayout(String background) {
        float[] outerRadii = new float[] {0,0, 0,0, 0,0, 0,0};
        return getGradientDrawable(background, outerRadii);
    }

    /**
     * Last button with only the top flag: bottom corners rounded and no strip.
     */
    private Drawable getTopSeparatorLastVerticalButton(String background) {
        float[] outerRadii = new float[] {0,0, 0,0, defaultRadius,defaultRadius, defaultRadius,defaultRadius};
        return getGradientDrawable(background, outerRadii);
    }

    /**
     * Grey strip along the top only, with the top corners of the colour layer rounded.
     */
    private Drawable getTopSeparatorFirstVerticalButton(String background) {
        float[] outerRadii = new float[] {defaultRadius,defaultRadius, defaultRadius,defaultRadius, 0,0, 0,0};
        float[] outerRadiiZero = new float[] {0,0, 0,0, 0,0, 0,0};
        Drawable[] backgroundDrawables = new Drawable[] {getGradientDrawable("#CFCFCF", outerRadiiZero), getGradientDrawable(SECOND_LEVEL_BACKGROUND, outerRadiiZero), getGradientDrawable(background, outerRadii)};
        return getTopThreeLayerDrawable(backgroundDrawables);
    }

    /**
     * A lone vertical button looks the same whether or not the vertical flag is on.
     */
    private Drawable getTopSeparatorSingleVerticalButton(String background) {
        return getTopAndVerticalSeparatorSingleVerticalButton(background);
    }

    /**
     * Rounds all four corners of the colour layer and draws a 5-pixel top strip; there is no
     * neighbour, so there is no bottom strip.
     */
    private Drawable getTopAndVerticalSeparatorSingleVerticalButton(String background) {
        float[] outerRadii = new float[] {defaultRadius,defaultRadius, defaultRadius,defaultRadius, defaultRadius,defaultRadius, defaultRadius,defaultRadius};
        float[] outerRadiiZero = new float[] {0,0, 0,0, 0,0, 0,0};
        Drawable[] backgroundDrawables = new Drawable[] {getGradientDrawable("#CFCFCF", outerRadiiZero), getGradientDrawable(SECOND_LEVEL_BACKGROUND, outerRadiiZero), getGradientDrawable(background, outerRadii)};
        return getTopThreeLayerDrawable(backgroundDrawables);
    }

    /**
     * Maps a horizontal style id to a new Drawable; all thirteen horizontal ids have a case, and
     * DEFAULT_LAYOUT returns null.
     */
    public Drawable getHorizontalDrawable(int drawable, String background) {
        switch (drawable) {
            case HORIZONTAL_LAYOUT_FIRST:
                return getDefaultFirstHorizontalItemBackground(background);

            case HORIZONTAL_LAYOUT_LAST:
                return getDefaultLastHorizontalItemBackground(background);

            case HORIZONTAL_LAYOUT:
                return getNoRadiusBackground(background);

            case TOP_SEPARATOR_FIRST_FOR_HORIZONTAL_LAYOUT:
                return getTopSeparatorFirstHorizontalItemBackground(background);

            case TOP_SEPARATOR_LAST_FOR_HORIZONTAL_LAYOUT:
                return getTopSeparatorLastHorizontalItemBackground(background);

            case TOP_SEPARATOR_SINGLE_HORIZONTAL_BUTTON:
                return getTopSeparatorForSingleHorizontalButton(background);

            case TOP_SEPARATOR_FOR_HORIZONTAL_LAYOUT:
                return getNoRadiusTopSeparatorBackground(background);

            case HORIZONTAL_SEPARATOR_FIRST:
                return getFirstHorizontalSeparatorItemBackground(background);

            case HORIZONTAL_SEPARATOR_LAST:
                return getLastHorizontalSeparatorItemBackground(background);

            case HORIZONTAL_SEPARATOR:
                return getNoRadiusHorizontalSeparatorBackground(background);

            case HORIZONTAL_AND_TOP_SEPARATOR_FIRST:
                return getFirstHorizontalAndTopSeparatorItemBackground(background);

            case HORIZONTAL_AND_TOP_SEPARATOR_LAST:
                return getLastHorizontalAndTopSeparatorItemBackground(background);

            case HORIZONTAL_AND_TOP_SEPARATOR:
                return getNoRadiusHorizontalAndTopSeparatorItemBackground(background);

        }
        return null;
    }

    /**
     * Leftmost button with no separators: left corners rounded, so the row reads as one rounded
     * block.
     */
    public Drawable getDefaultFirstHorizontalItemBackground(String background) {
        float[] outerRadii = new float[] {defaultRadius,defaultRadius, 0,0, 0,0, defaultRadius,defaultRadius};
        return getGradientDrawable(background, outerRadii);
    }

    /**
     * Rightmost button with right corners rounded; it is also reused for the last button when only
     * the horizontal flag is on.
     */
    public Drawable getDefaultLastHorizontalItemBackground(String background) {
        float[] outerRadii = new float[] {0,0, defaultRadius,defaultRadius, defaultRadius,defaultRadius, 0,0};
        return getGradientDrawable(background, outerRadii);
    }

    /**
     * Single colour layer with square corners for middle buttons with no separator.
     */
    public Drawable getNoRadiusBackground(String background) {
        float[] outerRadii = new float[] {0,0, 0,0, 0,0, 0,0};
        return getGradientDrawable(background, outerRadii);
    }

    /**
     * Leftmost button with the top flag: a full-width top strip, with the left corners of the
     * colour layer rounded.
     */
    public Drawable getTopSeparatorFirstHorizontalItemBackground(String background) {
        float[] outerRadii = new float[] {defaultRadius,defaultRadius, 0,0, 0,0, defaultRadius,defaultRadius};
        float[] outerRadiiZero = new float[] {0,0, 0,0, 0,0, 0,0};
        Drawable[] backgroundDrawables = new Drawable[] {getGradientDrawable("#CFCFCF", outerRadiiZero), getGradientDrawable(SECOND_LEVEL_BACKGROUND, outerRadiiZero), getGradientDrawable(background, outerRadii)};
        return getTopThreeLayerDrawable(backgroundDrawables);
    }

    /**
     * Rightmost button with the top flag, also used for the last button when both flags are on. It
     * draws a top strip and rounded right corners, and no right strip because no button follows.
     */
    public Drawable getTopSeparatorLastHorizontalItemBackground(String background) {
        float[] outerRadii = new float[] {0,0, defaultRadius,defaultRadius, defaultRadius,defaultRadius, 0,0};
        float[] outerRadiiZero = new float[] {0,0, 0,0, 0,0, 0,0};
        Drawable[] backgroundDrawables = new Drawable[] {getGradientDrawable("#CFCFCF", outerRadiiZero), getGradientDrawable(SECOND_LEVEL_BACKGROUND, outerRadiiZero), getGradientDrawable(background, outerRadii)};
        return getTopThreeLayerDrawable(backgroundDrawables);
    }

    /**
     * Middle button with only the top flag: just the grey base and the colour inset 5 pixels from
     * the top, with no translucent middle layer, unlike the first and last buttons.
     */
    public Drawable getNoRadiusTopSeparatorBackground(String background) {
        float[] outerRadii = new float[] {0,0, 0,0, 0,0, 0,0};
        Drawable[] backgroundDrawables = new Drawable[] {getGradientDrawable("#CFCFCF", outerRadii), getGradientDrawable(background, outerRadii)};
        return getTopLayerDrawable(backgroundDrawables);
    }

    /**
     * Both layers carry the left rounding, so the base keeps the same rounded outline. Layer 1 is
     * inset 5 pixels on the right, leaving a grey strip that divides this button from the next.
     */
    public Drawable getFirstHorizontalSeparatorItemBackground(String background) {
        float[] outerRadii = new float[] {defaultRadius,defaultRadius, 0,0, 0,0, defaultRadius,defaultRadius};
        Drawable[] backgroundDrawables = new Drawable[] {getGradientDrawable("#CFCFCF", outerRadii), getGradientDrawable(background, outerRadii)};
        return getHorizontalSeparatorLayerDrawable(backgroundDrawables);
    }

    /**
     * The last button needs no right strip, so it matches the no-separator rightmost style.
     */
    public Drawable getLastHorizontalSeparatorItemBackground(String background) {
        return getDefaultLastHorizontalItemBackground(background);
    }

    /**
     * Middle button: square corners and a 5-pixel grey strip on the right edge.
     */
    public Drawable getNoRadiusHorizontalSeparatorBackground(String background) {
        float[] outerRadii = new float[] {0,0, 0,0, 0,0, 0,0};
        Drawable[] backgroundDrawables = new Drawable[] {getGradientDrawable("#CFCFCF", outerRadii), getGradientDrawable(background, outerRadii)};
        return getHorizontalSeparatorLayerDrawable(backgroundDrawables);
    }

    /**
     * Layers 1 and 2 are inset 5 pixels at top and right, giving a top strip and a strip before
     * the next button, with the left corners of the colour layer rounded.
     */
    public Drawable getFirstHorizontalAndTopSeparatorItemBackground(String background) {
        float[] outerRadii = new float[] {defaultRadius,defaultRadius, 0,0, 0,0, defaultRadius,defaultRadius};
        float[] outerRadiiZero = new float[] {0,0, 0,0, 0,0, 0,0};

        Drawable[] backgroundDrawables = new Drawable[] {getGradientDrawable("#CFCFCF", outerRadiiZero), getGradientDrawable(SECOND_LEVEL_BACKGROUND, outerRadiiZero), getGradientDrawable(background, outerRadii)};

        return getHorizontalSeparatorAndTopSeparatorLayerDrawable(backgroundDrawables);
    }

    public Drawable getLastHorizontalAndTopSeparatorItemBackground(String background) {
        return getTopSeparatorLastHorizontalItemBackground(background);
    }

    /**
     * Middle button with both flags: square corners on all three layers, with strips on the top
     * and right.
     */
    public Drawable getNoRadiusHorizontalAndTopSeparatorItemBackground(String background) {
        float[] outerRadii = new float[] {0,0, 0,0, 0,0, 0,0};
        Drawable[] backgroundDrawables = new Drawable[] {getGradientDrawable("#CFCFCF", outerRadii), getGradientDrawable(SECOND_LEVEL_BACKGROUND, outerRadii), getGradientDrawable(background, outerRadii)};
        return getHorizontalSeparatorAndTopSeparatorLayerDrawable(backgroundDrawables);
    }

    /**
     * Single button with the top flag: all corners of the colour layer rounded, top strip only.
     */
    public LayerDrawable getTopSeparatorForSingleHorizontalButton(String background) {
        float[] outerRadii = new float[] {defaultRadius,defaultRadius, defaultRadius,defaultRadius, defaultRadius,defaultRadius, defaultRadius,defaultRadius};
        float[] outerRadiiZero = new float[] {0,0, 0,0, 0,0, 0,0};

        Drawable[] backgroundDrawables = new Drawable[] {getGradientDrawable("#CFCFCF", outerRadiiZero), getGradientDrawable(SECOND_LEVEL_BACKGROUND, outerRadiiZero), getGradientDrawable(background, outerRadii)};
        return getTopThreeLayerDrawable(backgroundDrawables);
    }

    /**
     * Builds a fresh rectangle on each call, so no two layers share one Drawable. Color.parseColor
     * accepts #RRGGBB and #AARRGGBB forms and throws IllegalArgumentException on anything else;
     * the constructor's try block catches it per button. outerRadii must hold eight values, an x,y
     * pair for each corner.
     */
    public GradientDrawable getGradientDrawable(String color, float[] outerRadii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadii(outerRadii);
        return drawable;
    }

    /**
     * Insets only layer 1 by 5 pixels from the top, so the array needs at least two layers. The 5
     * is raw pixels, not converted from dp like defaultRadius.
     */
    public LayerDrawable getTopLayerDrawable(Drawable[] drawables) {
        LayerDrawable backgroundDrawable = new LayerDrawable(drawables);
        backgroundDrawable.setLayerInset(1, 0, 5, 0, 0);
        return backgroundDrawable;
    }

    /**
     * Insets layers 1 and 2 by 5 pixels from the bottom; its callers always pass three layers,
     * which index 2 requires.
     */
    public LayerDrawable getBottomLayerDrawable(Drawable[] drawables) {
        LayerDrawable backgroundDrawable = new LayerDrawable(drawables);
        backgroundDrawable.setLayerInset(1, 0, 0, 0, 5);
        backgroundDrawable.setLayerInset(2, 0, 0, 0, 5);
        return backgroundDrawable;
    }

    /**
     * Mirrors getBottomLayerDrawable with the strip at the top: layers 1 and 2 are inset 5 pixels
     * from the top.
     */
    public LayerDrawable getTopThreeLayerDrawable(Drawable[] drawables) {
        LayerDrawable backgroundDrawable = new LayerDrawable(drawables);
        backgroundDrawable.setLayerInset(1, 0, 5, 0, 0);
        backgroundDrawable.setLayerInset(2, 0, 5, 0, 0);
        return backgroundDrawable;
    }

    /**
     * Two-layer form: layer 1 is inset 5 pixels from the right, uncovering a vertical grey strip.
     */
    public LayerDrawable getHorizontalSeparatorLayerDrawable(Drawable[] drawables) {
        LayerDrawable backgroundDrawable = new LayerDrawable(drawables);
        backgroundDrawable.setLayerInset(1, 0, 0,5,0);
        return backgroundDrawable;
    }

    /**
     * Three-layer form with both insets, leaving grey along the top and right edges.
     */
    public LayerDrawable getHorizontalSeparatorAndTopSeparatorLayerDrawable(Drawable[] drawables) {
        LayerDrawable backgroundDrawable = new LayerDrawable(drawables);
        backgroundDrawable.setLayerInset(1, 0, 5,5,0);
        backgroundDrawable.setLayerInset(2, 0, 5,5,0);
        return backgroundDrawable;
    }
}
