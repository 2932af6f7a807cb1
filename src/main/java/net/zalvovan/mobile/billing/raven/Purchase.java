package net.zalvovan.mobile.billing.raven;

/**
 * 스토어 구매 정보
 */
public interface Purchase {
    String getStoreType();

    String getApplicationId();

    String getProductId();

    long getTransactionId();

    long getOriginTransactionId();

    String getTransactionIdOnMarket();

    /**
     * Amount in millionths of a unit: 1990000 means 1.99 in the currency code.
     */
    long getAmountMicrosOnMarket();

    String getCurrencyCodeOnMarket();

    String toJSONString();
}
