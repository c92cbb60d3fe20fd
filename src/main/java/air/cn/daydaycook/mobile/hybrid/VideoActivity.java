/*
 * Activity that plays one video named by the VIDEO_SOURCE_CODE_TAG intent extra, with a close icon
 * in the top-right corner. onCreate picks the player by the first keyword found in the lower-cased
 * extra. For youku, youtube and tudou it builds an embed iframe and loads it into a
 * JavaScript-enabled WebView. For daydaycook it plays the extra as a URI in a VideoView. Anything
 * else, or a missing extra, shows a black "Video not found" page. The lifecycle overrides pause,
 * resume, save, restore and release whichever player field was set. The progress dialog is used
 * only on the VideoView path.
 */
package air.cn.daydaycook.mobile.hybrid;

import air.cn.daydaycook.mobile.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class VideoActivity extends Activity {
	/**
	 * After onCreate exactly one of these two fields is non-null, which is why every lifecycle
	 * method checks both.
	 */
	private WebView webView = null;
	private VideoView videoView = null;
	public ProgressDialog progressDialog;
	public static final String VIDEO_SOURCE_CODE_TAG = "VideoActivitySourceCode";
	private static final String youtubeCode = "QJeF4d2yURY";

	/**
	 * These values double as the lower-case keywords that onCreate searches for in the extra, and
	 * they are compared with equals.
	 */
	public static class AcceptedType {
		public static String YOUTUBE = "youtube";
		public static String YOUKO = "youku";
		public static String TUDOU = "tudou";
		public static String DAYDAYCOOK = "daydaycook";
	}

	private String parseHtmlIframeCode(String Type, String code) {
		// The code is HTML-escaped first, so quotes or ampersands in it are encoded before it goes
		// inside the single-quoted src attribute.
		code = TextUtils.htmlEncode(code);
		if (Type.equals(AcceptedType.YOUTUBE)) {
			return "<iframe style='border: 0; width: 100%; height: 95%; padding:0px; margin:0px' type='text/html' src='https://www.youtube.com/embed/" + code + "'></iframe>";
		} else if (Type.equals(AcceptedType.YOUKO)) {
			return "<iframe height=100% width=95% src='http://player.youku.com/embed/" + code
					+ "' style='border: 0; width: 100%; height: 95%; padding:0px; margin:0px' ></iframe>";
		} else if (Type.equals(AcceptedType.TUDOU)) {
			return "<iframe src='http://www.tudou.com/programs/view/html5embed.action?type=0&code=" + code
					+ "&lcode=&resourceId=0_06_05_99' style='border: 0; width: 100%; height: 95%; padding:0px; margin:0px'></iframe>";

		} else {
			// DAYDAYCOOK and unknown types yield an empty page. onCreate never calls this for
			// DAYDAYCOOK.
			return "";
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");
		progressDialog.setCancelable(false);
		// Hardware acceleration is enabled on the window, which WebView relies on to render
		// embedded HTML5 video.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		ViewGroup.LayoutParams main_LayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		RelativeLayout viewGroup = new RelativeLayout(this);
		viewGroup.setLayoutParams(main_LayoutParams);
		this.setContentView(viewGroup);

		ImageView closeButton = new ImageView(this);
		closeButton.setImageResource(R.drawable.cancel_icon);
		closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoActivity.this.finish();
			}
		});

		// The close icon sits in a wrap-content container pinned top-right. It is added after the
		// media view, so it draws above it.
		RelativeLayout imageContainer = new RelativeLayout(this);
		RelativeLayout.LayoutParams imageContainerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imageContainer.setLayoutParams(imageContainerLayoutParams);
		imageContainer.addView(closeButton);

		String code = this.getIntent().getStringExtra(VideoActivity.VIDEO_SOURCE_CODE_TAG);
		View mediaView;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// A missing or empty extra goes straight to the error page.
		if (code == null || code.isEmpty()) {
			webView = new ErrorWebView(this);
			webView.setLayoutParams(layoutParams);
			mediaView = webView;
		} else {
			String type = "";
			// The checks run in order and the first match wins. For example, an extra containing
			// both youtube and daydaycook is shown as a YouTube iframe.
			if (code.toLowerCase().contains(AcceptedType.YOUKO)) {
				type = AcceptedType.YOUKO;
			} else if (code.toLowerCase().contains(AcceptedType.YOUTUBE)) {
				type = AcceptedType.YOUTUBE;
			} else if (code.toLowerCase().contains(AcceptedType.TUDOU)) {
				type = AcceptedType.TUDOU;
			} else if (code.toLowerCase().contains(AcceptedType.DAYDAYCOOK)) {
				type = AcceptedType.DAYDAYCOOK;
			}
			if (type.equals(AcceptedType.DAYDAYCOOK)) {
				// The whole extra is used as the video URI. It is not reduced to an id.
				videoView = getVideoView(code);
				videoView.setLayoutParams(layoutParams);
				mediaView = videoView;
			} else if (!type.isEmpty()) {
				// VideoPathHelper reduces the extra to the provider's id. If it cannot, the id is
				// empty and the iframe points at the bare embed path.
				String html = parseHtmlIframeCode(type, VideoPathHelper.GetIFrameSrcCode(code));
				webView = new WebView(this);
				webView.setPadding(0, 0, 0, 0);
				webView.setLayoutParams(layoutParams);
				webView.setBackgroundColor(Color.BLACK);
				SettingWebView(webView);
				webView.setWebChromeClient(getWebChromeClient());
				webView.setWebViewClient(getWebViewClient());
				// The empty base and history URLs mean the iframe page has no origin URL of its
				// own.
				webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
				mediaView = webView;
			} else {
				webView = new ErrorWebView(this);
				webView.setLayoutParams(layoutParams);
				mediaView = webView;
			}

		}
		viewGroup.addView(mediaView);
		viewGroup.addView(imageContainer);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the activity at once, so the WebView's own history is never stepped back
			// through.
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			// pauseTimers is process-wide: it pauses JavaScript timers, layout and parsing for
			// every WebView, not only this one, and onResume resumes them.
			webView.pauseTimers();
		}
		if (videoView != null) {
			videoView.requestFocus();
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is torn down, so its window is not leaked.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.resumeTimers();
		}
		if (videoView != null) {
			videoView.requestFocus();
			videoView.resume();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (webView != null) {
			// The WebView's back/forward list goes into the same bundle. The VideoView's position
			// is not saved.
			webView.saveState(bundle);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (webView != null) {
			webView.restoreState(savedInstanceState);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void SettingWebView(WebView webSetting) {
		WebSettings webSettings = webSetting.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setSaveFormData(false);

		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webSettings.setLoadWithOverviewMode(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
	}

	private WebViewClient getWebViewClient() {

		WebViewClient we = new WebViewClient() {
			// The flag belongs to this client instance, so each WebView built here gets its own
			// single permitted navigation.
			boolean flag = true;

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// Only the first navigation is loaded by the WebView; later ones are blocked.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean shouldOverrideUrlLoading = true;
				if (flag) {
					flag = false;
					shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(view, url);
				}
				return shouldOverrideUrlLoading;
			}

		};

		return we;
	}

	private WebChromeClient getWebChromeClient() {
		// Both overrides only call super, so behaviour is IframeChormeClient's logging on top of
		// the default client.
		WebChromeClient ic = new IframeChormeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return super.onError(mp, what, extra);
			}
		};

		return ic;
	}

	private VideoView getVideoView(String path) {
		// The dialog is shown before the view exists. Only the prepared or error listener below
		// dismisses it, so it stays up until one of them fires.
		progressDialog.show();
		VideoView videoView = new VideoView(this);
		MediaController mediaController = new MediaController(this);
		mediaController.setVisibility(View.VISIBLE);
		mediaController.setAnchorView(videoView);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
		videoView.setMediaController(mediaController);
		// The raw extra is parsed as a URI with no validation; a malformed value surfaces through
		// the error listener.
		videoView.setVideoURI(Uri.parse(path));
		videoView.requestFocus();
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Returning false leaves the error reported as unhandled after the dialog is
				// closed.
				return false;
			}
		});
		return videoView;
	}

	/**
	 * Black full-size page shown when the extra is missing or matches no known type. It loads a
	 * fixed HTML snippet with empty base and history URLs.
	 */
	private class ErrorWebView extends WebView {

		public ErrorWebView(Context context) {
			super(context);
			setPadding(0, 0, 0, 0);
			setBackgroundColor(Color.BLACK);
			loadDataWithBaseURL("", "<div> Video not found ! </div>", "text/html", "UTF-8", "");

		}
	}
}
