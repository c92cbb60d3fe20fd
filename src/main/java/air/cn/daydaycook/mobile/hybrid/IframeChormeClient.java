/*
 * A WebChromeClient that writes a fixed warn-level log line under one tag for each callback it
 * overrides and otherwise keeps the default behaviour. It also implements the MediaPlayer
 * completion and error listeners, which do nothing beyond logging.
 */
package air.cn.daydaycook.mobile.hybrid;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class IframeChormeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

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
		// Only a fixed text is logged, not the console message's content or source line.
		Log.w("IframeChormeClient", "ConsoleMessage");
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
		// Returning false reports the error as unhandled; under the MediaPlayer contract that
		// leads to the completion listener being called.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.w("IframeChormeClient", "onCompletion");
		
	}

}
