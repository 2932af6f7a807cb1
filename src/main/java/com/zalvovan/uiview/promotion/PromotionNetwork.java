/*
 * Requests promotion view info with an HTTP GET. The query string is built from the game code, app
 * version, market, user ID and a fixed platform=NMP. The request runs on HttpAsyncTask, and the
 * caller's listener receives the result.
 */
package com.zalvovan.uiview.promotion;

import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PromotionNetwork {
    private static final String TAG = PromotionNetwork.class.getName();

    public static void requestPromotionViewInfo(Context context, String url
                                                        , String userID, HttpAsyncTask.HttpAsyncTaskListener listener) {

		Log.d(TAG, "Request popupInfo");

		StringBuffer host = new StringBuffer();
		// The parameters start with '?', so url is expected to carry no query of its own. Values
		// are inserted as given, without URL encoding.
		host.append(url)
            .append("?gameCode=")
            .append(Configuration.getGameCode())
            .append("&version=")
            .append(Utils.getAppVersion(context))
            .append("&market=")
            .append(Configuration.getMarket())
            .append("&userId=")
            .append(userID)
            .append("&platform=NMP");

		HttpAsyncTask httpTask = new HttpAsyncTask(host.toString(),
				"GET");

		// The params map stays empty because every parameter is already in the URL.
		Map<String, String> params = new HashMap<String, String>();

		httpTask.execute(params, listener);
	}
}
