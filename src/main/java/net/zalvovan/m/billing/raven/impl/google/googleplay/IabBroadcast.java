/*
 * Keeps at most one broadcast receiver registered for the purchases-updated action, wrapping the
 * caller's listener in an IabBroadcastReceiver. Registering again first unregisters the previous
 * receiver from the context passed in, so registration and unregistration need the same context.
 * unregisterGooglePromoListener clears both fields, which lets the next register call take the
 * fresh-registration branch.
 */
package net.zalvovan.m.billing.raven.impl.google.googleplay;

import android.content.Context;
import android.content.IntentFilter;

import com.zalvovan.Log;

import net.zalvovan.m.billing.raven.internal.IabBroadcastReceiver;
import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;

public class IabBroadcast
{
	public static final String TAG = "IabBroadcast";
	private static final String BROADCAST_MESSAGE = "com.android.vending.billing.PURCHASES_UPDATED";
	
	private OnIabBroadcastListener mGooglePromoListener;
	private IabBroadcastReceiver   mGooglePromoReceiver;
	
	public boolean registerGooglePromoListener(Context context, OnIabBroadcastListener listener)
	{
		// The listener field is tested rather than the receiver, but the two are always set
		// together here and cleared together in unregisterGooglePromoListener.
		if(this.mGooglePromoListener != null) 
		{
			// Context.unregisterReceiver throws IllegalArgumentException if this receiver was not
			// registered on the given context.
			context.unregisterReceiver(mGooglePromoReceiver);
			
			Log.d(TAG, "unregist older receiver");
			
			this.mGooglePromoListener = listener;
			this.mGooglePromoReceiver = new IabBroadcastReceiver(this.mGooglePromoListener);
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BROADCAST_MESSAGE);
			
			context.registerReceiver(mGooglePromoReceiver, intentFilter);
			
			Log.d(TAG, "regist new receiver");
		}
		else 
		{
			this.mGooglePromoListener = listener;
			this.mGooglePromoReceiver = new IabBroadcastReceiver(this.mGooglePromoListener);
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BROADCAST_MESSAGE);
			
			context.registerReceiver(mGooglePromoReceiver, intentFilter);
			
			Log.d(TAG, "regist new receiver");
		}
		
		return true;
	}
	
	public boolean unregisterGooglePromoListener(Context context)
	{
		if (this.mGooglePromoReceiver != null) 
		{
            // With a null context both fields stay set, so the old receiver is unregistered on the
            // next register call instead.
            if (context != null) 
            {
            	Log.d(TAG, "unregist old receiver");
            	context.unregisterReceiver(mGooglePromoReceiver);
            	this.mGooglePromoReceiver = null;
            	this.mGooglePromoListener = null;
            }
        }
		
		return true;
	}
}
