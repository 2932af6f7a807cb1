package com.zalvovan.uiview.notice;

import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

public class NoticeNetwork {

	private static final String TAG = NoticeNetwork.class.getName();

	public static final String GET_NOTICE_COUNT = "/getNoticeCount";

	/**
	 * 공지사항 리퀘스트 전송.
	 * 
	 * @param url
	 *            분기된 공지사항 뷰 경로.
	 * @param gameCode
	 *            게임 코드.
	 * @param market
	 *            마켓 코드.
	 * @param listener
	 *            응답 리스너.
	 */
	public static void getNoticeCount(final String url, final String gameCode,
			final String market, HttpAsyncTask.HttpAsyncTaskListener listener) {

		Log.d(TAG, "Request noticeCount");

		StringBuffer host = new StringBuffer();
		host.append(url).append("/mobileNotice/").append(gameCode)
				.append(GET_NOTICE_COUNT);
		HttpAsyncTask httpTask = new HttpAsyncTask(host.toString(),
				"POST");

		Map<String, String> params = new HashMap<String, String>();
		params.put("marketType", market);

		httpTask.execute(params, listener);
	}

}
