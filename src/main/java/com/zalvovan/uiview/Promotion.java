/*
 * Shows promotion popups: a singleton fetches the player's list of promotion web views when
 * session callbacks fire, filters the list, caches the HTML and images locally, and opens the list
 * in a full-screen PromotionDialog on request. popupStatus tracks the fetch (0 idle or failed, 1
 * in flight, 2 loaded), and isCalledPromotion blocks a second show while one is pending or open. A
 * show call made before the session or the list is ready is parked as a Runnable, in the session's
 * queue or in this class's queue, and replayed later with isSleep set. Helper methods rewrite
 * special link forms and log the closing of a popup view.
 */
package com.zalvovan.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.promotion.PromotionDataManager;
import com.zalvovan.uiview.promotion.PromotionDialog;
import com.zalvovan.uiview.promotion.PromotionNetwork;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotion implements IUIView {

    private static final String TAG = Promotion.class.getName();

    /**
     * Written by setLocation from baseLocation; the pivot argument is ignored.
     */
    public static int PROMOTION_BASE;

    private PromotionDialog promotionDialog;

    /**
     * Fetch state: 0 not fetched or failed, 1 request in flight, 2 list loaded. It is volatile so
     * that reads on any thread see the latest write.
     */
    private volatile int popupStatus = 0;
    /**
     * True from the moment a show call is accepted until the dialog is dismissed, open() reports
     * no data, or a replay fails. A fresh show call while it is true is rejected.
     */
    private volatile boolean isCalledPromotion = false;
    /**
     * Holds show replays that wait for the fetch. The fetch listener drains it in order whether
     * the fetch succeeded or not.
     */
    private volatile Queue<Runnable> queue = new LinkedList<>();
    private JSONArray webViews = new JSONArray();
    /**
     * Holds the entries that pass preLoading's once-a-day filter, and it is the list handed to the
     * dialog.
     */
    private ArrayList<JSONObject> showUrls = new ArrayList<>();
    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<JSONObject>> showUrlMap = new HashMap<>();
    private int currentLocation = 0;

    @Override
    public void setLocation(int baseLocation, int pivot) {
        PROMOTION_BASE = baseLocation;
    }

    @Override
    public void show(int location, UIView.UIViewListener showViewListener) {
        showWebView(location, showViewListener, false);
    }

    @Override
    public void close() {
        if (promotionDialog != null) {
            if (promotionDialog.isShowing()) {
                promotionDialog.dismiss();
            }
        }
    }

    @Override
    public void onInitializedSession() {
        // Resets all fetch and show state for a new session. Because the queue is replaced,
        // runnables still waiting in the old one are dropped.
        popupStatus = 0;
        isCalledPromotion = false;
        queue = new LinkedList<>();
        webViews = new JSONArray();
        showUrls = new ArrayList<>();
        showUrlMap = new HashMap<>();
        currentLocation = 0;
    }

    @Override
    public void onCreatedSession() {

    }

    @Override
    public void onSignedSession() {
        // Starts a fresh fetch, subject to the in-flight guard in requestPromotionViewInfo.
        requestPromotionViewInfo();
    }

    @Override
    public void onUpdatedSession(int sessionStatus) {
        // Any status other than 2 starts a refetch, and the in-flight guard still applies.
        if (sessionStatus != 2) {
            requestPromotionViewInfo();
        }
    }

    @Override
    public void onResume() {
        if (promotionDialog != null) {
            if (promotionDialog.isShowing()) {
                promotionDialog.onResume();
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (promotionDialog != null) {
            // Unlike close(), this dismisses without checking whether the dialog is showing.
            promotionDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (promotionDialog != null) {
            if (promotionDialog.isShowing()) {
                promotionDialog.onConfigurationChanged();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Streams imageUrl into the temp file f2 in 2048-byte chunks, then renames f2 to f, so f gets
     * its name only after the copy ends. The result is false only when an IOException is thrown;
     * the outcome of the rename does not change it.
     */
    private boolean saveBitmapToFile(String imageUrl, File f, File f2) {
        boolean isDownload = true;
        InputStream is;
        try {
            is = new URL(imageUrl).openStream();
            OutputStream os = new FileOutputStream(f2);

            byte[] b = new byte[2048];
            int read;

            while ((read = is.read(b)) != -1) {
                os.write(b, 0, read);
            }

            is.close();
            os.close();

            if (f2 != null && f2.canRead()) {
                if (f2.renameTo(f)) {
                    f2.delete();
                }
            }

        } catch (IOException e) {
            isDownload = false;
        }
        return isDownload;
    }

    /**
     * Caches one image in the app files directory under the last path segment of its URL; for
     * example, a/b/banner.png is written through banner.pngtemp and then becomes banner.png. An
     * existing file counts as a hit and returns true with no download. On download failure, any
     * file at the final name is deleted and false is returned.
     */
    private boolean saveBitmapFromUrl(String imageUrl) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        StringBuffer sb = new StringBuffer();

        sb.append("preLoading UiView imageUrl");
        sb.append("\n");
        sb.append(imageUrl);
        sb.append("\n");

        String[] split = imageUrl.split("/");
        String filePath = split[split.length - 1];
        String a = filePath + "temp";
        File f = new File(context.getFilesDir(), filePath);
        File f2 = new File(context.getFilesDir(), a);

        boolean isFileDownload = true;

        if (false == f.exists()) {
            if (true == saveBitmapToFile(imageUrl, f, f2)) {
                sb.append("preLoading webViewPopUp image cache completed");
                sb.append("\n");
                Log.v(TAG, sb.toString());
            } else {
                isFileDownload = false;
                if(true == f.exists()) {
                    f.delete();
                }
                Log.v(TAG, sb.toString());
            }
        } else {
            sb.append("preLoading UiView image is already cached");
            sb.append("\n");
            sb.append("preLoading UiView End");
            Log.v(TAG, sb.toString());
        }

        return isFileDownload;
    }

    /**
     * Downloads a web view's HTML, caches every image it references, and stores a copy whose img
     * src values point at the local files, keyed by the URL's last path segment. An empty URL does
     * nothing. The work after the response runs on the shared thread pool, or on a new thread when
     * the pool is null.
     */
    private void getHTMLData(String url) {
        if (true == TextUtils.isEmpty(url)) {
            return;
        }
        final Context context = ActivityManager.getInstance().getApplicationContext();
        String[] split = url.split("/");
        final String webViewfileName = split[split.length - 1];
        HashMap<String, String> params = new HashMap<>();
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
        httpAsyncTask.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(final com.zalvovan.Result result, final String response) {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (true == result.isSuccess()) {
                            ArrayList<String> srcList = new ArrayList<>();
                            // The lookbehind captures only the value of src attributes written
                            // exactly as <img src="...">, so other attribute orders or quote
                            // styles are left untouched.
                            Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
                            Matcher m = p.matcher(response);
                            while (m.find()) {
                                srcList.add(m.group());
                            }
                            String[] urlSplit = new String[srcList.size()];

                            // Splitting on the same pattern removes each src value and keeps the
                            // text around it. For example, <p><img src="a/b/x.png"></p> gives the
                            // pieces <p><img src=" and "></p>, with srcList [a/b/x.png].
                            String[] split1 = response.split("(?<=<img src=\")[^\"]*");
                            StringBuffer htmlDoc = new StringBuffer();
                            StringBuffer imageFileName = new StringBuffer();

                            boolean isFileDownload = true;

                            for (int i = 0; i < srcList.size(); i++) {
                                String src = srcList.get(i);
                                // A failed image is logged and marks the page incomplete, but the
                                // loop goes on so later images are still cached.
                                if(false == saveBitmapFromUrl(src)) {
                                    Log.v(TAG, "WebViewFileName : " + webViewfileName + " / " + (i + 1) + "'s Image Download FAIL.");
                                    isFileDownload = false;
                                } else {
                                    Log.v(TAG, "WebViewFileName : " + webViewfileName + " / " + (i + 1) + "'s Image Download SUCCESS.");
                                }

                                String[] split2 = src.split("/");
                                urlSplit[i] = split2[split2.length - 1];
                            }
                            for (int i = 0; i < split1.length; i++) {
                                htmlDoc.append(split1[i]);
                                if (i + 1 <= urlSplit.length) {
                                    htmlDoc.append("file://" + context.getFilesDir() + "/");
                                    htmlDoc.append(urlSplit[i]);
                                    imageFileName.append(urlSplit[i] + "/");
                                }
                            }

                            // The page is stored only when every image was cached, so a partially
                            // cached page is never written to the database.
                            if(true == isFileDownload) {
                                Log.v(TAG, "WebViewFileName : " + webViewfileName + " / Image Download COMPLETE.");
                                PromotionDataManager.insertHtmlToDB(context, webViewfileName, htmlDoc.toString());
                            }
                        }
                    }
                };

                ThreadPoolExecutor threadPool = ThreadPoolManager.getInstance().getThreadPool();
                if (threadPool == null) {
                    Thread thread = new Thread(runnable);
                    thread.start();
                } else {
                    threadPool.execute(runnable);
                }
            }
        });
    }

    /**
     * Rebuilds showUrls from webViews. An entry whose stored transaction for its fileUrl equals
     * today's yyyyMMdd string is skipped entirely, and every other entry is added. A JSONException
     * while copying stops the copy, so only the entries read before it are processed.
     */
    private void preLoading() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        ArrayList<JSONObject> webViewList = new ArrayList<>();
        try {
            for (int i = 0; i < webViews.length(); i++) {
                webViewList.add(webViews.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < webViewList.size(); i++) {
            String fileUrl = webViewList.get(i).optString("fileUrl");
            String lastTransaction = PromotionDataManager.loadTransactions(context, fileUrl);
            String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
            if (lastTransaction.equals(today)) {
                continue;
            }
            JSONObject webViewJo = webViewList.get(i);
            String webViewTypeCd = webViewJo.optString("webViewTypeCd");
            StringBuffer sb = new StringBuffer();
            sb.append("preLoading UiView fileUrl");
            sb.append("\n");
            sb.append(fileUrl);
            sb.append("\n");

            if (true == webViewTypeCd.equals("0")) {
                //WebViewTypeCd = 0 인 경우만 preLoading들어감
                String[] splitUrl = fileUrl.split("/");
                String targetWebViewFileName = splitUrl[splitUrl.length - 1];
                // The cache key is the last path segment of fileUrl, the same name getHTMLData
                // stores under.
                String detailHTMLData = PromotionDataManager.getFileData(context, targetWebViewFileName);
                if (null == detailHTMLData) {
                    Log.v(TAG, sb.toString());
                    getHTMLData(fileUrl);
                } else {
                    sb.append("preLoading UiView fileUrl is already cached");
                    Log.v(TAG, sb.toString());
                }
            }

            // Added whether or not preloading ran, so entries of other types are shown without
            // cached HTML.
            showUrls.add(webViewJo);
        }
    }

    /**
     * The holder class is initialised on the first getInstance call, so the single instance is
     * created lazily, and class initialisation makes this thread-safe.
     */
    private static class PromotionHolder {
        static final Promotion instance = new Promotion();
    }

    public static Promotion getInstance() {
        return PromotionHolder.instance;
    }

    private Promotion(){

    }

    /**
     * Fetches the promotion list for the current player from the session's marblePopUrl. On
     * success the listener stores the webViews array, rebuilds showUrls through preLoading and
     * sets popupStatus to 2. On a failed result or malformed JSON it sets 0. Either way it then
     * replays every queued show call.
     */
    private void requestPromotionViewInfo() {
        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(com.zalvovan.Result result, String response) {
                if (true == result.isSuccess()) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        // A missing webView or webViews key throws JSONException, which leaves
                        // popupStatus at 0.
                        jo = jo.getJSONObject("webView");
                        webViews = jo.getJSONArray("webViews");
                        showUrls = new ArrayList<>();
                        preLoading();

                        popupStatus = 2;
                    } catch (JSONException e) {
                        e.printStackTrace();

                        popupStatus = 0;
                    }
                } else {
                    popupStatus = 0;
                }

                // Draining after the status update means each replay sees 2 and proceeds, or sees
                // 0 and fails at once, because replays run with isSleep set.
                while (queue.peek() != null) {
                    Log.d(TAG, "queue poll...");
                    queue.poll().run();
                }
            }
        };

        // Prevents duplicate requests; the status stays 1 until the listener runs.
        if (1 == popupStatus) {
            Log.v(TAG, "popupStatus : " + popupStatus);
            return;
        }

        SessionImpl session = SessionImpl.getInstance();
        Context context = ActivityManager.getInstance().getApplicationContext();
        PromotionNetwork.requestPromotionViewInfo(context, session.getUrl("marblePopUrl"), session.getPlayerID(), httpAsyncTaskListener);

        popupStatus = 1;
    }

    /**
     * isSleep marks a replay from a queue. Replays fail when the session status is below
     * INITIALIZED or popupStatus is below 2, so they never queue again in this class, and they
     * skip the duplicate-call check because the first call already set isCalledPromotion. Every
     * failure calls onFailed when a listener is given.
     */
    public void showWebView(final int location, final UIView.UIViewListener showViewListener, boolean isSleep) {
        final SessionImpl session = SessionImpl.getInstance();
        SessionStatus status = session.getStatus();

        if (true == isSleep && status.compare(SessionStatus.INITIALIZED) < 0) {
            Log.e(TAG, "Fail to get zalvovanS constants");
            if (showViewListener != null) {
                showViewListener.onFailed();
            }
            isCalledPromotion = false;
            return;
        }

        if (isSleep && 2 > popupStatus) {
            Log.e(TAG, "Fail to get popup Info");
            if (showViewListener != null) {
                showViewListener.onFailed();
            }
            isCalledPromotion = false;
            return;
        }

        // A fresh call while a show is pending or open is rejected without changing the flag, so
        // the earlier call keeps it.
        if (false == isSleep && isCalledPromotion) {
            Log.e(TAG, "Already API called : showPromotionView");
            if (showViewListener != null) {
                showViewListener.onFailed();
            }
            return;
        }
        // Set before any queuing, so later calls are turned away while this one waits.
        isCalledPromotion = true;

        if (SessionStatus.NONE == status) {
            Log.d(TAG, "session not initialized. waiting...");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showWebView(location, showViewListener, true);
                }
            };

            // Only the NONE branch starts initialize; the INITIALIZING branch below only queues,
            // and both replays run whenever the session drains its queue.
            session.getQueue().add(runnable);
            session.initialize();
            return;
        }
        if (SessionStatus.INITIALIZING == status) {
            Log.d(TAG, "session initialing.. waiting...");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showWebView(location, showViewListener, true);
                }
            };

            session.getQueue().add(runnable);
            return;
        }

        if (popupStatus == 0) {
            Log.d(TAG, "popup not initialized. waiting...");
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    showWebView(location, showViewListener, true);
                }

            };
            // Queued before the request is sent, so the listener's drain will find it.
            queue.add(runnable);
            requestPromotionViewInfo();
            return;
        }

        if (1 == popupStatus) {
            Log.d(TAG, "popup initialing.. waiting...");
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    showWebView(location, showViewListener, true);
                }

            };
            // A fetch is already in flight, so the call is only queued, and that fetch's listener
            // replays it.
            queue.add(runnable);
            return;
        }

        final Activity activity = ActivityManager.getInstance().getActivity();
        final String playerID = session.getPlayerID();
        final String gameInfoUrl = session.getUrl("gameInfoUrl");

        // Dialog work is posted to the UI thread, because showWebView can be reached from a replay
        // on whatever thread drains a queue.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promotionDialog = new PromotionDialog(activity, location,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, showUrls,
                    gameInfoUrl, playerID, showViewListener);
                // set onDismiss Listener
                promotionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.v(TAG, "webViewDialog onDismiss");
                        // Dismissal is the normal point where the show flag is released.
                        isCalledPromotion = false;
                    }

                });

                // set cookies
                Map<String, String> promotionViewCookies = session.getCookieForPromotionView();
                // The promotion-view cookies are set first and the common cookies second, both
                // before open() is called.
                CookieHelper.setZalvovanCookies(activity, promotionViewCookies);
                Map<String, String> commonCookies = session.getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, commonCookies);

                // open
                String openStr = promotionDialog.open();
                // This exact message means nothing was shown, so the flag is cleared here rather
                // than on a dismiss.
                if (openStr.equals("There is no data to show WebView")) {
                    isCalledPromotion = false;
                }
            }
        });
    }


    /**
     * Direct access to the show flag; setting it to false lets the next fresh showWebView call
     * through.
     */
    public void setIsCalledPromotion(boolean isCalledPromotion) {
        this.isCalledPromotion = isCalledPromotion;
    }

    public String getActionScript(String url) {
        if(url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")) {
            int idx = url.indexOf("action=");
            if (idx > -1) {
                String  reloadUrl = url.substring(idx + "action=".length());
                Log.v(TAG, "reload url : " + reloadUrl);

                return reloadUrl;
            }
        }
        return null;
    }

    public String getUserIDUrl(String url) {
        Log.i(TAG, "USERID WINDOW");
        if(url.contains("http://[userIdLink]")) {
            SessionImpl session = SessionImpl.getInstance();
            String playerID = session.getPlayerID();
            String userIdLink = url.substring("http://[userIdLink]".length());

            if( userIdLink.contains("?") ) {
                userIdLink += "&userId=" + playerID;

            } else {
                userIdLink += "?userId=" + playerID;
            }
            return userIdLink;
        }
        return null;
    }

    /**
     * Works the same way for the selfLink marker: the leading marker is removed and the rest
     * returned, or null when the marker is absent.
     */
    public String getCurrentWindowUrl(String url) {
        if(url.contains("http://[selfLink]")) {
            String currentUrl = url.substring("http://[selfLink]".length());
            return currentUrl;
        }
        return null;
    }

    /**
     * Looks up the entry with this seq in the current location's list and logs its closing with
     * the segment ids. If segmentInfo or any id is missing, -1 is sent in its place; if no entry
     * matches, nothing is logged.
     */
    public void sendClosePromotionViewLog(int seq) {
        JSONObject webViewData = getWebViewData(seq);

        if( webViewData == null ) {
            return;
        }

        int promotionViewSeq = webViewData.optInt("seq", 0);

        int csId = -1;
        long hId = -1;
        long sId = -1;

        JSONObject segmentInfo = webViewData.optJSONObject("segmentInfo");
        if( segmentInfo != null) {
            csId = segmentInfo.optInt("csId", -1);
            hId = segmentInfo.optLong("hId", -1);
            sId = segmentInfo.optLong("sId", -1);
        }

        ZalvovanLog.closePopupView(currentLocation, promotionViewSeq, csId, hId, sId);

        return;
    }

    /**
     * Searches linearly for the first entry whose int seq equals the argument. An entry without a
     * readable seq throws JSONException, which ends the search and returns null.
     */
    private JSONObject getWebViewData(int seq) {
        if( !showUrlMap.containsKey(currentLocation) ) {
            return null;
        }

        JSONObject ret = null;

        try {
            List<JSONObject> webViewDataList = showUrlMap.get(currentLocation);

            for (JSONObject jo : webViewDataList) {
                if (seq == jo.getInt("seq")) {
                    ret = jo;
                    break;
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return ret;
    }

}
