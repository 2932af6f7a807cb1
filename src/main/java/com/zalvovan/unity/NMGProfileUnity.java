/*
 * Bridges Unity calls to the Profile tag API. Each method logs its arguments, then forwards the
 * tag and optional character ID to Profile. A handlerNum of 0 means the caller wants no reply, so
 * a null listener is passed. Any other value wraps the asynchronous Result in an NMGMessage keyed
 * by that number and posts it through NMGUnityPlayer.sendMessage. The two request methods also
 * attach the received tag list to that message.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Profile;
import com.zalvovan.Result;

import java.util.List;

public class NMGProfileUnity {
    private static final String TAG = "NMGProfileUnity";

    public static final String VERSION = "1.0.0.4000";

    public static void nmg_profile_setCharacterID(String characterID) {
        Log.i(TAG, "nmg_profile_setCharacterID (characterID: " + characterID + ")");

        Profile.setCharacterID(characterID);
    }

    /**
     * The player-level and character-level setters differ only in whether a characterID is passed
     * to Profile.setTag, and both log under the name nmg_profile_setTag.
     */
    public static void nmg_profile_setPlayerIDTag(String tag, int handlerNum) {
        Log.i(TAG, "nmg_profile_setTag (tag: " + tag + ")");

        // handlerNum 0 is the no-callback case; a nonzero value identifies the Unity-side handler,
        // which is carried back unchanged in the NMGMessage so the reply can be matched to its
        // call.
        if (handlerNum == 0) {
            Profile.setTag(tag, null);
        } else {
            Profile.setTag(tag, new Profile.SetTagListener() {
                @Override
                public void onReceived(Result result) {
                    NMGMessage message = new NMGMessage(handlerNum, result);

                    NMGUnityPlayer.sendMessage(message);
                }

            });
        }
    }

    public static void nmg_profile_setCharacterIDTag(String tag, String characterID, int handlerNum) {
        Log.i(TAG, "nmg_profile_setTag (tag: " + tag + ", characterID: " + characterID + ")");

        if (handlerNum == 0) {
            Profile.setTag(tag, characterID, null);
        } else {
            Profile.setTag(tag, characterID, new Profile.SetTagListener() {
                @Override
                public void onReceived(Result result) {
                    NMGMessage message = new NMGMessage(handlerNum, result);

                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    public static void nmg_profile_requestMyPlayerIDTag(int handlerNum) {
        Log.i(TAG, "nmg_profile_requestMyTag");

        if (handlerNum == 0) {
            Profile.requestMyTag(null);
        } else {
            Profile.requestMyTag(new Profile.RequestMyTagListener() {
                @Override
                public void onReceived(Result result, List<String> tagList) {
                    NMGMessage message = new NMGMessage(handlerNum, result);

                    // The tag list is stored under the tagList key exactly as Profile delivered
                    // it, so a null list from Profile is put as null rather than replaced by an
                    // empty list.
                    message.put("tagList", tagList);

                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    public static void nmg_profile_requestMyCharacterIDTag(String characterID, int handlerNum) {
        Log.i(TAG, "nmg_profile_requestMyTag (characterID: " + characterID + ")");

        if (handlerNum == 0) {
            Profile.requestMyTag(characterID, null);
        } else {
            Profile.requestMyTag(characterID, new Profile.RequestMyTagListener() {
                @Override
                public void onReceived(Result result, List<String> tagList) {
                    NMGMessage message = new NMGMessage(handlerNum, result);

                    message.put("tagList", tagList);

                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }
}
