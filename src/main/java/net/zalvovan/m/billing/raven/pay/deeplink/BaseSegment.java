/*
 * Reads URI query strings into string maps and joins maps back into query strings, for use by
 * segments.
 */
package net.zalvovan.m.billing.raven.pay.deeplink;

import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BaseSegment {

	private static String TAG = "BaseSegment";

	/**
	 * From API 11 it uses the platform's decoded names and values, and a repeated name keeps its
	 * first value. Older versions split the raw query on & and =, keep only pairs with a value,
	 * and drop text after a second =, so a=b=c gives a to b. Errors are printed and the map built
	 * so far is returned.
	 */
	public Map<String, String> getQueryParameters(Uri uri) {

		Map<String, String> returnMap = new HashMap<String, String>();

		try {
			if (Build.VERSION.SDK_INT >= 11) {
			    Set<String> params = uri.getQueryParameterNames();
			    for(String param : params) {
			    	returnMap.put(param, uri.getQueryParameter(param));
			    }
			} else {
				String[] keyValues = uri.getQuery().split("&");
				for(int i=0; i<keyValues.length; i++) {
					String[] keyValue = keyValues[i].split("=");
					if(keyValue.length > 1) {
						returnMap.put(keyValue[0], keyValue[1]);
					}
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		return returnMap;
	}

	/**
	 * Returns an empty string when the URI has no parameters, but null when other parameters exist
	 * and key is absent.
	 */
	public String getQueryPatameterValue(Uri uri, String key) {

		Map<String, String> paramMap = getQueryParameters(uri);

		if(paramMap != null && paramMap.size() > 0) {

			return paramMap.get(key);
		}

		return ""; 
	}

	/**
	 * Joins entries as key=value with & in the map's iteration order, without encoding.
	 */
	public String getQueryString(Map<String, String> paramMap) {
		
		StringBuilder sb = new StringBuilder();

		try {
			if(paramMap != null && paramMap.size() > 0) {
				Set<String> keys = paramMap.keySet();
				for(String key : keys) {
					if(sb.length() > 0)
						sb.append("&");
					sb.append(key);
					sb.append("=");
					sb.append(paramMap.get(key));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}
}
