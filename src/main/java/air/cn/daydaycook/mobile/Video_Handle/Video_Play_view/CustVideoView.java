/*
 * Abstract base for a video slot that stacks a player view, supplied by a subclass, under a
 * clickable cover made of an image and a play button. The constructor builds the player container
 * first, then the cover, and asks the subclass for a minimum height last. This order lets
 * SetVideoPreferredHeight rely on state created in getVideoView. Tapping the cover switches
 * between StartPlay and StopPlay and flips the cover's visibility. Once the cover image loads, the
 * whole view is resized to that image's aspect ratio.
 */
package air.cn.daydaycook.mobile.Video_Handle.Video_Play_view;

import air.cn.daydaycook.mobile.DayDayCook;
import air.cn.daydaycook.mobile.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public abstract class CustVideoView extends RelativeLayout {
	
	private View CoverView;
	private RelativeLayout videoViewContainer;
	private OnVideoViewReadyListener onVideoViewReadyListener;
	private boolean isPlaying = false;
	private String video_path;
	
	public CustVideoView(Context context, String main_image_path, String video_path, int ScreenWidth) {
		super(context);
		this.video_path = video_path;
		// Added first, so the cover added next sits above it. getVideoView runs here, inside the
		// superclass constructor, before any subclass field initialisers or constructor body.
		addView(getVideoContainer(context, ScreenWidth, video_path));
		CoverView = getCoverView(context, ScreenWidth, main_image_path);
		addView(CoverView);
		// The subclass decides whether the cover starts out shown. GONE takes it out of layout and
		// out of click handling until setCover makes it visible.
		if (!ShouldCoverPicShows())
			CoverView.setVisibility(View.GONE);
		
		// Called last because a subclass may compute its height from the player view created
		// above.
		setMinimumHeight(SetVideoPreferredHeight(context));
	}
	
	public void setCover(){
		CoverView.setVisibility(View.VISIBLE);
	}
	
	private View getVideoContainer(Context context, int ScreenWidth, String video_path) {
		videoViewContainer = new RelativeLayout(context);
		LayoutParams videoViewContainer_LayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		videoViewContainer_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoViewContainer.setLayoutParams(videoViewContainer_LayoutParams);
		
		View videoView = getVideoView(context, ScreenWidth, video_path);
		LayoutParams videoView_LayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		videoView_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView.setLayoutParams(videoView_LayoutParams);
		videoViewContainer.addView(videoView);
		
		// While the constructor runs, the listener field is still null. So readiness is in effect
		// reported by setOnVideoViewReadyListener once the container exists.
		if (onVideoViewReadyListener != null)
			onVideoViewReadyListener.OnVideoViewReady();

		return videoViewContainer;
	}
	
	private View getCoverView(final Context context, int ScreenWidth, String main_image_path) {
		RelativeLayout Cover = new RelativeLayout(context);
		LayoutParams Cover_LayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Cover_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		Cover.setLayoutParams(Cover_LayoutParams);
		Cover.addView(getCoverImage(context, main_image_path, ScreenWidth));
		Cover.addView(getButton(context));
		// The click listener goes on the whole cover, so a tap on the image or the play button
		// both toggle playback.
		setCoverBehavior(Cover);
		
		return Cover;
	}
	
	private ImageView getButton(Context context) {
		ImageView play_button_image = new ImageView(context);
		play_button_image.setBackgroundResource(R.drawable.play_btn_bh);
		LayoutParams play_button_image_LayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		play_button_image_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		play_button_image.setLayoutParams(play_button_image_LayoutParams);
		play_button_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		return play_button_image;
	}
	
	private ImageView getCoverImage(final Context context, String ImagePath, final int ScreenWidth) {
		ImageView main_image = new ImageView(context);
		LayoutParams image_LayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		image_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		main_image.setLayoutParams(image_LayoutParams);
		main_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		DayDayCook ddc = (DayDayCook) context.getApplicationContext();
		ImageLoader.getInstance().displayImage(ImagePath, main_image, ddc.get_image_display(), new SimpleImageLoadingListener() {
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if(loadedImage != null){
					// Height over width, for example 0.75 for an 800 by 600 image.
					double ratio = (1.0) * loadedImage.getHeight() / loadedImage.getWidth();
					resizeViews(context, ratio, ScreenWidth);
				}
			}
		});
		
		return main_image;
	}

	private void setCoverBehavior(View view) {
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An invisible cover means an earlier click started playback, so this click stops
				// it and shows the cover again. Otherwise playback starts and the cover is hidden
				// while keeping its layout space.
				if (v.getVisibility() == View.INVISIBLE){
					isPlaying = false;
					StopPlay();
					v.setVisibility(View.VISIBLE);
				}
				else{
					isPlaying = true;
					StartPlay();
					v.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	private void resizeViews(Context context, double ratio, int ScreenWidth) {
		// Takes effect only when a parent has already given this view layout params. For ratio
		// 0.75 and ScreenWidth 1080, the height becomes ceil(810.0) = 810 px.
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if (layoutParams != null){
			int viewHeight = (int) Math.ceil(ScreenWidth * ratio);
			layoutParams.height = viewHeight;
			requestLayout();
		}
	}

    private boolean isPathValid(){
    	return isPathValid(video_path);
    }
	
    /*============================== Abstract codes =============================== */
    
    public abstract boolean isPathValid(String video_path);
    public abstract boolean ShouldCoverPicShows();
    public abstract void StartPlay();
    public abstract void Pause();
    public abstract void Resume();
    public abstract void StopPlay();
    public abstract void Destroy();
    
    public abstract View getVideoView(Context context, int ScreenWidth, String video_path);
    public abstract int SetVideoPreferredHeight(Context context);
    
    /*============================== interface =============================== */

    public interface OnVideoViewReadyListener {
    	void OnVideoViewReady();
    }
    
    /**
     * Fires right away if the container already exists, so a listener set after construction is
     * still notified once.
     */
    public void setOnVideoViewReadyListener(OnVideoViewReadyListener onVideoViewReadyListener){
    	this.onVideoViewReadyListener = onVideoViewReadyListener;
    	if (onVideoViewReadyListener != null && videoViewContainer != null)
    		onVideoViewReadyListener.OnVideoViewReady();
    }
}
