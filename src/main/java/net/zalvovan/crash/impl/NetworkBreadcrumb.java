/*
 * Gathers the facts of one HTTP exchange piece by piece while it is observed: URL parts, method,
 * start and first-byte times, request and response byte counts, DNS names, network kind and
 * status. Flags record how far the request line, headers and body have been seen. logBreadcrumb
 * reports everything to UploaderHolder.reporter, drops the calling thread's entry from the shared
 * registry and writes a text block through Logger. After that, the logged flag blocks any new
 * report and any further response-volume growth until it is cleared.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class NetworkBreadcrumb {
	private String protocol;
	private String host;
	private String path;
	private String method;
	private String networkKind;
	private int responseCode;
	private long startTime;
	private long firstByteTime;
	private long latency;
	private long requestVolume;
	private long responseVolume;
	private String dnsCName;
	private String dnsARecord;
	private StringBuilder responseBody;
	
	private boolean urlSet;
	private boolean methodSet;
	private boolean headerParsed;
	private boolean headersComplete;
	private boolean logged;
	private boolean chunked;
	
	private String logTime;
	
	/**
	 * Maps an exception's canonical class name to the code that logBreadcrumb stores in
	 * responseCode in place of an HTTP status. Lookup is by exact name, so a subclass not listed
	 * here falls back to 1.
	 */
	public static Map STATUS_CODES = new HashMap();
	/**
	 * Timestamps are formatted in GMT, so logTime always carries the offset +0000.
	 */
	private static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
	
	static {
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
		STATUS_CODES.put("java.lang.Exception", Integer.valueOf(2));
		STATUS_CODES.put("java.io.IOException", Integer.valueOf(3));
		STATUS_CODES.put("java.net.HttpRetryException", Integer.valueOf(4));
		STATUS_CODES.put("java.io.InterruptedIOException", Integer.valueOf(5));
		STATUS_CODES.put("java.net.SocketTimeoutException", Integer.valueOf(6));
		STATUS_CODES.put("java.net.MalformedURLException", Integer.valueOf(7));
		STATUS_CODES.put("java.net.ProtocolException", Integer.valueOf(8));
		STATUS_CODES.put("java.net.SocketException", Integer.valueOf(9));
		STATUS_CODES.put("java.net.BindException", Integer.valueOf(10));
		STATUS_CODES.put("java.net.ConnectException", Integer.valueOf(11));
		STATUS_CODES.put("java.net.NoRouteToHostException", Integer.valueOf(12));
		STATUS_CODES.put("java.net.PortUnreachableException", Integer.valueOf(13));
		STATUS_CODES.put("java.net.UnknownHostException", Integer.valueOf(14));
		STATUS_CODES.put("java.net.UnknownServiceException", Integer.valueOf(15));
		STATUS_CODES.put("java.net.URISyntaxException", Integer.valueOf(16));
		STATUS_CODES.put("javax.net.ssl.SSLException", Integer.valueOf(17));
		STATUS_CODES.put("javax.net.ssl.SSLHandshakeException", Integer.valueOf(18));
		STATUS_CODES.put("javax.net.ssl.SSLKeyException", Integer.valueOf(19));
		STATUS_CODES.put("javax.net.ssl.SSLPeerUnverifiedException", Integer.valueOf(20));
		STATUS_CODES.put("javax.net.ssl.SSLProtocolException", Integer.valueOf(21));
		STATUS_CODES.put("java.security.GeneralSecurityException", Integer.valueOf(22));
		STATUS_CODES.put("java.security.DigestException", Integer.valueOf(23));
		STATUS_CODES.put("java.security.InvalidAlgorithmParameterException", Integer.valueOf(24));
		STATUS_CODES.put("java.security.KeyException", Integer.valueOf(25));
		STATUS_CODES.put("java.security.InvalidKeyException", Integer.valueOf(26));
		STATUS_CODES.put("java.security.KeyManagementException", Integer.valueOf(27));
		STATUS_CODES.put("java.security.KeyStoreException", Integer.valueOf(28));
		STATUS_CODES.put("java.security.NoSuchAlgorithmException", Integer.valueOf(29));
		STATUS_CODES.put("java.security.NoSuchProviderException", Integer.valueOf(30));
		STATUS_CODES.put("java.security.SignatureException", Integer.valueOf(31));
		STATUS_CODES.put("java.security.UnrecoverableEntryException", Integer.valueOf(32));
		STATUS_CODES.put("java.security.UnrecoverableKeyException", Integer.valueOf(33));
		STATUS_CODES.put("java.security.cert.CertificateEncodingException", Integer.valueOf(34));
		STATUS_CODES.put("java.security.cert.CertificateException", Integer.valueOf(35));
		STATUS_CODES.put("java.security.cert.CertificateExpiredException", Integer.valueOf(36));
		STATUS_CODES.put("java.security.cert.CertificateNotYetValidException", Integer.valueOf(37));
		STATUS_CODES.put("java.security.cert.CertificateParsingException", Integer.valueOf(38));
		STATUS_CODES.put("java.security.cert.CertificateRevokedException", Integer.valueOf(39));
		STATUS_CODES.put("java.security.cert.CertPathBuilderException", Integer.valueOf(40));
		STATUS_CODES.put("java.security.cert.CertPathValidatorException", Integer.valueOf(41));
		STATUS_CODES.put("java.security.cert.CertStoreException", Integer.valueOf(42));
		STATUS_CODES.put("java.security.cert.CRLException", Integer.valueOf(43));
	}

	public NetworkBreadcrumb() {
		dnsCName = "";
		dnsARecord = "";
		// Status defaults to 200, so a breadcrumb whose response code is never set reports 200.
		// The DNS fields and logTime start empty rather than null.
		responseCode = 200;
		requestVolume = 0L;
		responseVolume = 0L;
		responseBody = new StringBuilder();
		urlSet = false;
		methodSet = false;
		headerParsed = false;
		headersComplete = false;
		logged = false;
		chunked = false;
		logTime = "";
	}

	public final void setUrl(String url) {
		try {
			java.net.URL u = new java.net.URL(url);
			protocol = u.getProtocol();
			host = u.getHost();
			path = u.getPath();
			urlSet = true;
		} catch (MalformedURLException e) {}
	}
	
	public final void setProtocol(String value) {
		protocol = value;
	}
	
	public final String getMethod() {
		return method;
	}
	
	public final void setMethod(String value) {
		method = value;
		methodSet = true;
	}
	
	public final void setHost(String value) {
		host = value;
	}
	
	public final void setPath(String value) {
		path = value;
	}
	
	public final void setResponseCode(int value) {
		responseCode = value;
	}
	
	/**
	 * Zero means unmarked, so only the first call after construction or reset takes effect.
	 */
	public final void markStartTime(long time) { 
		if(startTime == 0L) {
			startTime = time;
		}		
	}
	
	/**
	 * Latency is fixed by the first call made once a start time exists: start 1000 and first byte
	 * 1250 give 250. The times are in whatever unit the caller passes.
	 */
	public final void markFirstByte(long time) {
		if(firstByteTime == 0L) {
			firstByteTime = time;
		}

		if((startTime != 0L) && (latency == 0L)) {
			latency = time - startTime;
		}
	}

	/**
	 * Clears only the timing fields, so the next markStartTime and markFirstByte pair can measure
	 * again; volumes, flags and body stay.
	 */
	public final void reset() {
		startTime = 0L;
		firstByteTime = 0L;
		latency = 0L;
	}

	public final void resetRequestVolume(long value) {
		requestVolume = 0L;
	}
	
	public final void addRequestVolume(long value) {
		requestVolume += value;
	}
	
	/**
	 * Negative values are ignored and the previous volume is kept, so -1 leaves it unchanged.
	 */
	public final void setResponseVolume(long value) {
		if(0L <= value)
			responseVolume = value; 
	}
	
	/**
	 * Counting stops once the breadcrumb has been logged, so bytes read afterwards do not change
	 * the reported volume.
	 */
	public final void addResponseVolume(long value) {
		if(!logged)
			responseVolume += value;
	}
	
	public final String getDnsCName() {
		return dnsCName;
	}
	
	public final void setDnsCName(String value) {
		dnsCName = value;
	}
	
	public final void setDnsARecord(String value) {
		dnsARecord = value;
	}
	
	public final void setNetworkKind(String value) {
		networkKind = value;
	}
	
	public final boolean isUrlSet() {
		return urlSet;
	}
	
	public final void clearUrlSet(boolean value) {
		urlSet = false;
	}
	
	public final boolean isMethodSet() {
		return methodSet;
	}
	
	public final void clearMethodSet(boolean value) {
		methodSet = false;
	}
	
	public final boolean isHeaderParsed() {
		return headerParsed;
	}
	
	public final void setHeaderParsed(boolean value) {
		headerParsed = value;
	}
	
	public final boolean isHeadersComplete() {
		return headersComplete;
	}
	
	public final void setHeadersComplete(boolean value) {
		headersComplete = value;
	}
	
	public final boolean isLogged() {
		return logged;
	}
	
	public final void clearLogged(boolean value) {
		logged = false;
	}
	
	public final boolean isChunked() {
		return chunked;
	}
	
	public final void setChunked(boolean value) {
		chunked = true;
	}
	
	/**
	 * Null or empty chunks are skipped. Text is kept only until headersComplete becomes true, and
	 * later chunks are dropped.
	 */
	public final void appendBody(String chunk) {
		if(TextUtils.isEmpty(chunk))
			return;

		if(!headersComplete) {
			responseBody.append(chunk);
		}
	}
	
	public final void clearBody() {
		responseBody.setLength(0);
	}
	
	public final String getBody() {
		return responseBody.toString();
	}
	
	/**
	 * True only when host equals the host of the configured report URL. An empty host, an empty
	 * report URL or a malformed report URL gives false.
	 */
	private static boolean isServerHost(String host) {
		if(TextUtils.isEmpty(host))
			return false;

		try {
			String serverUrl = ReportInfoHolder.reportInfo.getReportUrl();
			if(TextUtils.isEmpty(serverUrl))
				return false;

			return new URL(serverUrl).getHost().equals(host);
		} catch(MalformedURLException e) {}

		return false;
	}
	
	public final void logBreadcrumb(Exception ex) {		
		// logTime is refreshed before the logged check, so even a repeated call that returns early
		// updates it.
		logTime = DATE_FORMAT.format(new Date());
		if(logged)
			return;

		// Exchanges with the report server's host return here without being recorded or setting
		// logged.
		if(isServerHost(host))
			return;

		// A missing URL part or method returns without setting logged, so a later call can still
		// report once those fields are filled.
		if((TextUtils.isEmpty(protocol)) || (TextUtils.isEmpty(host)) || (TextUtils.isEmpty(path)) || (TextUtils.isEmpty(method)))
			return;

		// An exception replaces the status: SocketTimeoutException gives 6 and an unlisted class
		// gives 1. Latency is also cleared to 0.
		if(ex != null) {
			String exception = ex.getClass().getCanonicalName();	
			if(STATUS_CODES.get(exception) != null) {
				responseCode = ((Integer) STATUS_CODES.get(exception));
			} else {
				responseCode = 1;
			}

			latency = 0L;
		}

		// An unset network kind is filled in from NetworkStateHelper just before reporting.
		if(TextUtils.isEmpty(networkKind)) {
			networkKind = NetworkStateHelper.getNetworkType();
		}

		String message = null;
		UploaderHolder.reporter.recordNetworkEvent(
				protocol, host, path, method, responseCode, latency, requestVolume, responseVolume, ex, dnsCName, dnsARecord, networkKind);
		
		// Removes the entry under the calling thread's id, so this must run on the thread that
		// registered the breadcrumb for that entry to go.
		BreadcrumbRegistryHolder.registry.unregister(Thread.currentThread().getId());
		
		StringBuffer sb = new StringBuffer();
		sb.append("========================NETWORK BREADCRUMB START========================\n")
		.append("request protocol : " + protocol + "\n")
		.append("request domain : " + host + "\n")
		.append("request path param : " + path + "\n")
		.append("request method : " + method + "\n")
		.append("DNS CName : " + dnsCName + "\n")
		.append("DNS ARecord : " + dnsARecord + "\n")
		.append("response code : " + responseCode + "\n")
		.append("response message : " + message + "\n")
		.append("latency value : " + latency + "\n")
		.append("request Volume : " + requestVolume + "\n")
		.append("response Volume : " + responseVolume + "\n")
		.append("network kind : " + networkKind + "\n")
		.append("logging time : " + logTime + "\n")
		.append("========================NETWORK BREADCRUMB END========================");
		
		Logger.info(sb.toString());
		// Set last, so a call that returned early at any check above leaves the breadcrumb able to
		// report later.
		logged = true;
	}
}
