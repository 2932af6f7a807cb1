/*
 * Static facade over the TalkManager singleton for talk configuration covering spam policies and
 * user blocking. A caller registers a TalkConfigurationListener and sends numbered requests
 * through execute with a parameter map; each call is logged around its delegation to TalkManager.
 * SpamPolicy carries a policy's rule and also counts events against it locally through add.
 * BlockHistory is a record, convertible to JSON, of a user with block and unblock timestamps.
 */
package com.zalvovan;

import com.zalvovan.talk.TalkData;
import com.zalvovan.talk.TalkManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkConfiguration {
    private final static String TAG = TalkConfiguration.class.getCanonicalName();

    /**
     * Event codes; value 5 is unused, and 8 and 10 have no same-valued constant in Action.
     */
    public interface TalkConfigurationListener {
        int SET_SPAM_POLICIES = 1;
        int REMOVED_SPAM_POLICIES = 2;
        int GET_SPAM_POLICIES = 3;
        int APPLIED_SPAM_POLICY_TO_ROOM = 4;
        int GET_ROOMS_WITH_APPLIED_SPAM_POLICY = 6;

        int BLOCKED_USER = 7;
        int RECEIVED_BLOCK_USER = 8;
        int UNBLOCKED_USER = 9;
        int RECEIVED_UNBLOCK_USER = 10;

        int GET_BLOCK_HISTORIES = 11;
        int GET_BLOCK_USERS = 12;

        void onReceived(int action, Map<String, Object> map);
    }

    /**
     * Request codes for execute; RELEASE_SPAM_POLICY_TO_ROOM (5) has no same-valued listener code,
     * and values 8 and 10 are skipped.
     */
    public interface Action {
        int SET_SPAM_POLICIES = 1;
        int REMOVE_SPAM_POLICIES = 2;
        int GET_SPAM_POLICIES = 3;
        int APPLY_SPAM_POLICY_TO_ROOM = 4;
        int RELEASE_SPAM_POLICY_TO_ROOM = 5;
        int GET_SPAM_POLICY_TO_ROOM = 6;
        int BLOCK_USER = 7;
        int UNBLOCK_USER = 9;
        int GET_BLOCK_HISTORIES = 11;
        int GET_BLOCK_USERS = 12;
    }

    /**
     * Returns TalkManager's flag unchanged; the parameter string goes only to Log.APICalled, not
     * to Log.d.
     */
    public static boolean setTalkConfigurationListener(TalkConfigurationListener listener) {
        Log.APICalled("boolean TalkConfiguration.setTalkConfigurationListener()", "Parameters\nlistener : " + listener);

        boolean result = TalkManager.getInstance().setTalkConfigurationListener(listener);

        String resultString = "result : " + result;
        Log.d(TAG, resultString);
        Log.APIReturn("boolean TalkConfiguration.setTalkConfigurationListener()", resultString);

        return result;
    }

    public static boolean removeTalkConfigurationListener() {
        Log.APICalled("boolean TalkConfiguration.removeTalkConfigurationListener()", null);

        boolean result = TalkManager.getInstance().removeTalkConfigurationListener();

        String resultString = "result : " + result;
        Log.d(TAG, resultString);
        Log.APIReturn("boolean TalkConfiguration.removeTalkConfigurationListener()", resultString);

        return result;
    }

    /**
     * map is passed through untouched, and the int result is
     * TalkManager.executeTalkConfiguration's return value.
     */
    public static int execute(int action, Map<String,Object> map) {
        String parameter = "Parameters" + "\n" +
                "action : " + action +
                ", map : " + map;

        Log.APICalled("int TalkConfiguration.execute", parameter);
        Log.d(TAG, parameter);

        int result = TalkManager.getInstance().executeTalkConfiguration(action, map);

        String resultString = "result : " + result;
        Log.d(TAG, resultString);
        Log.APIReturn("int TalkConfiguration.execute", resultString);

        return result;
    }

    /**
     * policyNumber, sec and count define the rule; savedTime and savedCount are local window state
     * used only by add, and are never serialized or printed.
     */
    public static class SpamPolicy implements TalkData {
        private int policyNumber = 1;
        private int sec = 10;
        private int count = 3;
        /**
         * System.nanoTime() at the window start, with 0 meaning no window yet; savedCount is the
         * number of accepted calls in that window.
         */
        private long savedTime = 0;
        private int savedCount = 0;

        public SpamPolicy(int policyNumber, int sec, int count) {
            this.policyNumber = policyNumber;
            this.sec = sec;
            this.count = count;
        }

        /**
         * The field defaults of 1, 10 and 3 survive only when jsonObj is null; a non-null object
         * that lacks these keys sets them to 0 through optInt.
         */
        public SpamPolicy(JSONObject jsonObj) {
            if (jsonObj != null) {
                this.policyNumber = jsonObj.optInt("PolicyNumber");
                this.sec = jsonObj.optInt("Sec");
                this.count = jsonObj.optInt("Count");
            }
        }

        public int getPolicyNumber() {
            return policyNumber;
        }

        public int getSec() {
            return sec;
        }

        public int getCount() {
            return count;
        }

        /**
         * Fixed-window limiter that accepts at most count calls per sec seconds, measured from the
         * window's first accepted call. With sec 10 and count 3, calls at 0 s, 2 s and 5 s return
         * true (savedCount 1, 2, 3), a call at 8 s returns false, and a call at 10 s opens a new
         * window with savedCount 1. Rejected calls do not move the window.
         */
        public boolean add() {
            long cTime = System.nanoTime();
            long pTime = savedTime;

            if (pTime == 0) {
                savedTime = cTime;
                savedCount++;
                return true;
            } else {
                // Elapsed nanoseconds are truncated to whole seconds, so 9.9 s gives 9 and still
                // falls inside a 10 s window. With sec 0 no gap is below it, so every call resets
                // the window and returns true.
                long gap = (cTime - pTime) / 1000000000L;
                if (gap < sec) {
                    // Rejected calls leave savedCount and savedTime unchanged; with count 0, only
                    // the calls that open a window are accepted.
                    if (savedCount >= count) {
                        return false;
                    } else {
                        savedCount++;
                        return true;
                    }
                } else {
                    savedTime = cTime;
                    savedCount = 1;
                    return true;
                }
            }
        }

        @Override
        public String toString() {
            return "SpamPolicy{" +
                    "policyNumber=" + policyNumber +
                    ", sec=" + sec +
                    ", count=" + count +
                    '}';
        }

        /**
         * Serializes only the three rule fields, so window state does not survive a trip through
         * JSON.
         */
        public JSONObject toJSONObject() {
            JSONObject jObjects = new JSONObject();
            try {
                jObjects.put("PolicyNumber", policyNumber);
                jObjects.put("Sec", sec);
                jObjects.put("Count", count);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jObjects;
        }
    }

    /**
     * Pairs a TalkUser with block and unblock timestamps; the fields default to null and 0.
     */
    public static class BlockHistory implements TalkData {
        private Talk.TalkUser talkUser = null;
        private long blockTimestamp = 0;
        private long unblockTimestamp = 0;

        public BlockHistory() {

        }

        public BlockHistory(Talk.TalkUser user, long blockTimestamp, long unblockTimestamp) {
            this.talkUser = user;
            this.blockTimestamp = blockTimestamp;
            this.unblockTimestamp = unblockTimestamp;
        }

        /**
         * Missing timestamps read as 0, and a missing TalkUser object leaves talkUser null.
         */
        public BlockHistory(JSONObject jsonObj) {
            if (jsonObj != null) {
                JSONObject userObj = jsonObj.optJSONObject("TalkUser");
                if (userObj != null) {
                    this.talkUser = new Talk.TalkUser(userObj);
                }
                this.blockTimestamp = jsonObj.optLong("BlockTimestamp");
                this.unblockTimestamp = jsonObj.optLong("UnblockTimestamp");
            }
        }

        public Talk.TalkUser getTalkUser() {
            return talkUser;
        }

        public void setTalkUser(Talk.TalkUser talkUser) {
            this.talkUser = talkUser;
        }

        public long getBlockTimestamp() {
            return blockTimestamp;
        }

        public void setBlockTimestamp(long blockTimestamp) {
            this.blockTimestamp = blockTimestamp;
        }

        public long getUnblockTimestamp() {
            return unblockTimestamp;
        }

        public void setUnblockTimestamp(long unblockTimestamp) {
            this.unblockTimestamp = unblockTimestamp;
        }

        @Override
        public String toString() {
            return "BlockHistory{" +
                    "talkUser=" + talkUser +
                    ", blockTimestamp=" + blockTimestamp +
                    ", unblockTimestamp=" + unblockTimestamp +
                    '}';
        }
        @Override
        public JSONObject toJSONObject() {
            JSONObject jObjects = new JSONObject();
            try {
                if (talkUser != null)
                    jObjects.put("TalkUser", this.talkUser.toJSONObject());
                jObjects.put("BlockTimestamp", this.blockTimestamp);
                jObjects.put("UnblockTimestamp", this.unblockTimestamp);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jObjects;
        }
    }
}
