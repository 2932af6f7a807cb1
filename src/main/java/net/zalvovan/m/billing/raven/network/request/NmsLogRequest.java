/*
 * Sends one POST, whose only form field is the given text under the key body, to a fixed URL
 * through a NetworkThread on a caller-supplied executor, and only logs the outcome. setParameters
 * builds the map that send hands to the thread and that the completion callback prints, so it has
 * to run before send.
 */
package net.zalvovan.m.billing.raven.network.request;

import com.zalvovan.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;

public class NmsLogRequest {
    private static final String TAG = "NMSLOG";

    private Map<String, String> content;
    private String url;

    public NmsLogRequest(String url) {
        this.url = url;
    }

    public void setParameters(String body) {
        content = new HashMap<>();
        content.put("body", body);
    }

    public boolean send(ThreadPoolExecutor executor) {
        NetworkCallback callback = new NetworkCallback() {
            @Override
            public void onReceive(int result, String data) {
                // Success needs both a zero result and a non-null response; any other combination
                // is logged as a failure.
                if (result == 0 && data != null) {
                    Log.d(TAG, "nmslog send success : " + content.toString());
                } else {
                    Log.d(TAG, "nmslog send fail : " + content.toString());
                }
            }
        };

        NetworkEnvironment environment = new NetworkEnvironment(url, "POST");
        NetworkThread thread = new NetworkThread(environment, executor, callback);
        thread.start(content);
        return true;
    }

}
