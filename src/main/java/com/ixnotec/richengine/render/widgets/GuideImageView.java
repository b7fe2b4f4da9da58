/*
 * Shows the image URLs from ImageProps either as a horizontally scrolling row or as a centered,
 * wrapping flexbox, loading each through Glide with a placeholder. Each image is a GuideImage that
 * remembers its index into the source list. A tap clears the previous selection border, draws a
 * border on the tapped image when the context defines imageSelectedBorder, writes the selected
 * index and URL back into the props and fires the props' event. Force-disabling removes the click
 * listeners from the images and marks the props.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import android.support.v7.widget.AppCompatImageView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.ixnotec.chat.R;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.jexpp.ValueMapper;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.ImageProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.Size;

import java.util.List;

public class GuideImageView extends LinearLayout implements VisibilityHandler.OnVisibilityChangeListener, View.OnClickListener, EnableStateHandler.OnEnabledStateListener {

    private ImageProps imageProps;
    /**
     * Holds at most one child, the scroll view or flexbox built in the constructor; onForceDisable
     * relies on that layout.
     */
    private final LinearLayout parentContainer;
    /**
     * Null until the first tap; afterwards the image whose border is currently drawn.
     */
    private GuideImage currentSelectedImage;

    /**
     * Image view that carries its index into the props' source list, used to map a tap back to its
     * URL.
     */
    private class GuideImage extends AppCompatImageView {
        private int position;
        private PropsBase propsBase;

        public GuideImage(Context context, PropsBase propsBase) {
            super(context);
            this.propsBase = propsBase;
        }

        /**
         * Only acts when the context defines imageSelectedBorder; the outline background is
         * created on first use and mutated so the border change stays on this image's drawable,
         * then stroked 1 dp in that colour.
         */
        public void select() {
            if (propsBase.getContext().hasProperty("imageSelectedBorder")) {
                if (getBackground() == null) {
                    setCardBackGround();
                }
                ((GradientDrawable) getBackground().mutate())
                        .setStroke(WidgetUtil.convertDpToPixel(getContext(), 1), Color.parseColor((String) imageProps.getContext().getProperty("imageSelectedBorder")));
            }
        }

        /**
         * Keeps the 1 dp stroke but with colour 0, which is fully transparent, hiding the border.
         */
        public void unSelect() {
            if (propsBase.getContext().hasProperty("imageSelectedBorder")) {
                if (getBackground() == null) {
                    setCardBackGround();
                }
                ((GradientDrawable) getBackground().mutate())
                        .setStroke(WidgetUtil.convertDpToPixel(getContext(), 1), 0);
            }
        }

        public void setCardBackGround() {
            setBackground(WidgetUtil.getBasicOutlineBackgroundDrawable(getContext().getResources()));
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    public GuideImageView(Context context, PropsBase propsBase) {
        super(context);
        imageProps = (ImageProps) propsBase;

        setContainerLayoutParams();
        parentContainer = new LinearLayout(new ContextThemeWrapper(context, R.style.GuideImageContainerDefault));
        View view;

        // "horizontal" gives a scrolling row, "default" a wrapping flexbox, and any other value
        // leaves the container empty.
        switch (imageProps.getLayout()) {
            case "horizontal":
                view = getHorizontalContainer();
                break;
            case "default":
                view = getVerticalContainer();
                break;
            default:
                view = null;
                break;
        }
        if (view != null) {
            parentContainer.addView(view);
        }
        addView(parentContainer);

        // Only a button that is not force-disabled is registered for the submit event.
        if (!imageProps.isForceDisable()) {
            propsBase.getEngine().getEnableStateHandler().setOnSubmitEvent(GuideImageView.this);
        }
        setTag(R.id.STYLE_LOADED, true);
    }

    protected void setContainerLayoutParams() {
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private View getHorizontalContainer() {
        // The same params object is used for the inner row and the scroll view.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout horizontalContainer = new LinearLayout(getContext());
        horizontalContainer.setOrientation(HORIZONTAL);
        horizontalContainer.setLayoutParams(layoutParams);
        putImages(horizontalContainer);

        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        scrollView.addView(horizontalContainer);
        scrollView.setLayoutParams(layoutParams);
        return scrollView;
    }

    private View getVerticalContainer() {
        // Images flow left to right, wrap onto new lines and are centered on each line.
        FlexboxLayout flexboxLayout = new FlexboxLayout(getContext());
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.MATCH_PARENT);

        flexboxLayout.setJustifyContent(JustifyContent.CENTER);
        flexboxLayout.setFlexWrap(FlexWrap.WRAP);
        flexboxLayout.setFlexDirection(FlexDirection.ROW);
        flexboxLayout.setLayoutParams(layoutParams);

        putImages(flexboxLayout);
        return flexboxLayout;
    }

    /**
     * Adds one GuideImage per URL in list order, with tag and position both equal to its index;
     * e.g. the third URL gets tag 2 and then position 2, since i is incremented after tagging.
     */
    private void putImages(ViewGroup container) {
        List<String> imageUrls = imageProps.getSources();

        // One params object is shared by every image, so a size set by updateImageSize applies to
        // all of them; the 10 px margins are raw pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 10, 10, 10);

        int i = 0;
        GuideImage img;
        for (String imageUrl : imageUrls) {
            img = new GuideImage(getContext(), imageProps);
            img.setTag(i++);
            img.setLayoutParams(layoutParams);

            if (imageProps.getImageSize() != null) {
                updateImageSize(getContext(), imageProps.getImageSize(), img, layoutParams);
            }
            // The URL is first resolved through ValueMapper against the engine, and the
            // placeholder shows until Glide finishes loading.
            Glide.with(getContext()).load(ValueMapper.getFromConstant(imageUrl, imageProps.getEngine()))
                    .placeholder(R.drawable.ic_image_placeholder)
                    .into(img);
            if (!imageProps.isForceDisable()) {
                InstrumentationCallbacks.setOnClickListenerCalled(img, this);
            }

            img.setPosition(i - 1);
            container.addView(img);
        }
    }

    private void updatePropsWithSelectedImage(View view) {
        // The stored position indexes the source list again, so the list must be the same one the
        // images were built from.
        final int position = ((GuideImage) view).getPosition();
        imageProps.setSelectedIndex(position);

        final String selectedImageUrl = imageProps.getSources().get(position);
        imageProps.setSelectedImage(selectedImageUrl);

        if (imageProps.getEvent() != null) {
            GlobalBus.fireEvent(imageProps.getEvent(), imageProps.getEngine());
        }
    }

    private void resetLastSelectedImage() {
        if (getCurrentSelectedImage() == null) {
            return;
        }
        getCurrentSelectedImage().unSelect();
    }

    private void updateSelectedImage(View v) {
        setCurrentSelectedImage(v);
        getCurrentSelectedImage().select();
    }

    private void setCurrentSelectedImage(View v) {
        currentSelectedImage = (GuideImage) v;
    }

    @Override
    public void onVisibilityChange() {
    }

    /**
     * Unselects the old image, selects the new one, then updates the props and fires the event, so
     * event handlers see the new selection.
     */
    @Override
    public void onClick(View v) {
        resetLastSelectedImage();
        updateSelectedImage(v);
        updatePropsWithSelectedImage(v);
    }

    /**
     * -1 means unset for either side; a set side is converted from dp and also used as the
     * maximum, e.g. width 100 with height -1 fixes the width and lets adjustViewBounds keep the
     * aspect ratio, while both set switches to FIT_XY and stretches.
     */
    void updateImageSize(Context context, Size size, ImageView img, LinearLayout.LayoutParams layoutParams) {
        img.setAdjustViewBounds(true);
        if (size.getWidth() != -1) {
            layoutParams.width = WidgetUtil.convertDpToPixel(context, size.getWidth());
            img.setMaxWidth(layoutParams.width);
        }
        if (size.getHeight() != -1) {
            layoutParams.height = WidgetUtil.convertDpToPixel(context, size.getHeight());
            img.setMaxHeight(layoutParams.height);
        }
        if (size.hasWidthAndHeight()) {
            img.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        img.requestLayout();
    }

    public void setVisibilityState(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onEnabledState() {
    }

    @Override
    public void onForceDisable() {
        // Marks the props first, then strips the listener from each image; a horizontal layout is
        // unwrapped from its scroll view to reach the row holding the images.
        imageProps.setForceDisable(true);
        ViewGroup container = (ViewGroup) parentContainer.getChildAt(0);
        if (container == null) {
            return;
        }

        if (container instanceof HorizontalScrollView) {
            container = (ViewGroup) container.getChildAt(0);
        }

        for (int i = 0; i < container.getChildCount(); i++) {
            InstrumentationCallbacks.setOnClickListenerCalled(container.getChildAt(i), null);
        }
    }

    private GuideImage getCurrentSelectedImage() {
        return currentSelectedImage;
    }
}
