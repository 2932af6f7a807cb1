/*
 * Receives an incoming deep link, checks its scheme and host, runs the segment that SegmentFactory
 * builds for that host, and answers by launching a return deep link built from the request's
 * gameCode and callbackUri. onCreate validates the intent. It then either processes a purchase on
 * the main thread with this Activity, or finishes at once and processes other hosts on a
 * background task with the application context. The error path and the segment callbacks both end
 * in sendDeepLink, whose finally block closes the Activity through mActivity while that field is
 * still set.
 */
package net.zalvovan.m.billing.raven.pay.proxy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvovan.Log;

import java.util.Map;

import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.pay.deeplink.factory.SegmentFactory;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * class DeepLinkProxy
 */
public class DeepLinkProxy extends Activity {

    private static final String TAG = "DeepLinkProxy";

    /**
     * Set to this Activity in onCreate and cleared before background processing, so sendDeepLink
     * finishes the screen only on the purchase and error paths and not a second time.
     */
    private Activity mActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "DeepLinkProxy onCreate");

        super.onCreate(savedInstanceState);

        mActivity = this;

        final Intent intent = getIntent();

        // An invalid intent is answered with a parameter-invalid result; that reply can only be
        // built if the request's query still carries gameCode and callbackUri.
        if(!checkIntentData(intent)) {
            sendDeepLink(intent.getData(), new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE));  // sent DeepLink
            return;
        }

        // The host is compared ignoring case, so PURCHASE and purchase both take the main-thread
        // path, which keeps the Activity open until the segment calls back.
        if(intent.getData().getHost().equalsIgnoreCase(ProxyConstants.DEEPLINK_SEGMENT__PURCHASE)) { // nmIap://purchase
            segmentProcess(intent.getData());
        }
        else {
            // For any other host the screen is closed first and mActivity nulled, so the later
            // sendDeepLink call does not finish it again; the segment work then runs off the main
            // thread.
            finish();
            mActivity = null;

            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    segmentProcess(intent.getData());
                    return null;
                }
            }.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "DeepLinkProxy onDestroy");
    }

    /**
     * Disabled the back key
     */
    @Override
    public void onBackPressed() {
        // nothing
    }

    //-------------------------------------------------------------------------
    // Private Method
    //-------------------------------------------------------------------------

    /**
     * 인텐트 유효성 체크
     */
    private boolean checkIntentData(Intent intent) {

        Log.d(TAG, "receive uri : " + intent.getData());

        // The scheme only needs to contain the IAP prefix once lowercased, so nmIap and NMIAP both
        // pass.
        if (intent == null || TextUtils.isEmpty(intent.getScheme())) {
            return false;
        }

        if (!intent.getScheme().toLowerCase().contains(ProxyConstants.DEEPLINK_PREFIX__IAP_SCHEME)) {
            return false;
        }

        if (intent.getData() == null || TextUtils.isEmpty(intent.getData().getHost())) {
            return false;
        }

        return true;
    }

    /**
     * 세그먼트 처리
     */
    private void segmentProcess(Uri uri) {

        // A null segment, a null query map or a null request object each falls through to the
        // parameter-invalid reply at the end; only a fully built request returns early after
        // handing the work to the segment.
        ISegment iSegment = SegmentFactory.newInstance(uri.getHost());

        if (iSegment != null) {

            final Map<String, String> params = iSegment.getQueryParameters(uri);

            if (params != null) {

                Object requestData = iSegment.convertQueryToObject(params);

                if (requestData != null) {

                    if(uri.getHost().equalsIgnoreCase(ProxyConstants.DEEPLINK_SEGMENT__PURCHASE)) {
                        iSegment.execute(this, requestData, params, new OnSegmentCallback() {
                            @Override
                            public void onSegment(IAPResult result, Map<String, String> resultMap) {
                                sendDeepLink(params, result, resultMap);
                            }
                        });
                    }
                    else {
                        iSegment.execute(getApplicationContext(), requestData, params, new OnSegmentCallback() {
                            @Override
                            public void onSegment(IAPResult result, Map<String, String> resultMap) {
                                sendDeepLink(params, result, resultMap);
                            }
                        });
                    }
                    return;
                }
            }
        }
        // 파라미터가 잘못되었거나, segment 생성하지 못한경우 파라미터 에러로 return
        sendDeepLink(uri, new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE));
    }

    /**
     * DeepLink 결과 전달
     */
    private void sendDeepLink(Uri uri, IAPResult res) {
        // Re-parses the raw URI query with BaseSegment to recover gameCode and callbackUri, and
        // sends no extra parameters.
        sendDeepLink(new BaseSegment().getQueryParameters(uri), res, null);
    }

    private void sendDeepLink(Map<String, String> params, IAPResult result, Map<String, String> extParams) {
        try {
            String gameCode = params.get(ProxyConstants.DEEPLINK_QSTR__GAME_CD);
            String callbackUri = params.get(ProxyConstants.DEEPLINK_QSTR__CB_URI);

            // Both keys must be present; otherwise nothing is launched, but the finally block
            // still closes the Activity. For example, gameCode abc and callbackUri host/path give
            // scheme nmabc, authority host and path path, followed by resultCode, resultMsg and
            // every entry of extParams.
            if (!TextUtils.isEmpty(gameCode) && !TextUtils.isEmpty(callbackUri)) {
                Uri.Builder uriBuilder = new Uri.Builder();
                uriBuilder.scheme(ProxyConstants.DEEPLINK_PREFIX__NM_SCHEME + gameCode);
                uriBuilder = setCallbackUri(uriBuilder, callbackUri);

                // 응답 코드(status) 설정
                uriBuilder.appendQueryParameter(ProxyConstants.DEEPLINK_QSTR__RESULT, Integer.toString(result.getResponse()));
                uriBuilder.appendQueryParameter(ProxyConstants.DEEPLINK_QSTR__RESULT_MSG, result.getMessage());

                // 확장 파라미터 추가
                if (extParams != null && extParams.size() > 0) {
                    for (String key : extParams.keySet()) {
                        uriBuilder.appendQueryParameter(key, extParams.get(key));
                    }
                }

                Uri sendLink = uriBuilder.build();
                Log.d(TAG, "sendDeepLink : " + sendLink.toString());

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(sendLink);
                startActivity(intent);
            }
            else {
                Log.d(TAG, "sendDeepLink fail : invalid params");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs after success, missing keys or a caught exception alike.
            if(mActivity != null) {
                Log.d(TAG, "finish DeepLinkProxy Activity : " + mActivity.isFinishing());

                mActivity.finish();
            }
        }
    }

    /**
     * set CallbackUri
     */
    private Uri.Builder setCallbackUri(Uri.Builder uriBuilder, String callbackUri) {
        // Splits at the first slash only: host/a/b gives authority host and path a/b, /path sets
        // only the path, host/ sets only the authority, and text with no slash becomes the whole
        // authority.
        if (callbackUri.contains("/")) {
            String host = callbackUri.substring(0, callbackUri.indexOf('/'));
            String path = callbackUri.substring(callbackUri.indexOf('/') + 1, callbackUri.length());
            if (!TextUtils.isEmpty(host)) {
                uriBuilder.authority(host);
            }

            if (!TextUtils.isEmpty(path)) {
                uriBuilder.path(path);
            }
        }
        else {
            uriBuilder.authority(callbackUri);
        }

        return uriBuilder;
    }
}
