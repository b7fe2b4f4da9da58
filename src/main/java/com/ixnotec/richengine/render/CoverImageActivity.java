/*
 * Full-screen activity that shows one image, whose address arrives as a string extra in the
 * launching intent under COVER_IMAGE_BITMAP. Glide loads that address into the img_full view and
 * shows a placeholder drawable until the load finishes. The activity also has a view click handler
 * that flips the screen between portrait and landscape.
 */
package com.ixnotec.richengine.render;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ixnotec.chat.R;

public class CoverImageActivity extends AppCompatActivity {

    /**
     * The extra stored under this key is read as a URL string, not as bitmap data.
     */
    public static final String COVER_IMAGE_BITMAP = "COVER_IMAGE_BITMAP";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_image);
        // Runs after setContentView, because findViewById can only locate img_full once the layout
        // has been inflated.
        renderImage();
    }

    private void renderImage() {
        if(getIntent()!=null){
            String url = getIntent().getExtras().getString(COVER_IMAGE_BITMAP);
            ImageView imageview = findViewById(R.id.img_full);
            Glide.with(CoverImageActivity.this).load(url).placeholder(R.drawable.ic_image_placeholder).into(imageview);
        }

    }

    /**
     * The public method with a single View parameter matches the shape of a layout onClick
     * handler. Portrait requests landscape, and any other orientation requests portrait.
     */
    public void orientationChange(View view) {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
