/*
 * Exposes the SDK's Configuration settings and Session's OTP fields as getters and setters on
 * plain ints, booleans and strings. Every public method calls setActivity before touching
 * Configuration or Session. setActivity hands NMGUnityPlayer's current activity to ActivityManager
 * if none is stored yet, so the SDK has an activity even when these are the first calls made.
 * Languages cross the boundary as integers from 0 (NONE) to 17 (VIETNAMESE), and
 * nmg_configuration_getLanguage and nmg_configuration_setLanguage use the same table in both
 * directions.
 */
package com.zalvovan.unity;

import android.util.Log;

import com.zalvovan.Configuration;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;

public class NMGConfigurationUnity {
    /**
     * This TAG is logged through android.util.Log, while the other bridges log through
     * com.zalvovan.Log.
     */
    private static final String TAG = NMGConfigurationUnity.class.getSimpleName();
    public static final String VERSION = "4.4.0.1";
    /**
     * The wrapper adds only the activity check; the version string comes straight from
     * Configuration.
     */
    public static String nmg_configuration_getSDKVersion() {
        setActivity();
        return Configuration.getSDKVersion();
    }

    public static String nmg_configuration_getGameCode() {
        setActivity();
        return Configuration.getGameCode();
    }

    public static void nmg_configuration_setGameCode(String gamecode) {
        setActivity();
        Configuration.setGameCode(gamecode);
    }

    public static String nmg_configuration_getZone() {
        setActivity();
        return Configuration.getZone();
    }

    public static void nmg_configuration_setZone(String zone) {
        setActivity();
        Configuration.setZone(zone);
    }

    public static String nmg_configuration_getMarket() {
        setActivity();
        return Configuration.getMarket();
    }

    public static void nmg_configuration_setMarket(String market) {
        setActivity();
        Configuration.setMarket(market);
    }

    public static boolean nmg_configuration_getUseLog() {
        setActivity();
        return Configuration.getUseLog();
    }

    public static void nmg_configuration_setUseLog(boolean useLog) {
        setActivity();
        Configuration.setUseLog(useLog);
    }

    public static int nmg_configuration_getHttpTimeOutSec() {
        setActivity();
        return Configuration.getHttpTimeOutSec();
    }

    public static void nmg_configuration_setHttpTimeOutSec(int seconds) {
        setActivity();
        Configuration.setHttpTimeOutSec(seconds);
    }

    /**
     * Finds the integer code by comparing the current language against each enum constant in turn.
     * Any constant not listed here returns 0, the same code as NONE.
     */
    public static int nmg_configuration_getLanguage() {
        setActivity();
        int languageNum = 0;
        Configuration.Language language = Configuration.getLanguage();
        // The enum name is logged before the mapping and the code after it, so both sides of the
        // conversion appear in the log.
        Log.i(TAG, "nmg_configuration_getLanguage " + language.name());
        if (language == Configuration.Language.NONE) {
            languageNum = 0;
        } else if (language == Configuration.Language.KOREAN) {
            languageNum = 1;
        } else if (language == Configuration.Language.JAPANESE) {
            languageNum = 2;
        } else if (language == Configuration.Language.ENGLISH) {
            languageNum = 3;
        } else if (language == Configuration.Language.THAI) {
            languageNum = 4;
        } else if (language == Configuration.Language.SIMPLIFIED_CHINESE) {
            languageNum = 5;
        } else if (language == Configuration.Language.TRADITIONAL_CHINESE) {
            languageNum = 6;
        } else if (language == Configuration.Language.TURKISH) {
            languageNum = 7;
        } else if (language == Configuration.Language.ARABIC) {
            languageNum = 8;
        } else if (language == Configuration.Language.FRENCH) {
            languageNum = 9;
        } else if (language == Configuration.Language.ITALIAN) {
            languageNum = 10;
        } else if (language == Configuration.Language.GERMAN) {
            languageNum = 11;
        } else if (language == Configuration.Language.SPANISH) {
            languageNum = 12;
        } else if (language == Configuration.Language.PORTUGUESE) {
            languageNum = 13;
        } else if (language == Configuration.Language.INDONESIAN) {
            languageNum = 14;
        } else if (language == Configuration.Language.RUSSIAN) {
            languageNum = 15;
        } else if (language == Configuration.Language.DUTCH) {
            languageNum = 16;
        } else if (language == Configuration.Language.VIETNAMESE) {
            languageNum = 17;
        }

        Log.i(TAG, "nmg_configuration_getLanguage " + languageNum);
        return languageNum;
    }

    /**
     * Does the reverse of nmg_configuration_getLanguage. Codes 0 to 17 select the matching
     * language: 3 sets ENGLISH and 17 sets VIETNAMESE. Anything outside that range, such as 18 or
     * -1, sets NONE.
     */
    public static void nmg_configuration_setLanguage(int languageNum) {
        Configuration.Language language = Configuration.Language.NONE;
        if (languageNum == 0) {
            language = Configuration.Language.NONE;
        } else if (languageNum == 1) {
            language = Configuration.Language.KOREAN;
        } else if (languageNum == 2) {
            language = Configuration.Language.JAPANESE;
        } else if (languageNum == 3) {
            language = Configuration.Language.ENGLISH;
        } else if (languageNum == 4) {
            language = Configuration.Language.THAI;
        } else if (languageNum == 5) {
            language = Configuration.Language.SIMPLIFIED_CHINESE;
        } else if (languageNum == 6) {
            language = Configuration.Language.TRADITIONAL_CHINESE;
        } else if (languageNum == 7) {
            language = Configuration.Language.TURKISH;
        } else if (languageNum == 8) {
            language = Configuration.Language.ARABIC;
        } else if (languageNum == 9) {
            language = Configuration.Language.FRENCH;
        } else if (languageNum == 10) {
            language = Configuration.Language.ITALIAN;
        } else if (languageNum == 11) {
            language = Configuration.Language.GERMAN;
        } else if (languageNum == 12) {
            language = Configuration.Language.SPANISH;
        } else if (languageNum == 13) {
            language = Configuration.Language.PORTUGUESE;
        } else if (languageNum == 14) {
            language = Configuration.Language.INDONESIAN;
        } else if (languageNum == 15) {
            language = Configuration.Language.RUSSIAN;
        } else if (languageNum == 16) {
            language = Configuration.Language.DUTCH;
        } else if (languageNum == 17) {
            language = Configuration.Language.VIETNAMESE;
        }
        setActivity();
        Configuration.setLanguage(language);
    }

    public static String nmg_configuration_getCustomLanguage() {
        setActivity();
        return Configuration.getCustomLanguage();
    }

    /**
     * The custom language string is stored apart from the enum language, and this bridge does not
     * convert between the two.
     */
    public static void nmg_configuration_setCustomLanguage(String language) {
        setActivity();
        Configuration.setCustomLanguage(language);
    }

    public static boolean nmg_configuration_getUsePush() {
        setActivity();
        return Configuration.getUsePush();
    }

    public static void nmg_configuration_setUsePush(boolean use) {
        setActivity();
        Configuration.setUsePush(use);
    }

    public static boolean nmg_configuration_getUseFixedPlayerId() {
        setActivity();
        return Configuration.getUseFixedPlayerID();
    }

    public static void nmg_configuration_setUseFixedPlayerId(boolean useFixedPlayerId) {
        setActivity();
        Configuration.setUseFixedPlayerID(useFixedPlayerId);
    }

    /**
     * The OTP settings are public static fields on Session rather than Configuration settings.
     * Writes here go straight to those fields with no checks, so a length of 0 or a negative life
     * cycle is stored as given and seen by every later reader.
     */
    public static int nmg_configuration_getOTPLength() {
        setActivity();
        return Session.OTP_LENGTH;
    }

    public static void nmg_configuration_setOTPLength(int length) {
        setActivity();
        Session.OTP_LENGTH = length;
    }

    public static int nmg_configuration_getOTPLifeCycle() {
        setActivity();
        return Session.OTP_LIFE_CYCLE;
    }

    public static void nmg_configuration_setOTPLifeCycle(int lifeCycle) {
        setActivity();
        Session.OTP_LIFE_CYCLE = lifeCycle;
    }

    public static int nmg_configuration_getOTPHistoryPeriod() {
        setActivity();
        return Session.OTP_HISTORY_PERIOD;
    }

    public static void nmg_configuration_setOTPHistoryPeriod(int period) {
        setActivity();
        Session.OTP_HISTORY_PERIOD = period;
    }

    /**
     * The notice title bar flag is likewise a public static field on Configuration, read and
     * written directly.
     */
    public static boolean nmg_configuration_getIsHiddenNoticeTitleBar() {
        setActivity();
        return Configuration.IS_HIDDEN_NOTICE_TITLE_BAR;
    }

    public static void nmg_configuration_setIsHiddenNoticeTitleBar(boolean isHiddenNoticeTitleBar) {
        setActivity();
        Configuration.IS_HIDDEN_NOTICE_TITLE_BAR = isHiddenNoticeTitleBar;
    }

    public static String nmg_configuration_getLocalizedLevel() {
        setActivity();
        return Configuration.getLocalizedLevel();
    }

    public static void nmg_configuration_setLocalizedLevel(String localizedLevel) {
        setActivity();
        Configuration.setLocalizedLevel(localizedLevel);
    }

    public static String nmg_configuration_getGMC2Url() {
        setActivity();
        return Configuration.getGMC2Url();
    }

    public static void nmg_configuration_setGMC2Url(String url) {
        setActivity();
        Configuration.setGMC2Url(url);
    }

    /**
     * Sets the ActivityManager's activity only when it has none, so an activity already set
     * elsewhere is never overwritten by these calls. If getCurrentActivity returns null, the
     * manager stays empty and the next call tries again.
     */
    private static void setActivity() {
        final ActivityManager activityManager = ActivityManager.getInstance();
        if (activityManager.getActivity() == null) {
            activityManager.setActivity(NMGUnityPlayer.getCurrentActivity());
        }
    }
}
