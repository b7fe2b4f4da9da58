/*
 * Wraps a content Uri the customer picked so it can be checked and uploaded. getFile asks the
 * content resolver for the display name and size, falling back to the Uri's last path segment and
 * 0. FileManager compares the extension with a fixed lower-case list and the size with a limit in
 * megabytes from resources. uploadFile posts the raw bytes through the NuanMessaging request
 * queue, and the bytes are read only when the request builds its body, through the Context this
 * File keeps.
 */
package com.ixnotec.chat.upload;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A file the customer picked to send to the agent: its name, size and content.
 */
public class File {

    private final Context context;
    private final Uri uri;
    private final String name;
    private final long size;

    private File(Context context, Uri uri, String name, long size) {
        this.context = context;
        this.uri = uri;
        this.name = name;
        this.size = size;
    }

    public static File getFile(Context context, Uri uri) {
        // These fallbacks stay when the provider returns no cursor or an empty one; a size of 0
        // then passes isValidSize.
        String name = uri.getLastPathSegment();
        long size = 0;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
            }
            cursor.close();
        }
        return new File(context, uri, name, size);
    }

    public String getExtension() {
        // For example "Report.PDF" gives "pdf", "a.tar.gz" gives "gz", a name without a dot gives
        // "" and a name ending in a dot gives "".
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public long getSize() {
        return size;
    }

    /**
     * Checks a file against the types and size the chat accepts, and uploads it to the file server.
     */
    public static class FileManager {

        private static final String UPLOAD_PATH = "/filetransfer/v1/upload";
        private static final List<String> EXTENSIONS = Arrays.asList("pdf", "txt", "doc", "docx", "jpg", "jpeg", "png", "gif");

        public static boolean isValidExtension(String extension) {
            // The match is case-sensitive, so pass getExtension's lower-cased value: "PDF" fails,
            // "pdf" passes.
            return EXTENSIONS.contains(extension);
        }

        public static boolean isValidSize(long size, Context context) {
            // With the resource set to 5 the limit is 5 * 1024 * 1024 = 5,242,880 bytes, and a
            // file of exactly that size passes; the long literals keep the product in long
            // arithmetic so it cannot overflow an int.
            return size <= context.getResources().getInteger(R.integer.max_file_upload_size) * 1024L * 1024L;
        }

        /**
         * Posts the file's bytes; the listener gets the stored name and the upload address.
         */
        public void uploadFile(Activity activity, final File file, final FileUploadResponse.FileUploadResponseListener listener, Response.ErrorListener errorListener) {
            final NuanMessaging nuan = NuanMessaging.getInstance();
            // NuanMessaging must already hold the upload URL, site, engagement and customer ids;
            // only the file name is URI-encoded, and the other values are appended as they are.
            final String url = nuan.getFileUploadURL() + UPLOAD_PATH + "?siteID=" + nuan.getSiteID()
                    + "&engagementID=" + nuan.getEngagementID() + "&customerID=" + nuan.getCustomerID()
                    + "&fileName=" + Uri.encode(file.name);
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The server's fileName is preferred; if the body is not JSON or has no
                        // fileName, the local name is reported instead. Both paths pass the upload
                        // URL.
                        listener.response(new FileUploadResponse(new JSONObject(response).getString("fileName")), url);
                    } catch (JSONException e) {
                        listener.response(new FileUploadResponse(file.name), url);
                    }
                }
            }, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    // The token is read each time the headers are built, so the current token goes
                    // out when the request is sent.
                    headers.put("Authorization", "Bearer " + nuan.getAccessToken());
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/octet-stream";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // The whole file is read into memory when Volley asks for the body, and
                    // try-with-resources closes the stream. A read failure becomes
                    // AuthFailureError because that is the only checked exception getBody may
                    // throw.
                    try (InputStream in = file.context.getContentResolver().openInputStream(file.uri)) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                        return out.toByteArray();
                    } catch (IOException e) {
                        throw new AuthFailureError("File could not be read", e);
                    }
                }
            };
            // Retries are set to 0, so the post is sent once and any failure goes to the error
            // listener.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1));
            nuan.getRequestQueue().add(request);
        }
    }
}
