/*
 * Persists a SKU list as JSON in a named preferences file and reads it back as IAPSku objects.
 * saveSkuList wraps the caller's JSON array text as an object of the form {"list": [...]} under
 * the "skulist" key. loadSkuArray unwraps that object, and loadSkuList and isSkuList both build on
 * it. Preference access is serialized on the class lock, while JSON parsing runs outside the lock.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager
{
	public static final String TAG = "CacheManager";
	
	public static final String SKULIST = "skulist";
	public static final String LIST = "list";
	
	private static SharedPreferences createPreference(Context context, String filename) {
		return PreferencesManager.create(context, filename);
	}
	
	/**
	 * Returns null when nothing is stored or the stored text has no "list" array. The context must
	 * be non-null, because createPreference then returns null and getString would be called on it.
	 */
	private static JSONArray loadSkuArray(Context context, String filename)
	{
		String json = null;
		
		synchronized (CacheManager.class)
		{
			SharedPreferences preference = createPreference(context, filename);
			json = preference.getString(SKULIST, "");
		}
		
		if (json.length() == 0) 
		{
			return null;
		}
		
		JSONArray list = null;

		try 
		{
			JSONObject root = new JSONObject(json);
			list = root.getJSONArray(LIST);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return list;
	}
		
	public static void saveSkuList(Context context, String filename, String items)
	{
		if(context == null) return; 
		// items must be JSON array text such as "[{...}]". Unparsable text makes the method return
		// without writing, so any previously cached list remains.
		if(items == null) return;
		
		JSONObject root = new JSONObject();
        
		try 
		{
			// array member
			JSONArray list = new JSONArray(items);
			root.put(LIST, list);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
        
        String json = root.toString();
		
		synchronized (CacheManager.class)
		{
			SharedPreferences preference = createPreference(context, filename);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(SKULIST, json);
			editor.commit();
		}
	}
	
	/**
	 * Returns an empty list when nothing is cached. Returns null when an element cannot be read as
	 * a JSON object, because the catch discards the partly built list.
	 */
	public static List<IAPSku> loadSkuList(Context context, String filename) 
	{
		try 
		{
			List<IAPSku> list = new ArrayList<IAPSku>();
			
			JSONArray array = loadSkuArray(context, filename);
			
			if(array != null)
			{
    			for(int i=0; i < array.length(); i++) 
    			{
                    JSONObject item = array.getJSONObject(i);
                    list.add(new IAPSku(item));
                }
			}
			
			return list;
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	
		return null;
	}
	
	/**
	 * True whenever the stored text parses and contains the array, including an empty one.
	 */
	public static boolean isSkuList(Context context, String filename) 
	{
		return (loadSkuArray(context, filename) != null);
	}
}
