/*
 * Applies parsed style properties to an Android view in two steps. applyStyleProperties handles
 * the id and the background. applyLayoutProperties builds layout params that match the parent's
 * layout class and fills in size, margins and gravity. Both walk the whole property list in order,
 * so when a name repeats, the later property wins.
 */
package com.ixnotec.richengine.render;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

/**
 * Applies the properties of a widget's style: drawables to the view itself, layout_* values to
 * its layout params.
 */
public class DynamicHelper {

    /**
     * Sets the drawable properties (background) on the view. Returns the widget id given by an
     * "id" property, or null.
     */
    public static String applyStyleProperties(View view, List<DynamicProperty> properties) {
        // Stays null when no "id" property is present; when there are several, the last one read
        // is returned.
        String widgetId = null;
        for (DynamicProperty property : properties) {
            if (property.name.equals("id")) {
                widgetId = String.valueOf(property.value);
            } else if (property.name.equals("background") && property.value instanceof Drawable) {
                view.setBackground((Drawable) property.value);
            }
        }
        return widgetId;
    }

    /**
     * Builds the view's layout params for the parent from the layout_* properties: width, height,
     * margins and gravity. The view is not added to the parent here.
     */
    public static void applyLayoutProperties(View view, List<DynamicProperty> properties, ViewGroup viewParent,
                                             HashMap<String, Integer> idMap) {
        ViewGroup.LayoutParams current = view.getLayoutParams();
        ViewGroup.MarginLayoutParams params;
        // The params class must match the parent, since LinearLayout and FrameLayout read gravity
        // from their own params types. A view with no params defaults to match_parent wide and
        // wrap_content high.
        if (viewParent instanceof LinearLayout) {
            params = current != null ? new LinearLayout.LayoutParams(current)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (viewParent instanceof FrameLayout) {
            params = current != null ? new FrameLayout.LayoutParams(current)
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // For any other parent, existing margin params are reused and changed in place; plain
            // params are wrapped to gain margin fields.
            params = current instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) current
                    : new ViewGroup.MarginLayoutParams(current != null ? current
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The copy constructors are called with a plain LayoutParams, so they copy only width and
        // height; margins from existing margin params are carried over here by hand.
        if (current instanceof ViewGroup.MarginLayoutParams && params != current) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) current;
            params.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        }
        for (DynamicProperty property : properties) {
            // Null values and drawables are skipped, since getValueInt casts the value to a
            // number.
            if (property.value == null || property.type == DynamicProperty.TYPE.DRAWABLE) {
                continue;
            }
            // Read before the switch, so every remaining property must hold a number, even one
            // whose name matches no case.
            int value = property.getValueInt();
            switch (property.name) {
                case "layout_width":
                    params.width = value;
                    break;
                case "layout_height":
                    params.height = value;
                    break;
                case "layout_margin":
                    // Sets all four sides at once, so order matters. With layout_marginLeft 8
                    // listed before layout_margin 4, the left margin ends at 4; listed after, it
                    // ends at 8.
                    params.setMargins(value, value, value, value);
                    break;
                case "layout_marginLeft":
                    params.leftMargin = value;
                    break;
                case "layout_marginRight":
                    params.rightMargin = value;
                    break;
                case "layout_marginTop":
                    params.topMargin = value;
                    break;
                case "layout_marginBottom":
                    params.bottomMargin = value;
                    break;
                case "layout_gravity":
                    // Gravity is ignored for any other params class, since plain margin params
                    // have no gravity field.
                    if (params instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) params).gravity = value;
                    } else if (params instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) params).gravity = value;
                    }
                    break;
            }
        }
        view.setLayoutParams(params);
    }
}
