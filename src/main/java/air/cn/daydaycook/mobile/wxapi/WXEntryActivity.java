/*
 * Serves as the WeChat entry screen for three flows, chosen in onCreate by the Serializable extra
 * stored under INFORMATION_TAG. A ShareInformation builds a preview screen whose button sends a
 * webpage message to WeChat moments. A LoginInformation starts a WeChat authorization request, for
 * plain login when isEmpty is true and for account binding otherwise. WeChat's answers reach
 * onResp through weixin_api.handleIntent in onNewIntent, and whichever of shareInformation or
 * loginInformation onCreate set decides the handler. A granted login or binding sends the returned
 * code to the server and broadcasts the reply map, or an empty map on failure, under ActionTag.
 */
package air.cn.daydaycook.mobile.wxapi;

import air.cn.daydaycook.mobile.APIRequest_Manager;
import air.cn.daydaycook.mobile.DayDayCook;
import air.cn.daydaycook.mobile.R;
import air.cn.daydaycook.mobile.weixin_community.LoginInformation;
import air.cn.daydaycook.mobile.weixin_community.ShareInformation;
import air.cn.daydaycook.mobile.weixin_community.Utility;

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

import com.google.gson.internal.LinkedTreeMap;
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

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/******************************************************************************************************************************
 * 
 * Handle the share, login and binding requests and responds of Weixin
 * 
 ******************************************************************************************************************************/
public class WXEntryActivity extends Activity implements IWXAPIEventHandler ,APIRequest_Manager.Communicator
{
	/**
	 * Values for SendMessageToWX.Req.scene; the shown share paths both use FRIEND_GROUP.
	 */
	private static class SceneType
	{
        public static int SESSION        = 0;//Send to Weixin friends
        public static int FRIEND_GROUP   = 1;//Send to Weixin moments
	}
	
	/**
	 * Extras of the intent that started or last reached this activity; sendMessageToWXApp reads a
	 * WeChat transaction id from it.
	 */
	private Bundle bundle;
    /**
     * Created and registered in onCreate, then used for sending share and code requests and for
     * parsing the intents that onNewIntent receives.
     */
    private IWXAPI weixin_api;
    
    //Container
    private LinearLayout Container;
    
    //The image view used to display the image in the container
    private ImageView imageView;
    
    //The bitmap loaded to be used as the share thumbnail
    private Bitmap SharingImage;

    //The byte array encoded from bitmap
    private byte[] ImageByteArray;
    
    //Share Information
    private ShareInformation shareInformation = null;
    //Login Information
    private LoginInformation loginInformation = null;
    
    /**
     * Key of the server reply map in a binding result broadcast; the map is empty when the request
     * failed.
     */
    public static final String BINDING_RESULT_TAG    = "WXBINDINGRESULT";
    
    /**
     * Key of the server reply map in a login result broadcast; the map is empty when the request
     * failed.
     */
    public static final String LOGIN_RESULT_TAG      = "WXLOGINRESULT";
    
    /**
     * Authorization state sent by sendCodeReq and compared in handleShareRespond; initLoginViews
     * and initBindingViews send a different state string.
     */
    public static final String STATE_TAG             = "DAYDAYCOOK";

    /**
     * Action of every result broadcast sent by handleLogin and handleBinding.
     */
    public static final String ActionTag             = "WX_BroadcastReceiver";

    // Only a sender that holds this permission (this app, see the manifest) reaches the receivers of ActionTag
    public static final String ActionPermission      = "air.cn.daydaycook.mobile.permission.WX_RESULT";
    
    public static final int REQUEST_TAG              = 559180039;
    
    /**
     * Intent extra key read in onCreate; any value that is neither ShareInformation nor
     * LoginInformation, or a missing value, makes the activity finish at once.
     */
    public static final String INFORMATION_TAG       = "WXShareInformation";
    
	/*
	 * API Implements 
	 * */	
	@Override
	public void update_screen() 
	{
    	
	}

	/**
	 * Picks one flow from the launching intent; for login and binding the auth request is sent
	 * here, and the reply comes back later through onNewIntent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
    	
    	// The same app id is passed to createWXAPI and registerApp, so later sends and
    	// handleIntent calls go through one registered instance.
    	weixin_api = WXAPIFactory.createWXAPI( this , "YOUR_WEIXIN_APP_ID" );
    	weixin_api.registerApp( "YOUR_WEIXIN_APP_ID" );
    	
    	//Get the bundle
        bundle = getIntent().getExtras();
        
        //Check the value is valid or not
        Serializable Information = getIntent().getSerializableExtra( INFORMATION_TAG );

        //If the object exists 
        if ( Information != null )
        {
        	//Share
        	if ( Information instanceof ShareInformation )
            {
        		//initialized Share Information and initialized views
            	shareInformation =  ( ShareInformation ) Information;
            	
            	// Only the share flow keeps the activity on screen until the user presses the
            	// button.
            	initShareViews( shareInformation );
            	
            }
        	//Login
        	else if ( Information instanceof LoginInformation )
        	{
        		loginInformation = ( LoginInformation ) Information;
        		
        		// isEmpty true means no stored credentials, giving a plain login; false means the
        		// username and password are bound to the WeChat account by handleBinding.
        		if ( loginInformation.isEmpty )
        		{
        			initLoginViews();
        		}
        		else
        		{
        			initBindingViews();
        		}
        	}
        	//Neither share or login
        	else
            {
            	finish();
            }
        	
        }
        //Else no intent to handle
        else                 
        {
        	finish();
        }
    }
    
    /*
     * This is the function to initialize the login views
     * */
    private void initLoginViews()
    {
    	// A blank full-screen container is shown because this flow has no visible content; the
    	// activity only waits for WeChat's reply.
    	Container = new LinearLayout( this );
    	Container.setOrientation( LinearLayout.VERTICAL );
    	
    	Container.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT ) );
    	
    	setContentView( Container );
    	
    	//Create weixin API and register
		IWXAPI api = WXAPIFactory.createWXAPI( this , null );
		
		api.registerApp( "YOUR_WEIXIN_APP_ID" );
		
    	//Preparation for authorization of WeChat user
    	SendAuth.Req req = new SendAuth.Req();
		
    	// snsapi_userinfo asks WeChat to let the app read the user's profile, and the reply
    	// carries a one-time code used by handleLogin.
    	req.scope = "snsapi_userinfo";
	        
    	// This state string differs from STATE_TAG.
    	req.state = "daydaycook_weixin_login";
	        
    	//Send the login request
    	api.sendReq( req );
	        
    }
    
    /*
     * This is the tool to initialize the views to share
     * */
    private void initShareViews( ShareInformation shareInformation )
    {
    	// The application object supplies the UI language, the image loader setup and the display
    	// options used below.
    	DayDayCook ddc = ( ( DayDayCook ) getApplicationContext() );
    	
    	String globalLanguage = ddc.get_global_language();
    	
    	//Container
    	Container = new LinearLayout( this );
    	Container.setOrientation( LinearLayout.VERTICAL );
    	
    	Container.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT ) );
    	
    	//RelativeLayout imageContainerLayout
    	RelativeLayout imageContainer = new RelativeLayout( this );
    	
    	LinearLayout.LayoutParams  imageContainerLayoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT );
    	
    	// 50 pixel margins above and below keep the preview image apart from the title.
    	imageContainerLayoutParams.setMargins( 0, 50, 0, 50 );
    	
    	imageContainer.setLayoutParams( imageContainerLayoutParams );
    	
    	/*1. Image */
    	imageView = new ImageView( this );
    	
    	RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT );
    	
    	imageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	
    	imageView.setLayoutParams( imageViewLayoutParams );
    	
    	imageView.setScaleType( ImageView.ScaleType.FIT_CENTER );
    	
    	/*Initialize the image */
    	//Image Loader configuration
        if ( !ImageLoader.getInstance().isInited() )
        {
        	ddc.imageLoaderInit();
        }

    	// Loading is asynchronous; until it completes, SharingImage stays null, which is what
    	// sendMessage converts to a thumbnail if the button is pressed early.
    	ImageLoader.getInstance().displayImage( shareInformation.getImagePathToShare() , imageView ,
    			ddc.get_image_display() , new SimpleImageLoadingListener() 
    	{
    		
    		@Override
    		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
    		{
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    
                    // A null bitmap leaves SharingImage unchanged, so a failed load does not
                    // overwrite an earlier image.
                    if ( loadedImage != null )
                    {
                    	WXEntryActivity.this.SharingImage = loadedImage; 
                    }
                    
            }
            
    	});
    			
    	imageContainer.addView( imageView );
    	
    	Container.addView( imageContainer );
    	
    	/*2. Title*/
    	TextView Title = new TextView( this );
    	
    	Title.setTextAppearance ( this ,android.R.style.TextAppearance_DeviceDefault_Medium );
	
    	Title.setText( shareInformation.getTitleToShare() );
    	
    	Container.addView( Title );
    	
    	/*3. Sub Title*/
    	if ( shareInformation.getSubtitleToShare() != null && !shareInformation.getSubtitleToShare().isEmpty() )
    	{
    		TextView subTitle = new TextView( this );
    	
    		subTitle.setTextAppearance ( this ,android.R.style.TextAppearance_DeviceDefault_Small );
	
    		subTitle.setText( shareInformation.getSubtitleToShare() );
    	
    		Container.addView( subTitle );
    	}
    	
    	/*4. Description*/
    	TextView Description = new TextView( this );
    	
    	Description.setTextAppearance ( this ,android.R.style.TextAppearance_DeviceDefault_Small );

    	Description.setText( shareInformation.getDescriptionToShare() );
    	
    	Container.addView( Description );
    	
    	/*5. Share Button*/
    	Button shareButton = new Button( this );
    	
    	shareButton.setTextAppearance ( this ,android.R.style.TextAppearance_DeviceDefault_Medium );

    	// Only the exact language code "en" gets the English label; every other language,
    	// including null-free variants like "en-US", gets the Chinese one.
    	shareButton.setText( globalLanguage.equals( "en" ) ? "Share" : "分享" );
    	
    	shareButton.setOnClickListener( new View.OnClickListener() 
    	{
			
			@Override
			public void onClick(View v) 
			{
				// Sends the share request; the result arrives later in onResp and
				// handleShareRespond.
				sendMessage();
			}
		});
    	
    	Container.addView( shareButton );
    	
    	//Add the scroll view
    	ScrollView scrollView = new ScrollView( this );
    	
    	//Add the container to Scroll View
    	scrollView.addView( Container );
    	
    	scrollView.setPadding( 10 , 10 , 10 , 10 );
    	
    	setContentView( scrollView );
    }
    
    /*
     * This is the function to initialize the binding view
     * */
    private void initBindingViews()
    {
    	// Builds the same blank screen and auth request as initLoginViews; only
    	// loginInformation.isEmpty being false makes onResp route the reply to
    	// handleBindingRespond.
    	Container = new LinearLayout( this );
    	Container.setOrientation( LinearLayout.VERTICAL );
    	
    	Container.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT ) );
    	
    	setContentView( Container );
    	
		IWXAPI api = WXAPIFactory.createWXAPI( this , null );
		
		api.registerApp( "YOUR_WEIXIN_APP_ID" );
		
    	//Preparation for authorization of WeChat user
    	SendAuth.Req req = new SendAuth.Req();
	        
    	req.scope = "snsapi_userinfo";
	        
    	req.state = "daydaycook_weixin_login";
	        
    	api.sendReq( req );
    }
    
    /*
     * 这个函数用于发送登录请求
     * */
    private void sendCodeReq()
    {
    	//Preparation for authorization of WeChat user
    	SendAuth.Req areq = new SendAuth.Req();
	        
    	// Sends the same authorization as the login views, but through weixin_api and with
    	// STATE_TAG as the state.
    	areq.scope = "snsapi_userinfo";
	        
    	areq.state = STATE_TAG;
	        
    	//Send the login request
    	weixin_api.sendReq( areq );
    	
    }

	/*
	 * This is the function to send message to wei xin app
	 */	
	private void sendMessageToWXApp () 
	{
        weixin_api.isWXAppInstalled();
        
        weixin_api.getWXAppSupportAPI();
        
	    // 初始化一个WXTextObject对象
	    WXTextObject textObj = new WXTextObject();
	    
	    // The title becomes the text body, and the description is set on the media message.
	    textObj.text = shareInformation.getTitleToShare();
	    
	    // 用WXTextObject对象初始化一个WXMediaMessage对象
	    WXMediaMessage msg = new WXMediaMessage( textObj );
	    msg.description = shareInformation.getDescriptionToShare();

	    // 构造一个Req
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    
	    // Reuses the transaction id of the GetMessageFromWX request carried in bundle instead of
	    // building a new one.
	    req.transaction = new GetMessageFromWX.Req( bundle ).transaction;
	    
	    req.message = msg;
	    req.scene = SceneType.FRIEND_GROUP;

	    // 调用api接口发送数据到微信
	    if ( weixin_api.sendReq( req ) )
	    {
	    	Log.w("Weixin ", "Success to Share text to wei xin !");
	    	Toast.makeText(this, "Success to Share text to wei xin !", Toast.LENGTH_LONG).show();
        } 
	    else 
        {
        	Log.w("Weixin ", "Failed to Share text to wei xin !");
        	Toast.makeText(this, "Failed to Share text to wei xin !", Toast.LENGTH_LONG).show();
        }
	}

	 /**
    * Begin Share
    */
 	private void sendMessage () 
 	{
 		WXWebpageObject webpage = new WXWebpageObject();
 		
		// Shares a webpage link with the loaded bitmap as thumbnail, unlike sendMessageToWXApp,
		// which sends plain text.
		webpage.webpageUrl = shareInformation.getLinkToShare();
		
		//Fall back to the default link if the link to share is not valid
		if ( !webpage.checkArgs() )
		{
			webpage.webpageUrl = getString( R.string.default_path );
		}
		
 		WXMediaMessage msg = new WXMediaMessage();
 		
 		msg.mediaObject = webpage;
 		
 		msg.thumbData = Utility.bmpToByteArray2( SharingImage );
 		
 		msg.title = shareInformation.getTitleToShare();
 		
 		msg.description = shareInformation.getDescriptionToShare();
 		
 		SendMessageToWX.Req req = new SendMessageToWX.Req();
 		
 		// For example, with currentTimeMillis returning 1234 the transaction is "webpage1234".
 		req.transaction = buildTransaction( "webpage" );
 		
 		req.message = msg;
 		
 		req.scene = SceneType.FRIEND_GROUP;
 		
 		// The boolean result is ignored; success or failure is reported only through
 		// handleShareRespond.
 		weixin_api.sendReq( req );
 		
 	}
    /**
     * End Share
     */
 
	@Override
	public void onNewIntent( Intent intent ) 
	{

		// setIntent makes later getIntent calls return the new intent, and handleIntent dispatches
		// WeChat's payload to onReq or onResp.
		super.onNewIntent( intent );
		this.setIntent( intent );
		weixin_api.handleIntent( intent , this );
		// bundle is replaced after handleIntent, so handlers running inside that call still see
		// the previous extras.
		bundle = intent.getExtras();

	}
	
	private String buildTransaction( final String type ) 
	{
		// A null type gives the bare millisecond count, for example "1234" instead of
		// "webpage1234".
		return ( type == null ) ? String.valueOf( System.currentTimeMillis() ) : ( type + System.currentTimeMillis() );
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult( requestCode , resultCode , data );
	}
	
	@Override
	public void onReq( BaseReq baseReq ) 
	{
		// Requests coming from WeChat are accepted and ignored.
		switch ( baseReq.getType() ) 
		{
		default:
		
			break;
		
		}
	
	}

	/**
	 * Sharing takes precedence; onCreate sets at most one of the two information fields, so the
	 * branches cannot both apply.
	 */
	@Override
	public void onResp( BaseResp baseResp ) 
	{
		//This function will handle different kinds of responds
		if ( shareInformation != null )
		{
			handleShareRespond( baseResp );
		}
		else if ( loginInformation != null )
		{
			if( loginInformation.isEmpty )
			{
				handleLoginRespond( baseResp );
			}
			else
			{
				handleBindingRespond( baseResp , loginInformation );
			}
		}
		
	}

	private void handleShareRespond( BaseResp baseResp )
	{
		String result_string = "";

		
		switch( baseResp.errCode )
		{
		
			// Only success finishes the activity here; cancel, denial and other codes keep the
			// share screen open so the user can press the button again.
			case BaseResp.ErrCode.ERR_OK:
				
				result_string = "发送成功";
				
				Toast.makeText( this , result_string , Toast.LENGTH_LONG ).show();
				
				finish();
				
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				
				result_string = "分享取消";
				
				break;
				
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				
				result_string = "发送失败";
				
				break;
				
			default:
				
				result_string = "出现异常";
			
				break;
		
		} 
		
		Toast.makeText( this ,  result_string , Toast.LENGTH_LONG ).show();
		
		if ( baseResp instanceof SendAuth.Resp )
		{
			if ( ( ( SendAuth.Resp ) baseResp ).state.equals( STATE_TAG ) ) 
			{
				
			} 
		
		}
			
		// Shows the raw error code, for example "Respond : -2" when the user cancels the share.
		if ( baseResp instanceof SendMessageToWX.Resp )
		{
			Toast.makeText( this ,  "Respond : " + String.valueOf( baseResp.errCode ) , Toast.LENGTH_LONG ).show();
		}

	}
	
	private void handleLoginRespond( BaseResp baseResp )
	{
		String result_string = "";

		
		switch( baseResp.errCode )
		{
		
			// Only a granted authorization contacts the server; every branch then finishes the
			// activity.
			case BaseResp.ErrCode.ERR_OK:
				
				result_string = "用户同意";
				
				Toast.makeText( this , result_string , Toast.LENGTH_LONG ).show();
				
				// Runs before the final toast and finish, so the result broadcast is sent while
				// the activity is still alive.
				handleLogin( baseResp );
				
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				
				result_string = "用户取消";
				
				break;
				
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				
				result_string = "用户拒绝授权";
				
				break;
				
			default:
				
				result_string = "出现异常";
			
				break;
		
		} 
		
		Toast.makeText( this ,  result_string , Toast.LENGTH_LONG ).show();
		
		finish();
	}

	private void handleBindingRespond( BaseResp baseResp , LoginInformation loginInformation )
	{
		String result_string = "";
		
		switch( baseResp.errCode )
		{
		
			// Same flow as handleLoginRespond, but the granted code is passed to handleBinding
			// together with the stored credentials.
			case BaseResp.ErrCode.ERR_OK:
				
				result_string = "用户同意";
				
				Toast.makeText( this , result_string , Toast.LENGTH_LONG ).show();
				
				handleBinding( baseResp , loginInformation );
				
				break;
				
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				
				result_string = "用户取消";
				
				break;
				
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				
				result_string = "用户拒绝授权";
				
				break;
				
			default:
				
				result_string = "出现异常";
			
				break;
		
		} 
		
		Toast.makeText( this ,  result_string , Toast.LENGTH_LONG ).show();
		
		finish();
	}
	
	private void handleLogin( BaseResp baseResp )
	{
		// Only authorization replies carry a code, so other response types send no request and no
		// broadcast.
		if ( baseResp instanceof SendAuth.Resp ) 
		{
			DayDayCook ddc = ( DayDayCook ) getApplicationContext();
			    			
			//New a API request Manager
			APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
    			
			//Set the communicator for APIRequest_Manager
			apiRequest_manager.setCommunicator( this );
    			
			//Url for login
			String request = "http://cn1.app.example/api/v/.json?target=WEIXIN_LOGIN"
					+ "&WEIXIN_CODE=".concat( ( ( SendAuth.Resp ) baseResp ).code )
					+ "&language=".concat( ddc.get_global_language() )
					+ "&app_version=".concat( ddc.get_app_version() )
					+ "&os=".concat( ddc.get_app_os() );
    				

			try
			{
				//Get the respond JSON Object
				LinkedTreeMap<String , Object> respond = ( ( LinkedTreeMap<String , Object> ) apiRequest_manager.execute( "GET" , request ).get() );
				
    			//New a intent for the login result
    			Intent intent = new Intent( ActionTag );
    			
    			//New a bundle to contain the result from server
    			Bundle bundle = new Bundle();
    	
    			bundle.putSerializable( LOGIN_RESULT_TAG , respond );
    	
    			intent.putExtras( bundle );
    			
    			sendBroadcast( intent );
			}
			catch ( Exception e )
			{
				Log.w( "Exception" , e.toString() );
				// Any failure, including a reply that is not a LinkedTreeMap, still sends one
				// broadcast, carrying an empty map, so receivers can tell the request ended.
				sendBroadcast( new Intent( ActionTag ).putExtra( LOGIN_RESULT_TAG , new LinkedTreeMap<String , Object>() ) );
			} 
			
		}
	}
	
		
	private void handleBinding( BaseResp baseResp , LoginInformation loginInformation )
	{
		// Mirrors handleLogin with the same target, adding URL-encoded USER_NAME and USER_PASSWORD
		// so the server can link that account to the WeChat code.
		if ( baseResp instanceof SendAuth.Resp ) 
		{
			DayDayCook ddc = ( DayDayCook ) getApplicationContext();
			    			
			//New a API request Manager
			APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
    			
			//Set the communicator for APIRequest_Manager
			apiRequest_manager.setCommunicator( this );
    			
			//Url for binding
			String request = "http://cn1.app.example/api/v/.json?target=WEIXIN_LOGIN"
					+ "&USER_NAME=".concat( encodeParameter( loginInformation.getUsername() ) )
					+ "&USER_PASSWORD=".concat( encodeParameter( loginInformation.getPassword() ) )
					+ "&WEIXIN_CODE=".concat( ( ( SendAuth.Resp ) baseResp ).code )
					+ "&language=".concat( ddc.get_global_language() )
					+ "&app_version=".concat( ddc.get_app_version() )
					+ "&os=".concat( ddc.get_app_os() );
    				

			try
			{
				//Get the respond JSON Object
				LinkedTreeMap<String, Object> respond = ( ( LinkedTreeMap<String , Object > ) apiRequest_manager.execute( "GET" , request ).get() );
				
    			//New a intent for the binding result
    			Intent intent = new Intent( ActionTag );
    			
    			//New a bundle to contain the result from server
    			Bundle bundle = new Bundle();
    	
    			bundle.putSerializable( BINDING_RESULT_TAG , respond );
    	
    			intent.putExtras( bundle );
    			
    			sendBroadcast( intent );
			}
			catch ( Exception e )
			{
				Log.w( "Exception" , e.toString() );
				// Receivers get an empty map under BINDING_RESULT_TAG when the request or the cast
				// fails.
				sendBroadcast( new Intent( ActionTag ).putExtra( BINDING_RESULT_TAG , new LinkedTreeMap<String , Object>() ) );
			} 
			
		}		
	}

	/*
	 * URL-encode a user supplied query parameter value
	 * */
	private static String encodeParameter( String value )
	{
		try
		{
			// Form-encodes the value, for example "a b&c" becomes "a+b%26c", so a space or
			// ampersand in a username or password cannot split the query string.
			return URLEncoder.encode( value , "UTF-8" );
		}
		catch ( UnsupportedEncodingException e )
		{
			// UTF-8 is always supported on Java platforms, so this fallback that returns the raw
			// value is not reached in practice.
			return value;
		}
	}

}
