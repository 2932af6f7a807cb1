/*
 * Posts a purchase registration built from transaction data and hands back a numeric result code
 * plus the raw response. setParameters fills the form map, and send runs it through HttpAsyncTask,
 * whose listener feeds an inner NetworkCallback. That callback turns the transport code into
 * resCode, then posts the user callback to a Handler. The Handler binds to the thread that calls
 * send, so that thread needs a Looper and is the thread on which onRegist runs.
 */
package net.zalvovan.m.billing.raven.network.request;

import android.os.Handler;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistRequest {
    private static final String TAG = "REGIST";

    private OnRegistCallback callback;
    private Map<String, String> content;
    private String url;
    /**
     * Starts at -1 and is overwritten on each response before the posted callback reads it.
     */
    private int resCode;

    public RegistRequest(String url, OnRegistCallback callback) {
        resCode = -1;
        this.url = url;
        this.callback = callback;
    }

    public void setParameters(TransactionData transactionData) {
        content = new HashMap<>();

        // A null transaction yields an empty map. Entries from getParams are written last, so a
        // key such as itemId there replaces the fixed value. An exception partway through keeps
        // the keys already put.
        if (transactionData != null) {
            try {
                content.put("storeType", transactionData.getStoreType());
                content.put("gameCode", transactionData.getGameCode());
                content.put("userType", transactionData.getPlatformCode());
                content.put("userKey", transactionData.getPlatformId());
                content.put("itemId", transactionData.getItemId());
                content.put("worldId", transactionData.getWorldId());
                content.put("modeFlag", transactionData.getModeFlag());

                Map<String, String> params = transactionData.getParams();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        content.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected int parseResult(String resData) {
        // -999 marks that no usable code was found: null or empty text, text that is not a JSON
        // object, or a missing resCode key. For example, a body whose resCode is 0 gives 0.
        int resVal = -999;
        if (resData != null && resData.length() > 0) {
            Log.d(TAG, "server response : " + resData);

            JSONObject json = null;
            try {
                json = new JSONObject(resData);
                if (json.has("resCode")) resVal = json.optInt("resCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resVal;
    }

    public boolean send(ThreadPoolExecutor executor) {
        // Without a callback nothing is sent and false is returned.
        if (callback == null) return false;

        final Handler handler = new Handler();

        final NetworkCallback networkCallback = new NetworkCallback() {

            @Override
            public void onReceive(int result, final String data) {
                // A zero transport code means the body is parsed for resCode; a non-zero code is
                // passed through unchanged.
                if (result == 0) {
                    resCode = parseResult(data);
                } else {
                    resCode = result;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onRegist(resCode, data);
                    }
                });
            }
        };

        HttpAsyncTask task = new HttpAsyncTask(url, "POST");
        task.execute(content, new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(Result result, String response) {
                if (networkCallback != null) networkCallback.onReceive(result.getCode(), response);
            }
        });
        return true;
    }
}
