/*
 * Abstract full-size cover that shows a remotely loaded image with a centred play button on top,
 * and leaves what a tap on that button does to the subclass's SetOnClickBehavior. When the image
 * finishes loading, the cover's height is reset to the given width times the image's height/width
 * ratio, so the cover keeps the picture's aspect ratio. disableClickable and enableClickable only
 * hide or show the play button.
 */
package air.cn.daydaycook.mobile.hybrid;

import air.cn.daydaycook.mobile.DayDayCook;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public abstract class ImageCover extends RelativeLayout {
	private VideoPlayButton videoPlayButton;

	public ImageCover(Context context, String main_image_path, final int ScreenWidth) {
		super(context);
		RelativeLayout.LayoutParams Cover_LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		Cover_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(Cover_LayoutParams);

		// The image is added before the button, so the button is drawn over it in the
		// RelativeLayout.
		addView(getCoverImage(context, main_image_path, ScreenWidth));
		videoPlayButton = new VideoPlayButton(context);
		addView(videoPlayButton);
		videoPlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetOnClickBehavior(ImageCover.this);
			}
		});
	}

	private ImageView getCoverImage(final Context context, String ImagePath, final int ScreenWidth) {
		// The application context must be a DayDayCook instance, or this cast throws
		// ClassCastException. Its display options are used for the load.
		final DayDayCook ddc = (DayDayCook) context.getApplicationContext();
		ImageView main_image = new ImageView(context);
		RelativeLayout.LayoutParams image_LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		image_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		main_image.setLayoutParams(image_LayoutParams);
		main_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(ImagePath, main_image, ddc.get_image_display(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// A failed or null bitmap skips resizing, so the cover keeps its fill-parent
				// height.
				if (loadedImage != null) {
					double ratio = 1.0 * loadedImage.getHeight() / loadedImage.getWidth();
					resizeViews(context, ratio, ScreenWidth);
				}
			}
		});

		return main_image;
	}

	public abstract void SetOnClickBehavior(ImageCover v);

	/**
	 * Hiding the button also hides the only view with a click listener, so taps on the cover then
	 * do nothing.
	 */
	public void disableClickable() {
		videoPlayButton.setVisibility(GONE);
	}

	public void enableClickable() {
		videoPlayButton.setVisibility(VISIBLE);
	}

	private void resizeViews(Context context, double ratio, int ScreenWidth) {
		double screenWidth = ScreenWidth;
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		if (layoutParams != null) {
			// For example, a width of 1080 and a 1280x720 image give a ratio of 0.5625 and 607.5
			// px, which ceil rounds up to 608.
			int viewHeight = (int) Math.ceil((screenWidth * ratio));
			layoutParams.height = viewHeight;
			this.requestLayout();
		}
	}
}
