/*
 * Collects the string constants of the billing layer: zone names, item types, request parameter
 * names, and the JSON keys used in requests and server responses. ConsumeData reads the
 * originTransactionId, transactionId, expiryTimeMillis and paymentState keys from each server
 * result entry.
 */
package net.zalvovan.m.billing.raven.refer;

/**
 * class IAPConsts
 */
public class IAPConsts {

    /**
     * FraudProxy compares the lowercased configured zone with dev to pick the dev fraud front
     * page.
     */
    public static final String ZONE_TYPE__DEV = "dev";
    /**
     * FraudProxy does not test for real; it falls back to the release page for every zone other
     * than dev.
     */
    public static final String ZONE_TYPE__REL = "real";

    public static final String ITEM_TYPE_INAPP = "inapp";    //일반아이템(소모품/시즌아이템)에 해당한다.
    public static final String ITEM_TYPE_SUBS = "subs";    //정기결제(구독) 상품

    // 요청 파라미터
    public static final String PARAM_REQ_BODY = "body";
    /**
     * gameCode has the same text as the gameCode query key that DeepLinkProxy reads from incoming
     * deep links.
     */
    public static final String PARAM_REQ_LIST = "param";
    public static final String PARAM_REQ_GAME_CD = "gameCode";

    // 패키지명
    public static final String KEY_APPID = "applicationId";
    // 상품아이디
    public static final String KEY_PRODUCTID = "productId";
    // 토큰값
    public static final String KEY_RECEIPT = "receiptData";
    // 서명
    public static final String KEY_SIGNATURE = "signature";
    // 거래번호
    public static final String KEY_TRANACTIONID = "transactionId";
    // 거래번호 (마켓)
    public static final String KEY_TRANACTIONID_ONMARKET = "marketTID";
    // PUP 상품거래번호
    public static final String KEY_ITEMID = "itemId";
    // 상품타입 (구글 유/무료 )
    public static final String KEY_PROMO_FLAG = "promoFlag";
    // 이니셜라이징 할 때 받아온 앱스토어 정의 값
    public static final String KEY_STORE_TYPE = "storeType";
    // 디바이스 키
    public static final String KEY_NMDEVICE_KEY = "nmDeviceKey";
    // 통화코드
    public static final String KEY_CURRENCY_CODE_ONMARKET = "currencyCodeOnMarket";
    // 실제결제금액
    public static final String KEY_AMOUNT_MICROS_ONMARKET = "amountMicrosOnMarket";
    // purchaseData
    public static final String KEY_PURCHASEDATA = "purchaseData";
    // IP
    public static final String KEY_IP_ADDR = "ipaddr";
    // ADID
    public static final String KEY_ADID = "adid";
    // originSubsKey
    public static final String KEY_ORIGIN_SUBS_KEY = "originSubsKey";
    // platformId
    public static final String KEY_PLATFORM_ID = "platformId";
    // originTransactionId
    public static final String KEY_ORIGIN_TRANSACTION_ID = "originTransactionId";
    // expiryDatetime
    public static final String KEY_EXPIRYDATETIME = "expiryTimeMillis";
    // sdkver
    public static final String KEY_SDK_VER = "sdkVer";
    // paymentState
    public static final String KEY_PAYMENTSTATE = "paymentState";
    // 구글 상품타입
    public static final String PRODUCT_TYPE_CD_SUBS = "SSP";
    public static final String PROVIDE_TYPE_PUP = "PUP";
}
