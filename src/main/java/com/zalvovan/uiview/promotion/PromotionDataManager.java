/*
 * Keeps promotion state on the device in two stores. The first is a SharedPreferences file
 * "Promotion" that maps a notice URL to a date string. The second is a set of plain files in the
 * app files directory, one per key, holding HTML. saveTransaction first prunes every stored string
 * not equal to today's yyyyMMdd date, then writes the new URL-to-date pair. loadTransactions reads
 * that date back, returning "" when the URL is empty or not stored.
 */
package com.zalvovan.uiview.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PromotionDataManager {
    public static final String SETTING_FILENAME = "Promotion";

    /**
     * The preferences are created on first use from whichever context arrives first and then
     * reused.
     */
    private static SharedPreferences preference;

	private static void createPreference(Context ctx) {
		if (preference == null) {
			preference = ctx.getSharedPreferences(SETTING_FILENAME,
					Context.MODE_PRIVATE);
		}
	}

    public static void saveTransaction(Context ctx, JSONObject obj) {
        if (ctx == null) {
            return;
        }

        // obj must be non-null; an empty object is ignored without pruning.
        if (true == obj.length() <= 0) {
            return;
        }

		createPreference(ctx);
        // Pruning runs before the write, so a new entry with a past date survives until the next
        // save.
        removeNotUse();

        String date = obj.optString("date");
        String noticeUrl = obj.optString("noticeUrl");

		SharedPreferences.Editor editor = preference.edit();
        // optString yields "" for missing fields, so a missing noticeUrl stores the date under the
        // key "".
        editor.putString(noticeUrl, date);
        editor.commit();
    }

    public static String loadTransactions(Context ctx, String url){
        if (true == TextUtils.isEmpty(url)) {
            return "";
        }

		createPreference(ctx);

		return preference.getString(url, "");
    }

    private static void removeNotUse(){
		Map<String, ?> loadMap = preference.getAll();
		Iterator<String> iterator = loadMap.keySet().iterator();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd",
				Locale.getDefault());
		Date currentTime = new Date();
		String today = formatter.format(currentTime);

		while (true == iterator.hasNext()) {
			String key = iterator.next();

			Object value = loadMap.get(key);

			// Only String values are compared; entries of other types are kept. Each removal
			// commits on its own.
			if (value instanceof String && false == value.equals(today)) {
				System.out.println("Delete not use data");

				SharedPreferences.Editor editor = preference.edit();
				editor.remove(key);
				editor.commit();
			}
		}
    }

    public static void insertHtmlToDB(Context ctx, String key, String data) {
        try {
			// The key is used directly as the file name, and an existing file of that name is
			// overwritten.
			File file = new File(ctx.getFilesDir(), key);
            FileOutputStream fosMemo = new FileOutputStream(file);
            // The platform default charset is used here and by getFileData when decoding.
            fosMemo.write(data.getBytes());
            fosMemo.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getFileData(Context ctx, String url){
		File file = new File(ctx.getFilesDir(), url);

		// Returns null when the file is missing or reading fails, unlike loadTransactions, which
		// returns "".
		if (true == file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				// The buffer is sized to the file length and filled by a single read call.
				byte[] buffer = new byte[(int) file.length()];
				fis.read(buffer);

				fis.close();
				String resultString = new String(buffer);

				return resultString;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
    }
}
