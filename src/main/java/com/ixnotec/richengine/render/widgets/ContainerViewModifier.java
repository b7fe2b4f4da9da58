package com.ixnotec.richengine.render.widgets;

/**
 * A container that applies the control's container settings: size, alignment, space and
 * separator.
 */
public interface ContainerViewModifier {
    void modifyContainerSize();

    void modifyContainerAlignment();

    void modifyContainerSpace();

    void addContainerSeparator();

    void addContainerSeparatorSpace();
}
