/*
 * Opens the fraud check flow. launchFraudView validates the transaction, tags it with the fraud
 * mode flag and starts the self-pay screen against a front URL taken from the session or chosen by
 * the configured zone. A non-null listener receives every outcome as an IAPResult: either the
 * parameter-invalid result from validation or the result passed back by the pay callback.
 */
package net.zalvovan.m.billing.raven.pay.proxy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayView;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPConsts;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

/**
 * class FraudProxy
 */
public class FraudProxy {

    private static final String TAG = "FraudProxy";

    public void launchFraudView(Activity context, TransactionData transactionData, final OnFraudListener listener) {
        // checkTransactionData may also fill in the store type, so it has to run before the data
        // is handed to PayView.
        if (!checkTransactionData(transactionData)) {
            if(listener != null) {
                IAPResult res = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
                String value = res.toString();
                Log.d(TAG, "antiFraud_callback " + value);
                Log.APICallback("int antiFraud(TransactionData transactionData, OnFraudListener listener)", value);
                listener.onFraud(res);
            }
            return;
        }

        // The FR flag is written into the caller's own TransactionData object, so it stays set on
        // that object after this call.
        transactionData.setModeFlag(ProxyConstants.MODE_FLAG__FRAUD);
        PayView.startSelfPay(context, getEnvironmentConfig(context), transactionData, ProxyConstants.PAY_TID_PREFIX__REFUND, new OnPayCallback() {
            @Override
            public void onPay(IAPResult res, int status, String message) {
                // With a null listener the pay result is neither logged nor delivered.
                if(listener != null) {
                    String value = res.toString();
                    Log.d(TAG, "antiFraud_callback " + value);
                    Log.APICallback("int antiFraud(TransactionData transactionData, OnFraudListener listener)", value);
                    listener.onFraud(res);
                }
            }
        });
    }

    //-------------------------------------------------------------------------
    // Private Method
    //-------------------------------------------------------------------------

    /**
     * check Parameter Data
     */
    private boolean checkTransactionData(TransactionData transactionData) {
        // An empty store type on the transaction is taken from IAP.getStoreType(); if both are
        // empty, validation fails and the transaction is left unchanged.
        if (TextUtils.isEmpty(transactionData.getStoreType())) {
            if(TextUtils.isEmpty(IAP.getStoreType())) {
                return false;
            }

            transactionData.setStoreType(IAP.getStoreType());
        }

        // Besides the store type, gameCode, platformId and platformCode must all be non-empty.
        return (transactionData != null && !TextUtils.isEmpty(transactionData.getGameCode())
                && !TextUtils.isEmpty(transactionData.getPlatformId())
                && !TextUtils.isEmpty(transactionData.getPlatformCode())
                && !TextUtils.isEmpty(transactionData.getStoreType()));
    }

    /**
     * Get environment for fraud url
     *
     * @return PayEnvironment
     */
    private PayEnvironment getEnvironmentConfig(Context context) {
        // A fraudFrontUrl from the session wins. Otherwise the zone dev, in any letter case,
        // selects the dev front page, and every other zone, including real, selects the release
        // one.
        String url = SessionImpl.getInstance().getUrl("fraudFrontUrl");
        if (TextUtils.isEmpty(url)) {
            String type = Configuration.getZone().toLowerCase();

            if(type.equalsIgnoreCase(IAPConsts.ZONE_TYPE__DEV)) {
                url = ProxyConstants.FRAUD_FRONT_HOME__DEV;
            }
            else {
                url = ProxyConstants.FRAUD_FRONT_HOME__REL;
            }
        }

        return new PayEnvironment.Builder().setFrontUrl(url).build(context);
    }

    /**
     * FraudProxy new instance
     */
    public static FraudProxy newInstance() {
        return new FraudProxy();
    }
}
