/*
 * Exposes static profile calls that log each call and forward it to the ProfileImpl singleton. The
 * tag setters and requesters first fetch the current Activity from the ActivityManager singleton.
 * Without one, they build a failure Result, hand it straight to the caller's listener on the
 * calling thread, and return before ProfileImpl is touched. With an Activity, they wrap the
 * caller's listener in a callback that logs the Result and then reposts delivery to that
 * Activity's UI thread, so ProfileImpl may call back from any thread. setCharacterID skips the
 * Activity check and forwards directly.
 */
package com.zalvovan;

import android.app.Activity;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.profile.ProfileImpl;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    private static final String TAG = Profile.class.getCanonicalName();

    /**
     * Receives the outcome of requestMyTag; on the no-Activity path tagList is a fresh empty
     * ArrayList, while on the normal path it is whatever ProfileImpl supplied.
     */
    public interface RequestMyTagListener {
        void onReceived(Result result, List<String> tagList);
    }

    public interface SetTagListener {
        void onReceived(Result result);
    }

    /**
     * Unlike the other calls here, this one does not consult ActivityManager and takes no
     * listener; characterID is passed through unchecked, null included.
     */
    public static void setCharacterID(String characterID) {
        String parameter = "Parameters\ncharacterID: " + characterID;

        Log.APICalled("void Profile.setCharacterID()", parameter);
        Log.d(TAG, parameter);

        ProfileImpl.getInstance().setCharacterID(characterID);
    }

    public static void setTag(String tag, final SetTagListener listener) {
        String parameter = "Parameters\ntag: " + tag + ",listener : " + listener;

        Log.APICalled("void Profile.setTag()", parameter);
        Log.d(TAG, parameter);

        // Per its error message, a null Activity means Session.createSession(Activity) has not
        // run. The listener is then called synchronously on the current thread rather than posted
        // to a UI thread, and ProfileImpl never sees the request.
        Activity activity = com.zalvovan.core.ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            // The failure Result pairs a fixed code with the text "Activity is null"; all four
            // Activity checks in this class use the same code.
            final Result result = new Result(196610, "Activity is null");
            String resultString = result.toString();
            Log.d(TAG, "setTag_callback " + resultString);
            Log.APICallback("void Profile.setTag()", resultString);
            if (listener != null) {
                listener.onReceived(result);
            }
            return;
        }

        // A final copy lets the anonymous callback capture it. It is the Activity current at call
        // time, so a later result is posted to this Activity even if ActivityManager returns a
        // different one by then.
        final Activity a = activity;

        // Logging runs on whatever thread ProfileImpl calls back on; only the caller's listener
        // moves to the UI thread. runOnUiThread runs it at once if already on that thread,
        // otherwise it queues it.
        final SetTagListener callback = new SetTagListener() {
            @Override
            public void onReceived(final Result result) {
                String resultString = result.toString();
                Log.d(TAG, "setTag_callback " + resultString);
                Log.APICallback("void Profile.setTag()", resultString);

                // With a null listener the result is still logged; only the UI post is skipped.
                if (listener != null) {
                    a.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onReceived(result);
                        }
                    });
                }
            }
        };
        ProfileImpl.getInstance().setTag(tag, callback);
    }

    /**
     * Same flow as setTag(tag, listener), but characterID is handed through to ProfileImpl's
     * three-argument setTag.
     */
    public static void setTag(String tag, String characterID, final SetTagListener listener) {
        String parameter = "Parameters\ntag : " + tag + ", characterID: " + characterID + ",listener : " + listener;

        Log.APICalled("void Profile.setTag()", parameter);
        Log.d(TAG, parameter);

        Activity activity = com.zalvovan.core.ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            String resultString = result.toString();
            Log.d(TAG, "setTag_callback " + resultString);
            Log.APICallback("void Profile.setTag()", resultString);
            if (listener != null) {
                listener.onReceived(result);
            }
            return;
        }

        final Activity a = activity;

        final SetTagListener callback = new SetTagListener() {
            @Override
            public void onReceived(final Result result) {
                String resultString = result.toString();
                Log.d(TAG, "setTag_callback " + resultString);
                Log.APICallback("void Profile.setTag()", resultString);

                if (listener != null) {
                    a.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onReceived(result);
                        }
                    });
                }
            }
        };
        ProfileImpl.getInstance().setTag(tag, characterID, callback);
    }

    /**
     * The result is logged together with tagList; if ProfileImpl passes a null list, string
     * concatenation prints it as "null".
     */
    public static void requestMyTag(final RequestMyTagListener listener) {
        String parameter = "Parameters\nlistener : " + listener;

        Log.APICalled("void Profile.requestMyProfile()", parameter);
        Log.d(TAG, parameter);

        Activity activity = com.zalvovan.core.ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            String resultString = result.toString();
            Log.d(TAG, "requestMyTag_callback " + resultString);
            Log.APICallback("void Profile.requestMyProfile()", resultString);
            if (listener != null) {
                // An empty list rather than null lets listeners iterate on this failure path
                // without a null check.
                listener.onReceived(result, new ArrayList<String>());
            }
            return;
        }

        final Activity a = activity;

        final RequestMyTagListener callback = new RequestMyTagListener() {
            @Override
            public void onReceived(final Result result, final List<String> tagList) {
                String resultString = result + "\ntagList : " + tagList;
                Log.d(TAG, "requestMyTag_callback " + resultString);
                Log.APICallback("void Profile.requestMyProfile()", resultString);

                if (listener != null) {
                    a.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onReceived(result, tagList);
                        }
                    });
                }
            }
        };
        ProfileImpl.getInstance().requestMyTag(callback);
    }

    /**
     * Character-specific variant with identical control flow; characterID goes to
     * ProfileImpl.requestMyTag(characterID, callback).
     */
    public static void requestMyTag(String characterID, final RequestMyTagListener listener) {
        String parameter = "Parameters\ncharacterID : " + characterID + ",listener  : " + listener;

        Log.APICalled("void Profile.requestMyProfile()", parameter);
        Log.d(TAG, parameter);

        Activity activity = com.zalvovan.core.ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            String resultString = result.toString();
            Log.d(TAG, "requestMyTag_callback " + resultString);
            Log.APICallback("void Profile.requestMyProfile()", resultString);
            if (listener != null) {
                listener.onReceived(result, new ArrayList<String>());
            }
            return;
        }

        final Activity a = activity;

        final RequestMyTagListener callback = new RequestMyTagListener() {
            @Override
            public void onReceived(final Result result, final List<String> tagList) {
                String resultString = result + "\ntagList : " + tagList;
                Log.d(TAG, "requestMyTag_callback " + resultString);
                Log.APICallback("void Profile.requestMyProfile()", resultString);

                if (listener != null) {
                    a.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onReceived(result, tagList);
                        }
                    });
                }
            }
        };
        ProfileImpl.getInstance().requestMyTag(characterID, callback);
    }
}
