/*
 * Builds a tappable card view from a CardProps model. The constructor assembles the content: an
 * optional header or positioned image, then title, subtitle, paragraph text, list group, column
 * set, and a row of buttons. It adds each piece to whichever container is current, which is
 * `bodyContainer` for content and `topBottomContainer` for buttons. Border, fill, corner radius,
 * padding and width are applied later, in onAttachedToWindow. That styling records the unselected
 * border color, which select and unSelect use when they redraw the stroke. Taps go to onClick,
 * which notifies an optional deck listener with the card's deck position and then fires the card's
 * event.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import android.support.v7.widget.AppCompatTextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.ixnotec.chat.R;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.render.util.WidgetUtil;
import com.ixnotec.richengine.store.nodestore.controls.BaseContext;
import com.ixnotec.richengine.store.nodestore.controls.ButtonProps;
import com.ixnotec.richengine.store.nodestore.controls.CardProps;
import com.ixnotec.richengine.store.nodestore.controls.HeadingProps;
import com.ixnotec.richengine.store.nodestore.controls.ParagraphProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

import java.util.List;

/**
 * A LinearLayout that wraps a single inner `parentContainer` and acts as its own click listener.
 */
public class GuideCardView extends LinearLayout implements View.OnClickListener {

    /**
     * Card model read by every method here; the constructor casts the given props to this type, so
     * other props types fail at construction.
     */
    private CardProps cardProps;
    /**
     * Inner vertical container holding all card content; it receives background styling, width and
     * left margin. Its tag 1 marks it as the container the constructor starts with.
     */
    private LinearLayout parentContainer;
    /**
     * Stroke color that unSelect restores. setBorderColor and setParentContainerStyle1 overwrite
     * it once the card is styled.
     */
    private int cardBorderColor = Color.WHITE;
    private CardOnClickListener cardOnClickListener;
    /**
     * Index reported to `cardOnClickListener` on tap; it stays 0 unless setPositionInCardDeck is
     * called.
     */
    private int positionInCardDeck;

    public GuideCardView(Context context, PropsBase props) {
        super(context);
        cardProps = (CardProps) props;
        setContainerLayoutParams();
        GuideCardView guideCardView = this;
        setTag(R.id.WIDGET_ID_KEY, cardProps.getId());
        CardProps.CardImage cardImage = cardProps.getCardImage();
        // The inner container is built with this themed context so the card container style
        // resource applies to it; child views mostly use the plain context.
        Context themedContext = new ContextThemeWrapper(context, R.style.GuideCardContainerDefault_GuideCardContainer);

        parentContainer = new LinearLayout(themedContext);
        addView(parentContainer);
        LinearLayout bodyContainer = parentContainer;
        // Tag 1 lets the column-set step later detect that `bodyContainer` is still this container
        // rather than a slot from an inflated image layout.
        parentContainer.setOrientation(VERTICAL);
        parentContainer.setTag(1);
        // Elevation is 10dp converted to pixels for the current screen density.
        parentContainer.setElevation(WidgetUtil.convertDpToPixel(getContext(), 10));

        // Set only by the top, left and right image layouts; when it is non-null, buttons go into
        // it instead of into the body.
        LinearLayout topBottomContainer = null;
        // A header and an image exclude each other: when the header text is non-empty, the card
        // image is not shown at all.
        if(!TextUtils.isEmpty(cardProps.getHeader())) {
            GuideHeadingView guideHeadingView = getGuideHeadingView(context, 3, cardProps.getHeader(),"header");
            guideHeadingView.setTextAlignment("left");
            // mutate() gives this header its own drawable state, so the color change below does
            // not alter other uses of the same drawable resource.
            LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.guide_card_header).mutate();
            if(hasContextProperty("headerBackground")) {
                // Only the layer with id backColor is recolored; the other layers of the header
                // drawable keep their resource colors.
                GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.backColor);
                gradientDrawable.setColor(Color.parseColor((String) cardProps.getContext().getProperty("headerBackground")));
            }
            guideHeadingView.setBackground(layerDrawable);
            // Header padding is 15 raw pixels on each side, which replaces the padding set in
            // getGuideHeadingView.
            guideHeadingView.setPadding(15,15,15,15);
            guideHeadingView.setFocusable(false);
            parentContainer.addView(guideHeadingView);
        } else {
            if (cardImage != null) {
                // The position string picks an inflated layout. Each of top, left and right
                // supplies its own body slot and bottom slot; an unmatched position adds no image
                // and leaves the body as parentContainer.
                if (cardImage.getPosition().equals("top")) {
                    View topImageCardStyle = View.inflate(context, R.layout.guide_card_top_image_style_view, null);
                    ImageView img = topImageCardStyle.findViewById(R.id.img_card);
                    // These are the image's params from the inflated layout; setImageAlignment
                    // edits them in place, so no setLayoutParams call is needed.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
                    if (cardImage.getSize() != null) {
                        updateImageSize(context, cardImage, img);
                    }
                    if (!TextUtils.isEmpty(cardImage.getAlignment())) {
                        setImageAlignment(cardImage, layoutParams);
                    }
                    // Content added below this point goes into the layout's body slot rather than
                    // directly into parentContainer.
                    bodyContainer = topImageCardStyle.findViewById(R.id.top_body_container);
                    Glide.with(getContext()).load(cardProps.getCardImage().getSource()).placeholder(R.drawable.ic_image_placeholder).into(img);
                    parentContainer.addView(topImageCardStyle);
                    topBottomContainer = topImageCardStyle.findViewById(R.id.top_bottom_container);
                } else if (cardImage.getPosition().equals("left")) {
                    View leftImageCardStyle = View.inflate(context, R.layout.guide_card_left_image_style_view, null);
                    ImageView img = leftImageCardStyle.findViewById(R.id.img_card);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
                    if (cardImage.getSize() != null) {
                        updateImageSize(context, cardImage, img);
                    }
                    if (!TextUtils.isEmpty(cardImage.getAlignment())) {
                        setImageAlignment(cardImage, layoutParams);
                    }
                    bodyContainer = leftImageCardStyle.findViewById(R.id.right_container_top);
                    Glide.with(getContext()).load(cardProps.getCardImage().getSource()).placeholder(R.drawable.ic_image_placeholder).into(img);
                    parentContainer.addView(leftImageCardStyle);
                    topBottomContainer = leftImageCardStyle.findViewById(R.id.right_bottom_container);
                } else if (cardImage.getPosition().equals("right")) {
                    View rightImageCardStyle = View.inflate(context, R.layout.guide_card_right_image_style_view, null);
                    ImageView img = rightImageCardStyle.findViewById(R.id.img_card);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
                    if (cardImage.getSize() != null) {
                        updateImageSize(context, cardImage, img);
                    }
                    if (!TextUtils.isEmpty(cardImage.getAlignment())) {
                        setImageAlignment(cardImage, layoutParams);
                    }
                    bodyContainer = rightImageCardStyle.findViewById(R.id.left_container_top);
                    Glide.with(getContext()).load(cardProps.getCardImage().getSource()).placeholder(R.drawable.ic_image_placeholder).into(img);
                    parentContainer.addView(rightImageCardStyle);
                    topBottomContainer = rightImageCardStyle.findViewById(R.id.left_bottom_container);
                } else if (cardImage.getPosition().equals("overlay")) {
                    // -1 is MATCH_PARENT in both directions, so the image fills the frame; FIT_XY
                    // below stretches it without keeping its aspect ratio.
                    FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(-1, -1);
                    FrameLayout frameLayout = new FrameLayout(context);
                    frameLayout.setLayoutParams(imageLayoutParams);
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(imageLayoutParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(getContext()).load(cardProps.getCardImage().getSource()).placeholder(R.drawable.ic_image_placeholder).into(imageView);
                    // MATCH_PARENT width and WRAP_CONTENT height, with 5 raw pixels of margin on
                    // every side.
                    LinearLayout.LayoutParams bodyContainerLayoutParams = new LinearLayout.LayoutParams(-1, -2);
                    bodyContainerLayoutParams.setMargins(5, 5, 5, 5);
                    bodyContainer = new LinearLayout(context);
                    bodyContainer.setLayoutParams(bodyContainerLayoutParams);
                    bodyContainer.setOrientation(VERTICAL);
                    frameLayout.addView(imageView);
                    frameLayout.addView(bodyContainer);
                    parentContainer.addView(frameLayout);
                }
            }
        }

        // Title is heading level 4 and is forced bold. Alignment defaults to left unless
        // cardTitleAlignment is set; size, style, max lines and padding are each optional context
        // overrides.
        if (!TextUtils.isEmpty(cardProps.getCardTitle())) {
            GuideHeadingView guideHeadingView = getGuideHeadingView(context, 4, cardProps.getCardTitle(),"title");
            guideHeadingView.setTypeface(null, Typeface.BOLD);
            String alignment = "left";
            // Reads the context directly rather than through hasContextProperty, so this line
            // needs a non-null card context.
            if(cardProps.getContext().hasProperty("cardTitleAlignment")) {
                alignment = (String) cardProps.getContext().getProperty("cardTitleAlignment");
            }

            guideHeadingView.setTextAlignment(alignment);

            if(hasContextProperty("titleSize")) {
                guideHeadingView.setHeadingTextSize((Integer) cardProps.getContext().getProperty("titleSize"));
            }

            if(hasContextProperty("titleStyle")) {
                guideHeadingView.setHeadingStyle((String) cardProps.getContext().getProperty("titleStyle"));
            }

            if(hasContextProperty("titleMaxLine")) {
                guideHeadingView.setMaxLine((Integer) cardProps.getContext().getProperty("titleMaxLine"));
            }

            if(cardProps.getContext().hasProperty("cardTitlePadding")) {
                String cardTitlePadding = (String) cardProps.getContext().getProperty("cardTitlePadding");
                // processPadding overwrites all four slots, so this array's zeros never reach the
                // view.
                int[] paddingInteger = new int[4];
                processPadding(cardTitlePadding, paddingInteger);
                guideHeadingView.setPadding(paddingInteger[0], paddingInteger[1],
                        paddingInteger[2], paddingInteger[3]);
            }

            // Making the heading non-focusable keeps focus on the card itself rather than on its
            // text parts.
            guideHeadingView.setFocusable(false);
            bodyContainer.addView(guideHeadingView);
        }

        // Subtitle is heading level 6 and takes alignment, size, style and padding overrides, but
        // no max-line setting.
        if (!TextUtils.isEmpty(cardProps.getCardSubTitle())) {
            GuideHeadingView guideHeadingView = getGuideHeadingView(context, 6, cardProps.getCardSubTitle(),"subTitle");
            String alignment = "left";
            if(cardProps.getContext().hasProperty("cardSubTitleAlignment")) {
                alignment = (String) cardProps.getContext().getProperty("cardSubTitleAlignment");
            }
            guideHeadingView.setTextAlignment(alignment);

            if(hasContextProperty("subTitleSize")) {
                guideHeadingView.setHeadingTextSize((Integer) cardProps.getContext().getProperty("subTitleSize"));
            }

            if(hasContextProperty("subTitleStyle")) {
                guideHeadingView.setHeadingStyle((String) cardProps.getContext().getProperty("subTitleStyle"));
            }

            if(cardProps.getContext().hasProperty("cardSubTitlePadding")) {
                String cardSubTitlePadding = (String) cardProps.getContext().getProperty("cardSubTitlePadding");
                int[] paddingInteger = new int[4];
                processPadding(cardSubTitlePadding, paddingInteger);
                guideHeadingView.setPadding(paddingInteger[0], paddingInteger[1],
                        paddingInteger[2], paddingInteger[3]);
            }

            guideHeadingView.setFocusable(false);
            bodyContainer.addView(guideHeadingView);
        }

        if(!TextUtils.isEmpty(cardProps.getCardText())) {
            // The paragraph gets its own props, built only from this card's text and from the
            // textMaxLine and cardTextAlignment settings.
            ParagraphProps paragraphProps = new ParagraphProps();

            if(hasContextProperty("textMaxLine")) {
                paragraphProps.getContext().setProperty("maxLine",
                        (int) cardProps.getContext().getProperty("textMaxLine"));
            }

            if(cardProps.getContext().hasProperty("cardTextAlignment")) {
                paragraphProps.getContext().setProperty(BaseContext.TEXT_ALIGNMENT,
                        (String) cardProps.getContext().getProperty("cardTextAlignment"));
            }

            paragraphProps.setText(cardProps.getCardText());
            GuideParagraphView guideView = new GuideParagraphView(context, paragraphProps);
            guideView.setGravity(Gravity.START);
            // A base size of 17; the textSize context value, when present, replaces it a few lines
            // below.
            guideView.setTextSize(17);
            // Full width with a 5dp top margin, matching the headings.
            guideView.setLayoutParams(getBaseLayoutParams(context));

            if(cardProps.getContext().hasProperty("cardTextPadding")) {
                String cardTextPadding = (String) cardProps.getContext().getProperty("cardTextPadding");
                // processPadding overwrites every slot, so the result depends only on the
                // cardTextPadding string.
                int[] paddingInteger = {10, 5, 10, 5};
                processPadding(cardTextPadding, paddingInteger);
                guideView.setPadding(paddingInteger[0], paddingInteger[1],
                        paddingInteger[2], paddingInteger[3]);
            }

            if(hasContextProperty("text")) {
                guideView.setTextColor(Color.parseColor((String) cardProps.getContext().getProperty("text")));
            }

            if(hasContextProperty("textSize")) {
                guideView.setTextSize((Integer) cardProps.getContext().getProperty("textSize"));
            }

            if(hasContextProperty("textStyle")) {
                guideView.setParagraphStyle((String) cardProps.getContext().getProperty("textStyle"));
            }

            // For a card that defines a selected border, the paragraph's first child text view
            // gets no movement method, so it no longer moves through its text or links on touch.
            if(cardProps.getContext().hasProperty("cardSelectedBorder")) {
                AppCompatTextView textView = (AppCompatTextView) guideView.getChildAt(0);
                textView.setMovementMethod(null);
            }
            bodyContainer.addView(guideView);
        }

        if(cardProps.getListGroupProperty() != null) {
            GuideListGroupView guideListGroupView = new GuideListGroupView(context,
                    cardProps.getListGroupProperty(), R.layout.guide_list_item_left);
            guideListGroupView.setLayoutParams(getBaseLayoutParams(context));
            // The list's background is expected to be a GradientDrawable; its corners are set to 0
            // so the list sits square inside the card.
            GradientDrawable drawable = (GradientDrawable) guideListGroupView.guideListView.getBackground();
            drawable.setCornerRadius(0);
            bodyContainer.addView(guideListGroupView);
        }

        if(cardProps.getColumnSetProperty() != null) {
            // The tag is 1 only when the body is still parentContainer, which happens with a
            // header, with no image, or with an unmatched position. In that case a column-set
            // layout is inflated to give a body slot and a bottom slot for the buttons.
            if (bodyContainer.getTag() != null &&
                    bodyContainer.getTag().equals(1)) {
                View view = View.inflate(context, R.layout.guide_card_column_set_style_view, null);
                bodyContainer.addView(view);
                bodyContainer = view.findViewById(R.id.top_body_container);
                topBottomContainer = view.findViewById(R.id.top_bottom_container);
            }

            GuideColumnSetView guideColumnSetView = new GuideColumnSetView(getContext(), cardProps.getColumnSetProperty());
            bodyContainer.addView(guideColumnSetView);
        }

        // Buttons are added after all other content; with an image or column layout, they go into
        // that layout's bottom slot.
        List<ButtonProps> buttonsProps = cardProps.getCardButtons();
        if(buttonsProps.size() > 0) {
            if(topBottomContainer != null) {
                bodyContainer = topBottomContainer;
            }
            // The optional separator is added before the button row, so it sits between the
            // content and the buttons.
            setSeparator(context, bodyContainer);
            ViewGroup viewGroup = getButtonContainer(context);
            for(ButtonProps buttonProps : buttonsProps) {
                GuideButton guideButton = new GuideButton(context, buttonProps);
                viewGroup.addView(guideButton);
            }
            bodyContainer.addView(viewGroup);
        }
        // Hands this card and its onClick handler to the AppDynamics instrumentation callback.
        InstrumentationCallbacks.setOnClickListenerCalled(guideCardView, this);
        // Marks the card as built; the background styling itself waits until onAttachedToWindow.
        setTag(R.id.STYLE_LOADED, true);
    }

    /**
     * Accepts either one value for all sides or at least four values in left, top, right, bottom
     * order. Each value goes through convertDpToPixel. With fewer than four values only the first
     * is used. "8" and "8,2" both give 8 on every side. "4,8,4,8" gives left 4, top 8, right 4,
     * bottom 8, and values after the fourth are ignored. Whatever is in the array beforehand is
     * always overwritten. An empty or non-numeric value throws NumberFormatException.
     */
    private void processPadding(String cardTextPadding, int[] paddingInteger) {
        String[] padding = cardTextPadding.split(",");

        if(padding.length < 4) {
            paddingInteger[0] = WidgetUtil.convertDpToPixel(getContext(), Integer.parseInt(padding[0].trim()));
            paddingInteger[1] = WidgetUtil.convertDpToPixel(getContext(), Integer.parseInt(padding[0].trim()));
            paddingInteger[2] = WidgetUtil.convertDpToPixel(getContext(), Integer.parseInt(padding[0].trim()));
            paddingInteger[3] = WidgetUtil.convertDpToPixel(getContext(), Integer.parseInt(padding[0].trim()));
            return;
        }

        paddingInteger[0] = WidgetUtil.convertDpToPixel(getContext(), Integer.parseInt(padding[0].trim()));
        paddingInteger[1] = WidgetUtil.convertDpToPixel(getContext(), Integer.parseInt(padding[1].trim()));
        paddingInteger[2] = WidgetUtil.convertDpToPixel(getContext(), Integer.parseInt(padding[2].trim()));
        paddingInteger[3] = WidgetUtil.convertDpToPixel(getContext(), Integer.parseInt(padding[3].trim()));
    }

    /**
     * Layout params shared by headings, the paragraph and the list group: full width, wrap-content
     * height and a 5dp top margin, so stacked items are spaced evenly.
     */
    LinearLayout.LayoutParams getBaseLayoutParams(Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.setMargins(0, WidgetUtil.convertDpToPixel(context, 5), 0, 0);
        return layoutParams;
    }

    /**
     * A width or height of -1 leaves that dimension as the inflated layout defines it. Otherwise
     * the dp value becomes both the layout size and the max size, with setAdjustViewBounds turned
     * on.
     */
    void updateImageSize(Context context, CardProps.CardImage cardImage, ImageView image) {
        image.setAdjustViewBounds(true);
        LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
        if(cardImage.getSize().getWidth() != -1) {
            imageLayoutParams.width = WidgetUtil.convertDpToPixel(context, cardImage.getSize().getWidth());
            image.setMaxWidth(imageLayoutParams.width);
        }

        if(cardImage.getSize().getHeight() != -1) {
            imageLayoutParams.height = WidgetUtil.convertDpToPixel(context, cardImage.getSize().getHeight());
            image.setMaxHeight(imageLayoutParams.height);
        }

        // Reads the image from cardProps rather than from the argument; the margin is the
        // card_image_space_around integer resource converted from dp.
        if(cardProps.getCardImage().isSpaceAround()) {
            int spaceAround = WidgetUtil.convertDpToPixel(getContext(),getResources().getInteger(R.integer.card_image_space_around));
            imageLayoutParams.setMargins(spaceAround, spaceAround, spaceAround, spaceAround);
        }

        // FIT_XY stretches the image to exactly the given box. A top image with an alignment is
        // skipped so that it keeps its own scale type within the aligned position.
        if(cardImage.getSize().hasWidthAndHeight() && !isTopImageAndHasAlignment(cardImage)) {
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // This runs after the FIT_XY step, so an aspect_ratio property always wins. For example, a
        // 200x100 image with aspect_ratio gets FIT_CENTER and keeps its proportions.
        if(cardImage.hasCardProperty("aspect_ratio")){
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The layout params were edited in place, so a new layout pass is requested to apply them.
        image.requestLayout();
    }

    /**
     * True only for a top-positioned image whose alignment string is non-empty.
     */
    private boolean isTopImageAndHasAlignment(CardProps.CardImage cardImage) {
        return cardImage.getPosition().equals("top") &&
                !TextUtils.isEmpty(cardImage.getAlignment());
    }

    /**
     * Sets gravity on the given params. An alignment outside left, right, center, top and bottom
     * leaves the gravity unchanged. Callers check for an empty alignment first, so the switch
     * never sees null from them.
     */
    void setImageAlignment(CardProps.CardImage cardImage, LinearLayout.LayoutParams imageLayoutParams) {
        String alignment = cardImage.getAlignment();
        switch (alignment) {
            case "left":
                imageLayoutParams.gravity = Gravity.LEFT;
                break;
            case "right":
                imageLayoutParams.gravity = Gravity.RIGHT;
                break;
            case "center":
                imageLayoutParams.gravity = Gravity.CENTER;
                break;
            case "top":
                imageLayoutParams.gravity = Gravity.TOP;
                break;
            case "bottom":
                imageLayoutParams.gravity = Gravity.BOTTOM;
                break;
        }
    }

    /**
     * Adds a 1dp full-width line in the bottomSeparator color, only when that property exists.
     */
    void setSeparator(Context context, LinearLayout bodyContainer) {
        if(hasContextProperty("bottomSeparator")) {
            View view = new View(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,
                    WidgetUtil.convertDpToPixel(context, 1));
            view.setLayoutParams(layoutParams);
            view.setBackgroundColor(Color.parseColor((String) cardProps.getContext().getProperty("bottomSeparator")));
            // These margins are raw pixels (10, 40, 10, 10). They still apply after
            // setLayoutParams because the same params object is changed.
            layoutParams.setMargins(10,40,10,10);
            bodyContainer.addView(view);
        }

    }

   /**
    * Unlike setParentContainerStyle, this variant uses a converted stroke width of 1. Both record
    * the border color in cardBorderColor for unSelect.
    */
   void setParentContainerStyle1(Context context, ViewGroup parentContainer) {
        if(parentContainer != null ) {
            setCardSize();
            parentContainer.setBackground(WidgetUtil.getBasicOutlineBackgroundDrawable(context.getResources()));
            if(hasContextProperty("cardBorder")) {
                GradientDrawable gradientDrawable = (GradientDrawable) parentContainer.getBackground().mutate();
                cardBorderColor = Color.parseColor((String) cardProps.getContext().getProperty("cardBorder"));
                gradientDrawable.setStroke(WidgetUtil.convertDpToPixel(getContext(), 1), cardBorderColor);
                // The layout params fetched here are not used afterwards.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parentContainer.getLayoutParams();
            }
            if(hasContextProperty("color")) {
                GradientDrawable gradientDrawable = (GradientDrawable) parentContainer.getBackground().mutate();
                gradientDrawable.setColor(Color.parseColor((String) cardProps.getContext().getProperty("color")));
            }
            if(hasContextProperty("cardBorderRadius")) {
                GradientDrawable gradientDrawable = (GradientDrawable) parentContainer.getBackground().mutate();
                gradientDrawable.setCornerRadius(WidgetUtil.convertDpToPixel(getContext(), (Integer) cardProps.getContext().getProperty("cardBorderRadius")));
            }
        }
    }

    /**
     * The order matters: the background is replaced first, then the border, fill, radius and
     * padding steps each mutate that fresh GradientDrawable. Calling setCardBackGround afterwards
     * would undo these steps.
     */
    void setParentContainerStyle(Context context, ViewGroup parentContainer) {
        if(parentContainer != null ) {
            setCardSize();
            /***************************set parent container properties ******************************************/
            parentContainer.setBackground(WidgetUtil.getBasicOutlineBackgroundDrawable(context.getResources()));
            setBorderColor(parentContainer);
            setCardBackgroundColor(parentContainer);
            setCardBorderRadius(parentContainer);
            setCardSpaceAround(parentContainer);
        }
    }

    /**
     * cardPadding is an integer in dp, applied equally to all four sides of the container.
     */
    private void setCardSpaceAround(ViewGroup parentContainer) {
        if(hasContextProperty("cardPadding")) {
            int cardPadding = (int) cardProps.getContext().getProperty("cardPadding");
            cardPadding = WidgetUtil.convertDpToPixel(getContext(), cardPadding);
            parentContainer.setPadding(cardPadding,cardPadding,cardPadding,cardPadding);
        }
    }

    /**
     * The normal border color goes into cardBorderColor; it is 0, a fully transparent color, when
     * cardBorder is absent. A selected card with cardSelectedBorder draws that color instead, but
     * cardBorderColor keeps the normal one. For example, cardBorder grey with a selected blue
     * border draws a blue stroke, and unSelect restores grey. The stroke is 2dp wide.
     */
    private void setBorderColor(ViewGroup parentContainer) {
        int borderColor = 0;
        if(hasContextProperty("cardBorder")) {
            borderColor = Color.parseColor((String) cardProps.getContext().getProperty("cardBorder"));
        }
        cardBorderColor = borderColor;

        if(cardProps.isSelected() && cardProps.getContext().hasProperty("cardSelectedBorder")) {
            borderColor = Color.parseColor((String) cardProps.getContext().getProperty("cardSelectedBorder"));
        }
        GradientDrawable gradientDrawable = (GradientDrawable) parentContainer.getBackground().mutate();
        gradientDrawable.setStroke(WidgetUtil.convertDpToPixel(getContext(), 2), borderColor);
    }

    /**
     * Radius is an Integer in dp, converted to pixels and applied to all four corners.
     */
    private void setCardBorderRadius(ViewGroup parentContainer) {
        if(hasContextProperty("cardBorderRadius")) {
            GradientDrawable gradientDrawable = (GradientDrawable) parentContainer.getBackground().mutate();
            gradientDrawable.setCornerRadius(WidgetUtil.convertDpToPixel(getContext(), (Integer) cardProps.getContext().getProperty("cardBorderRadius")));
        }
    }

    private void setCardBackgroundColor(ViewGroup parentContainer) {
        if(hasContextProperty("color")) {
            GradientDrawable gradientDrawable = (GradientDrawable) parentContainer.getBackground().mutate();
            gradientDrawable.setColor(Color.parseColor((String) cardProps.getContext().getProperty("color")));
        }
    }

    /**
     * Only the width is changed, from the card size in dp; the height stays as laid out. With no
     * card size, nothing changes.
     */
    private void setCardSize() {
        ViewGroup.LayoutParams layoutParams = getCardParent().getLayoutParams();
        if(cardProps.getCardSize() != null) {
            layoutParams.width = WidgetUtil.convertDpToPixel(getContext(), cardProps.getCardSize().getWidth());
        }
    }

    /**
     * Puts a fresh, unstyled outline background on the card container, dropping any border, fill
     * or radius applied earlier.
     */
    public void setCardBackGround() {
        getCardParent().setBackground(WidgetUtil.getBasicOutlineBackgroundDrawable(getContext().getResources()));
    }

    /**
     * Returns the inner container when it exists and this view otherwise.
     */
    private ViewGroup getCardParent() {
        if(this.parentContainer == null) {
            return this;
        } else {
            return parentContainer;
        }
    }

    public void refresh(PropsBase propsBase) {

    }

    /**
     * Returns false when the card has no context, instead of calling hasProperty on null.
     */
    boolean hasContextProperty(String propertyName) {
        return cardProps.getContext() != null && cardProps.getContext().hasProperty(propertyName);
    }

    @Override
    public void onClick(View v) {
        // A force-disabled card ignores taps completely: neither the deck listener nor the event
        // runs.
        if(cardProps.isForceDisable()) {
            return;
        }
        // The deck listener is told first, with the stored position, then the card's event goes to
        // the global bus with its engine.
        if(cardOnClickListener != null) {
            cardOnClickListener.onCardClick(positionInCardDeck);
        }
        if(cardProps.getEvent() != null) {
            GlobalBus.fireEvent(cardProps.getEvent(), cardProps.getEngine());
        }
    }

    /**
     * Builds a vertical container with zero width and weight 0.7, so it takes 70% of the free
     * width of a horizontal parent when its siblings' weights add up to 0.3. Its margins are 10
     * raw pixels on each side.
     */
    LinearLayout getLeftContainer(Context context) {
        LinearLayout leftContainer = new LinearLayout(context);
        leftContainer.setOrientation(VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2);
        layoutParams.weight = 0.7F;
        layoutParams.setMargins(10,10,10,10);
        leftContainer.setLayoutParams(layoutParams);
        return leftContainer;
    }

    /**
     * Builds an ImageView with the given params and loads the card image source into it, with a
     * placeholder shown while loading.
     */
    ImageView getImageView(Context context, LinearLayout.LayoutParams layoutParams) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(layoutParams);
        Glide.with(getContext()).load(cardProps.getCardImage().getSource()).placeholder(R.drawable.ic_image_placeholder).into(view);
        return view;
    }

    /**
     * The contextProperty argument names the context key for the text color; callers pass header,
     * title and subTitle. The default padding is 20, 5, 10, 5 raw pixels, and callers may override
     * it.
     */
    GuideHeadingView getGuideHeadingView(Context context, int level, String heading, String contextProperty) {
        HeadingProps headingProps = new HeadingProps();
        headingProps.setLevel(level);
        headingProps.setText(heading);

        GuideHeadingView guideHeadingView = new GuideHeadingView(context, headingProps);
        guideHeadingView.setGravity(Gravity.START);
        guideHeadingView.setPadding(20,5,10,5);

        if(hasContextProperty(contextProperty)) {
            guideHeadingView.setTextColor(Color.parseColor((String) cardProps.getContext().getProperty(contextProperty)));
        }

        guideHeadingView.setLayoutParams(getBaseLayoutParams(context));

        return guideHeadingView;
    }

    /**
     * Buttons start at the left edge and wrap onto new lines when they run out of width.
     */
    private ViewGroup getButtonContainer(Context context) {
        FlexboxLayout flexboxLayout = new FlexboxLayout(context);
        FlexboxLayout.LayoutParams flexboxLayoutParams = new FlexboxLayout.LayoutParams(-1, -2);
        flexboxLayout.setJustifyContent(JustifyContent.FLEX_START);
        flexboxLayout.setFlexWrap(FlexWrap.WRAP);
        flexboxLayout.setLayoutParams(flexboxLayoutParams);
        flexboxLayout.setPadding(20,5,20,20);
        return flexboxLayout;
    }

    /**
     * The card requests to fill its parent in both directions.
     */
    protected void setContainerLayoutParams() {
        this.setOrientation(VERTICAL);
        LayoutParams dmLayoutParameters = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.setLayoutParams(dmLayoutParameters);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setCardSize();
        // -1 is MATCH_PARENT; the height is forced again on whatever layout params the parent
        // attached.
        this.getLayoutParams().height = -1;
        // Styling runs each time the card is attached. setParentContainerStyle calls setCardSize
        // again, which sets the same width.
        setParentContainerStyle(getContext(), getCardParent());
    }

    /**
     * Sets the inner container's left margin in pixels and keeps the other three margins.
     */
    public void updateCardLeftMargin(int width) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parentContainer.getLayoutParams();
        layoutParams.setMargins(width, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
    }

    public void setPositionInCardDeck(int positionInCardDeck) {
        this.positionInCardDeck = positionInCardDeck;
    }

    public int getPositionInCardDeck() {
        return positionInCardDeck;
    }

    /**
     * Compares only widths: a card 300px wide with 120px clipped at the side has a visible width
     * of 180 and returns false. Vertical clipping is not checked.
     */
    public boolean isFullyVisible() {
        Rect scrapVisibleRect = new Rect();
        this.getGlobalVisibleRect(scrapVisibleRect);

        if (scrapVisibleRect.width() == this.getMeasuredWidth()) {
            return true;
        } else {
            return false;
        }
    }

    public void setCardClickListener(CardOnClickListener cardClickListener) {
        this.cardOnClickListener = cardClickListener;
    }

    /**
     * Draws a 1dp stroke in the cardSelectedBorder color, first adding a plain outline background
     * if there is none. Without that property, this method does nothing.
     */
    public void select() {
        if(cardProps.getContext().hasProperty("cardSelectedBorder")) {
            if(getCardParent().getBackground() == null) {
                setCardBackGround();
            }
            GradientDrawable gradientDrawable = (GradientDrawable) getCardParent().getBackground().mutate();
            gradientDrawable.setStroke(WidgetUtil.convertDpToPixel(getContext(), 1),
                    Color.parseColor((String)cardProps.getContext().getProperty("cardSelectedBorder")));
        }
    }

    /**
     * Restores the stroke to cardBorderColor. It stays at its white default until the card has
     * been styled.
     */
    public void unSelect() {
        if(cardProps.getContext().hasProperty("cardSelectedBorder")) {
            if(getCardParent().getBackground() == null) {
                setCardBackGround();
            }
            GradientDrawable gradientDrawable = (GradientDrawable) getCardParent().getBackground().mutate();
            gradientDrawable.setStroke(WidgetUtil.convertDpToPixel(getContext(), 1), cardBorderColor);
        }
    }

    /**
     * Receives the card's positionInCardDeck when the card is tapped and not force-disabled.
     */
    public interface CardOnClickListener {
        public void onCardClick(int position);
    }
}
