/*
 * Maps a deep-link segment type name to a new segment object, matching "purchase", "skulist" or
 * "skuids" without regard to case; a null, empty or unrecognised type returns null, so callers
 * must check the result before use.
 */
package net.zalvovan.m.billing.raven.pay.deeplink.factory;

import android.text.TextUtils;

import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.pay.deeplink.segment.PurchaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.segment.SkuIdsSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.segment.SkuListSegment;

public class SegmentFactory {

    public static ISegment newInstance(final String type) {
        if (TextUtils.isEmpty(type)) return null;

        ISegment segment = null;
        if (type.equalsIgnoreCase("purchase")) {
            segment = new PurchaseSegment();

        } else if (type.equalsIgnoreCase("skulist")) {
            segment = new SkuListSegment();

        } else if (type.equalsIgnoreCase("skuids")) {
            segment = new SkuIdsSegment();
        }

        return segment;
    }
}
