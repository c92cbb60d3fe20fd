/*
 * A WebView that plays a hosted video by loading a small HTML page holding one iframe, whose src
 * is the embed URL from VideoPathHelper. The constructor fixes the frame height from the given
 * width and enables JavaScript, storage and caching. It also installs a client that resizes the
 * iframe by script once the page finishes and passes load errors to the subclass's
 * onErrorReceiveHandling. Nothing loads until LoadVideo is called.
 */
package air.cn.daydaycook.mobile.Video_Handle.Video_Play_view.IframePlayer;

import air.cn.daydaycook.mobile.Video_Handle.VideoPathHelper;
import air.cn.daydaycook.mobile.hybrid.IframeChormeClient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class IframeVideoWebView extends WebView {
	private static final double VideoFrameRatio = 0.5625;	// 9 / 16 = 0.5625
	private static final int IFrameInterPadding = 50; // extra height added around the video frame
	
	private int FrameHeight;
	private String video_path;
	
	public IframeVideoWebView(Context context, int FrameWidthInPixel, String video_path) {
		super(context);
		this.video_path = video_path;
		
		// For example, a width of 360 gives ceil(202.5) + 50 = 253. The same value feeds the
		// iframe height attribute, the page-finished script and getFrameHeightInPixel.
		FrameHeight = (int) Math.ceil(FrameWidthInPixel * VideoFrameRatio) + IFrameInterPadding;
		setWebSetting();
		setWebViewClient(getWebViewClient_2());
		setWebChromeClient(getWebChromeClient_2());
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebSetting() {
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setUseWideViewPort(true);
	}
	
	private WebViewClient getWebViewClient_2() {
		WebViewClient webViewClient = new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// stretch the iframe to the computed frame height
				String JSString = "javascript: " +
					"document.getElementById('video_iframe').style.height = "+FrameHeight+";"
				;
				// Loading a javascript: URL runs the script in the current page instead of
				// navigating away.
				view.loadUrl(JSString);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Runs after the default handling so that the subclass can react, for example by
				// bringing back a cover.
				onErrorReceiveHandling(view, description, failingUrl);
			}
		};
		return webViewClient;
	}
	
	private WebChromeClient getWebChromeClient_2() {
		IframeChormeClient iframeChormeClient = new IframeChormeClient();
		return iframeChormeClient ;
	}
	
	public abstract void onErrorReceiveHandling(WebView view, String description, String failingUrl);
	
	public void LoadVideo(){
		String dimensionSetting = "width='100%'  height='"+String.valueOf(FrameHeight)+"' allowtransparency='false' allowfullscreen='false' scrolling='no' border='0' frameborder='0'";
		// The src is HTML-escaped so that quotes or ampersands in the embed URL cannot break out
		// of the single-quoted attribute.
		String iframeString = "<iframe id='video_iframe' " + dimensionSetting + " src='"+TextUtils.htmlEncode(VideoPathHelper.GetIFrameSrcPath(video_path))+"'></iframe>";
		Log.w("IframeVideoWebView return iframe string  : ", iframeString);
		// Renders the markup directly as the page. The iframe id must match the one the
		// page-finished script looks up.
		loadData(iframeString, "text/html", "utf-8");
	}
	
	public int getFrameHeightInPixel(){
		return FrameHeight;
	}

}
