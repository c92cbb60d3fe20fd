/*
 * Collects share settings from URL query strings, holds one bitmap, and sends that bitmap to
 * Facebook, Weibo, Twitter, Instagram, the device gallery or a multipart upload endpoint, chosen
 * by share_network. The usual order is initShareParameters, then setShareImage, then SharePhoto.
 * Results come back through OnSelfieRedirectResponse: onUploading when a post starts and onFinish
 * with a success flag. The Twitter flow spans two calls: loginTwitter opens a browser for
 * authorization, and setTwitterVerifier later completes the post. Static fields (the image, the
 * share text, the context, the Facebook pending action and the UiLifecycleHelper) are shared by
 * every instance, and the static lifecycle methods forward the host activity's events to the
 * Facebook helper.
 */
package com.elmefen.socialmedia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.elmefen.Commons;
import com.elmefen.Config;
import com.elmefen.CustomWebChromeClient;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class SocialMediaUtil {
	
	/**
	 * Listener for share progress: onUploading when a post starts, onFinish with the outcome, and
	 * onRedirect with the redirect address from a successful snap upload response.
	 */
	public interface OnSelfieRedirectResponse {
        void onRedirect(String URL);
        void onUploading();
        void onFinish(Boolean isSuccess);
    }
	
	/**
	 * Static, so one bitmap is shared by all instances; SharePhoto does nothing while it is null,
	 * and recycleBitmap clears it.
	 */
	public static Bitmap image = null;
	/**
	 * The share strings are static and reset to "" by initShareParameters; posts join them as text
	 * + " " + hashtags + " " + url, so text "Hi" alone gives "Hi" followed by two spaces.
	 */
	public static String share_text = "";
	public static String share_hashtags = "";
	public static String share_url = "";
	public static String share_subject = "";
	public static String share_body = "";	
	/**
	 * Sent as the bannerid form field by both upload methods.
	 */
	public static String bannerid = "";
	
	/**
	 * Set by onCreate or setUIHelper; every lifecycle forwarder checks it for null first.
	 */
	private static UiLifecycleHelper uiHelper = null; 
	public static enum PendingAction { NONE, POST_PHOTO, POST_STATUS_UPDATE }
	/**
	 * Records the Facebook action to run once publish permission is granted; it is saved to and
	 * restored from the instance-state bundle.
	 */
	public static PendingAction pendingAction = PendingAction.NONE;
	/**
	 * Null until onCreate builds it from the app key.
	 */
	public static String PENDING_ACTION_BUNDLE_KEY;
	public static String weibo_appkey = "";
	public static String twitter_appkey = "";
	public static String twitter_appsecret = "";
	public static String TWITTER_CALLBACK_URL = "oauth://com.elmefen";
	public static String URL_PARAMETER_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	public static String PREFERENCE_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
	public static String PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";
	public static String PREFERENCE_TWITTER_IS_LOGGED_IN = "TWITTER_IS_LOGGED_IN";	
	/**
	 * Captured by loginTwitter from the current activity's intent before the browser is opened.
	 */
	public static Intent twitterBackIntent = null;
    
	/**
	 * The camera_* fields are filled by initPreviewParameters and the crop_* fields by
	 * initCaptureParameters; none are reset, so a missing key keeps its last value.
	 */
	public int camera_x = 0;
	public int camera_y = 0;
	public int camera_width = 0;
	public int camera_height = 0;
	public int crop_x = 0;
	public int crop_y = 0;
	public int crop_width = 0;
	public int crop_height = 0;
	/**
	 * Filled by saveImageFile from the bitmap's size and sent as the width and height form fields.
	 */
	private int selfie_width = 0;
	private int selfie_height = 0;
	
	/**
	 * Lowercased when parsed; picks the branch in SharePhoto, and an unmatched value shares
	 * nothing.
	 */
	public String share_network = "";
	/**
	 * initShareParameters resets this to "", so the fbfanpage network needs an fbFanPageID
	 * parameter; facebookPostPhoto turns "" (or the facebook network) into "me".
	 */
	private String fanPageID = "me";
	/**
	 * Only the value "y" (case-insensitive) schedules the extra Facebook-endpoint upload.
	 */
	private String postToUs = "n";
	/**
	 * Each *Txt field overrides the matching language default when it is non-empty.
	 */
	public String loadingTxt = "";
	public String uploadSuccessTxt = "";
	public String uploadFailureTxt = "";
	public String serviceDisabledTxt = "";
	public String serviceUnavailableTxt = "";
	public String saveSuccessTxt = "";
	public String saveFailureTxt = "";
	public String serviceDisabledPhotoTxt = "";
	public String serviceUnavailablePhotoTxt = "";
	
    /**
     * Static and overwritten by SharePhoto and setTwitterVerifier; the Facebook and Twitter paths
     * cast it to Activity, so it must be one there.
     */
    private static Context context;
    private OnSelfieRedirectResponse onSelfieRedirectResponse;
    public void setOnSelfieRedirectResponse(OnSelfieRedirectResponse onSelfieRedirectResponse) {
        this.onSelfieRedirectResponse = onSelfieRedirectResponse;
    }
	/**
	 * These wrappers call the listener without a null check, so the methods here test
	 * onSelfieRedirectResponse before calling them.
	 */
	public void OnRedirect(String URL) {onSelfieRedirectResponse.onRedirect(URL);}
	public void OnUploading() { onSelfieRedirectResponse.onUploading();}
	public void OnFinish(Boolean isSuccess) { onSelfieRedirectResponse.onFinish(isSuccess);}
    
	
	
	/**
	 * Recreated on every loginWeibo call.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
		
    /**
     * Writes the static field, so the bitmap is shared by every instance and stays until
     * recycleBitmap.
     */
    public void setShareImage(Bitmap image) {
    	this.image = image;
    }
    
    /**
     * Records the login time in seconds, then dispatches on share_network. Nothing happens when
     * image is null or the network is unrecognised. The time stamp is reset to 0 by
     * showPublishResult.
     */
    public void SharePhoto(Context context, final WebView webview, final Commons.Language language) {
    	
    	if (image != null) {
    		this.context = context;
    		Config.LogDebug("SocialMediaUtil SharePhoto", share_network);

    		Config.MediaLoginTimeStamp = (int)(System.currentTimeMillis() / 1000L);

    		if (share_network.equals("facebook")) {
    				loginFaceBook();
					// The extra upload runs 2000 ms later, whether or not the Facebook login
					// succeeds.
					if ( postToUs.equals("y") )
					{
						SnapFBSelfieUpload(2000);
					}
			} else
			if (share_network.equals("fbfanpage")) {
				
				// An empty page id means the fbFanPageID parameter was absent; the user gets a
				// long toast and nothing is posted.
				if ( fanPageID.equals("") ) {
					String msg = language.SELFIE_serviceUnavailableTxt;
					if ( !serviceUnavailableTxt.equals("") ) msg = serviceUnavailableTxt;

					Toast.makeText(context, msg, 1).show();
					
				} else {
					loginFaceBook();
					if ( postToUs.equals("y") )
					{
						SnapFBSelfieUpload(2000);										
					}										
				}
			} else if (share_network.equals("weibo")) {
				
				loginWeibo();
		        
			} else if (share_network.equals("twitter")) {
				
				loginTwitter();
		        	
			} else if (share_network.equals("instagram")) {
				
				startSharingtoInstagram(language);

			} else if (share_network.equals("snap")) {
				
				// The snap upload starts after 1000 ms on the calling thread's Handler.
				SnapSelfieUpload(1000);
			} 
    	}

    }
    
    /**
     * Parses the URL's query into camera placement and the two service messages. Unknown names are
     * ignored. A bad integer fails only its own inner try: "?x=10&y=abc" sets camera_x to 10 and
     * leaves camera_y as it was. A malformed URI leaves every field unchanged.
     */
    public void initPreviewParameters(String url) {
    	
    	try {
		
	    	// Percent-escapes in names and values are decoded as UTF-8.
	    	List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), "UTF-8");
	    	
	    	for (NameValuePair param : params) {
	    		
	    		try {
	    			if (param.getName().equals("x")) {
		    			camera_x = Integer.parseInt(param.getValue());
		    		} else if (param.getName().equals("y")) {
		    			camera_y = Integer.parseInt(param.getValue());
		    		} else if (param.getName().equals("width")) {
		    			camera_width = Integer.parseInt(param.getValue());
		    		} else if (param.getName().equals("height")) {
		    			camera_height = Integer.parseInt(param.getValue());
		    		} else
		    		if (param.getName().equals("serviceDisabledTxt")) {
		    			serviceDisabledTxt = param.getValue();
		    		} else
		    		if (param.getName().equals("serviceUnavailableTxt")) {
		    			serviceUnavailableTxt = param.getValue();
		    		} else
		    		if (param.getName().equals("serviceDisabledPhotoTxt")) {
		    			serviceDisabledPhotoTxt = param.getValue();
		    		} else
		    		if (param.getName().equals("serviceUnavailablePhotoTxt")) {
		    			serviceUnavailablePhotoTxt = param.getValue();
		    		}
	    		} catch (Exception e) {}
	    	}
    	
    	} catch (Exception e) {}
    }
    
    /**
     * Same parsing as initPreviewParameters, but only the crop rectangle is set, again keeping old
     * values for missing or non-numeric keys.
     */
    public void initCaptureParameters(String url) {
    	
    	try {
		
	    	List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), "UTF-8");
	    	
	    	for (NameValuePair param : params) {
	    		
	    		try {
	    			if (param.getName().equals("x")) {
		    			crop_x = Integer.parseInt(param.getValue());
		    		} else if (param.getName().equals("y")) {
		    			crop_y = Integer.parseInt(param.getValue());
		    		} else if (param.getName().equals("width")) {
		    			crop_width = Integer.parseInt(param.getValue());
		    		} else if (param.getName().equals("height")) {
		    			crop_height = Integer.parseInt(param.getValue());
		    		}
	    		} catch (Exception e) {}
	    	}
    	
    	} catch (Exception e) {}
    }
    
    /**
     * Resets every share field before parsing, so keys absent from this URL do not carry over from
     * an earlier share. fanPageID ends as "" and postToUs as "n" unless given. For a duplicate key
     * the last occurrence wins, and network and postToUs are lowercased so "Facebook" matches
     * "facebook".
     */
    public void initShareParameters(String url) {
    	
    	share_network = "";
    	share_text = "";
    	share_hashtags = "";
    	share_url = "";
    	share_subject = "";
    	share_body = "";
    	fanPageID = "";
		postToUs = "n";
		loadingTxt = "";
		uploadSuccessTxt = "";
		uploadFailureTxt = "";
		serviceDisabledTxt = "";
		serviceUnavailableTxt = "";
		saveSuccessTxt = "";
		saveFailureTxt = "";
		serviceDisabledPhotoTxt = "";
		serviceUnavailablePhotoTxt = "";
    	
    	try {
		
	    	List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), "UTF-8");
	    	
	    	for (NameValuePair param : params) {

	    		try {
	    			if (param.getName().equals("network")) {
	    				share_network = param.getValue().toLowerCase();
	    			} else if (param.getName().equals("text")) {
	    				share_text = param.getValue();
	    			} else if (param.getName().equals("hashtags")) {
	    				share_hashtags = param.getValue();
	    			} else if (param.getName().equals("url")) {
	    				share_url = param.getValue();
	    			} else if (param.getName().equals("subject")) {
	    				share_subject = param.getValue();
	    			} else if (param.getName().equals("body")) {
	    				share_body = param.getValue();
	    			} else if (param.getName().equals("fbFanPageID")) {
	    				fanPageID = param.getValue();
	    			} else if (param.getName().equals("postToUs")) {
	    				postToUs = param.getValue().toLowerCase();
	    			} else if (param.getName().equals("loadingTxt")) {
	    				loadingTxt = param.getValue();
	    			} else if (param.getName().equals("uploadSuccessTxt")) {
	    				uploadSuccessTxt = param.getValue();
	    			} else if (param.getName().equals("uploadFailureTxt")) {
	    				uploadFailureTxt = param.getValue();
	    			} else if (param.getName().equals("serviceDisabledTxt")) {
	    				serviceDisabledTxt = param.getValue();
	    			} else if (param.getName().equals("serviceUnavailableTxt")) {
	    				serviceUnavailableTxt = param.getValue();
	    			} else if (param.getName().equals("saveSuccessTxt")) {
	    				saveSuccessTxt = param.getValue();
	    			} else if (param.getName().equals("saveFailureTxt")) {
	    				saveFailureTxt = param.getValue();
	    			} else if (param.getName().equals("serviceDisabledPhotoTxt")) {
	    				serviceDisabledPhotoTxt = param.getValue();
	    			} else
	    		    if (param.getName().equals("serviceUnavailablePhotoTxt")) {
	    		    	serviceUnavailablePhotoTxt = param.getValue();
	    		    }
	    		} catch (Exception e) {}
	    	}
    	
    	} catch (Exception e) {}
    }
    
    /**
     * Reports the outcome and resets MediaLoginTimeStamp to 0, undoing the stamp taken in
     * SharePhoto.
     */
    private void showPublishResult(boolean result) {

    	if (onSelfieRedirectResponse != null) OnFinish(result);
    	
    	Config.MediaLoginTimeStamp = 0;
    }
    
    private void showStartPublish() {
    	
    	if (onSelfieRedirectResponse != null) OnUploading();
    }
    
	/**
	 * Must run in the activity's onCreate before the other lifecycle forwarders. It builds the
	 * callback URL and the bundle key from APPKEY, and on re-creation restores pendingAction from
	 * the name that onSaveInstanceState stored.
	 */
	public static void onCreate(Activity activity, Bundle savedInstanceState, String APPKEY) {
        uiHelper = new UiLifecycleHelper(activity, null);
        uiHelper.onCreate(savedInstanceState);
        TWITTER_CALLBACK_URL = "oauth://"+APPKEY;
        PENDING_ACTION_BUNDLE_KEY = APPKEY + "PixelFacebookAPI:PENDING";

        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            pendingAction = PendingAction.valueOf(name);
        }
    }

	public static void onResume() {
        if (uiHelper != null) uiHelper.onResume();        
    }
 
    /**
     * The pending action is saved only when a helper exists, using the key built in onCreate.
     */
    public static void onSaveInstanceState(Bundle outState) {
        if (uiHelper != null) {
        	uiHelper.onSaveInstanceState(outState);
            outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
        }
    }
    
    /**
     * Request code 2888 completes the file chooser that CustomWebChromeClient holds. A cancelled
     * result passes null so the chooser is still answered, and the callback is cleared so the next
     * chooser starts fresh. Every result is then also forwarded to the Facebook helper, so login
     * results still reach the session.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	if (requestCode == 2888) {
            if (null == CustomWebChromeClient.mUploadMessage) return;

            Uri result = null;

            try {
            	if (resultCode != Activity.RESULT_OK) result = null;
            	else {
                    // fall back to the captured image URI when the intent is null
                    result = data == null ? CustomWebChromeClient.mCapturedImageURI : data.getData();
                }
            } catch (Exception e) {}
    
            // onReceiveValue is called even when result is null, so a cancelled or failed pick is
            // still reported.
            CustomWebChromeClient.mUploadMessage.onReceiveValue(result);
            CustomWebChromeClient.mUploadMessage = null;
       	}
    	
    	if (uiHelper != null)
    		uiHelper.onActivityResult(requestCode, resultCode, data);
    }
 
    public static void onPause() {
        if (uiHelper != null) uiHelper.onPause();
    }
 
    /**
     * Also recycles the shared bitmap, so a later share needs setShareImage again.
     */
    public static void onDestroy() {
        if (uiHelper != null) uiHelper.onDestroy();
        recycleBitmap();
    }
    
    /**
     * Closes any active session and clears its token, so every share asks for a fresh login. The
     * exception is swallowed when there is no active session. Once the new session opens, the
     * callback starts the photo post.
     */
    public void loginFaceBook() {

    	try {
    		Session.getActiveSession().closeAndClearTokenInformation();
        } catch (Exception e) {
        }

        Session.openActiveSession((Activity)this.context, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (session.isOpened()) {
            		facebookPerformPublishPhoto(context, PendingAction.POST_PHOTO);
                }
            }
        });
    }
    
	public static void setUIHelper(UiLifecycleHelper uiHelper) {
		SocialMediaUtil.uiHelper = uiHelper;
	}
    
    /**
     * Posts the bitmap as "source" to the Graph path fanPageID + "/photos", for example
     * "me/photos" for the user's own timeline. The completion callback reports true through
     * showPublishResult. showStartPublish runs right after the request is queued.
     */
    public void facebookPostPhoto() {
    	
    	if (fanPageID.equals("") || share_network.equals("facebook")) fanPageID = "me";
        
        Bundle parameters = new Bundle();
        parameters.putParcelable("source", image);
        parameters.putString("message", share_text + " "+share_hashtags + " " +share_url);

        Request request = new Request(Session.getActiveSession(), fanPageID + "/photos", 
                                       parameters, HttpMethod.POST, new Request.Callback() {

                    public void onCompleted(Response response) {
                    		showPublishResult(true);
                    }
                });

        request.executeAsync();
        
        showStartPublish();
    }
    
    private boolean hasFacebookPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("publish_actions");
    }
    
    /**
     * Stores the action before checking permissions, so that after requestNewPublishPermissions
     * succeeds, onFacebookSessionStateChange can run it. If there is no open session, the action
     * just stays pending.
     */
    public void facebookPerformPublishPhoto(Context context, PendingAction action) {	    	
        	
    	Session session = Session.getActiveSession();
    	pendingAction = action;
    
        if (session != null && session.isOpened()) {
            // We need to get new permissions, then complete the action when we get called back.
            if (hasFacebookPublishPermission())	facebookHandlePendingAction();
            else session.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity)context, Arrays.asList("publish_actions")));
        }
    }
                
    /**
     * A cancelled or refused authorization drops any pending action. A token update (which
     * includes a newly granted permission) runs it.
     */
    public void onFacebookSessionStateChange(Session session, SessionState state, Exception exception) {
    	
        if (pendingAction != PendingAction.NONE &&
        		(exception instanceof FacebookOperationCanceledException ||
        				exception instanceof FacebookAuthorizationException)) {
                pendingAction = PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
        	facebookHandlePendingAction();
        }
    }
    
    /**
     * The pending action is cleared before it runs, so a second token update cannot post the photo
     * twice.
     */
    public void facebookHandlePendingAction() {
    	
        PendingAction previouslyPendingAction = pendingAction;

        pendingAction = PendingAction.NONE;
        
        switch (previouslyPendingAction) {            
            case POST_PHOTO:
            	facebookPostPhoto();
            	break;
            default: 
            	break;
        }
    }
    
    /**
     * Builds the API from weibo_appkey, and only sends when registerApp succeeds. When the Weibo
     * app is missing, a download listener is registered whose cancel does nothing.
     */
    public void loginWeibo() {
    	
    	mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(SocialMediaUtil.context, weibo_appkey);
    	
    	boolean isSupport = mWeiboShareAPI.registerApp();
    	
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				@Override
				public void onCancel() {}
			});
		}

    	if ( isSupport ) {
    		WeiboSendMultiMessage();
    	} else {
    		Config.LogDebug("SocialMediaUtil", "loginWeibo Error");
    	}
    }
    
    /**
     * Sends the combined share text and the bitmap in one multi-message request.
     */
    private void WeiboSendMultiMessage() {

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		ImageObject imageObject = new ImageObject();

		textObject.text = share_text + " " +share_hashtags + " " +share_url;
		imageObject.setImageObject(image);
		weiboMessage.textObject = textObject;
		weiboMessage.imageObject = imageObject;		

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(request);
	}
    
    /**
     * First half of the Twitter flow: keeps the current intent and fetches a request token in the
     * background; setTwitterVerifier finishes the post.
     */
    public void loginTwitter() {
    	
    	twitterBackIntent = ((Activity)context).getIntent();
    	
	    new TwitterAuthenticateTask().execute();
    }
    

    /**
     * Second half of the Twitter flow, called with the oauth verifier. An empty verifier is
     * ignored; otherwise the static context is replaced and the post starts in the background
     * while OnUploading is reported.
     */
    public void setTwitterVerifier(Context context, String twitter_verifier) {
    	
		if ( !twitter_verifier.equals("")) {
			
	    	SocialMediaUtil.context = context;
	    	new TwitterGetAccessTokenTask().execute(twitter_verifier);
	    	showStartPublish();
		}
	}
	
	/**
	 * doInBackground resets the shared TwitterUtil and gets a request token. onPostExecute opens
	 * its authentication URL in a browser, or reports failure when no token came back.
	 */
	class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {

		@Override
		protected void onPostExecute(RequestToken requestToken) {
			if (requestToken == null) {
				showPublishResult(false);
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL()));
			((Activity)context).startActivity(intent);
		}

		@Override
		protected RequestToken doInBackground(String... params) {
			TwitterUtil.getInstance().reset();
			return TwitterUtil.getInstance().getRequestToken();
		}
	}
	
	/**
	 * Reuses the request token held by the TwitterUtil singleton from the authenticate step. It
	 * exchanges the verifier for an access token, then posts the share text with the bitmap.
	 * onPostExecute reports the boolean result.
	 */
	class TwitterGetAccessTokenTask extends AsyncTask<String, String, Boolean> {
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			if (result) {
				showPublishResult(true);
			} else {
				showPublishResult(false);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			Twitter twitter = TwitterUtil.getInstance().getTwitter();
			RequestToken requestToken = TwitterUtil.getInstance().getRequestToken();
			
			boolean result = false;

			// A blank or whitespace-only verifier skips the exchange and reports false.
			if ( isNotNullNotEmptyNotWhiteSpace(params[0]) ) {				
				try {
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, params[0]);
					twitter.setOAuthAccessToken(accessToken);
					
					StatusUpdate status = new StatusUpdate(share_text + " " +share_hashtags + " " +share_url);
					status.setMedia(bitmap2file(image));
			        twitter.updateStatus(status);
			        result = true;
				} catch (TwitterException e) {
					result = false;
				}
			}
			
			return result;
		}
		
		
		@SuppressLint("NewApi")
	    public boolean isNotNullNotEmptyNotWhiteSpace(String string) {
	        return (string != null && !string.isEmpty() && !string.trim().isEmpty());
	    }
		
		/**
		 * Writes the bitmap as JPEG at quality 80 to one fixed cache file, overwriting it on each
		 * call. The File is returned even when writing fails.
		 */
		public File bitmap2file(Bitmap bitmap) {
			File file = new File(context.getCacheDir(), "TwitterTempFile");
			try {
				file.createNewFile();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				byte[] bitmapdata = bos.toByteArray();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(bitmapdata);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return file;
		}
    }
	
	@SuppressLint("NewApi")
	private String saveImageFile(String imgName) {
		String saveDir = Environment.getExternalStorageDirectory() + "/PixelPreCache/";
		String savePath = saveDir + imgName;
		Commons._dirChecker(Environment.getExternalStorageDirectory() + "/PixelPreCache/");
		File image = new File(Environment.getExternalStorageDirectory() + "/PixelPreCache/" + imgName);
        image.delete();
		
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(image);
			selfie_width = this.image.getWidth();
			selfie_height = this.image.getHeight();
			
			// large bitmaps are saved with stronger compression
			double filesize = this.image.getByteCount() / 1E7; 
			int compression_value = 100;
			if ( filesize > 1 )	{
				compression_value = 70;
			}
			
			this.image.compress(Bitmap.CompressFormat.JPEG, compression_value, outStream);
            outStream.flush();
            outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return savePath;
	}
	
	private void startSharingtoInstagram(Commons.Language language) {
		
		String savePath = saveImageFile("instagram.jpeg");
		if (savePath == null) return;
		Uri imgPath = Uri.parse("file://" + savePath);
		
        if (Instagram_appInstalledOrNot()){
        	shareInstagram(imgPath);
                
        } else {

			String msg = language.SELFIE_serviceUnavailableTxt;
			if ( !serviceUnavailableTxt.equals("") ) msg = serviceUnavailableTxt;

			Toast.makeText(context, msg, 1).show();
        }
	}
	
	/**
	 * Setting the package sends the intent straight to Instagram, so no app chooser appears.
	 */
	private void shareInstagram(Uri uri){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setPackage("com.instagram.android");
        context.startActivity(shareIntent);
    }
	
	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
	 * maps to false.
	 */
	private boolean Instagram_appInstalledOrNot() {
        boolean app_installed = false;
        String uri = "com.instagram.android";
        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(uri, 0);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
   }

	/**
	 * Offers the image URI to any app that accepts ACTION_SEND with this type, through a chooser
	 * titled "Send mail...".
	 */
	private void shareViaEmail(Uri uri) {

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("application/image");
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
   }
	
	@SuppressLint("NewApi")
	public void SnapSelfieUpload(int delay) {
		
		if (onSelfieRedirectResponse != null) OnUploading();
	    if (Build.VERSION.SDK_INT > 9) {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    }
	    
	    Handler handler = new Handler();

	    handler.postDelayed(new Runnable() {
			
	        @Override
	        public void run() {
	        	
			    String charset = "UTF-8";
				
				String savePath = saveImageFile("image.jpg");
				// A failed save ends the share with OnFinish(false) and makes no request.
				if (savePath == null) {
					if (onSelfieRedirectResponse != null) OnFinish(false);
					return;
				}
				File uploadFile1 = new File(savePath);
				
				try {
					
					MultipartUtility multipart = new MultipartUtility("http://selfie.upload-service.example/api/snap/1/", charset);
			        multipart.addHeaderField("User-Agent", "androidsdk");
			        
			        multipart.addFormField("width", String.valueOf(selfie_width));
			        multipart.addFormField("height", String.valueOf(selfie_height));
			        multipart.addFormField("bannerid", String.valueOf(bannerid));
			        multipart.addFilePart("file", uploadFile1);
			        
			        multipart.setOnHttpPostListener(new MultipartUtility.OnHttpPostListener() {                 
	                    @Override
	                    public void onFinish(String Response) {
	                    	Config.LogDebug("HTTP Post Response: ", Response);
	                    	
	                    	try {
				        		JSONObject json = new JSONObject(Response);
				        		if(json.getString("return").equals("success")) {
				        			String redirectAddress = json.getString("redirect");
				        			if (onSelfieRedirectResponse != null) OnFinish(true);
				        			if (redirectAddress != null && !redirectAddress.equals(""))
				        			{
				        				if (onSelfieRedirectResponse != null) OnRedirect(redirectAddress);
				        			}
				        		} else {
				        			if (onSelfieRedirectResponse != null) OnFinish(false);
				        		}
								
							} catch (JSONException e) {
								e.printStackTrace();
								if (onSelfieRedirectResponse != null) OnFinish(false);
							}
	                    }

	                    @Override
	                    public void onFail(Exception ex) {
	                    	if (onSelfieRedirectResponse != null) OnFinish(false);
	                    }
			        });
			        
	                multipart.finish(); // response from server.

	                
	            } catch (IOException ex) {
	                System.err.println(ex);
	            }
	            
	        }
	    }, delay);
    }
	
	@SuppressLint("NewApi")
	public void SnapFBSelfieUpload(int delay) {
		
	    if (Build.VERSION.SDK_INT > 9) {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    }
	    
	    Handler handler = new Handler();

	    handler.postDelayed(new Runnable() {
			
	        @Override
	        public void run() {
	        	
			    String charset = "UTF-8";
				
				String savePath = saveImageFile("image.jpg");
				// A failed save just skips the upload, with no callback.
				if (savePath == null) return;
				File uploadFile1 = new File(savePath);
				
				try {
					
					MultipartUtility multipart = new MultipartUtility("http://selfie.upload-service.example/api/fb/1/", charset);
			        multipart.addHeaderField("User-Agent", "androidsdk");
			        
			        multipart.addFormField("width", String.valueOf(selfie_width));
			        multipart.addFormField("height", String.valueOf(selfie_height));
			        multipart.addFormField("bannerid", String.valueOf(bannerid));
			        multipart.addFilePart("file", uploadFile1);
			        
			        multipart.setOnHttpPostListener(new MultipartUtility.OnHttpPostListener() {                 
	                    @Override
	                    public void onFinish(String Response) {
	                    	Config.LogDebug("HTTP Post Response", Response);
	                    }

	                    @Override
	                    public void onFail(Exception ex) {
	                    }
			        });
			        
	                multipart.finish(); // response from server.

	                
	            } catch (IOException ex) {
	                System.err.println(ex);
	            }
	            
	        }
	    }, delay);
    }

	
	/**
	 * Needs both the write-storage permission and a bitmap. The success toast shows before
	 * MediaStore inserts the image, with share_subject as title and share_text as description.
	 * Otherwise the failure toast shows, using saveFailureTxt when it is set.
	 */
	public void saveImagetoGallery(Context mctx, Commons.Language language) {
        
        if (Commons.checkGrantedPermission(mctx, "android.permission.WRITE_EXTERNAL_STORAGE") && image != null) {
        	
			String msg = language.SELFIE_SAVE_TO_GALLERY;
			if ( !saveSuccessTxt.equals("") ) msg = saveSuccessTxt;
			
            Toast.makeText(mctx, msg, 1).show();
        	
            String title = share_subject;
            String desc = share_text;
            
            if ( title == null ) title = "";
            if ( desc == null ) desc = "";
            
            MediaStore.Images.Media.insertImage(mctx.getContentResolver(), image, title, desc);
        
        } else {
            Config.LogDebug("Selfie Problem:", "Permission not granted => Commons.write_ext_storage");
            String msg = language.SELFIE_UNABLE_SAVE_TO_GALLLERY;
			if ( saveFailureTxt != null && !saveFailureTxt.equals("") ) msg = saveFailureTxt;
            Toast.makeText(mctx, msg, 1).show();
        }
    }
	
	/**
	 * Recycles and nulls the shared bitmap, then asks for a garbage collection. Afterwards
	 * SharePhoto does nothing and saveImagetoGallery shows its failure message until a new image
	 * is set.
	 */
	public static void recycleBitmap()
    {
		if (image != null)
        {
			if (image != null) {
				image.recycle();
				image = null;
			}
			System.gc();
        }
    }
}
