/*
 * Holds a cover image's URL and its width and height, which are written into a Size created with
 * the object, so getImageSize never returns null. Context lists the style keys for alignment,
 * border radius and border color.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

public class CoverImageProps extends PropsBase {
    private String url;
    private Size size = new Size();


    public void setWidth(int width) {
        size.setWidth(width);
    }

    public void setHeight(int height) {

        size.setHeight(height);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    public ValidationResult executeValidation() {
        return null;
    }

    public Size getImageSize() {
        return this.size;
    }

    /**
     * Leaves url and size unchanged.
     */
    @Override
    public void reset() {

    }

    @Override
    public String getOutputText() {
        return null;
    }

    public static class Context extends BaseContext {
        public static final String ALIGN = "align";
        public static final String IMAGE_BORDER_RADIUS = "imageBorderRadius";
        public static final String IMAGE_BORDER_COLOR = "imageBorderColor";

    }
}
