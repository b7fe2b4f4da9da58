package com.ixnotec.preview.imageloader;

/**
 * Loads images into views off the main thread.
 */
public abstract class ImageWorker {

    public interface OnImageLoadedListener {
        void onImageLoaded(boolean success);
    }
}
