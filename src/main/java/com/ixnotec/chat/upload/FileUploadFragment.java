/*
 * Lets the customer pick a file, checks its type and size, uploads it and posts a link to the
 * uploaded file into the chat. The upload button opens a system file chooser, and onActivityResult
 * hands the chosen Uri to uploadFile, which validates it through File.FileManager and shows a
 * progress dialog during the upload. On success the response becomes a file URL that
 * sendCustomerMessage sends into the current engagement or uses to start one. On failure the error
 * text is shown, sent to the agent as a system message and logged. The fragment is retained across
 * configuration changes, and onDetach dismisses the dialog.
 */
package com.ixnotec.chat.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.ixnotec.Listener.FragmentPopedListener;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;
import com.ixnotec.chat.Responses.Response;

import java.net.URLEncoder;

public class FileUploadFragment extends Fragment {

    /**
     * Equals "FragmentTransaction", the simple name of that framework class, and is used as the
     * log tag below.
     */
    public static final String TAG = FragmentTransaction.class.getSimpleName();
    /**
     * Matches the chooser's result in onActivityResult; results with any other code are ignored.
     */
    private static final int READ_REQUEST_CODE = 42;

    private ProgressDialog progressDialog;

    private Button btnFileUpload, btnClose;
    private TextView lblLog;

    /**
     * The link sent to chat is built from the response's file name by generateFileUrl.
     */
    private FileUploadResponse.FileUploadResponseListener successListener = new FileUploadResponse.FileUploadResponseListener() {
        @Override
        public void response(FileUploadResponse response, String fileUrl) {
            hideSpinner();
            sendCustomerMessage(generateFileUrl(response));


        }
    };

    /**
     * On failure the spinner is hidden, the user sees the error text in lblLog and the agent gets
     * the same text as a system message.
     */
    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            hideSpinner();

            String err = getString(R.string.file_upload_error_text);
            lblLog.setText(err);
            sendSystemMessageToAgent(err);
            Log.i(TAG, "@@@" + error.toString());
        }
    };

    /**
     * The Bundle goes through setArguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static FileUploadFragment getInstance(Bundle arg) {
        FileUploadFragment fileUploadFragment = new FileUploadFragment();
        fileUploadFragment.setArguments(arg);
        return fileUploadFragment;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance, with its listeners, across rotation so an upload callback
        // still reaches it; only the views are rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.file_upload_fragment, container, false);
        lblLog = (TextView) v.findViewById(R.id.lbl_file_upload_log);
        btnFileUpload = (Button) v.findViewById(R.id.btn_file_upload);
        btnClose = (Button) v.findViewById(R.id.btn_file_close);

        // Listeners are attached to each new view, since onCreateView runs again whenever the view
        // is recreated.
        setButtonListeners();

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismissing here keeps the dialog from outliving the activity it was made with, and
        // clearing the field makes showSpinner build a new one for the next activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void setButtonListeners() {
        InstrumentationCallbacks.setOnClickListenerCalled(btnFileUpload, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getFileChooserIntent();
                // Using the fragment's startActivityForResult brings the result back to this
                // fragment's onActivityResult.
                startActivityForResult(intent, READ_REQUEST_CODE);
            }
        });

        InstrumentationCallbacks.setOnClickListenerCalled(btnClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public void close() {
        // The agent is told first, then the screen closes: the host activity finishes when it is
        // FileUploadActivity, otherwise the host is notified and the back stack popped. In the
        // second case the host must implement FragmentPopedListener or the cast throws
        // ClassCastException.
        sendSystemMessageToAgent("Customer closed file upload window");
        if (getActivity() instanceof FileUploadActivity) {
            getActivity().finish();
        } else {
            ((FragmentPopedListener) getActivity()).fragmentDetached();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @SuppressWarnings("NewApi")
    private Intent getFileChooserIntent() {
        Intent intent;

        // API 18 and below use ACTION_GET_CONTENT; newer versions use the document picker, where
        // CATEGORY_OPENABLE limits results to files that can be opened as streams.
        if (Build.VERSION.SDK_INT <= 18) {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }

        // Any type may be picked here; the extension is checked after the pick.
        intent.setType("*/*");

        return intent;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);
        // A cancelled pick or null result data does nothing.
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri hackUri = resultData.getData();
                uploadFile(hackUri);
            }
        }
    }

    private void uploadFile(Uri hackUri) {
        // Checks run in order, extension first and then size; each failure tells both agent and
        // user and returns before any upload starts.
        File file = File.getFile(getActivity(),
                hackUri);

        if (!File.FileManager.isValidExtension(file.getExtension())) {
            sendSystemMessageToAgent(getString(R.string.msg_file_type_not_allowed));
            toast(R.string.msg_file_type_not_allowed);
            return;
        }

        if (!File.FileManager.isValidSize(file.getSize(), getActivity())) {
            // The message states the limit from the max_file_upload_size integer resource, e.g. a
            // value of 10 makes it end in " 10MB".
            String sizeMessage = getString(R.string.msg_file_too_large) + " "
                    + getResources().getInteger(R.integer.max_file_upload_size) + "MB";
            sendSystemMessageToAgent(sizeMessage);
            toast(sizeMessage);
            return;
        }

        // The spinner is shown before the upload starts, and both listeners hide it.
        showSpinner();
        new File.FileManager().uploadFile(getActivity(), file, successListener, errorListener);
    }

    private void sendSystemMessageToAgent(String message) {
        // The success listener is null so the result is ignored; a failure is only logged.
        NuanMessaging.getInstance().sendSystemMessage(message, null, new OnErrorListener() {
            @Override
            public void onErrorResponse(Response error) {
                Log.i(TAG, "System message not sent");
            }
        });

    }

    private void toast(int msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    private void toast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }


    private void showSpinner() {
        // The dialog is created once, then reused on later uploads.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.file_upload_progress_title));
        }
        progressDialog.show();
    }

    private void hideSpinner() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // hide keeps the dialog object so showSpinner can show it again; onDetach is what
            // dismisses it.
            progressDialog.hide();
        }
    }

    /**
     * For example, site "s1", group "g2" and file "r.pdf" give base +
     * "/chatfiles/s1/r.pdf?site=s1&agentGroup=g2".
     */
    @NonNull
    private String generateFileUrl(FileUploadResponse response) {
        // The file name is URL-encoded, so "a b.pdf" becomes "a+b.pdf". The site ID appears in
        // both the path and the query. The system property "ixnotec.chat.host" points the links at
        // the replacement chat server on this machine, as it does NuanMessaging's hosts.
        return System.getProperty("ixnotec.chat.host", "https://api.vendor.example") + "/chatfiles/" + NuanMessaging.getInstance().getSiteID() + "/" + URLEncoder.encode(response.getFileName()) + "?site=" + NuanMessaging.getInstance().getSiteID() + "&agentGroup=" + NuanMessaging.getInstance().getGroupID();
    }

    public void sendCustomerMessage(String message) {
        NuanMessaging instance = NuanMessaging.getInstance();

        // With an active engagement the link is sent as a file upload message and the outcome
        // shown in lblLog. Without one, the link becomes the initial text of a new engagement when
        // a messaging instance exists, and otherwise nothing is sent.
        if (instance.getEngagementID() != null) {
            instance.sendFileUploadMessage(message, new OnSuccessListener<Response>() {
                @Override
                public void onResponse(Response response) {
                    lblLog.setText(getString(R.string.file_upload_success_text));
                }
            }, new OnErrorListener() {
                @Override
                public void onErrorResponse(Response response) {
                    lblLog.setText(getString(R.string.file_upload_error_text));
                }
            });
        } else if (instance.getMessagingInstance() != null && instance.getEngagementID() == null) {
            instance.getMessagingInstance().setInitialText(message);
            instance.getMessagingInstance().startNewEngagement();
        }
    }


}
