/*
 * Chat message input box that sends the trimmed text on Enter and reports customer typing status
 * to NuanMessaging. The attribute constructors style the border, corners and fill of the first
 * child of the messaging_input_drawable state list. Every constructor installs one internal
 * TextWatcher through addTextListener before any outside watcher can be added. While an engagement
 * ID exists, that watcher sends typing true on the first inserted characters and schedules
 * input_finish_checker to send typing false once edits stop. On Enter, onKeyDown sends the text,
 * queues it, or uses it to start an engagement, then clears the box and notifies the
 * OnCustomerMessage listener.
 */
package com.ixnotec.chatui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chatui.bubble.OnCustomerMessage;

/**
 * Class of CustomerInputTextBox
 */
public class CustomerTextInput extends EditText {

    /**
     * When true, Enter sends the text to an open engagement. It is read from sendMessageOnEnter
     * with a default of false, and the one-argument constructor leaves it false.
     */
    boolean sendMessage;
    private int borderColor, color;
    private float borderRadius;
    private String hint;
    InputMethodManager imm;
    private OnErrorListener errorListener;
    private OnCustomerMessage customerMessage;
    /**
     * isTyping is the last typing status sent, so true goes out once per burst of typing.
     * isConstructor is true only while addTextListener registers the internal watcher.
     */
    boolean isTyping, isConstructor;
    private float borderWidth;
    /**
     * The single outside watcher, which the internal watcher forwards every callback to; a later
     * addTextChangedListener call replaces it.
     */
    TextWatcher textWatcher;
    long delay = 2000; // 2 seconds after user stops typing
    /**
     * Time of the last edit seen while an engagement existed, in milliseconds from
     * System.currentTimeMillis.
     */
    long last_text_edit = 0;
    Handler handler = new Handler();

    /**
     * Runs delay after the last edit, and the 500 ms slack lets a run that fires slightly early
     * still count. With last_text_edit at 10000 it needs a clock above 11500, which a run posted
     * for 12000 passes. If the engagement ID is gone by then, isTyping is cleared but nothing is
     * sent.
     */
    private Runnable input_finish_checker = new Runnable() {
        public void run() {
            if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                isTyping = false;
                if (NuanMessaging.getInstance().getEngagementID() != null)
                    sendTypingStatus(isTyping);
            }
        }
    };

    /**
     * Only the attribute constructors call init, so this one gets no styling and no hint.
     */
    public CustomerTextInput(Context context) {
        super(context);
        addTextListener();
        // onFocusChanged uses imm on every focus change, so each constructor path must set it.
        imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public CustomerTextInput(Context context, AttributeSet set) {
        super(context, set);
        addTextListener();
        init(set);
    }

    public CustomerTextInput(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        addTextListener();
        init(set);
    }

    /***
     * @param dp     for convert it to px.
     * @param getCtx get context
     * @return value in px.
     */
    protected static float convertDpToPixel(float dp, Context getCtx) {
        // Scales by densityDpi over the 160 dpi baseline, so 2 dp on a 480 dpi screen gives 2 * 3
        // = 6 px.
        Resources resources = getCtx.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Reads the XML attributes and restyles the background; the TypedArray stays open until the
     * recycle at the end, after the last read.
     */
    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomerTextInput);

        sendMessage = typedArray.getBoolean(R.styleable.CustomerTextInput_sendMessageOnEnter, false);
        hint = typedArray.getString(R.styleable.CustomerTextInput_hintText);

        setBackgroundResource(R.drawable.messaging_input_drawable);
        if (getBackground() instanceof StateListDrawable) {
            // mutate gives this view its own drawable state, so the stroke, radius and color set
            // below don't change other views that use the same resource.
            StateListDrawable stateListDrawable = (StateListDrawable) getBackground().mutate();
            DrawableContainer.DrawableContainerState dcs =
                    (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
            Drawable[] children = dcs.getChildren();
            // Only the first state's drawable is styled, and it must be a GradientDrawable for
            // this cast to hold.
            GradientDrawable selectedItem = (GradientDrawable) children[0];
            borderColor = typedArray.getColor(R.styleable.CustomerTextInput_inputBorderColor, -1);
            float borderSizeDefault = convertDpToPixel(2f, getContext());
            int borderSize = (int) typedArray.getDimension(R.styleable.CustomerTextInput_inputBorderSize, borderSizeDefault);
            // Padding grows by the border size on every side even when no border color is set, and
            // the 2 dp default is used when inputBorderSize is absent.
            setPadding(getPaddingLeft() + borderSize, getPaddingTop() + borderSize, getPaddingRight() + borderSize, getPaddingBottom() + borderSize);
            if (typedArray.hasValue(R.styleable.CustomerTextInput_inputBorderColor)) selectedItem.setStroke(borderSize, borderColor);
            // -1 marks an absent radius, in which case the drawable keeps its own corners.
            borderRadius = typedArray.getDimension(R.styleable.CustomerTextInput_inputBorderRadius, -1);
            if (borderRadius != -1) selectedItem.setCornerRadius(borderRadius);
            color = typedArray.getColor(R.styleable.CustomerTextInput_inputBackgroundColor, -1);
            if (typedArray.hasValue(R.styleable.CustomerTextInput_inputBackgroundColor)) selectedItem.setColor(color);
        }
        imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hint is null when the hintText attribute is absent.
        setHint(hint);
        typedArray.recycle();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handler = true;
        NuanMessaging nuanMessaging = NuanMessaging.getInstance();
        // Only an Enter press is handled here; any other key, and Enter on empty or
        // whitespace-only text, goes to super.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            String message = getText().toString().trim();
            if (!message.isEmpty()) {
                // Any text containing /chatinfo, not only that exact line, is taken as the info
                // command: it is cleared and never sent.
                if(message.contains("/chatinfo")) {
                    setText("");
                    if (customerMessage != null)
                        customerMessage.onInfoCmd();
                    return handler;
                }
                // The branches are checked in order. If sendMessage is false while an engagement
                // exists, no branch applies, yet the text is still cleared and reported below.
                if (sendMessage && nuanMessaging.getEngagementID() != null) {
                    NuanMessaging.getInstance().sendCustomerText(message, new OnSuccessListener<Response>() {
                        @Override
                        public void onResponse(Response response) {

                        }
                    }, new OnErrorListener() {
                        @Override
                        public void onErrorResponse(Response response) {
                            if (errorListener != null)
                                errorListener.onErrorResponse(response);
                        }
                    });

                } else if (nuanMessaging.getMessagingInstance() != null && nuanMessaging.getEngagementID() == null
                        && nuanMessaging.getMessagingInstance().isRequestProgress()) {
                    // A line typed while the engagement request is in progress waits in its queue.
                    nuanMessaging.getMessagingInstance().addToQueue(message);
                } else if (nuanMessaging.getMessagingInstance() != null && nuanMessaging.getEngagementID() == null) {
                    nuanMessaging.getMessagingInstance().setInitialText(message);
                    nuanMessaging.getMessagingInstance().startNewEngagement();
                }
                // Clearing fires the text callbacks; afterTextChanged then re-arms the stop check
                // while an engagement exists, and the zero count keeps typing true from being
                // sent.
                setText("");
                if (customerMessage != null)
                    customerMessage.onNewMessage(message);
                return handler;
            }

        }
        handler = super.onKeyDown(keyCode, event);
        return handler;
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The hint is cleared on the first focus and is not restored when focus leaves.
        if (focused)
            setHint("");
        // Toggles the soft keyboard both when focus is gained and when it is lost.
        imm.toggleSoftInputFromWindow(getWindowToken(), 0, 0);
    }

    private void addTextListener() {
        // Set just before the call below, so the overriding addTextChangedListener hands this
        // watcher to super instead of storing it in textWatcher.
        isConstructor = true;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null)
                    textWatcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null)
                    textWatcher.onTextChanged(s, start, before, count);
                // count > 0 means characters were inserted, so deletions alone never start typing
                // status.
                if (!isTyping && count > 0 && NuanMessaging.getInstance().getEngagementID() != null) {
                    isTyping = true;
                    sendTypingStatus(isTyping);
                }
                // Any edit cancels a pending stop check, and afterTextChanged posts a fresh one.
                handler.removeCallbacks(input_finish_checker);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null) textWatcher.afterTextChanged(s);
                // Without an engagement no check is posted, so no typing false is sent for this
                // edit.
                if (NuanMessaging.getInstance().getEngagementID() != null) {
                    last_text_edit = System.currentTimeMillis();
                    handler.removeCallbacks(input_finish_checker);
                    handler.postDelayed(input_finish_checker, delay);
                }
            }
        });
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Only the internal watcher reaches super. Every other caller fills the single textWatcher
        // slot, so a second outside watcher replaces the first instead of being added.
        if (isConstructor == true) {
            super.addTextChangedListener(watcher);
            isConstructor = false;
        } else {
            textWatcher = watcher;
        }
    }

    private void sendTypingStatus(boolean isTyping) {
        NuanMessaging.getInstance().sendCustomerTypingStatus(isTyping);
    }

    public void setOnErrorListener(OnErrorListener mListener) {
        this.errorListener = mListener;
    }

    public void setOnCustomerMessage(OnCustomerMessage messageListener) {
        this.customerMessage = messageListener;
    }

    /**
     * Clears OnCustomerMessage listener
     *
     **/
    public void clear() {
        customerMessage = null;
    }
}
