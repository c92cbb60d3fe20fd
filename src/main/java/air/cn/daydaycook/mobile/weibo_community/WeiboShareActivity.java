/*
 * Shows a preview of a ShareInformation and posts it to Weibo. onCreate reads the data from the
 * intent, builds the screen in code and creates the Weibo share API. The image loads
 * asynchronously into SharingImage, which both send paths read later. Tapping the button runs
 * sendMessage, which picks a multi-part message, a single web-page message or a hint depending on
 * whether the client is installed and which API level it supports. Replies from Weibo arrive
 * through onNewIntent, or through onCreate when the activity is recreated, and are turned into
 * toasts by onResponse.
 */
package air.cn.daydaycook.mobile.weibo_community;

import air.cn.daydaycook.mobile.DayDayCook;
import air.cn.daydaycook.mobile.R;
import air.cn.daydaycook.mobile.WBActivity.AccessTokenKeeper;
import air.cn.daydaycook.mobile.weixin_community.ShareInformation;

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
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareActivity extends Activity implements IWeiboHandler.Response {
    public static final String TAG = "WBShareActivity";
    public static final String KEY_SHARE_TYPE = "key_share_type";

    /**
     * Callers must put a serialized ShareInformation under this key; onCreate reads it back.
     */
    public static final String INFORMATION_TAG = "WBShareInformation";
    public ShareInformation shareInformation;
    public IWeiboShareAPI mWeiboShareAPI;
	
	/**
	 * Written only by the image-loading callback when it receives a non-null bitmap. It stays null
	 * until then, so a share made before loading finishes carries no image object. onDestroy
	 * recycles it.
	 */
	public Bitmap SharingImage;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Obtain share information ! 
        Intent intent = this.getIntent();
        // The extra is required, because initViews dereferences shareInformation at once and a
        // missing extra would throw a NullPointerException.
        shareInformation = (ShareInformation) intent.getSerializableExtra(INFORMATION_TAG);
        // The views are built before mWeiboShareAPI exists, which is fine because the share button
        // only uses the API when clicked, after onCreate has returned.
        initViews(shareInformation);

        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WeiboConstants.APP_KEY);

        // 注册第三方应用到微博客户端
        if (mWeiboShareAPI.registerApp()) { 
        	// A failed registration is not logged, and onCreate carries on either way.
        	Log.w("mWeiboShareAPI", "registerApp Success");
        }

        // 重建时处理微博客户端返回的回调消息
        if (savedInstanceState != null) {
        	// Only a recreated activity checks its launching intent for a Weibo reply. If that
        	// reply is handled, onResponse has already run and the screen closes.
        	if (mWeiboShareAPI.handleWeiboResponse(getIntent(), this)) {
                finish();
            }
        }
	}

	private void initViews(ShareInformation shareInformation){
		DayDayCook ddc = (DayDayCook)(this.getApplicationContext());
		ddc.get_global_language();
		
        
        LinearLayout Container = new LinearLayout(this);
        Container.setOrientation(LinearLayout.VERTICAL);
        
        ViewGroup.LayoutParams container_params = 
        		new ViewGroup.LayoutParams(
        				ViewGroup.LayoutParams.MATCH_PARENT, 
        				ViewGroup.LayoutParams.MATCH_PARENT);
        Container.setLayoutParams(container_params);

        RelativeLayout imageContainer = new RelativeLayout(this);
        LinearLayout.LayoutParams imageContainer_params = 
        		new LinearLayout.LayoutParams(
        				LinearLayout.LayoutParams.MATCH_PARENT, 
        				LinearLayout.LayoutParams.WRAP_CONTENT);
        // Leaves 50 px above and below the image row.
        imageContainer_params.setMargins(0, 50, 0, 50);
        imageContainer.setLayoutParams(imageContainer_params);

        ImageView imageView = new ImageView(this);
        RelativeLayout.LayoutParams imageView_params = 
        		new RelativeLayout.LayoutParams(
        				RelativeLayout.LayoutParams.WRAP_CONTENT, 
        				RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageView_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(imageView_params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        // The ImageLoader singleton must be configured before displayImage, so the application
        // object initialises it the first time it is needed.
        if(!ImageLoader.getInstance().isInited())
        	ddc.imageLoaderInit();
        // Loading runs in the background with the app's display options, and the listener keeps
        // the decoded bitmap for sharing.
        ImageLoader.getInstance().displayImage(shareInformation.getImagePathToShare(), imageView, ddc.get_image_display(), 
				new SimpleImageLoadingListener(){
        			@Override
					public void onLoadingComplete(final String imageUri, final View view, Bitmap loadedImage){
						super.onLoadingComplete(imageUri, view, loadedImage);
						// A failed load passes null, which leaves SharingImage as it was.
						if(loadedImage != null){							
							SharingImage = loadedImage;
						}
					}
				});
        
        imageContainer.addView(imageView);
        
        Container.addView(imageContainer);
        
        TextView Title = new TextView(this);
        
        Title.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
        
        Title.setText(shareInformation.getTitleToShare());
        
        Container.addView(Title);
        
        // The subtitle row is added only for a non-null, non-empty subtitle; the title and
        // description rows are always added.
        if(shareInformation.getSubtitleToShare() != null && !shareInformation.getSubtitleToShare().isEmpty()){
            TextView subTitle = new TextView(this);
            
            subTitle.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);
            
            subTitle.setText(shareInformation.getSubtitleToShare());
            
            Container.addView(subTitle);
        }
        
        TextView Description = new TextView(this);
        
        Description.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);
        
        Description.setText(shareInformation.getDescriptionToShare());
        
        Container.addView(Description);
        Button shareButton = new Button(this);
        shareButton.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
        // The label is English only when the language code is exactly "en"; every other value gets
        // the Chinese label.
        shareButton.setText(ddc.get_global_language().equals("en") ? 
        		"Share" :
				"分享");
        shareButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				sendMessage();
			}
        	
        });
        
        Container.addView(shareButton);

        // The ScrollView wraps the whole column, so long descriptions scroll, with 10 px of
        // padding on each side.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(Container);
        scrollView.setPadding(10, 10, 10, 10);
        
        setContentView(scrollView);
    }
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 从微博返回到当前应用时，接收微博客户端返回的数据；
        // 处理成功时会调用 {@link IWeiboHandler.Response#onResponse}
        if (mWeiboShareAPI.handleWeiboResponse(intent, this)) {
            // The activity closes only if the SDK recognised and handled the intent as a Weibo
            // reply.
            finish();
        }
    }

    /**
     * @see {@link IWeiboHandler.Response#onResponse}
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Only codes 0, 1 and 2 produce a toast; any other code is ignored silently.
        switch (baseResp.errCode) {
            case 0: // 分享成功
                Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
                break;
            case 1: // 分享取消
                Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
                break;
            // Failures append the SDK's errMsg to the localized message so the cause is visible.
            case 2: // 分享失败
                Toast.makeText(this, 
                		this.getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg, 
                		Toast.LENGTH_LONG).show();
                break;
        }
    }
    
    /**
     * 发送分享请求到微博。
     * 当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时发送多条消息，否则发送单条消息。
     */
    private void sendMessage() {
        // 1. 检查是否安装了微博客户端
        boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();

        // Installed and supporting API: level-based choice. Installed without support: hint only.
        // Not installed: multi-message through authorization.
        if (isInstalledWeibo) {
            // 2. 检查 API 版本是否支持发送消息到微博
            boolean isSupportWeiboAPI = mWeiboShareAPI.isWeiboAppSupportAPI();
            if (isSupportWeiboAPI) {
                int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                // For example, a level of 10351 sends the multi-part message, while 10350 falls
                // back to the single web-page message.
                if (supportApi >= 10351) {
                    sendMultiMessage();
                } else {
                    sendSingleMessage();
                }
            } else {
                // Nothing is sent on this branch; the user only sees the hint, which is also
                // logged.
                Toast.makeText(this, R.string.
                		weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
                Log.w("weibo", 
                		getString(R.string.weibosdk_demo_not_support_api_hint));
            }
        } else {
            // 未安装微博时，通过授权方式发送
            sendMultiMessage();
        }
    }
    
    /**
     * 发送包含文本、图片和网页的多条消息到微博。
     * 未安装微博客户端时，使用授权信息和保存的 token 发送。
     */
    private void sendMultiMessage() {
        
    	// This method is also reached when Weibo is missing, so installation is checked again here
    	// to choose how the request is sent.
    	boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
        
    	// 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        
        // 设置文本
        TextObject textObject = new TextObject();
        // The text part carries only the title; the description goes into the web-page object
        // below.
        textObject.text = shareInformation.getTitleToShare();
        weiboMessage.textObject = textObject;

        // The image part is attached only if loading finished before the tap.
        if(SharingImage != null){
        	ImageObject mImageObject = new ImageObject();
            mImageObject.setImageObject(SharingImage);
            weiboMessage.imageObject = mImageObject;
        }
        
        /* 用于分享网页 */
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID identifies this media object on each send.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareInformation.getTitleToShare();
        mediaObject.description = shareInformation.getDescriptionToShare();
        
        // 设置缩略图
        byte[] thumbData = 
        		air.cn.daydaycook.mobile.weixin_community.Utility.
        			bmpToByteArray2(SharingImage);
        // The thumbnail bytes come from the same shared bitmap as the image part.
        mediaObject.thumbData = thumbData;
        
        mediaObject.actionUrl = shareInformation.getLinkToShare();
        
        weiboMessage.mediaObject = mediaObject;
        
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        
        // 3. 发送请求消息到微博
        if(isInstalledWeibo){
        	// With the client installed, the request goes straight to the Weibo app.
        	mWeiboShareAPI.sendRequest(this, request);
        }
        else{
        	// Without the client, the request goes through authorization using the constants from
        	// WeiboConstants.
        	AuthInfo authInfo = new AuthInfo(this, WeiboConstants.APP_KEY, 
        			WeiboConstants.REDIRECT_URL, WeiboConstants.SCOPE);
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this.getApplicationContext());
            String token = "";
            // When AccessTokenKeeper returns null, the token stays as the empty string rather than
            // null.
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            // Cancelling authorization is ignored, an exception is shown as a toast, and a
            // successful authorization stores its new token.
            mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
				
				@Override
				public void onCancel() {
					
				}

				@Override
				public void onWeiboException(WeiboException arg0) {
					Toast.makeText(
							WeiboShareActivity.this, "Error : " + arg0.getMessage(), Toast.LENGTH_LONG).show();
				}

	            @Override
	            public void onComplete(Bundle bundle) {
	                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
	                // Saving the token lets later shares reuse it through readAccessToken.
	                AccessTokenKeeper.writeAccessToken(WeiboShareActivity.this, newToken);
	            }
	        });
        }
    }
    
    /**
     * 发送单条网页消息到微博，用于
     * {@link IWeiboShareAPI#getWeiboAppSupportAPI()} < 10351 的客户端。
     */
    private void sendSingleMessage() {

        // WeiboMessage holds only one media object, so this path sends the web page alone, with no
        // separate text or image part.
        WeiboMessage weiboMessage = new WeiboMessage();
        
        // 1. 初始化微博的分享消息
        WebpageObject webpageObject = new WebpageObject();
        webpageObject.identify = Utility.generateGUID();
        webpageObject.title = shareInformation.getTitleToShare();
        // Unlike the multi-part path, the subtitle is used as the description here, and it may be
        // null or empty.
        webpageObject.description = shareInformation.getSubtitleToShare();
        webpageObject.actionUrl = shareInformation.getLinkToShare();
        // The title doubles as the default post text.
        webpageObject.defaultText = shareInformation.getTitleToShare();
        
        byte[] thumbData = 
        		air.cn.daydaycook.mobile.weixin_community.Utility.
        			bmpToByteArray2(SharingImage);
        webpageObject.thumbData = thumbData;
        
        weiboMessage.mediaObject = webpageObject;
        
        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用 transaction 唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博
        mWeiboShareAPI.sendRequest(this, request);
    }
    
    @Override
	protected void onDestroy(){
		super.onDestroy();
		// Recycling only a non-null bitmap that is not already recycled avoids touching a released
		// bitmap; after this the bitmap cannot be drawn.
		if(SharingImage!=null &&
				!SharingImage.isRecycled()){
			SharingImage.recycle();
		}
	}
}
