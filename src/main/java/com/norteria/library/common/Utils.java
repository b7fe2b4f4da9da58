package com.norteria.library.common;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public class Utils {

    /**
     * Takes a nullable Double and turns it into a nullable float
     */
    public Float toFloat(Double d){
        Float f = null;
        if (d != null){
            f = d.floatValue();
        }
        return f;
    }

    /**
     * Marks the view as important for accessibility, sets its Content Description to the identifier
     * and performs a set-text accessibility action with the given text
     */
    public void setAccessibility(String viewIdentifier, String viewText, View view){
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        //  Keeps the content description, so it can be referred to if required
        view.setContentDescription(viewIdentifier);

        // The text is passed as the set-text argument in a Bundle, and the boolean result of the
        // action is not checked.
        Bundle bundleToPass = new Bundle();
        bundleToPass.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, viewText);
        view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SET_TEXT, bundleToPass);
    }
}
