/*
 * Keeps JSON log records in a file-backed FIFO queue under the app's files directory, so the
 * records persist across restarts. One shared instance opens the queue lazily through init() on
 * each public call. JSONConverter turns records into UTF-8 bytes and back. add appends to the
 * tail, size reports the count, and peek takes the head off the queue and returns it.
 */
package com.zalvovan.log;

import android.content.Context;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.squareup.tape.FileObjectQueue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class QueueFile {
    private final String TAG = QueueFile.class.getSimpleName();

    private QueueFile() {
    }

    /**
     * Holder idiom: the instance is created when this nested class is first loaded by getInstance,
     * and JVM class initialisation makes that happen once.
     */
    private static class QueueFileHolder {
        static final QueueFile instance = new QueueFile();
    }

    public static QueueFile getInstance() {
        return QueueFileHolder.instance;
    }

	FileObjectQueue<JSONObject> fileObjectQueue;

	/**
	 * Leaves fileObjectQueue null when there is no context or opening fails, so every public
	 * method checks for null afterwards and the next call tries again.
	 */
	private void init() {
		if(fileObjectQueue != null)
			return;

		Context context = ActivityManager.getInstance().getApplicationContext();

		if (context == null) {
			Log.e(TAG, "context is null");
			return;
		}

		try {
			JSONConverter converter = new JSONConverter();
			File file = new File(context.getFilesDir(), "Zalvovan_Fail_Log");
			fileObjectQueue = new FileObjectQueue<>(file, converter);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

    public void add(JSONObject JSONObject) throws Exception {
    	init();
        if (JSONObject == null) {
			Log.e(TAG, "jsonObject is null");
			return;
		}

		if(fileObjectQueue == null) {
			Log.e(TAG, "fileObjectQueue is null");
			return;
		}

		fileObjectQueue.add(JSONObject);
    }

    public int size() {
    	init();
		int size = 0;

		if(fileObjectQueue == null) {
			Log.e(TAG, "fileObjectQueue is null");
			return size;
		}

		size = fileObjectQueue.size();

		return size;
	}

    public JSONObject peek() throws Exception {
    	init();
        JSONObject jsonObject = null;

		if(fileObjectQueue == null) {
			Log.e(TAG, "fileObjectQueue is null");
			return jsonObject;
		}
		int count = fileObjectQueue.size();
		Log.v(TAG, "fileObjectQueue.size() " + count);
        if (count == 0)
            return jsonObject;

		// The head is removed right after it is read, so each record is returned once; if from()
		// could not parse it, null comes back and the record is still dropped.
		jsonObject = fileObjectQueue.peek();
		fileObjectQueue.remove();

        return jsonObject;
    }

    public class JSONConverter implements FileObjectQueue.Converter<JSONObject> {
		@Override
		public JSONObject from(byte[] bytes) throws IOException {

			if (bytes == null) {
				Log.e(TAG, "bytes is null");
				return null;
			}

			try {
				JSONObject jsonObject = new JSONObject(new String(bytes));
				return jsonObject;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void toStream(JSONObject jsonObject, OutputStream outputStream) throws IOException {
			if (jsonObject == null) {
				Log.e(TAG, "jsonObject is null");
				return;
			}

			if (outputStream == null) {
				Log.e(TAG, "outputStream is null");
				return;
			}

			try {
				final byte[] data = jsonObject.toString().getBytes("UTF-8");
				outputStream.write(data);
				outputStream.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
}
