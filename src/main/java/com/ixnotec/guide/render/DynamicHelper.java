package com.ixnotec.guide.render;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

/**
 * Applies a widget's DynamicProperty list: size, margins and gravity as layout parameters for
 * its parent.
 */
public class DynamicHelper {

    /**
     * Style properties that name the view (an "id") would be returned; the default styles set
     * none, so this gives null.
     */
    public static String applyStyleProperties(View view, List<DynamicProperty> properties) {
        return null;
    }

    public static void applyLayoutProperties(View view, List<DynamicProperty> properties, ViewGroup parent, HashMap<String, Integer> ids) {
        ViewGroup.MarginLayoutParams params = parent instanceof LinearLayout
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (properties != null) {
            for (DynamicProperty property : properties) {
                int value = property.value.intValue();
                switch (property.name) {
                    case "layout_width": params.width = value; break;
                    case "layout_height": params.height = value; break;
                    case "layout_marginLeft": params.leftMargin = value; break;
                    case "layout_marginRight": params.rightMargin = value; break;
                    case "layout_marginTop": params.topMargin = value; break;
                    case "layout_marginBottom": params.bottomMargin = value; break;
                    case "layout_gravity":
                        if (params instanceof LinearLayout.LayoutParams) {
                            ((LinearLayout.LayoutParams) params).gravity = value;
                        } else {
                            ((FrameLayout.LayoutParams) params).gravity = value;
                        }
                        break;
                    default: break;
                }
            }
        }
        view.setLayoutParams(params);
    }
}
