/*
 * Holds the SDK's game configuration in two layers. The base layer is the fields read from
 * res/xml/nmconfiguration.xml by initWithXml and loadXml. The override layer is nullable and is
 * written by the public setters and by the stored key=value string applied in
 * checkDynamicConfiguration. Every getter prefers a non-null override, so the order of XML loading
 * and setter calls doesn't change which value wins. checkConfiguration validates the resolved game
 * code and zone and then the manifest permissions, while the language methods persist a choice
 * through ConfigurationDataManager and apply it to the JVM default locale and the current
 * activity's resources.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.storage.ConfigurationDataManager;
import com.zalvovan.util.Utils;

import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class ConfigurationImpl {

    public static final String TAG = ConfigurationImpl.class.getCanonicalName();

    /**
     * Base values, assigned only by loadXml and by the market fallback in checkConfiguration. The
     * initializers are what the getters return when neither the XML nor a setter supplies a value:
     * for example, 15 seconds for the timeout and "googleplay" for the market.
     */
    private boolean useLog = false;
    private boolean usePush = true;
    private boolean useFixedPlayerID = false;
    private String gameCode;
    private String zone;
    private String market = "googleplay";

    // HTTP 통신 시간초과 설정 부분
    private int httpTimeOutSec = 15;
    private String gmc2Url;

    //현지화 레벨
    private String localizedLevel = "1"; //default
    /**
     * Override layer, created once in the constructor and never replaced, so the getters can read
     * it without a null check.
     */
    private TopPriorityConfiguration topPriorityConfiguration;

    /**
     * Uses boxed types so that null can mean "not overridden": a Boolean or Integer left null lets
     * the getter fall through to the primitive base field.
     */
    private class TopPriorityConfiguration {
        private String gameCode;
        private String zone;
        private String market;
        private Boolean useLog;
        private Integer httpTimeOutSec;
        private Boolean usePush;
        private Boolean useFixedPlayerID;
        private String gmc2Url;
        private String localizedLevel;
    }

    /**
     * Private, so the only instance is the one the holder class creates.
     */
    private ConfigurationImpl() {
        topPriorityConfiguration = new TopPriorityConfiguration();
    }

    /**
     * Holder idiom: the instance is built the first time getInstance runs, and the JVM's
     * class-initialisation rules make that creation happen once even across threads.
     */
    public static ConfigurationImpl getInstance() {
        return ConfigurationImplHolder.instance;
    }

    private static class ConfigurationImplHolder {
        static final ConfigurationImpl instance = new ConfigurationImpl();
    }

    /**
     * Each getter returns the override when it is non-null, else the base field. For example, XML
     * zone "real" plus setZone("dev") yields "dev", and a later setZone(null) yields "real" again.
     */
    public String getGameCode() {
        return topPriorityConfiguration.gameCode != null ? topPriorityConfiguration.gameCode : gameCode;
    }

    public String getZone() {
        return topPriorityConfiguration.zone != null ? topPriorityConfiguration.zone : zone;
    }

    public String getGmc2Url() {
        return topPriorityConfiguration.gmc2Url != null ? topPriorityConfiguration.gmc2Url : gmc2Url;
    }

    public boolean getUseLog() {
        return topPriorityConfiguration.useLog != null ? topPriorityConfiguration.useLog : useLog;
    }

    public boolean getUsePush() {
        return topPriorityConfiguration.usePush != null ? topPriorityConfiguration.usePush : usePush;
    }

    public boolean getUseFixedPlayerID() {
        return topPriorityConfiguration.useFixedPlayerID != null ? topPriorityConfiguration.useFixedPlayerID : useFixedPlayerID;
    }

    public String getMarket() {
        return topPriorityConfiguration.market != null ? topPriorityConfiguration.market : market;
    }

    public int getHttpTimeOutSec() {
        return topPriorityConfiguration.httpTimeOutSec != null ? topPriorityConfiguration.httpTimeOutSec : httpTimeOutSec;
    }

    public String getLocalizedLevel() {
        return topPriorityConfiguration.localizedLevel != null ? topPriorityConfiguration.localizedLevel : localizedLevel;
    }

    /**
     * Setters write only the override layer, so a value set here beats the XML value whether
     * initWithXml ran before or after. The boolean and int setters box a primitive, so once
     * called, those overrides can never go back to null.
     */
    public void setGameCode(String gameCode) {
        this.topPriorityConfiguration.gameCode = gameCode;
    }

    public void setZone(String zone) {
        this.topPriorityConfiguration.zone = zone;
    }

    public void setGmc2Url(String gmc2Url) {
        this.topPriorityConfiguration.gmc2Url = gmc2Url;
    }

    public void setUseLog(boolean useLog) {
        this.topPriorityConfiguration.useLog = useLog;
    }

    public void setUsePush(boolean usePush) {
        this.topPriorityConfiguration.usePush = usePush;
    }

    public void setUseFixedPlayerID(boolean useFixedPlayerID) {
        this.topPriorityConfiguration.useFixedPlayerID = useFixedPlayerID;
    }

    public void setMarket(String market) {
        this.topPriorityConfiguration.market = market;
    }

    public void setHttpTimeOutSec(int httpTimeOutSec) {
        this.topPriorityConfiguration.httpTimeOutSec = httpTimeOutSec;
    }

    public void setLocalizedLevel(String localizedLevel) {
        this.topPriorityConfiguration.localizedLevel = localizedLevel;
    }

    /**
     * The stored language comes from ConfigurationDataManager, using the application context held
     * by this package's ActivityManager.
     */
    public String getLanguage() {
        return ConfigurationDataManager.getLanguage(ActivityManager.getInstance().getApplicationContext());
    }

    public void setLanguage(String language) {
        /*
         * 1. 언어 저장
         * 2. 어플리케이션 새로고침
         */
        ConfigurationDataManager.setLanguage(ActivityManager.getInstance().getApplicationContext(), language);
        // The language is persisted before the locale check, so it is stored even when the locale
        // is already in effect and nothing is refreshed.
        Log.d(TAG, "Save language : " + language);

        // onConfigurationChanged runs only when changeApplicationLocale reports that it actually
        // switched the locale.
        if (this.changeApplicationLocale(language)) {
            ActivityManager.getInstance().onConfigurationChanged();
        }
    }

    //현재 시스템의 기본 언어를 저장함.
    public void setDefaultLanguage() {
        // Stores the current Locale.getDefault().toString(), for example "ko_KR".
        // changeApplicationLocale falls back to this value when no language is given. Calling this
        // after a locale change stores the applied locale, because changeApplicationLocale
        // replaces the JVM default.
        ConfigurationDataManager.setDefaultLanguage(
                ActivityManager.getInstance().getApplicationContext(), Locale.getDefault().toString());
    }

    public String getDefaultLanguage() {
        return ConfigurationDataManager.getDefaultLanguage(ActivityManager.getInstance().getApplicationContext());
    }

    /**
     * Re-applies the persisted language, for example when an activity is recreated; an empty
     * stored value falls back to the stored default language.
     */
    public boolean changeApplicationLocale() {
        return changeApplicationLocale(getLanguage());
    }

    /**
     * Returns true only when the default locale was replaced and the resources were updated. It
     * returns false when no language is available at all or when the requested language already
     * matches the current default.
     */
    public boolean changeApplicationLocale(String language) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (TextUtils.isEmpty(language)) {
            language = ConfigurationDataManager.getDefaultLanguage(context);
        }

        if (TextUtils.isEmpty(language)) {
            Log.e(TAG, "language is null or empty");
            return false;
        }

        // Accepts both separators: "en-US" becomes "en_US" before splitting.
        language = language.replace("-", "_");
        Log.v(TAG, "language  : " + language);

        Locale locale = null;
        String[] split = language.split("_");

        // One part, as in "ko", gives a language-only locale. Two parts, as in "en_us", give
        // language "en" and country "US", because the country is upper-cased here and Locale
        // lower-cases the language.
        if (1 == split.length) { //language.
            locale = new Locale(split[0]);
        } else if (2 == split.length) { //language and country
            locale = new Locale(split[0], split[1].toUpperCase(Locale.getDefault()));
        } else {
            Log.v(TAG, "split.length : " + split.length);
            Log.e(TAG, "error occured");
        }

        if (null == locale) {
            Log.d(TAG, "locale is null. set default.");
            locale = Locale.getDefault();
        }

        Log.v(TAG, "get Language : " + locale.getLanguage());
        Log.v(TAG, "get Country : " + locale.getCountry());

        // Compares the normalized input string, not the parsed locale, with the current default,
        // ignoring case. For example, a default of "en_US" and an input of "en-us" match, so
        // nothing changes.
        if (Locale.getDefault().toString().equalsIgnoreCase(language)) {
            //같은 언어로 또다시 변경 요청이 왔을 경우 변경하지 않는다.
            Log.v(TAG, "Equal locale return.");
            return false;
        }

        // The JVM default is replaced before the resources are touched, so code that calls
        // Locale.getDefault afterwards already sees the new locale.
        Locale.setDefault(locale);

        //리소스 설정에 새 locale 적용
        ActivityManager activityManager = ActivityManager.getInstance();
        // Precondition: ActivityManager must hold a current activity, because its base context's
        // resources receive the new configuration.
        Activity activity = activityManager.getActivity();
        // The Configuration comes from the application context's resources. Its locale is replaced
        // and then pushed into the activity's resources together with the activity's display
        // metrics.
        Configuration config = activityManager.getApplicationContext().getResources().getConfiguration();
        config.locale = locale;
        activity.getBaseContext().getResources().updateConfiguration(config,
                activity.getResources().getDisplayMetrics());

        Log.v(TAG, "Locale.getDefault().toString() : " + Locale.getDefault());

        return true;
    }

    /**
     * Only logs: it never changes state and has no result.
     */
    private void checkPushIcon() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (null == context) {
            Log.e(TAG, "context is null");
            return;
        }

        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();

        try {
            // The push_icon check applies only to apps that target API 21 or higher; older targets
            // return at once.
            if (pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA).targetSdkVersion < 21) { // when app target version < 21
                return;
            }

            // check "push_icon" what founded
            final String pushIconId = "push_icon";
            // A resource id of 0 means no drawable with that name exists in the package.
            int resId = Utils.getDrawableId(context, pushIconId);

            if (0 == resId) {// when not found push_icon
                Log.w(TAG, "\"" + pushIconId + "\" is not contations at res. please check your resources");
            } else {// when founded push_icon
                Log.v(TAG, "\"" + pushIconId + "\" founded");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when one of the four required permissions is missing. A missing c2dm
     * receive permission is just a warning, and the push icon check only logs.
     */
    private boolean checkPermission() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (null == context) {
            Log.e(TAG, "context is null");
            return false;
        }

        String permission = "com.google.android.c2dm.permission.RECEIVE";
        if (!Utils.checkPermission(context, permission)) {
            Log.w(TAG, permission + "\" permission denied");
        }

        checkPushIcon();

        boolean result = true;

        // The text is built up front but logged only when a permission is missing, so the error
        // lists exactly the missing entries.
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("Check AndroidManifest.xml\n")
                .append("<manifest>\n")
                .append("   <application>\n");

        // The same variable is reassigned inside each condition, so the appended line names the
        // permission that was just checked.
        if (!Utils.checkPermission(context, (permission = "android.permission.ACCESS_NETWORK_STATE"))) {
            result = false;

            strBuf.append("       <uses-permission android:name=\"").append(permission)
                    .append("\" />\n");
        }

        if (!Utils.checkPermission(context, (permission = "android.permission.INTERNET"))) {
            result = false;

            strBuf.append("       <uses-permission android:name=\"").append(permission)
                    .append("\" />\n");
        }

        if (!Utils.checkPermission(context, (permission = "android.permission.VIBRATE"))) {
            result = false;

            strBuf.append("       <uses-permission android:name=\"").append(permission)
                    .append("\" />\n");
        }

        if (!Utils.checkPermission(context, (permission = "android.permission.WAKE_LOCK"))) {
            result = false;

            strBuf.append("       <uses-permission android:name=\"").append(permission)
                    .append("\" />\n");
        }

        if (!result) {
            strBuf.append("   </application>\n")
                    .append("</manifest>");

            Log.e(TAG, strBuf.toString());
        }

        return result;
    }

    /**
     * The game code and zone come from the getters, so overrides count. The checks run in order
     * and stop at the first failure: an empty game code, an empty zone, then a zone other than
     * dev, beta, alpha or real, ignoring case.
     */
    public boolean checkConfiguration() {
        String gameCode = getGameCode();
        String zone = getZone();
        if (TextUtils.isEmpty(gameCode)) {
            Log.e(TAG,
                    new StringBuffer()
                            .append("gameCode is not setting.\n")
                            .append("<!-- set your issued gameCode -->\n")
                            .append("<gameCode>banana</gameCode>")
                            .toString()
            );
            return false;
        }
        if (TextUtils.isEmpty(zone)) {
            Log.e(TAG,
                    new StringBuffer()
                            .append("zone is not setting.\n")
                            .append("<!-- dev, real -->\n")
                            .append("<zone>real</zone>")
                            .toString()
            );
            return false;
        }

        Log.v(TAG, "check zone");
        if (!zone.equalsIgnoreCase("dev") && !zone.equalsIgnoreCase("beta") && !zone.equalsIgnoreCase("alpha") && !zone.equalsIgnoreCase("real")) {
            Log.e(TAG, "zone is wrong : " + zone);
            return false;
        }
        // An empty market doesn't fail the check: the base field falls back to "googleplay", a
        // warning is logged, and the permission check still decides the result.
        if (TextUtils.isEmpty(market)) {
            Log.w(TAG,
                    new StringBuffer()
                            .append("nmconfiguration.xml is wrong.\n")
                            .append("market is not setting.\n")
                            .append("<!-- googleplay, onestore, facebook, kakaomarket, marblestore, ljsdk -->\n")
                            .append("<market>googleplay</market>")
                            .toString()
            );
            market = "googleplay"; // default market
        }

        return checkPermission();
    }

    /**
     * Accepts three keys, ignoring case. zone and useLog go into the override layer, while
     * useTraceLog sets the static flag on the SDK Log class. Empty keys or values and any other
     * key are logged and ignored.
     */
    private void setDynamicConfiguration(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            android.util.Log.w(TAG, "key is null or empty");
            return;
        }

        if (TextUtils.isEmpty(value)) {
            android.util.Log.w(TAG, "value is null or empty");
            return;
        }

        if (key.equalsIgnoreCase("zone")) {
            setZone(value);
            android.util.Log.d(TAG, "Set custom configuration. " + key + " : " + value);
            return;
        } else if (key.equalsIgnoreCase("useLog")) {
            // Boolean.parseBoolean gives true only for "true" in any case; every other value, such
            // as "1" or "yes", turns logging off.
            setUseLog(Boolean.parseBoolean(value));
            android.util.Log.d(TAG, "Set custom configuration. " + key + " : " + value);
            return;
        } else if (key.equalsIgnoreCase("useTraceLog")) {
            boolean isTrace = Boolean.parseBoolean(value);
            android.util.Log.d(TAG, "set " + key + " : " + value);
            Log.useTraceLog = isTrace;
            return;
        } else {
            android.util.Log.w(TAG, "Wrong key name key : " + key + ", value : " + value);
        }
    }

    /**
     * Expects the format key=value&key=value. For example, "zone=dev&useLog=true" calls
     * setZone("dev") and then setUseLog(true), in string order, so a repeated key ends with its
     * last value.
     */
    private void initDynamicConfigurationValue(String configString) {
        /*
         * key=value&key=value&key=value
         */
        android.util.Log.v(TAG, "initDynamicConfigurationValue : " + configString);
        if (TextUtils.isEmpty(configString)) {
            return;
        }
        String[] split = configString.split("&");
        for (String str : split) {
            String[] s = str.split("=");
            setDynamicConfiguration(s[0], s[1]);
        }
    }

    /**
     * Returns quietly when there is no application context yet. Otherwise it applies the string
     * stored by ConfigurationDataManager.getCustomConfiguration; an empty stored string applies
     * nothing.
     */
    public void checkDynamicConfiguration() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (null == context) {
            Log.w(TAG, "context is null");
            return;
        }

        this.initDynamicConfigurationValue(ConfigurationDataManager.getCustomConfiguration(context));
    }

    /**
     * res.xml에 있는 nmconfiguration.xml파일을 읽어서 게임 설정정보를 초기화 함.
     */
    public void initWithXml() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            android.util.Log.e(TAG, "context is null");

            return;
        }

        // The resource is found by name at run time, so a missing file gives id 0 and is only
        // logged, leaving every base field at its initializer.
        int xmlID = context.getResources().getIdentifier("nmconfiguration", "xml",
                context.getPackageName());

        if (0 == xmlID) {
            Log.e(TAG, "res/xml/nmconfiguration.xml file is not found.");
        } else {
            XmlPullParser xmlParser = context.getResources().getXml(xmlID);
            this.loadXml(xmlParser);
        }

    }

    /**
     * Walks the pull-parser events and remembers the name of the last start tag. Each text event
     * is assigned to the base field matching that tag, ignoring case, and text under unknown tags
     * is dropped. Any exception stops the parse, keeping the fields already set.
     */
    private void loadXml(XmlPullParser xmlParser) {
        try {
            int type;
            String tag = null;
            type = xmlParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        tag = xmlParser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if (true == tag.equalsIgnoreCase("gameCode")) {
                            this.gameCode = xmlParser.getText();
                        } else if (true == tag.equalsIgnoreCase("zone")) {
                            this.zone = xmlParser.getText();
                        } else if (true == tag.equalsIgnoreCase("market")) {
                            this.market = xmlParser.getText();
                        } else if (true == tag.equalsIgnoreCase("useLog")) {
                            this.useLog = Boolean.parseBoolean(xmlParser.getText());
                        } else if (true == tag.equalsIgnoreCase("httpTimeOutSec")) {
                            String timeout = xmlParser.getText();
                            // Only a positive plain digit string is accepted: "30" sets 30, "0" is
                            // rejected, and "-5" fails the digits test. A digit string too large
                            // for an int throws NumberFormatException, and the outer catch then
                            // ends the whole parse.
                            if (TextUtils.isEmpty(timeout) || !TextUtils.isDigitsOnly(timeout)) {
                                Log.e(TAG, "httpTimeOutSec is null or empty or not digits");
                            } else {
                                int timeoutSecond = Integer.parseInt(timeout);
                                if (0 < timeoutSecond) {
                                    this.httpTimeOutSec = timeoutSecond;
                                } else {
                                    Log.e(TAG, "httpTimeOutSec <= 0");
                                }
                            }
                        } else if (true == tag.equalsIgnoreCase("usePush")) {
                            this.usePush = Boolean.parseBoolean(xmlParser.getText());
                        } else if (true == tag.equalsIgnoreCase("useFixedPlayerID")) {
                            this.useFixedPlayerID = Boolean.parseBoolean(xmlParser.getText());
                        } else if (true == tag.equalsIgnoreCase("gmc2Url")) {
                            this.gmc2Url = xmlParser.getText();
                        }
                }
                type = xmlParser.next();
            }
        } catch (Exception e) {
            Log.w(TAG, "nmconfiguration.xml file parsing fail.");
            e.printStackTrace();
        }
    }

    /**
     * Logs the SDK version and then the base fields only, so values set through the setters or the
     * dynamic configuration don't show here.
     */
    public void print() {
        android.util.Log.i("ZalvovanS",
                new StringBuffer()
                        .append("ZalvovanS SDK version ").append(com.zalvovan.Configuration.getSDKVersion())
                        .toString());
        android.util.Log.i("ZalvovanS",
                new StringBuffer()
                        .append("<<< Configuration Start >>>\n")
                        .append("    GameCode : ").append(gameCode).append("\n")
                        .append("    Zone : ").append(zone).append("\n")
                        .append("    Market : ").append(market).append("\n")
                        .append("    UseLog : ").append(useLog).append("\n")
                        .append("    UseFixedPlayerID : ").append(useFixedPlayerID).append("\n")
                        .append("<<< Configuration End >>>\n")
                        .toString()
        );
    }

    @Override
    public String toString() {
        // Also reports base fields only, including the timeout, push and gmc2Url values that print
        // omits.
        return new StringBuffer()
                .append("ConfigurationImpl{")
                .append("GameCode=").append(gameCode).append(", ")
                .append("Zone=").append(zone).append(", ")
                .append("Market=").append(market).append(", ")
                .append("UseLog=").append(useLog).append(", ")
                .append("HttpTimeOutSec=").append(httpTimeOutSec).append(", ")
                .append("UsePush=").append(usePush).append(", ")
                .append("UseFixedPlayerID=").append(useFixedPlayerID).append(", ")
                .append("GMC2Url=").append(gmc2Url)
                .append("}")
                .toString();
    }

}
