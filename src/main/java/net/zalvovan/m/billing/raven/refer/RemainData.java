/*
 * Picks a reference store type and application ID from the first purchase, and keeps only the
 * purchases that match that store type. If the first purchase's values are empty, it falls back to
 * IAP.getStoreType() and the context's package name. A null or empty input leaves both strings
 * empty and the list empty.
 */
package net.zalvovan.m.billing.raven.refer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.mobile.billing.raven.Purchase;

public class RemainData
{
	private String storeType = "";
	private String applicationId = "";
	private List<Purchase> mPurchases = new ArrayList<Purchase>();

	public RemainData(Context context, List<Purchase> items)
	{
		sortByStoreType(context, items);
	}

	public String getStoreType()
	{
		return storeType;
	}

	public String getApplicationId()
	{
		return applicationId;
	}

	public List<Purchase> getRemainData()
	{
		return mPurchases;
	}

	/**
	 * Filters and keeps the input order. Store types are compared ignoring case, so with types
	 * "G", "g", "O" the first two are kept. A purchase with a null store type never matches.
	 */
	private void sortByStoreType(Context context, List<Purchase> purchases)
	{
		if(null != purchases && 0 < purchases.size())
		{
			storeType = purchases.get(0).getStoreType();
			applicationId = purchases.get(0).getApplicationId();

			if(null == storeType || 0 >= storeType.length())
				storeType = IAP.getStoreType();

			if(null == applicationId || 0 >= applicationId.length())
				applicationId = context.getPackageName();

			for(int i = 0; i < purchases.size(); i++)
			{
				if(storeType.equalsIgnoreCase(purchases.get(i).getStoreType()))
					mPurchases.add(purchases.get(i));
			}
		}
	}
}
