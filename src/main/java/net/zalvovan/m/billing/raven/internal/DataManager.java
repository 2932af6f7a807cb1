/*
 * Keeps a list of transactions as a JSON array under the "transactions" key in the "Preference"
 * file. Every mutating method loads the whole list, changes it in memory and writes it all back
 * through saveTransactions. Lookups match on getTransactionId and stop at the first hit. The class
 * lock covers each single read and each single write of the stored text.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.mobile.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager
{
	public static final String SETTING_FILENAME = "Preference";
	public static final String TRANSACTIONS = "transactions";
	
	/**
	 * A shared static handle, reassigned by createPreference before each access rather than cached
	 * once.
	 */
	private static SharedPreferences preference;
	
	private static void createPreference(Context context) 
	{
		preference = PreferencesManager.create(context, SETTING_FILENAME);
	}
	
	public static void saveTransaction(Context context, Purchase trans)
	{
		if(context == null) return;
		
		createPreference(context); 
		
		List<Purchase> list = loadTransactions(context);
		
		// A null list means either nothing is stored or the stored text failed to parse. In the
		// second case the unreadable text is replaced by a list holding only the new entry.
		if(list == null) 
		{
			list = new ArrayList<Purchase>();
		}
		
		list.add(trans);
        
        saveTransactions(context, list);
	}
	
	/**
	 * For each given purchase, removes the first stored entry with the same transaction id.
	 * Returns a copy of the last entry removed, or null if none matched. The list is saved back
	 * even when nothing was removed.
	 */
	public static Purchase removeTransactions(Context context, List<Purchase> purchases)
	{
		if(context == null) return null;
		
		PurchaseImpl item = null;
		
		createPreference(context);
		List<Purchase> list = loadTransactions(context);
		
		if(list == null || list.size() == 0) 
		{
			return null;
		}
		
		for(Purchase purchase : purchases)
		{
			long txId = purchase.getTransactionId();
			
			for(Purchase transaction : list) 
			{
				if(transaction.getTransactionId() == txId)
				{
					try {
						// Makes a copy by round-tripping through JSON. If that fails, item keeps
						// its previous value but the entry is still removed.
						item = new PurchaseImpl(PurchaseImpl.getJSONObject(transaction));
					} 
					catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Removing inside the for-each is safe only because break follows immediately;
					// advancing the iterator after a removal would throw
					// ConcurrentModificationException.
					list.remove(transaction);
					
					break;
				}
			}
		}
		
		saveTransactions (context, list);
		
		return item;
	}
	
	public static Purchase removeTransaction(Context context, Purchase purchase)
	{
		if(context == null) return null;
		
		PurchaseImpl item = null;
		
		createPreference(context);
		List<Purchase> list = loadTransactions(context);
		
		if(list == null || list.size() == 0) 
		{
			return null;
		}
		
		// The origin id takes priority, and 0 means none. For example, origin 0 with transaction
		// 42 matches the stored entry whose id is 42.
		long txId = purchase.getOriginTransactionId();
        
		if(txId == 0) 
		{
			txId = purchase.getTransactionId();
		}
		
		for(Purchase transaction : list) 
		{
			if(transaction.getTransactionId() == txId)
			{
				try {
					item = new PurchaseImpl(PurchaseImpl.getJSONObject(transaction));
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
				
				list.remove(transaction);
				
				break;
			}
		}
		
		saveTransactions (context, list);
		
		return item;
	}
	
	/**
	 * A linear scan that returns the stored object itself, not a copy, for the first entry with
	 * that id.
	 */
	public static Purchase findTransaction(Context context, long txId)
	{
		if(context == null) return null;
		
		createPreference (context);
		
		List<Purchase> list = loadTransactions (context);
		
		if (list == null || list.size() == 0) 
		{
			return null;
		}
	
		for(Purchase purchase : list) 
		{
			long transactionId = purchase.getTransactionId();
			
			if (transactionId == txId) 
			{
				return purchase;
			}
		}
		
		return null;
	}
	
	public static boolean haveTransaction(Context context, long txId)
	{
		if(context == null) return false;
		
		createPreference (context);
		
		List<Purchase> list = loadTransactions (context);

		if (list == null || list.size() == 0) 
		{
			return false;
		}
		
		for(Purchase purchase : list) 
		{
			long transactionId = purchase.getTransactionId();
	
			if (transactionId == txId) 
			{
				return true;
			}
		}
		
		return false;
	}
	
	public static void saveTransactions(Context context, List<Purchase> items)
	{
		if(context == null) return; 
		if(items == null) return;
		
		JSONArray array = new JSONArray();
		
		for(Purchase item : items)
		{
			try
			{
				// Entries that fail to convert are dropped silently, so the saved list can be
				// shorter than items.
				JSONObject obj = PurchaseImpl.getJSONObject(item);
				array.put(obj);
			} 
			catch (JSONException e) 
			{
			}
		}
		
		String json = array.toString();
		
		synchronized (DataManager.class)
		{
			createPreference(context);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(TRANSACTIONS, json);
			editor.commit();
		}
	}
	
	public static List<Purchase> loadTransactions(Context context)
	{
		String json = null;

		synchronized (DataManager.class)
		{
			createPreference(context);
			json = preference.getString(TRANSACTIONS, "");
		}
		
		// Null here means nothing stored. Null at the end means the text failed to parse, so one
		// malformed entry discards the whole list.
		if(json.length() == 0) 
		{
			return null;
		}
		
		try
		{
			List<Purchase> list = new ArrayList<Purchase>();
			JSONArray array = new JSONArray(json);
						
			for(int i=0; i < array.length(); i++) 
			{
				JSONObject item = array.getJSONObject(i);
				list.add(new PurchaseImpl(item));
			}
			
			return list;
		} 
		catch (JSONException e)
		{
		}
		
		return null;
	}
}
