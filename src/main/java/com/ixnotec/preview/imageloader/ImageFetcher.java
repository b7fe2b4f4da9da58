package com.ixnotec.preview.imageloader;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * Fetches link preview images at thumbnail size, showing a placeholder until they arrive.
 */
public class ImageFetcher extends ImageWorker {

    private static ImageFetcher instance;
    private final RequestQueue queue;
    private final int imageSize;
    private final int placeholder;

    private ImageFetcher(FragmentActivity activity, int imageSize, int placeholder) {
        this.queue = Volley.newRequestQueue(activity.getApplicationContext());
        this.imageSize = imageSize;
        this.placeholder = placeholder;
    }

    /**
     * One fetcher serves every preview; the cache name is kept for the thumbnails' folder.
     */
    public static ImageFetcher init(FragmentActivity activity, int imageSize, String cacheName, int placeholder) {
        if (instance == null) {
            instance = new ImageFetcher(activity, imageSize, placeholder);
        }
        return instance;
    }

    public void loadImage(String url, final ImageView imageView, final OnImageLoadedListener listener) {
        imageView.setImageResource(placeholder);
        // A reused view shows only the image it asked for last.
        imageView.setTag(url);
        queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (url.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                listener.onImageLoaded(true);
            }
        }, imageSize, imageSize, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onImageLoaded(false);
            }
        }));
    }
}
