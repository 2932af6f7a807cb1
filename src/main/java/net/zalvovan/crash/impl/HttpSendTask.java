/*
 * Runs one HttpRequest on the executor thread. It opens a connection with the owner's URL and
 * method, writes the body for the two upload types and reads the whole response as text. It then
 * hands a result constant, the header map and that text to the owner's listener.
 */
package net.zalvovan.crash.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

final class HttpSendTask implements Runnable {
	private final RequestType requestType;
	private final byte[] body;
	private HttpRequest owner;
	
	HttpSendTask(HttpRequest request, RequestType type, byte[] arr) {
		owner = request;
		requestType = type;
		body = arr;
	}
	
	public final void run() {
		try {
			owner.url = new URL(owner.requestUrl);
			owner.connection = (HttpURLConnection) owner.url.openConnection();
			// Connect and read both time out after 15 seconds, which surfaces as
			// SocketTimeoutException.
			owner.connection.setConnectTimeout(15000);
			owner.connection.setReadTimeout(15000);
			owner.connection.setDoInput(true);
			owner.connection.setRequestMethod(owner.requestMethod);
			// Only these two types send a body. The bytes are written unchanged under a gzip
			// Content-Encoding header, so they must already be compressed.
			if(requestType == RequestType.TYPE_CRASH_REPORT) {
				owner.connection.setDoOutput(true);
				owner.connection.setRequestProperty("Content-Type", owner.contentType);
				owner.connection.setRequestProperty("Content-Encoding", "gzip");
				OutputStream os = owner.connection.getOutputStream();
				os.write(body);
				os.flush();
				os.close();
			} else if(requestType == RequestType.TYPE_CONSOLE_LOG) {
				owner.connection.setDoOutput(true);
				owner.connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
				owner.connection.setRequestProperty("Content-Encoding", "gzip");
				OutputStream os = owner.connection.getOutputStream();
				os.write(body);
				os.flush();
				os.close();
			}
			// Lines are joined with no separator, so "a\nb" arrives as "ab". Codes of 400 and
			// above make getInputStream throw, so those end in the IOException branch.
			BufferedReader br = new BufferedReader(new InputStreamReader(owner.connection.getInputStream()));
			
			String line;
			StringBuilder sb = new StringBuilder();
			while((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			
			if(HttpURLConnection.HTTP_OK == owner.connection.getResponseCode())
				owner.listener.onResponse(HttpRequest.SUCCESS, owner.connection.getHeaderFields(), sb.toString());
			else
				owner.listener.onResponse(HttpRequest.FAIL, owner.connection.getHeaderFields(), sb.toString());
		} catch (IOException e) {
			Logger.error("IOException Occurred on Http Request / Exception : " + e.getClass().getName());
			// The class must match exactly: only a plain SocketTimeoutException maps to TIMEOUT.
			// Every other IOException maps to UNKNOWN_ERROR with no headers or body.
			if(e.getClass() == SocketTimeoutException.class) {
				owner.listener.onResponse(HttpRequest.TIMEOUT, null, null);
				return;
			}
			
			owner.listener.onResponse(HttpRequest.UNKNOWN_ERROR, null, null);
			return;
		}
	}
	
}
