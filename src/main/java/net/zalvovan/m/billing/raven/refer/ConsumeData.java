/*
 * Turns a billing server response into two lists: per-transaction Result records and the Purchase
 * objects built from them. The constructor parses at once, so getResult, getResults and
 * getConsumeData reflect the response given at construction. getObject rebuilds an instance from a
 * saved JSON wrapper holding the purchase flag and the raw response. The isPurchase flag decides
 * which result entries become purchases.
 */
package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import com.zalvovan.Log;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.mobile.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class for create consume data (consume or unconsume)
 */
public class ConsumeData {

    public static final String TAG = "ConsumeData";

    /**
     * Holds the server resCode after parsing, or -1 when resCode is absent. -9000 marks an empty
     * response, -9999 a response whose resCode could not be read, and -999 a failure while reading
     * the results array.
     */
    private int result = -1;

    private boolean isPurchase = true;

    private List<Purchase> mPurchases;

    private List<Result> mResults;

    /**
     * The lists are created before parsing, so the getters return empty lists rather than null
     * when parsing stops early.
     */
    public ConsumeData(boolean isPurchase, String serverResponse) {

        if(TextUtils.isEmpty(serverResponse)) {
            Log.d(TAG, "serverResponse : " + serverResponse);
        }

        mPurchases = new ArrayList<Purchase>();
        mResults = new ArrayList<Result>();

        this.isPurchase = isPurchase;
        parseResponse(serverResponse);
    }

    //-------------------------------------------------------------------------
    //  Getter & Setter
    //-------------------------------------------------------------------------

    /**
     *
     * @return int : Result code
     */
    public int getResult() {
        return result;
    }

    /**
     *
     * @return boolean : is Purchase OK ?
     */
    public boolean isPurchase() {
        return isPurchase;
    }

    /**
     *
     * @return List : Consume Data (Purchases)
     */
    public List<Purchase> getConsumeData() {
        return mPurchases;
    }

    /**
     *
     * @return List : Results Data
     */
    public List<Result> getResults() {
        return mResults;
    }

    /**
     * Replaces the contents of the existing list, so a list obtained earlier from getConsumeData
     * sees the new items.
     */
    public void setConsumeData(List<Purchase> list) {
        mPurchases.clear();
        mPurchases.addAll(list);
    }

    //-------------------------------------------------------------------------
    //  Private Methods
    //-------------------------------------------------------------------------

    /**
     * parsing Response
     * @param serverResponse : serverResponse
     */
    private void parseResponse(String serverResponse) {

        // An empty or null response skips JSON parsing and leaves both lists empty.
        if(TextUtils.isEmpty(serverResponse)) {
            result = -9000;
            return;
        }

        try {
            result = getResultCode(serverResponse);

            // With resCode 0, every entry is kept in mResults. Only entries with result 0, 2, 8 or
            // 800 to 810 become purchases, unless isPurchase is false, in which case all of them
            // do. For example, entries 0, 5 and 805 with isPurchase true give three results and
            // two purchases.
            if(result == 0) {
                List<Result> tempResults = getResultData(serverResponse);
                if(tempResults.size() > 0) {

                    for(Result resultData : tempResults) {
                        if(resultData.result == 0 ||
                                resultData.result == 2 ||
                                resultData.result == 8 ||
                                resultData.result >= 800 && resultData.result <= 810 ||
                                !isPurchase) {

                            PurchaseImpl purchaseData = new PurchaseImpl();
                            purchaseData.setTransactionId(resultData.transactionId);
                            purchaseData.setExpiryTimeMillis(resultData.expiryDatetime);
                            purchaseData.setPaymentState(resultData.paymentState);
                            mPurchases.add(purchaseData);
                        }

                        mResults.add(resultData);
                    }
                }
            }
            else {
                // A non-zero resCode yields entries only when isPurchase is false, and then each
                // entry becomes both a result and a purchase; with isPurchase true both lists stay
                // empty.
                if(result != 0 && !isPurchase) {
                    List<Result> tempResults = getResultData(serverResponse);
                    if(tempResults.size() > 0) {

                        for(Result resultData : tempResults) {

                            PurchaseImpl purchaseData = new PurchaseImpl();
                            purchaseData.setTransactionId(resultData.transactionId);
                            purchaseData.setExpiryTimeMillis(resultData.expiryDatetime);
                            purchaseData.setPaymentState(resultData.paymentState);

                            mPurchases.add(purchaseData);
                            mResults.add(resultData);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Reached only when resCode cannot be read, because getResultData catches its own JSON
            // errors.
            result = -9999;
        }
    }

    /**
     * Response Data 파싱
     * @param serverResponse : serverResponse
     * @return List : Result Data
     */
    private List<Result> getResultData(String serverResponse)  {

        List<Result> results = new ArrayList<Result>();

        try {

            // A missing results key throws here and is caught below, so the method returns the
            // entries read so far, possibly none.
            JSONObject object = new JSONObject(serverResponse);

            JSONArray resultsArray = object.getJSONArray("results");

            for(int i = 0 ; i < resultsArray.length() ; i++) {
                JSONObject body = resultsArray.getJSONObject(i);

                long transactionId = 0;
                String expiryDatetime = "";
                int result = -1;
                int paymentState = -1;

                // originTransactionId is preferred over transactionId, and with neither key the id
                // stays 0; both are read as strings and parsed to long.
                if(body.has(IAPConsts.KEY_ORIGIN_TRANSACTION_ID)) {
                    transactionId = Long.parseLong(body.optString(IAPConsts.KEY_ORIGIN_TRANSACTION_ID, "0"));
                }
                else if(body.has(IAPConsts.KEY_TRANACTIONID)) {
                    transactionId = Long.parseLong(body.optString(IAPConsts.KEY_TRANACTIONID, "0"));
                }

                // Missing fields keep the defaults above: result -1, empty expiry text and payment
                // state -1. A result of -1 matches none of the purchase codes, so such entries
                // become purchases only when isPurchase is false.
                if(body.has("result")) {
                    result = body.optInt("result", -1);
                }

                if(body.has(IAPConsts.KEY_EXPIRYDATETIME)) {
                    expiryDatetime = body.optString(IAPConsts.KEY_EXPIRYDATETIME, "0");
                }

                if(body.has(IAPConsts.KEY_PAYMENTSTATE)) {
                    paymentState = body.optInt(IAPConsts.KEY_PAYMENTSTATE, -1);
                }

                Result resultData = new Result(transactionId,
                        result,
                        expiryDatetime,
                        paymentState);

                results.add(resultData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Assigns the outer result field, because the local result exists only inside the
            // loop; this overwrites the resCode that parseResponse already stored.
            result = -999;
        }

        return results;
    }

    /**
     * 결과 코드값 파싱
     * @param serverResponse : serverResponse
     * @return int : result Code
     * @throws JSONException
     */
    private int getResultCode(String serverResponse) throws JSONException {
        int result = -1;
        JSONObject object = null;

        if (serverResponse != null || serverResponse.length() > 0) {
            object = new JSONObject(serverResponse);

            // A missing resCode gives -1, which parseResponse treats as a non-zero code; invalid
            // JSON throws to the caller.
            if (object.has("resCode")) {
                result = object.optInt("resCode", -1);
            }
        }

        return result;
    }

    //-------------------------------------------------------------------------
    //  Classes
    //-------------------------------------------------------------------------

    /**
     * class Result
     */
    public class Result {

        /**
         * Result is a non-static inner class, so each instance is tied to the ConsumeData that
         * built it; its public fields hold one entry of the results array.
         */
        public long transactionId;

        public int result;

        public String expiryDatetime = "";

        public int paymentState = -1;

        public Result(long transactionId, int result, String expiryDatetime, int paymentState) {
            this.transactionId = transactionId;
            this.result = result;
            this.expiryDatetime = expiryDatetime;
            this.paymentState = paymentState;
        }
    }

    //-------------------------------------------------------------------------
    //  Static  Public Method
    //-------------------------------------------------------------------------

    /**
     * Restore consumeData from string
     * @param restoreData  : restoreData
     * @return ComsumeData
     */
    public static ConsumeData getObject(String restoreData) throws JSONException {
        // restoreData must be a JSON object, or this throws. A missing isPurchased reads as false
        // and a missing serverResponse as an empty string, which yields result -9000.
        JSONObject jsonRestore = new JSONObject(restoreData);
        boolean isPurchased = jsonRestore.optBoolean("isPurchased");
        String serverResponse = jsonRestore.optString("serverResponse");

        ConsumeData consumeData = new ConsumeData(isPurchased, serverResponse);
        return consumeData;
    }
}
