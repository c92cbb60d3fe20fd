/*
 * Builds a vertical card about 30 percent of the screen wide, with an image above a caption. The
 * image loader fetches the picture asynchronously. When it arrives, or when loading is cancelled
 * but a disk-cached file exists, the image view is sized to a third of the screen width, keeping
 * the picture's aspect ratio. The caption uses a bundled font, the app's font size and a grey
 * colour, and falls back to the defaults if the font asset can't be loaded.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class Subblock_image_top_text_bottom extends LinearLayout{

	private DayDayCook ddc;
	private TextView description;
	private ImageView image;
	private win_size_getter wsg;
	
	public Subblock_image_top_text_bottom(Context context, String image_path, String description_text) {
		super(context);
		// variable initiation
		wsg = new win_size_getter(context);
		ddc = (DayDayCook) context.getApplicationContext();
		
		// layoutParams initiation
		ViewGroup.LayoutParams this_LayoutParams = new ViewGroup.LayoutParams(
																(int) Math.floor(wsg.get_screen_width()/3*0.9),
																LayoutParams.WRAP_CONTENT
				);
		
		// basic setting
		this.setLayoutParams(this_LayoutParams);
		this.setGravity(Gravity.CENTER);
		this.setOrientation(LinearLayout.VERTICAL);
		
		// image setting
		image = new ImageView(context);
		// loadImage gets no target view, so the ImageView stays empty until one of the callbacks
		// below sets its size and bitmap.
		ImageLoader.getInstance().loadImage(image_path, ddc.get_image_display(),
				new SimpleImageLoadingListener(){
					 @Override
			            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			                super.onLoadingComplete(imageUri, view, loadedImage);
			                // This scale makes the image width a third of the screen. A 600x400
			                // bitmap on a 1080-pixel screen gives 1080/600/3 = 0.6, so the view
			                // becomes 360x240.
			                double heightRatio = ((double) wsg.get_screen_width())/loadedImage.getWidth()/3;
							LinearLayout.LayoutParams image_LayoutParams = new LayoutParams(
						    		(int) Math.floor(loadedImage.getWidth()*heightRatio),
						    		(int) Math.floor(loadedImage.getHeight()*heightRatio)
						    		);
							image.setLayoutParams(image_LayoutParams);
							image.setImageBitmap(loadedImage);
							image.setScaleType(ImageView.ScaleType.FIT_XY);
			            }
					 
					 @Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
						// On cancel, reuses the disk-cached file for the same URI and decodes it
						// directly, with the same sizing.
						File imageCache = ImageLoader.getInstance().getDiskCache().get(imageUri);
						if(imageCache.exists()){
							Bitmap loadedImage = BitmapFactory.decodeFile(imageCache.getAbsolutePath());
							double heightRatio = ((double) wsg.get_screen_width())/loadedImage.getWidth()/3;
							LinearLayout.LayoutParams image_LayoutParams = new LayoutParams(
						    		(int) Math.floor(loadedImage.getWidth()*heightRatio),
						    		(int) Math.floor(loadedImage.getHeight()*heightRatio)
						    		);
							image.setLayoutParams(image_LayoutParams);
							image.setImageBitmap(loadedImage);
							image.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
					 
		});
		
		// description setting
		description = new TextView(context);
		LayoutParams description_LayoutParams = new LayoutParams(
																LayoutParams.MATCH_PARENT, 
																LayoutParams.WRAP_CONTENT
				);
		description.setLayoutParams(description_LayoutParams);
		description.setText(description_text);
		// Five pixels of padding above and below the caption.
		description.setPadding(0, 5, 0, 5);
		
		
		// Font, size and colour share one try block, so if the font asset throws, all three keep
		// their defaults.
		try {

			Typeface RobotoSlab = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Regular.ttf");
			description.setTypeface(RobotoSlab);
			description.setTextSize(ddc.getFontSize());
			description.setTextColor(Color.TRANSPARENT | 0xff737373);

		} catch (Exception e) {
			Log.w("Subblock_image_top_text_bottom typeface create", e.toString());
		}
		
		// The image is added first so it sits above the caption.
		this.addView(image);
		this.addView(description);
		
	}
	
	public static Subblock_image_top_text_bottom newInstance(Context context, String image_path, String description){
		Subblock_image_top_text_bottom block = new Subblock_image_top_text_bottom(context, image_path, description);
		return block;
	}

}
