/*
 * Receives a request's stored result, its response headers and the JSON body text.
 */
package net.zalvovan.crash.impl;

import java.util.Map;

interface ResponseCallback {
	void onResponse(ErrorResult storedResult, Map headers, String jsonResposne);
}
