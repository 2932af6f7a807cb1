/*
 * Keeps push-related settings in one private SharedPreferences file per zone. The file name joins
 * a fixed prefix, a locale-like tag and Configuration.getZone(). Each save method opens its own
 * editor and commits synchronously, so a value is on disk before the method returns. Push-allow
 * flags are stored as int keys per player, or per player and a second id. Local-notification usage
 * is kept as one JSON array string that saveUseLocalNotifications reads, merges and writes back
 * whole.
 */
package com.zalvovan.push.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDataManager {

  private final String TAG = "PushDataManager";
  /**
   * Set once in the constructor. Every method below reads or writes this single file, so two
   * instances built for the same zone share the same data.
   */
  private SharedPreferences preference;

  public PushDataManager(Context context) {
    // The zone suffix keeps each zone in its own file, so values saved under one zone are not seen
    // after the zone changes.
    String filename = "marblePush." + "ko_Kr";
    preference = context.getSharedPreferences(filename + "." + Configuration.getZone(),
        Context.MODE_PRIVATE);
  }

  /**
   * GCM Property Migration
   */

  public boolean loadMigrate() {
    if (preference == null) {
      return false;
    }

    // Stays false until saveMigrate(true) has been committed.
    Boolean ret = preference.getBoolean("gcmMigration", false);
    return ret;
  }

  public void saveMigrate(boolean state) {
    if (preference == null) {
      return;
    }

    SharedPreferences.Editor editor = preference.edit();
    editor.putBoolean("gcmMigration", state);
    editor.commit();
  }

  public String loadPushInfo() {
    if (preference == null) {
      return null;
    }
    // Returns the string exactly as savePushInfo stored it, or null if it was never saved.
    return preference.getString("pushInfo", null);
  }

  public void savePushInfo(String pushInfo) {
    if (preference == null) {
      return;
    }

    SharedPreferences.Editor editor = preference.edit();
    editor.putString("pushInfo", pushInfo);
    editor.commit();
  }

  public String loadRegistrationId() {
    if (preference == null) {
      return null;
    }
    return preference.getString("gcmRegistrationId",
        null);
  }

  public void saveRegistrationId(String key) {
    if (preference == null) {
      return;
    }

    SharedPreferences.Editor editor = preference.edit();
    // A null id removes the key rather than storing null, so loadRegistrationId falls back to its
    // null default again.
    if (key == null) {
      editor.remove("gcmRegistrationId");
    } else {
      editor.putString("gcmRegistrationId", key);
    }
    editor.commit();
  }

  public boolean isFirstPushRegistration() {
    if (preference == null) {
      return true;
    }

    // Defaults to true, so a device with no record is treated as a first registration until
    // saveIsFirstPushRegistration(false) is called.
    Boolean ret = preference.getBoolean("isFirstPushRegistration", true);
    return ret;
  }

  public void saveIsFirstPushRegistration(boolean state) {
    if (preference == null) {
      return;
    }

    SharedPreferences.Editor editor = preference.edit();
    editor.putBoolean("isFirstPushRegistration", state);
    editor.commit();
  }

  public boolean isContainPushAllowFlag(String playerId) {
    // Unlike the other methods, this one has no null check on preference. The single-id key form
    // is "pushAllowFlag_" followed by playerId.
    return preference.contains("pushAllowFlag_" + playerId);
  }

  public boolean isContainPushAllowFlag(String playerId, String gcmId) {
    // The two-id key form is "pushAllowFlag_" + playerId + "_" + gcmId. It is also the form
    // written by the map overload, with each map key in the gcmId slot.
    return preference.contains("pushAllowFlag_" + playerId + "_" + gcmId);
  }

  public int loadPushAllowFlag(String playerId) {
    if (preference == null) {
      return 1000110;
    }

    // The same default, 1000110, comes back when the file is unavailable and when the key was
    // never written.
    return preference.getInt("pushAllowFlag_" + playerId,
      1000110);
  }

  public int loadPushAllowFlag(String playerId, String gcmId) {
    if (preference == null) {
      return 1000110;
    }

    return preference.getInt("pushAllowFlag_" + playerId + "_" + gcmId,
        1000110);
  }

  public void savePushAllowFlag(String playerId, int value) {
    if (preference == null) {
      return;
    }

    SharedPreferences.Editor editor = preference.edit();
    editor.putInt("pushAllowFlag_" + playerId, value);
    editor.commit();
  }

  public void savePushAllowFlag(String playerId, String gcmId, int value) {
    if (preference == null) {
      return;
    }

    SharedPreferences.Editor editor = preference.edit();
    // Any negative value deletes the key instead of storing it. Afterwards isContainPushAllowFlag
    // returns false and the load method returns the default 1000110.
    if (value < 0) {
      editor.remove("pushAllowFlag_" + playerId + "_" + gcmId);
    } else {
      editor.putInt("pushAllowFlag_" + playerId + "_" + gcmId, value);
    }
    editor.commit();
  }

  public void savePushAllowFlag(String playerId, Map<String, Object> pushAllowMap) {
    if (preference == null) {
      return;
    }

    SharedPreferences.Editor editor = preference.edit();
    // All entries go through one editor and one commit. If a value is not an Integer the cast
    // throws, and a null value throws when unboxed. In either case commit is never reached, so
    // none of the entries are written.
    for (String gamename : pushAllowMap.keySet()) {
      editor.putInt("pushAllowFlag_" + playerId + "_" + gamename, (Integer) pushAllowMap.get(gamename));
    }
    editor.commit();
  }

  public int loadCurrentLocalNotificationID() {
    if (preference == null) {
      return 0;
    }

    // Returns 0 when nothing has been saved yet.
    return preference.getInt("localNotificationID", 0);
  }

  public void saveCurrentLocalNotificationID(int id) {
    if (preference == null) {
      return;
    }

    SharedPreferences.Editor editor = preference.edit();
    editor.putInt("localNotificationID", id);
    editor.commit();
  }

  public String loadUseLocalNotifications() {
    if (preference == null) {
      return null;
    }

    return preference.getString("useNotificationIDs", null);
  }

  /**
   * Updates the array in place and returns the same instance. Only the first entry whose
   * notificationID matches is touched: its isUse is overwritten when it differs and left alone
   * when it is equal. If no entry matches, a new {isUse, notificationID} object is appended. For
   * example, with [{notificationID:3,isUse:true}], calling with (false, 3) flips that entry, while
   * (true, 5) appends a second object.
   */
  private JSONArray checkExistNotificationID(JSONArray jsonArray, boolean isUse, int notificationID) {
    boolean addedData = false;

    try {
      for (int i = 0; i < jsonArray.length(); i ++) {
        JSONObject jsonObject = jsonArray.getJSONObject(i);

        // getInt throws JSONException if an element has no numeric notificationID. The catch below
        // then ends the scan, and the array is returned without the new entry being added.
        if (jsonObject.getInt("notificationID") != notificationID) {
          continue;
        }

        Log.v(TAG, "Already saved notifitionID : " + notificationID);
        if (jsonObject.getBoolean("isUse") == isUse) {
          addedData = true;
          Log.v(TAG, "Same value : " + isUse);
          break;
        } else {
          jsonObject.put("isUse", isUse);
          addedData = true;
          break;
        }
      }

      if (!addedData) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("isUse", isUse);
        jsonObject.put("notificationID", notificationID);
        jsonArray.put(jsonObject);
        Log.v(TAG, "New notificationID saved. notificationID : " + notificationID);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // On a JSON error the array is returned as far as it was changed, so the caller still writes
    // it back.
    return jsonArray;
  }

  /**
   * Null or empty input yields a new empty array. Unparsable input also yields an empty array, so
   * the next save replaces the corrupt stored string with fresh data.
   */
  private JSONArray makeJSonArray(String jsonStr) {
    JSONArray retArray = null;

    if (TextUtils.isEmpty(jsonStr)) {
      retArray = new JSONArray();
    } else {
      try {
        retArray = new JSONArray(jsonStr);
      } catch (JSONException e) {
        e.printStackTrace();
        Log.e(TAG, "wrong data format delete data");
        retArray = new JSONArray();
      }
    }

    return retArray;
  }

  public void saveUseLocalNotifications(boolean isUse, int notificationID) {
    if (preference == null) {
      return;
    }

    // The stored array is read, merged and written back as a whole string. Any entries that were
    // in an unparsable stored value are lost at this step.
    JSONArray jsonArray = makeJSonArray(loadUseLocalNotifications());
    JSONArray retArray = checkExistNotificationID(jsonArray, isUse, notificationID);

    SharedPreferences.Editor editor = preference.edit();

    editor.putString("useNotificationIDs", retArray.toString());
    editor.commit();
  }
}
