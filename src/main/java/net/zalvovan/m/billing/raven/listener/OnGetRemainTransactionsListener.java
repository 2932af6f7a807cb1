package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.mobile.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * This interface defines an interface to be invoked when an asynchronous operation completes.
 */
public interface OnGetRemainTransactionsListener {
    /**
     * Called to notify that a remain-transactions query completed.
     * @param result The result of the query.
     * @param purchases The purchases that are not consumed yet.
     */
    void onGetRemainTransactions(IAPResult result, List<Purchase> purchases);
}
