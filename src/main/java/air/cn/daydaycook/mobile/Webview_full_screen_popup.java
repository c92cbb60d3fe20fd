/*
 * Shows a full-screen dialog holding a Webview_auto_login page with a close icon in its top end
 * corner. Credentials come from the constructor or, when absent, from the DayDayCook application
 * object at onCreate time. URL-reach events from the web view are passed on to an optional
 * listener set through setInURLReachListener. JavaScript alerts become native dialogs, and page
 * script can call JsObject to show toasts.
 */
package air.cn.daydaycook.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class Webview_full_screen_popup  extends Dialog {

	/**
	 * Used by every constructor that takes no theme argument.
	 */
	private static int theme = R.style.DialogSlideAnim;
	/**
	 * Loaded only when the context-only constructor is used.
	 */
	private String urlString = "http://www.mobile-app.example/";
	private Context context;
	private InURLReachListener inURLReachListener;
	/**
	 * Stays null unless a credential-taking constructor sets it, which makes onCreate fall back to
	 * the application's stored value.
	 */
	private String username;
	private String password;
	
	public Webview_full_screen_popup(Context context) {
		super(context , theme);
		this.context = context;

	}
	
	public Webview_full_screen_popup(Context context , String urlString) {
		super(context , theme);
		this.urlString = urlString;
		this.context = context;
	}
	
	/**
	 * The theme parameter shadows the static default, so this dialog uses the caller's style.
	 */
	public Webview_full_screen_popup(Context context , String urlString , int theme) {
		super(context , theme);
		this.urlString = urlString;
		this.context = context;
	}
	
	public Webview_full_screen_popup(Context context , String urlString , String username , String password) {
		super(context , theme);
		this.urlString = urlString;
		this.context = context;
		this.username = username;
		this.password = password;
	}
	
	public Webview_full_screen_popup(Context context , String urlString , String username , String password , int theme) {
		super(context , theme);
		this.urlString = urlString;
		this.context = context;
		this.username = username;
		this.password = password;
	}
	
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		win_size_getter wsg = new win_size_getter(context);
		DayDayCook ddc = (DayDayCook)context.getApplicationContext();
		// Each credential is checked on its own, so a caller can supply a username and still take
		// the stored password.
		Webview_auto_login webView = new Webview_auto_login(context , username != null ? username : ddc.get_userName() , password != null ? password : ddc.get_password() , ddc.get_global_language());
		// Width and height come from win_size_getter, so the page covers the whole screen rather
		// than wrapping its content.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(wsg.get_screen_width() , wsg.get_screen_height());
		rl.setMargins(0, 0, 0, 0);
		webView.setLayoutParams(rl);
		
		webView.loadUrl(urlString);
		// The field is read at each callback, so a listener set after show() still receives
		// events, and with none set the URL is dropped.
		webView.setInURLReachListener(new Webview_auto_login.InURLReachListener() {

			@Override
			public void InURLReach(String url) {
				if(inURLReachListener != null) {
					inURLReachListener.inURLReach(url);
				}
			}
			
		});
		webView.getSettings().setJavaScriptEnabled(true);
		// Page script reaches JsObject under this name, for example
		// javascriptInterface.ajaxBegin().
		webView.addJavascriptInterface(new JsObject(), "javascriptInterface");
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		
		webView.setWebChromeClient(new WebChromeClient() {
			// Returning true tells the WebView the alert is handled; the page stays blocked until
			// result.confirm() runs from OK, and setCancelable(false) keeps Back from closing it
			// without confirming.
			public boolean onJsAlert(WebView view , String url , final String message , final JsResult result) {
				new AlertDialog.Builder(context)
				.setTitle("javaScript dialog")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog , int which) {
						result.confirm();
					}
				})
				.setCancelable(false).create().show();
				
				return true;
			}
		});
		
		RelativeLayout container = new RelativeLayout(context);
		
		ImageView closeButton = new ImageView(context);
		closeButton.setImageResource(R.drawable.cancel_icon);
		RelativeLayout.LayoutParams closeButton_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeButton_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeButton_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		closeButton.setLayoutParams(closeButton_LayoutParams);
		closeButton.setPadding(20, 20, 20, 20);
		// The close icon is added after the web view, so it is drawn on top of the page.
		container.addView(webView);
		container.addView(closeButton);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(wsg.get_screen_width() , wsg.get_screen_height());
		fl.setMargins(0, 0, 0, 0);
		container.setLayoutParams(fl);
		container.setPadding(0, 0, 0, 0);
		// ARGB colour with alpha 0x44, a mostly transparent grey behind the page.
		container.setBackgroundColor(0x44999999);
		
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
		
		this.setContentView(container);
	}
	
	/**
	 * Receives the URLs reported by the inner web view's listener.
	 */
	public interface InURLReachListener {
		public void inURLReach(String url);
	}
	
	public void setInURLReachListener(InURLReachListener inURLReachListener) {
		this.inURLReachListener = inURLReachListener;
	}
	
	class JsObject {
	
	    @JavascriptInterface
	    public void ajaxBegin() {
	    	Toast.makeText(context, "AJAX Start", Toast.LENGTH_SHORT).show();
	    }
	 
	    @JavascriptInterface
	    public void ajaxFinish() {
	    	Toast.makeText(context,"AJAX Finish", Toast.LENGTH_SHORT).show();
	    }
	 
	}
	
}
