/*
 * Gathers the values that go into a crash report: user key, device, app, location, carrier, time
 * and report URLs. One instance is shared through ReportInfoHolder, and setContext must run before
 * any method that reads the context. Several values are computed on first use and cached in
 * fields: the endpoint URLs, the hashed device ID, the data-directory listing and the auth
 * preferences.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

final class ReportInfo {

	private String gameCode;
	private String hashedDeviceId;

	private Context context;
	private String reportUrl;
	private String latencyUrl;
	private String appLoadUrl;
	private Map dataDirFiles;
	private long reportTime;

	/**
	 * Starts true; disableReports only ever sets it to false, and nothing in this class sets it
	 * back.
	 */
	private AtomicBoolean reportEnabled;

	private ReportInfo () {
		this.reportEnabled = new AtomicBoolean(true);
		new AtomicLong(0L);
		this.reportUrl = "";
		this.latencyUrl = "";
		this.appLoadUrl = "";
		this.dataDirFiles = null;
	}

	public final void setContext (Context context) {
		this.context = context;
	}

	public final Context getContext () {
		return this.context;
	}

	private SharedPreferences prefs;

	// Falls back from the player ID to an MD5 hash derived from the Android ID
	public final String getUserKey() {
		// Lookup order is the CrashPreferencesHolder user name, then the stored player ID, then
		// the cached hash, then a new hash of the Android ID; the result is null only if all of
		// these are empty.
		String id = CrashPreferencesHolder.instance.getUserName();
		if (!TextUtils.isEmpty(id)) {
			return id;
		} else {
			if (this.prefs == null) {
				this.prefs = this.context.getSharedPreferences("ZalvovanS.Auth", 0);
			}

			id = this.prefs.getString("ZalvovanS.PlayerID", "");
			if (!TextUtils.isEmpty(id)) {
				return id;
			} else if (!TextUtils.isEmpty(this.hashedDeviceId)) {
				return this.hashedDeviceId;
			} else {
				id = Settings.Secure.getString(this.context.getApplicationContext().getContentResolver(), "android_id");
				if (TextUtils.isEmpty(id)) {
					return null;
				} else {
					// The Android ID gets the suffix "_CrashReport" before hashing, and the hash
					// is cached so later calls skip the settings lookup.
					String seed = (new StringBuilder(String.valueOf(id))).append("_"+ "CrashReport").toString();
					this.hashedDeviceId = md5Hex(seed);
					id = md5Hex(seed);
					return id;
				}
			}
		}
	}


	public static String getDeviceModel() {
		String model = android.os.Build.MODEL;
		if(TextUtils.isEmpty(model)) {
			// An empty Build.MODEL is reported as "INVALID".
			model = "INVALID";
		}

		return model;
	}

	public final void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	public final String getGameCode() {
		return TextUtils.isEmpty(this.gameCode)? "unknown" : this.gameCode;
	}

	public final String getReportUrl() {
		if(TextUtils.isEmpty(this.reportUrl)) {
			// The URL is cached only when both domain and path are configured; otherwise null is
			// returned and the config is read again on the next call. With domain "d" and
			// report_url "/r" the URL is "d/r", and the latency and app-load getters follow the
			// same pattern.
			String path = CrashReporterImpl.getInstance().getConfigValue("report_url", "");
			String domain = CrashReporterImpl.getInstance().getConfigValue("domain", "");
			if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(domain)) {
				this.reportUrl = domain + path;
			} else {
				path = null;
				return path;
			}
		}

		return this.reportUrl;
	}

	public final String getLatencyUrl() {
		if(TextUtils.isEmpty(this.latencyUrl)) {
			String path = CrashReporterImpl.getInstance().getConfigValue("latency_url", "");
			String domain = CrashReporterImpl.getInstance().getConfigValue("domain", "");
			if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(domain)) {
				this.latencyUrl = domain + path;
			} else {
				path = null;
				return path;
			}
		}

		return this.latencyUrl;
	}

	public final String getAppLoadUrl() {
		if(TextUtils.isEmpty(this.appLoadUrl)) {
			String path = CrashReporterImpl.getInstance().getConfigValue("appload_url", "");
			String domain = CrashReporterImpl.getInstance().getConfigValue("domain", "");
			if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(domain)) {
				this.appLoadUrl = domain + path;
			} else {
				path = null;
				return path;
			}
		}

		return this.appLoadUrl;
	}

	public final String getAppVersionName() {
		return ReportFiles.getPackageInfo(this.context).versionName;
	}

	public final String getCountryCode() {
		String countryCode = CrashPrefs.getCountryCode(this.context);
		if(TextUtils.isEmpty(countryCode)) {
			// Falls back to the default locale's country, which may itself be empty.
			countryCode = Locale.getDefault().getCountry();
		}

		return countryCode;
	}

	public final String getCityCode() {
		String cityCode = CrashPrefs.getCityCode(this.context);
		if(TextUtils.isEmpty(cityCode)) {
			// Never returns null; a missing city becomes an empty string.
			cityCode = "";
		}

		return cityCode;
	}

	public final String getPublicIp() {
		return CrashPrefs.getPublicIp(this.context);
	}

	public static String getSessionId() {
		return BreadcrumbHub.instance.getSessionId();
	}

	public static String getCarrier() {
		CarrierInfo carrierInfo = NetworkStateHelper.getCarrierInfo();
		// Without carrier info the fixed text "000/00" is returned.
		return carrierInfo == null? "000/00" : carrierInfo.toString();
	}

	public static long getUnixTimeSeconds() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Epoch milliseconds do not depend on the time zone, and integer division truncates, so
		// 1999 ms gives 1.
		return calendar.getTimeInMillis() / 1000L;
	}

	public final void setReportTime(long reportTime) {
		this.reportTime = reportTime;
	}

	public final long getReportTime() {
		return this.reportTime;
	}

	private static String md5Hex(String text) {
		if(TextUtils.isEmpty(text)) {
			return null;
		}

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();

			for(int index = 0; index < hash.length; ++index) {
				// Single-digit values get a leading zero, so 10 gives "a" and then "0a"; the
				// result is uppercased to 32 hex characters.
				String hex = Integer.toString(hash[index] & 255, 16);
				if(1 == hex.length()) {
					builder.append('0');
				}

				builder.append(hex);
			}

			return builder.toString().toUpperCase(Locale.ENGLISH);
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public final boolean isReportEnabled() {
		return this.reportEnabled.get();
	}
	public final void disableReports(boolean enabled) {
		// Whatever the argument, this turns reporting off.
		this.reportEnabled.set(false);
	}

	public final Map getDataDirFiles() {
		if(this.dataDirFiles == null) {
			// The app's data directory is listed once and cached, so later file changes are not
			// seen.
			this.dataDirFiles = ReportFiles.listFiles(new File(this.context.getApplicationInfo().dataDir));
		}

		return this.dataDirFiles;
	}

	public final String getPackageName2() {
		if(this.context == null) {
			return "Unknown";
		} else {
			Context appContext = this.context.getApplicationContext();
			return appContext.getPackageName();
		}
	}

	ReportInfo(byte unused) {
		// Lets ReportInfoHolder create the shared instance through the private no-argument
		// constructor.
		this();
	}
}
