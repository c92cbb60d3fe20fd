/*
 * A concrete video slot that plays through an IframeVideoWebView and keeps the cover hidden at
 * start. The iframe is what the user sees until a stop or a load error brings the cover back
 * through setCover. Pause and Resume map onto the WebView's timer calls, and Destroy maps onto its
 * destroy.
 */
package air.cn.daydaycook.mobile.Video_Handle.Video_Play_view;

import air.cn.daydaycook.mobile.Video_Handle.Video_Play_view.IframePlayer.IframeVideoWebView;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

public class VideoWebView extends CustVideoView{

	private IframeVideoWebView iframeVideoWebView;
	private String main_image_path, video_path;
	
	public VideoWebView(Context context, String main_image_path, String video_path, int ScreenWidth) {
		super(context, main_image_path, video_path, ScreenWidth);
		this.main_image_path = main_image_path;
		this.video_path = video_path;
	}

	@Override
	public void StartPlay() {
		iframeVideoWebView.LoadVideo();
	}

	@Override
	public void Resume() {
		iframeVideoWebView.resumeTimers();
	}

	@Override
	public void Pause() {
		// pauseTimers and resumeTimers act on every WebView in the process, not only this one.
		iframeVideoWebView.pauseTimers();
	}

	@Override
	public void Destroy() {
		iframeVideoWebView.destroy();
	}

	@Override
	public boolean isPathValid(String VideoPath) {
		return false;
	}

	@Override
	public boolean ShouldCoverPicShows() {
		return false;
	}

	@Override
	public void StopPlay() {
		setCover();
	}

	@Override
	public View getVideoView(Context context, int ScreenWidth, String video_path) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Ignores ScreenWidth and passes the display width in dp instead, so 1080 px at density 3
		// gives 360.
		iframeVideoWebView = new IframeVideoWebView(context, Math.round(displayMetrics.widthPixels / displayMetrics.density), video_path) {
			@Override
			public void onErrorReceiveHandling(WebView view, String description, String failingUrl) {
				setCover();
			}
		};
		
		return iframeVideoWebView;
	}

	@Override
	public int SetVideoPreferredHeight(Context context) {
		// Converts the frame height back to pixels, so 253 at density 3 gives 759. This relies on
		// getVideoView having already run inside the superclass constructor.
		return Math.round(iframeVideoWebView.getFrameHeightInPixel() * context.getResources().getDisplayMetrics().density);
	}

}
