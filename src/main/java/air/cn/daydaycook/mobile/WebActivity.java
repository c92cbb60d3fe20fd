/*
 * Shows a web page in an auto-login web view sized to the screen, under a custom action bar with a
 * back icon and a language-dependent back label that closes the activity. The page URL comes from
 * the starting intent under WebActivityUrlStringTag and goes to the web view's loadUrl, which may
 * rewrite it. URL-reached events from the web view are relayed to a listener set on this activity.
 * JavaScript alerts appear as a native dialog, and page scripts can call two methods that show
 * short toasts.
 */
package air.cn.daydaycook.mobile;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class WebActivity extends Activity{

	public static final String WebActivityUrlStringTag = "WebActivityUrlTag";
	
	private Webview_auto_login webView;
	private InURLReachListener inURLReachListener;
	
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setting action bar property
		ActionBar actionBar = getActionBar();
		DayDayCook ddc = (DayDayCook) getApplicationContext();
		win_size_getter wsg = new win_size_getter(this);
		// Without an action bar, none of the back controls are built.
		if(actionBar != null){
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			
			RelativeLayout actionBarLayout = new RelativeLayout(this);
			actionBarLayout.setBackgroundColor(Color.TRANSPARENT | 0xffe66156);
			actionBarLayout.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, 
									ViewGroup.LayoutParams.MATCH_PARENT));
			actionBar.setCustomView(actionBarLayout);
			
			LinearLayout Container = new LinearLayout(this);
			Container.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams ContainerLayOut = new RelativeLayout.LayoutParams(
													ViewGroup.LayoutParams.WRAP_CONTENT, 
													ViewGroup.LayoutParams.MATCH_PARENT);
			ContainerLayOut.addRule(RelativeLayout.CENTER_VERTICAL);
			// Pins the icon and label to the start edge, centred vertically.
			ContainerLayOut.addRule(RelativeLayout.ALIGN_PARENT_START);
			Container.setLayoutParams(ContainerLayOut);
			actionBarLayout.addView(Container);
			
			
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.back_icon);
			LinearLayout.LayoutParams imageViewLayOut = new LinearLayout.LayoutParams(
														ViewGroup.LayoutParams.WRAP_CONTENT, 
														ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(imageViewLayOut);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Container.addView(imageView);
			
			
			TextView backText = new TextView(this);
			backText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// A limit of -1 makes the marquee repeat indefinitely.
			backText.setMarqueeRepeatLimit(-1);
			backText.setHorizontallyScrolling(true);
			backText.setPadding(10, 10, 10, 10);
			backText.setGravity(Gravity.CENTER);
			backText.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Large);
			backText.setTextColor(Color.WHITE);
			// The code "en" gives "Back", "sc" gets its own label, and every other code, unknown
			// ones included, gets the remaining label.
			if(ddc.get_global_language().equals("en"))
				backText.setText("Back");
			else if(ddc.get_global_language().equals("sc"))
				backText.setText("上一页");
			else
				backText.setText("上一頁");
			LinearLayout.LayoutParams backLayOut = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
			backText.setLayoutParams(backLayOut);
			// Only the text finishes the activity; the icon has no click handler.
			backText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			Container.addView(backText);
		}
		// Null if the intent carries no such extra.
		String urlString = getIntent().getStringExtra(WebActivityUrlStringTag);
		
		
		// setting webView property
		webView = new Webview_auto_login(WebActivity.this, ddc.get_userName(),
				ddc.get_password(), ddc.get_global_language());
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
										wsg.get_screen_width(),
										wsg.get_screen_height());
		rl.setMargins(0, 0, 0, 0);
		webView.setLayoutParams(rl);
		// Loaded before the client settings below are applied; the rewrite rules in
		// Webview_auto_login decide the address actually requested.
		webView.loadUrl(urlString);
		// The activity's own listener is read when each event fires, so a listener set after
		// onCreate still receives events.
		webView.setInURLReachListener(new Webview_auto_login.InURLReachListener() {
			
			@Override
			public void InURLReach(String url) {
				if(inURLReachListener != null)
					inURLReachListener.inURLReach(url);
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes JsObject to page scripts under the name javascriptInterface.
		webView.addJavascriptInterface(new JsObject(), "javascriptInterface");
		
		
		
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		
		webView.setWebChromeClient(new WebChromeClient(){
			
			 // Returning true marks the alert as handled. The page waits until OK calls confirm,
			 // and since the dialog can't be cancelled, OK is the only way out.
			 @Override  
			    public boolean onJsAlert(WebView view, String url, String message,  
			            final JsResult result)  
			    {  
			        new AlertDialog.Builder(WebActivity.this)  
			                .setTitle("javaScript dialog")  
			                .setMessage(message)  
			                .setPositiveButton(android.R.string.ok,  
			            		new DialogInterface.OnClickListener() {  
			                        public void onClick(DialogInterface dialog, int which)  
			                        {  
			                            result.confirm();  
			                        }  
			                    })  
			                .setCancelable(false)  
			                .create()  
			                .show();  
			  
			        return true;  
			    }  
		});

		setContentView(webView);
	}

	
	@Override
	protected void onDestroy() {
		// Releases the web view before the activity itself is torn down.
		webView.destroy();
		super.onDestroy();
	}

	public interface InURLReachListener{
		public void inURLReach(String url);
	}
	
	public void setInURLReachListener(InURLReachListener inURLReachListener){
		this.inURLReachListener = inURLReachListener;
	}
	
	/**
	 * Only methods annotated with JavascriptInterface can be called from page scripts.
	 */
	class JsObject {
		@JavascriptInterface
		public void ajaxBegin() {	    
			Toast.makeText(WebActivity.this, "AJAX Start", Toast.LENGTH_SHORT).show();
		}
		
		@JavascriptInterface
		public void ajaxFinish() {
			Toast.makeText(WebActivity.this, "AJAX Finish", Toast.LENGTH_SHORT).show();
		}
	}
}
