/*
 * Forwards every broadcast it is registered for to the listener; the intent's action is only
 * logged, not checked.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.Log;

import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;

/**
 * Receiver for the "purchases updated" message from the Play Store.
 */
public class IabBroadcastReceiver extends BroadcastReceiver
{
	private final OnIabBroadcastListener mListener;

	public IabBroadcastReceiver(OnIabBroadcastListener listener)
	{
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("IabBroadcastReceiver", "onReceive : " + intent.getAction());

		// With a null listener the receiver only logs.
		if (mListener != null)
		{
			mListener.receivedBroadcast();
		}
	}
}
