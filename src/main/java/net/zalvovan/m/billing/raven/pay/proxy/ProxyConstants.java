/*
 * Holds the constants shared by the deep link and fraud proxies: the deep link schemes, host names
 * and query keys, the mode flags and transaction prefixes handed to the pay flow, and the fraud
 * front pages.
 */
package net.zalvovan.m.billing.raven.pay.proxy;

public class ProxyConstants {

    //-------------------------------------------------
    // DeepLink Constants
    //-------------------------------------------------
    public static final String DEEPLINK_PREFIX__NM_SCHEME = "nm";

    /**
     * Incoming schemes only need to contain this text after lowercasing; the outgoing scheme is nm
     * followed by the game code from the request.
     */
    public static final String DEEPLINK_PREFIX__IAP_SCHEME = "nmiap";
    /**
     * Compared to the incoming host ignoring case; it is the only host that DeepLinkProxy
     * processes on the main thread with the Activity itself.
     */
    public static final String DEEPLINK_SEGMENT__PURCHASE = "purchase";
    public static final String DEEPLINK_SEGMENT__SKULIST = "skulist";
    /**
     * resultCode and resultMsg are appended to each return link that is sent; the gameCode and
     * callbackUri keys below are read from the request to build that link.
     */
    public static final String DEEPLINK_QSTR__RESULT = "resultCode";
    public static final String DEEPLINK_QSTR__RESULT_MSG = "resultMsg";
    public static final String DEEPLINK_QSTR__CB_URI= "callbackUri";
    public static final String DEEPLINK_QSTR__RESERVED = "reserved";
    public static final String DEEPLINK_QSTR__GAME_CD = "gameCode";
    public static final String DEEPLINK_QSTR__CHARACTER_ID = "NMCharacterID";
    public static final String DEEPLINK_QSTR__PID = "playerId";
    public static final String DEEPLINK_QSTR__WID = "worldId";
    public static final String DEEPLINK_QSTR__STORED_KEY = "storedKey";
    public static final String DEEPLINK_QSTR__MODE_FLAG = "modeFlag";
    public static final String DEEPLINK_QSTR__ITEM_ID = "productCode";
    public static final String DEEPLINK_QSTR__DISP_AMOUNT = "dispAmount";
    public static final String DEEPLINK_QSTR__KIND_TYPE = "kindType";
    public static final String DEEPLINK_QSTR__STORE_TYPE = "storeType";
    public static final String DEEPLINK_SEGMENT__SKU_IDS = "skuids";

    public static final String MODE_FLAG__DEEPLINK = "DL";
    public static final char PAY_TID_PREFIX__DEEPLINK = '6';

    /**
     * Fallback fraud front pages, used when the session has no fraudFrontUrl; the dev one is
     * chosen only for the zone dev.
     */
    public static final String FRAUD_FRONT_HOME__REL = "https://fraud-front.example/refund/main";
    public static final String FRAUD_FRONT_HOME__DEV = "https://dev.fraud-front.example/refund/main";

    public static final String FRAUD_FRONT_HOME_META_KEY = "net.zalvovan.m.billing.raven.fraud.host";
    /**
     * Passed together with MODE_FLAG__FRAUD by FraudProxy when it starts the pay screen.
     */
    public static final char PAY_TID_PREFIX__REFUND = '5';

    public static final String MODE_FLAG__NORMAL = "NM";
    public static final String MODE_FLAG__FRAUD = "FR";

    //-------------------------------------------------
    // Pay DTO Constants
    //-------------------------------------------------
    public static final String PAY_PLATFORM_CODE__NM = "zalvovan";// 자체 제공 플랫폼
}
