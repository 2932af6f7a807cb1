/*
 * Stores promotion data in one private SharedPreferences file named by SETTING_FILENAME, plus HTML
 * text in files under the app's internal files directory. A static preferences handle is created
 * on first use from whichever Context arrives first and reused after that. Every public preference
 * method calls createPreference before reading or writing. Saving a transaction first prunes
 * stored String entries whose value is not today's date, and spares the version, open-history and
 * end-date keys. Per-view values use keys of the form constant + "_" + viewTag. The SKU list and
 * common web view version are read from two other preference files.
 */
package com.zalvovan.uiview.v2.promotion;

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
import java.util.Set;

import org.json.JSONObject;

public class PromotionDataManager {
    public static final String KEY_END_DATE = "Promotion_end_date";
    public static final String KEY_OPEN_HISTORY = "Promotion_open_history";
    public static final String KEY_OPEN_HISTORY2 = "Promotion_open_history2";
    public static final String SETTING_FILENAME = "Promotion";
    public static final String KEY_VERSION = "ZalvovanS.PromotionVersion";
    public static final String KEY_SKIP_COUNT = "ZalvovanS.PromotionSkipCount";

    /**
     * Shared by all methods and filled lazily by createPreference; it stays null until a method
     * that takes a Context has run.
     */
    private static SharedPreferences preferences;

    private static void createPreference(Context context) {
        if (null == preferences) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Records promotionUrl as the key and its date string as the value. A null context or an empty
     * JSON object writes nothing; missing fields are stored as empty strings by optString.
     */
    public static void saveTransaction(Context context, JSONObject promotiontransaction) {
        if (null == context) {
            return;
        }
        if (promotiontransaction.length() <= 0) {
            return;
        }

        createPreference(context);

        // Runs before the put, so the entry written next survives even if its date is not today.
        removeNotUse();

        String date = promotiontransaction.optString("date");   // yyyyMMdd
        String promotionUrl = promotiontransaction.optString("promotionUrl");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(promotionUrl, date);
        editor.commit();
    }

    /**
     * Returns the stored date for url, or "" when url is empty or nothing is stored.
     */
    public static String loadTransactions(Context context, String url) {
        if (true == TextUtils.isEmpty(url)) {
            return "";
        }

        createPreference(context);
        return preferences.getString(url, "");
    }

    /**
     * Needs preferences to be set already, which saveTransaction ensures. It walks a snapshot from
     * getAll and commits one removal per stale key.
     */
    private static void removeNotUse() {
        Map<String, ?> map = preferences.getAll();
        Set<String> keys = map.keySet();

        Iterator<String> it = keys.iterator();

        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

        while (it.hasNext()) {
            String key = it.next();
            Object storeDate = map.get(key);

            // Values that are not Strings, such as skip counts stored as longs, are never pruned.
            // KEY_OPEN_HISTORY2 keys begin with KEY_OPEN_HISTORY, so the startsWith test keeps
            // them too.
            if ((null == storeDate) || (!(storeDate instanceof String))
                    || key.equals(KEY_VERSION) || key.startsWith(KEY_OPEN_HISTORY) || key.startsWith(KEY_END_DATE)) {
                continue;
            }

            // Only an exact match with today's yyyyMMdd string in the default locale keeps an
            // entry; any other value, including "", is removed.
            if (!((String) storeDate).equals(today)) {
                System.out.println("Delete not use data");
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(key);
                editor.commit();
            }
        }
    }

    /**
     * Creates or overwrites fileName under getFilesDir with the platform-default encoding of
     * htmlData. Any exception is printed and swallowed, so callers get no sign of failure.
     */
    public static void insertHtmlToDB(Context context, String fileName, String htmlData) {
        try {
            File internalFile = new File(context.getFilesDir(), fileName);

            FileOutputStream fileOutputStream = new FileOutputStream(internalFile);

            fileOutputStream.write(htmlData.getBytes());

            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Returns null when the file does not exist or reading throws; otherwise it returns the bytes
     * decoded with the default charset.
     */
    public static String getFileData(Context context, String fileName) {
        String result = null;
        File internalFile = new File(context.getFilesDir(), fileName);

        if (!internalFile.exists())
            return result;

        try {
            FileInputStream fileInputStream = new FileInputStream(internalFile);
            // Sizes the buffer to the file length and fills it with a single read call.
            byte[] rawData = new byte[(int) internalFile.length()];
            fileInputStream.read(rawData);
            fileInputStream.close();

            result = new String(rawData);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * An empty or null version removes the key, so getVersion falls back to "1.0.0".
     */
    public static void setVersion(Context context, String version) {
        if (null == context) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        if ( TextUtils.isEmpty(version) ) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        editor.commit();
    }

    public static String getVersion(Context context) {
        if ( null == context ) {
            return null;
        }

        createPreference(context);

        return preferences.getString(KEY_VERSION, "1.0.0");
    }

    /**
     * For viewTag "main" the key is "ZalvovanS.PromotionSkipCount_main". An empty viewTag removes
     * the key built from that tag instead of storing count.
     */
    public static void setSkipCount(Context context, String viewTag, long count) {
        if ( null == context ) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        if ( TextUtils.isEmpty(viewTag) ) {
            editor.remove(KEY_SKIP_COUNT + "_" + viewTag);
        } else {
            editor.putLong(KEY_SKIP_COUNT + "_" + viewTag, count);
        }
        editor.commit();
    }

    public static long getSkipCount(Context context, String viewTag) {
        if ( null == context ) {
            return 0;
        }

        createPreference(context);

        // Returns 0 when no count was ever stored for this tag.
        return preferences.getLong(KEY_SKIP_COUNT + "_" + viewTag, 0);
    }

    /**
     * Reads a separate "ZalvovanS.IAP" file directly without the cached handle, and returns null
     * when the list is absent.
     */
    public static String getSkuList(Context context) {
        if ( null == context ) {
            return null;
        }

        SharedPreferences pref = context.getSharedPreferences("ZalvovanS.IAP", Context.MODE_PRIVATE);
        return pref.getString("NM_IAP_SKU_LIST", null);
    }

    public static String getCommonWebViewVersion(Context context) {
        if ( null == context ) {
            return null;
        }
        // Returns "" when no version is stored, but null when context is null.
        String value = context.getSharedPreferences("ZalvovanS.CommonWebView", Context.MODE_PRIVATE).getString("ZalvovanS.CommonWebViewVersion", "");
        return value;
    }

    /**
     * An empty or null setString deletes the tag's history. The key prefix protects it from
     * removeNotUse.
     */
    public static void setOpenHistory(Context context, String viewTag, String setString) {
        if ( null == context ) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        if ( TextUtils.isEmpty(setString) ) {
            editor.remove(KEY_OPEN_HISTORY + "_" + viewTag);
        } else {
            editor.putString(KEY_OPEN_HISTORY + "_" + viewTag, setString);
        }
        editor.commit();
    }

    public static String getOpenHistory(Context context, String viewTag) {
        if ( null == context ) {
            return null;
        }

        createPreference(context);

        // Defaults to "{}" so callers always get a JSON-object string when context is present.
        return preferences.getString(KEY_OPEN_HISTORY + "_" + viewTag, "{}");
    }

    /**
     * Same contract as setOpenHistory under the KEY_OPEN_HISTORY2 prefix, which removeNotUse also
     * keeps.
     */
    public static void setOpenHistory2(Context context, String viewTag, String setString) {
        if ( null == context ) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        if ( TextUtils.isEmpty(setString) ) {
            editor.remove(KEY_OPEN_HISTORY2 + "_" + viewTag);
        } else {
            editor.putString(KEY_OPEN_HISTORY2 + "_" + viewTag, setString);
        }
        editor.commit();
    }

    public static String getOpenHistory2(Context context, String viewTag) {
        if ( null == context ) {
            return null;
        }

        createPreference(context);

        return preferences.getString(KEY_OPEN_HISTORY2 + "_" + viewTag, "{}");
    }

    /**
     * An empty setString removes the end date; otherwise it is stored under KEY_END_DATE + "_" +
     * viewTag.
     */
    public static void setEndDate(Context context, String viewTag, String setString) {
        if ( null == context ) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        if ( TextUtils.isEmpty(setString) ) {
            editor.remove(KEY_END_DATE + "_" + viewTag);
        } else {
            editor.putString(KEY_END_DATE + "_" + viewTag, setString);
        }
        editor.commit();
    }

    public static String getEndDate(Context context, String viewTag) {
        if ( null == context ) {
            return null;
        }

        createPreference(context);

        // Like the history getters, this falls back to "{}" rather than "" when no end date is
        // stored.
        return preferences.getString(KEY_END_DATE + "_" + viewTag, "{}");
    }
}
