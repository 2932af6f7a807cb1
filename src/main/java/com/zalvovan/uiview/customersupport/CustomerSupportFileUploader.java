/*
 * Lets a page in a WebView pick an image from the device and upload it as a multipart/form-data
 * POST, then reports the outcome to a JavaScript function the page named. The page calls
 * openFileChooser, which stores the target url, form parameters, restrictions and callback name in
 * fields and launches a document picker under the request code. The chosen Uri is then handed to
 * executeUpload, which reads the file's name, size and MIME type, runs checkRestrictions, and runs
 * uploadImage off the main thread. Every outcome either calls callJSCallback or shows an alert,
 * and both paths end in resetMetaData, so openFileChooser must be called again before each upload.
 */
package com.zalvovan.uiview.customersupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.zalvovan.Log;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSupportFileUploader {

    private static final String TAG = "JavascriptInterface";

    private WebView webView;
    private String callback;
    private Activity activity;
    private CustomerSupportDialog dialog;
    /**
     * Request code passed to startActivityForResult, so the activity can tell this picker's result
     * from others.
     */
    private int code;

    /**
     * Compared directly against size, which comes from the provider's SIZE column in bytes.
     */
    private int maxSize;
    private int maxCount;
    private String mimeType;
    private String displayName;
    /**
     * Only the value "N" (any case) matters: it sends restriction failures to the page callback
     * instead of showing an alert.
     */
    private String restrictionsAlertYn;
    private int size;
    private String url;

    private Map<String, Object> parameters;
    private List<Object> extensions;

    /**
     * The same boundary goes in the Content-Type header and between the body parts, so both must
     * stay in sync.
     */
    private String boundary = "---Boundary" + "geZyfYwdYGqLKZ" + "--";

    public CustomerSupportFileUploader(Activity activity, CustomerSupportDialog dialog, WebView webView, int code) {
        this.activity = activity;
        this.dialog = dialog;
        this.webView = webView;
        this.code = code;
    }

    @JavascriptInterface
    public void openFileChooser(String url, String params, String options, final String callback) {
        Log.v(TAG, "openFileChooser For For Android 4.4+");
        this.url = url;
        try {
            parameters = Utils.toMap(new JSONObject(params));

            JSONObject jsonObject = new JSONObject(options);
            extensions = Utils.toList(jsonObject.getJSONArray("extensions"));
            // optInt yields 0 when the key is absent, and a maxSize of 0 makes every file with an
            // allowed extension fail the size check.
            maxSize = jsonObject.optInt("maxSize");
            maxCount = jsonObject.optInt("maxCount");
            restrictionsAlertYn = jsonObject.optString("restrictionsAlertYn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.callback = callback;

        openSelectImage();
    }

    public void openSelectImage() {
        if (activity == null) {
            Log.e(TAG, "activity is null");
            return;
        }
        // Asks only for openable image content and grants read access to the returned Uri.
        Intent fileintent = new Intent();
        fileintent.addCategory(Intent.CATEGORY_OPENABLE);
        fileintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fileintent.setType("image/*");
        // ACTION_OPEN_DOCUMENT exists only from API 19, so older devices fall back to
        // ACTION_GET_CONTENT.
        if (Build.VERSION.SDK_INT < 19) {
            fileintent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            fileintent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        activity.startActivityForResult(fileintent, code);
    }

    public void executeUpload(final Uri uri) {
        if (uri == null) {
            Log.w(TAG, "uri is null");
            return;
        }
        // Must run before checkRestrictions, which reads the mimeType and size it fills in.
        setMetaData(uri);
        if (checkRestrictions()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    uploadImage(uri);
                }
            };
            // Network I/O may not run on the main thread, so the upload goes to the shared pool,
            // or to a new thread when no pool is available.
            ThreadPoolExecutor threadPoolExecutor = ThreadPoolManager.getInstance().getThreadPool();
            if (threadPoolExecutor == null) {
                new Thread(task).start();
            } else {
                threadPoolExecutor.execute(task);
            }
        }
    }

    /**
     * Body order is: each parameter part, the file part header, the raw file bytes, a CRLF, then
     * the closing boundary with its trailing dashes.
     */
    public void uploadImage(Uri uri) {

        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "url is null or empty");
            return;
        }

        try {
            URL connectUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream os = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
            os.writeBytes(getParamString());

            // The file part is written only when a read-only descriptor can be opened.
            ParcelFileDescriptor parcelFileDescriptor =
                    activity.getContentResolver().openFileDescriptor(uri, "r");

            if (parcelFileDescriptor != null) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                if (fileDescriptor != null) {

                    os.writeBytes(getFileString(uri));

                    FileInputStream is = new FileInputStream(fileDescriptor);
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    // Copies in 1024-byte chunks until read returns -1 at end of stream; a
                    // 2500-byte file goes as 1024, 1024 and 452 bytes.
                    int bytesRead = is.read(buffer, 0, bufferSize);

                    while (bytesRead > 0) {
                        os.write(buffer, 0, bytesRead);
                        bytesRead = is.read(buffer, 0, bufferSize);
                    }

                    os.writeBytes("\r\n");
                    is.close();
                    os.writeBytes("--");
                    os.writeBytes(boundary);
                    os.writeBytes("--");
                    os.writeBytes("\r\n");
                }
            }

            os.flush();
            os.close();

            // Reading the response code completes the request. Error codes (400 and up) are read
            // from the error stream, because getInputStream throws for them.
            int resCode = conn.getResponseCode();
            if (resCode >= 200) {

                InputStream in = resCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
                StringBuilder sb = new StringBuilder();
                if (in != null) {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                    String line;
                    // Response lines are joined without line breaks before being passed to the
                    // page.
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    rd.close();
                }
                conn.getResponseMessage();
                callJSCallback(String.valueOf(resCode), sb.toString());
            }
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            callJSCallback(String.valueOf(-1), e.toString());
        }
    }

    /**
     * Builds one part per parameter, with the value turned to text by append; an entry id=7
     * becomes the boundary line, a Content-Disposition line naming id, a blank line, then 7.
     */
    private String getParamString() {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            sb.append("--");
            sb.append(boundary);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"");
            sb.append(entry.getKey());
            sb.append("\"");
            sb.append("\r\n\r\n");
            sb.append(entry.getValue());
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /**
     * The file goes under the field name files, using the display name and MIME type read by
     * setMetaData; the blank line ends the part headers.
     */
    private String getFileString(Uri uri) {
        return "--" +
                boundary +
                "\r\n" +
                "Content-Disposition: form-data; name=\"files\"; filename=\"" + displayName + "\"" +
                "\r\n" +
                "Content-Type:" + mimeType +
                "\r\n" +
                "\r\n";
    }

    /**
     * WebView calls must happen on its UI thread, hence post; JSONObject.quote makes result a
     * valid JavaScript string literal.
     */
    public void callJSCallback(final String code, final String result) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + callback + "('" + code + "', " + JSONObject.quote(result) + ")");
                    // Runs after loadUrl inside the same Runnable, so callback is still set when
                    // the script string is built.
                    resetMetaData();
                }
            });
        }
    }

    private void setMetaData(Uri uri) {
        Cursor cursor = null;
        String[] columns = {
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE,
                DocumentsContract.Document.COLUMN_MIME_TYPE
        };
        // This six-argument query overload exists only from API 16; on older versions the cursor
        // stays null and the metadata fields keep their values.
        if (Build.VERSION.SDK_INT >= 16) {
            cursor = activity.getContentResolver().query(uri, columns, null, null, null, null);
        }
        try {
            // Only the first row is read; an empty cursor leaves the fields unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                size = cursor.getInt(cursor.getColumnIndex(OpenableColumns.SIZE));
                mimeType = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE));
                Log.v(TAG, displayName + ":" + mimeType + ":" + size);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Passes only when the MIME type maps to an extension found in the list, ignoring case, and
     * size is above 0 and no larger than maxSize. For example, image/png maps to png, which is
     * allowed by ["PNG"], and size 1000 with maxSize 5000 passes.
     */
    private boolean checkRestrictions() {
        if (!TextUtils.isEmpty(mimeType)) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String extension = mimeTypeMap.getExtensionFromMimeType(mimeType);
            if (extension != null && extensions != null && extensions.size() > 0) {
                for (Object extensionObj : extensions) {
                    if (extension.equalsIgnoreCase(String.valueOf(extensionObj))) {
                        if (maxSize > 0 && size > 0 && maxSize >= size) {
                            return true;
                        }

                        // A size failure reports code 210 to the callback, which also resets
                        // state, instead of alerting.
                        if (!TextUtils.isEmpty(restrictionsAlertYn) && restrictionsAlertYn.equalsIgnoreCase("N")) {
                            callJSCallback(String.valueOf(210), "file size error");
                            return false;
                        }
                        // The app's string is the default; a non-empty string from the dialog's
                        // resource context replaces it, and a lookup miss there keeps the default.
                        String strSizeMessage = activity.getResources().getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_upload_size_error"));
                        if (dialog != null) {
                            Context resContext = dialog.getResourceContext();
                            if (resContext != null) {
                                try {
                                    String strChecked = resContext.getString(Utils.getStringId(resContext, "nm_customersupport_upload_size_error"));
                                    if (!TextUtils.isEmpty(strChecked)) {
                                        strSizeMessage = strChecked;
                                    }
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        webView.loadUrl("javascript:alert('" + strSizeMessage + "')");
                        resetMetaData();
                        return false;
                    }
                }
            }
        }

        // Reached when the MIME type is empty, has no known extension, the list is empty, or
        // nothing matches; these report code 310.
        if (!TextUtils.isEmpty(restrictionsAlertYn)) {
            if (restrictionsAlertYn.equalsIgnoreCase("N")) {
                callJSCallback(String.valueOf(310), "file extension error");
                return false;
            }
        }
        String strExtensionMessage = activity.getResources().getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_upload_extension_error"));
        if (dialog != null) {
            Context resContext = dialog.getResourceContext();
            if (resContext != null) {
                try {
                    String strChecked = resContext.getString(Utils.getStringId(resContext, "nm_customersupport_upload_extension_error"));
                    if (!TextUtils.isEmpty(strChecked)) {
                        strExtensionMessage = strChecked;
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        webView.loadUrl("javascript:alert('" + strExtensionMessage + "')");
        resetMetaData();
        return false;
    }

    /**
     * After a reset, url is null, so uploadImage returns early, and extensions is null, so
     * checkRestrictions fails until openFileChooser runs again.
     */
    private void resetMetaData() {
        url = null;
        parameters = null;
        extensions = null;

        maxSize = -1;
        maxCount = -1;

        callback = null;

        displayName = null;
        size = 0;
        mimeType = null;
    }


}
