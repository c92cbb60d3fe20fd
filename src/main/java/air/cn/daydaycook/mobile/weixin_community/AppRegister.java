/*
 * Registers the app's ID with the Weixin SDK each time this receiver gets a broadcast. It creates
 * a fresh API object for every broadcast and keeps no state between calls.
 */
package air.cn.daydaycook.mobile.weixin_community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver 
{	
	@Override
	public void onReceive(Context context, Intent intent) 
	{		
		// Just Register App ID from Weixin Community
		final IWXAPI WX_Api = WXAPIFactory.createWXAPI(context, null);
		WX_Api.registerApp("YOUR_WEIXIN_APP_ID");	
	}
}
