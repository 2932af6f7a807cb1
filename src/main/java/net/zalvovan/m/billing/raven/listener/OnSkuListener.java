package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

/**
 * This interface defines an interface to be invoked when an asynchronous operation completes.
 */
public interface OnSkuListener {
    /**
     * Called to notify that an in-app detail operation completed.
     * @param result The result of the Sku-Detailes operation.
     * @param skuList The List of Sku-Detailes operation.
     */
    void onSkuList(IAPResult result, List<IAPSku> skuList);
}
