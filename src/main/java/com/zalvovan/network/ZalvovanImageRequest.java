/*
 * Image request that sends headers supplied by the caller and runs at HIGH priority, so the queue
 * takes it ahead of normal-priority requests.
 */
package com.zalvovan.network;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.Map;

public class ZalvovanImageRequest extends ImageRequest {
    private static final String TAG = ZalvovanImageRequest.class.getCanonicalName();
    private Map<String, String> headers;

    public ZalvovanImageRequest(String url, Map<String, String> headers, Response.Listener<Bitmap> listener,
                                 Response.ErrorListener errorListener) {
        // Max width and height of 0 tell Volley to decode the image at full size; FIT_XY and
        // ARGB_8888 fix the scaling and pixel format.
        super(url, listener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, errorListener);

        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.HIGH;
    }
}
