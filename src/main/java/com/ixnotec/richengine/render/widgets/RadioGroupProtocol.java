package com.ixnotec.richengine.render.widgets;

/**
 * A radio group layout (stacked or floating) as GuideRadioView uses it.
 */
interface RadioGroupProtocol {
    void showCheckError(boolean showError);

    void reset();
}
