/*
 * A WebView chrome client that logs its fullscreen, console, progress and loading-view callbacks
 * and otherwise keeps WebChromeClient's default behaviour. It also serves as a MediaPlayer
 * completion and error listener whose handlers only log.
 */
package air.cn.daydaycook.mobile.Video_Handle.Video_Play_view.IframePlayer;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class IframeChormeClient extends WebChromeClient implements
MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	@Override
	public void onHideCustomView() {
		super.onHideCustomView();
		Log.w("IframeChormeClient", "onHideCustomView");
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		Log.w("IframeChormeClient", "onShowCustomView");
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Log.w("IframeChormeClient", "ConsoleMessage");
		// Returns the superclass result, so the default console handling still applies after
		// logging.
		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		Log.w("IframeChormeClient", "onProgressChanged");
	}

	@Override
	public View getVideoLoadingProgressView() {
		Log.w("IframeChormeClient", "getVideoLoadingProgressView");
		return super.getVideoLoadingProgressView();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w("IframeChormeClient", "onError");
		// Returning false reports the error as unhandled, which lets MediaPlayer go on to call its
		// completion listener.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.w("IframeChormeClient", "onCompletion");
	}
	
}
