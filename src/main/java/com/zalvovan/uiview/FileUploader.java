/*
 * Lets a web page upload one user-picked image to a server as a multipart/form-data POST. Page
 * JavaScript calls openFileChooser with a target URL, form fields and restriction JSON. These are
 * kept in fields, and the system picker is started with this instance's request code. The host
 * activity hands the picked Uri to executeUpload, which reads the file's name, size and MIME type,
 * checks them against the restrictions and posts the file on a worker thread. The outcome goes
 * back to the page's named JavaScript function on the UI thread, after which the per-request
 * fields are cleared.
 */
package com.zalvovan.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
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
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {
	private static final String TAG = "JavascriptInterface";
	private Activity activity;
	private WebView webView;
	/**
	 * Request code given to startActivityForResult, so the picker's result can be told apart from
	 * other results in the activity.
	 */
	private int code;
	private String url;
	private Map<String, Object> parameters;
	private List<Object> extensions;
	/**
	 * Compared against the provider-reported byte size; a value of zero or less makes every file
	 * fail the size check.
	 */
	private int maxSize;
	private int maxCount;
	/**
	 * A value of "N" (any case) reports restriction failures through the callback; any other value
	 * shows a JavaScript alert instead.
	 */
	private String restrictionsAlertYn;
	private String callback;
	private String displayName;
	private int size;
	private String mimeType;
	/**
	 * Separates the multipart parts: each part opens with "--" plus this value, and the body ends
	 * with "--" plus this value plus "--".
	 */
	private String boundary = "---BoundarygeZyfYwdYGqLKZ--";

	public FileUploader(Activity activity, WebView webView, int code) {
		this.activity = activity;
		this.webView = webView;
		this.code = code;
	}

	/**
	 * Called from page JavaScript on the WebView bridge thread. "extensions" is required
	 * (getJSONArray throws without it), while maxSize, maxCount and restrictionsAlertYn fall back
	 * to 0 or "". A JSON error is only printed, so fields after the failing step keep their old
	 * values, and the picker still opens.
	 */
	@JavascriptInterface
	public void openFileChooser(String url, String parameters, String restrictions, String callback) {
		Log.v(TAG, "openFileChooser For For Android 4.4+");

		this.url = url;
		try {
			this.parameters = Utils.toMap(new JSONObject(parameters));

			JSONObject jsonObject = new JSONObject(restrictions);
			this.extensions = Utils.toList(jsonObject.getJSONArray("extensions"));
			this.maxSize = jsonObject.optInt("maxSize");
			this.maxCount = jsonObject.optInt("maxCount");
			this.restrictionsAlertYn = jsonObject.optString("restrictionsAlertYn");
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

		Intent i = new Intent();
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.setType("image/*");
		// ACTION_OPEN_DOCUMENT exists from API 19; older devices use ACTION_GET_CONTENT.
		if (Build.VERSION.SDK_INT < 19)
		{
			i.setAction(Intent.ACTION_GET_CONTENT);
		}
		else
		{
			i.setAction(Intent.ACTION_OPEN_DOCUMENT);
		}
		activity.startActivityForResult(i, code);
	}

	/**
	 * Metadata must be read first because checkRestrictions uses mimeType and size. The network
	 * work runs off the calling thread, on a new thread when the pool manager returns no executor.
	 */
	public void executeUpload(final Uri uri) {
		setMetaData(uri);
		if (checkRestrictions()) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					uploadImage(uri);
				}
			};

			ThreadPoolExecutor executor = ThreadPoolManager.getInstance().getThreadPool();
			if (executor == null) {
				new Thread(task).start();
			} else {
				executor.execute(task);
			}
		}
	}

	/**
	 * Writes the form fields, then the file part header, then the raw bytes in 1024-byte chunks, a
	 * CRLF and the closing boundary. A malformed URL is only printed, with no callback; any other
	 * IOException reports code "-1" and the exception text.
	 */
	public void uploadImage(Uri uri) {
		try {
			URL connectUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
			dos.writeBytes(getParamString());

			ParcelFileDescriptor parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(uri, "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

			dos.writeBytes(getFileString(uri));
			FileInputStream fileInputStream = new FileInputStream(fileDescriptor);

			int maxBufferSize = 1024;
			int bufferSize = maxBufferSize;

			byte[] buffer = new byte[bufferSize];
			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			// read returns -1 at end of stream, which ends the loop.
			while (bytesRead > 0) {
				dos.write(buffer, 0, bytesRead);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			}
			dos.writeBytes("\r\n");
			fileInputStream.close();
			dos.writeBytes("--");
			dos.writeBytes(boundary);
			dos.writeBytes("--");
			dos.writeBytes("\r\n");
			dos.flush();
			dos.close();

			int responseCode = conn.getResponseCode();
			if (responseCode >= 200) {
				// For statuses of 400 and above the body comes from the error stream; a null
				// stream is replaced by an empty one, so the body is "".
				InputStream stream = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(stream != null ? stream : new ByteArrayInputStream(new byte[0])));
				String response;
				StringBuilder responseBody = new StringBuilder();
				// Lines are joined without separators, so a two-line body "a" and "b" arrives as
				// "ab".
				while ((response = in.readLine()) != null)
				{
					responseBody.append(response);
				}
				in.close();
				conn.getResponseMessage();

				callJSCallback(String.valueOf(responseCode), responseBody.toString());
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
	 * Emits one form-data part per parameter; for example, key "id" with value 7 gives a boundary
	 * line, then Content-Disposition with name="id", a blank line, "7" and a CRLF.
	 */
	private String getParamString() {
		StringBuilder buffer = new StringBuilder();
		Iterator<Map.Entry<String, Object>> iter = parameters.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			buffer.append("--");
			buffer.append(boundary);
			buffer.append("\r\n");
			buffer.append("Content-Disposition: form-data; name=\"");
			buffer.append(entry.getKey());
			buffer.append("\"");
			buffer.append("\r\n\r\n");
			buffer.append(entry.getValue());
			buffer.append("\r\n");
		}
		return buffer.toString();
	}

	/**
	 * The blank line after Content-Type ends the part headers, so the file bytes written next form
	 * the part body.
	 */
	private String getFileString(Uri uri) {
		String start = "--" + boundary + "\r\n";
		String content = "Content-Disposition: form-data; name=\"files\"; filename=\"" + this.displayName + "\"" + "\r\n";
		String contentType = "Content-Type:" + this.mimeType + "\r\n";
		String end = "\r\n";
		return start + content + contentType + end;
	}

	/**
	 * 웹뷰에서 등록한 콜백으로 돌아가는 메소드
	 * @param code
	 * @param data
	 **/
	public void callJSCallback(final String code, final String data) {
		// WebView methods must run on the UI thread, hence the post; JSONObject.quote turns both
		// values into JavaScript string literals. For example, code "200" and data "ok" give
		// callback("200", "ok").
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(code) + ", " + JSONObject.quote(data) + ")");
				resetMetaData();
			}
		});
	}

	/**
	 * 메타 데이터 설정 (파일 이름, 파일 사이즈, 파일 유형) 메서드
	 * @param uri
	 */
	@SuppressLint("NewApi")
	private void setMetaData(Uri uri) {
		// If the cursor is null or empty, the fields keep their previous values, which after a
		// reset are null and 0 and so fail checkRestrictions.
		String[] projection = { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "mime_type" };
		Cursor returnCursor = activity.getContentResolver().query(uri, projection, null, null, null, null);

		try {
			if (returnCursor != null && returnCursor.moveToFirst()) {
				this.displayName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				this.size = returnCursor.getInt(returnCursor.getColumnIndex(OpenableColumns.SIZE));
				this.mimeType = returnCursor.getString(returnCursor.getColumnIndex("mime_type"));
				Log.v(TAG, displayName + ":" + mimeType + ":" + size);
			}
		} finally {
			if (returnCursor != null) {
				returnCursor.close();
			}
		}
	}

	private boolean checkRestrictions() {
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		// Maps the MIME type to an extension, for example "image/jpeg" to "jpg", which is matched
		// case-insensitively against the allowed list.
		String extension = mime.getExtensionFromMimeType(mimeType);

		// A missing or empty extension list rejects every file; this failure reports code 310.
		if (this.extensions == null || this.extensions.size() <= 0 || !existExtension(extension)) {
			if (TextUtils.isEmpty(restrictionsAlertYn) == false && restrictionsAlertYn.equalsIgnoreCase("N")) {
				callJSCallback(String.valueOf(310), "file extension error");
				return false;
			} else {
				String message = activity.getResources().getString(Utils.getStringId(activity.getApplicationContext(), "nm_uiview_upload_extension_error"));
				webView.loadUrl("javascript:alert('" + message + "')");
				resetMetaData();
				return false;
			}
		}

		// Example: maxSize 1048576 and size 2000000 fails and reports code 210, as does a provider
		// size of 0.
		if (this.maxSize <= 0 || this.size <= 0 || (this.size > this.maxSize)) {
			if (TextUtils.isEmpty(restrictionsAlertYn) == false && restrictionsAlertYn.equalsIgnoreCase("N")) {
				callJSCallback(String.valueOf(210), "file size error");
				return false;
			} else {
				String message = activity.getResources().getString(Utils.getStringId(activity.getApplicationContext(), "nm_uiview_upload_size_error"));
				webView.loadUrl("javascript:alert('" + message + "')");
				resetMetaData();
				return false;
			}
		}

		return true;
	}

	private boolean existExtension(String extension) {
		for (Object obj : this.extensions) {
			if (String.valueOf(obj).equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * maxSize and maxCount become -1, so the checks reject files until openFileChooser sets new
	 * restrictions.
	 */
	private void resetMetaData() {
		this.url = null;
		this.parameters = null;
		this.extensions = null;
		this.maxSize = -1;
		this.maxCount = -1;
		this.callback = null;
		this.displayName = null;
		this.size = 0;
		this.mimeType = null;
	}
}
