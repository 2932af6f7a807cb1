package net.zalvovan.m.billing.raven.impl.factory;

import net.zalvovan.mobile.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.impl.google.googleplay.GooglePlayIAP;
import net.zalvovan.m.billing.raven.refer.StoreType;

public class IAPFactory {

    /**
     * @param storeType 스토어 종류
     * @return 스토어의 IIAP, 지원하지 않는 스토어이면 null
     */
    public static IIAP create(String storeType) {
        if (StoreType.GooglePlay.getType().equalsIgnoreCase(storeType)) {
            return new GooglePlayIAP();
        }
        return null;
    }
}
