/*
 * Keeps one SkuManager per caller-supplied tag in a static map. A manager is created on the first
 * request for its tag and shared until release removes it. newInstance bypasses the map and
 * returns an unshared manager. Map access is synchronized on the class, so concurrent requests for
 * one tag get the same instance.
 */
package net.zalvovan.m.billing.raven.sku;

import android.content.Context;

import com.zalvovan.Log;

import java.util.HashMap;
import java.util.Map;

public class SkuManagerFactory 
{
	private static Map<String, SkuManager> factory = new HashMap<String, SkuManager>();	
	
	private static final String TAG = "SkuManagerFactory";
	
	public static SkuManager getInstance(Context ctx, String tag)
	{
		synchronized (SkuManagerFactory.class) 
		{
			SkuManager skuManager = null;
			if (factory.containsKey(tag)) 
			{
				skuManager = factory.get(tag);
			} 
			else 
			{
				skuManager = new SkuManager(ctx);
				factory.put(tag, skuManager);
				Log.d(TAG, "skuFactory created > " + tag);
			}
			return skuManager;
		}
	}
	
	public static SkuManager newInstance(Context ctx)
	{
		return new SkuManager(ctx);
	}
	
	public static boolean containKey(String tag)
	{
		synchronized (SkuManagerFactory.class) 
		{
			return factory.containsKey(tag);
		}
	}
	
	/**
	 * After release, the next getInstance call for that tag builds a new manager. Releasing an
	 * absent tag does nothing except write the log line.
	 */
	public static void release(String tag)
	{
		synchronized (SkuManagerFactory.class) 
		{
			factory.remove(tag);
			Log.d(TAG, "skuFactory removed > " + tag);
		}
	}
}
