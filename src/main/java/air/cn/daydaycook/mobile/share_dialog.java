/*
 * Builds a bottom-anchored share sheet whose rows send one piece of content (link, image URL,
 * title, subtitle and description) to Facebook, Twitter, Pinterest, Weibo and Weixin, plus a
 * Cancel row. Each constructor fills those fields, either keeping the built-in defaults or taking
 * the caller's values and building the link from a content type, the app language and an id.
 * onCreate then builds every row from the current field values and wires each row's click to its
 * platform's SDK or screen. For Facebook, the click uses the native share dialog when one can be
 * presented and otherwise falls back to publishFeedDialog and showFeedDialog, which use a web feed
 * dialog and a login session.
 */
package air.cn.daydaycook.mobile;

import air.cn.daydaycook.mobile.WBActivity.WBShareData;
import air.cn.daydaycook.mobile.hybrid.WeiXinShareButton;
import air.cn.daydaycook.mobile.weibo_community.WeiboShareActivity;
import air.cn.daydaycook.mobile.weixin_community.ShareInformation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pinterest.pinit.PinItButton;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.ByteArrayOutputStream;
import java.net.URL;

/**
 * A Dialog that must be created with an Activity context, because onCreate casts the context to
 * Activity for the Facebook helpers.
 */
class share_dialog extends Dialog {	
	
	private ImageLeftButton 	faceBook_button,
 								twitter_button,
 								pinterest_button,
 								weibo_button;
	private Button 				cancel_button;
	private String 				shareImagePath = "http://shop.cooking.example/images/logo.png",
								shareTitle 	= "HomeKitchen 家廚",
								shareSubtitle = "HomeKitchen 家廚",
								shareDecription = 	"家廚致力鼓勵新一代享受入廚之樂，我們提供數碼及傳統出版途徑，" +
													"並透過高質素的簡易食譜，與讀者分享傳統及新派中菜及亞洲菜菜譜。\n" +
													" HomeKitchen aims to inspire a young generation to cook and " +
													"enjoy both traditional and modern Asian recipes through a " +
													"variety of a distribution channels including digital and " +
													"traditional publishing with high quality and easy-to-follow recipes.",
								shareLink 	= "http://cn1.cooking.example/";
				
	/**
	 * Created in onCreate and used to track the native Facebook share dialog call, so it is null
	 * until the dialog has been shown.
	 */
	private UiLifecycleHelper uiLifecycleHelper;
	
	/**
	 * Read only when onCreate builds the Cancel row; the default 0 is a fully transparent ARGB
	 * colour.
	 */
	private int 				cancel_button_color = 0;
		
	private DayDayCook ddc;
	private Context context;
	
	private IWeiboShareAPI mWeiboShareAPI;

	protected share_dialog(Context input_context) {
		super(input_context, R.style.DialogSlideAnim);
		// The application object must be a DayDayCook instance, or this cast throws
		// ClassCastException.
		this.ddc = (DayDayCook) input_context.getApplicationContext();
		this.context = input_context;
	}
	
	protected share_dialog(Context input_context, String id, String type, String imagePath, String subtitle, String description) {
		super(input_context, R.style.DialogSlideAnim);
		this.ddc = (DayDayCook) input_context.getApplicationContext();
		this.context = input_context;
		
		// A null argument keeps the default value of that field.
		if(imagePath!=null){
			this.shareImagePath = imagePath;
		}
		// The subtitle argument goes into shareTitle; shareSubtitle keeps its default.
		if(subtitle!=null){
			this.shareTitle = subtitle;
		}
		if(description!=null){
			this.shareDecription = description;
		}
		
		String tempUrl = "";
		// type must not be null. Checks run in this order, so a type containing both "premium" and
		// "recipe" gets the premium (empty) segment, and a type matching nothing also keeps the
		// empty segment.
		if(type.toLowerCase().contains("premium")){
			tempUrl = "";
		} else if(type.toLowerCase().contains("gallery")){
			tempUrl = "gallery";
		} else if(type.toLowerCase().contains("recipe")){
			tempUrl = "recipe";
		} else if(type.toLowerCase().contains("video")){
			tempUrl = "video";
		}
		
		// Example: type "Recipe", language "en" and id "42" give the base address followed by
		// "recipe/en/details/42/index.html".
		this.shareLink = "http://cn1.cooking.example/"+tempUrl+"/"+ddc.get_global_language()+"/details/"+id+"/index.html";
	}
	
	public void dismiss(){
		super.dismiss();
	}
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		uiLifecycleHelper = new UiLifecycleHelper((Activity) context, null);
		uiLifecycleHelper.onCreate(savedInstanceState);
		new win_size_getter(context);
		LinearLayout button_container = new LinearLayout(context);
		RelativeLayout.LayoutParams button_container_LayoutParams;
		button_container_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		button_container_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		button_container.setLayoutParams(button_container_LayoutParams);
		button_container.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams 	faceBook_button_LayoutParams,
									twitter_button_button_LayoutParams,
									pinterest_button_LayoutParams,
									weibo_button_LayoutParams,
									Cancel_button_LayoutParams;
		// Every row is one tenth of the value from get_screen_height, floored to whole pixels; for
		// example, 1920 gives 192.
		double each_button_height = new win_size_getter(context).get_screen_height()/10.0;
		faceBook_button = new ImageLeftButton(context, R.drawable.share_facebook, "Facebook", (int) Math.floor(each_button_height));
		faceBook_button_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) Math.floor(each_button_height));
		// A 1-pixel bottom margin separates each row from the next one.
		faceBook_button_LayoutParams.setMargins(0, 0, 0, 1);
		faceBook_button.setLayoutParams(faceBook_button_LayoutParams);
		faceBook_button.setPadding(0, 0, 0, 0);
		faceBook_button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// When the native Facebook share dialog cannot be presented, the click falls back
				// to the web feed path.
				boolean canPresentShareDialog = FacebookDialog.canPresentShareDialog(context, 
						FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
		        if (canPresentShareDialog) {
					FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder((Activity) context)
		        		.setLink(shareLink)
		        		.setPicture(shareImagePath)
		        		.setCaption(shareTitle)
		        		.setDescription(shareDecription)
		        		.build();
		        	        // Registers the pending native-dialog call with the lifecycle helper
		        	        // created at the start of onCreate.
		        	        uiLifecycleHelper.trackPendingDialogCall(shareDialog.present());
		        } else {
		        	publishFeedDialog();
		        }
			}
		});
		twitter_button = new ImageLeftButton(context, R.drawable.share_twitter, "Twitter", (int) Math.floor(each_button_height));
		twitter_button_button_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) Math.floor(each_button_height));
		twitter_button_button_LayoutParams.setMargins(0, 0, 0, 1);
		twitter_button.setLayoutParams(twitter_button_button_LayoutParams);
		twitter_button.setPadding(0, 0, 0, 0);
		// The PinItButton is embedded inside the row and carries the image URL, link and
		// description for the pin.
		final PinItButton pinItButton = new PinItButton(context);
		pinItButton.setImageResource(R.drawable.share_pinterest);
		pinItButton.setImageUrl(shareImagePath);
		pinItButton.setUrl(shareLink);
		pinItButton.setContentDescription(shareDecription);
		pinterest_button = new ImageLeftButton(context, pinItButton, "Pinterest", (int) Math.floor(each_button_height));
		pinterest_button_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) Math.floor(each_button_height));
		pinterest_button_LayoutParams.setMargins(0, 0, 0, 1);
		pinterest_button.setLayoutParams(pinterest_button_LayoutParams);
		pinterest_button.setPadding(0, 0, 0, 0);
		pinterest_button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Forwarding the row click to the embedded PinItButton makes the whole row start
				// the pin, not just its icon.
				pinItButton.callOnClick();
			}
		});
		weibo_button = new ImageLeftButton(context, R.drawable.share_weibo, "Weibo", (int) Math.floor(each_button_height));
		weibo_button_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) Math.floor(each_button_height));
		weibo_button_LayoutParams.setMargins(0, 0, 0, 1);
		weibo_button.setLayoutParams(weibo_button_LayoutParams);
		weibo_button.setPadding(0, 0, 0, 0);
		new WBShareData(shareLink, shareImagePath, shareTitle, shareDecription); 
		// A single snapshot of the share fields, handed both to the Weibo screen and to the Weixin
		// row.
		final ShareInformation shareInformation = new ShareInformation(shareLink, shareImagePath, shareTitle,shareSubtitle, shareDecription);
		weibo_button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
					// 创建微博分享接口实例  
			 	mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");  
			 	// 获取微博客户端相关信息，如是否安装、支持SDK的版本  
			 	mWeiboShareAPI.isWeiboAppInstalled();  
			 	mWeiboShareAPI.getWeiboAppSupportAPI();  
			 	
					// Opens WeiboShareActivity with the shared content under the extra key
					// "WBShareInformation".
					Intent i = new Intent(context,WeiboShareActivity.class);
					i.putExtra("WBShareInformation", shareInformation);
			 	context.startActivity(i);
			}
		});
		twitter_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Loads the image asynchronously. Only a successful load reaches
				// onLoadingComplete, because no other listener callback is overridden, so a failed
				// load shows nothing.
				ImageLoader.getInstance().loadImage(shareImagePath, new SimpleImageLoadingListener(){
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						try{
					        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					        loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
					        // Saves the bitmap to the device's media store to get a content URI
					        // string that the tweet composer can attach.
					        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), loadedImage, "Title", null);
					        TweetComposer.Builder tweetComposer = new TweetComposer.Builder(context)
				        				.text(shareTitle)
				        				.url(new URL(shareLink))
				        				.image(Uri.parse(path));
					        tweetComposer.show();
						} catch (Exception e){
							Log.w("DDC twitter share", e.toString());
							// Text follows the app language: "en" gives English, "sc" gives
							// Simplified Chinese, and any other value gives Traditional Chinese.
							Toast.makeText(context.getApplicationContext(),	ddc.get_global_language().equals("en")?"Error posting story" :	ddc.get_global_language().equals("sc")?	"错误":	"錯誤",Toast.LENGTH_SHORT).show();
						}
				        super.onLoadingComplete(imageUri, view, loadedImage);
					}
				});
			}
		});
		// The Weixin row builds and handles its own click from shareInformation.
		WeiXinShareButton weiXinShareButton = new WeiXinShareButton(context, R.drawable.share_weixin, "Weixin", (int) Math.floor(each_button_height),shareInformation);
		cancel_button = new Button(context);
		Cancel_button_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) Math.floor(each_button_height));
		cancel_button.setLayoutParams(Cancel_button_LayoutParams);
		cancel_button.setPadding(0, 0, 0, 0);
		// Captured so the anonymous listener can dismiss this dialog.
		final Dialog dialog = this;
		cancel_button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Because the colour is read here, setCancelButtonColor takes effect only if it is called
		// before the dialog is first shown.
		cancel_button.setBackgroundColor(cancel_button_color);
		cancel_button.setText(ddc.get_global_language().equals("en")	?	"Cancel":ddc.get_global_language().equals("sc")?"取消":"取消");
		cancel_button.setTextColor(Color.WHITE);
		// Rows are stacked top to bottom in the order Facebook, Twitter, Pinterest, Weibo, Weixin,
		// Cancel.
		button_container.addView(faceBook_button);
		button_container.addView(twitter_button);
		button_container.addView(pinterest_button);
		button_container.addView(weibo_button);
		button_container.addView(weiXinShareButton);
		button_container.addView(cancel_button);
		// The RelativeLayout parent is what lets the ALIGN_PARENT_BOTTOM rule pin the rows to the
		// bottom.
		RelativeLayout container = new RelativeLayout(context);
		container.addView(button_container);
		ViewGroup.LayoutParams this_LayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(container,this_LayoutParams);
		// Makes the dialog window span the full width while its height fits the rows.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public void setCancelButtonColor(int color){
		cancel_button_color = color;
	}
	
	/**
	 * With an open active session the feed dialog is shown at once. Otherwise a login is started,
	 * and its callback only logs the outcome, so the feed dialog appears on a later tap.
	 */
	private void publishFeedDialog() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			showFeedDialog();
		} else {
			Session.openActiveSession((Activity) context, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState State, Exception Excpt) {
					if (State.isOpened()){
						Log.w("DDC fb session", "Opened");
					} else if (Excpt != null){
						Log.w("DDC fb session Excpt", Excpt.toString());
					} else if (State != null){
						Log.w("DDC fb session State", State.toString());
					} else {
						Log.w("DDC fb session err", "Unknown");
					}
				}
			});
		}
	}
	
	/**
	 * Posts through a web feed dialog, using shareSubtitle as the caption where the native dialog
	 * uses shareTitle, and relies on the active session that publishFeedDialog checks for. A
	 * returned post id means posted, no id and no error means cancelled, a cancel exception also
	 * means cancelled, and any other error shows an error toast.
	 */
	public void showFeedDialog() {
	    Bundle params = new Bundle();
	    params.putString("name", shareTitle);
	    params.putString("caption", shareSubtitle);
	    params.putString("description", shareDecription);
	    params.putString("link", shareLink);
	    params.putString("picture", shareImagePath);
	    WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(context,Session.getActiveSession(),params))
	    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
	      public void onComplete(Bundle values,FacebookException error) {
	        if (error == null) {
	          final String postId = values.getString("post_id");
	          if (postId != null) {
	            Toast.makeText(context, 	ddc.get_global_language().equals("en")?"Posted " :	ddc.get_global_language().equals("sc")?	"发布成功 ":	"發佈成功",Toast.LENGTH_SHORT).show();
	          } else {
	            Toast.makeText(context.getApplicationContext(),	ddc.get_global_language().equals("en")?"Publish cancelled " :	ddc.get_global_language().equals("sc")?	"发布取消 ":	"發佈取消",Toast.LENGTH_SHORT).show();
	          }
	        } else if (error instanceof FacebookOperationCanceledException) {
	          Toast.makeText(context.getApplicationContext(),	ddc.get_global_language().equals("en")?"Publish cancelled " :	ddc.get_global_language().equals("sc")?	"发布取消 ":	"發佈取消",Toast.LENGTH_SHORT).show();
	        } else {
	          Toast.makeText(context.getApplicationContext(),	ddc.get_global_language().equals("en")?"Error posting story" :	ddc.get_global_language().equals("sc")?	"错误":	"錯誤",Toast.LENGTH_SHORT).show();
	        }
	      }
	    }).build();
	    feedDialog.show();
	}
}
