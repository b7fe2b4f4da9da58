/*
 * Fills a chat URL preview holder with page metadata. download serves a cached result at once;
 * otherwise it hides the holder's views and starts a Volley request that follows redirects. A
 * static weak map records which URL each holder was last asked to show, and every task callback
 * checks it before touching the holder, so a recycled holder is not given an older URL's preview.
 * Non-null parse results go into the shared memory cache under the first URL requested.
 */
package com.ixnotec.chatui.urlpreview;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixnotec.chat.components.TranscriptMessageRecyclerViewAdapter2;
import com.ixnotec.preview.UrlMetaDataLookupManager;

import android.text.TextUtils;

import com.android.volley.RequestQueue;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;

public class UrlMetaDataDownloader {
    private static final String TAG =  UrlMetaDataDownloader.class.getSimpleName();

    private AsyncTask<String, Void, UrlMetaDataLookup> task;

    /**
     * Maps each holder to its most recent URL. Weak keys let holders be collected without explicit
     * removal, and a newer download for the same holder overwrites its entry.
     */
    private static final Map<TranscriptMessageRecyclerViewAdapter2.UrlViewHolder, String> boundUrls =
            new WeakHashMap<TranscriptMessageRecyclerViewAdapter2.UrlViewHolder, String>();

    private static RequestQueue requestQueue;

    /**
     * Lazily creates one Volley queue on the application context, so it outlives any single
     * activity; synchronized so concurrent first calls create only one.
     */
    private static synchronized RequestQueue getRequestQueue(FragmentActivity context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public void download(final FragmentActivity context
            ,String url, final TranscriptMessageRecyclerViewAdapter2.UrlViewHolder dataView, final ImageDownloadListener imageDownloadListener) {

        // Recorded before either branch, so a pending request for this holder's previous URL finds
        // a mismatch and leaves the holder alone.
        boundUrls.put(dataView, url);
        if (UrlMetaDataMemoryCache.getCache().isPresent(url)) {
            Log.i(TAG, "@@@from cache");
            UrlMetaDataMemoryCache.getCache().get(url).updateUrlLookUpView(context, dataView, imageDownloadListener);
        } else {
            Log.i(TAG, "@@@from server");
            // The holder may still show an earlier preview while the request runs, so its views
            // are hidden now.
            dataView.hideAllViews();
            updateUrlLookUpViewFromServer(context, url, dataView, imageDownloadListener);
        }
    }

    private void updateUrlLookUpViewFromServer(final FragmentActivity context, String url
            , TranscriptMessageRecyclerViewAdapter2.UrlViewHolder dataView, ImageDownloadListener imageDownloadListener) {
        new UrlMetaDataDownloaderTask1(context, dataView, imageDownloadListener).execute(url);
    }

    public boolean cancel() {
        return task!=null? task.cancel(true) : false;
    }

    /**
     * One instance per server lookup, whose state spans the whole redirect chain. It holds only a
     * weak reference to the holder, so an in-flight request does not keep the holder alive.
     */
    private class UrlMetaDataDownloaderTask1 {
        private final String TAG = UrlMetaDataDownloaderTask1.class.getSimpleName();
        private final FragmentActivity context;
        private WeakReference<TranscriptMessageRecyclerViewAdapter2.UrlViewHolder> dataViewWeakReference;
        private String callingUrl;
        private final HashSet<String> visitedUrls = new HashSet<String>();
        private ImageDownloadListener imageDownloadListener;

        public UrlMetaDataDownloaderTask1(FragmentActivity context, TranscriptMessageRecyclerViewAdapter2.UrlViewHolder dataView, ImageDownloadListener imageDownloadListener ) {
            this.context = context;
            this.dataViewWeakReference = new WeakReference<TranscriptMessageRecyclerViewAdapter2.UrlViewHolder>(dataView);
            this.imageDownloadListener = imageDownloadListener;
        }

        /**
         * The holder while it is still bound to callingUrl, else null.
         */
        private TranscriptMessageRecyclerViewAdapter2.UrlViewHolder boundView() {
            TranscriptMessageRecyclerViewAdapter2.UrlViewHolder dataView = dataViewWeakReference.get();
            // Example: a holder bound to "a" and then rebound to "b" makes a late response for "a"
            // read "b" here, so null is returned and the display is skipped.
            return dataView != null && TextUtils.equals(callingUrl, boundUrls.get(dataView)) ? dataView : null;
        }

        public void execute(final String url) {

            // Only the first call sets callingUrl, so every redirect hop compares and caches
            // against the URL the holder asked for.
            if(this.callingUrl == null) {
                this.callingUrl = url;
            }

            // If A redirects to B and B back to A, the second A fails this add, the preview is
            // hidden and no request is sent.
            if (!visitedUrls.add(url)) {
                final TranscriptMessageRecyclerViewAdapter2.UrlViewHolder dataView = boundView();
                if(dataView != null) {
                    dataView.hideAllViews();
                }
                return;
            }

            StringRequest stringRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Volley delivers responses on the main thread, so the holder can be
                            // updated directly here.
                            HashMap<String, String> dataLookup = new UrlMetaDataLookupManager(url).getUrlMetaDataLookUp1(response);

                            final TranscriptMessageRecyclerViewAdapter2.UrlViewHolder dataView = boundView();

                            if(dataLookup != null){
                                UrlMetaDataLookup lookup = new UrlMetaDataLookup();
                                lookup.setTitle(dataLookup.get("title"));
                                lookup.setDescription(dataLookup.get("desc"));
                                lookup.setImageUrl(dataLookup.get("image"));

                                // Cached even when the holder was rebound, so a later download of
                                // the same URL needs no network call; the key is the first URL,
                                // not the final hop.
                                UrlMetaDataMemoryCache.getCache().set(callingUrl, lookup);

                                if(dataView != null) {
                                    Log.i(TAG, "@@@ Setting ui");
                                    lookup.updateUrlLookUpView(context, dataView, imageDownloadListener);
                                }
                            } else {
                                //Unable to find any data at the url
                                if(dataView != null) {
                                    dataView.hideAllViews();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // With no network response, such as a timeout, this line throws and the
                        // catch only logs, so the preview stays hidden as the earlier step left
                        // it.
                        int statusCode = error.networkResponse.statusCode;
                        // Only 301, 302 and 303 are followed; any other error status hides the
                        // preview if the holder is still bound.
                        if (301 != statusCode && statusCode != 302 && statusCode != 303) {
                            //unhandled status code
                            final TranscriptMessageRecyclerViewAdapter2.UrlViewHolder dataView = boundView();
                            if(dataView != null) {
                                dataView.hideAllViews();
                            }
                        } else {
                            // Each redirect issues a new request through execute; a URL already
                            // visited ends the chain.
                            String location = error.networkResponse.headers.get("Location");
                            Log.d(TAG, "Location: " + location);

                            //re-execute this task with new URL
                            execute(location);
                        }
                    } catch(NullPointerException npe) {
                        Log.i(TAG, npe.getLocalizedMessage());
                    }
                }
            });

            // One request queue is shared by every call, including every redirect hop.
            getRequestQueue(context).add(stringRequest);
        }
    }
}
