/*
 * Builds a text input from InputProps. The action type picks the keyboard, and a guard expression
 * evaluated by the engine decides whether the field is enabled. Each edit is written back to the
 * props and can fire the props' event on the GlobalBus. For the "date" action type, a ten-slot
 * char array mirrors the typed characters: onTextChanged checks each keystroke into the array, and
 * afterTextChanged replaces the whole text with the array's contents. That rewrite adds slashes
 * and corrects out-of-range field values. Losing focus fires a focus-out event and hides the
 * keyboard, and being hidden with text empties the field.
 */
package com.ixnotec.richengine.render.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import android.support.v7.widget.AppCompatEditText;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.store.nodestore.controls.InputProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.utils.Enabled;

public class GuideEditText extends AppCompatEditText implements View.OnFocusChangeListener, EnableStateHandler.OnEnabledStateListener {


    private int inputType;
    private String id;
    InputProps inputProps;
    Enabled enabled;
    private boolean isDateActionType;
    /**
     * True when the text watcher should fire the props' event after each edit; set once in the
     * constructor.
     */
    private boolean needTextChangeEvent = false;

    public GuideEditText(Context context, AttributeSet attrs, PropsBase props) {
        this(context, attrs, 0, props);
    }

    public GuideEditText(Context context, PropsBase props) {
        this(context, null, props);
    }

    /**
     * One slot per text position, laid out as a two-digit field, a slash, a two-digit field, a
     * slash, then four more characters; 0 marks an empty slot. Null unless the action type is
     * date.
     */
    private volatile char[] date;
    /**
     * Upper bounds for the first and second two-digit fields; they swap when the date format
     * starts with "m".
     */
    private int firstDateValueCheck = 31;
    private int secondDateValueCheck = 12;

    public GuideEditText(Context context, AttributeSet attrs, int defStyleAttr, PropsBase props) {
        super(context, attrs, R.attr.GuideEditStyle);
        inputProps = (InputProps) props;
        id = props.getId();
        setFocusableInTouchMode(true);
        setFocusable(true);
        setType(inputProps.getActionType());
        setOnFocusChangeListener(this);
        if (inputProps.getText() != null) {
            setText(inputProps.getText());
        }
        setHint(inputProps.getPlaceHolder());
        // A forced disable wins over any guard and registers no enabled-state listener.
        if (inputProps.isForceDisable()) {
            setEnabledState(false);
        } else {
            enabled = inputProps.getEnabled();
            if (enabled != null) {
                setEnabledState(checkEnabledCondition(enabled.getGuard()));
                // When the engine reports this trigger, the guard is re-evaluated through
                // onEnabledState.
                props.getEngine().getEnableStateHandler().setOnEnabledStateListener(enabled.getTrigger(), this);
            } else {
                props.getEngine().getEnableStateHandler().setOnSubmitEvent(this);
            }
        }

        setIndexForDateFormatOnDataActionType(inputProps.getActionType(), inputProps.getDateFormat());

        // Added after the initial setText, so the initial text fires no event and skips date
        // processing.
        addTextChangedListener(textWatcher);

        // Fire the event on text change when it has no trigger or the text-changed trigger
        if (inputProps.getEvent() != null && inputProps.getEvent().getWhen() == null) {
            needTextChangeEvent = true;
        } else if (inputProps.getEvent() != null && inputProps.getEvent().getWhen().equals(GlobalBus.TYPE.ON_TEXT_CHANGED.toString())) {
            needTextChangeEvent = true;
        }

        // Request focus again shortly after gaining it; this listener replaces the one set
        // above, so it also runs this view's onFocusChange.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                GuideEditText.this.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!v.hasFocus())
                                v.requestFocus();
                        }
                    }, 10);
                }
            }
        });

    }

    private void setIndexForDateFormatOnDataActionType(String actionType, String dateFormat) {
        if (actionType != null && actionType.equals("date")) {

            date = new char[10];

            isDateActionType = true;
            if (dateFormat != null) {
                // With a format starting with "m", the bounds become 12 for the first field and 31
                // for the second.
                if (dateFormat.startsWith("m")) {
                    firstDateValueCheck = 12;
                    secondDateValueCheck = 31;
                }
            }
        }
    }

    public void shouldFormatDate(boolean should) {
        this.isDateActionType = should;
    }

    /**
     * Joins the filled slots and skips empty ones, so "12/", a cleared slot and "5" read "12/5". A
     * doubled trailing slash such as "12//" is trimmed to "12/".
     */
    private String dateArrayToString() {
        String date = String.copyValueOf(this.date).replace("\0", "");
        CharSequence month = date.length() < 2 ? date : date.subSequence(date.length() - 2, date.length());

        if (month.equals("//")) {

            date = date.subSequence(0, date.length() - 1).toString();
        }
        return date;
    }

    private void clearDateArray() {
        for (int i = 0; i < date.length; i++) {
            date[i] = 0;
        }
    }

    /**
     * Keeps the date array and the props in step with the text.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("@@@ %i", s + " " + start + " " + before + " " + count);
            if (isDateActionType) {
                processDate(s, start, count);
            }
        }

        // Applies one edit at position start to the date array: count 1 is a typed character,
        // count 0 a deletion. Edits of several characters, or at index 10 and beyond, leave the
        // array unchanged, so the rewrite in afterTextChanged drops them.
        public void processDate(CharSequence s, int start, int count) {

            if (start < 10) {
                if (count == 1) {
                    char newChar = s.charAt(start);


                    // Other characters never reach the array, so the rewrite removes them from the
                    // text.
                    if (!Character.isDigit(newChar) && newChar != '/') {
                        return;
                    }

                    date[start] = newChar;

                    // A slash typed as the first character is dropped.
                    if (date[0] == '/') {
                        date[start] = 0;
                    }

                    // A slash after one digit pads the first field, so "5/" becomes "05/" and "0/"
                    // becomes "01/".
                    if (date[1] == '/') {
                        date[1] = date[0] == '0' ? '1' : date[0];
                        date[0] = '0';
                        date[2] = '/';
                    }

                    if (Character.isDigit(date[0]) && Character.isDigit(date[1])) {
                        int number = Integer.valueOf(date[0] + "" + date[1]);

                        // Out-of-range values reset to 01. With the default bounds, "45" becomes
                        // "01/", and "00" also becomes "01/".
                        if (number == 0 || number > firstDateValueCheck) {
                            date[0] = '0';
                            date[1] = '1';
                        }

                        // A complete first field always gets its slash, so typing "1" then "2"
                        // shows "12/".
                        date[2] = '/';
                    }


                    // A slash typed at the start of the second field is dropped.
                    if (date[3] == '/') {
                        date[start] = 0;
                    }

                    // The second field, in slots 3 and 4, gets the same padding and range check
                    // against secondDateValueCheck.
                    if (date[4] == '/') {
                        date[4] = date[3] == '0' ? '1' : date[3];
                        date[3] = '0';
                        date[5] = '/';
                    }

                    if (Character.isDigit(date[3]) && Character.isDigit(date[4])) {
                        int number = Integer.valueOf(date[3] + "" + date[4]);

                        if (number == 0 || number > secondDateValueCheck) {
                            date[3] = '0';
                            date[4] = '1';
                        }

                        date[5] = '/';
                    }

                    // Slashes typed in the last four slots are dropped.
                    if (start >= 6) {

                        if (s.charAt(start) == '/') {
                            date[start] = 0;
                        }
                    }
                }

                if (count == 0) {
                    // Deleting a digit clears its slot, but a deleted separator stays in the
                    // array, so the rewritten text shows it again.
                    if (date[start] != '/') {
                        date[start] = 0;
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs before the date rewrite, so the callback sees the text as typed.
            if (onEditTextChange != null) {
                onEditTextChange.onChange();
            }

            if (isDateActionType) {
                // The watcher is removed during the replace so its own rewrite does not re-enter
                // it.
                removeTextChangedListener(this);
                s.replace(0, s.length(), dateArrayToString());
                addTextChangedListener(this);
            }

            // The props always get the final, rewritten text.
            inputProps.setText(s.toString());

            if (needTextChangeEvent) {
                GlobalBus.fireEvent(inputProps.getEvent(), inputProps.getEngine());
            }


        }
    };

    /**
     * A null or unknown action type falls back to plain text input.
     */
    private void setType(String actionType) {
        inputType = InputType.TYPE_CLASS_TEXT;
        if (actionType != null) {
            switch (actionType) {
                case "number":
                    inputType = InputType.TYPE_CLASS_NUMBER;
                    break;
                case "phone":
                    inputType = InputType.TYPE_CLASS_PHONE;
                    break;
                case "email":
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    break;
                case "date":
                    inputType = InputType.TYPE_CLASS_DATETIME;
                    break;
            }
        }
        setInputType(inputType);
    }

    private void setEnabledState(boolean enabled) {
        this.setEnabled(enabled);
    }

    private boolean checkEnabledCondition(String guard) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(guard, inputProps.getEngine());
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only losing focus acts: it fires the focus-out event if the props define one, then hides
        // the soft keyboard.
        if (!hasFocus) {
            GlobalBus.fireEventWhenPresent(inputProps, GlobalBus.TYPE.ON_TEXT_FOCUS_OUT, inputProps.getEngine());
            if (v != null) {
                v.clearFocus();
            }
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter fires the props' enter event when one is present and returns false without passing
        // the key to super.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            GlobalBus.fireEventWhenPresent(inputProps, GlobalBus.TYPE.ON_KEY_ENTER, inputProps.getEngine());
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Registered in the constructor only when enabled is non-null, which this call relies on.
     */
    @Override
    public void onEnabledState() {
        setEnabledState(checkEnabledCondition(enabled.getGuard()));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding with text present empties the field. The props are reset, and the date array is
        // cleared before setText so the watcher's rewrite yields an empty string. setText then
        // runs the watcher, which stores the empty text.
        if (visibility == View.GONE && inputProps.getText() != null && !inputProps.getText().isEmpty()) {
            inputProps.reset();
            if (date != null) {
                clearDateArray();
            }
            setText("");
            // For fields that fire on text change, also reports the hidden state on the bus.
            if (needTextChangeEvent) {
                GlobalBus.fireInVisible(inputProps.getEvent(), inputProps.getEngine());
            }
        }
    }

    /**
     * Keeps the flag in the props, so a view later built from them starts disabled.
     */
    @Override
    public void onForceDisable() {
        setEnabledState(false);
        inputProps.setForceDisable(true);
    }


    public void setInlineError(String error) {
        setError(error);
    }

    public void removeInlineError() {
        setError(null);
    }

    /**
     * Callback run on each text change, before the date rewrite and the props update.
     */
    public interface OnEditTextChange {
        void onChange();
    }

    private OnEditTextChange onEditTextChange;

    public void setOnEditTextChange(OnEditTextChange onEditTextChange) {
        this.onEditTextChange = onEditTextChange;
    }
}
