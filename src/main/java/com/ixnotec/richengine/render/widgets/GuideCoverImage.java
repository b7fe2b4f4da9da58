/*
 * Shows one cover image that Glide loads from the props' URL inside a vertical container. Rounded
 * corners, a border, alignment and a fixed size come from the props' context and image size. After
 * Glide reports the image ready, a tap opens CoverImageActivity with the URL. When
 * onVisibilityChange is called, the engine evaluates the props' guard expression to decide
 * visibility.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.render.CoverImageActivity;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.CoverImageProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.Size;

public class GuideCoverImage extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener, View.OnClickListener {

    private final ImageView imageView;
    private CoverImageProps props;
    /**
     * Set only by Glide's ready callback; until then taps are ignored.
     */
    private boolean isLoaded;

    public GuideCoverImage(Context context, final PropsBase propsBase) {
        super(context);
        props = (CoverImageProps) propsBase;
        setContainerLayoutParams();
        final LayoutParams imageLayoutParams = getImageLayoutParams();
        imageView = new ImageView(context);
        // Rounded corners come from a background drawable with the view clipped to its outline;
        // the radius property is in dp.
        if (props.getContext().hasProperty("imageBorderRadius")) {
            imageView.setBackground(context.getResources().getDrawable(R.drawable.guide_round_corner_bg));
            imageView.setClipToOutline(true);
            int radius = WidgetUtil.convertDpToPixel(context, ((int) propsBase.getContext().getProperty("imageBorderRadius")));
            // mutate gives this view its own drawable state, so changing the radius and stroke
            // does not alter other users of the same resource.
            GradientDrawable drawable = (GradientDrawable) imageView.getBackground().mutate();
            drawable.setCornerRadius(radius);
            if (props.getContext().hasProperty("imageBorderColor")) {
                // The border is 2 dp wide and is drawn only when a radius is also set, because it
                // lives on the rounded background.
                drawable.setStroke(WidgetUtil.convertDpToPixel(getContext(), 2.0F), Color.parseColor((String) props.getContext().getProperty("imageBorderColor")));
            }
        }
        imageView.setLayoutParams(imageLayoutParams);
        Size imageSize = props.getImageSize();
        // Without an image size the image wraps its content.
        if (imageSize != null) {
            updateImageSize(context, imageSize, imageView, imageLayoutParams);
        }
        // The placeholder shows until Glide finishes loading the URL; then a click opens it.
        Glide.with(getContext()).load(props.getUrl()).placeholder(R.drawable.ic_image_placeholder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself; isLoaded stays
                        // false, so the image cannot be opened.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        isLoaded = true;
                        // Returning false lets Glide still put the drawable into imageView.
                        return false;
                    }
                }).into(imageView);

        addView(imageView);
        imageView.setOnClickListener(this);
        setTag(R.id.STYLE_LOADED, Boolean.valueOf(true));

    }

    /**
     * Centres the image by default; align "left" or "right" overrides that, and any other value
     * keeps the centre.
     */
    public LinearLayout.LayoutParams getImageLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        if (props.getContext().hasProperty("align")) {
            String align = (String) props.getContext().getProperty("align");
            switch (align) {
                case "left":
                    layoutParams.gravity = Gravity.LEFT;
                    break;
                case "right":
                    layoutParams.gravity = Gravity.RIGHT;
                    break;
            }
        }
        return layoutParams;
    }

    /**
     * A width or height of -1 means unset. With adjustViewBounds, giving one side lets the other
     * follow the image's aspect ratio, capped by the max size. Giving both, such as 100 by 50 dp,
     * stretches the image to exactly that box through FIT_XY.
     */
    void updateImageSize(Context context, Size size, ImageView imageView, LayoutParams layoutParams) {
        imageView.setAdjustViewBounds(true);
        if (size.getWidth() != -1) {
            layoutParams.width = WidgetUtil.convertDpToPixel(context, size.getWidth());
            imageView.setMaxWidth(layoutParams.width);
        }
        if (size.getHeight() != -1) {
            layoutParams.height = WidgetUtil.convertDpToPixel(context, size.getHeight());
            imageView.setMaxHeight(layoutParams.height);
        }
        if (size.hasWidthAndHeight()) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        imageView.requestLayout();
    }

    @Override
    public void onVisibilityChange() {
        // Evaluates the guard on each call, so engine changes since the last call take effect.
        String condition = props.getVisible().getGuard();
        setVisibilityState(checkCondition(condition));
    }

    public void setVisibilityState(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden image takes no space.
        this.setVisibility(isVisible ? VISIBLE : GONE);
    }

    private boolean checkCondition(String guard) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(guard, props.getEngine());
    }

    protected void setContainerLayoutParams() {
        setOrientation(VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        if (isLoaded) {

            Intent intent = new Intent(getContext(), CoverImageActivity.class);
            // The extra holds the URL string itself, not image data.
            intent.putExtra("COVER_IMAGE_BITMAP", props.getUrl());
            getContext().startActivity(intent);
        }
    }

}
