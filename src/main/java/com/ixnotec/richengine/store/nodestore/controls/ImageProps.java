/*
 * Holds an image control's source URLs, a layout name, an optional Size and the current selection,
 * stored as both an index and an image string. reset clears only the selection, so sources, layout
 * and size are kept.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

import java.util.ArrayList;
import java.util.List;

public class ImageProps extends PropsBase {
    private List<String> sources = new ArrayList<>();
    private String layout = Layout.DEFAULT;
    private String selectedImage;
    /**
     * -1 means nothing is selected; reset restores it and sets selectedImage to an empty string,
     * not null.
     */
    private int selectedIndex = -1;
    private Size size;

    @Override
    public void reset() {
        selectedIndex = -1;
        selectedImage = "";
    }

    @Override
    public ValidationResult executeValidation() {
        return null;
    }

    public void setSource(String src) {
        this.sources.add(src);
    }

    public List<String> getSources() {
        return this.sources;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getLayout() {
        return this.layout;
    }

    /**
     * A "width" call with no existing size derives the height as width/1.33, truncated. For
     * example, setSize("width", 400) first gives height 300 (400/1.33 = 300.75) and width 400.
     * Setting height before width keeps that height, and a later "height" call overwrites the
     * derived one. Other sizeType values are ignored, and getImageSize stays null until one of the
     * two keys arrives.
     */
    public void setSize(String sizeType, int size) {
        switch (sizeType) {
            case "height":
                if (this.size == null)
                    this.size = new Size();
                this.size.setHeight(size);
                break;
            case "width":
                if (this.size == null) {
                    this.size = new Size();
                    this.size.setHeight((int) (size / 1.33));
                }
                this.size.setWidth(size);
                break;
        }
    }

    public Size getImageSize() {
        return this.size;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public String getSelectedImage() {
        return selectedImage;
    }

    public void setSelectedImage(String selectedImage) {
        this.selectedImage = selectedImage;
    }

    @Override
    public String getOutputText() {
        return null;
    }

    public static final class Layout {
        public static final String HORIZONTAL = "horizontal";
        public static final String DEFAULT = "default";

    }

    public class Context {
        public static final String IMAGE_SELECTED_BORDER = "imageSelectedBorder";
    }

}
