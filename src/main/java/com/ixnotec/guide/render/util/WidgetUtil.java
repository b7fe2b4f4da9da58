/*
 * Maps guide control names to widget classes and to layout properties read from each control's
 * default style. getWidgetClass resolves a name to a class by reflection. getDynamicProperties
 * picks the style for a name, obtains a TypedArray over RELATIVE_ATTRS, passes each index to
 * addIfStylePropExist and then recycles the array. addIfStylePropExist tries a dimension read
 * first and an int read second, relying on the private helpers to turn an
 * UnsupportedOperationException into null. Results are appended to the caller's list as
 * DynamicProperty entries, so the caller owns and may pre-fill that list.
 */
package com.ixnotec.guide.render.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.render.DynamicProperty;

import java.util.ArrayList;

public class WidgetUtil {

    /**
     * Maps a guide control name to its widget class in com.ixnotec.guide.render.widgets. Names are
     * case-sensitive: "label" is lowercase and the rest are capitalized. An unknown name is
     * logged, only the package prefix is left to load, and the lookup returns null.
     */
    public static Class getWidgetClass(String name) {
        StringBuilder className = new StringBuilder("com.ixnotec.guide.render.widgets.");
        Class wClass = null;
        switch (name) {
            case "Radio":
                className.append("GuideRadioGroup");
                break;
            case "label":
                className.append("GuideTextView");
                break;
            case "Input":
                className.append("GuideEditText");
                break;
            case "Checkbox":
                className.append("GuideCheckView");
                break;
            case "Button":
                className.append("GuideButton");
                break;
            case "Heading":
                className.append("GuideHeadingView");
                break;
            case "Select":
                className.append("GuideSpinnerView");
                break;
            case "Subtitle":
                className.append("SubTitleView");
                break;
            case "Alert":
                className.append("GuideAlertView");
                break;
            default:
                Log.e("Nuance Guide", "Unknown class name: " + name);
                break;
        }
        try {
            // Class.forName loads and initializes the class through the caller's class loader; the
            // resulting Class is what the caller instantiates.
            wClass = Class.forName(className.toString());
        } catch (ClassNotFoundException e) {
            Log.e("Nuance Guide", "Class not found: " + name + " " + e.getMessage());
        }
        return wClass;
    }

    /**
     * Appends width, height and the four margins from the default style of className to
     * properties. A name with no case here, such as "Subtitle", adds nothing and obtains no
     * TypedArray. A null className throws NullPointerException at the switch. The "linear" case
     * has no matching name in getWidgetClass.
     */
    public static void getDynamicProperties(Context context, String className, ArrayList<DynamicProperty> properties) {
        // The taIndex arguments below depend on this order: gravity 0, width 1, height 2, left 3,
        // top 4, right 5, bottom 6.
        final int[] RELATIVE_ATTRS = new int[] {
                android.R.attr.layout_gravity,
                android.R.attr.layout_width,
                android.R.attr.layout_height,
                android.R.attr.layout_marginLeft,
                android.R.attr.layout_marginTop,
                android.R.attr.layout_marginRight,
                android.R.attr.layout_marginBottom
        };
        TypedArray ta = null;
        switch (className) {
            case "label":
                ta = context.obtainStyledAttributes(R.style.GuideLabelDefault_GuideLabel, RELATIVE_ATTRS);
                break;
            case "Input":
                ta = context.obtainStyledAttributes(R.style.GuideEditTextDefault_GuideEditText, RELATIVE_ATTRS);
                break;
            case "Heading":
                ta = context.obtainStyledAttributes(R.style.GuideHeadingDefault_GuideHeading, RELATIVE_ATTRS);
                break;
            case "Radio":
                ta = context.obtainStyledAttributes(R.style.GuideRadioGroupDefault_GuideRadioGroup, RELATIVE_ATTRS);
                break;
            case "Button":
                ta = context.obtainStyledAttributes(R.style.GuideButtonDefault_GuideButtonView, RELATIVE_ATTRS);
                break;
            case "linear":
                ta = context.obtainStyledAttributes(R.style.GuideItemContainerDefault_GuideItemContainer, RELATIVE_ATTRS);
                break;
            case "Checkbox":
                ta = context.obtainStyledAttributes(R.style.GuideCheckboxContainerDefault_GuideCheckboxContainer, RELATIVE_ATTRS);
                break;
            case "Select":
                ta = context.obtainStyledAttributes(R.style.GuideSpinnerDefault_GuideSpinnerView, RELATIVE_ATTRS);
                break;
            case "Alert":
                ta = context.obtainStyledAttributes(R.style.GuideAlertInfoDefault_GuideAlertInfo, RELATIVE_ATTRS);
                break;
        }
        if (ta != null) {
            addIfStylePropExist(properties, "layout_width", 1, ta);
            addIfStylePropExist(properties, "layout_height", 2, ta);
            addIfStylePropExist(properties, "layout_marginLeft", 3, ta);
            addIfStylePropExist(properties, "layout_marginRight", 5, ta);
            // Call order sets list order (width, height, left, right, top, bottom), while each
            // taIndex must follow the RELATIVE_ATTRS order, not this order.
            addIfStylePropExist(properties, "layout_marginTop", 4, ta);
            addIfStylePropExist(properties, "layout_marginBottom", 6, ta);
            // Recycling returns the array to the framework pool, so it must come after the last
            // read; reading it afterwards is not allowed.
            ta.recycle();
        }
    }

    /**
     * Worked cases: layout_width set to match_parent is an enum int, so getDimension throws,
     * getInt returns -1 and an INTEGER -1 entry is added. A margin of 8dp becomes a DIMEN entry
     * holding its pixel value, which is 16 at density 2. An attribute absent from the style makes
     * getDimension return its default, so a DIMEN 0 entry is added.
     */
    public static void addIfStylePropExist(ArrayList<DynamicProperty> properties, String propName, int taIndex, TypedArray ta) {
        Number val = null;
        DynamicProperty.TYPE valType = null;

        // The dimension is read twice, once in the helper to test that it converts and once here
        // to keep its float value.
        if (getDimentionFromTA(ta, taIndex) != null) {
            valType = DynamicProperty.TYPE.DIMEN;
            val = ta.getDimension(taIndex, 0);
        } else if (getIntFromTA(ta, taIndex) != null) {
            valType = DynamicProperty.TYPE.INTEGER;
            val = ta.getInt(taIndex, 0);
        }
        if (valType != null) {
            properties.add(new DynamicProperty(propName, valType, val));
        }
    }

    /**
     * Uses -1 as the default so that a style without gravity adds nothing. A style gravity of
     * center (17) adds an INTEGER 17 entry. parseInt of the boxed value's string simply recovers
     * the int for that comparison.
     */
    public static void addLayoutGravity(ArrayList<DynamicProperty> properties, int taIndex, TypedArray ta) {
        Number val;
        val = ta.getInt(taIndex, -1);
        if (Integer.parseInt(val.toString()) != -1) {
            properties.add(new DynamicProperty("layout_gravity", DynamicProperty.TYPE.INTEGER, val));
        }
    }

    /**
     * Returns null only when the attribute is defined but does not convert to a dimension. An
     * absent attribute yields the boxed default 0, not null.
     */
    private static Object getDimentionFromTA(TypedArray ta, int taIndex) {
        Float val = null;
        try {
            val = ta.getDimension(taIndex, 0);
        } catch (UnsupportedOperationException ignored) {
        }
        return val;
    }

    /**
     * Same as the dimension helper: null only when the defined value is not an integer, otherwise
     * the boxed int or the default 0.
     */
    private static Object getIntFromTA(TypedArray ta, int taIndex) {
        Integer val = null;
        try {
            val = ta.getInt(taIndex, 0);
        } catch (UnsupportedOperationException ignored) {
        }
        return val;
    }
}
