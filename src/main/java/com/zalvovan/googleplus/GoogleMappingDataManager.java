/*
 * Stores boolean flags in a private SharedPreferences file: a mapped flag keyed by account id, and
 * an auto sign-in check keyed by the current session's player id. The save methods only ever write
 * true. The load methods return false when the flag is absent or the context is null. The
 * preferences object is created on first use and kept in a static field.
 */
package com.zalvovan.googleplus;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.Session;

public class GoogleMappingDataManager {

    public static final String SETTING_FILENAME = "ZalvovanS.GoogleMapping";

    /**
     * Created from the first non-null context and reused afterwards, whatever context later calls
     * pass.
     */
    private static SharedPreferences preference;

    private static void createPreference(Context context ) {
        if ( null == preference ) {
            // Mode 0 is MODE_PRIVATE.
            preference = context.getSharedPreferences(SETTING_FILENAME, 0);
        }
    }

    /**
     * Example: account id "abc" gives the key "abc_mapped".
     */
    private static String getMappingKey(String accountId) {
        return accountId + "_mapped";
    }

    public static void saveMapping(Context context, String accountId) {
        if ( null == context ) {
            return;
        }

        createPreference(context);
        String key = getMappingKey(accountId);

        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, true);
        // commit writes synchronously, so the flag is already on disk when this method returns.
        editor.commit();
    }

    public static boolean loadMapping(Context context, String accountId) {
        if ( null == context ) {
            return false;
        }

        createPreference(context);
        String key = getMappingKey(accountId);

        return preference.getBoolean(key, false);
    }

    public static void saveAutoSignCheck(Context context) {
        if (null == context) {
            return;
        }

        createPreference(context);
        // The key follows the session's player id at the moment of the call, e.g. player 42 gives
        // "checkAutoSignIn_42". Saving and loading under different session players therefore touch
        // different flags.
        String key = "checkAutoSignIn_" + Session.getInstance().getPlayerID();

        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, true);
        editor.commit();
    }

    public static boolean loadAutoSignCheck(Context context) {
        if (null == context) {
            return false;
        }

        createPreference(context);
        String key = "checkAutoSignIn_" + Session.getInstance().getPlayerID();

        return preference.getBoolean(key, false);
    }
}
