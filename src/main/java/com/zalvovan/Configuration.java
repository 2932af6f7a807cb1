package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

import java.util.Locale;

/**
 * 게임에 대한 환경설정을 돕는 클래스입니다.<br>
 * 대표적으로 게임코드, 버전정보, 지원언어 등의 정보 등을 확인할 수 있습니다.
 *
 * class 정의<br>
 * Name : Configuration
 *
 */
public class Configuration {

    static final String TAG = Configuration.class.getSimpleName();

    private static final String NETMARBLES_ANDROID_SDK_VERSION = "4.4";
    private static final String PATCH_VERSION = "4";
    private static final String QA_VERSION = "5";

    public static int UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;
    public static boolean USE_KAKAO_SDK_VERSION_2 = false;
    public static boolean EXCEPTION_KAKAO_SDK_INCLUDED_BOTH_VER_1_AND_VER_2 = true;
    public static boolean IS_CLEAR_FULLSCREEN = true;
    public static boolean IS_HIDDEN_NOTICE_TITLE_BAR = false;

    /**
     * SDK에서 제공하는 Language Enum
     *
     * @see Configuration#setLanguage(Language)
     */
    public enum Language
    {

        /**
         * 자동 설정
         */
        NONE("", null),

        /**
         * 한국어
         */
        KOREAN("ko-kr", new Locale("ko", "KR")),

        /**
         * 일본어
         */
        JAPANESE("ja-jp", new Locale("ja", "JP")),

        /**
         * 영어
         */
        ENGLISH("en-us", new Locale("en", "US")),

        /**
         * 태국어
         */
        THAI("th-th", new Locale("th", "TH")),

        /**
         * 중국어 간자체
         */
        SIMPLIFIED_CHINESE("zh-cn", new Locale("zh", "CN")),

        /**
         * 중국어 번체
         */
        TRADITIONAL_CHINESE("zh-tw", new Locale("zh", "TW")),

        /**
         * 터키어
         */
        TURKISH("tr-tr", new Locale("tr", "TR")),
        
        /**
         * 아랍어 이집트
         */
        ARABIC("ar-eg", new Locale("ar", "EG")),
    
        /**
         * 프랑스
         */
        FRENCH("fr-fr", new Locale("fr", "FR")),
    
        /**
         * 이탈리아
         */
        ITALIAN("it-it", new Locale("it", "IT")),
    
        /**
         * 독일
         */
        GERMAN("de-de", new Locale("de", "DE")),
    
        /**
         * 스페인
         */
        SPANISH("es-es", new Locale("es", "ES")),
    
        /**
         * 포르투칼
         */
        PORTUGUESE("pt-pt", new Locale("pt", "PT")),

        /**
         * 인도네시아어
         */
        INDONESIAN("id-id", new Locale("id", "ID")),

        /**
         * 러시아어
         */
        RUSSIAN("ru-ru", new Locale("ru", "RU")),

        /**
         * 네덜란드어
         */
        DUTCH("nl-nl", new Locale("nl", "NL")),

        /**
         * 베트남어
         */
        VIETNAMESE("vi-vn", new Locale("vi", "VN"));

        private String value;
        private Locale locale;

        private boolean isSameValue(String language)
        {
            if (this.value.equals(language))
            {
                return true;
            }

            return false;
        }

        public static Language getLanguage(String language)
        {
            if (KOREAN.isSameValue(language))
            {
                return KOREAN;
            }
            else if (JAPANESE.isSameValue(language))
            {
                return JAPANESE;
            }
            else if (ENGLISH.isSameValue(language))
            {
                return ENGLISH;
            }
            else if (THAI.isSameValue(language))
            {
                return THAI;
            }
            else if (SIMPLIFIED_CHINESE.isSameValue(language))
            {
                return SIMPLIFIED_CHINESE;
            }
            else if (TRADITIONAL_CHINESE.isSameValue(language))
            {
                return TRADITIONAL_CHINESE;
            }
            else if (TURKISH.isSameValue(language))
            {
                return TURKISH;
            }
            else if (ARABIC.isSameValue(language))
            {
                return ARABIC;
            }
            else if (FRENCH.isSameValue(language))
            {
                return FRENCH;
            }
            else if (ITALIAN.isSameValue(language))
            {
                return ITALIAN;
            }
            else if (GERMAN.isSameValue(language))
            {
                return GERMAN;
            }
            else if (SPANISH.isSameValue(language))
            {
                return SPANISH;
            }
            else if (PORTUGUESE.isSameValue(language))
            {
                return PORTUGUESE;
            }
            else if (INDONESIAN.isSameValue(language))
            {
                return INDONESIAN;
            }
            else if (RUSSIAN.isSameValue(language))
            {
                return RUSSIAN;

            }
            else if (DUTCH.isSameValue(language))
            {
                return DUTCH;

            }
            else if (VIETNAMESE.isSameValue(language))
            {
                return VIETNAMESE;
            }

            return NONE;
        }

        Language(String value, Locale locale)
        {
            this.value = value;
            this.locale = locale;
        }

        public String getValue()
        {
            return this.value;
        }

        public Locale getLocale()
        {
            return this.locale;
        }
    }

    /**
     * 입력한 gameCode에 대한 게임을 구분 합니다.
     *
     * @return 게임의 코드값 반환
     *
     * @see Configuration#setGameCode(String)
     */
    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }

    /**
     * 게임 대한 게임 코드값을 지정합니다.<br>
     * 게임 코드값을 이용해 각 게임에 대한 서비스를 구분합니다.<br>
     *
     * @param gameCode "게임 코드" 문자열
     *
     * @see Configuration#getGameCode()
     */
    public static void setGameCode(String gameCode) {
        ConfigurationImpl.getInstance().setGameCode(gameCode);
    }

    /**
     * 게임에서 사용하는 Zone값을 반환합니다.<br>
     *
     * @return 게임에서 사용하는 Zone값 반환<br>
     *
     * @see Configuration#setZone(String)
     */
    public static String getZone() {
        return ConfigurationImpl.getInstance().getZone();
    }

    /**
     * 게임에서 사용하는 Zone값을 설정합니다.<br>
     * Zone값을 이용해 각 서버를 구분합니다.<br>
     *
     * @param zone 서버가 분리되어 있는 경우 이를 구분할 수 있는 Zone값을 지정
     *
     * @see Configuration#getZone()
     */
    public static void setZone(String zone) {
        ConfigurationImpl.getInstance().setZone(zone);
    }

    /**
     * 게임 각 스토어 마켓에 대한 구분값을 반환합니다.
     *
     * @return 게임의 마켓값 반환
     *
     * @see Configuration#setMarket(String)
     */
    public static String getMarket() {
        return ConfigurationImpl.getInstance().getMarket();
    }

    /**
     * 게임에 대해 지정한 마켓정보값으로 구분합니다.<br>
     *
     * @param market 해당 게임에 대해 설정한 마켓값
     *
     * @see Configuration#getMarket()
     */
    public static void setMarket(String market) {
        ConfigurationImpl.getInstance().setMarket(market);
    }

    /**
     * 로그 사용여부를 반환합니다.<br>
     *
     * @return 로그사용여부
     *
     * @see Configuration#setUseLog(boolean)
     */
    public static boolean getUseLog() {
        return ConfigurationImpl.getInstance().getUseLog();
    }

    /**
     * 로그 사용여부를 정의합니다.<br>
     *
     * @param flag 로그 사용여부를 설정
     *
     * @see Configuration#getUseLog()
     */
    public static void setUseLog(boolean flag) {
        ConfigurationImpl.getInstance().setUseLog(flag);
    }

    /**
     * Push 사용여부를 반환합니다.<br>
     *
     * @return Push사용여부
     *
     * @see Configuration#setUsePush(boolean)
     */
    public static boolean getUsePush() {
        return ConfigurationImpl.getInstance().getUsePush();
    }

    /**
     * Push 사용여부를 정의합니다.<br>
     *
     * @param flag Push 사용여부를 설정
     *
     * @see Configuration#getUsePush()
     */
    public static void setUsePush(boolean flag) {
        ConfigurationImpl.getInstance().setUsePush(flag);
    }

    /**
     * http통신에 필요한 timeout 시간을 반환합니다.<br>
     *
     * @return http통신 지정된 시간(초)
     *
     * @see Configuration#setHttpTimeOutSec(int)
     */
    public static int getHttpTimeOutSec() {
        return ConfigurationImpl.getInstance().getHttpTimeOutSec();
    }

    /**
     * http통신에 대한 timeout 시간을 설정합니다.<br>
     * http 응답이 없을 때 timeout 지정 시간으로 처리됩니다.
     *
     * @param timeout 설정할 http타임아웃 시간(초)
     *
     * @see Configuration#getHttpTimeOutSec()
     */
    public static void setHttpTimeOutSec(int timeout) {
        ConfigurationImpl.getInstance().setHttpTimeOutSec(timeout);
    }

    /**
     * 다국어 설정값을 위한 수치(Enum)값을 반환합니다.<br>
     * 지원 하는 언어에 대한 상세 Enum값은 Configuration.Language를
     * 참고 하시기 바랍니다.
     *
     * @return Language값 반환<br>
     *
     * @see Configuration#setLanguage(Language)
     */
    public static Language getLanguage()
    {
        Language language = Language.getLanguage(ConfigurationImpl.getInstance().getLanguage());

        return language;
    }

    /**
     * enum 값으로 하는 언어를 설정합니다.<br>
     * 지원 하는 언어에 대한 상세 Enum값은 Configuration.Language를
     * 참고 하시기 바랍니다.<br>
     *
     * @param language 언어 정보 설정, Language
     *
     * @see Configuration#getLanguage()
     */
    public static void setLanguage(Language language)
    {
        if (language == null)
        {
            ConfigurationImpl.getInstance().setLanguage(Language.NONE.getValue());
        }
        else
        {
            ConfigurationImpl.getInstance().setLanguage(language.getValue());
        }
    }


    /**
     * 설정된 언어 문자열을 반환합니다.<br>
     *
     * @return 설정된 언어 문자열<br>
     *
     * @see Configuration#setCustomLanguage(String)
     */
    public static String getCustomLanguage()
    {
        return ConfigurationImpl.getInstance().getLanguage();
    }

    /**
     * String값을 받아 설정합니다.<br>
     * Languag Enum을 이용하는 것을 추천합니다. 지원 하는 언어에 대한 상세 Enum값은
     * Configuration.Language를 참고 하시기 바랍니다.
     *
     * @param language 다국어 언어 정보 설정, String
     *
     * @see Configuration#getCustomLanguage()
     */
    public static void setCustomLanguage(String language)
    {
        ConfigurationImpl.getInstance().setLanguage(language);
    }

    /**
     * 설정된 FixedPlayerID 값을 사용할지 여부를 반환합니다.<br>
     *
     * @return FixedPlayerID 사용여부<br>
     *
     * @see Configuration#setUseFixedPlayerID(boolean)
     */
    public static boolean getUseFixedPlayerID()
    {
        return ConfigurationImpl.getInstance().getUseFixedPlayerID();
    }

    /**
     * 설정된 FixedPlayerID 값을 사용할 것인지 설정합니다.<br>
     *
     * @param fixedState FixedPlayerID 사용여부 <br>
     *
     * @see Configuration#getUseFixedPlayerID()
     */
    public static void setUseFixedPlayerID(boolean fixedState)
    {
        ConfigurationImpl.getInstance().setUseFixedPlayerID(fixedState);
    }

    /**
     * 사용할 gmc2 주소 설정 합니다.
     *
     * @param gmc2url gmc2 url <br>
     *
     * @see Configuration#getGMC2Url()
     */
    public static void setGMC2Url(String gmc2url)
    {
        ConfigurationImpl.getInstance().setGmc2Url(gmc2url);
    }

    /**
     * 사용하는 gmc2 주소를 반환 합니다.
     *
     * @return gmc2 주소<br>
     *
     * @see Configuration#setGMC2Url(String)
     */
    public static String getGMC2Url()
    {
        return ConfigurationImpl.getInstance().getGmc2Url();
    }

    /**
     * 레벨에 대한 현지화를 설정합니다.
     *
     * @param level 서버로부터 받은 현지화 적용을 위한 레벨값 <br>
     *
     * @see Configuration#getLocalizedLevel()
     */
    public static void setLocalizedLevel(String level)
    {
        ConfigurationImpl.getInstance().setLocalizedLevel(level);
    }

    /**
     * 레벨에 대한 현지화 하기 위한 레벨값을 반환 합니다.
     *
     * @return 레벨값 <br>
     *
     * @see Configuration#setLocalizedLevel(String)
     */
    public static String getLocalizedLevel()
    {
        return ConfigurationImpl.getInstance().getLocalizedLevel();
    }

    /**
     * SDK 메인 버전을 반환합니다.
     *
     * @return SDK 메인 버전 값 Ex) A.B<br>
     *
     * @see Configuration#getSDKVersion()
     */
    public static String getMajorVersion()
    {
        return NETMARBLES_ANDROID_SDK_VERSION;
    }

    /**
     * SDK 버전을 반환합니다.
     *
     * @return Ex) A.B.C.D<br>
     *
     * @see Configuration#getMajorVersion()
     */
    public static String getSDKVersion()
    {
        return NETMARBLES_ANDROID_SDK_VERSION + "." + PATCH_VERSION + "." + QA_VERSION;
    }
}
