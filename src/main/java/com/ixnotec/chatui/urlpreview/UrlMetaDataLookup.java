/*
 * Holds the title, description and image URL found for a page and paints them into a URL preview
 * holder. updateUrlLookUpView first resets the holder and shows the container only when at least
 * one field is non-empty. Each field's own view then becomes visible only if that field has text.
 * Because holders are recycled, every update starts from hidden views and blank labels.
 */
package com.ixnotec.chatui.urlpreview;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.ixnotec.chat.R;
import com.ixnotec.chat.components.TranscriptMessageRecyclerViewAdapter2;
import com.ixnotec.preview.imageloader.ImageFetcher;
import com.ixnotec.preview.imageloader.ImageWorker;

class UrlMetaDataLookup {

    private String title;
    private String description;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * When all three fields are empty nothing is drawn, and the holder is left with every view
     * hidden.
     */
    void updateUrlLookUpView(FragmentActivity context
            , TranscriptMessageRecyclerViewAdapter2.UrlViewHolder dataView, ImageDownloadListener imageDownloadListener) {

        if(displayLookupContainer(dataView)) {
            setTitle(dataView, title);
            setDescription(dataView, description);
            setImage(context, dataView, imageUrl, imageDownloadListener);
        }
    }

    private boolean displayLookupContainer(TranscriptMessageRecyclerViewAdapter2.UrlViewHolder dataView) {
        //Make sure the container is hidden at the start as the view is recycled

        dataView.hideAllViews();
        //If we have got the title, description or image, then make the container visible
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(description) || !TextUtils.isEmpty(imageUrl)) {
            //If we have any of the data in the lookup then show the whole container
            dataView.container.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * A fetcher is set up on every call, sized by the thumbnail dimension and using the
     * placeholder drawable. The listener's onComplete is called from the loaded callback whatever
     * its success flag.
     */
    private boolean setImage(FragmentActivity context
            , TranscriptMessageRecyclerViewAdapter2.UrlViewHolder dataView, String image, final ImageDownloadListener imageDownloadListener) {

        if (!TextUtils.isEmpty(image)) {
            //Show image view
            dataView.imgIcon.setVisibility(View.VISIBLE);

            final ImageFetcher mImageFetcher = ImageFetcher.init(context
                    , context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size)
                    , "thumbnails", R.drawable.ic_image_placeholder);


            mImageFetcher.loadImage(image, dataView.imgIcon, new ImageWorker.OnImageLoadedListener() {

                @Override
                public void onImageLoaded(boolean success) {
                    imageDownloadListener.onComplete();
                }
            });
        }

        return false;
    }

    private boolean setDescription(TranscriptMessageRecyclerViewAdapter2.UrlViewHolder dataView, String description) {
        // Cleared first so a recycled holder never keeps an older description when this lookup has
        // none.
        dataView.lblDescription.setText("");
        if (!TextUtils.isEmpty(description)) {
            //Show subtitle box aka description
            dataView.lblDescription.setVisibility(View.VISIBLE);

            //Set subtitle data
            dataView.lblDescription.setText(description);
        }
        return false;
    }

    private boolean setTitle(TranscriptMessageRecyclerViewAdapter2.UrlViewHolder dataView, String title) {
        // Same reset as the description: blank text first, made visible only for a non-empty
        // title.
        dataView.lblTitle.setText("");

        if (!TextUtils.isEmpty(title)) {
            //Show title box
            dataView.lblTitle.setVisibility(View.VISIBLE);

            //Set title data
            dataView.lblTitle.setText(title);
        }

        return true;
    }
}
