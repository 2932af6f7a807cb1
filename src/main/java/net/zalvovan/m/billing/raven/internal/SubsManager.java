/*
 * Stores subscription state in the "subscriptions" preferences file for each combination of game
 * code, player and product. Keys are "gameCode:playerId:productId" and values are
 * "paymentState:expiryDatetime". The select methods split the value on ':' to read back the state
 * or the expiry. Player id and game code are fetched from the session and configuration singletons
 * on every call, so entries written under another player are not seen.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.Log;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import net.zalvovan.m.billing.raven.helper.PreferencesManager;

public class SubsManager 
{
	public static final String SUBS = "subscriptions";
	private static SharedPreferences preference;
	
	public static void updateExpiryDatetime(Context context, String productId,	String expiryDatetime, int paymentState) 
	{
		String playerId = SessionImpl.getInstance().getPlayerID();
		String gameCode = ConfigurationImpl.getInstance().getGameCode();
		
		String key = makeData(gameCode, playerId, productId);
		// Passing null as the third part gives two fields. For example, state 1 and expiry
		// "123456" produce "1:123456".
		String value = makeData(Integer.toString(paymentState), expiryDatetime, null);
		
		PreferencesManager.update(context, SUBS, key, value);
		
		Log.d("SubsManager", "updateExpiryDatetime_ key : " + key + ", value : " + value);
	}
	
	public static void deleteSubsData(Context context, String productId)
	{
		String playerId = SessionImpl.getInstance().getPlayerID();
		String gameCode = ConfigurationImpl.getInstance().getGameCode();
		String key = makeData(gameCode, playerId, productId);
		
		Log.d("SubsManager", "deleteSubsData_ key : " + key);
		
		if(productId.isEmpty() == false) 
		{
			// clear writes "", which haveSubsData then treats as absent.
			PreferencesManager.clear(context, SUBS, key);
		}
	}
	
	// 구독제 결재 상태 확인용 함수.
	public static int selectPaymentState(Context context, String productId) 
	{
		String playerId = SessionImpl.getInstance().getPlayerID();
		String gameCode = ConfigurationImpl.getInstance().getGameCode();

		String key = makeData(gameCode, playerId, productId);
		// -1 covers a missing value, a parse failure (paymentState is still -1 when parseInt
		// throws) and any state other than 0 or 1.
		int paymentState = -1;
		
		try 
		{			
			if(productId.isEmpty() == false) 
			{				
				String value = PreferencesManager.read(context, SUBS, key);
			
				// At least four characters are required. "1:5" is rejected, while "1:50" parses to
				// state 1.
				if(value != null && value.length() > 3)
				{					
					paymentState = Integer.parseInt(value.split(":")[0]);
					
					// only states 0 and 1 are valid
					if(!(paymentState == 0 || paymentState == 1)) 
					{
						paymentState = -1;
					}
				}				
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		Log.d("SubsManager", "selectPaymentState_ key : " + key + ", paymentState : " + paymentState);
		
		return paymentState;
	}
	
	public static long selectExpiryDatetime(Context context, String productId) 
	{
		String playerId = SessionImpl.getInstance().getPlayerID();
		String gameCode = ConfigurationImpl.getInstance().getGameCode();
		
		String key = makeData(gameCode, playerId, productId);
		
		try 
		{
			if(productId.isEmpty() == false) 
			{				
				String value = PreferencesManager.read(context, SUBS, key);
			
				if(value != null && value.length() > 3)
				{	
					Log.d("SubsManager", "selectExpiryDatetime_ key : " + key + ", ExpiryDatetime : " + Long.parseLong(value.split(":")[1]));
					
					// "1:123456" yields 123456. A value with no ':' throws
					// ArrayIndexOutOfBoundsException, which is caught, so the method returns -1.
					return Long.parseLong(value.split(":")[1]);
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		Log.d("SubsManager", "selectExpiryDatetime_ key : " + key + ", ExpiryDatetime : -1 (fail)");
		
		return -1;
	}
	
	public static boolean haveSubsData(Context context, String productId)
	{
		String playerId = SessionImpl.getInstance().getPlayerID();
		String gameCode = ConfigurationImpl.getInstance().getGameCode();
		
		String key = makeData(gameCode, playerId, productId);
		
		try 
		{
			String value = PreferencesManager.read(context, SUBS, key);
			
			// Any non-empty value counts, even a malformed one, while a cleared "" entry counts as
			// absent.
			if(value != null && value.length() > 0)
			{
				Log.d("SubsManager", "haveSubData - true : " + productId + ", " + value);
				
				return true;
			}
		} 
		catch (NullPointerException e) 
		{
			e.printStackTrace();
		}
		
		Log.d("SubsManager", "haveSubData - false : " + productId);
		
		return false;
	}
	
	private static String makeData(String arg1, String arg2, String arg3)
	{
		// A null first or second argument is concatenated as the text "null"; only the third
		// argument is checked for null.
		if (arg3 == null)
		{
			return arg1 + ":" + arg2;
		}
		else
		{
			return arg1 + ":" + arg2 + ":" + arg3;
		}
	}
}
