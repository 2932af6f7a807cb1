/*
 * Saves breadcrumbs as one small JSON file each (content, time in seconds, type code) under the
 * app's files directory, and reads them back as one JSON array. initialize must be called before
 * the other methods: it sets the context, a session id and a sequence counter, moves leftover
 * files from bc_current into bc_last, and writes a session_start entry. File names join the
 * session id and the counter, so reads can filter by session and sort by order. The three writing
 * methods are synchronized on the store. Handled-exception and network-event files are capped by
 * deleting the oldest, and a "CRASH" message stops later string breadcrumbs.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BreadcrumbStore {
    
    private BreadcrumbStore()
    {
        enabled = new AtomicBoolean(true);
        networkEvents = new CopyOnWriteArrayList();
        handledEvents = new CopyOnWriteArrayList();
        sanitizer = new RepeatTracker(this);
    }
    
    /**
     * Package-visible entry to the private constructor; the byte argument is not used.
     */
    BreadcrumbStore(byte dummy)
    {
        this();
    }

    public final String getSessionId()
    {
        return sessionId;
    }
    
    public final void initialize(Context context)
    {
        this.context = context;
        // Whole seconds since the epoch, written in decimal; for example 1700000000123 ms gives
        // "1700000000".
        sessionId = Long.toString(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000L, 10);
        sequence = new AtomicInteger();
        // Moves the earlier session's files out of bc_current before this session writes anything,
        // so the two sessions' breadcrumbs stay in separate directories.
        renamePreviousFiles();
        Logger.debug("initialize Breadcrumb, sessionId = " + sessionId);
        
        writeSessionStart();
    }
    
    private synchronized void writeSessionStart()
    {
        long timestamp = ReportInfo.getUnixTimeSeconds();
        // The session start time is also stored on the shared report info as the report time.
        ReportInfoHolder.reportInfo.setReportTime(timestamp);

        JSONObject json = new JSONObject();
        try
        {
            String s = "session_start";
            json.put("content", s);
            json.put("now", timestamp);
            json.put("type", 1);
            Logger.debug((new StringBuilder("leaveBreadcrumb = ")).append(json.toString()).toString());
        }
        catch (JSONException ignore)
        {
            // On a JSON failure no file is written and the sequence counter is not advanced.
            return;
        }

        // Name is session id, three-digit zero-padded counter and ".bc"; counter 7 gives
        // "1700000000.007.bc", and past 999 the number simply grows to four digits.
        String jsonName = sessionId + "." + String.format("%03d", sequence.getAndIncrement()) + ".bc";
        File file = new File(context.getFilesDir(), "/nmscrash//bc_current/" + jsonName);
        ReportFiles.writeJson(file, json);
    }

    public final synchronized void leaveBreadcrumb(String message, BreadcrumbType type)
    {
        // Null or empty messages are dropped, and so is everything after the store has been
        // disabled.
        if (TextUtils.isEmpty(message) || !enabled.get())
            return;
        
        // Messages over 500 characters are cut to their first 490; a 600-character message keeps
        // 490.
        if (message.length() > 500)
            message = message.substring(0, 490);
        
        // The "CRASH" message itself is still written, but every later call here returns early,
        // since nothing in this class turns enabled back on.
        if (message.equals("CRASH"))
            enabled.set(false);

        if (type != BreadcrumbType.BREADCRUMB_USER_DEFINED)
        {
            // Non-user messages go through the repeat tracker, which may return a replacement
            // text. A user-defined breadcrumb clears the tracker's last message and count, so a
            // run of repeats never spans one.
            message = sanitizer.recordOccurrence(message);
        }
        else
        {
            sanitizer.lastMessage = "";
            sanitizer.occurrences = 0;
        }

        JSONObject json = new JSONObject();
        try
        {
            json.put("content", message);
            long timestamp = ReportInfo.getUnixTimeSeconds();
            json.put("now", timestamp);
            json.put("type", type.getValue());
            Logger.debug((new StringBuilder("leaveBreadcrumb = ")).append(json.toString()).toString());
        }
        catch (JSONException ignore)
        {
            return;
        }

		String jsonName = sessionId + "." + String.format("%03d", sequence.getAndIncrement()) + ".bc";
		File file = new File(context.getFilesDir(), "/nmscrash//bc_current/" + jsonName);
		ReportFiles.writeJson(file, json);

		// File names are kept oldest first; at six entries the oldest file is deleted before the
		// new name is added, so no more than six handled-exception files from this store remain.
		if (type == BreadcrumbType.BREADCRUMB_HANDLED_EXCEPTION)
		{
	        if (handledEvents.size() >= 6)
    	    {
        	    final String oldFile = (String)handledEvents.get(0);
            	deleteBreadcrumbFile(oldFile);
            	handledEvents.remove(0);
        	}
        	handledEvents.add(jsonName);
		}
    }

    /**
     * Writes a breadcrumb whose content is a JSON array; unlike leaveBreadcrumb there is no
     * enabled check, length limit or repeat tracking.
     */
    public final synchronized void leaveArrayBreadcrumb(JSONArray content, BreadcrumbType type)
    {
        final JSONObject json = new JSONObject();
        try
        {
            json.put("content", content);
            long timestamp = ReportInfo.getUnixTimeSeconds();
            json.put("now", timestamp);
            json.put("type", type.getValue());
            Logger.debug((new StringBuilder("leaveBreadcrumb = ")).append(json.toString()).toString());
        }
        catch (JSONException ignore)
        {
            return;
        }

        final String jsonName = sessionId + "." + String.format("%03d", sequence.getAndIncrement()) + ".bc";
        final File file = new File(context.getFilesDir(), "/nmscrash//bc_current/" + jsonName);
        ReportFiles.writeJson(file, json);
        
		// Network-event files get the same cap of six, oldest deleted first.
		if (type == BreadcrumbType.BREADCRUMB_NETWORK_EVENT)
		{
			if (networkEvents.size() >= 6)
			{
				String oldFile = (String)networkEvents.get(0);
				deleteBreadcrumbFile(oldFile);
				networkEvents.remove(0);
			}
			networkEvents.add(jsonName);
		}
    }
    
    /**
     * Moves each bc_current file accepted by CurrentBreadcrumbFilter into bc_last. The renameTo
     * result is ignored, so a file that fails to move stays where it was.
     */
    private void renamePreviousFiles()
    {
        File dir = new File(context.getFilesDir(), "/nmscrash//bc_current");
        if (!dir.exists())
            Logger.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling.");
        Logger.debug("Looking for files in " + dir.getAbsolutePath());
        String names[] = dir.list(new CurrentBreadcrumbFilter(this));
        for (int i = 0; i < names.length; i++)
        {
            String name = names[i];
            File from = new File(context.getFilesDir(), "/nmscrash//bc_current/" + name);
            File to = new File(context.getFilesDir(), "/nmscrash//bc_last/" + name);
            from.renameTo(to);
        }
    }
    
    /**
     * Returns the matching breadcrumbs of the current session id as a JSON array string, or null
     * when the directory is missing or a file holds invalid JSON.
     */
    public final String readBreadcrumbs(BreadcrumbScope scope)
    {
        final String dir;
        if (scope == BreadcrumbScope.PREVIOUS_SESSION_BREADCRUMB)
        {
            // For the previous session, current files are first moved into bc_last and the read
            // then happens there.
            renamePreviousFiles();
            dir = "/nmscrash//bc_last";
        }
        else
        {
            dir = "/nmscrash//bc_current";
        }
        
        File file = new File(context.getFilesDir(), dir);
        if (!file.exists())
        {
            Logger.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling.");
            return null;
        }
        Logger.debug("Looking for files in " + file.getAbsolutePath());
        String names[] = file.list(new SessionBreadcrumbFilter(this));
        // Array order follows BreadcrumbNameComparator, which sees the sequence part of each name.
        Arrays.sort(names, new BreadcrumbNameComparator(this));
        if (names != null && names.length > 100)
            names = trimToLimit(names);

        try
        {
            JSONArray array = new JSONArray();
            for (String name : names)
            {
                // Only files whose name contains the current session id are included.
                if (!name.contains(sessionId))
                    continue;

                String f = dir + "/" + name;
        		File json = new File(context.getFilesDir(), f);
                String data = ReportFiles.readText(json);
                // Empty files, or files readText returns nothing for, are skipped.
                if (!TextUtils.isEmpty(data))
                {
                    JSONObject obj = new JSONObject(data);
                    array.put(obj);
                }
            }
            
            return array.toString();
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    // Keeps the first entry and drops the ones after it once the limit is reached.
    private static String[] trimToLimit(String names[])
    {
        // With 150 names the result is names[0] followed by names[51] to names[149], 100 entries,
        // because each add beyond 100 first removes index 1.
        CopyOnWriteArrayList list = new CopyOnWriteArrayList();
        for (int i = 0; i < names.length; i++)
        {
            if (list.size() >= 100)
                list.remove(1);
            
            list.add(names[i]);
        }
        
        return (String[]) list.toArray(new String[list.size()]);
    }
    
    /**
     * Deletes each bc_last file accepted by LastBreadcrumbFilter; a missing directory only logs a
     * warning.
     */
    public final void clearPreviousSession()
    {
        File dir = new File(context.getFilesDir(), "/nmscrash//bc_last");
        if (!dir.exists())
            Logger.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling.");
        Logger.debug("Looking for files in " + dir.getAbsolutePath());
        String names[] = dir.list(new LastBreadcrumbFilter(this));
        for (String name : names)
        {
            File file = new File(context.getFilesDir(), "/nmscrash//bc_last/" + name);
            if (file.exists())
                file.delete();
        }
    }

    /**
     * s is a bare file name, resolved inside bc_current.
     */
    private void deleteBreadcrumbFile(String s)
    {
        File dir = new File(context.getFilesDir(), "/nmscrash//bc_current/" + s);
        if (dir.exists())
            dir.delete();
    }
    
    // fields
    Context context;
    String sessionId;
    /**
     * Shared by all three writers; getAndIncrement hands each file a distinct number within the
     * session.
     */
    AtomicInteger sequence;
    private AtomicBoolean enabled;
    /**
     * File names of network-event breadcrumbs still on disk, oldest at index 0.
     */
    private CopyOnWriteArrayList networkEvents;
    /**
     * File names of handled-exception breadcrumbs still on disk, oldest at index 0.
     */
    private CopyOnWriteArrayList handledEvents;
    private RepeatTracker sanitizer;
}
