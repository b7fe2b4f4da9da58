package com.ixnotec.guide.render;

/**
 * A layout or style property a guide widget gets from its default style, such as
 * "layout_marginTop" as a dimension.
 */
public class DynamicProperty {

    public enum TYPE {
        DIMEN, INTEGER
    }

    final String name;
    final TYPE type;
    final Number value;

    public DynamicProperty(String name, TYPE type, Number value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }
}
