/*
 * Builds one home-page tile: a rounded image loaded by Universal Image Loader, placed above a
 * decorative title bar that carries the title and date. The constructor reads the image's
 * width-to-height ratio from its URL path. onMeasure uses that ratio to size the image to 80% of
 * the tile height with a matching width. The tile therefore has the picture's proportions even
 * before the bitmap arrives.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedVignetteBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/*
 * 
 * 这个方块是主页上的主区域
 */
public class Home_main_block extends LinearLayout {

	/*
	 * 第一部分 原码
	 */
	private Context context;

	private RelativeLayout photoHolder;

	private ImageView display_photo;

	private DisplayImageOptions options;
	
	int loadedImageHeight;

	int loadedImageWidth;

	private LinearLayout text_box;

	private Decorative_title_bar decorative_title_bar;

	private win_size_getter wsg;

	private boolean isNotReloaded = true;
	
	/**
	 * Width divided by height of the image, parsed from its path. It is 1 when the path gives no
	 * usable size.
	 */
	private double ratio;

	public Home_main_block(final Context input_context, String image_path,
			String title, String date) {
		super(input_context);
		this.context = input_context;
		this.wsg = new win_size_getter(this.context);
		DayDayCook ddc = (DayDayCook) context.getApplicationContext();

		LinearLayout.LayoutParams this_LayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(this_LayoutParams);
		this.setOrientation(LinearLayout.VERTICAL);
		
		try {
//		break up size from the second-to-last path segment ("<width>x<height>")
			String[] imageParam = image_path.split("/");
			// For ".../640x480/a.jpg" the segment splits into "640" and "480". A path with fewer
			// than two segments, a segment without "x", or non-numeric parts throws, and the catch
			// sets ratio to 1.
			String[] size = imageParam[imageParam.length - 2].split("x");

			final Integer width = Integer.valueOf(size[0]);
			final Integer height = Integer.valueOf(size[1]);
			
			// 640/480 gives about 1.333. A height of 0 does not throw, because double division
			// yields Infinity.
			ratio = ((double)width)/((double)height);
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			this.ratio = 1;
		}
		
		display_photo = new ImageView(context);
		LinearLayout.LayoutParams display_photo_LayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		display_photo_LayoutParams.gravity = Gravity.CENTER;
		display_photo.setLayoutParams(display_photo_LayoutParams);
		display_photo.setBackgroundColor(0xffffffff);
		// FIT_XY stretches the bitmap to fill the box, and onMeasure gives that box the
		// proportions in ratio.
		display_photo.setScaleType(ImageView.ScaleType.FIT_XY);


		// Shows image_fail for an empty URI or a failed load and image_loading while loading. The
		// image is cached on disk, decoded as RGB_565 and drawn with corners of radius 20.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_fail)
				.showImageOnFail(R.drawable.image_fail)
				.showImageOnLoading(R.drawable.image_loading)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
				.displayer(new RoundedVignetteBitmapDisplayer(20, 0))
				.build();
		// Loading runs asynchronously. The listener adds nothing on success and only logs the
		// photo's measured height on failure.
		ImageLoader.getInstance().displayImage(image_path, display_photo,
				options, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						Log.w("display_photo False height", String
								.valueOf(display_photo.getMeasuredHeight()));
					}

				});

		decorative_title_bar = new Decorative_title_bar(context, title, date);
		LinearLayout.LayoutParams decorative_title_bar_LayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		decorative_title_bar_LayoutParams.gravity = Gravity.CENTER;
		decorative_title_bar.setLayoutParams(decorative_title_bar_LayoutParams);
		decorative_title_bar.setGravity(Gravity.CENTER);
		decorative_title_bar.set_dots(":::::::");

		// The photo is added first, so it sits above the title bar in this vertical layout.
		this.addView(display_photo);
		this.addView(decorative_title_bar);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

		ViewGroup.LayoutParams display_photo_p = display_photo.getLayoutParams();
		// Photo height is 80% of the given height, and width follows ratio. A height of 500 gives
		// 400, and a ratio of 1.5 then gives a width of 600. The params change before
		// super.onMeasure so the children are measured with them.
		display_photo_p.height = height * 8 / 10;
		display_photo_p.width = (int) Math.floor(display_photo_p.height * ratio );
		display_photo.requestLayout();
		
		
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setOnImageLoadingCompletedListener(OnImageLoadingCompleted listener) {
		this.onImageLoadingCompleted = listener;
	}
	
	/**
	 * Callback type for rescaling a tile from the loaded image's intrinsic height and width. The
	 * setter above stores it.
	 */
	public interface OnImageLoadingCompleted {
		public void rescale(Home_main_block home_main_block, int intrinsicHeight, int intrinsicWidth);
	}

	private OnImageLoadingCompleted onImageLoadingCompleted;
}
