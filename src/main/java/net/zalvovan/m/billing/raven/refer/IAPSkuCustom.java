/*
 * Holds one store product parsed from JSON with camelCase keys and writes it out with the
 * upper-case keys that IAPSku uses. The constructor fills each field only when its key is present,
 * keeps the raw type code beside a mapped "subs"/"inapp" type, and derives the display amount from
 * symbol and amount. Rewards stay as one raw string instead of a list. The instance getJSONObject
 * writes a URL-encoded price subset, and the static getJSONObject writes every field.
 */
package net.zalvovan.m.billing.raven.refer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPSkuCustom
{
	private String itemId 			= "";
	private String productId 		= "";
	private String amount 			= "";
	private String currencyCd 		= "";
	private String currencySymbol 	= "";
	private String languageCd 		= "";
	private String dispName 		= "";
	private String dispNote 		= "";
	private String dispDeco 		= "";
	private String dispDesc			= "";
	private String boldFlag 		= "";
	private String markCd			= "";
	private String dsntRate 		= "";
	private String imgUrl 			= "";
	private String itemType 		= "";
	private String dispAmount		= "";
	/**
	 * The supplyItems value kept as text. If it holds a JSON array, optString stores that array's
	 * JSON text, and nothing here parses it.
	 */
	private String rewards			= "";
	private String productTypeCd	= "";
	/**
	 * Stays 0 unless the input has a score key.
	 */
	private Float score				= 0F;

	/**
	 * A missing key leaves that field's empty-string default, or 0 for score. Keys are
	 * case-sensitive, so an upper-case key such as PRODUCT_NO is ignored here.
	 */
	public IAPSkuCustom(JSONObject json) throws JSONException
	{
		if(true == json.has("productCode"))
			itemId 		= json.optString("productCode");

		if(true == json.has("marketProductCode"))
			productId 	= json.optString("marketProductCode");

		if(true == json.has("amount"))
			amount 		= json.optString("amount");

		if(true == json.has("currencyCode"))
			currencyCd 	= json.optString("currencyCode");

		if(true == json.has("currencySymbol"))
			currencySymbol = json.optString("currencySymbol");

		if(true == json.has("languageCode"))
			languageCd 	= json.optString("languageCode");

		if(true == json.has("productName"))
			dispName 	= json.optString("productName");

		if(true == json.has("productNote"))
			dispNote 	= json.optString("productNote");

		if(true == json.has("productDeco"))
			dispDeco 	= json.optString("productDeco");

		if(true == json.has("productDesc"))
			dispDesc 	= json.optString("productDesc");

		if(true == json.has("boldFlag"))
			boldFlag 	= json.optString("boldFlag");

		if(true == json.has("markCode"))
			markCd 		= json.optString("markCode");

		if(true == json.has("discountRate"))
			dsntRate 	= json.optString("discountRate");

		if(true == json.has("imgUrl"))
			imgUrl 		= json.optString("imgUrl");

		if(true == json.has("supplyItems"))
		{
			rewards = json.optString("supplyItems");
		}

		if(true == json.has("score"))
		{
			// A score that does not parse as a number makes Float.parseFloat throw
			// NumberFormatException, which escapes the constructor. A numeric string like "3.5"
			// gives 3.5f.
			score = Float.parseFloat(json.optString("score"));
		}

		if(true == json.has("productTypeCode"))
		{
			// Keeps the raw code, such as "SSP", while itemType below holds its mapped form.
			productTypeCd = json.optString("productTypeCode");

			// SSP in any case maps to "subs"; any other code maps to "inapp". Without the key,
			// both fields stay empty.
			if(json.optString("productTypeCode").equalsIgnoreCase("SSP"))
				itemType = "subs";
			else
				itemType = "inapp";
		}

		// Built after both parts are read. For example, "₩" and "1200" give "₩1200".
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

	public String getDispDeco()
	{
		return dispDeco;
	}

	public String getDispDesc()
	{
		return dispDesc;
	}

	public String getBoldFlag()
	{
		return boldFlag;
	}

	public String getMarkCd()
	{
		return markCd;
	}

	public String getDsntRate()
	{
		return dsntRate;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public String getDispAmount()
	{
		return dispAmount;
	}

	public String getItemType()
	{
		return itemType;
	}

	public String getRewards()
	{
		return rewards;
	}

	public Float getScore()
	{
		return score;
	}

	public String getProductTypeCd()
	{
		return productTypeCd;
	}

	public void setItemId(String itemId)
	{
		this.itemId = itemId;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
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
	 * Leaves dispAmount unchanged; call setDispAmount to keep it consistent.
	 */
	public void setAmount(String amount)
	{
		this.amount = amount;
	}

	public void setDispAmount(String dispAmount)
	{
		this.dispAmount = dispAmount;
	}

	/**
	 * Same shape as IAPSku's instance serializer but with no SOURCE key. The symbol and display
	 * amount are UTF-8 URL-encoded, so "$4.99" is written as "%244.99".
	 */
	public JSONObject getJSONObject() throws JSONException, UnsupportedEncodingException
	{
		JSONObject obj = new JSONObject();

		obj.put("PRODUCT_NO", this.itemId);
		obj.put("CURRENCY_CD", this.currencyCd);
		obj.put("CURRENCY_SYMBOL", URLEncoder.encode(this.currencySymbol, "UTF-8"));
		obj.put("AMOUNT", this.amount);
		obj.put("DISP_AMOUNT", URLEncoder.encode(this.dispAmount, "UTF-8"));

		return obj;
	}

	/**
	 * Output keys follow IAPSku's naming, not the camelCase names this class reads, so passing the
	 * result back to the JSON constructor fills nothing.
	 */
	public static JSONObject getJSONObject(IAPSkuCustom iapSku) throws JSONException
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
		obj.put("PRODUCT_DECO", iapSku.getDispDeco());
		obj.put("PRODUCT_DESC", iapSku.getDispDesc());
		obj.put("BOLD_FLAG", iapSku.getBoldFlag());
		obj.put("MARK_CD", iapSku.getMarkCd());
		obj.put("IMG_URL", iapSku.getImgUrl());
		obj.put("DISCOUNT_RATE", iapSku.getDsntRate());
		// Writes the mapped "subs"/"inapp" value, not the raw productTypeCd.
		obj.put("PRODUCT_TYPE_CD", iapSku.getItemType());
		obj.put("SCORE", iapSku.getScore());
		// Written as the stored string, not as a nested array.
		obj.put("REWARD_ITEM", iapSku.getRewards());

		return obj;
	}

	public IAPSkuCustom()
	{
	}
}
