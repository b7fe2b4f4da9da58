package com.ixnotec.richengine.render.widgets;

import android.graphics.Color;
import android.view.View;

import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

/**
 * Keeps one button of a group selected. The selected button is drawn inverted: filled with the
 * default text (or outline) color, its text in the default fill color (white when the fill is
 * transparent); the others keep the default look.
 */
class ButtonState {
    private GuideImageButtonView selected;
    private int defaultFill;
    private int defaultBorder;
    private int defaultText;

    /**
     * For the group of buttons built from props.
     */
    ButtonState(PropsBase props) {
    }

    /**
     * Takes the default look from a button of the group.
     */
    void setDefaultState(GuideImageButtonView button) {
        GuideButton.GuideButtonBackground background = (GuideButton.GuideButtonBackground) button.getBackground();
        defaultFill = background.getSolidColor();
        defaultBorder = background.getBorderColor();
        defaultText = button.getCurrentTextColor();
    }

    void onButtonSelection(View view) {
        resetSelectedButtonToDefaultState();
        selected = (GuideImageButtonView) view;
        selected.setSelected(true);
        GuideButton.GuideButtonBackground background = (GuideButton.GuideButtonBackground) selected.getBackground().mutate();
        background.setColor(Color.alpha(defaultFill) == 0 ? defaultBorder : defaultText);
        selected.setTextColor(Color.alpha(defaultFill) == 0 ? Color.WHITE : defaultFill);
    }

    void resetSelectedButtonToDefaultState() {
        if (selected == null) {
            return;
        }
        selected.setSelected(false);
        GuideButton.GuideButtonBackground background = (GuideButton.GuideButtonBackground) selected.getBackground().mutate();
        background.setColor(defaultFill);
        selected.setTextColor(defaultText);
        selected = null;
    }
}
