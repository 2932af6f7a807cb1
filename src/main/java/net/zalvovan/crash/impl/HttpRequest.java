/*
 * Describes one HTTP call to a fixed URL and method, and hands it to a background task that
 * carries it out. post queues a body and get adds query parameters to the URL before queuing a
 * call with no body. Both store the callback in listener, which HttpSendTask reads from this
 * object when it runs; results arrive as the shared ErrorResult constants.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class HttpRequest {
	/**
	 * There is one static single-thread executor, so requests from every instance run one after
	 * another in queue order.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	
	final static ErrorResult SUCCESS = new ErrorResult(0, "Success");
	final static ErrorResult FAIL = new ErrorResult(1, "Fail");
	private final static ErrorResult URL_EMPTY = new ErrorResult(65538, "url is null or empty");
	final static ErrorResult TIMEOUT = new ErrorResult(65540, "network timeout occurred");
	final static ErrorResult UNKNOWN_ERROR = new ErrorResult(65537, "unknown error occurred");
	
	String requestUrl;
	String requestMethod;
	String contentType;
	ResponseCallback listener;
	
	URL url;
	HttpURLConnection connection;
	
	public HttpRequest(String reportUrl, String method) {
		new HashMap<String, String>();
		requestUrl = reportUrl;
		requestMethod = method;
		contentType = "application/json; charset=utf-8";
	}
	
	private void sendAsync(byte[] body, RequestType type) {
		HttpSendTask task = new HttpSendTask(this, type, body);
		executor.execute(task);
	}
	
	/**
	 * A null body returns without calling the callback at all, while an empty URL reports the
	 * url-empty result at once on the caller's thread.
	 */
	public final void post(byte[] body, ResponseCallback callback, RequestType type) {
		if(body == null)
			return;
		
		if(TextUtils.isEmpty(requestUrl)) {
			callback.onResponse(new ErrorResult(65538, "url is null or empty"), null, null);
			return;
		}
		
		this.listener = callback;
		this.sendAsync(body, type);
	}
	
	public final void get(Map requestParam, ResponseCallback callback) {
		if(TextUtils.isEmpty(requestUrl)) {
			callback.onResponse(URL_EMPTY, null, null);
			return;
		}
		
		this.listener = callback;
		if(requestParam != null) {
			for (Object o : requestParam.keySet()) {
				String key = (String) o;
				Object param = requestParam.get(key);
				if(!(param instanceof String))
					param = String.valueOf(param);

				if(!requestUrl.contains("?")) {
					requestUrl = new StringBuilder(String.valueOf(requestUrl)).append("?").append(key).append("=").append(param).toString();
					continue;
				}

				requestUrl = new StringBuilder(String.valueOf(requestUrl)).append("&").append(key).append("=").append(param).toString();
			}
		}
		
		this.sendAsync(null, RequestType.TYPE_GMC2);
	}
}
