package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the fields of a SKU list request and serializes them to JSON. The constructor takes the
 * game code from the configuration and the player ID from the session. Setters and addParam change
 * single fields, and toJSONString writes the fixed keys first, then optional non-empty ones, then
 * every extra parameter. getObject rebuilds an instance from storeCd, kindType, source and worldId
 * only.
 */
public class SkuData
{
	private String storeType = "";
	private String gameCode = "";
	private String platformId = "";
	private String worldId = "";
	private String kindType = "D";
	private String source	= "store";
	private String characterId 	= "";
	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * @param storeType : refer to {@link StoreType}
	 */
	public SkuData(String storeType)
	{
		this.storeType = storeType;
		gameCode = ConfigurationImpl.getInstance().getGameCode();
		platformId = SessionImpl.getInstance().getPlayerID();
	}

	/**
	 * Constructor
	 * @param storeType StoreType
	 * @param worldId
	 * @param gameId No more on use. Use {@link #SkuData(String)} instead
	 */
	@Deprecated()
	public SkuData(String storeType, String worldId, String gameId)
	{
		this.storeType = storeType;
		this.gameCode = ConfigurationImpl.getInstance().getGameCode();
		this.platformId = SessionImpl.getInstance().getPlayerID();
	}

	public void setStoreType(StoreType type)
	{
		this.storeType = type.getType();
	}

	public void setStoreType(String type)
	{
		this.storeType = type;
	}

	public void setPlatformId(String platformId)
	{
		this.platformId = platformId;
	}

	public void setWorldId(String worldId)
	{
		this.worldId = worldId;
	}

	public void setKindType(String kindType)
	{
		this.kindType = kindType;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public void setCharacterId(String characterId) { this.characterId = characterId; }

	public void addParam(String key, String value)
	{
		params.put(key, value);
	}

	/**
	 * Replaces the map itself, so later addParam calls change the caller's map.
	 */
	public void setParam(Map<String, String> params)
	{
		this.params = params;
	}

	public String getParam(String key)
	{
		return params.get(key);
	}

	public Map<String, String> getParams()
	{
		return params;
	}

	public String toJSONString()
	{
		JSONObject jsonObj = new JSONObject();

		try
		{
			jsonObj.put("gameCode", gameCode);
			jsonObj.put("source", source);
			jsonObj.put("kindType", kindType);
			jsonObj.put("storeCd", storeType);

			// userKey, worldId and characterId are written only when they are non-empty.
			if( !TextUtils.isEmpty(platformId) )
			{
				jsonObj.put("userKey", platformId);
			}
			if( !TextUtils.isEmpty(worldId) )
			{
				jsonObj.put("worldId", worldId);
			}
			if( !TextUtils.isEmpty(characterId) )
				jsonObj.put("characterId", characterId);
			// Extra parameters are written last, so one with the same key as a fixed field
			// replaces it. For example, addParam("source", "x") writes source "x".
			if( params != null && params.size() > 0 )
			{
				Map<String, String> params = this.params;

				if(null != params)
				{
					for(Map.Entry<String, String> e : params.entrySet())
					{
						String key = e.getKey();
						String val = e.getValue();
						jsonObj.put(key, val);
					}
				}
			}

		} catch (JSONException  e)
		{
			e.printStackTrace();

			return null;
		}

		String jsonStr = jsonObj.toString();

		return jsonStr;
	}

	public static SkuData getObject(String userData) throws JSONException
	{
		// Invalid userData throws JSONException. The player ID comes from the session again, not
		// from the JSON.
		JSONObject json = new JSONObject(userData);

		String storeCd = json.optString("storeCd");

		SkuData skuData = new SkuData(storeCd);

		// optString gives "" for a missing kindType or source, which replaces the "D" and "store"
		// defaults.
		skuData.setKindType(json.optString("kindType"));
		skuData.setSource(json.optString("source"));

		if( json.has("worldId") )
			skuData.setWorldId(json.optString("worldId"));

		return skuData;
	}
}
