/*
 * Static helpers that check for a file in the app's private files directory, read a whole stream
 * into bytes, and queue tasks on one shared background thread, where they run one at a time in
 * submission order.
 */
package com.zalvovan.talk;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TalkUtils {
    private static String TAG = "TalkUtils";

    /**
     * Returns false when context is null.
     */
    static boolean fileExists(Context context, String fileName) {
        if(context == null) return false;

        File file = new File(context.getFilesDir(), fileName);
        return file.exists();
    }

    private static ExecutorService receiveExecutor = Executors.newSingleThreadExecutor();

    /**
     * Reads in 8192-byte chunks until read returns -1; returns null for a null stream or on
     * IOException, dropping any bytes already read, and leaves the stream open.
     */
    static byte[] getByteArrayFromInputStream(InputStream inputStream) {
        if(inputStream == null) {
            Log.e(TAG, "inputStream is null");
            return null;
        }

        byte[] data = null;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int count;
            while ((count = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            data = buffer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }
    public static void run(Runnable runnable) {
        receiveExecutor.execute(runnable);
    }
}
