package com.ixnotec.richengine.render;

/**
 * One view property read from a style or set by the engine: its attribute name (for example
 * "layout_width"), how its value is held, and the value.
 */
public class DynamicProperty {
    public enum TYPE {
        NO_VALID, INTEGER, DIMEN, DRAWABLE
    }

    public final String name;
    public final TYPE type;
    public final Object value;

    public DynamicProperty(String name, TYPE type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    /**
     * The value as pixels or a layout constant (-1 match_parent, -2 wrap_content).
     */
    public int getValueInt() {
        return value instanceof Float ? Math.round((Float) value) : ((Number) value).intValue();
    }
}
