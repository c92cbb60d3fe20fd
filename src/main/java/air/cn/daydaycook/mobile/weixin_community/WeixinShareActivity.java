/*
 * Shows a preview of a shared item and sends it to Weixin as a web page message. onCreate creates
 * and registers the SDK API object, reads a ShareInformation from the launching Intent and builds
 * the whole view tree in code. The preview image loads asynchronously, and once it loads it is
 * kept in SharingImage for use as the share thumbnail. Tapping the button calls sendMessage, which
 * posts to the friend-group scene. Intents delivered to onNewIntent go to the SDK's handleIntent,
 * which calls back into onReq or onResp here, and onResp toasts the outcome.
 */
package air.cn.daydaycook.mobile.weixin_community;

import air.cn.daydaycook.mobile.DayDayCook;
import air.cn.daydaycook.mobile.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinShareActivity extends Activity implements IWXAPIEventHandler 
{

	/**
	 * Extra key under which the launching Intent must carry the ShareInformation. initViews
	 * dereferences it right away, so it must be present.
	 */
	public static final String INFORMATION_TAG = "WXShareInformation";
	/**
	 * Sent as the state of the authorization request and compared against the state returned in a
	 * SendAuth response.
	 */
	public static final String STATE_TAG = "DAYDAYCOOK";
	
	private IWXAPI weixin_api;
	
	private ShareInformation shareInformation;
	
	private ImageView imageView;
	/**
	 * Set only by the image loader's completion callback. It stays null until the preview finishes
	 * loading, and sendMessage reads whatever it holds at tap time.
	 */
	private Bitmap SharingImage;
	private byte[] ImageByteArray;
	
	/**
	 * Extras of the latest Intent, refreshed in onNewIntent; sendMessageToWXApp builds a
	 * GetMessageFromWX.Req from them to reuse the transaction id.
	 */
	private Bundle bundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The API object must exist and be registered before any sendReq or handleIntent call in
		// this activity.
		weixin_api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");	
		weixin_api.registerApp("YOUR_WEIXIN_APP_ID");	
		
		bundle = getIntent().getExtras();
		
		shareInformation = (ShareInformation) getIntent().getSerializableExtra(INFORMATION_TAG);
		initViews(shareInformation);
		
	}
	
	private void initViews(ShareInformation shareInformation)
	{
		// Getting Language from DayDayCook
		DayDayCook ddc = (DayDayCook) getApplicationContext();
		String Language =  ddc.get_global_language();
		
		// Linear Layout
		LinearLayout Container = new LinearLayout(this);
		Container.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams ContainerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																				  ViewGroup.LayoutParams.MATCH_PARENT);
		Container.setLayoutParams(ContainerLayoutParams);
		
		// Relative Layout
		RelativeLayout imageContainer = new RelativeLayout(this);
		LinearLayout.LayoutParams imageContainerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				                                                                             ViewGroup.LayoutParams.WRAP_CONTENT);
		// setMargins takes raw pixels, so the gap above and below the image varies with screen
		// density.
		imageContainerLayoutParams.setMargins(0, 50, 0, 50);
		imageContainer.setLayoutParams(imageContainerLayoutParams);
		
		// Image View
		imageView = new ImageView(this);
		RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				                                                                             ViewGroup.LayoutParams.WRAP_CONTENT);
		imageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(imageViewLayoutParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		// Load Icon for Shared Image
		{
			// displayImage needs the shared loader singleton configured, and it may not be yet
			// when this screen opens first, so the application object sets it up on demand.
			if (!ImageLoader.getInstance().isInited())
			    ddc.imageLoaderInit();
			ImageLoader.getInstance().displayImage(shareInformation.getImagePathToShare(), imageView, ddc.get_image_display(), new SimpleImageLoadingListener()
				{
			    	@Override
			    	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			    	{
			    		super.onLoadingComplete(imageUri, view, loadedImage);
			    		
			    		// A failed load leaves SharingImage unchanged, so the thumbnail stays
			    		// whatever it was before, which is null on a first load.
			    		if (loadedImage != null)
			    		{
			    			SharingImage = loadedImage;
			    		}
			    	}
			    });
		}
		
		imageContainer.addView(imageView);		
		Container.addView(imageContainer);
	
		// Text View for Title
		TextView Title = new TextView(this);
		Title.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
		Title.setText(shareInformation.getTitleToShare());
		Container.addView(Title);
		// Text View for Subtitle
		if (shareInformation.getSubtitleToShare() != null && !shareInformation.getSubtitleToShare().isEmpty())
		{
			TextView subTitle = new TextView(this);
			subTitle.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);
			subTitle.setText(shareInformation.getSubtitleToShare());
			Container.addView(subTitle);
		}
		// Text View for Description
		TextView Description = new TextView(this);
		Description.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);
		Description.setText(shareInformation.getDescriptionToShare());
		Container.addView(Description);
		
		// Share Button
		Button shareButton = new Button(this);
		shareButton.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
		// The label is English only when the global language equals "en" exactly; any other value,
		// such as "EN", gives the Chinese label.
		shareButton.setText(ddc.get_global_language().equals("en") ? "Share" : "分享");
		shareButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				sendMessage();
			}
		} );
		Container.addView(shareButton);
		
		// A ScrollView holds only one direct child, so every row lives inside Container.
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(Container);
		scrollView.setPadding(10, 10, 10, 10);
		setContentView(scrollView);
	}

	/**
	 * Asks Weixin for user-info authorization; STATE_TAG lets onResp recognise the matching
	 * SendAuth response.
	 */
	private void sendCodeReq()
	{
		SendAuth.Req areq = new SendAuth.Req();
		areq.scope = "snsapi_userinfo";
		areq.state = STATE_TAG;
		weixin_api.sendReq(areq);
	}
	
	/**
	 * Sends the title as a plain text message with the description attached. It reuses the
	 * transaction id from the request carried in bundle and toasts according to sendReq's boolean
	 * return, which reports dispatch of the request, not the user's final action.
	 */
	private void sendMessageToWXApp()
	{
		boolean iswx = weixin_api.isWXAppInstalled();
		boolean issp = weixin_api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT;
		
		WXTextObject textObj = new WXTextObject();
		textObj.text = shareInformation.getTitleToShare();
		
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.description = shareInformation.getDescriptionToShare();
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		GetMessageFromWX.Req getMsgReq = new GetMessageFromWX.Req(bundle);
		req.transaction = getMsgReq.transaction;
		
		req.message = msg;
		req.scene = SceneType.FRIEND_GROUP;
		if (weixin_api.sendReq(req))
		{
			Log.w("Weixin ", "Success to Share text to wei xin !");
			Toast.makeText(this, "Success to Share text to wei xin !" , Toast.LENGTH_LONG).show();
		} else
		{
			Log.w("Weixin ", "Failed to Share text to wei xin !");
			Toast.makeText(this, "Failed to Share text to wei xin !" , Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Builds a web page message from shareInformation and sends it to the friend-group scene
	 * without checking sendReq's return; feedback arrives later through onResp.
	 */
	private void sendMessage()
 	{
 		WXWebpageObject webpage = new WXWebpageObject();
 		webpage.webpageUrl = shareInformation.getLinkToShare();
 		// When checkArgs rejects the link, the default_path string resource is shared instead.
 		if (!webpage.checkArgs())
 			webpage.webpageUrl = getString(R.string.default_path);

 		WXMediaMessage msg = new WXMediaMessage();
 		msg.mediaObject = webpage;
 		// Uses whichever bitmap the loader callback stored by tap time, which is null if the
 		// preview has not loaded yet.
 		msg.thumbData = Utility.bmpToByteArray2(SharingImage);
 		msg.title = shareInformation.getTitleToShare();
 		msg.description = shareInformation.getDescriptionToShare();
 		SendMessageToWX.Req req = new SendMessageToWX.Req();
 	    // Gives "webpage" followed by the current milliseconds, for example "webpage123" when the
 	    // clock reads 123.
 	    req.transaction = buildTransaction("webpage");
 	    req.message = msg;
 	    req.scene = SceneType.FRIEND_GROUP;
 	    weixin_api.sendReq(req);
 	}
	
	// From Weixin
	@Override
	public void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		
		// setIntent makes later getIntent calls see this Intent, and handleIntent then dispatches
		// any Weixin request or response it carries to onReq or onResp.
		setIntent(intent);
        weixin_api.handleIntent(intent, this);
        
        bundle = intent.getExtras();
	}

	// From Weixin
	@Override
	public void onReq(BaseReq req) 
	{
		Log.w("onReq", String.valueOf(req.openId));

		// No request type has a case, so every request falls to default and is ignored after
		// logging.
		switch (req.getType())
		{
			default:
				break;
		}
	}

	// From Weixin
	@Override
	public void onResp(BaseResp resp) 
	{
		String result = null;
		int Err_code = resp.errCode;

		// Maps the error code to a short Chinese toast for success, user cancel and auth denied;
		// every other code gets a generic error message.
		switch (Err_code)
		{
			case BaseResp.ErrCode.ERR_OK:
				result = "发送成功";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = "分享取消";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = "发送失败";
				break;
			default:
				result = "出现异常";
				break;
		}
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		
		if (resp instanceof SendAuth.Resp)
		{
			SendAuth.Resp stateResp = (SendAuth.Resp) resp;
			if (stateResp.state.equals(STATE_TAG))
			{
				
			}
		}
		
		// A share response shows a second toast with the raw errCode after the mapped message
		// above.
		if (resp instanceof SendMessageToWX.Resp)
		{
			Toast.makeText(this, "Respond : " + String.valueOf(resp.errCode), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns the type followed by the current time in milliseconds, or the time alone when type
	 * is null. Two calls with the same type in the same millisecond get equal ids.
	 */
	private String buildTransaction(final String type)
 	{
 		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
 	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Scene codes put into req.scene; sendMessage and sendMessageToWXApp both use FRIEND_GROUP,
	 * and SESSION is not read here.
	 */
	private static class SceneType
	{
		public static int SESSION = 0;
		public static int FRIEND_GROUP = 1;
	}
}
