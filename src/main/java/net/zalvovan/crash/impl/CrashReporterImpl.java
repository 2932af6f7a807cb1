/*
 * Crash reporting singleton that installs itself as the default uncaught exception handler and
 * records Java, Unity, native (NDK) and ANR failures as report maps, written to files under
 * nmscrash or sent at once through ReportFiles. initialize must run first: it stores the context
 * and game code, then starts a session whose SessionGmc2Listener carries nmKey and configObject on
 * to the next setup stage. completeInitialize creates folders, starts the ANR watchdog, collects
 * the previous run's native dump, chains the old handler and sends pending reports. The customData
 * "API" value selects the active backend: 1 for this reporter, 2 for calls forwarded by action
 * code through CrittercismReflector.
 */
package net.zalvovan.crash.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.crash.CrashReportConfiguration;
import net.zalvovan.crash.CrashReporter;

import org.json.JSONObject;

public final class CrashReporterImpl implements Thread.UncaughtExceptionHandler
{
	private String gameCode;
	/**
	 * Set by collectNdkDumps when dump_last still holds files from the previous run, and returned
	 * by hasPendingCrash.
	 */
	private boolean hasPendingDump = false;
	/**
	 * Latched on the first uncaught exception, so later uncaught exceptions and all later ANRs are
	 * neither recorded nor passed on.
	 */
	private AtomicBoolean handlingException = new AtomicBoolean(false);
	/**
	 * The handler installed before this one; uncaughtException chains to it after recording.
	 */
	Thread.UncaughtExceptionHandler defaultHandler;
	Context context;
	private boolean crittercismEnabled = false;
	/**
	 * Key/value settings read through getConfigValue; the "API" and "networklog_count" keys decide
	 * what is enabled.
	 */
	Map<String, String> customData = new HashMap<String, String>();
	/**
	 * Becomes true on the first initialize call, even when that call then stops on an empty game
	 * code, so later calls never run setup again.
	 */
	AtomicBoolean initialized = new AtomicBoolean(false);
	private CrashReportConfiguration configuration;
	/**
	 * Maps a handled exception's message hash to the time it was first recorded, so repeats of the
	 * same message are skipped.
	 */
	private Map recentExceptions = Collections.synchronizedMap(new RecentEntryMap(this));
	private CrashReporter.OnCrashListener crashListener = null;
	/**
	 * Console log tracker kept by startUploader; flushPendingLog closes it in FILE mode before the
	 * process goes down.
	 */
	private ConsoleLogTracker uploader = null;
	
	/**
	 * Config object taken from CrittercismReflector in initialize, used by initializeCrittercism
	 * when no configObject is given.
	 */
	Object crittercism;
	
	private CrashReporterImpl(){}
	
	// Used by InstanceHolder to create the singleton
	CrashReporterImpl(byte unused)
	{
		this();
	}
	
	public final static String getVersion()
	{
		return "v1.1.3";
	}
	
	/**
	 * Returns the single instance held by InstanceHolder; every public entry point is meant to run
	 * on it.
	 */
	public final static CrashReporterImpl getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	public final String getGameCode() {
		return gameCode;
	}
	
	/**
	 * Created once from the first context passed; contexts given on later calls are ignored.
	 */
	public final CrashReportConfiguration getConfiguration(Context context) {
		if (configuration == null)
		{
			configuration = new CrashReportConfiguration(context);
		}
		return configuration;
	}
	
	public final void initialize(Context context, String game_code, String nmKey, Object configObject)
	{
		if (!initialized.compareAndSet(false, true))
		{
			return;
		}
		this.context = context;
		gameCode = game_code;
		Logger.setTag("CrashReporter");
		Logger.setLevel(net.zalvovan.crash.impl.LogLevel.D);
		
		// The reflector check runs before the game code is validated, so crittercismEnabled is set
		// even when setup stops below.
		if (CrittercismReflector.isInitialized())
		{
			if (crittercism == null)
			{
				crittercism = CrittercismReflector.getConfigInstance();
			}
			crittercismEnabled = true;
			Logger.info("Crittercism SDK Imported");			
		}
		else
		{
			crittercismEnabled = false;
			Logger.info("Crittercism SDK Not Imported");			
		}
		
		if (TextUtils.isEmpty(game_code))
		{
			Logger.error("gameCode is invaild. check your gamecode. CrashReport will not initialize.");
			return;
		}
		
		ReportInfoHolder.reportInfo.setGameCode(game_code);
		
		Logger.info("CrashReporter", "Crash Report SDK Version : v1.1.3");
		Logger.info("CrashReporter", "Crash Report Service : " + "crashReport" + ", Service Version : "
				+ "Android_v1.1.3" + ", Zone : real");
		
		ReportFiles.initSession(context, "crashReport", "Android_v1.1.3", game_code, "real", new SessionGmc2Listener(this, nmKey, configObject));
	}
	
	/**
	 * Order matters: folders come first because later steps write under nmscrash, the previous
	 * run's dump_last is read before the native handler is installed, and the old default handler
	 * is captured before this reporter replaces it so it can still be chained.
	 */
	static void completeInitialize(CrashReporterImpl reporter)
	{
		// Create the working folders; stop checking at the first one that cannot be created
		String[] folders = { "dump_current", "dump_last", "bc_current", "bc_last", "load", "network", "ndk_crashes", "console_current", "console_last" };
		for (String folder : folders)
		{
			// Each folder lives at <filesDir>/nmscrash/<name>.
			File dir = new File(reporter.context.getFilesDir(), "/nmscrash/" + folder);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			// The result of mkdirs is not checked, so existence is tested again; on the first
			// failure the remaining folders are not attempted.
			if (!dir.exists())
			{
				Logger.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling, /" + folder);
				break;
			}
		}
		
		BreadcrumbHub.instance.initialize(reporter.context);
		ReportInfoHolder.reportInfo.setContext(reporter.context);
		// True when "networklog_count" parses to any number other than -1.
		if (reporter.isNetworkLogEnabled())
		{
			ReportFiles.enableNetworkLog();
		}
		NetworkStateHelper.initialize(reporter.context);
		
		AnrWatchdog watchdog = new AnrWatchdog();
		watchdog.setListener(new AnrReportListener(reporter));
		watchdog.start();
		
		if (16 <= Build.VERSION.SDK_INT)
		{
			// Lifecycle monitoring needs an Application to register with, so only Activity or
			// Application contexts get the callbacks.
			if (reporter.context instanceof Activity)
			{
				ConnectivityLifecycleCallbacks monitor = new ConnectivityLifecycleCallbacks((Activity) reporter.context);
				((Activity) reporter.context).getApplication().registerActivityLifecycleCallbacks(monitor);
			}
			else if (reporter.context instanceof Application)
			{
				ConnectivityLifecycleCallbacks monitor = new ConnectivityLifecycleCallbacks((Application) reporter.context);
				((Application) reporter.context).registerActivityLifecycleCallbacks(monitor);
			}
			else
			{
				Logger.debug("context is not instance of Activity(Application). System Monitoring is not supported.");
			}
		}
		else
		{
			Logger.debug("API Level is less than 14. System Monitoring is not supported.");
		}
		
		reporter.collectNdkDumps();
		
		if (!CrashReportNDKSupport.getInstance().installAndLoadCrashReportNDK(reporter.context))
		{
			Logger.info("NMCrash NDK Report install fail");
		}
		
		reporter.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(reporter);
		
		UploaderHolder.reporter.uploadConsoleFiles();
		BreadcrumbHub.instance.clearPreviousSession();
		UploaderHolder.reporter.deleteSentNetworkLogs();
		UploaderHolder.reporter.uploadCrashReport(null);
		
		reporter.sendPendingReports();
		Log.i("CrashReporter", "CrashReport SDK Initialize Success!");
	}
	
	/**
	 * An explicit configObject wins over the one fetched during initialize; action code 0 starts
	 * the reflected SDK.
	 */
	static void initializeCrittercism(CrashReporterImpl reporter, String nmKey, Object configObject)
	{
		if (configObject != null)
		{
			CrittercismReflector.invokeCrittercism(0, new Object[] { reporter.context, nmKey, configObject }, CrittercismType.CRITTERCISM);
			return;
		}
		CrittercismReflector.invokeCrittercism(0, new Object[] { reporter.context, nmKey, reporter.crittercism }, CrittercismType.CRITTERCISM);
	}
	
	/**
	 * Turns the first file named native.stacktrace (any case, in sorted order) into a Throwable
	 * recorded as NDK, then deletes every file in dump_last. If that file cannot be read the
	 * method returns early and the files stay for the next start.
	 */
	final void collectNdkDumps()
	{
		// Report a native crash left from the last run, then clear the dump folder
		String[] dumpes = ReportFiles.listFiles(context, "/dump_last");
		Arrays.sort(dumpes);
		if (dumpes != null && dumpes.length != 0)
		{
			// Set whenever dump_last has any file, even if none is native.stacktrace.
			hasPendingDump = true;
			
			for (String dump : dumpes)
			{
				if (!dump.equalsIgnoreCase("native.stacktrace"))
					continue;
				
				File file = new File(context.getFilesDir(), "/nmscrash//dump_last/" + dump);
				String data = ReportFiles.readFile(file);
				if (data == null)
					return;
				
				String[] strings = data.split("\n");
				String reason = "Segmentation fault";
				if (strings != null && strings.length > 0)
				{
					// The first line gives the reason; "Native Crash Reason : SIGSEGV" becomes
					// "SIGSEGV" by skipping the 22-character prefix. An empty file gives an empty
					// reason, since split always yields at least one element.
					reason = strings[0].startsWith("Native Crash Reason : ") ? strings[0].substring(22).trim() : strings[0].trim();
				}
				// A single synthetic frame whose file name is the dump path, so the report points
				// back at the dump.
				StackTraceElement[] elements = { new StackTraceElement("JNI", "", file.getPath(), 0) };
				Throwable throwable = new Throwable(reason);
				throwable.setStackTrace(elements);
				recordException(throwable, CrashType.NDK);
				break;
			}
			
			// Clears the whole folder, including lastCrash.stacktrace written by earlier unchecked
			// crashes.
			for (String dump : dumpes)
			{
				ReportFiles.deleteFile(context, "/dump_last", dump);
			}
			return;
		}
		return;
	}
	
	/**
	 * Records first, then notifies the listener and flushes the console log, and only then hands
	 * the exception to the previous handler, which usually ends the process. With no previous
	 * handler the thread simply ends.
	 */
	@Override
	public final void uncaughtException(Thread thread, Throwable throwable)
	{
		Logger.debug("CrashReporterImpl.uncaughtException() Called: ");

		if (!handlingException.get())
		{
			handlingException.set(true);
			recordException(throwable, CrashType.JAVA_UNCHECKED);

			if (this.crashListener != null)
			{
				crashListener.onCrash();
			}
			
			flushPendingLog();
						
			if (defaultHandler != null)
			{
				defaultHandler.uncaughtException(thread, throwable);
			}
		}
	}

	public final void flushPendingLog()
	{
		if (this.uploader != null)
		{
			if (ConsoleLogMode.FILE == this.uploader.getMode())
			{
				this.uploader.close();
			}
		}
	}
	
	/**
	 * Returns false when reporting is disabled, when a checked exception has an empty message or a
	 * message hash already seen, or when writing fails. Unchecked crashes go to files for sending
	 * at the next start; every other type is sent at once through saveReport.
	 */
	public final synchronized boolean recordException(Throwable throwable, CrashType crashType)
	{
		boolean isUsingNMCrash = isEnabled();

		Logger.debug("CrashReporterImpl.handleException() Called: "
			+ "isUsingNMCrash = " +  isUsingNMCrash);
		
		if (!isUsingNMCrash)
		{
			Logger.debug("CrashReporterImpl.handleException() Skip...");
			return false;
		}
		
		if (throwable != null)
			Logger.errorWithThrowable(
				"caught a " + throwable.getClass().getSimpleName() + " for " + context.getPackageName(),
				throwable, new Object[0]);

		Logger.debug("Building report");
		
		// Unity crashes are treated as handled, so they are de-duplicated and sent immediately
		// rather than written to dump files.
		if (crashType == CrashType.UNITY_UNCHECKED)
		{
			crashType = CrashType.UNITY_CHECKED;
		}
		
		if (crashType == CrashType.JAVA_UNCHECKED)
		{
			BreadcrumbHub.instance.leaveBreadcrumb("CRASH", BreadcrumbType.BREADCRUMB_CRASH);
		}
		else if (crashType == CrashType.JAVA_CHECKED || crashType == CrashType.UNITY_CHECKED)
		{
			if (throwable != null)
			{
				BreadcrumbHub.instance.leaveBreadcrumb(throwable.getMessage(), BreadcrumbType.BREADCRUMB_HANDLED_EXCEPTION);
			}
			//recordException 중복 방지
			if (!TextUtils.isEmpty(throwable.getMessage()))
				if (recentExceptions.get(throwable.getMessage().hashCode()) == null)
					recentExceptions.put(throwable.getMessage().hashCode(), System.currentTimeMillis());
				else
					return false;
			else
				return false;
		}
		
		Map<String, Object> reportMap = new HashMap<String, Object>();		
		ReportFiles.buildReport(context, reportMap, crashType, throwable, null);
		
		reportMap.put("type", CrashType.toCode(crashType));

		// The exact class name is compared, so subclasses of OutOfMemoryError get no OOM tag.
		if((throwable != null) 
			&& (throwable.getClass().getCanonicalName().equals("java.lang.OutOfMemoryError"))) {
			reportMap.put(ReportField.TAG.name(), Integer.toString(OutOfMemoryType.VM_OUT_OF_MEMORY.value));
		}

		Time date = new Time();
		date.setToNow();
		// Named by the current time in milliseconds, e.g. 1234567890123.stacktrace, so names of
		// equal length sort in time order in sendPendingReports.
		CharSequence fileName = date.toMillis(false) + ".stacktrace";

		Logger.error("write file start");
		
		try {
			if((crashType == CrashType.JAVA_UNCHECKED) 
				|| (crashType == CrashType.UNITY_UNCHECKED)) 
			{
				ReportFiles.writeReport(context, reportMap, "/dump_current", (String) fileName);
				// lastCrash.stacktrace is overwritten on each unchecked crash and always holds
				// only the latest.
				ReportFiles.writeReport(context, reportMap, "/dump_last", "lastCrash.stacktrace");
			}
			else
			{
				saveReport(reportMap);
			}
		} catch (IOException e) {
			return false;
		}
		
		return true;
	}

	/**
	 * Not recorded once an uncaught exception is being handled; otherwise the report is built with
	 * mall as extra data and sent at once.
	 */
	public final synchronized boolean recordAnr(String mall, CrashType crashType)
	{
		boolean isUsingNMCrash = isEnabled();

		Logger.debug("CrashReporterImpl.handleException() Called: "
			+ "isUsingNMCrash = " +  isUsingNMCrash);

		if (!isUsingNMCrash)
		{
			Logger.debug("CrashReporterImpl.handleException() Skip...");
			return false;
		}

		if (handlingException.get()) {
			return false;
		}

		Logger.debug("Building report");

		BreadcrumbHub.instance.leaveBreadcrumb("ANR_OCCURRED", BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);

		HashMap<String, Object> reportMap = new HashMap<String, Object>();
		// occur anr
		ReportFiles.buildReport(context, reportMap, crashType, null, mall);
		saveReport(reportMap);

		return true;
	}

	/**
	 * Stores the dump path and its last path segment, e.g. "/a/b/crash.dmp" gives "crash.dmp",
	 * writes the report for the next start, then flushes the log and notifies the listener. A
	 * failed write is ignored and skips both of those steps.
	 */
	public final void recordNdkCrash(String path, int event_tag)
	{
		boolean isUsingNMCrash = isEnabled();

		Logger.debug("CrashReporterImpl.handleException() Called: "
			+ "isUsingNMCrash = " +  isUsingNMCrash);

		if (!isUsingNMCrash)
        {
			Logger.debug("CrashReporterImpl.handleException() Skip...");
			return;
		}

		Logger.debug("Building report");
		
		BreadcrumbHub.instance.leaveBreadcrumb("CRASH", BreadcrumbType.BREADCRUMB_CRASH);
		
		Map<String, Object> reportMap = new HashMap<String, Object>();
		ReportFiles.buildReport(context, reportMap, CrashType.NDK, null, null);
		reportMap.put("type", CrashType.toCode(net.zalvovan.crash.impl.CrashType.NDK));

		String[] names = path.split("/");
		String name = names[names.length - 1];
		
		reportMap.put(net.zalvovan.crash.impl.ReportField.NDK_DUMPDATA.name(), path); // 파일 자체
		reportMap.put(net.zalvovan.crash.impl.ReportField.NDK_DUMPNAME.name(), name); // 파일 이름

		// for native layer memory monitoring
		if(event_tag != -1) {
			reportMap.put(net.zalvovan.crash.impl.ReportField.TAG.name(), Integer.toString(OutOfMemoryType.NATIVE_OUT_OF_MEMORY.value));
		}

		try
		{
			Logger.debug("write file start");
			
			String file_name = Long.toString(System.currentTimeMillis());
			file_name += ".stacktrace";
			ReportFiles.writeReport(context, reportMap, "/dump_current", file_name);
			ReportFiles.writeReport(context, reportMap, "/dump_last", "lastCrash.stacktrace");
			
			flushPendingLog();
			if (this.crashListener != null)
				this.crashListener.onCrash();
		} catch (IOException e) {}
	}
	
	private void saveReport(Map<String, Object> reportMap) {
		// Sends immediately; SilentSendCallback receives the result.
		ReportFiles.sendReport(context, reportMap, new SilentSendCallback(this));
	}
	
	/**
	 * Keeps at most the three newest files in dump_current and sends the oldest kept one,
	 * returning while CrashFileSendCallback handles the result. Files that fail to load are
	 * deleted and the loop moves on; only once the folder is empty are the previous NDK dump files
	 * removed.
	 */
	final void sendPendingReports() {
		String[] files;
		while (true) {
			Logger.debug("CrashReporterImpl.sendCrashReport() Called");
			if (!isEnabled()) {
				Logger.debug("CrashReporterImpl.sendCrashReport() is Skip...");
				return;
			}

			files = ReportFiles.listFiles(context, "/dump_current");
			if ((files != null) && (files.length != 0)) {
				Arrays.sort(files);
				
				if ((files != null) && (files.length > 3)) {
					// E.g. five sorted files give deleteCount 2, so the two oldest go and three
					// remain.
					final int deleteCount = files.length - 3;
					for (int i = 0; i < deleteCount; i++) {
						ReportFiles.deleteFile(context, "/dump_current", files[i]);
					}
					
					files = Arrays.copyOfRange(files, deleteCount, files.length);
				}
				
				final String fileName = files[0];
				Logger.info("Sending Crash Report file : " + fileName);
				Object report = ReportFiles.loadReport(this.context, "/dump_current", fileName);
				if (report != null) {
					ReportFiles.sendReport(this.context, (Map<String, Object>) report, new CrashFileSendCallback(this, fileName));
					return;
				}
				
				ReportFiles.deleteFile(context, "/dump_current", fileName);
			} else {
				break;
			}
		}
		CrashReportNDKSupport.getInstance().deletePreviousDumpFiles(context);
	}
	
	/**
	 * A missing or empty value falls back to defaultValue.
	 */
	public final String getConfigValue(String name, String defaultValue) {
		if ( this.customData == null ) return defaultValue;
		String value = this.customData.get(name);
		
		if ( TextUtils.isEmpty(value) ) return defaultValue;
		
		return value;
	}
	
	/**
	 * Needs API exactly 1; isCrittercismEnabled needs API 2, so at most one of the two backends is
	 * active at a time.
	 */
	public final boolean isEnabled() {
		return 1 == getApiLevel() && initialized.get();
	}
	
	public final boolean isCrittercismEnabled() {
		return getApiLevel() == 2 && crittercismEnabled;
	}
	
	/**
	 * A missing or non-numeric value gives -1.
	 */
	public final int getApiLevel() {
		String apiValue = getConfigValue("API", "-1");
		int api = -1;
		
		try {
			api = Integer.parseInt(apiValue);
		} catch (NumberFormatException e) {
			
		}
		
		return api;
	}

	/**
	 * E.g. "5" enables it, while a missing value ("-1") or "abc" disables it.
	 */
	final boolean isNetworkLogEnabled() {
		String str = getConfigValue("networklog_count", "-1");
		int value = -1;
		
		try {
			value = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return false;
		}
		
		return value != -1;
	}
	
	/**
	 * Only the first tracker is kept and started; later ones are ignored and never started.
	 */
	public final void startUploader(ConsoleLogTracker ct) {
		if (this.uploader != null) {
			return;
		}
		
		this.uploader = ct;
		this.uploader.start();
	}	
	
	
	/**
	 * The key reaches this reporter's configuration only after a context has been stored.
	 */
	public final void setUserKey2(String key) {
		boolean isNMCrashEnabled = isEnabled();
		if ( context != null ) {
			if ( isNMCrashEnabled ) {
				CrashReporter.getConfiguration(context).setUserKey(key);
			}
		}
		
		if ( isCrittercismEnabled() ) {
			CrittercismReflector.invokeCrittercism(5, new Object[] { key }, CrittercismType.CRITTERCISM);
		}
	}	
	
	public final boolean hasPendingCrash() {
		if ( isEnabled() ) {
			return hasPendingDump;
		} else if ( isCrittercismEnabled() ) {
			// Action code 1 asks the reflected SDK; its result is cast to Boolean.
			return (Boolean) CrittercismReflector.invokeCrittercism(1, new Object[]{}, CrittercismType.CRITTERCISM);
		}
		
		return false;
	}
	
	public final void setOnCrashListener(CrashReporter.OnCrashListener handler) {
		this.crashListener = handler;
	}

	/**
	 * Calls recordException on the singleton; both methods lock the same instance when called on
	 * it.
	 */
	public final synchronized void recordHandledException(Throwable throwable) {
		if ( isEnabled() ) {
			getInstance().recordException(throwable, CrashType.JAVA_CHECKED);
		}
		
		if ( isCrittercismEnabled() ) {
			CrittercismReflector.invokeCrittercism(2, new Object[] { throwable }, CrittercismType.CRITTERCISM);
		}
	}	
	
	/**
	 * Empty breadcrumbs are dropped here, but are still forwarded to the reflected SDK.
	 */
	public final void leaveBreadcrumb(String breadcrumb) {
		if ( isEnabled() ) {
			if ( !TextUtils.isEmpty(breadcrumb) ) {
				BreadcrumbHub.instance.leaveBreadcrumb(breadcrumb, BreadcrumbType.BREADCRUMB_USER_DEFINED);
			}
		}
		
		if ( isCrittercismEnabled() ) {
			CrittercismReflector.invokeCrittercism(3, new Object[] { breadcrumb }, CrittercismType.CRITTERCISM);
		}
	}		
	
	/**
	 * Bytes written are passed before bytes read to both backends, and the two empty strings fill
	 * fields of recordNetworkEvent.
	 */
	public final void recordNetworkRequest(String httpMethod, URL uri, long startTimeInMillis, long bytesRead, long bytesWrite, int responseCode, Exception exception) {
		if (isEnabled() && initialized.get()) {
			UploaderHolder.reporter
			.recordNetworkEvent(uri.getProtocol(), 
					uri.getHost(), 
					uri.getPath(), 
					httpMethod, 
					responseCode, 
					startTimeInMillis, 
					bytesWrite, 
					bytesRead, 
					exception, 
					"", 
					"", 
					net.zalvovan.crash.impl.NetworkStateHelper.getNetworkType());
		}
		
		if ( isCrittercismEnabled() ) {
			CrittercismReflector.invokeCrittercism(4, new Object[] { httpMethod, uri, startTimeInMillis, bytesWrite, bytesRead, responseCode, exception }, CrittercismType.CRITTERCISM);
		} 
	}
	
	/**
	 * Each forwarder from here on passes its arguments under a fixed action code (6 to 14) only
	 * when API is 2, and does nothing otherwise.
	 */
	public final void sendJsonEvent(JSONObject json) {
		if ( isCrittercismEnabled() ) {
			CrittercismReflector.invokeCrittercism(6, new Object[] { json }, CrittercismType.CRITTERCISM);
		}
	}
	
	public final boolean isOptedOut() {
		if ( isCrittercismEnabled() ) {
			return (Boolean) CrittercismReflector.invokeCrittercism(7, new Object[] { }, CrittercismType.CRITTERCISM);
		}
		
		return false;
	}
	
	public final void setOptOut(boolean flag) {
		if ( isCrittercismEnabled() ) {
			CrittercismReflector.invokeCrittercism(8, new Object[] { flag }, CrittercismType.CRITTERCISM);
		}
	}
	
	public final void logMessage(String s) {
		if ( isCrittercismEnabled() ) {
			CrittercismReflector.invokeCrittercism(9, new Object[] { s }, CrittercismType.CRITTERCISM);
		}
	}
	
	public final void beginTransaction(String name) {
		if ( isCrittercismEnabled() ) {
			CrittercismReflector.invokeCrittercism(10, new Object[] { name }, CrittercismType.CRITTERCISM);
		}
	}

	public final void endTransaction(String name) {
		if ( isCrittercismEnabled() ) {
			CrittercismReflector.invokeCrittercism(11, new Object[] { name }, CrittercismType.CRITTERCISM);
		}
	}

	/**
	 * Returns 0 when the reflected SDK is not active.
	 */
	public final int getTransactionValue(String name) {
		if ( isCrittercismEnabled() ) {
			return (Integer) CrittercismReflector.invokeCrittercism(12, new Object[] { name }, CrittercismType.CRITTERCISM);
		}
		
		return 0;
	}
	
	public final void setTransactionValue(String name, int val) {
		if ( isCrittercismEnabled() ) {
			CrittercismReflector.invokeCrittercism(13, new Object[] { name, val }, CrittercismType.CRITTERCISM);
		}
	}	
	
	public final void setLocation(Location location) {
		if ( isCrittercismEnabled() ) {
			CrittercismReflector.invokeCrittercism(14, new Object[] { location }, CrittercismType.CRITTERCISM);
		}
	}
}
