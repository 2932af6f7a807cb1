/*
 * Holds one store product parsed from a JSON object with upper-case keys, and writes it back out
 * in two JSON shapes. The JSON constructor sets each field only when its key is present, so a
 * missing key keeps the empty-string default. It then builds the display amount and collects
 * Reward entries through getRewardData. The instance getJSONObject writes a short subset with
 * URL-encoded values, while the static getJSONObject writes every field plus the reward array.
 * Setters change one field each and never recompute dispAmount.
 */
package net.zalvovan.m.billing.raven.refer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPSku
{
	private String itemId 		= "";
	private String productId 	= "";
	private String amount 		= "";
	private String currencyCd 	= "";
	private String currencySymbol = "";
	private String dispAmount 	= "";
	private String dispName 	= "";
	private String dispNote 	= "";
	private String dsntRate 	= "";
	private String imgUrl 		= "";
	/**
	 * Defaults to a fixed tag. No constructor reads it from JSON; only setSource and the copy
	 * constructor change it.
	 */
	private String source		= "zalvovan";
	private String itemType	 	= "";
	/**
	 * Filled only by getRewardData, and shared by reference with any copy made through the copy
	 * constructor.
	 */
	private List<Reward> rewards 	= new ArrayList<Reward>();

	/**
	 * An inner, non-static class, so each Reward needs an enclosing IAPSku instance; getRewardData
	 * creates them that way.
	 */
	public class Reward
	{
		private String itemId   = "";
		private String itemName = "";

		public Reward(String itemId, String itemName)
		{
			this.itemId = itemId;
			this.itemName = itemName;
		}

		public String getItemId()
		{
			return itemId;
		}

		public String getItemName()
		{
			return itemName;
		}

		/**
		 * Uses the same ITEMID and ITEMNAME keys that getRewardData reads, so rewards survive a
		 * round trip through the static getJSONObject.
		 */
		public JSONObject getJSONObject()
		{
			JSONObject obj = new JSONObject();

			try {
				obj.put("ITEMID", itemId);
				obj.put("ITEMNAME", itemName);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return obj;
		}
	}

	/**
	 * Each has check keeps the field's default when the key is absent, while optString turns a
	 * present key into its string form.
	 */
	public IAPSku(JSONObject json) throws JSONException
	{
		if(true == json.has("PRODUCT_NO"))
			itemId 		= json.optString("PRODUCT_NO");

		if(true == json.has("STORE_PRODUCT_NO"))
			productId 	= json.optString("STORE_PRODUCT_NO");

		if(true == json.has("PRODUCT_NAME"))
			dispName 	= json.optString("PRODUCT_NAME");

		if(true == json.has("PRODUCT_NOTE"))
			dispNote 	= json.optString("PRODUCT_NOTE");

		if(true == json.has("AMOUNT"))
			amount 		= json.optString("AMOUNT");

		if(true == json.has("CURRENCY_CD"))
			currencyCd 	= json.optString("CURRENCY_CD");

		if(true == json.has("CURRENCY_SYMBOL"))
			currencySymbol = json.optString("CURRENCY_SYMBOL");

		if(true == json.has("DISCOUNT_RATE"))
			dsntRate 	= json.optString("DISCOUNT_RATE");

		if(true == json.has("IMG_URL"))
			imgUrl 		= json.optString("IMG_URL");

		// optJSONArray returns null when the value is not an array, and getRewardData then adds
		// nothing.
		if(true == json.has("REWARD_ITEM"))
			getRewardData(json.optJSONArray("REWARD_ITEM"));

		// The code is matched to SSP in any case, giving "subs"; every other code gives "inapp".
		// With no type key, itemType stays empty.
		if(true == json.has("PRODUCT_TYPE_CD"))
		{
			if(json.optString("PRODUCT_TYPE_CD").equalsIgnoreCase("SSP"))
				itemType = "subs";
			else
				itemType = "inapp";
		}

		// Computed last, once both parts are final. For example, symbol "$" and amount "4.99" give
		// "$4.99"; with neither key present the result is "".
		dispAmount 	= currencySymbol + amount;
	}

	public String getItemId()
	{
		return itemId;
	}

	public String getProductId()
	{
		return productId;
	}

	public String getAmount()
	{
		return amount;
	}

	public String getCurrencyCd()
	{
		return currencyCd;
	}

	public String getCurrencySymbol()
	{
		return currencySymbol;
	}

	public String getDispName()
	{
		return dispName;
	}

	public String getDispNote()
	{
		return dispNote;
	}

	public String getDsntRate()
	{
		return dsntRate;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public String getSource()
	{
		return source;
	}

	public List<Reward> getRewards()
	{
		return rewards;
	}

	public String getDispAmount()
	{
		return dispAmount;
	}

	/**
	 * Each entry becomes one Reward. Missing ITEMID or ITEMNAME become "" through optString.
	 */
	private void getRewardData(JSONArray array)
	{
		if(array == null) return;

		for(int i=0; i< array.length(); i++)
		{
			JSONObject item;

			try
			{
				// An entry that is not an object throws here; it is logged and skipped, and the
				// loop goes on with the next index.
				item = array.getJSONObject(i);
				Reward r = new Reward(item.optString("ITEMID"), item.optString("ITEMNAME"));
				rewards.add(r);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return "subs" or "inapp"
	 */
	public String getItemType()
	{
		return itemType;
	}

	public void setItemId(String itemId)
	{
		this.itemId = itemId;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	public void setDispName(String dispName)
	{
		this.dispName = dispName;
	}

	public void setDispNote(String dispNote)
	{
		this.dispNote = dispNote;
	}

	public void setCurrencyCd(String currencyCd)
	{
		this.currencyCd = currencyCd;
	}

	public void setCurrencySymbol(String currencySymbol)
	{
		this.currencySymbol = currencySymbol;
	}

	/**
	 * Leaves dispAmount unchanged, so call setDispAmount as well to keep the two in step.
	 */
	public void setAmount(String amount)
	{
		this.amount = amount;
	}

	public void setDispAmount(String dispAmount)
	{
		this.dispAmount = dispAmount;
	}

	public void setDsntRate(String dsntRate)
	{
		this.dsntRate = dsntRate;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	/**
	 * Writes only identity and price fields, plus SOURCE. Names, notes, image, discount and
	 * rewards are left out.
	 */
	public JSONObject getJSONObject() throws JSONException, UnsupportedEncodingException
	{
		JSONObject obj = new JSONObject();

		obj.put("PRODUCT_NO", this.itemId);
		obj.put("CURRENCY_CD", this.currencyCd);
		// UTF-8 URL encoding changes symbols and spaces. For example, "$4.99" becomes "%244.99"
		// and a space becomes "+".
		obj.put("CURRENCY_SYMBOL", URLEncoder.encode(this.currencySymbol, "UTF-8"));
		obj.put("AMOUNT", this.amount);
		obj.put("DISP_AMOUNT", URLEncoder.encode(this.dispAmount, "UTF-8"));
		obj.put("SOURCE", this.source);

		return obj;
	}

	/**
	 * Writes the same upper-case keys the JSON constructor reads, with raw values. It adds
	 * DISP_AMOUNT and SOURCE, which that constructor ignores, and leaves out itemType, so an
	 * IAPSku rebuilt from this output has an empty itemType.
	 */
	public static JSONObject getJSONObject(IAPSku iapSku) throws JSONException
	{
		JSONObject obj = new JSONObject();

		obj.put("PRODUCT_NO", iapSku.getItemId());
		obj.put("STORE_PRODUCT_NO", iapSku.getProductId());
		obj.put("AMOUNT", iapSku.getAmount());
		obj.put("CURRENCY_CD", iapSku.getCurrencyCd());
		obj.put("CURRENCY_SYMBOL", iapSku.getCurrencySymbol());
		obj.put("DISP_AMOUNT", iapSku.getDispAmount());
		obj.put("PRODUCT_NAME", iapSku.getDispName());
		obj.put("PRODUCT_NOTE", iapSku.getDispNote());
		obj.put("IMG_URL", iapSku.getImgUrl());
		obj.put("DISCOUNT_RATE", iapSku.getDsntRate());
		obj.put("SOURCE", iapSku.getSource());

		// An empty reward list still writes REWARD_ITEM as an empty array.
		JSONArray rewardArray = new JSONArray();
		for(Reward r : iapSku.getRewards())
			rewardArray.put(r.getJSONObject());

		obj.put("REWARD_ITEM", rewardArray);

		return obj;
	}

	public IAPSku()
	{
	}

	/**
	 * Copies every field from skuInfo, including source and itemType.
	 */
	public IAPSku(IAPSku skuInfo)
	{
		itemId          = skuInfo.getItemId();
		productId       = skuInfo.getProductId();
		amount          = skuInfo.getAmount();
		currencyCd      = skuInfo.getCurrencyCd();
		currencySymbol  = skuInfo.getCurrencySymbol();
		dispAmount      = skuInfo.getDispAmount();
		dispName        = skuInfo.getDispName();
		dispNote        = skuInfo.getDispNote();
		dsntRate        = skuInfo.getDsntRate();
		imgUrl          = skuInfo.getImgUrl();
		// Takes the same list object, so adding a reward to either instance shows up in both.
		rewards         = skuInfo.getRewards();
		source          = skuInfo.getSource();
		itemType 		= skuInfo.getItemType();
	}

}
