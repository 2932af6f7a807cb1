/*
 * Persists notification records in a per-client SharedPreferences file, storing each record as a
 * JSON string keyed by its sequence number, and keeps the last sequence number in a second
 * per-client file. Reads parse every stored entry back into NotificationDetails objects, either
 * all of them or only those matching a service code. Writes and deletions commit synchronously;
 * the list versions gather all changes in one editor before a single commit. Deleting by service
 * code reuses the filtered read to find the keys to remove. Because the key is the sequence,
 * saving a record whose sequence already exists replaces the earlier entry.
 */
package com.zalvovan.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Notification.NotificationDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDataManager {
    private final String TAG = NotificationDataManager.class.getCanonicalName();
    private final String FILENAME_NOTIFICATION_DETAILS = "ZalvovanS.NotificationDetails";
    private final String FILENAME_NOTIFICATION_LAST_SEQUENCE = "ZalvovanS.Notification.LastSequence";
    private final String LAST_SEQUENCE = "Notification.LastSequence";

    private SharedPreferences notificationDetailsPreferences;
    private SharedPreferences lastSequencePreferences;

    public NotificationDataManager(Context context, String clientId) {
        // Appending the client id gives each client its own pair of files, so records of different
        // clients never collide on a sequence key.
        notificationDetailsPreferences = context.getSharedPreferences(FILENAME_NOTIFICATION_DETAILS + "." + clientId, Context.MODE_PRIVATE);
        lastSequencePreferences = context.getSharedPreferences(FILENAME_NOTIFICATION_LAST_SEQUENCE + "." + clientId, Context.MODE_PRIVATE);
    }

    public List<NotificationDetails> getAllNotificationDetails() {
        List<NotificationDetails> notificationDetails = new ArrayList<>();
        Map<String, ?> map = notificationDetailsPreferences.getAll();
        Set<String> keys = map.keySet();

        // An entry whose string is not valid JSON is printed and skipped, so the result can hold
        // fewer items than are stored; order follows the map's iteration, not the sequence.
        for (String key : keys) {
            Object obj = map.get(key);

            try {
                JSONObject jsonObject = new JSONObject((String) obj);
                NotificationDetails details = new NotificationDetails(jsonObject);
                notificationDetails.add(details);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return notificationDetails;
    }

    public List<NotificationDetails> getNotificationDetails(String serviceCode) {
        List<NotificationDetails> notificationDetails = new ArrayList<>();
        // A null or empty service code returns an empty list without reading storage.
        if (TextUtils.isEmpty(serviceCode)) {
            return notificationDetails;
        }

        Map<String, ?> map = notificationDetailsPreferences.getAll();
        Set<String> keys = map.keySet();

        for (String key : keys) {
            Object obj = map.get(key);

            try {
                JSONObject jsonObject = new JSONObject((String) obj);
                NotificationDetails details = new NotificationDetails(jsonObject);

                String serviceCodeFromPreferences = details.serviceCode;

                if (!TextUtils.isEmpty(serviceCode)) {
                    // Matching ignores case, so "abc" and "ABC" select the same records.
                    if (serviceCode.equalsIgnoreCase(serviceCodeFromPreferences)) {
                        notificationDetails.add(details);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return notificationDetails;
    }

    public void saveNotificationDetails(NotificationDetails details) {
        Log.v(TAG, "saveNotificationDetails");
        if (details == null) {
            return;
        }

        SharedPreferences.Editor editor = notificationDetailsPreferences.edit();
        // The key is the sequence as text, for example sequence 42 is stored under "42".
        editor.putString(String.valueOf(details.sequence), details.toJSONObject().toString());
        editor.commit();
    }

    public void deleteNotificationDetails(NotificationDetails details) {
        Log.v(TAG, "deleteNotificationDetails");
        if (details == null) {
            return;
        }

        final String key = String.valueOf(details.sequence);

        // When nothing is stored under the key, no editor is opened and nothing is written.
        if (notificationDetailsPreferences.contains(key)) {
            SharedPreferences.Editor editor = notificationDetailsPreferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public void deleteNotificationDetails(List<NotificationDetails> detailsList) {
        Log.v(TAG, "deleteNotificationDetails");

        if (detailsList == null || detailsList.size() == 0) {
            return;
        }

        // All removals go into one editor so that a single commit applies them together.
        SharedPreferences.Editor editor = notificationDetailsPreferences.edit();

        for (NotificationDetails details : detailsList) {
            final String key = String.valueOf(details.sequence);

            if (notificationDetailsPreferences.contains(key)) {
                editor.remove(key);
            }
        }

        editor.commit();
    }

    public void deleteNotificationDetails(String serviceCode) {
        Log.v(TAG, "deleteNotificationDetails :" +  serviceCode);

        if (TextUtils.isEmpty(serviceCode)) {
            return;
        }

        // Parses the stored entries to find the matching records, then removes them by their
        // sequence keys through the list overload.
        deleteNotificationDetails(getNotificationDetails(serviceCode));
    }

    public void saveNotificationDetails(List<NotificationDetails> detailsList) {
        Log.v(TAG, "saveNotificationDetails : " + detailsList);

        if (detailsList == null || detailsList.size() == 0) {
            return;
        }

        // Entries with equal sequences in the list overwrite one another, leaving the last one in
        // the list.
        SharedPreferences.Editor editor = notificationDetailsPreferences.edit();
        for (NotificationDetails details : detailsList) {
            final String notificationDetailsWillSave = details.toJSONObject().toString();
            editor.putString(String.valueOf(details.sequence), notificationDetailsWillSave);
        }
        editor.commit();
    }

    public boolean saveNotificationLastSequence(long lastSequence) {
        Log.v(TAG, "saveNotificationLastSequence :" +  lastSequence);

        // Zero or negative values are rejected with false and leave storage untouched; 1 and above
        // are stored.
        if (1 > lastSequence) {
            return false;
        }

        SharedPreferences.Editor editor = lastSequencePreferences.edit();
        editor.putLong(LAST_SEQUENCE, lastSequence);
        editor.commit();

        return true;
    }

    public long getLastSeq() {
        // Returns 0 when nothing has been saved, a value the save method never stores.
        return lastSequencePreferences.getLong(LAST_SEQUENCE, 0);
    }
}
