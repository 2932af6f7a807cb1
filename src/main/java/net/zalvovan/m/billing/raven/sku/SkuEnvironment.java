/*
 * Resolves, once per process, the HTTPS URLs for three product-list service paths. The singleton
 * constructor picks a host from the value Utility.getMetaData returns for SKU_HOST_META_KEY. When
 * that is null, it falls back to a development or release host chosen by IAP.getZone(). The
 * getters return the host joined with fixed paths. When no host can be resolved, the error flag is
 * set and all three getters return null.
 */
package net.zalvovan.m.billing.raven.sku;

import android.content.Context;

import com.zalvovan.Log;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.refer.IAP;

public class SkuEnvironment 
{
	private final static String TAG = "SkuManager";
	
	private final static String SKU_HOST_META_KEY = "net.zalvovan.m.billing.raven.sku.host";
	
	private final static String SKU_HOST__DEV = "sku-dev.example";
	private final static String SKU_HOST__REL = "sku.example";
	
	private static final String HOST_PROTOCOL		= "https://";
	private static final String SKU_URL				= "/product/product_list_select";
	private static final String SKU_PRIVATE_URL		= "/product/product_list_custom";
	private static final String SKU_PRIVATE_IDS_URL = "/product/product_list_custom_ids";
	
	private static boolean isError = false;
	public boolean isError()
	{
		return isError;
	}
	
	private static final Object lock = new Object();
	private static SkuEnvironment theInstance = null;
	private SkuEnvironment(Context ctx)
	{
		setHostInfo(ctx);
	}	
	/**
	 * Only the first caller's Context is used; Contexts passed on later calls are ignored.
	 */
	public static SkuEnvironment getInstance(Context ctx) 
	{
		synchronized (lock) 
		{
			if (null == theInstance) 
			{
				theInstance = new SkuEnvironment(ctx);
			}
		}
		return theInstance;
	}
	
	private String mSkuURL = null;
	private String mSkuPrivateURL = null;
	private String mSkuPrivateIdsURL = null;
			
	private void setHostInfo(Context ctx) 
	{
		String serverHost = null;
		String productHost = null;

		serverHost = Utility.getMetaData(ctx, SkuEnvironment.SKU_HOST_META_KEY);
		if (null == serverHost)
		{
			String zone = IAP.getZone();
			// Zone matching ignores case, so "DEV" and "Real" both resolve.
			if (zone.toLowerCase().equalsIgnoreCase("dev")) 
			{
				serverHost = SkuEnvironment.SKU_HOST__DEV;
			} 
			else if (zone.equalsIgnoreCase("real")) 
			{
				serverHost = SkuEnvironment.SKU_HOST__REL;
			} 
			else 
			{
				isError = true;
				Log.d(TAG, "SKU Environment Unknown Error : " + zone);
			}
		}

		if (!isError())
		{				
			productHost = serverHost; 				
			mSkuURL				 		= HOST_PROTOCOL + productHost + SKU_URL;
			mSkuPrivateURL 				= HOST_PROTOCOL + productHost + SKU_PRIVATE_URL;
			mSkuPrivateIdsURL 			= HOST_PROTOCOL + productHost + SKU_PRIVATE_IDS_URL;				
			
			Log.d(TAG, "SKU Environment : " + serverHost);
		}
	}
	
	public String getSkuListUrl()
	{
		return mSkuURL;
	}
	
	public String getSkuPrivateUrl()
	{
		return mSkuPrivateURL;
	}
	
	public String getSkuPrivateIdsUrl()
	{
		return mSkuPrivateIdsURL;
	}
}
