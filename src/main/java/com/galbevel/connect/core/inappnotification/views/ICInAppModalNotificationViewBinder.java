/*
 * Binds a message to a modal in-app notification view. The constructor finds the child views,
 * connects the root's dismiss listener to the callback and applies the root's current style.
 * bindMessage then fills in an optional image, the title, the body and one action button from the
 * message. Dismissal from the root or the close icon, and taps on the action button, are reported
 * through the callback given to setCallback. Listeners read that field when clicked, so the
 * callback can be set after binding. setViewStyle stores a style on the root and, for modal
 * styles, also restyles the text, background and button.
 */
package com.galbevel.connect.core.inappnotification.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.galbevel.connect.core.R;
import com.galbevel.connect.core.callbacks.ICInAppNotificationCallback;
import com.galbevel.connect.core.inappnotification.ICInAppModalNotificationViewStyle;
import com.galbevel.connect.core.inappnotification.ICInAppNotificationButtonStyle;
import com.galbevel.connect.core.inappnotification.ICInAppNotificationViewStyle;
import com.galbevel.connect.core.internal.g.e.ICConfig;
import com.galbevel.connect.core.messaging.ICMessage;
import com.squareup.picasso.Picasso;

public class ICInAppModalNotificationViewBinder extends ICInAppNotificationViewBinder {

    /**
     * decode XORs this into every character along with the position-scaled seed; the char cast
     * keeps only its low 16 bits.
     */
    private static long STRING_KEY = 2055312563307305237L;

    /**
     * Root view of the modal, typed ICConfig; it holds the dismiss listener and the notification
     * style that setViewStyle replaces.
     */
    private ICConfig modalRoot;
    private ViewGroup contentRoot;
    private TextView titleView;
    private TextView bodyView;
    private Button actionButton;
    private ImageView closeButton;
    private ImageView imageView;
    private Guideline guideline;
    /**
     * Null until setCallback is called; every listener checks it when clicked, so clicks made
     * before a callback exists are dropped.
     */
    private ICInAppNotificationCallback callback;

    public ICInAppModalNotificationViewBinder(View itemView) {
        super(itemView);
        modalRoot = itemView.findViewById(R.id.modal_root);
        contentRoot = itemView.findViewById(R.id.modal_content_root);
        imageView = itemView.findViewById(R.id.modal_image);
        titleView = itemView.findViewById(R.id.modal_title);
        bodyView = itemView.findViewById(R.id.modal_body);
        actionButton = itemView.findViewById(R.id.btn_modal_action);
        closeButton = itemView.findViewById(R.id.img_modal_close);
        guideline = itemView.findViewById(R.id.modal_guideline);
        // The inherited message field is read when this fires, so it reports the message from the
        // latest bindMessage, or null before any bind.
        modalRoot.setDismissListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNotificationDismissed(message);
                }
            }
        });
        // Reapplies the root's own style to the child views; setViewStyle returns early if that
        // style is null.
        setViewStyle(modalRoot.getNotificationStyle());
    }

    @Override
    public void bindMessage(final ICMessage message) {
        // Stored in the base-class field so the root's dismiss listener, created in the
        // constructor, reports the current message.
        this.message = message;

        Bundle[] buttons = null;
        // Stays at 0 when no image is shown and becomes 0.25 when one is, so each bind sets the
        // guideline fresh.
        float guidelinePercent = 0.0f;

        String imgUrl = null;
        Bundle tags = message.getCustomTags();
        // Custom tags are read only when the bundle has entries; a missing tag leaves imgUrl null,
        // which hides the image below.
        if (tags != null && tags.size() > 0) {
            imgUrl = tags.getString(decode("").intern());
        }

        // TextUtils.isEmpty treats null and an empty string alike.
        if (TextUtils.isEmpty(imgUrl)) {
            imageView.setVisibility(View.GONE);
        }
        else {
            imageView.setVisibility(View.VISIBLE);
            // Picasso loads in the background and shows the placeholder drawable meanwhile;
            // passing a null callback means load results are not reported.
            Picasso.with(imageView.getContext())
                    .load(imgUrl)
                    .placeholder(R.drawable.ic_placeholder_image)
                    .into(imageView, null);

            // Set the guideline to 25%
            guidelinePercent = 0.25f;
        }
        // The guideline is optional in the layout; the cast assumes its parent is a
        // ConstraintLayout, and guidePercent is rewritten on every bind so a reused view drops the
        // previous value.
        if (guideline != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
            params.guidePercent = guidelinePercent;
            guideline.setLayoutParams(params);
        }

        // Unlike the body, the title view is never hidden; a null title leaves its current text.
        if (message.getTitle() != null) {
            titleView.setText(message.getTitle());
        }

        if (message.getMessage() != null) {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(message.getMessage());
        } else {
            bodyView.setVisibility(View.GONE);
        }

        // The close icon reports dismissal the same way as the root, using the message captured by
        // this bind.
        InstrumentationCallbacks.setOnClickListenerCalled(closeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNotificationDismissed(message);
                }
            }
        });

        // Only the first button entry is used; when the extras or the array are missing or empty,
        // the action button is left as it was.
        Bundle extrasBundle = message.getExtras();
        if (extrasBundle != null) {
            // Prepare buttons
            buttons = (Bundle[])extrasBundle.getParcelableArray(decode("").intern());

            if (buttons != null && buttons.length > 0) {
                Bundle buttonOne = buttons[0];
                final String onClickBtnText = buttonOne.getString(decode("").intern());
                String action = buttonOne.getString(decode("").intern());
                buttonOne.getString(decode("").intern());

                // The button shows only when the first entry has a non-empty action; its label may
                // still be null.
                if (TextUtils.isEmpty(action)) {
                    actionButton.setVisibility(View.GONE);
                } else {
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(onClickBtnText);
                    // The whole Bundle is kept as the view tag so its values are read at tap time.
                    actionButton.setTag(buttonOne);
                    InstrumentationCallbacks.setOnClickListenerCalled(actionButton, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Two strings from the tagged bundle go to onNotificationClicked
                            // together with the message captured by this bind.
                            Bundle data = (Bundle) v.getTag();
                            String first = data.getString(decode("").intern());
                            String second = data.getString(decode("").intern());
                            if (null != callback) {
                                callback.onNotificationClicked(message, first, second);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public View getContentView() {
        return contentRoot;
    }

    @Override
    public void setViewStyle(ICInAppNotificationViewStyle style) {
        // A null style is ignored, leaving the root's style and the views unchanged.
        if (style == null) {
            return;
        }

        // The root always stores the style, but only a modal style restyles the text, background
        // and button below; other style types reach the root alone.
        modalRoot.setNotificationStyle(style);

        if (style instanceof ICInAppModalNotificationViewStyle) {
            ICInAppModalNotificationViewStyle modalStyle = (ICInAppModalNotificationViewStyle)style;
            titleView.setTypeface(modalStyle.getTitleTextTypeface());
            titleView.setTextColor(modalStyle.getTitleTextColor());
            // Sizes are applied as raw pixels, so the style must supply values that are already
            // scaled.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, modalStyle.getTitleTextSize());

            bodyView.setTypeface(modalStyle.getTextTypeface());
            bodyView.setTextColor(modalStyle.getTextColor());
            bodyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, modalStyle.getTextSize());

            contentRoot.setBackgroundColor(modalStyle.getBackgroundColor());

            ICInAppNotificationButtonStyle buttonStyle = modalStyle.getButtonStyle();
            // Without a button style the action button keeps its layout defaults.
            if (buttonStyle != null) {
                actionButton.setTextColor(buttonStyle.getTextColor());
                actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonStyle.getTextSize());
                actionButton.setTypeface(buttonStyle.getTextTypeface());
                actionButton.setBackgroundColor(buttonStyle.getBackgroundColor());
            }
        }
    }

    @Override
    public boolean canSwipeToDismiss() {
        // The modal closes only through the close icon or the root's dismiss listener.
        return false;
    }

    @Override
    public ICInAppNotificationCallback getCallback() {
        return callback;
    }

    @Override
    public void setCallback(ICInAppNotificationCallback callback) {
        this.callback = callback;
    }

    // Decodes an obfuscated string; the first char seeds the XOR of the rest
    private static String decode(String encoded) {
        // Each character after the first is XORed with its index times the first character and
        // with STRING_KEY, so the output is one character shorter than the input.
        char[] chars = encoded.toCharArray();
        char seed = chars[0];
        char[] decoded = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            decoded[i - 1] = (char) (chars[i] ^ i * seed ^ STRING_KEY);
        }
        return new String(decoded);
    }
}
