/*
 * Builds a SkuData from deep-link parameters and, when run, copies a stored sku list preference to
 * a key chosen by the link. convertQueryToObject requires storeType, gameCode, playerId and
 * storedKey, and sets kindType to "C" when it is absent. execute reads the sku list value and
 * writes it under the storedKey parameter. It reports through the callback when the object is not
 * a SkuData.
 */
package net.zalvovan.m.billing.raven.pay.deeplink.segment;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.SkuData;

public class SkuListSegment extends BaseSegment implements ISegment {
    private static final String TAG = "SkuListSegment";

    @Override
    public Map<String, String> getQueryParameters(Uri uri) {
        return super.getQueryParameters(uri);
    }

    //sku list에 대한 데이터를 만들어 내자.
    @Override
    public Object convertQueryToObject(Map<String, String> map) {
        Map<String, String> propertyMap = new HashMap<String, String>(map);
        // Unlike the sku-ids segment, storedKey is required here as well.
        if (!propertyMap.containsKey("storeType")
                || !propertyMap.containsKey("gameCode")
                || !propertyMap.containsKey("playerId")
                || !propertyMap.containsKey("storedKey")) {
            return null;
        }

        String storeType = propertyMap.remove("storeType");
        String gameCode = propertyMap.remove("gameCode");
        String playerId = propertyMap.remove("playerId");
        // storedKey is removed so it stays out of the SkuData params; execute reads it again from
        // the raw map it is given.
        String storedKey = propertyMap.remove("storedKey");
        String kindType = propertyMap.remove("kindType");
        String worldId = propertyMap.remove("worldId");
        String characterId = propertyMap.remove("NMCharacterID");

        if (TextUtils.isEmpty(storeType)
                || TextUtils.isEmpty(gameCode)
                || TextUtils.isEmpty(playerId)
                || TextUtils.isEmpty(storedKey)) {
            return null;
        }

        SkuData skuData = new SkuData(storeType);
        if (!TextUtils.isEmpty(kindType)) skuData.setKindType(kindType);
        else skuData.setKindType("C");
        if (!TextUtils.isEmpty(worldId)) skuData.setWorldId(worldId);
        if (!TextUtils.isEmpty(characterId)) skuData.setCharacterId(characterId);
        if (propertyMap.size() > 0) skuData.setParam(propertyMap);
        return skuData;
    }

    @Override
    public void execute(Object hostInterface, Object objectData, Map<String, String> map, OnSegmentCallback callback) {
        if (objectData != null && objectData instanceof SkuData) {
            Context context = (Context)hostInterface;
            // Reads the value stored under "NM_IAP_SKU_LIST" in "ZalvovanS.IAP" and writes it
            // under the key named by storedKey. The key comes from the map argument, not from the
            // SkuData, so that map must still hold "storedKey".
            PreferencesManager.update(context, null, map.get("storedKey"), PreferencesManager.read(context, "ZalvovanS.IAP", "NM_IAP_SKU_LIST"));
        } else {
            if (callback != null) {
                callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "unknown objectData, need SkuData object."), null);
            }
        }
    }
}
