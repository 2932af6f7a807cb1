/*
 * Reports notice-view events through LogImpl.sendPlatformLog, using category 102 for notice events
 * and 6 for SDK version reports. Open and close timing relies on call order: showNoticeView stamps
 * a shared time that closeNoticeView subtracts from the current time. If close runs without a
 * prior show, noticeTime is 0 and the whole epoch time is sent.
 */
package com.zalvovan.uiview.notice;

import android.annotation.SuppressLint;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class NoticeLog {

	public static final int NOTICE = 102;
    
	public static final int SDK_VERSION = 6;  
	
	/**
	 * There is one shared stamp, so a second show before close resets the measured start.
	 */
	private static long noticeTime;
	
	public static void showNoticeView() {
		noticeTime = System.currentTimeMillis();
	}
	
	@SuppressLint("SimpleDateFormat")
	public static void closeNoticeView() {
		// Shown at 1000 ms and closed at 4500 ms gives a RemainTime of 3500.
		long remmainTime = System.currentTimeMillis() - noticeTime;
		Map<String, Object> jObject = new HashMap<String,Object>();
		jObject.put("RemainTime", remmainTime);
        jObject.put("GameCode", Configuration.getGameCode());
        LogImpl.getInstance().sendPlatformLog(NOTICE, 13, jObject);
	}
	
	public static void clickNoticeView(int url) {
		Map<String, Object> jObject = new HashMap<String,Object>();
		// The int argument named url is sent as NoticeKey.
		jObject.put("NoticeKey", url);
        jObject.put("GameCode", Configuration.getGameCode());
        LogImpl.getInstance().sendPlatformLog(NOTICE, 14, jObject);
	}
	
	public static void clickShoutCut(String shortCutUrl) {
		Map<String, Object> jObject = new HashMap<String,Object>();
        jObject.put("GameCode", Configuration.getGameCode());
        jObject.put("RunGameCode", shortCutUrl);
        LogImpl.getInstance().sendPlatformLog(NOTICE, 27, jObject);		
	}
	
	public static void sendNewVersion(String kitName, String version, String gmaeCode) {
		Map<String, Object> jObject = new HashMap<String,Object>();
        jObject.put("kitName", kitName);
        jObject.put("version", version);
        jObject.put("gameCode", gmaeCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, jObject);
	}
}
