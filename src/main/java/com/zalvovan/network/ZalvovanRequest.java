/*
 * Volley string request with per-request headers, priority, body and content type, whose response
 * parsing also inflates raw-deflate bodies. parseNetworkResponse produces the text and
 * deliverResponse passes it to the listener. The body and content type come from setters called
 * after construction and are read when Volley sends the request.
 */
package com.zalvovan.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ZalvovanRequest extends Request<String> {
    private static final String TAG = ZalvovanRequest.class.getCanonicalName();
    private Priority priority;
    private Map<String, String> headers;
    private Response.Listener<String> listener;
    private byte[] body;
    private String contentType;
    private String charSet;

    public ZalvovanRequest(int method, String url, Priority priority, Map<String, String> headers,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.priority = priority;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // A missing response or header map is treated as a parse error rather than an empty
        // success.
        if (response == null || response.headers == null) {
            return Response.error(new ParseError(response));
        }

        if (response.data != null && response.data.length > 0) {
            String encoding = response.headers.get("Content-Encoding");
            // Only the exact value "deflate" is inflated; any other encoding falls through to
            // charset decoding.
            if (!TextUtils.isEmpty(encoding) && encoding.equals("deflate")) {
                // 압축 해제.
                try {
                    ByteArrayOutputStream deflated = new ByteArrayOutputStream();
                    // nowrap true expects raw deflate data with no zlib header or checksum.
                    final Inflater inflater = new Inflater( true );
                    inflater.setInput(response.data);

                    byte[] buffer = new byte[1024];
                    // Inflates 1024 bytes at a time until the stream ends. A pass that produces
                    // nothing while the inflater wants more input or a dictionary means the data
                    // is cut short or cannot be inflated; it is reported as a parse error instead
                    // of looping forever.
                    for(;;)
                    {
                        final int size = inflater.inflate(buffer);
                        deflated.write(buffer, 0, size);
                        if (inflater.finished()) {
                            break;
                        }
                        if (size == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                            return Response.error(new ParseError(response));
                        }
                    }

                    // The inflated bytes are decoded with the platform's default charset, not the
                    // response's charset.
                    return Response.success(new String(deflated.toByteArray()), HttpHeaderParser.parseCacheHeaders(response));
                } catch (DataFormatException e) {
                    e.printStackTrace();
                    return Response.error(new ParseError(response));
                }
            }

            try {
                // The charset comes from the Content-Type header, or UTF-8 when the header names
                // none.
                String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return Response.error(new ParseError(response));
            }
        }

        // An empty or absent body succeeds as an empty string.
        return Response.success("", HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public Priority getPriority() {
        // A null priority falls back to Volley's default.
        if (priority == null) {
            return super.getPriority();
        } else {
            return priority;
        }
    }

    @Override
    public String getBodyContentType() {
        // Both values must be set to override the default; e.g. application/json and UTF-8 give
        // "application/json; charset=UTF-8".
        if (TextUtils.isEmpty(contentType) || TextUtils.isEmpty(charSet)) {
            return super.getBodyContentType();
        }

        return contentType + "; charset=" + charSet;
    }

    public void setBodyContentType(String contentType, String charSet) {
        this.contentType = contentType;
        this.charSet = charSet;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Null until setBody is called.
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
