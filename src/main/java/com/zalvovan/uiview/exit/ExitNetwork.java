/*
 * Asks a server for an exit popup's info and downloads its images, running each request through
 * HttpAsyncTask and giving the result back through listener callbacks. A downloaded image is first
 * written as a JPEG into the app's internal files directory, named after the last path segment of
 * its URL, and only then handed to the caller. GetBitmapListener receives error code 0 with the
 * bitmap on success, or -1 with null on failure.
 */
package com.zalvovan.uiview.exit;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class ExitNetwork {

    private static final String TAG = ExitNetwork.class.getName();

    public interface GetBitmapListener {
        void onGet(int errorCode, Bitmap bitmap);
    }

    public static void requestExitViewInfo(Context context, String url, String playerId, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {

        Log.d(TAG, "Request popupInfo");
        // The query string is built by plain appending: gameCode, app version, market, userId and
        // a fixed platform value, in that order, with no encoding of the values.
        StringBuffer urlSf = new StringBuffer();
        urlSf.append(url);
        urlSf.append("?gameCode=").append(Configuration.getGameCode());
        urlSf.append("&version=").append(Utils.getAppVersion(context));
        urlSf.append("&market=").append(Configuration.getMarket());
        urlSf.append("&userId=").append(playerId);
        urlSf.append("&platform=NMP");

        // The map stays empty because every value already travels in the URL's query string.
        HashMap<String,String> params = new HashMap<String, String>();
        HttpAsyncTask asyncTask = new HttpAsyncTask(urlSf.toString(), "GET");
        asyncTask.execute(params, httpAsyncTaskListener);
    }

    public static void getBitmap(Context context, final String url, final GetBitmapListener getBitmapListener) {

        ExitNetwork.requestBitmap(context, url, getBitmapListener);
    }

    private static void requestBitmap(final Context context, final String url, final GetBitmapListener getBitmapListener) {

        HttpAsyncTask asyncTask = new HttpAsyncTask(url, "GET");
        asyncTask.executeBitmap(new HttpAsyncTask.HttpAsyncTaskBitmapListener() {
            @Override
            public void onReceive(Result result, Bitmap data) {

                if(result.isSuccess()) {
                    // The file name is whatever follows the last slash, so "img/bg.png" gives
                    // position 3 and "bg.png"; a URL with no slash gives -1 and keeps the whole
                    // string.
                    int position = url.lastIndexOf("/");
                    String fileName = url.substring(position + 1);
                    ExitNetwork.saveBitmapToFile(context, fileName, data);

                    // A failed save only prints a stack trace, so the listener still gets 0 and
                    // the bitmap.
                    getBitmapListener.onGet(0, data);
                } else {
                    getBitmapListener.onGet(-1, null);
                }
            }
        });
    }

    private static void saveBitmapToFile(Context context, String fileName, Bitmap bitmap) {

        try {
            final File file = new File(context.getFilesDir(), fileName);
            final OutputStream fileOutputStream = new FileOutputStream(file);
            // The image is always written as JPEG at quality 100, whatever extension the file name
            // carries.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
