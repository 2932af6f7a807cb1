/*
 * Holds one purchase and converts it to and from JSON with the IAPConsts keys. The JSON
 * constructor reads what toJSONString writes, so a purchase can round-trip through a string;
 * getJSONObject does the same for any Purchase. Fields start at "", 0 or -1 so that unset values
 * still serialize.
 */
package net.zalvovan.m.billing.raven.impl;

import net.zalvovan.mobile.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.refer.IAPConsts;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseImpl implements Purchase {
    private String storeType = "";
    private String applicationId = "";
    private String productId = "";
    private String receiptData = "";
    private String signature = "";
    /**
     * The local numeric id, set by a constructor or setTransactionId; kept apart from
     * transactionIdOnMarket, which is text.
     */
    private long transactionId = 0;
    private long originTransactionId = 0;
    private String transactionIdOnMarket = "";
    private String currencyCodeOnMarket = "";
    private long amountMicrosOnMarket = 0;
    private String expiryTimeMillis = "";
    /**
     * -1 means no payment state was given; the JSON constructor also keeps -1 when the key is
     * absent.
     */
    private int paymentState = -1;

    public PurchaseImpl() {
    }

    /**
     * Leaves the application id, market fields, expiry and payment state at their defaults.
     */
    public PurchaseImpl(String storeType, String productId, long transactionId, String receiptData, String signature) {
        this.storeType = storeType;
        this.productId = productId;
        this.transactionId = transactionId;
        this.receiptData = receiptData;
        this.signature = signature;
    }

    /**
     * Only the transaction id is required: getLong throws JSONException if it is missing or not a
     * number. Every other key falls back to "" or 0, and the payment state to -1.
     */
    public PurchaseImpl(JSONObject json) throws JSONException {
        storeType = json.optString(IAPConsts.KEY_STORE_TYPE);
        applicationId = json.optString(IAPConsts.KEY_APPID);
        productId = json.optString(IAPConsts.KEY_PRODUCTID);
        receiptData = json.optString(IAPConsts.KEY_RECEIPT);
        signature = json.optString(IAPConsts.KEY_SIGNATURE);
        transactionId = json.getLong(IAPConsts.KEY_TRANACTIONID);
        originTransactionId = json.optLong(IAPConsts.KEY_ORIGIN_TRANSACTION_ID);
        transactionIdOnMarket = json.optString(IAPConsts.KEY_TRANACTIONID_ONMARKET);
        currencyCodeOnMarket = json.optString(IAPConsts.KEY_CURRENCY_CODE_ONMARKET);
        amountMicrosOnMarket = json.optLong(IAPConsts.KEY_AMOUNT_MICROS_ONMARKET);
        expiryTimeMillis = json.optString(IAPConsts.KEY_EXPIRYDATETIME);
        paymentState = json.optInt(IAPConsts.KEY_PAYMENTSTATE, -1);
    }

    /**
     * Goes through toJSONString, so any Purchase implementation works, not only this class.
     */
    public static JSONObject getJSONObject(Purchase purchase) throws JSONException {
        return new JSONObject(purchase.toJSONString());
    }

    @Override
    public String getStoreType() {
        return storeType;
    }

    @Override
    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public long getTransactionId() {
        return transactionId;
    }

    @Override
    public long getOriginTransactionId() {
        return originTransactionId;
    }

    @Override
    public String getTransactionIdOnMarket() {
        return transactionIdOnMarket;
    }

    @Override
    public long getAmountMicrosOnMarket() {
        return amountMicrosOnMarket;
    }

    @Override
    public String getCurrencyCodeOnMarket() {
        return currencyCodeOnMarket;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Kept as text and written to JSON as a string.
     */
    public void setExpiryTimeMillis(String expiryTimeMillis) {
        this.expiryTimeMillis = expiryTimeMillis;
    }

    public void setPaymentState(int paymentState) {
        this.paymentState = paymentState;
    }

    @Override
    public String toJSONString() {
        // Writes every field plus the advertising id, read from Utility at call time, so it is ""
        // until the lookup started by Utility.initADID has returned.
        JSONObject json = new JSONObject();
        try {
            json.put(IAPConsts.KEY_STORE_TYPE, storeType);
            json.put(IAPConsts.KEY_APPID, applicationId);
            json.put(IAPConsts.KEY_PRODUCTID, productId);
            json.put(IAPConsts.KEY_RECEIPT, receiptData);
            json.put(IAPConsts.KEY_SIGNATURE, signature);
            json.put(IAPConsts.KEY_TRANACTIONID, transactionId);
            json.put(IAPConsts.KEY_ORIGIN_TRANSACTION_ID, originTransactionId);
            json.put(IAPConsts.KEY_TRANACTIONID_ONMARKET, transactionIdOnMarket);
            json.put(IAPConsts.KEY_CURRENCY_CODE_ONMARKET, currencyCodeOnMarket);
            json.put(IAPConsts.KEY_AMOUNT_MICROS_ONMARKET, amountMicrosOnMarket);
            json.put(IAPConsts.KEY_EXPIRYDATETIME, expiryTimeMillis);
            json.put(IAPConsts.KEY_PAYMENTSTATE, paymentState);
            json.put(IAPConsts.KEY_ADID, Utility.getADID());
        } catch (JSONException e) {
            // On a JSONException the caller gets null, not partial JSON.
            e.printStackTrace();
            return null;
        }
        return json.toString();
    }
}
