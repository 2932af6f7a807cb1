/*
 * Looks up the device advertising ID on the handler's looper thread whenever any message arrives,
 * whatever its contents. It reports the ID and the limit-ad-tracking flag to the optional
 * callback. Any exception during the lookup is reported as a null ID with tracking not limited.
 */
package nmss.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdHandler extends Handler
{
	public interface AdvertisingIdCallback
	{
		void onReceived(String adId, boolean isLimitAd);
	}

	Context context;
	AdvertisingIdCallback advertisingIdCallback;

	public AdvertisingIdHandler(Looper looper, Context context, AdvertisingIdCallback callback)
	{
		super(looper);

		this.context = context;
		this.advertisingIdCallback = callback;
	}

	@Override
	public void handleMessage(Message msg)
	{
		try
		{
			// This call blocks and is not allowed on the main thread, so the looper should belong
			// to a background thread.
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);

			if(this.advertisingIdCallback != null)
			{
				this.advertisingIdCallback.onReceived(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();

			if(this.advertisingIdCallback != null)
				this.advertisingIdCallback.onReceived(null, false);
		}
	}
}
