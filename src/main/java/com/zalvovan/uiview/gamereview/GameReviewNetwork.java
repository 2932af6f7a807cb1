/*
 * Calls the auth center's /v2/goodReview endpoint and loads review images through a file cache in
 * the app's files directory. Both requests send the game token as a header, with channelCode "100"
 * and the configured service code, and report through an HttpAsyncTask listener. The GET asks
 * about the good review and the POST claims its reward. getBitmap decodes a cached file at once on
 * the caller's thread. Otherwise requestBitmap downloads the image on a pool thread or a new
 * thread, writes it to a temp file, renames it to the cache name and calls the listener from that
 * background thread.
 */
package com.zalvovan.uiview.gamereview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

public class GameReviewNetwork {

    private static final String TAG = GameReviewNetwork.class.getName();

    /**
     * Uses the same URL as requestRewardGoodReview; the two differ only in the HTTP method and in
     * the kitVersion argument, which only this query sends.
     */
    public static void requestGoodReview(String authCenterUrl, String userKey, String gameToken, String apiVersion, HttpAsyncTask.HttpAsyncTaskListener listener){
        StringBuffer url = new StringBuffer();
        url.append(authCenterUrl).append("/v2/goodReview");

        Log.d(TAG, "requestGoodReview");

        HttpAsyncTask task = new HttpAsyncTask(url.toString(), "GET");
        task.addHeader("gameToken", gameToken);

        HashMap<String,String> args = new HashMap<String, String>();
        args.put("channelCode", "100");
        args.put("serviceCode", Configuration.getGameCode());
        args.put("userKey", userKey);
        args.put("kitVersion", apiVersion);

        task.execute(args, listener);
    }

    /**
     * Unlike the GET, this sends no kitVersion.
     */
    public static void requestRewardGoodReview(String authCenterUrl, String userKey, String gameToken, HttpAsyncTask.HttpAsyncTaskListener listener){
        StringBuffer url = new StringBuffer();

        url.append(authCenterUrl).append("/v2/goodReview");
        Log.d(TAG, "requestRewardGoodReview");
        HttpAsyncTask task = new HttpAsyncTask(url.toString(), "POST");

        HashMap<String,String> args = new HashMap<String, String>();
        args.put("userKey", userKey);
        args.put("channelCode", "100");
        args.put("serviceCode", Configuration.getGameCode());

        task.addHeader("gameToken", gameToken);
        task.execute(args, listener);
    }

    /**
     * @interface GetBitmapListener
     * @brief 이미지 비동기 처리 콜백 인터페이스.
     */
    public interface GetBitmapListener {
        /**
         * error is 0 after a cache hit or a finished download and -1 after an IOException. With
         * error 0, imgBitmap can still be null, because BitmapFactory.decodeFile returns null for
         * data it cannot decode.
         */
        public void onGet(int error, Bitmap imgBitmap);
    }

    public static void getBitmap(final Context context, final String imageUrl, GetBitmapListener getBitmapListener) {
        // The cache name is the text after the last '/', so ".../img/banner.png" becomes
        // "banner.png". Any URLs that end in the same segment share one file, and a query string
        // stays part of the name.
        final String filename = imageUrl.substring(imageUrl.lastIndexOf('/')+1);
        final File file = new File(context.getFilesDir(), filename);
        Bitmap bitmap = null;

        // On a cache hit the listener runs synchronously, before getBitmap returns, and no network
        // access happens.
        if(file.exists() == true) {
            bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + filename);
            getBitmapListener.onGet(0, bitmap);
        } else {
            requestBitmap(context, imageUrl, filename, file, getBitmapListener);
        }
    }

    private static void requestBitmap(final Context context, final String imageUrl, final String filename, final File file, final GetBitmapListener getBitmapListener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // The download is written to "<name>_temp" so that getBitmap's exists check
                    // never finds a half-written cache file.
                    File temp = new File(context.getFilesDir(), filename + "_temp");
                    InputStream is = new URL(imageUrl).openStream();
                    OutputStream os = new FileOutputStream(temp);
                    byte[] b = new byte[2048];
                    int length;
                    while ((length = is.read(b)) != -1) {
                        os.write(b, 0, length);
                    }
                    is.close();
                    os.close();

                    if (temp.canRead()) {
                        // The rename moves the finished download to the name that later getBitmap
                        // calls look for.
                        if (temp.renameTo(file)) {
                            temp.delete();
                        }
                    }

                    // Decoding reads the cache name, not the temp file.
                    Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + filename);
                    getBitmapListener.onGet(0, bitmap);

                } catch (IOException e) {
                    // Only IOException is caught here; the listener then gets -1 and a null
                    // bitmap.
                    getBitmapListener.onGet(-1, null);
                }
            }
        };
        ThreadPoolExecutor executor = ThreadPoolManager.getInstance().getThreadPool();
        // When the pool manager provides no executor, the download runs on a thread of its own.
        if (null == executor) {
            Thread thread = new Thread(r);
            thread.start();
        } else {
            executor.execute(r);
        }
    }
}
