/*
 * Renders a full-width share button of a fixed height that hands a ShareInformation to
 * WXEntryActivity when tapped. The constructor lays the button out, creates the WeChat API object
 * and attaches the click listener only if that object is non-null. On each tap the app is
 * registered with WeChat before the activity is started, and a failed registration just logs and
 * shows a toast.
 */
package air.cn.daydaycook.mobile.hybrid;

import air.cn.daydaycook.mobile.DayDayCook;
import air.cn.daydaycook.mobile.ImageLeftButton;
import air.cn.daydaycook.mobile.weixin_community.ShareInformation;
import air.cn.daydaycook.mobile.wxapi.WXEntryActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinShareButton extends ImageLeftButton {
	
	private IWXAPI weixin_api;
	
	/**
	 * The context must be an Activity, because the click handler casts it to start
	 * WXEntryActivity. The shareInformation argument is captured by the listener and sent
	 * unchanged on every tap.
	 */
	public WeiXinShareButton(final Context context, int Resourse, String title, final int ButtonHeight, final ShareInformation shareInformation) {
		super(context, Resourse, title, ButtonHeight);
		DayDayCook ddc = (DayDayCook)(context.getApplicationContext());
		ddc.get_global_language();
		
		initView(context, ButtonHeight);
		
		weixin_api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", false);
		// When createWXAPI returns null, no listener is attached, so the button stays inert and
		// the user sees only the toast below.
		if(weixin_api != null){
			this.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Registration is attempted again on every tap, and the share screen opens
					// only when it returns true.
					if(weixin_api.registerApp("YOUR_WEIXIN_APP_ID")){
						Intent intent = new Intent(context, WXEntryActivity.class);
						// WXEntryActivity gets the share data only through this extra key.
						intent.putExtra("WXShareInformation", shareInformation);
						((Activity)context).startActivity(intent);
					}
					else{
						Log.e("WeiXinShareButton", "RegisterApp failed !");
						Toast.makeText(context, 
								"Abnormal Error found from Wei Xin Registration !", Toast.LENGTH_LONG).show();
					}
				}
				
			});
		}
		else{
			Log.e("WeiXinShareButton", "Construct : Weixin API = Null");
			Toast.makeText(context, 
					"Wei Xin Apps not found !", Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * ButtonHeight goes straight into LayoutParams, so it is in pixels. Margins and padding are
	 * zeroed so the button fills exactly that height across the parent width.
	 */
	private void initView(Context context, int ButtonHeight) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				ButtonHeight);
		
		params.setMargins(0, 0, 0, 0);
		
		this.setLayoutParams(params);
		
		this.setPadding(0, 0, 0, 0);
	}
}
