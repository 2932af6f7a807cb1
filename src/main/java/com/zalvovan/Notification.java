/*
 * Notification queries backed by the NotificationManager singleton, plus NotificationDetails, the
 * record for one notification. getNewNotificationCount logs its input and result around the
 * manager call. The details-list getter returns the manager's list with no logging.
 * NotificationDetails is read from a JSON object with capitalised keys such as Sequence and
 * Filter, and toJSONObject writes the same keys back.
 */
package com.zalvovan;

import android.text.TextUtils;

import com.zalvovan.notification.NotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification {
    private static final String TAG = Notification.class.getCanonicalName();

    public static int getNewNotificationCount(String serviceCode) {
        String parameter = new StringBuilder()
                .append("Parameters").append("\n")
                .append("serviceName : "+serviceCode)
                .toString();
        Log.APICalled("void Notification.getNewNotificationCount()", parameter);
        Log.d(TAG, parameter);

        int newNotiCount = NotificationManager.getInstance().getNewNotificationCount(serviceCode);

        String returnStr = new StringBuilder()
                .append("getNewNotificationCount : "+newNotiCount)
                .toString();
        Log.d(TAG, returnStr);
        Log.APIReturn("void Notification.getNewNotificationCount()", returnStr);

        return newNotiCount;
    }

    public static List<NotificationDetails> getNotificatonDetailsList() {
        return NotificationManager.getInstance().getNotificationDetailsList();
    }

    public static class NotificationDetails {
        private final static String TAG = NotificationDetails.class.getCanonicalName();
        
        public long sequence;
        public int type;
        public String serviceCode;
        public String serviceDataKey;
        public long startDate;
        public long endDate;
        public Map<String, List<String>> filter;
        public String extraData;
        public boolean deleted = false;
        public boolean read = false;

        public NotificationDetails() {}

        /**
         * Missing keys fall back to the opt defaults: 0 for numbers, an empty string for strings
         * and false for booleans. A null jsonObject logs an error and leaves every field at its
         * Java default, with strings null.
         */
        public NotificationDetails(JSONObject jsonObject) {
            if (jsonObject == null) {
                Log.e(TAG, "jsonObject is null");
                return;
            }

            this.sequence = jsonObject.optLong("Sequence");
            this.type = jsonObject.optInt("Type");
            this.serviceCode = jsonObject.optString("ServiceCode");
            this.serviceDataKey = jsonObject.optString("ServiceDataKey");
            this.startDate = jsonObject.optLong("StartDate");
            this.endDate = jsonObject.optLong("EndDate");

            // filter stays null when Filter is absent or is not an object, which is distinct from
            // an empty map.
            JSONObject filterJSONObject = jsonObject.optJSONObject("Filter");
            if (filterJSONObject != null) {
                Map<String, List<String>> map = new HashMap<String, List<String>>();
                Iterator<String> iterator = filterJSONObject.keys();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    // Keys whose value is not an array are skipped, and empty strings inside an
                    // array are dropped, e.g. k mapped to [a, empty] and x mapped to 1 yields
                    // {k=[a]}.
                    JSONArray jsonArray = filterJSONObject.optJSONArray(key);
                    List<String> list = new ArrayList<String>();
                    if (jsonArray != null) {
                        for (int i=0; i<jsonArray.length(); i++) {
                            String value = jsonArray.optString(i);
                            if (!TextUtils.isEmpty(value)) {
                                list.add(value);
                            }
                        }

                        map.put(key, list);
                    }
                }

                this.filter = map;
            }

            this.extraData = jsonObject.optString("ExtraData");
            this.deleted = jsonObject.optBoolean("Deleted");
            this.read = jsonObject.optBoolean("Read");
        }

        /**
         * Booleans are quoted like strings, e.g. deleted='false'.
         */
        @Override
        public String toString() {
            return "NotificationDetails{" +
                    "sequence=" + sequence +
                    ", type=" + type +
                    ", serviceCode='" + serviceCode + '\'' +
                    ", serviceDataKey='" + serviceDataKey + '\'' +
                    ", startDate=" + startDate +
                    ", endDate=" + endDate +
                    ", filter=" + filter +
                    ", extraData='" + extraData + '\'' +
                    ", deleted='" + deleted + '\'' +
                    ", read='" + read + '\'' +
                    '}';
        }

        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Sequence", sequence);
                jsonObject.put("Type", type);
                jsonObject.put("ServiceCode", serviceCode);
                jsonObject.put("ServiceDataKey", serviceDataKey);
                jsonObject.put("StartDate", startDate);
                jsonObject.put("EndDate", endDate);
                // The raw map is put first and replaced below when filter is non-null; when filter
                // is null, org.json removes the key on a null put, so Filter is absent, as are any
                // null string fields.
                jsonObject.put("Filter", filter);
                if(filter != null) {
                    JSONObject filterJsonObject = new JSONObject();
                    for (String key : filter.keySet()) {
                        List<String> list = filter.get(key);
                        // Null or empty lists are left out, so a key parsed from an array of only
                        // empty strings does not survive a round trip.
                        if(list != null && list.size() > 0) {
                            JSONArray jsonArray = new JSONArray();
                            for (String v : list) {
                                jsonArray.put(v);
                            }
                            filterJsonObject.put(key, jsonArray);
                        }
                    }
                    jsonObject.put("Filter", filterJsonObject);
                }
                jsonObject.put("ExtraData", extraData);
                jsonObject.put("Deleted", deleted);
                jsonObject.put("Read", read);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }
    }

}
