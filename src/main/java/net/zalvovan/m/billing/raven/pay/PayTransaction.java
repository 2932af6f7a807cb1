/*
 * Runs one in-app payment, or one pass over leftover unconsumed purchases, and reports the outcome
 * through the stored OnPayCallback. A payment goes from startPayFlow through server registration,
 * IAP.purchase, server verification and item consumption, each step continuing in the next
 * listener or callback field. The remain path looks up leftover purchases and keeps those whose
 * transaction ID starts with the chosen digit. It then shares the same verification and
 * consumption steps. mVerifyType is set before each verify call because verifyCallback branches on
 * it. A static flag refuses a new remain lookup while another has not yet answered, across all
 * instances.
 */
package net.zalvovan.m.billing.raven.pay;

import android.app.Activity;

import com.zalvovan.Log;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.mobile.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.network.callback.OnVerifyCallback;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.PurchaseStartData;
import net.zalvovan.m.billing.raven.refer.RemainData;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayTransaction {
    private static final String TAG = "PayTransaction";

    private Activity mActivity;
    private TransactionData mTransactionData;
    private OnPayCallback payCallback;
    private char mRemainPrefix = '0';           // '0' : 트랜잭션 ID 접두 필터 없음
    private boolean mIsErrConsumed = true;      // 재검증 시 에러 응답 트랜잭션도 소비할지 여부

    private Network mNetwork;
    /**
     * Set just before each sendVerify and read by verifyCallback to choose the acceptance rule and
     * what to consume.
     */
    private VerifyType mVerifyType;

    private enum VerifyType {
        Purchase,
        Remain,
    }

    /**
     * Static, so the remain lookup flag is shared by every PayTransaction instance; isWorked is
     * only read or changed inside synchronized(locked).
     */
    private static final Object locked = new Object();
    private static boolean isWorked = false;


    private OnPurchaseListener purchaseListener = new OnPurchaseListener() {
        @Override
        public void onPurchase(IAPResult result, Purchase purchase) {
            try {
                // Only a successful result that carries a purchase goes on to verification,
                // wrapped as a one-element list. Any other outcome is passed straight to the pay
                // callback with its own response code.
                if (result.isSuccess() && purchase != null) {
                    Log.d(TAG, "Server verify purchases data : " + purchase.toJSONString());
                    mVerifyType = VerifyType.Purchase;
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    String purchasesInfo = getPurchasesData(purchases);
                    mNetwork.sendVerify(purchase.getApplicationId(), mTransactionData, purchasesInfo, verifyCallback);
                } else {
                    if (payCallback != null) {
                        payCallback.onPay(result, result.getResponse(), null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (payCallback != null) payCallback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), null);
            }
        }
    };

    private OnVerifyCallback verifyCallback = new OnVerifyCallback() {

        @Override
        public void onVerify(int result, String resData) {
            // Purchase verification is accepted only on 0. Remain verification is accepted on any
            // code but -999 when mIsErrConsumed is true, and only on 0 when it is false. Rejected
            // codes go to the pay callback as the result code.
            if ((mVerifyType == VerifyType.Purchase && result == 0) ||
                    (mVerifyType == VerifyType.Remain && ((mIsErrConsumed && result != -999) || (!mIsErrConsumed && result == 0)))) {
                try {
                    // ConsumeData is built from the verify response and is told whether this was a
                    // purchase verification.
                    final ConsumeData consumeData = new ConsumeData(mVerifyType == VerifyType.Purchase, resData);

                    // 재검증 시 mIsErrConsumed = false 이면 검증 결과 0, 2, 4, 5 인 트랜잭션만 소비
                    if (mVerifyType == VerifyType.Remain && !mIsErrConsumed && result == 0) {
                        List<ConsumeData.Result> verifyResults = consumeData.getResults();
                        List<Purchase> retryConsumeItems = new ArrayList<>();

                        for (ConsumeData.Result verifyResult : verifyResults) {
                            int vResult = verifyResult.result;
                            // Example: per-item results 0, 3, 5 keep the first and third
                            // transactions; the rebuilt purchases carry only their transaction
                            // IDs.
                            if (vResult == 0 || vResult == 2 || vResult == 4 || vResult == 5) {
                                PurchaseImpl purchase = new PurchaseImpl();
                                purchase.setTransactionId(verifyResult.transactionId);
                                retryConsumeItems.add(purchase);
                            }
                        }

                        consumeData.setConsumeData(retryConsumeItems);
                    }

                    if (consumeData.getConsumeData().size() > 0) {

                        // Consumption is handed to the activity's UI thread rather than run on
                        // whatever thread delivered the verify result.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IAP.consumeItems(consumeData, consumeListener);
                            }
                        });

                    } else {
                        // With nothing to consume, the result code defaults to BILL_VERIFY_ERROR.
                        // For a purchase it becomes the first per-item verify result, while the
                        // response argument stays BILL_VERIFY_ERROR.
                        int error = IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse();
                        if (mVerifyType == VerifyType.Purchase) {
                            List<ConsumeData.Result> verifyResults = consumeData.getResults();
                            if (verifyResults != null && verifyResults.size() > 0) {
                                error = verifyResults.get(0).result;
                            }
                        }

                        if (payCallback != null) {
                            payCallback.onPay(new IAPResult(error, IAPResult.IAPResponse.BILL_VERIFY_ERROR.getMessage()), IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse(), null);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (payCallback != null) payCallback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), null);
                }

            } else {
                if (payCallback != null) payCallback.onPay(new IAPResult(result, IAPResult.IAPResponse.BILL_VERIFY_ERROR.getMessage()), IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse(), null);
            }
        }
    };

    private OnConsumeItemsListener consumeListener = new OnConsumeItemsListener() {
        @Override
        public void onConsumeItems(IAPResult result) {
            // The consume result is not inspected: once consumption reports back, the pay callback
            // gets RESPONSE_OK.
            if (payCallback != null) payCallback.onPay(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), IAPResult.IAPResponse.RESPONSE_OK.getResponse(), null);
        }
    };

    private OnRegistCallback registCallback = new OnRegistCallback() {
        @Override
        public void onRegist(int resultCode, String response) {
            // Code 0 means the server accepted the registration. The parsed PurchaseData must
            // itself carry result 0 before the store purchase starts; otherwise BILL_SERVER_ERROR
            // is reported.
            if (resultCode == 0) {
                try {
                    PurchaseData purchaseData = new PurchaseData(response);
                    if (purchaseData.getResult() == 0) {
                        IAP.purchase(purchaseData, purchaseListener);
                    } else {
                        if (payCallback != null) {
                            payCallback.onPay(new IAPResult(IAPResult.IAPResponse.BILL_SERVER_ERROR), IAPResult.IAPResponse.BILL_SERVER_ERROR.getResponse(), null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (payCallback != null) payCallback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), null);
                }
            } else if (resultCode >= 300 && resultCode < 310) {
                // 300 ~ 309 : 성공(RESPONSE_OK)으로 응답
                if (payCallback != null) payCallback.onPay(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK.getResponse(), IAPResult.IAPResponse.RESPONSE_OK.getMessage()), IAPResult.IAPResponse.RESPONSE_OK.getResponse(), null);
            } else {
                // Example: 305 falls in the 300 to 309 range above and reports RESPONSE_OK. 310
                // lands here and is reported as both result and response code, with the
                // registration error message.
                if (payCallback != null) payCallback.onPay(new IAPResult(resultCode, IAPResult.IAPResponse.BILL_REGIST_ERROR.getMessage()), resultCode, null);
            }
        }
    };

    public PayTransaction(PayEnvironment environment) {
        mNetwork = new Network();
    }

    @Override
    public void finalize() {
        Log.d(TAG, "calling finalize()");
    }

    public static PayTransaction newInstance(PayEnvironment environment) {
        return new PayTransaction(environment);
    }


    /**
     * 결제 시작
     * @param activity : 액티비티
     * @param transactionData : 트랜잭션 데이터
     * @param callback : 결과 콜백
     */
    public void startPayFlow(Activity activity, TransactionData transactionData, OnPayCallback callback) {
        // A null activity or null transaction data ends the call with PARAMETER_INVALIDATE and
        // leaves the stored state untouched.
        if (activity == null || transactionData == null) {
            if (callback != null) {
                callback.onPay(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), null);
            }
            return ;
        }

        mActivity = activity;
        mTransactionData = transactionData;
        payCallback = callback;

        // The store is told about the purchase start before the store object is created and the
        // registration is sent.
        IAP.onStartPurchase(new PurchaseStartData(transactionData));
        purchase();
    }

    /**
     * 재처리 (미소모 트랜잭션 처리) 시작
     * @param activity : 액티비티
     * @param transactionData : 트랜잭션 데이터
     * @param remainPrefix : 대상 트랜잭션 ID 의 첫 자리 ('0' 이면 전체)
     * @param callback : 결과 콜백
     */
    public void startRemainFlow(Activity activity, TransactionData transactionData, char remainPrefix, OnPayCallback callback) {
        // Defaults isErrConsumed to true, so remain verification codes other than -999 still lead
        // to consumption.
        startRemainFlow(activity, transactionData, remainPrefix, true, callback);
    }

    /**
     * 재처리 (미소모 트랜잭션 처리) 시작
     * @param activity : 액티비티
     * @param transactionData : 트랜잭션 데이터
     * @param remainPrefix : 대상 트랜잭션 ID 의 첫 자리 ('0' 이면 전체)
     * @param isErrConsumed : true 일 경우 재검증 에러 응답 트랜잭션도 소비 (기본값 = true)
     * @param callback : 결과 콜백
     */
    public void startRemainFlow(Activity activity, TransactionData transactionData, char remainPrefix, boolean isErrConsumed, OnPayCallback callback) {
        if (activity == null || transactionData == null) {
            if (callback != null) {
                callback.onPay(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), null);
            }
            return ;
        }

        mActivity = activity;
        mTransactionData = transactionData;
        mRemainPrefix = remainPrefix;
        mIsErrConsumed = isErrConsumed;
        payCallback = callback;

        getRemainTransactions();

    }

    private boolean createIAP() {
        String storeType = mTransactionData.getStoreType();
        return IAP.createIAP(storeType);
    }

    private void purchase() {
        try {
            // If the store object for the transaction's store type can't be created,
            // INITIALIZE_FAIL is reported and no registration is sent.
            if (!createIAP()) {
                if (payCallback != null) payCallback.onPay(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), null);
                return ;
            }
            mNetwork.sendRegist(mTransactionData, registCallback);
        } catch (Exception e) {
            e.printStackTrace();
            if (payCallback != null) payCallback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), null);
        }
    }

    private void getRemainTransactions() {
        // The flag is claimed first, and createIAP runs only if no other lookup is in progress. A
        // busy flag and a failed store setup both report INITIALIZE_FAIL.
        if (!checkGetRemainTransactions(false/*is running ?*/) || !createIAP()) {
            if (payCallback != null) payCallback.onPay(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), null);
            return ;
        }

        IAP.getRemainTransactions(new OnGetRemainTransactionsListener() {
            @Override
            public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
                try {
                    Log.d(TAG, "onGetRemainTransactions: " + result.getResponse());
                    Log.d(TAG, "message: " + result.getMessage());
                    // The flag is released as soon as the lookup answers, before any verification
                    // starts, so a new lookup may begin while this one is still verifying.
                    checkGetRemainTransactions(true/*finish*/);

                    // Only a successful lookup with at least one purchase goes on; RemainData then
                    // produces the list that is filtered by prefix.
                    if (result.isSuccess() == true && purchases != null && purchases.size() > 0) {
                        RemainData remainHandler = new RemainData(mActivity, purchases);
                        List<Purchase> remainData = remainHandler.getRemainData();

                        if (remainData != null && remainData.size() > 0) {
                            List<Purchase> verifyData = new ArrayList<>();

                            for (Purchase p : remainData) {
                                // An mRemainPrefix of '0' accepts every purchase. Otherwise the
                                // first digit of the decimal transaction ID must match: prefix '7'
                                // keeps ID 71234 and drops 81234.
                                if (mRemainPrefix == '0' || Long.toString(p.getTransactionId()).charAt(0) == mRemainPrefix) {
                                    verifyData.add(p);
                                }
                            }

                            if (verifyData.size() > 0) {
                                String verifyDataStr = getPurchasesData(remainData);
                                mVerifyType = VerifyType.Remain;
                                // The application ID for verification is taken from the first
                                // purchase that passed the filter.
                                mNetwork.sendVerify(verifyData.get(0).getApplicationId(), mTransactionData, verifyDataStr, verifyCallback);
                                return ;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached on a failed lookup, no leftover purchases, no prefix match or an
                // exception. The lookup result goes to the pay callback with "0" as the third
                // argument.
                if (payCallback != null) {
                    payCallback.onPay(result, result.getResponse(), "0");
                    return ;
                }
            }
        });

    }

    /**
     * Returns true when the requested transition is valid and applies it. With isFinish false, it
     * returns true and sets the flag only if the flag was clear. With isFinish true, it returns
     * true and clears the flag only if the flag was set.
     */
    private boolean checkGetRemainTransactions(boolean isFinish) {
        boolean isRunning = false;

        synchronized (locked) {
            isRunning = (isWorked == isFinish);
            if (!isWorked && !isFinish) {
                isWorked = true;
            } else if (isWorked && isFinish) {
                isWorked = false;
            }
        }

        return isRunning;
    }

    /**
     * Each purchase's JSON string is parsed and appended; a purchase that fails to parse is
     * skipped, and an empty list gives [].
     */
    private String getPurchasesData(List<Purchase> data) {
        JSONArray resJsonArr = new JSONArray();
        for (int i = 0; i < data.size(); i++) {
            try {
                JSONObject obj = new JSONObject(data.get(i).toJSONString());
                resJsonArr.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String resStr = resJsonArr.toString();
        return resStr;
    }
}
