/*
 * Callback contract for URL preview images: implementers define onComplete, which is invoked when
 * a thumbnail load finishes, and onFail.
 */
package com.ixnotec.chatui.urlpreview;

import com.ixnotec.preview.imageloader.ImageWorker;

public abstract class ImageDownloadListener {

    private final ImageWorker.OnImageLoadedListener onImageLoadedListener = new ImageWorker.OnImageLoadedListener() {

        @Override
        public void onImageLoaded(boolean success) {
            onComplete();
        }
    };

    public abstract void onComplete();
    public abstract void onFail();
}
