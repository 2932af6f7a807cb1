/*
 * Parses a server's purchase response and serializes it back to JSON only when it passes
 * validation. The constructor seeds player identity from the session, then parseResponse sets
 * result: 0 when resCode is 0 and the transaction, application and product IDs pass their checks,
 * and a negative code otherwise. toJSONString returns null unless result is 0, so callers need
 * getResult or a null check. getObject first unwraps the response from a serverResponse field.
 */
package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
	private String applicationId = "";
	private String applicationKey = "";
	private String productId = "";
	private String accessToken = "";
	private String platformId = "";
	private String platformCode = "";
	private String accountSeq = "";
	private String countryCode = "KR";
	private String urlInfo = "";
	private String productTypeCd = "";
	private String provideTypeCd = "";
	private String currencyUnit = "";
	private long transactionId = 0;
	private int amount = 0;
	/**
	 * Stays -1 only if parseResponse never assigns it. Otherwise it is 0 or one of the negative
	 * codes set there.
	 */
	private int result = -1;

	public PurchaseData(String response)
	{
		// accountSeq starts equal to the player ID, and setAccountSeq can later change it
		// separately.
		platformId = SessionImpl.getInstance().getPlayerID();
		accountSeq = platformId;
		platformCode = "NM";

		parseResponse(response);
	}

	/**
	 * @param response String
	 * @deprecated No more on use. Use {@link #PurchaseData(String)} instead.
	 */
	@Deprecated()
	public PurchaseData(String gameCode, String gamePushType, String response)
	{
		this(response);
	}

	public int getResult() {
		return result;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public long getTransactionId() {
		return transactionId;
	}

	public String getPlatformId() {
		return platformId;
	}

	public String getPlatformCode() {
		return platformCode;
	}

	public void setApplicationId(String applicationId )
	{
		this.applicationId = applicationId;
	}
	public void setTransactionId(long transactionId )
	{
		this.transactionId = transactionId;
	}
	public void setAccountSeq(String accountSeq )
	{
		this.accountSeq = accountSeq;
	}
	public void setCountryCode(String countryCode )
	{
		this.countryCode = countryCode;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	public String getProvideTypeCd()
	{
		return provideTypeCd;
	}

	public String getProductId()
	{
		return this.productId;
	}

	public String toJSONString()
	{
		// Any non-zero result, whether a server resCode or a local -9xxx check code, gives null
		// instead of JSON.
		if( result != 0 )
			return null;

		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("applicationId",		this.applicationId );
			jsonObj.put("productId",			this.productId );
			jsonObj.put("accountSeq",			this.accountSeq );
			// userId and platformId both carry the player ID from the session.
			jsonObj.put("userId",				this.platformId );
			jsonObj.put("amount",				this.amount );
			jsonObj.put("applicationKey",		this.applicationKey );
			jsonObj.put("accessToken",			this.accessToken );
			jsonObj.put("platformCode",			this.platformCode );
			jsonObj.put("platformId",			this.platformId );
			jsonObj.put("CountryCD",			this.countryCode );
			jsonObj.put("urlInfo",				this.urlInfo );
			jsonObj.put("productTypeCd",		this.productTypeCd );
			jsonObj.put("currencyUnit",			this.currencyUnit );
		} catch (JSONException e)
		{
			e.printStackTrace();

			return null;
		}

		String jsonStr = jsonObj.toString();

		return jsonStr;
	}

	private void parseResponse(String response) {
		// An empty or null response gives -9000 without parsing.
		if( TextUtils.isEmpty(response) )
		{
			result = -9000;
		}
		else
		{
			try {
				JSONObject jsonResponse = new JSONObject(response);

				// A missing or non-numeric resCode gives -9001. Fields are read only when the code
				// is 0.
				result = jsonResponse.optInt("resCode", -9001);

				if( result == 0 )
				{
					// Parsed before the length check below. A value that is not a number throws
					// NumberFormatException, which the JSONException handler does not catch.
					transactionId 		= 	Long.parseLong(jsonResponse.optString("transactionId", "0") );

					if( jsonResponse.has("applicationId"))
						applicationId 	= 	jsonResponse.optString("applicationId");

					if( jsonResponse.has("productId"))
						productId 		= 	jsonResponse.optString("productId");

					if( jsonResponse.has("amount"))
						amount 			= 	jsonResponse.optInt("amount");

					if( jsonResponse.has("currencyUnit"))
						currencyUnit 	= 	jsonResponse.optString("currencyUnit");

					if( jsonResponse.has("applicationKey"))
						applicationKey 	= 	jsonResponse.optString("applicationKey");

					if( jsonResponse.has("urlInfo"))
						urlInfo 		= 	jsonResponse.optString("urlInfo");

					if( jsonResponse.has("productTypeCd"))
						productTypeCd 	= 	jsonResponse.optString("productTypeCd");

					if( jsonResponse.has("provideTypeCd"))
						provideTypeCd 	= 	jsonResponse.optString("provideTypeCd");

					if( jsonResponse.has("Etc01"))
					{
						// An Etc01 value that is not an object throws JSONException, which sets
						// result to -9999.
						JSONObject etc01 = jsonResponse.getJSONObject("Etc01");
						// strMac takes priority; token is used only when strMac is absent.
						if( etc01.has("strMac") )
						{
							accessToken = etc01.optString("strMac");
						}
						else if( etc01.has("token") )
						{
							accessToken = etc01.optString("token");
						}
						if( etc01.has("amount") )
						{
							// Overrides any top-level amount. A non-numeric value throws
							// NumberFormatException out of the constructor.
							amount = Integer.parseInt(etc01.optString("amount"));
						}
					}


					// transactionId length Check
					if( jsonResponse.optString("transactionId").length() != 19 ) {
						// The transaction ID string must be exactly 19 characters. For example,
						// "1234567890123456789" passes, while the "0" used as its parse default
						// fails with -9004.
						result = -9004;
						return;
					}

					// applicationId length Check
					if( TextUtils.isEmpty(applicationId) || applicationId.length() > 100 ) {
						result = -9003;
						return;
					}

					// productId (SKUid) length Check
					if( TextUtils.isEmpty(productId) || productId.length() > 100 ) {
						result = -9005;
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();

				result = -9999;
			}
		}
	}

	/**
	 * A missing serverResponse becomes "" through optString, so the result is a PurchaseData with
	 * result -9000. Invalid userData throws JSONException.
	 */
	public static PurchaseData getObject(String userData) throws JSONException
	{
		JSONObject json = new JSONObject(userData);
		String response = json.optString("serverResponse");

		return new PurchaseData(response);
	}
}
