/*
 * Carries the item ID and a reserved payload for starting a purchase, and writes them as a small
 * JSON string. One constructor reads them from a JSON string. The other takes the item ID from a
 * TransactionData and turns its reserved parameter into compact JSON text. Any parse failure is
 * logged and leaves the remaining fields empty.
 */
package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import com.zalvovan.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseStartData {
	private String itemId = "";
	private String reserved = "";

	/**
	 * @param userData : String
	 */
	public PurchaseStartData(String userData) {
		try {
			if (!TextUtils.isEmpty(userData)) {
				JSONObject jsonUserData = new JSONObject(userData);
				// getString throws when a key is absent. If only reserved is missing, itemId is
				// already set and reserved stays "".
				itemId = jsonUserData.getString("itemId");
				reserved = jsonUserData.getString("reserved");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PurchaseStartData(TransactionData transactionData) {
		if (transactionData != null) {
			try {
				this.itemId = transactionData.getItemId();
				String reservedData = transactionData.getParam("reserved");

				// Parsing and re-serializing makes the stored text compact JSON. Text that is not
				// a JSON object throws, leaving reserved "" after itemId has been set.
				JSONObject reserved = new JSONObject(reservedData);

				this.reserved = reserved.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getItemId()
	{
		return itemId;
	}

	public String getReserved()
	{
		return reserved;
	}

	public String toJSONString()
	{
		JSONObject jsonObj = new JSONObject();

		Log.d("PurchaseStartData","toJSONString");

		try {

			jsonObj.put("itemId", itemId);
			// reserved goes in as a string, so its JSON text appears escaped inside a string
			// value, not as a nested object.
			jsonObj.put("reserved", reserved);

		} catch (JSONException e)
		{
			e.printStackTrace();

			return null;
		}

		String jsonStr = jsonObj.toString();

		return jsonStr;
	}
}
