/*
 * Holds link text with its attributes and the link last clicked, which is the control's only
 * output.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;
import java.util.HashMap;

/**
 * Text with links in it; a click on a link keeps its text and attributes.
 */
public class FormattedLinkTextProps extends PropsBase {
    private String text;
    private HashMap<String, String> attributes = new HashMap<>();
    /**
     * Null until a link is clicked, and null again after reset.
     */
    private String selectedLink;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Replaces the map; the field starts as an empty map, so getAttributes returns a map unless
     * null is passed here.
     */
    public void setAttributes(HashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    public String getSelectedLink() {
        return selectedLink;
    }

    public void setSelectedLink(String selectedLink) {
        this.selectedLink = selectedLink;
    }

    @Override
    public ValidationResult executeValidation() {
        return null;
    }

    @Override
    public void reset() {
        selectedLink = null;
    }

    @Override
    public String getOutputText() {
        // Null when no link has been clicked.
        return selectedLink;
    }
}
