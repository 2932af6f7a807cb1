/*
 * Parses deep-link parameters into a SkuData and asks the server for product codes.
 * convertQueryToObject requires storeType, gameCode and playerId. kindType, worldId and
 * NMCharacterID are optional, and any leftover parameters become SkuData params. execute sends the
 * SkuData JSON to the private-ids URL from SkuEnvironment. It joins the PRODUCT_CODE values of the
 * returned JSON array with commas and passes the string to the callback under the key "ids".
 */
package net.zalvovan.m.billing.raven.pay.deeplink.segment;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.network.callback.OnSkuListCallback;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.sku.SkuEnvironment;

import org.json.JSONArray;

public class SkuIdsSegment extends BaseSegment implements ISegment {
    private static final String TAG = "SkuIdsSegment";

    @Override
    public Map<String, String> getQueryParameters(Uri uri) {
        return super.getQueryParameters(uri);
    }

    @Override
    public Object convertQueryToObject(Map<String, String> map) {
        Map<String, String> propertyMap = new HashMap<>(map);
        // The check reads the original map; the copy holds the same keys, so the outcome is the
        // same.
        if (!map.containsKey("storeType")
                || !map.containsKey("gameCode")
                || !map.containsKey("playerId")) {
            return null;
        }

        // gameCode and playerId are checked below but not set on the SkuData. Removing them still
        // keeps them out of the leftover params.
        String storeType = propertyMap.remove("storeType");
        String gameCode = propertyMap.remove("gameCode");
        String playerId = propertyMap.remove("playerId");
        String kindType = propertyMap.remove("kindType");
        String worldId = propertyMap.remove("worldId");
        // The character id is read from the parameter named "NMCharacterID".
        String characterId = propertyMap.remove("NMCharacterID");

        if (TextUtils.isEmpty(storeType)
                || TextUtils.isEmpty(gameCode)
                || TextUtils.isEmpty(playerId)) {
            return null;
        }

        SkuData skuData = new SkuData(storeType);
        if (!TextUtils.isEmpty(kindType)) skuData.setKindType(kindType);
        if (!TextUtils.isEmpty(worldId)) skuData.setWorldId(worldId);
        if (!TextUtils.isEmpty(characterId)) skuData.setCharacterId(characterId);
        // Leftovers such as {lang=en} are passed as the params map; when there are none, setParam
        // is not called.
        if (propertyMap.size() > 0) skuData.setParam(propertyMap);
        return skuData;
    }

    @Override
    public void execute(Object hostInterface, Object objectData, Map<String, String> map, final OnSegmentCallback callback) {
        if (objectData != null && objectData instanceof SkuData) {
            // hostInterface must be a Context, used here only to look up the SkuEnvironment.
            Context context = (Context)hostInterface;
            SkuData data = (SkuData)objectData;
            try {
                Network network = new Network();
                // The request body is the SkuData's own JSON string, and the URL is the
                // private-ids URL of the current SkuEnvironment.
                network.sendSkuList(this.getEnvironmentConfig(context).getSkuPrivateIdsUrl(), data.toJSONString(), new OnSkuListCallback() {
                    @Override
                    public void onSkuList(int responseCode, String message) {
                        // The result starts as EXCEPTION_OCCURE with a null map. It becomes
                        // RESPONSE_OK only when responseCode is 0, the message is not empty and
                        // parsing gives a non-empty id string. A parse error keeps the failure
                        // default.
                        IAPResult result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE);
                        // This local map hides the execute parameter of the same name; it holds
                        // only the "ids" entry sent back.
                        Map<String, String> map = null;
                        if (responseCode == 0 && !TextUtils.isEmpty(message)) {
                            try {
                                String ids = makeResponseFormat(message);
                                if (!TextUtils.isEmpty(ids)) {
                                    map = new HashMap<>();
                                    map.put("ids", ids);
                                    result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (callback != null) {
                            callback.onSegment(result, map);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    // An exception while building or sending the request is reported as
                    // EXCEPTION_OCCURE with no map.
                    callback.onSegment(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
                }
            }
        } else {
            if (callback != null) {
                callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "unknown objectData, need SkuData object."), null);
            }
        }
    }

    /**
     * Example: [{"PRODUCT_CODE":"a"},{"PRODUCT_CODE":"b"}] gives "a,b". optString gives an empty
     * string for an element without the key, so a gap such as "a,,b" can appear. An empty array
     * gives "", which the caller treats as failure. A message that is not an array of objects
     * throws to the caller.
     */
    private String makeResponseFormat(String message) throws Exception {
        StringBuilder buffer = new StringBuilder();
        JSONArray array = new JSONArray(message);
        for (int i = 0; i < array.length(); ++i) {
            // A comma goes before every element except the first, so there is no trailing
            // separator.
            if (i != 0) {
                buffer.append(",");
            }
            buffer.append(array.getJSONObject(i).optString("PRODUCT_CODE"));
        }
        Log.d(TAG, "ids=" + buffer.toString());
        return buffer.toString();
    }

    public SkuEnvironment getEnvironmentConfig(Context context) {
        // The environment comes from SkuEnvironment.getInstance with the given context on each
        // call.
        return SkuEnvironment.getInstance(context);
    }
}
