/*
 * Holds one control of a node: a label, an id, an element name, and either a single PropsBase or a
 * list of them. getTheme picks a theme code from the props' concrete class, their count and the
 * first item's style. Along the way it rewrites every item's control type to mark an array, a pair
 * or a single button, so it changes state and is not a pure query. reset prefers the single
 * property over the list, and getQuestion prefers the label over the property's label.
 */
package com.ixnotec.richengine.store.nodestore;

import android.text.TextUtils;

import com.ixnotec.richengine.store.nodestore.controls.CalendarProps;
import com.ixnotec.richengine.store.nodestore.controls.ImageProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

import java.io.Serializable;
import java.util.ArrayList;

public class Control implements Serializable {

    /**
     * Theme codes returned by getTheme, which returns -1 when no case matches.
     */
    public static final class Theme {
        public static final int BUTTON = 400015;
        public static final int IMAGE = 400016;
        public static final int CALENDAR = 400017;
        public static final int SHORT_INPUT = 400018;
        public static final int TWO_BUTTON = 400019;
        public static final int BUTTON_ARRAY = 400020;
        public static final int TWO_IMAGE_BUTTON = 400021;
        public static final int IMAGE_BUTTON_ARRAY = 400022;
        public static final int CARD = 400023;
    }

    private String label;
    private String id;
    /**
     * getTheme checks this list before the single property, so a non-null list wins even when
     * property is also set.
     */
    private ArrayList<PropsBase> properties;
    private PropsBase property;
    private String elementName;


    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ArrayList<PropsBase> getProperties() {
        return properties;
    }

    public String getId() {

        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProperties(ArrayList<PropsBase> properties) {
        this.properties = properties;
    }

    public PropsBase getProperty() {
        return property;
    }

    public void setProperty(PropsBase properties) {
        this.property = properties;
    }

    public String getElementName() {
        // Capitalises the first character, so "button" becomes "Button". A null name throws
        // NullPointerException and an empty one throws StringIndexOutOfBoundsException.
        return elementName.substring(0, 1).toUpperCase() + elementName.substring(1);
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public void reset() {
        // When a single property is set, the list is not reset even if it is also present.
        if (property != null) {
            property.reset();
        } else if (properties != null && properties.size() > 0) {
            for (PropsBase property : properties) {
                property.reset();
            }
        }
    }

    public String getQuestion() {
        // Returns null when neither the label nor the property's label is set.
        if (this.label != null) {
            return label;
        }

        if (this.property != null && this.property.getLabel() != null) {
            return property.getLabel();
        }

        return null;
    }

    public int getTheme() {
        PropsBase temp = this.property;
        if (properties != null) {
            // get(0) throws on an empty list, so a non-null list must hold at least one item.
            temp = this.properties.get(0);
            if (isButton(temp)) {
                // With more than two buttons, all are marked ArrayButton. If the first has an
                // empty or outline style the result is BUTTON_ARRAY. Otherwise all are relabelled
                // Button and control falls through; for example, three buttons styled "solid"
                // reach the single-button check below and return BUTTON.
                if (this.properties.size() > 2) {
                    for (PropsBase pro : this.properties) {
                        pro.setControlType("ArrayButton");//change controlType to indicate its an array

                    }
                    if (TextUtils.isEmpty(temp.getStyle()) || temp.getStyle().equals("outline")) {
                        return Theme.BUTTON_ARRAY;
                    } else {
                        for (PropsBase pro : this.properties) {
                            pro.setControlType("Button");//change controlType to indicate individual buttons

                        }
                    }
                } else if (this.properties.size() == 2 || this.properties.size() == 1) {
                    for (PropsBase pro : this.properties) {
                        pro.setControlType("TwoButton");//change controlType to indicate its two buttons

                    }
                }


                if (TextUtils.isEmpty(temp.getStyle()) || temp.getStyle().equals("outline")) {
                    return Theme.TWO_BUTTON;
                }

            } else if (isImageButton(temp)) {
                // More than two image buttons become ArrayImageButton and return
                // IMAGE_BUTTON_ARRAY for an empty or outline style. With any other style they are
                // relabelled ImageButton and the result comes from the per-type checks further
                // down.
                if (this.properties.size() > 2) {
                    for (PropsBase pro : this.properties) {
                        pro.setControlType("ArrayImageButton");

                    }
                    if (TextUtils.isEmpty(temp.getStyle()) || temp.getStyle().equals("outline")) {
                        return Theme.IMAGE_BUTTON_ARRAY;
                    } else {
                        for (PropsBase pro : this.properties) {
                            pro.setControlType("ImageButton");//change controlType to indicate its an array's item

                        }
                    }
                } else if (this.properties.size() == 2 || this.properties.size() == 1) {
                    for (PropsBase pro : this.properties) {
                        pro.setControlType("TwoImageButton");//change controlType to indicate its two image buttons

                    }
                }
                if (TextUtils.isEmpty(temp.getStyle()) || temp.getStyle().equals("outline")) {
                    return Theme.TWO_IMAGE_BUTTON;
                }

            }

            // Reached with a button list only when the first item's style is neither empty nor
            // outline.
            if (isButton(temp)) { //a single button
                return Theme.BUTTON;
            }

        }


        // temp is the lone property when the list is null, or the first list item when that item
        // is not a button; a null property with a null list throws here. A lone button is
        // relabelled OneButton before returning.
        if (isButton(temp)) {
            temp.setControlType("OneButton");// to indicate one/single button
            return Theme.BUTTON;
        } else if (isImage(temp)) {
            return Theme.IMAGE;
        } else if (isCalendar(temp)) {
            return Theme.CALENDAR;
        } else if (isShortInput(temp)) {
            return Theme.SHORT_INPUT;
        } else if (isCard(temp)) {
            return Theme.CARD;
        }

        return -1;
    }

    private boolean isImageButton(PropsBase propertiesType) {
        // Compares the exact class name, so a subclass of ImageButtonProps does not match, unlike
        // the instanceof checks for calendar and image.
        return propertiesType.getClass().getName().equals("com.ixnotec.richengine.store.nodestore.controls.ImageButtonProps");
    }

    private boolean isCalendar(PropsBase property) {
        return property instanceof CalendarProps;
    }

    private boolean isImage(PropsBase property) {
        return property instanceof ImageProps;
    }

    boolean isButton(PropsBase property) {
        // Exact class-name match as well: subclasses of ButtonProps are not treated as buttons.
        return property.getClass().getName().equals("com.ixnotec.richengine.store.nodestore.controls.ButtonProps");
    }

    boolean isShortInput(PropsBase property) {
        // Case-insensitive match on the control type; a null control type throws
        // NullPointerException, as it does in isCard.
        return property.getControlType().equalsIgnoreCase("ShortInput");
    }

    boolean isCard(PropsBase property) {
        return property.getControlType().equalsIgnoreCase("Card");
    }
}
