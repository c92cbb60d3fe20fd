/*
 * WebView that rewrites site addresses before loading them and hands links to other hosts to other
 * apps. loadUrl turns subscription addresses into a request carrying the stored user name,
 * password and language as query parameters. For other site addresses it replaces the second path
 * segment with a code for the app's current language. Any other URL, or any exception while
 * rewriting, loads unchanged. Link taps on the exact site host notify an optional listener and
 * load in place; other hosts open through an ACTION_VIEW intent.
 */
package air.cn.daydaycook.mobile;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class Webview_auto_login extends WebView{

	private Context context;
	private String username;
	private String password;
	private String language;
	private InURLReachListener inURLReachListener;
	
	public Webview_auto_login(Context context, String username, String password, String language) {
		super(context);
		this.context = context;
		this.username = username;
		this.password = password;
		this.language = language;
		setting(context);
	}

	@Override
	public void loadUrl(String url) {
		// subscription url: send with username, password and language
		// other site url: transfer to specific language url and fire request
		// any other url, or any error: normal access

		if(url != null)
			try {
				// Both checks match case-insensitively anywhere in the string, and the
				// subscription check comes first because its address also contains the general
				// site prefix.
				if( url.toLowerCase().contains(
						"http://cn1.recipes.example/subscription/web")){
					// Each value is URL-encoded, and the incoming URL's own path and query are
					// dropped.
					String destinationString = "username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&language=" + Uri.encode(language);
					super.loadUrl( "http://cn1.recipes.example" + "/subscription/web/index.php?".concat(destinationString));
					return;
				}else if(url.toLowerCase().contains("http://cn1.recipes.example/")){
					DayDayCook ddc = (DayDayCook) context.getApplicationContext();
					String regURL = "";
					String[] urlSegment = url.split("/");
					for(int i = 0; i < urlSegment.length; i++){
						if(i == 4)
							regURL += (ddc.get_global_language().equals("en")) ? "1".concat("/") : (ddc.get_global_language().equals("sc")) ? "3".concat("/") : "2".concat("/");
						else{
							regURL += urlSegment[i];
							// No slash is added after the last segment, so a URL with fewer than
							// five parts is rebuilt unchanged.
							regURL += (i != urlSegment.length-1) ? "/":"";
						}
					}
						
					super.loadUrl(regURL);
					return;
				}
			} catch (Exception e) {
				Log.e("Url expectation error",e.toString());
			}
		super.loadUrl(url);
	}

	private class MyJavaScriptInterface{
        @JavascriptInterface
        public void processHTML(String html){
        	Log.w("HTML",html);
        }
    }
	private void setting(Context context) {
		final Context fContext = context;
		WebViewClient mWebViewClient = new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean returnValue;
				// The host must match exactly, so a subdomain, or a link with no parsable host,
				// takes the external route.
				if("cn1.recipes.example".equals(Uri.parse(url).getHost())){
					if(inURLReachListener != null)
			        	inURLReachListener.InURLReach(url);
					// The base client returns false here, so the WebView loads the link itself.
					returnValue = super.shouldOverrideUrlLoading(view, url);
				}else{
		        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		            try {
		            	fContext.startActivity(intent);
		            } catch (ActivityNotFoundException e) {
		            	Log.e("No activity for url", e.toString());
		            }
		            // Returns true even when no app can open the link, so the WebView never loads
		            // it itself.
		            returnValue = true;
				}
				return returnValue;
			}
			
		};

		this.setWebViewClient(mWebViewClient);
		this.getSettings().setJavaScriptEnabled(true);
		// Page scripts can log HTML through processHTML under the name HTMLOUT.
		this.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
	}
	
	public interface InURLReachListener{
		public void InURLReach(String url);
	}
	
	public void setInURLReachListener(InURLReachListener inURLReachListener){
		this.inURLReachListener = inURLReachListener;
	}
}
