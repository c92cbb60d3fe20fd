/*
 * Builds a vertical button view with an image on top and one or two text lines beneath it.
 * view_setup() sizes a square image container at one third of the screen width, starts an
 * asynchronous load of the image path into it, and stacks the title text views below. When the
 * bitmap arrives, the loading listener resizes the container's width to follow the bitmap's aspect
 * ratio.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class Button_with_image_top_text_bottom extends LinearLayout {
	
	private DayDayCook ddc;
	private Context context;
	private win_size_getter wsg;
	private ImageView.ScaleType this_scaleType;
	private ImageView Image_icon;
	private String this_image_path;
	private String this_text_top;
	private String this_text_bottom;
	
	private TextView Button_title;
	private TextView Button_sup_title;
	
	private ViewGroup.LayoutParams Button_LayoutParams;
	private RelativeLayout imageContainer;
	
	public Button_with_image_top_text_bottom(Context input_context, String image_path, String button_text_top, String button_text_bottom, ImageView.ScaleType scaleType
			) {
		super(input_context);
		context = input_context;
		ddc = (DayDayCook) context.getApplicationContext();
		wsg = new win_size_getter(context);
		this_image_path = image_path;
		this_text_top = button_text_top;
		this_text_bottom = button_text_bottom;
		this_scaleType = scaleType;
		view_setup();
		
	}

	/**
	 * Single-text variant: this_text_bottom stays null, so view_setup() never adds the second
	 * TextView.
	 */
	public Button_with_image_top_text_bottom(Context input_context, String image_path, String button_text, ImageView.ScaleType scaleType) {
		super(input_context);
		context = input_context;
		ddc = (DayDayCook) context.getApplicationContext();
		wsg = new win_size_getter(context);
		this_image_path = image_path;
		this_text_top = button_text;
		this_scaleType = scaleType;
		view_setup();
		
	}
	
	private void view_setup()
	{
		imageContainer = new RelativeLayout(context);
		
		// The square side is screen width / 3, so on a 1080-pixel-wide screen the container starts
		// at 360 x 360.
		LinearLayout.LayoutParams imageContainer_LayoutParams = new LinearLayout.LayoutParams(wsg.get_screen_width() / 3, wsg.get_screen_width() / 3);
		// Weight 4 against each title's weight 1, inside a weight sum of 5, gives the image the
		// larger share of any leftover vertical space.
		imageContainer_LayoutParams.weight = 4;
		imageContainer.setLayoutParams(imageContainer_LayoutParams);
		
		RelativeLayout.LayoutParams Image_icon_LayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		Image_icon_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		Image_icon = new ImageView(context);
		Image_icon.setLayoutParams(Image_icon_LayoutParams);
		Image_icon.setScaleType(this_scaleType);
		
		// The loader shows image_loading while fetching and image_fail for an empty URI or a
		// failed load. It caches to disk and rounds the corners with a 30-pixel radius and no
		// margin.
		ImageLoader.getInstance().displayImage(
				this_image_path, Image_icon,
				new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_fail)
						.showImageOnFail(R.drawable.image_fail).showImageOnLoading(R.drawable.image_loading)
						.resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
						.displayer(new RoundedBitmapDisplayer(30, 0)).build(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if(loadedImage != null)
						{
							// Reads the container's laid-out bounds. Before the first layout pass
							// these are 0, so the initial square width is used instead.
							int height = Math.abs(imageContainer.getTop() - imageContainer.getBottom());
							int width = Math.abs(imageContainer.getLeft() - imageContainer.getRight());
							if(width == 0)
							{
								width = wsg.get_screen_width() / 3;
							}
							
							// keep the image's aspect ratio at the container's current width
							int scaledWidth = (int) Math.floor(((double)loadedImage.getWidth()/(double)loadedImage.getHeight())*width);
							
					        
							LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
					        ll.width = scaledWidth;
					        imageContainer.setLayoutParams(ll);
					        // requestLayout() makes the new width take effect on the next layout
					        // pass.
					        imageContainer.requestLayout();
						}
					}
				});
		imageContainer.addView(Image_icon);
		
		Button_title = new TextView(context);
		// Zero height with weight 1 makes each title's height come from the weight split rather
		// than from its text.
		LinearLayout.LayoutParams Button_title_LayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				0);
		Button_title_LayoutParams.weight = 1;
		Button_title.setLayoutParams(Button_title_LayoutParams);
		Button_title.setText(this_text_top);
		Button_title.setTypeface(ddc.getTypeface("ProximaNovaCond-Light_0"));
		
		Button_sup_title = new TextView(context);
		LinearLayout.LayoutParams Button_sup_title_LayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				0);
		Button_sup_title_LayoutParams.weight = 1;
		Button_sup_title.setLayoutParams(Button_sup_title_LayoutParams);
		Button_sup_title.setText(this_text_bottom);
		Button_sup_title.setTypeface(ddc.getTypeface("ProximaNovaCond-Light_0"));
		
		Button_LayoutParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setWeightSum(5);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(Button_LayoutParams);
		addView(imageContainer);
		addView(Button_title);
		// Only a null bottom text skips the second line; an empty string would still add an empty
		// TextView.
		if(this_text_bottom != null)
		{
			addView(Button_sup_title);
		}
	}

}
