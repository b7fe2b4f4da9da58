/*
 * Holds the page details of a link preview card (title, description, image source and address) for
 * display only, so validation and output are null and reset does nothing.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

/**
 * A preview card of a link: its page title, description, image and address.
 */
public class LinkPreviewProps extends PropsBase {
    /**
     * All four meta fields are null until set; this class requires none of them.
     */
    private String metaTitle;
    private String metaDescription;
    private String metaImageSource;
    private String metaUrl;

    public String getMetaTitle() {
        return metaTitle;
    }

    public void setMetaTitle(String metaTitle) {
        this.metaTitle = metaTitle;
    }

    public String getMetaDescription() {
        return metaDescription;
    }

    public void setMetaDescription(String metaDescription) {
        this.metaDescription = metaDescription;
    }

    public String getMetaImageSource() {
        return metaImageSource;
    }

    public void setMetaImageSource(String metaImageSource) {
        this.metaImageSource = metaImageSource;
    }

    public String getMetaUrl() {
        return metaUrl;
    }

    public void setMetaUrl(String metaUrl) {
        this.metaUrl = metaUrl;
    }

    /**
     * Adds this control's own context key, the title colour, to the keys of BaseContext.
     */
    public static class Context extends BaseContext {
        public static final String TITLE_COLOR = "titleColor";
    }

    @Override
    public ValidationResult executeValidation() {
        return null;
    }

    @Override
    public void reset() {
        
    }

    @Override
    public String getOutputText() {
        return null;
    }
}
