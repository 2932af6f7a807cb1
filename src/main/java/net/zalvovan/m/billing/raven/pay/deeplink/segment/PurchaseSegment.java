/*
 * Turns deep-link query parameters into a TransactionData and runs a purchase with it.
 * convertQueryToObject checks five required keys and packs any other parameters into a "reserved"
 * JSON param. execute takes a static busy flag and shows a loading dialog, then runs a remain
 * flow, then the pay flow, and after a verify error a second remain flow. It then clears the flag
 * and reports once through the callback. Every path that ends a request must call flagEndProgress,
 * or all later purchase requests are refused.
 */
package net.zalvovan.m.billing.raven.pay.deeplink.segment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayTransaction;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

public class PurchaseSegment extends BaseSegment implements ISegment {
    private static final String TAG = "PurchaseSegment";
    /**
     * Both fields are static, so every PurchaseSegment instance shares them and only one purchase
     * can run at a time in the process.
     */
    private static ProgressDialog mLoading;
    private static boolean mInProgress = false;

    /**
     * Synchronized on the class, so the check and the set happen as one step. It returns false
     * without touching the dialog when a purchase is already running. The flag is set before the
     * dialog is built and stays set even if showing the dialog throws, because the exception is
     * only printed and true is still returned.
     */
    private static synchronized boolean flagStartProgress(final Activity activity) {
        if (mInProgress) {
            return false;
        }

        mInProgress = true;
        try {
            Utility.setActivityBackgroundColor(activity, Color.LTGRAY);
            mLoading = new ProgressDialog(activity);
            mLoading.setTitle(null);
            mLoading.setMessage("Loading...");
            mLoading.setIndeterminate(true);
            mLoading.setCancelable(false);
            mLoading.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Clears the flag first, then dismisses the dialog only if one exists and is showing, so it
     * can also be called when no dialog was created.
     */
    private static synchronized void flagEndProgress() {
        mInProgress = false;
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    @Override
    public Map<String, String> getQueryParameters(Uri uri) {
        return super.getQueryParameters(uri);
    }

    @Override
    public Object convertQueryToObject(Map<String, String> map) {
        // Works on a copy, so the remove calls below do not change the caller's map.
        Map<String, String> propertyMap = new HashMap<String, String>(map);
        // containsKey only proves a key is present; a key with an empty value passes here and is
        // caught by the isEmpty check below.
        if (!propertyMap.containsKey("storeType")
            || !propertyMap.containsKey("gameCode")
            || !propertyMap.containsKey("productCode")
            || !propertyMap.containsKey("playerId")
            || !propertyMap.containsKey("callbackUri")) {
            //error
            return null;
        }

        // Removing the known keys leaves only the extra parameters in propertyMap. gameCode,
        // playerId and callbackUri are checked but not stored on the transaction here, and worldId
        // is optional.
        String storeType = propertyMap.remove("storeType");
        String gameCode = propertyMap.remove("gameCode");
        String productCode = propertyMap.remove("productCode");
        String playerId = propertyMap.remove("playerId");
        String callbackUri = propertyMap.remove("callbackUri");
        String worldId = propertyMap.remove("worldId");
        if (TextUtils.isEmpty(storeType)
                || TextUtils.isEmpty(gameCode)
                || TextUtils.isEmpty(productCode)
                || TextUtils.isEmpty(playerId)
                || TextUtils.isEmpty(callbackUri)) {
            return null;
        }

        TransactionData transactionData = new TransactionData(storeType);
        transactionData.setItemId(productCode);
        // Every transaction built by this method gets the mode flag "DL".
        transactionData.setModeFlag("DL");
        if (!TextUtils.isEmpty(worldId)) {
            transactionData.setWorldId(worldId);
        }
        // Example: the five required keys plus foo=1 leave {foo=1}, which is stored as JSON under
        // "reserved". When there are no extras, no param is added.
        if (propertyMap.size() > 0) {
            transactionData.addParam("reserved", Utility.mapToJsonString(propertyMap));
        }
        return transactionData;
    }

    @Override
    public void execute(Object hostInterface, Object objectData, Map<String, String> map, OnSegmentCallback callback) {
        if (objectData != null && objectData instanceof TransactionData) {
            // hostInterface is cast to Activity before the busy flag is taken, so a wrong host
            // type leaves the flag untouched.
            final Activity activity = (Activity)hostInterface;
            // When another purchase is running, this one is answered with INITIALIZE_FAIL and
            // returns without changing the running request's state.
            if (!flagStartProgress(activity)) {
                Log.d(TAG, "still in progress some purchase request.");
                if (callback != null) {
                    callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "still in progress some purchase request."), null);
                }
                return;
            }

            TransactionData transactionData = (TransactionData)objectData;
            // A new PayEnvironment is built from the activity on each execute.
            final PayTransaction payTransaction = PayTransaction.newInstance(getEnvironmentConfig(activity));
            try {
                payTransaction.startRemainFlow(activity, transactionData, '6', true, new OnPayCallback() {
                    @Override
                    public void onPay(IAPResult iapResult, int responseCode, String errorMessage) {
                        // The result of the first remain flow is only logged; the pay flow starts
                        // whatever that result was.
                        Log.d(TAG, "previous remain : " + iapResult.getResponse() + ", " + iapResult.getMessage());
                        payTransaction.startPayFlow(activity, transactionData, new OnPayCallback() {
                            @Override
                            public void onPay(IAPResult iapResult, int responseCode, String errorMessage
                            ) {
                                // Only BILL_VERIFY_ERROR leads to a second remain check. Any other
                                // response ends the progress and passes the pay result through
                                // unchanged.
                                if (responseCode == IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse()) {
                                    payTransaction.startRemainFlow(activity, transactionData, '6', true, new OnPayCallback() {
                                        @Override
                                        public void onPay(IAPResult remainResult, int remainCode, String remainValue) {
                                            // The flag is released before the outcome is chosen,
                                            // so both reporting branches below leave it cleared.
                                            flagEndProgress();
                                            try {
                                                // If the second remain flow succeeds with a positive
                                                // count, for example "2", that remain result is
                                                // reported instead of the verify error. A count of
                                                // "0", an empty value, a failed result or a
                                                // non-numeric value (whose parse error is caught)
                                                // falls through to the original pay result.
                                                if (remainResult.isSuccess() && !TextUtils.isEmpty(remainValue)) {
                                                    int remainCount = Integer.parseInt(remainValue);
                                                    if (remainCount > 0) {
                                                        if (callback != null) {
                                                            callback.onSegment(remainResult, null);
                                                        }
                                                        return;
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // sub error 기존 error만 올려주도록 한다.
                                            if (callback != null) {
                                                callback.onSegment(iapResult, null);
                                            }
                                        }
                                    });

                                } else {
                                    flagEndProgress();
                                    if (callback != null) {
                                        callback.onSegment(iapResult, null);
                                    }
                                }
                            }
                        });
                    }
                });

            } catch (Exception e) {
                // When starting the flow throws, the flag is released and EXCEPTION_OCCURE is
                // reported, so a later request is not refused.
                e.printStackTrace();
                flagEndProgress();
                if (callback != null) {
                    callback.onSegment(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
                }
            }

        } else {
            // A null or non-TransactionData object is refused without taking the busy flag.
            if (callback != null) {
                callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "unknown objectData, need TransactionData object."), null);
            }
        }
    }

    public PayEnvironment getEnvironmentConfig(Context context) {
        // Builds a default PayEnvironment from the context on each call.
        return new PayEnvironment.Builder().build(context);
    }
}
