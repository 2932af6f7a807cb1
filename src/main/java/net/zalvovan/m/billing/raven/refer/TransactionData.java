/*
 * Holds one billing transaction's store type, game code, player ID, platform code, item ID, world
 * ID and mode flag, plus a free-form string map, and converts it to and from JSON text.
 * Constructors take the game code and player ID from the configuration and session singletons and
 * set the platform code and the "NM" mode flag. Setters then adjust the other fields. toJSONString
 * writes each field under a fixed key and packs the map under "payload". getObject builds a new
 * instance from a JSON object, reading "payload" as an array of objects.
 */
package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionData 
{
	private String									storeType				= "";	
	private String									gameCode				= "";
	private String									platformId				= "";
	private String									platformCode			= "";
	private String									itemId					= "";
	private String									worldId					= "";
	private String									modeFlag				= "";
	/**
	 * A HashMap, so entries come out in hash order rather than insertion order when they are
	 * serialized. Adding a key that already exists replaces its value.
	 */
	private Map<String, String>						params					= new HashMap<String, String>();
	
	@Deprecated
	public TransactionData(String storeType, String itemId) 
	{
		this.storeType = storeType;
		this.gameCode = ConfigurationImpl.getInstance().getGameCode();
		this.platformId = SessionImpl.getInstance().getPlayerID();
		this.platformCode = "zalvovan";
		this.modeFlag = "NM";
	}
	
	@Deprecated
	public TransactionData(String storeType, String itemId, String worldId) 
	{
		this.storeType = storeType;
		this.gameCode = ConfigurationImpl.getInstance().getGameCode();
		this.platformId = SessionImpl.getInstance().getPlayerID();
		this.platformCode = "zalvovan";
		this.modeFlag = "NM";
	}

	@Deprecated
	public TransactionData(String storeType, String gameCode, String platformId, String platformCode) 
	{
		this.storeType = storeType;
		this.gameCode = ConfigurationImpl.getInstance().getGameCode();
		this.platformId = SessionImpl.getInstance().getPlayerID();
		this.platformCode = "zalvovan";
		this.modeFlag = "NM";
	}
	
	/**
	 * Only non-deprecated constructor. The item and world IDs stay empty strings until their
	 * setters run.
	 */
	public TransactionData(String storeType) 
	{
		this.storeType = storeType;
		this.gameCode = ConfigurationImpl.getInstance().getGameCode();
		this.platformId = SessionImpl.getInstance().getPlayerID();
		// Game code and platform code have no setters, so the values set here last for the
		// object's lifetime.
		this.platformCode = "zalvovan";
		this.modeFlag = "NM";
	}	
	
	public String getStoreType() { return this.storeType; }
	public String getGameCode() { return gameCode; }
	public String getPlatformId() { return platformId; }
	public String getPlatformCode() { return platformCode; }
	public String getItemId() { return itemId; }
	public String getWorldId() { return worldId; }
	public String getModeFlag() { return modeFlag; }
	
    public void setStoreType(String storeType) { this.storeType = storeType; }	
	public void setPlatformId(String platformId) { this.platformId = platformId; }	
	public void setItemId(String itemId) { this.itemId = itemId; }	
	public void setWorldId(String worldId) { this.worldId = worldId; }	
	public void setModeFlag(String modeFlag) { this.modeFlag = modeFlag; }	
 
	public void addParam(String key, String value)
	{
		params.put(key, value);
	}

	public void addParams(Map<String, String> map)
	{
		params.putAll(map);
	}	
	
	public String getParam(String key)
	{
		return params.get(key);
	}
	
	/**
	 * Returns the live map, not a copy, so caller changes alter what toJSONString later writes.
	 */
	public Map<String, String> getParams()
	{
		return params;
	}
	
	/**
	 * Returns null if any put throws JSONException, otherwise the JSON text. For example, params
	 * {a=1,b=2} give a "payload" value that is the string [{"a":"1"},{"b":"2"}], one single-key
	 * object per entry, rather than a nested array.
	 */
	public String toJSONString()
	{
		JSONObject jsonObj = new JSONObject();
		try 
		{
			jsonObj.put("StoreCD", storeType);		
			jsonObj.put("gameCode", gameCode);
			jsonObj.put("platformId", platformId);
			jsonObj.put("platformCode", platformCode);
			jsonObj.put("itemId", itemId);
			jsonObj.put("worldId", worldId);
			jsonObj.put("modeFlag", modeFlag);			
						
			// With an empty map the "payload" key is left out entirely.
			if (params.size() > 0)
			{
				JSONArray jsonArr = new JSONArray();
				for (Map.Entry<String, String> elem : params.entrySet())
				{
					JSONObject payload = new JSONObject();
					payload.put(elem.getKey(), elem.getValue());
					jsonArr.put(payload);
				}
				if (jsonArr.length() > 0)
					jsonObj.put("payload", jsonArr.toString());
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			return null;
		}
		
		return jsonObj.toString();
	}
	
	/**
	 * Throws JSONException only when the text is not a JSON object. Missing keys read as empty
	 * strings through optString. The one-argument constructor supplies the game code, player ID
	 * and platform code from the current configuration and session.
	 */
	public static TransactionData getObject(String param) throws JSONException
	{		
		JSONObject jsonObj = new JSONObject(param);		
				
		String storeType = jsonObj.optString("StoreCD");
		String gameCode = jsonObj.optString("gameCode");
		String platformId = jsonObj.optString("platformId");
		String platformCode = jsonObj.optString("platformCode");
		String itemId = jsonObj.optString("itemId");
		String worldId = jsonObj.optString("worldId");
				
		if (TextUtils.isEmpty(platformId)) 
			platformId = SessionImpl.getInstance().getPlayerID();
		
		TransactionData data = new TransactionData(storeType);
		// Always overwritten, so a missing "modeFlag" key gives an empty flag rather than the
		// constructor's "NM" default.
		data.setModeFlag(jsonObj.optString("modeFlag"));
		
		// Empty item or world IDs leave those fields at their empty defaults.
		if (!TextUtils.isEmpty(itemId)) 
			data.setItemId(itemId);
		
		if (!TextUtils.isEmpty(worldId)) 
			data.setWorldId(worldId);
		
		// Every key of every array element becomes a param, and a later duplicate key replaces an
		// earlier one.
		if (jsonObj.has("payload"))
		{
			JSONArray jsonArr = jsonObj.optJSONArray("payload");
			if (jsonArr != null && jsonArr.length() > 0)
			{
				for (int i = 0; i < jsonArr.length(); i++)
				{
					JSONObject payload = jsonArr.optJSONObject(i);
					Iterator<String> iter = payload.keys();
					while (iter.hasNext())
					{
						String key = iter.next();
						data.addParam(key, payload.optString(key));
					}
				}
			}
		}
				
		return data;
	}
}
