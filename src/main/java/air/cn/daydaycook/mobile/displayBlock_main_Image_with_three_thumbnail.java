/*
 * Builds a half-screen-wide vertical card: a single-line title, a main photo with a translucent
 * subtitle label pinned to its top end corner, and a row of up to three thumbnails beneath. The
 * constructor sets up the application object and screen-size helper, filters the given URLs into
 * imagePaths, and only then builds the views, because the build reads both. The first kept URL
 * feeds the main photo and the next three feed the thumbnail slots. Each image's load callback
 * resizes its container so the bitmap keeps its aspect ratio.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Map;

public class displayBlock_main_Image_with_three_thumbnail extends LinearLayout implements APIRequest_Manager.Communicator {
	private Context context;
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private win_size_getter wsg;
	private DayDayCook ddc;

	/**
	 * At least one URL must pass the jpg/png filter, since the build reads imagePaths.get(0). The
	 * calls run in this order because viewConstruct needs ddc, wsg and the filtered paths.
	 */
	public displayBlock_main_Image_with_three_thumbnail(Context context, String title,
			String subTitle, String... imagePaths) {
		super(context);
		this.context=context;
		selfSetUp();
		addImagePaths(imagePaths);
		viewConstruct(title,subTitle);
	}

	private void selfSetUp() {
		ddc=(DayDayCook) context.getApplicationContext();
		wsg = new win_size_getter(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new ViewGroup.LayoutParams(wsg.get_screen_width() / 2,
				LayoutParams.WRAP_CONTENT));
		this.setPadding(5, 5, 5, 5);
	}

	private void viewConstruct(String title,String subTitle) {
		TextView titleBox = new TextView(context);
		titleBox.setTextAppearance(context,android.R.style.TextAppearance_DeviceDefault_Small);
		titleBox.setText(title);
		titleBox.setTypeface(ddc.getTypeface("ProximaNova-Semibold_0"));
		titleBox.setTextColor(Color.DKGRAY);
		titleBox.setGravity(Gravity.START);
		titleBox.setSingleLine(true);
		LayoutParams titleBox_LayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleBox.setLayoutParams(titleBox_LayoutParams);
		titleBox.setPadding(2, 2, 2, 2);
		this.addView(titleBox);

		// The width is half the screen and the height starts as wrap content; the main photo's
		// load callback later replaces the height with the scaled bitmap height.
		final RelativeLayout imageContainer = new RelativeLayout(context);
		LayoutParams imageContainer_LayoutParams = new LayoutParams(
				wsg.get_screen_width() / 2, LayoutParams.WRAP_CONTENT);
		imageContainer.setLayoutParams(imageContainer_LayoutParams);
		imageContainer.setPadding(2, 2, 2, 2);

		final ImageView mainPhoto = new ImageView(context);
		mainPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams mainPhoto_LayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainPhoto_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainPhoto.setLayoutParams(mainPhoto_LayoutParams);
		ImageLoader.getInstance().displayImage(imagePaths.get(0), mainPhoto,
				ddc.get_image_display(),new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (loadedImage != null) {
							// Scales the bitmap to the half-screen width while keeping its ratio,
							// halving the width in integer math first. Example: a 720 px screen
							// gives 360, and a 400x300 bitmap gives floor(360 / 400 * 300) = 270.
							int calHeight = (int) java.lang.Math
									.floor(1.0*(wsg.get_screen_width() / 2)
											/ loadedImage.getWidth() * loadedImage.getHeight());
							// The cast holds because the container was given LinearLayout params
							// above; setting them back and requesting layout makes the new height
							// take effect.
							LayoutParams il = (LayoutParams) imageContainer
									.getLayoutParams();
							il.height = calHeight;
							il.weight = wsg.get_screen_width() / 2;
							imageContainer.setLayoutParams(il);
							imageContainer.requestLayout();
						}
					}
				});

		TextView subTitleBox = new TextView(context);
		RelativeLayout.LayoutParams subTitleBox_LayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subTitleBox_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		subTitleBox_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		subTitleBox.setLayoutParams(subTitleBox_LayoutParams);
		subTitleBox.setSingleLine(true);
		subTitleBox.setTypeface(ddc.getTypeface("ProximaNova-Semibold_0"));
		subTitleBox.setText(subTitle);
		subTitleBox.setTextColor(Color.WHITE);
		subTitleBox.setBackgroundColor(0x99000000);
		subTitleBox.setGravity(Gravity.CENTER);
		subTitleBox.setPadding(10, 10, 40, 10);

		// The subtitle is added after the photo so the RelativeLayout draws it on top of the
		// image.
		imageContainer.addView(mainPhoto);
		imageContainer.addView(subTitleBox);
		this.addView(imageContainer);

		LinearLayout thumbnailContainer = new LinearLayout(context);
		LayoutParams thumbnailContainer_LayoutParams = new LayoutParams(
				wsg.get_screen_width() / 2, LayoutParams.WRAP_CONTENT);
		thumbnailContainer.setLayoutParams(thumbnailContainer_LayoutParams);
		// With a fixed weight sum of 3 and each slot weighted 1 at zero width, every slot is a
		// third of the row; a slot hidden below still leaves its third empty instead of widening
		// the others.
		thumbnailContainer.setWeightSum(3);

		for (int i = 0; i < 3; i++) {
			final RelativeLayout thumbnaiImageContainer = new RelativeLayout(
					context);
			LayoutParams thumbnaiImageContainer_LayoutParams = new LayoutParams(
					0, LayoutParams.WRAP_CONTENT);
			thumbnaiImageContainer_LayoutParams.weight = 1;
			thumbnaiImageContainer
					.setLayoutParams(thumbnaiImageContainer_LayoutParams);
			thumbnaiImageContainer.setPadding(2, 2, 2, 2);
			final ImageView thumbnail = new ImageView(context);
			RelativeLayout.LayoutParams thumbnail_LayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			thumbnail_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
			thumbnail.setLayoutParams(thumbnail_LayoutParams);
			thumbnaiImageContainer.addView(thumbnail);
			// Slot i shows imagePaths entry i + 1, so entries 1 to 3 become thumbnails and later
			// entries are not shown; slots with no entry are hidden.
			if(imagePaths.size()>i+1){
				ImageLoader.getInstance().displayImage(imagePaths.get(i+1), thumbnail,
						ddc.get_image_display(),new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (loadedImage != null) {
									// Scales to the slot's laid-out width. Before the row has been
									// laid out that width is 0, so a third of the row is used.
									// Example: a slot 180 px wide and a 400x300 bitmap give a
									// height of 135.
									int slotWidth = java.lang.Math.abs(thumbnaiImageContainer
											.getLeft()
											- thumbnaiImageContainer
													.getRight());
									if (slotWidth == 0) {
										slotWidth = (wsg.get_screen_width() / 2) / 3;
									}
									int calHeight = (int) java.lang.Math
											.floor(1.0*slotWidth/ loadedImage.getWidth() * loadedImage.getHeight());
									LayoutParams il = (LayoutParams) thumbnaiImageContainer
											.getLayoutParams();
									il.height = calHeight;
									thumbnaiImageContainer.setLayoutParams(il);
									thumbnaiImageContainer.requestLayout();
								}
							}
						});
			} else {
				thumbnaiImageContainer.setVisibility(View.GONE);
			}
			thumbnailContainer.addView(thumbnaiImageContainer);
		}
		
		this.addView(thumbnailContainer);
	}

	/**
	 * Required by the Communicator interface; nothing here reacts to it.
	 */
	@Override
	public void update_screen() {
	}
	
	/**
	 * Keeps a URL only when the text after its last dot contains jpg or png, ignoring case, and
	 * skips null or empty ones, preserving order. Example: photo.JPG and a.png?w=2 are kept, while
	 * photo.jpeg is dropped because jpeg does not contain jpg.
	 */
	private void addImagePaths(String... urls){
		for(String url:urls){
			if(url!=null && url.length()>0){
				String[] u=url.split("\\.");
				if(u[u.length-1].toLowerCase().contains("jpg")||u[u.length-1].toLowerCase().contains("png")){
					imagePaths.add(url);
				}
			}
		}
	}
	
	/**
	 * Fetches recipe details for ID with a GET request built from the stored user settings, waits
	 * for the result with get(), and appends the first entry of the response's data.path list to
	 * imagePaths. Any failure along the way, including a missing data map, is caught and logged as
	 * a warning.
	 */
	private void getContent(String ID){
		APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
		apiRequest_manager.setCommunicator(this);
		
		String request = "https://api.example/api/v/.json?target=recipe_details"
				+ "&recipe_id=".concat(ID)
				+ "&u=".concat(Uri.encode(ddc.get_userName()))
				+ "&pw=".concat(ddc.get_password())
				+ "&os=".concat(ddc.get_app_os())
				+ "&language=".concat(ddc.get_global_language())
				+ "&loading=true"
				+ "&app_version=".concat(ddc.get_app_version());
		try {
			@SuppressWarnings("unchecked")
			Map<String,Object> mresult=apiRequest_manager.execute("GET", request).get();
			@SuppressWarnings("unchecked")
			Map<String,Object> mresult_data=(Map<String, Object>) mresult.get("data");
			@SuppressWarnings("unchecked")
			ArrayList<String> mresults_path=(ArrayList<String>) mresult_data.get("path");
			// An absent or empty path list adds nothing.
			if(mresults_path!=null && mresults_path.size()>0){
				imagePaths.add(mresults_path.get(0));
			}
		} catch (Exception e) {
			Log.w("displayBlock_main_Image_with_three_thumbnail API error", e.toString());
		}
	}

}
