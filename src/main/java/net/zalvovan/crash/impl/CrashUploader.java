/*
 * Stores crash reports, network-event logs and console logs under the app's files directory, and
 * posts crash and network data as compressed JSON over HTTP. Each network event is written to its
 * own numbered file for the current session. The first event seen while the scheduling flag is
 * clear starts a one-shot Timer whose UploadTask receives this instance. The flag is cleared again
 * when too few files exist or no latency URL is set. A crash report is saved per session in the
 * load directory and re-sent by retryPendingReport when uploadFailed is set.
 */
package net.zalvovan.crash.impl;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CrashUploader {

	/**
	 * Numbers network-event files; it is never reset, so numbering keeps rising across sessions
	 * for the life of this instance.
	 */
	private AtomicInteger fileCounter = new AtomicInteger();
	/**
	 * While true, recordNetworkEvent starts no further Timer, so at most one scheduled upload is
	 * pending at a time.
	 */
	AtomicBoolean uploadScheduled = new AtomicBoolean(false);
	private String loadDir = "/nmscrash/" + "/load/";
	private String networkDir = "/nmscrash/" + "/network/";
	private String consoleCurrentDir = "/nmscrash/" + "/console_current/";
	private String consoleLastDir = "/nmscrash/" + "/console_last/";
	boolean uploadFailed = false;
	/**
	 * Delay in milliseconds passed to Timer.schedule; zero runs the upload task as soon as the
	 * timer thread can.
	 */
	long retryDelay = 0L;
	/**
	 * Read when the object is constructed, so ReportInfoHolder.reportInfo must already hold a
	 * context by then.
	 */
	private File baseDir = ReportInfoHolder.reportInfo.getContext().getFilesDir();

	/**
	 * With a saved report, that report is posted unchanged; with null, stale load files are
	 * deleted and a fresh report of app and device fields is built and posted instead.
	 */
	public final void uploadCrashReport(JSONObject pendingReport) {
		if(pendingReport == null) {
			this.deleteLoadFiles();
		}

		String url = ReportInfoHolder.reportInfo.getAppLoadUrl();
		// An empty URL leaves the method without any request.
		if(TextUtils.isEmpty(url)) {
			url = ReportInfoHolder.reportInfo.getAppLoadUrl();
		} else {
			HttpRequest request = new HttpRequest(url, "POST");
			JSONObject report = new JSONObject();
			if(pendingReport == null) {
				try {
					report.put("gameCd", ReportInfoHolder.reportInfo.getGameCode());
					report.put("packageName", ReportInfoHolder.reportInfo.getPackageName2());
					report.put("appVersion", ReportInfoHolder.reportInfo.getAppVersionName());
					report.put("deviceOs", "android");
					report.put("deviceModel", ReportInfo.getDeviceModel());
					report.put("deviceOsVer", Build.VERSION.RELEASE);
					report.put("geoLocation", ReportInfoHolder.reportInfo.getCountryCode());
					report.put("city", ReportInfoHolder.reportInfo.getCityCode());
					report.put("userKey", ReportInfoHolder.reportInfo.getUserKey());
					report.put("carrier", ReportInfo.getCarrier());
					report.put("sdkVersion", "v1.1.3");
					report.put("reportDatetime", ReportInfoHolder.reportInfo.getReportTime());
				} catch (JSONException e) {
					// A JSON error while building the fresh report abandons the upload without
					// posting.
					return;
				}
			}

			// The callback receives both the saved report and the freshly built one, so it can
			// tell which kind of upload this was.
			ReportUploadCallback callback = new ReportUploadCallback(this, pendingReport, report);
			if(pendingReport != null) {
				request.post(ReportFiles.compress(pendingReport.toString()), callback, RequestType.TYPE_CRASH_REPORT);
			} else {
				request.post(ReportFiles.compress(report.toString()), callback, RequestType.TYPE_CRASH_REPORT);
			}
		}

	}

	public final synchronized void uploadNetworkLogs() {
		// The configured count, default 1, is the minimum number of files needed before anything
		// is sent and also the number of files read.
		int logCount = Integer.parseInt(CrashReporterImpl.getInstance().getConfigValue("networklog_count", "1"));
		File[] logFiles = (new File(this.baseDir, this.networkDir)).listFiles();
		if(logFiles.length < logCount) {
			this.uploadScheduled.set(false);
		} else {
			String url = ReportInfoHolder.reportInfo.getLatencyUrl();
			if(TextUtils.isEmpty(url)) {
				this.uploadScheduled.set(false);
			} else {
				HttpRequest request = new HttpRequest(url, "POST");
				JSONArray data = new JSONArray();

				int index;
				// Reads the first logCount listed files in reverse; with logCount 3 the loop reads
				// entries 2, 1, then 0.
				for(index = 0; index < logCount; ++index) {
					try {
						JSONArray entry = new JSONArray(ReportFiles.readFile(logFiles[logCount - 1 - index]));
						data.put(entry);
					} catch (JSONException e) {
						// A file that does not parse as a JSON array is skipped, and the batch is
						// sent without it.
						;
					}
				}

				// Every listed file is deleted before the post, including files past logCount that
				// were never read, so the files are gone even if the request later fails.
				deleteFiles(logFiles);
				JSONObject report = new JSONObject();

				try {
					report.put("gameCd", ReportInfoHolder.reportInfo.getGameCode());
					report.put("packageName", ReportInfoHolder.reportInfo.getPackageName2());
					report.put("version", ReportInfoHolder.reportInfo.getAppVersionName());
					report.put("deviceOs", "android");
					report.put("deviceOsVer", Build.VERSION.RELEASE);
					report.put("deviceModel", ReportInfo.getDeviceModel());
					report.put("geoLocation", ReportInfoHolder.reportInfo.getCountryCode());
					report.put("city", ReportInfoHolder.reportInfo.getCityCode());
					report.put("carrier", ReportInfo.getCarrier());
					report.put("ip", ReportInfoHolder.reportInfo.getPublicIp());
					report.put("userKey", ReportInfoHolder.reportInfo.getUserKey());
					report.put("sdkVersion", "v1.1.3");
					report.put("data", data);
				} catch (JSONException e) {
					return;
				}

				NetworkLogUploadCallback callback = new NetworkLogUploadCallback(this);
				request.post(ReportFiles.compress(report.toString()), callback, RequestType.TYPE_CRASH_REPORT);
			}
		}

	}

	public final void uploadConsoleFiles() {
		// Without a configured console_file name the method does nothing.
		String consoleFile = CrashReporterImpl.getInstance().getConfigValue("console_file", (String)null);
		if(!TextUtils.isEmpty(consoleFile)) {
			File currentDir = new File(this.baseDir, this.consoleCurrentDir);
			File lastDir = new File(this.baseDir, this.consoleLastDir);
			File[] currentFiles = currentDir.listFiles();
			File[] lastFiles = lastDir.listFiles();
			int count;
			int index;
			if(currentFiles != null && currentFiles.length > 0) {
				// Keep only the newest current log and move it into the "last" directory
				if(currentFiles.length > 1) {
					for(index = 0; index < currentFiles.length - 1; ++index) {
						ReportFiles.deleteFile(currentFiles[index]);
					}
				}

				if(lastFiles != null && lastFiles.length > 0) {
					// Clears the previous "last" log so that after the move only one file remains
					// there.
					File[] oldFiles = lastFiles;
					count = lastFiles.length;

					for(index = 0; index < count; ++index) {
						ReportFiles.deleteFile(oldFiles[index]);
					}
				}

				index = currentFiles.length - 1;
				File newest = currentFiles[index];
				// The target path is consoleLastDir plus the file's own name, resolved under
				// baseDir.
				File moved = new File(this.baseDir, (new StringBuilder(String.valueOf(this.consoleLastDir))).append(newest.getName()).toString());
				newest.renameTo(moved);
				ReportFiles.attachConsoleFile(consoleFile, moved);
			} else if(lastFiles != null && lastFiles.length > 0) {
				if(lastFiles.length > 1) {
					for(count = 0; count < lastFiles.length - 1; ++count) {
						ReportFiles.deleteFile(lastFiles[count]);
					}
				}

				int lastIndex = lastFiles.length - 1;
				ReportFiles.attachConsoleFile(consoleFile, lastFiles[lastIndex]);
			}
		}

	}

	/**
	 * The report is written to load/<sessionId>, so a later report in the same session overwrites
	 * the earlier one; with no session id nothing is saved.
	 */
	public final void saveCrashReport(JSONObject report) {
		String sessionId = ReportInfo.getSessionId();
		if(!TextUtils.isEmpty(sessionId)) {
			File file = new File(this.baseDir, (new StringBuilder(String.valueOf(this.loadDir))).append(sessionId).toString());
			ReportFiles.writeJson(file, report);
		}
	}

	/**
	 * Only acts when uploadFailed is set; it re-reads load/<sessionId> and passes the parsed
	 * object to uploadCrashReport.
	 */
	public final void retryPendingReport() {
		if(this.uploadFailed) {
			String sessionId = ReportInfo.getSessionId();
			if(!TextUtils.isEmpty(sessionId)) {
				File file = new File(this.baseDir, (new StringBuilder(String.valueOf(this.loadDir))).append(sessionId).toString());
				String content = ReportFiles.readFile(file);

				try {
					JSONObject report = new JSONObject(content);
					this.uploadCrashReport(report);
				} catch (JSONException e) {
					// Unparseable content clears the whole load directory rather than retrying
					// again.
					this.deleteLoadFiles();
				}
			}
		}

	}

	private void deleteLoadFiles() {
		File[] files = (new File(this.baseDir, this.loadDir)).listFiles();
		if(files != null && files.length != 0) {
			int index;
			for(index = 0; index < files.length; ++index) {
				File file = files[index];
				file.delete();
			}

		}
	}

	/**
	 * Synchronized with uploadNetworkLogs, so writing a new event file and listing or deleting
	 * files never overlap on this instance.
	 */
	public final synchronized void recordNetworkEvent(String url, String method, String host, String requestId, int statusCode, long elapsedMs, long bytesSent, long bytesReceived, Exception error, String requestInfo, String responseInfo, String networkType) {
		String sessionId = ReportInfo.getSessionId();
		if(!TextUtils.isEmpty(sessionId)) {
			// Events taking 30000 ms or longer are dropped completely, without a breadcrumb or a
			// file.
			if(elapsedMs < 30000L) {
				JSONArray event = new JSONArray();
				event.put(requestId);
				event.put(url);
				event.put(method);
				event.put(host);
				Integer errorCode;
				if(error != null) {
					// A thrown exception is mapped to a code by its canonical class name; unmapped
					// exceptions are recorded as 1, and the HTTP status is used only when there is
					// no error.
					errorCode = (Integer)NetworkBreadcrumb.STATUS_CODES.get(error.getClass().getCanonicalName());
					if(errorCode != null) {
						event.put(errorCode.intValue());
					} else {
						event.put(1);
					}
				} else {
					event.put(statusCode);
				}

				// Keeps a fixed position in the array, so readers see the same field order for
				// every event.
				event.put("");
				event.put(elapsedMs);
				event.put(bytesSent);
				event.put(bytesReceived);
				event.put(networkType);
				event.put(ReportInfo.getUnixTimeSeconds());
				event.put(requestInfo);
				event.put(responseInfo);
				// The breadcrumb is recorded even when reporting is disabled; only the file write
				// and upload scheduling depend on that setting.
				BreadcrumbHub.instance.leaveArrayBreadcrumb(event, BreadcrumbType.BREADCRUMB_NETWORK_EVENT);
				if(!ReportInfoHolder.reportInfo.isReportEnabled()) {
					return;
				}

				// Names the file sessionId, a dot and the counter padded to three digits, so
				// counter 7 gives "<session>.007" and 1000 gives "<session>.1000".
				File file = new File(this.baseDir, (new StringBuilder(String.valueOf(this.networkDir))).append(sessionId).append(".").append(String.format("%03d", new Object[]{Integer.valueOf(this.fileCounter.getAndIncrement())})).toString());
				ReportFiles.writeText(file, event.toString());
				Timer timer;
				if(!this.uploadScheduled.get()) {
					timer = new Timer();
					timer.schedule(new UploadTask(this), this.retryDelay);
					this.uploadScheduled.set(true);
				}

				return;
			}
		}

	}

	/**
	 * Only files whose name does not contain the current session id are deleted; the current
	 * session's files stay for the next batch.
	 */
	public final void deleteSentNetworkLogs() {
		String sessionId = ReportInfo.getSessionId();
		if(!TextUtils.isEmpty(sessionId)) {
			File[] files = (new File(this.baseDir, this.networkDir)).listFiles();
			if(files == null) {
				return;
			}
			ArrayList staleFiles = new ArrayList();
			File[] allFiles = files;
			int count = files.length;

			// Files of other sessions are removed
			for(int index = 0; index < count; ++index) {
				File file = allFiles[index];
				if(!file.getName().contains(sessionId)) {
					staleFiles.add(file);
				}
			}

			if(staleFiles.size() == 0) {
				return;
			}

			File[] toDelete = new File[staleFiles.size()];
			this.deleteFiles((File[])staleFiles.toArray(toDelete));
		}

	}

	/**
	 * Deletes each file independently, and the result of each delete is ignored.
	 */
	private static void deleteFiles(File[] files) {
		if(files != null && files.length != 0) {
			for(int index = 0; index < files.length; ++index) {
				File file = files[index];
				file.delete();
			}

		}
	}


}
