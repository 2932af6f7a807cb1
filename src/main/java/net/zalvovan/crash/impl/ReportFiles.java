/*
 * Builds crash reports and moves them between memory, disk and the server. buildReport fills a map
 * from the package, device, memory, disk, locale and current-session breadcrumbs, and it reads the
 * shared ReportInfoHolder.reportInfo, which must be set first. writeReport stores that map with
 * Java serialization under the files directory, loadReport reads it back, and sendReport posts it
 * as gzipped JSON. initSession requests the GMC2 settings, and fetchConstants parses the answer
 * into CrashPrefs and a key/value map. Most failures end as a null result or a log line.
 */
package net.zalvovan.crash.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketImplFactory;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reporter's files (reports, breadcrumbs, logs under files/nmscrash), the crash report it builds, and the
 * HTTP calls that fetch its GMC2 settings and send the reports.
 */
final class ReportFiles {
	private static final String GMC2 = "https://mobileapi.zalvovan.com/v2/commonCs/getKey";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private ReportFiles() {
	}

	// Fetches the service's GMC2 settings; the game's GMC2 URL setting, if any, replaces the SDK's own
	static void initSession(Context context, String serviceCode, String version, String gameCode, String zone, SessionGmc2Listener listener) {
		String url = com.zalvovan.Configuration.getGMC2Url();
		if (TextUtils.isEmpty(url)) {
			url = GMC2;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceCode", serviceCode);
		params.put("version", version);
		params.put("zone", zone);
		params.put("gameCode", gameCode);
		// Sends the checksum stored for this service code and zone.
		params.put("checksum", CrashPrefs.readChecksum(context, serviceCode, zone));
		params.put("timeZoneID", TimeZone.getDefault().getID());
		// The answer is handled by ConstantsCallback, not returned here.
		new HttpRequest(url, "GET").get(params, new ConstantsCallback(context, serviceCode, zone, listener));
	}

	// Reads the GMC2 answer: keeps the location it tells and the {key,value} list, which it returns as a map
	static Map fetchConstants(Context context, String namespace, String keyName, String body) {
		// A null or empty body returns null and stores nothing.
		if (TextUtils.isEmpty(body)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(body);
			// The location facts are stored before resCode is checked, so they are kept even when
			// the answer is a failure or its list is empty.
			CrashPrefs.setCountryCode(context, json.optString("geoLocation", null));
			CrashPrefs.setPublicIp(context, json.optString("clientIp", null));
			JSONArray geoIPs = json.optJSONArray("geoIPs");
			// The null check in the condition skips a missing array, and only type-1 entries set
			// the city code; when several match, the last one wins.
			for (int i = 0; geoIPs != null && i < geoIPs.length(); i++) {
				if (geoIPs.getJSONObject(i).optInt("type", -1) == 1) {
					CrashPrefs.setCityCode(context, geoIPs.getJSONObject(i).optString("isoCity", null));
				}
			}

			JSONArray result = json.optJSONArray("result");
			// A missing resCode counts as 1, a failure, so null is returned. Only resCode 0 with a
			// non-empty result goes on.
			if (json.optInt("resCode", 1) != 0 || result == null || result.length() == 0) {
				return null;
			}
			Map<String, String> constants = new HashMap<String, String>();
			for (int i = 0; i < result.length(); i++) {
				JSONObject item = result.getJSONObject(i);
				// Items with a missing or empty key are skipped, a missing value becomes "", and
				// for a repeated key the last item wins.
				if (item.optString("key", "").length() != 0) {
					constants.put(item.getString("key"), item.optString("value", ""));
				}
			}
			// Only on success is the raw result array, not the map, stored under namespace and
			// keyName.
			CrashPrefs.writeValue(context, namespace, keyName, result.toString());
			return constants;
		} catch (JSONException e) {
			// Malformed JSON gives null, but any location facts already written stay.
			return null;
		}
	}

	// Puts the socket wrapper that logs network breadcrumbs in front of the sockets the app creates
	static void enableNetworkLog() {
		try {
			// Reads Socket's private static factory by reflection. If a factory is already set it
			// is wrapped; otherwise the wrapper uses the class of a fresh Socket's impl.
			Field factoryField = Socket.class.getDeclaredField("factory");
			factoryField.setAccessible(true);
			SocketImplFactory factory = (SocketImplFactory) factoryField.get(null);
			SocketImplFactoryWrapper wrapper;
			if (factory != null) {
				wrapper = new SocketImplFactoryWrapper(factory);
			} else {
				Field implField = Socket.class.getDeclaredField("impl");
				implField.setAccessible(true);
				wrapper = new SocketImplFactoryWrapper(implField.get(new Socket()).getClass());
			}
			if (wrapper.isImplAvailable()) {
				// Installed only when the wrapper reports a usable impl.
				// Socket.setSocketImplFactory throws a SocketException if a factory is already
				// set, and the catch below logs it.
				Socket.setSocketImplFactory(wrapper);
			}
		} catch (Exception e) {
			Logger.error("Network log is not supported : " + e);
		}
	}

	static String[] listFiles(Context context, String dir) {
		String[] names = new File(context.getFilesDir(), "/nmscrash/" + dir).list(new StackTraceFileFilter());
		// A missing folder makes list return null, which becomes an empty array.
		return names != null ? names : new String[0];
	}

	// File name -> size of the files in a folder
	static Map listFiles(File dir) {
		Map<String, Long> files = new HashMap<String, Long>();
		File[] list = dir.listFiles();
		// A folder that doesn't exist or can't be listed yields an empty map.
		for (int i = 0; list != null && i < list.length; i++) {
			files.put(list[i].getName(), list[i].length());
		}
		return files;
	}

	static String readFile(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[getBufferSize()];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The bytes are decoded as UTF-8, and any IOException returns null.
			return new String(out.toByteArray(), UTF8);
		} catch (IOException e) {
			return null;
		}
	}

	static String readText(File file) {
		return readFile(file);
	}

	static void writeText(File file, String text) {
		try {
			// Overwrites the whole file, and a failure is only logged.
			FileOutputStream out = new FileOutputStream(file);
			out.write(toBytes(text));
			out.close();
		} catch (IOException e) {
			Logger.error("write fail : " + file);
		}
	}

	static void writeJson(File file, JSONObject json) {
		writeText(file, json.toString());
	}

	static void deleteFile(Context context, String dir, String name) {
		deleteFile(new File(context.getFilesDir(), "/nmscrash/" + dir + "/" + name));
	}

	static void deleteFile(File file) {
		IoUtil.deleteFile(file);
	}

	// Fills the report with the app, device and crash facts
	static void buildReport(Context context, Map<String, Object> report, CrashType type, Throwable throwable, String anrText) {
		ReportInfo info = ReportInfoHolder.reportInfo;
		PackageInfo packageInfo = getPackageInfo(context);
		Date now = new Date();
		report.put("type", CrashType.toCode(type));
		report.put("gameCd", info.getGameCode());
		report.put("sdkVersion", "v1.1.3");
		report.put(ReportField.PACKAGE_NAME.name(), info.getPackageName2());
		// String.valueOf turns a null versionName into "null". With the empty PackageInfo
		// fallback, the version code is "0".
		report.put(ReportField.APP_VERSION_NAME.name(), String.valueOf(packageInfo.versionName));
		report.put(ReportField.APP_VERSION_CODE.name(), Integer.toString(packageInfo.versionCode));
		report.put(ReportField.ANDROID_VERSION.name(), Build.VERSION.RELEASE);
		report.put(ReportField.PHONE_MODEL.name(), ReportInfo.getDeviceModel());
		report.put(ReportField.BUILD.name(), Build.DISPLAY);
		report.put(ReportField.BRAND.name(), Build.BRAND);
		report.put(ReportField.PRODUCT.name(), Build.PRODUCT);
		report.put(ReportField.DEVICE_ID.name(), String.valueOf(info.getUserKey()));

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
		report.put(ReportField.TOTAL_MEM_SIZE.name(), Long.toString(memory.totalMem));
		report.put(ReportField.FREE_MEM_SIZE.name(), Long.toString(memory.availMem));
		StatFs disk = new StatFs(context.getFilesDir().getPath());
		report.put(ReportField.DISK_TOTAL.name(), Long.toString(disk.getTotalBytes()));
		report.put(ReportField.DISK_FREE.name(), Long.toString(disk.getAvailableBytes()));
		report.put(ReportField.VM_MAX_MEM.name(), Long.toString(Runtime.getRuntime().maxMemory()));
		report.put(ReportField.VM_FREE_MEM.name(), Long.toString(Runtime.getRuntime().freeMemory()));

		report.put(ReportField.CRASH_DATE.name(), now.toString());
		report.put(ReportField.CRASH_TIMESTAMP.name(), Long.toString(now.getTime()));
		report.put(ReportField.LOCALE.name(), Locale.getDefault().toString());
		report.put(ReportField.TIME_ZONE.name(), TimeZone.getDefault().getID());
		report.put(ReportField.CARRIER.name(), ReportInfo.getCarrier());
		report.put(ReportField.ORIENTATION.name(), Integer.toString(context.getResources().getConfiguration().orientation));
		// The map of data files is stored as one JSON string.
		report.put(ReportField.FILE_PATH.name(), new JSONObject(info.getDataDirFiles()).toString());
		report.put(ReportField.UNITY_VERSION.name(), CrashPreferences.getInstance().getUnityVersion());

		// A throwable's stack trace takes priority over anrText. With neither, the field is "".
		String stackTrace = anrText != null ? anrText : "";
		if (throwable != null) {
			StringWriter writer = new StringWriter();
			throwable.printStackTrace(new PrintWriter(writer));
			stackTrace = writer.toString();
		}
		report.put(ReportField.STACK_TRACE.name(), stackTrace);
		// String.valueOf turns a null breadcrumb list into "null".
		report.put(ReportField.BREADCRUMB.name(), String.valueOf(BreadcrumbHub.instance.readBreadcrumbs(BreadcrumbScope.CURRENT_SESSION_BREADCRUMB)));
	}

	static void writeReport(Context context, Map<String, Object> report, String dir, String fileName) throws IOException {
		// Serializes a HashMap copy, so every value must be Serializable. The folder must already
		// exist, and an IOException passes to the caller.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), "/nmscrash/" + dir + "/" + fileName)));
		out.writeObject(new HashMap<String, Object>(report));
		out.close();
	}

	// The report map a writeReport wrote, or null
	static Object loadReport(Context context, String dir, String fileName) {
		// Any failure, such as a missing file or an unreadable class, returns null.
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), "/nmscrash/" + dir + "/" + fileName)));
			Object report = in.readObject();
			in.close();
			return report;
		} catch (Exception e) {
			return null;
		}
	}

	static void sendReport(Context context, Map<String, Object> report, ResponseCallback callback) {
		String json = new JSONObject(report).toString();
		if (json == null) {
			callback.onResponse(new ErrorResult(196613, "json parse fail"), null, null);
			return;
		}
		// The JSON is gzipped and posted to the report URL held by ReportInfoHolder, and callback
		// gets the answer.
		new HttpRequest(ReportInfoHolder.reportInfo.getReportUrl(), "POST").post(compress(json), callback, RequestType.TYPE_CRASH_REPORT);
	}

	// The console log file goes gzipped to the console URL; it is deleted once the server answered
	static void attachConsoleFile(String consoleUrl, File file) {
		// An unreadable file gives null text, and compress returns null for null text.
		new HttpRequest(consoleUrl, "POST").post(compress(readText(file)), new FileDeleteCallback(file), RequestType.TYPE_CONSOLE_LOG);
	}

	/**
	 * Null text returns null, and an IOException also returns null.
	 */
	static byte[] compress(String text) {
		if (text == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream out = new GZIPOutputStream(bytes);
			out.write(toBytes(text));
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	static byte[] toBytes(String text) {
		return text.getBytes(UTF8);
	}

	static int getBufferSize() {
		// The same 8192-byte size is used by IoUtil's copy and hash and by readFile.
		return 8192;
	}

	static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// An empty PackageInfo keeps buildReport running when the package lookup fails.
			return new PackageInfo();
		}
	}
}
