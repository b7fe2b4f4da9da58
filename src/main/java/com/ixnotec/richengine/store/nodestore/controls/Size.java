/*
 * Holds an optional width and height, with a check that both were given.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import java.io.Serializable;

/**
 * A width and height in dp; -1 means not given.
 */
public class Size implements Serializable {
    private int width = -1;
    private int height = -1;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean hasWidthAndHeight() {
        // A size with only a width, such as 200 by -1, returns false.
        return width != -1 && height != -1;
    }
}
