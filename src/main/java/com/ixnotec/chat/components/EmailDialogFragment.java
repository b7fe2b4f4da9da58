/*
 * Collects an email address in a custom dialog, either typed or picked from the device contacts,
 * and reports the outcome to a listener. `onCreateDialog` inflates the layout, binds the views and
 * wires the buttons and contact icon. It also reads a boolean resource that picks the error style:
 * either the EditText's own error or a separate label with a restyled input box. Positive
 * validates the text, sends the address, then `finish(POSITIVE)`; negative dismisses and sends
 * `finish(NEGATIVE)`. The contact path checks or requests READ_CONTACTS, opens a picker, queries
 * the chosen contact's addresses and fills the field. The current error text lives in
 * `errorMessage` and survives recreation through the saved state.
 */
package com.ixnotec.chat.components;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.ixnotec.chat.R;
import com.ixnotec.util.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * ValidFragment is suppressed because of the listener constructor; a fragment the system recreates
 * goes through the no-argument constructor, so the listener is null then, and each listener call
 * checks for that.
 */
@SuppressLint("ValidFragment")
public class EmailDialogFragment extends DialogFragment {
    /**
     * Bundle key under which the visible error text is saved across recreation.
     */
    private static final String ERROR_MESSAGE_KEY = "ERROR_MESSAGE_KEY";
    public static final String TAG = EmailDialogFragment.class.getSimpleName();
    private EmailDialogFragmentListener emailDialogFragmentListener;
    private AlertDialog alertDialog;
    // Contacts Icon
    private ImageView imgContact;
    /**
     * Request codes that `onActivityResult` and `onRequestPermissionsResult` match to tell the
     * contact-pick and permission answers apart.
     */
    private static final int PICK_CONTACT = 101;
    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 201;

    private EditText txtEmailId;
    private Button btnPositive;
    private Button btnNegative;

    private TextView lblError;
    private RelativeLayout container;
    /**
     * True means errors use `EditText.setError`; false means they use `lblError` with error
     * colours on the input box.
     */
    private boolean showErrorInDialog;
    /**
     * Null while no error is shown; saved in `onSaveInstanceState` and shown again in
     * `onActivityCreated`.
     */
    private String errorMessage;

    /**
     * Source-only marker on the argument of `finish`; the values this class passes are POSITIVE
     * and NEGATIVE.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Event {
    }

    public static final int POSITIVE = 1011;
    public static final int NEGATIVE = 1012;

    public EmailDialogFragment() {
        // Leaves the listener null, so the dialog still works but reports nothing.
        this(null);
    }

    public EmailDialogFragment(EmailDialogFragmentListener emailDialogFragmentListener) {
        this.emailDialogFragmentListener = emailDialogFragmentListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.EmailAlertDialogTheme_EmailDialogTheme);

        // Inflated with no parent because the dialog, not a view group, hosts this layout.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_email, null);
        builder.setView(view);

        // Views must be bound before the calls below, which all use them.
        initUIComponents(view);
        contactsIconVisibilityCheck();
        setContactListener(getContactListener());
        alertDialog = builder.create();
        setButtonsListeners();
        // Must be read before `setEmailTextBoxWatcher`, which decides from it whether to add a
        // watcher; the button listeners set above read it only when clicked.
        showErrorInDialog = this.getContext().getResources().getBoolean(R.bool.showDefaultEmailErrorMessage);
        // Requested before the dialog is shown, which is when window features can still be set, so
        // no title area appears.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setEmailTextBoxWatcher();
        // The transparent window background lets the layout's own background and shape show.
        alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        return alertDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On recreation the saved error is shown again, if there was one; on a fresh start the
        // label is hidden and the box gets normal styling.
        if (savedInstanceState != null) {
            String errorMessage = savedInstanceState.getString(ERROR_MESSAGE_KEY);
            if (errorMessage != null) {
                showError(errorMessage);
            }
        } else {
            hideErrorUi();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only when set, so a missing key on restore means no error was showing.
        if (errorMessage != null) {
            outState.putString(ERROR_MESSAGE_KEY, errorMessage);
        }
    }

    private void setEmailTextBoxWatcher() {
        // Only label mode adds the watcher: any edit while the label is visible clears the error.
        if (!showErrorInDialog) {
            txtEmailId.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (lblError.getVisibility() == View.VISIBLE) {
                        hideEmailTextBoxError();
                    }
                }
            });
        }
    }

    private void setButtonsListeners() {
        InstrumentationCallbacks.setOnClickListenerCalled(btnPositive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old error is cleared first so that a failed validation shows only the new
                // message.
                hideEmailTextBoxError();
                onPositiveButtonClick();
            }
        });
        InstrumentationCallbacks.setOnClickListenerCalled(btnNegative, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener hears `finish(NEGATIVE)`.
                dismiss();
                if (emailDialogFragmentListener != null) {
                    emailDialogFragmentListener.finish(NEGATIVE);
                }
            }
        });
    }

    private void initContainerTouchListener() {
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showError(null);
                return false;
            }
        });
    }

    private void showError(String text) {
        // Stored before displaying so a rotation can restore it; in dialog mode `showError(null)`
        // clears the EditText error.
        errorMessage = text;
        if (showErrorInDialog) {
            txtEmailId.setError(text);
        } else {
            showErrorUi(text);
        }
    }

    private void showErrorUi(String text) {
        if (View.GONE == lblError.getVisibility()) {
            // The label is made visible only if it was GONE, and then it gets the text and an
            // accessibility announcement.
            lblError.setVisibility(View.VISIBLE);
        }
        lblError.setText(text);
        lblError.sendAccessibilityEvent(8);
        lblError.announceForAccessibility(text);
        // The error colour and background replace the normal ones; `hideErrorUi` puts the normal
        // ones back.
        txtEmailId.setTextColor(getResources().getColor(R.color.txt_error_dialog_email_id));
        Drawable bgEditTextError = getContext().getResources().getDrawable(R.drawable.bg_email_dialog_text_input_error);
        txtEmailId.setBackgroundDrawable(bgEditTextError);
    }

    private void contactsIconVisibilityCheck() {
        boolean isShowContactIcon = getResources().getBoolean(R.bool.email_dialog_contacts_icon);
        // The resource flag only hides the icon; its click listener is still attached but a GONE
        // view gets no clicks.
        if (!isShowContactIcon) {
            imgContact.setVisibility(View.GONE);
        }
    }

    @NonNull
    private View.OnClickListener getContactListener() {
        return contactListener;
    }

    /**
     * A contact click clears any error and then starts the permission check, which leads to the
     * contact picker.
     */
    View.OnClickListener contactListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideEmailTextBoxError();
            checkPermissionToReadUserContacts();
        }
    };

    private void initUIComponents(View view) {
        txtEmailId = (EditText) view.findViewById(R.id.txt_dialog_email);
        imgContact = (ImageView) view.findViewById(R.id.img_dialog_contact);
        container = (RelativeLayout) view.findViewById(R.id.container_email_dialog);
        btnPositive = (Button) view.findViewById(R.id.btn_dialog_email_positive);
        btnNegative = (Button) view.findViewById(R.id.btn_dialog_email_negative);
        lblError = (TextView) view.findViewById(R.id.lbl_dialog_error);
    }

    private void setContactListener(View.OnClickListener contactListener) {
        InstrumentationCallbacks.setOnClickListenerCalled(imgContact, contactListener);
    }

    private void hideEmailTextBoxError() {
        // Clearing the stored text as well means a later rotation does not bring the error back.
        errorMessage = null;
        if (showErrorInDialog) {
            txtEmailId.setError(null);
        } else {
            hideErrorUi();
        }
    }

    private void hideErrorUi() {
        // Empties and hides the label and restores the normal text colour and background,
        // whichever error mode is set.
        lblError.setText("");
        lblError.setVisibility(View.GONE);
        txtEmailId.setTextColor(getResources().getColor(R.color.txt_dialog_email_id));
        Drawable bg = getContext().getResources().getDrawable(R.drawable.bg_email_dialog_text_input);
        txtEmailId.setBackgroundDrawable(bg);
    }

    private void setOnShowListener(final AlertDialog alertDialog) {
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                updatePositiveButtonClickListener(alertDialog);
                Button button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                InstrumentationCallbacks.setOnClickListenerCalled(button, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
        });
    }

    private void updatePositiveButtonClickListener(final AlertDialog alertDialog) {
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        InstrumentationCallbacks.setOnClickListenerCalled(button, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideEmailTextBoxError();
                onPositiveButtonClick();
            }
        });
    }

    private void onPositiveButtonClick() {
        // On success the listener gets the address, the dialog is cancelled, then
        // `finish(POSITIVE)` follows, in that order; on failure the error string is shown and the
        // dialog stays open.
        if (Util.validateEmailAddress(txtEmailId.getText().toString())) {
            if (emailDialogFragmentListener != null) {
                emailDialogFragmentListener.emailId(txtEmailId.getText().toString());
            }
            alertDialog.cancel();
            if (emailDialogFragmentListener != null) {
                emailDialogFragmentListener.finish(POSITIVE);
            }
        } else {
            showError(getActivity().getResources().getString(R.string.dialog_txt_email_error));
        }
    }

    private void chooseFromContacts() {
        // The picker's result comes back to `onActivityResult` under PICK_CONTACT.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only successful results with the PICK_CONTACT code are handled; a cancelled pick does
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case (PICK_CONTACT):
                    processContactForEmail(data);
                    break;

            }
        }

    }
    private void processContactForEmail(Intent data) {
        Cursor emailCursor = null;
        try {
            // Any exception while querying or reading, including from a null cursor, is logged
            // here, and the finally block closes the cursor on every path.
            emailCursor = getEmailContentUriCursor(data);
            List<String> emailAddresses = getEmailsFromCursor(emailCursor);

            // One address fills the field directly, two or more open a chooser, and none shows a
            // toast.
            if (emailAddresses.size() == 1) {
                updateEmailTextBox(emailAddresses.get(0));
            } else if (emailAddresses.size() > 1) {
                onMultipleEmailIds(emailAddresses);
            } else {
                onEmptyEmailList();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to get email data", ex);
        } finally {
            closeCursor(emailCursor);
        }
    }

    private void onEmptyEmailList() {
        Toast.makeText(getActivity(), R.string.no_email_address_for_contacts, Toast.LENGTH_SHORT).show();
    }

    private void onMultipleEmailIds(final List emailAddresses) {
        showEmailList(emailAddresses, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                // The position indexes the same list that `showEmailList` turned into the item
                // array, so item 1 maps to `emailAddresses.get(1)`.
                updateEmailTextBox((String) emailAddresses.get(position));
            }
        });
    }

    private void closeCursor(Cursor emailCursor) {
        if (emailCursor != null) {
            emailCursor.close();
        }
    }

    private void updateEmailTextBox(String email) {
        // A null or empty address shows a toast and leaves the field as it was.
        if (TextUtils.isEmpty(email)) {
            onEmailError();
        } else {
            txtEmailId.setText(email);
        }
    }

    private void onEmailError() {
        Toast.makeText(getActivity(), R.string.dialog_email_contact_error_message, Toast.LENGTH_LONG).show();
    }

    private List<String> getEmailsFromCursor(Cursor emailCursor) {
        List<String> emailAddresses = new ArrayList<String>();
        // The column index is looked up once, and each row then adds one address in cursor order.
        int emailIdx = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
        while (emailCursor.moveToNext()) {
            emailAddresses.add(emailCursor.getString(emailIdx));
        }
        return emailAddresses;
    }

    @Nullable
    private Cursor getEmailContentUriCursor(Intent data) {
        Cursor emailCursor;
        Uri result = data.getData();
        // The last path segment of the picked contact's URI is the contact id, which selects the
        // Email rows with that CONTACT_ID.
        String id = result.getLastPathSegment();
        emailCursor = getActivity().getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                new String[]{id}, null);
        return emailCursor;
    }

    public void checkPermissionToReadUserContacts() {
        // With the permission already granted the picker opens at once; otherwise the user's
        // answer arrives in `onRequestPermissionsResult`.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_PERMISSIONS_REQUEST);
        } else {
            chooseFromContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {
            // Exactly one granted result opens the picker; a denial or an empty result array shows
            // a toast.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseFromContacts();
            } else {
                Toast.makeText(getActivity(), R.string.msg_read_contacts_permissions_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showEmailList(final List<String> emailAddresses, final DialogInterface.OnClickListener okListener) {
        final AlertDialog.Builder customDialog = new AlertDialog.Builder(getActivity());
        customDialog.setTitle(R.string.dialog_email_list_title);
        // The list becomes an item array, and tapping an item calls `okListener` with its index.
        customDialog.setItems(emailAddresses.toArray(new String[emailAddresses.size()]), okListener);
        AlertDialog dialog = customDialog.create();
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained fragment the dismiss message is cleared, so tearing down the view does
        // not send the dialog's dismiss callback.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    //region Interface

    public interface EmailDialogFragmentListener {
        /**
         * Receives the validated address before `finish(POSITIVE)` is sent.
         */
        void emailId(String responseText);

        void finish(@Event int event_name);
    }

    //endregion
}
