/*
 * Profile plug-in kept as a single lazily created instance: it holds a character ID, copies it
 * into the network and log extension caches, and sets or reads player tags on a server. The public
 * setTag and requestMyTag overloads check the tag, character ID and game token and report any
 * failure straight to the listener. They then hand off to private request methods, which read the
 * profile URL from the session, fill a TagDetails and call ProfileNetwork. The asynchronous reply
 * is parsed as JSON, and a non-zero errorCode or a parse failure replaces the result before the
 * listener is called. Session callbacks report a new plug-in version and clear a stored character
 * ID.
 */
package com.zalvovan.profile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.Configuration;
import com.zalvovan.Profile;
import com.zalvovan.Result;
import com.zalvovan.cache.LogExtensionCache;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileImpl implements IRequest {
    private static final String TAG = ProfileImpl.class.getName();
    private static final String VERSION = "1.0.0.4003";

    /**
     * Key under which the session holds the base URL; both the set and get tag endpoints are built
     * from that one value.
     */
    private final String PROFILE_URL_KEY = "profilesUrl";
    /**
     * Only this server errorCode counts as success; a reply without errorCode reads as -1 and is
     * handled as a server error.
     */
    private final int ERROR_CODE_SUCCESS = 0;
    /**
     * The same character ID is stored under this key in the network cache and under the next key
     * in the log cache, so the two must be set and removed together.
     */
    private final String NETWORK_CHARACTER_ID_KEY = "NMCharacterID";
    private final String LOG_CHARACTER_ID_KEY = "I_NMCharacterID";

    /**
     * Last value given to setCharacterID; it is only read to decide whether session initialization
     * must clear the caches, and tag requests take their own character ID argument instead.
     */
    private String characterID;

    /**
     * Reached only through the holder, so the version line is logged once, when the instance is
     * first built.
     */
    private ProfileImpl() {
        Log.i(TAG, String.format("[Plug-in Version] Profile : %s", VERSION));
    }

    /**
     * The holder class is initialized on the first call, so the instance is created then, and only
     * once even with concurrent callers.
     */
    public static ProfileImpl getInstance() {
        return ProfileImplHolder.instance;
    }

    /**
     * The application lifecycle overrides below do nothing for this plug-in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration configuration) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    /**
     * isNewVersion stores VERSION as a side effect, so the new-version log goes out only on the
     * first session after the stored version differs; for example a stored "1.0.0.4002" triggers
     * it once, and the next session finds "1.0.0.4003" and sends nothing.
     */
    @Override
    public void onCreatedSession() {
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            ProfileLog.sendNewVersion("Profile", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onSignedSession() {
    }

    /**
     * Caches are cleared only when a non-empty ID was set; an empty or null field leaves them
     * untouched.
     */
    @Override
    public void onInitializedSession() {
        if (!TextUtils.isEmpty(characterID)) {
            characterID = null;
            removeCharacterID();
        }
    }

    @Override
    public void onUpdatedSession(int state) {
        /* Not used for Profile plug-in */
    }

    /**
     * Holder idiom: the nested class is not initialized until getInstance reads its field.
     */
    private static class ProfileImplHolder {
        static final ProfileImpl instance = new ProfileImpl();
    }

    /**
     * Called both when an empty ID is set and when a session is initialized, keeping the two
     * caches in step.
     */
    private void removeCharacterID() {
        NetworkExtensionCache.getInstance().remove(NETWORK_CHARACTER_ID_KEY);
        LogExtensionCache.getInstance().remove(LOG_CHARACTER_ID_KEY);
    }

    /**
     * The field takes the new value in every case, but an empty or null ID removes both cache
     * entries instead of storing an empty value.
     */
    public void setCharacterID(String characterID) {
        com.zalvovan.Log.v(TAG, "(before) CharacterID : " + this.characterID);
        this.characterID = characterID;
        com.zalvovan.Log.v(TAG, "(after) CharacterID : " + this.characterID);

        if (TextUtils.isEmpty(characterID)) {
            removeCharacterID();
        } else {
            String tempCharacterID = characterID;
            NetworkExtensionCache.getInstance().put(NETWORK_CHARACTER_ID_KEY, tempCharacterID);
            LogExtensionCache.getInstance().put(LOG_CHARACTER_ID_KEY, tempCharacterID);
        }
    }

    /**
     * Callers have already checked the tag and the game token; a null characterId makes
     * ProfileNetwork leave that field out of the request body.
     */
    private void requestSetTag(String tag, String characterId, final Profile.SetTagListener listener) {
        final SessionImpl session = SessionImpl.getInstance();
        String urlString = session.getUrl(PROFILE_URL_KEY);
        // A missing URL fails synchronously, with no network call.
        if (TextUtils.isEmpty(urlString)) {
            String errorMessage = String.format("%s is null or empty. please contact ZalvovanS team",
                    PROFILE_URL_KEY);
            com.zalvovan.Log.e(TAG, errorMessage);
            listener.onReceived(new Result(65538, errorMessage));
            return;
        }

        // Values are read from configuration and session at call time, so the request carries
        // whatever token and player ID are current now.
        ProfileNetwork.TagDetails tagDetails = new ProfileNetwork.TagDetails();
        tagDetails.appCode      = Configuration.getGameCode();
        tagDetails.gameToken    = session.getGameToken();
        tagDetails.joinedCountryCode = session.getJoinedCountryCode();
        tagDetails.playerId     = session.getPlayerID();
        tagDetails.tagCode      = tag;
        tagDetails.characterId = characterId;

        ProfileNetwork.setTag(urlString, tagDetails, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {
                String response = data;
                com.zalvovan.Log.v(TAG, "setTag response : " + response);

                // Transport failures reach the listener unchanged; only a successful HTTP result
                // has its body checked.
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // With {"errorCode":0} the result stays as is; with
                        // {"errorCode":3,"errorMessage":"x"} it becomes an error whose message
                        // ends in "Server error(3) : x".
                        int errorCode = jsonResponse.optInt("errorCode", -1);

                        if (ERROR_CODE_SUCCESS != errorCode) {
                            String errorMessage = jsonResponse.optString("errorMessage");

                            StringBuilder sb = new StringBuilder();
                            String message = sb.append("ZalvovanS.Tag ").append("Server error(")
                                    .append(errorCode).append(") : ").append(errorMessage)
                                    .toString();
                            com.zalvovan.Log.w(TAG, message);
                            result = new Result(65538, message);
                        }

                    } catch (JSONException e) {
                        // A body that is not valid JSON replaces the result with a parse error
                        // carrying the exception message.
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                    }
                }

                // The listener is called once per request, on success or any error.
                listener.onReceived(result);
            }
        });
    }

    /**
     * Checks run in order, tag then token, and the first failure is the one reported; the tag is
     * sent without a character ID.
     */
    public void setTag(String tag,
                       Profile.SetTagListener listener) {
        String errorMessage;
        if (TextUtils.isEmpty(tag)) {
            errorMessage = "'tag' is null or empty";
            com.zalvovan.Log.e(TAG, errorMessage);
            listener.onReceived(new Result(196610, errorMessage));
            return;
        }

        String gameToken = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            errorMessage = "'gameToken' is null or empty";
            com.zalvovan.Log.e(TAG, errorMessage);
            listener.onReceived(new Result(196609, errorMessage));
            return;
        }

        requestSetTag(tag, null, listener);
    }

    /**
     * Here a character ID is required; an empty one is reported with the same code as an empty
     * tag.
     */
    public void setTag(String tag, String characterID,
                                Profile.SetTagListener listener) {
        String errorMessage;
        if (TextUtils.isEmpty(tag)) {
            errorMessage = "'tag' is null or empty";
            com.zalvovan.Log.e(TAG, errorMessage);
            listener.onReceived(new Result(196610, errorMessage));
            return;
        }

        if (TextUtils.isEmpty(characterID)) {
            errorMessage = "'characterID' is null or empty";
            com.zalvovan.Log.e(TAG, errorMessage);
            listener.onReceived(new Result(196610, errorMessage));
            return;
        }

        String gameToken = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            errorMessage = "'gameToken' is null or empty";
            com.zalvovan.Log.e(TAG, errorMessage);
            listener.onReceived(new Result(196609, errorMessage));
            return;
        }

        requestSetTag(tag, characterID, listener);
    }

    /**
     * The request carries only appCode, playerId and characterId; the game token is checked by the
     * callers but not sent.
     */
    private void requestGetTag(String characterId, final Profile.RequestMyTagListener listener) {
        final SessionImpl session = SessionImpl.getInstance();
        String urlString = session.getUrl(PROFILE_URL_KEY);
        if (TextUtils.isEmpty(urlString)) {
            String errorMessage = String.format("%s is null or empty. please contact ZalvovanS team",
                    PROFILE_URL_KEY);
            com.zalvovan.Log.e(TAG, errorMessage);
            // Error paths pass an empty list rather than null, so listeners can iterate the list
            // without a null check.
            listener.onReceived(new Result(65538, errorMessage), new ArrayList<String>());
            return;
        }

        final ProfileNetwork.TagDetails tagDetails = new ProfileNetwork.TagDetails();
        tagDetails.appCode      = Configuration.getGameCode();
        tagDetails.playerId     = session.getPlayerID();
        tagDetails.characterId  = characterId;

        ProfileNetwork.getTag(urlString, tagDetails, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {
                // A new list is made for each reply and stays empty on transport or server errors.
                List<String> tagList = new ArrayList<>();
                String response = data;

                if (result.isSuccess()) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        int errorCode = jsonResponse.optInt("errorCode", -1);

                        if (ERROR_CODE_SUCCESS != errorCode) {
                            String errorMessage = jsonResponse.optString("errorMessage");

                            StringBuilder sb = new StringBuilder();
                            String message = sb.append("ZalvovanS.Tag ").append("Server error(")
                                    .append(errorCode).append(") : ").append(errorMessage)
                                    .toString();
                            com.zalvovan.Log.w(TAG, message);
                            result = new Result(65538, message);
                        } else {
                            // getJSONArray and getJSONObject throw when resultData is missing or
                            // holds a non-object, which lands in the catch below; entries with
                            // missing or empty tagCode are skipped, so
                            // [{"tagCode":"a"},{"tagCode":""},{}] yields ["a"].
                            JSONArray resultData = jsonResponse.getJSONArray("resultData");
                            for (int i = 0; i < resultData.length(); i++) {
                                JSONObject tagData = resultData.getJSONObject(i);
                                String tag = tagData.optString("tagCode");
                                if (!TextUtils.isEmpty(tag)) {
                                    tagList.add(tag);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // Tags gathered before the exception stay in the list and reach the
                        // listener together with the error result.
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                    }
                }

                listener.onReceived(result, tagList);
            }
        });
    }

    /**
     * Only the game token is checked; tags are requested with no character ID.
     */
    public void requestMyTag(Profile.RequestMyTagListener listener) {
        String errorMessage;

        String gameToken = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            errorMessage = "'gameToken' is null or empty";
            com.zalvovan.Log.e(TAG, errorMessage);
            listener.onReceived(new Result(196609, errorMessage), new ArrayList<String>());
            return;
        }

        requestGetTag(null, listener);
    }

    /**
     * Character ID is checked before the game token, so with both missing the character ID error
     * is the one reported.
     */
    public void requestMyTag(String characterID, Profile.RequestMyTagListener listener) {
        String errorMessage;
        if (TextUtils.isEmpty(characterID)) {
            errorMessage = "'characterID' is null or empty";
            com.zalvovan.Log.e(TAG, errorMessage);
            listener.onReceived(new Result(196610, errorMessage), new ArrayList<String>());
            return;
        }

        String gameToken = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            errorMessage = "'gameToken' is null or empty";
            com.zalvovan.Log.e(TAG, errorMessage);
            listener.onReceived(new Result(196609, errorMessage), new ArrayList<String>());
            return;
        }

        requestGetTag(characterID, listener);
    }

    /**
     * Compares the stored version with VERSION and writes VERSION when they differ, so a second
     * call right after a true result returns false.
     */
    boolean isNewVersion(Context context) {
        String currentVersion = ProfileDataManager.getVersion(context);

        if (!currentVersion.equals(VERSION)) {
            ProfileDataManager.setVersion(context, VERSION);
            return true;
        } else {
            return false;
        }
    }
}
