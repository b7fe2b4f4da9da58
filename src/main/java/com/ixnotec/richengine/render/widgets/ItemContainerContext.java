package com.ixnotec.richengine.render.widgets;

/**
 * A container that styles its items from the context's item* properties.
 */
public interface ItemContainerContext {
    void setContainerPadding();

    void setContainerMargin();

    void setBorderRadius();

    void setBackgroundColor();

    void setBorderWidth();

    void setBorderColor();
}
