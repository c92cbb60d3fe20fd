/*
 * Builds a padded, light-grey tile holding a square picture box whose size comes from a type code
 * and the screen width. The box holds an add icon and a full-size photo view stacked over it.
 * Tapping the icon passes this tile to the add listener, if one is set. setImageUri records a Uri
 * and shows it. setImagePath shows a path and, once a bitmap arrives, writes a JPEG copy into a
 * public pictures folder; the copy's file Uri then becomes what getImageUri returns, or null if
 * the copy could not be made.
 */
package air.cn.daydaycook.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class SelectiveImageView extends RelativeLayout{
	
	/**
	 * Type codes for the constructor; any other value gets the same size as ImageBoxSmall.
	 */
	public static final int ImageBoxBig = 0;
	public static final int ImageBoxMid = 1;
	public static final int ImageBoxSmall = 2;
	
	/**
	 * Set by setImageUri or by a successful local copy, and cleared when a copy starts.
	 */
	private Uri uri = null;
	private DayDayCook ddc;
	private Context context;
	private ImageView photoHolder;
	private OnAddLabelPressedListener onAddLabelPressedListener;
	private OnDeleteLabelPressedListener onDeleteLabelPressedListener;
	private AlertDialog talertDialog;
	
	@SuppressWarnings("deprecation")
	public SelectiveImageView(Context context, int type) {
		super(context);
		this.context = context;
		ddc = (DayDayCook) context.getApplicationContext();
		win_size_getter wsg = new win_size_getter(context);
		// value initialization
		int imageSize;
		// One tenth of the screen width serves as the padding on every side and as the unit for
		// the box size. On a 1080-pixel screen this is 108, so Big gives 864, Mid 648 and Small
		// 432 pixels.
		int paddingTB = (int) Math.floor((wsg.get_screen_width())/10);
		switch(type){
		case ImageBoxBig:
			imageSize = paddingTB*8;
			break;
		case ImageBoxMid:
			imageSize = paddingTB*6;
			break;
		case ImageBoxSmall:
			imageSize = paddingTB*4;
			break;
		default:
			imageSize = paddingTB*4;
			break;
		}
		// set layout property
		this.setPadding(paddingTB, paddingTB, paddingTB, paddingTB);
		// These are LinearLayout parameters, for a LinearLayout parent: the width fills the parent
		// and the height wraps the padded box.
		this.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, 
								LayoutParams.WRAP_CONTENT
						));
		// Color.TRANSPARENT is zero, so the OR leaves the opaque grey colour as it is.
		this.setBackgroundColor(Color.TRANSPARENT | 0xfff7f7f7);
		
		// set imageBox property
		RelativeLayout.LayoutParams imageBox_LayoutParams = new RelativeLayout.LayoutParams(
										imageSize, 
										imageSize);
		imageBox_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout imageBox = new RelativeLayout(context);
		imageBox.setLayoutParams(imageBox_LayoutParams);
		imageBox.setBackgroundResource(R.drawable.border_5px_white_wbg_ltgary);
		
		// set image property
		RelativeLayout.LayoutParams image_LayoutParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT, 
										RelativeLayout.LayoutParams.WRAP_CONTENT);
		image_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(image_LayoutParams);
		imageView.setBackgroundResource(R.drawable.add_icon);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		
		// set photoHolder property
		RelativeLayout.LayoutParams photoHolder_LayoutParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT, 
										RelativeLayout.LayoutParams.MATCH_PARENT);
		// Fills the box and crops the picture to it; it is added after the icon, so a loaded photo
		// is drawn above the icon.
		photoHolder = new ImageView(context);
		photoHolder.setLayoutParams(photoHolder_LayoutParams);
		photoHolder.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// set image onClickListener
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap does nothing.
				if(onAddLabelPressedListener != null)
					onAddLabelPressedListener.onAddLabelPressed(SelectiveImageView.this);
				
			}
		});
		
		// add to single selective image view holder
		imageBox.addView(imageView);
		imageBox.addView(photoHolder);
		this.addView(imageBox);
		
		
	}
	
	public void setImageUri(Uri uri){
		// A null Uri is ignored, and the previous Uri and picture stay in place.
		if(uri != null){
			this.uri = uri;
			String uriString = uri.toString();
			// The loader receives the decoded string, while getImageUri returns the Uri as it was
			// given.
			String decode = Uri.decode(uriString);
			ImageLoader.getInstance().displayImage(decode, photoHolder,
					ddc.get_image_display(), new SimpleImageLoadingListener());
			
		}
	}
	/**
	 * Queries the content resolver for the media DATA column of the Uri and returns the value in
	 * the first row. It returns null when the query gives no cursor, the column is absent or there
	 * are no rows, and the finally block closes any cursor it got.
	 */
	public static String getRealPathFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;
		try { 
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
			int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			return column_index < 0 || !cursor.moveToFirst() ? null : cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public void setImagePath(String path){
		// The stored Uri is left alone until loading completes; copyImageToLocal then replaces it
		// with the copy's file Uri.
		ImageLoader.getInstance().displayImage(path, photoHolder,
				ddc.get_image_display(), new SimpleImageLoadingListener(){

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// Without a bitmap the copy is skipped, so the earlier Uri stays.
						if(loadedImage != null)
							copyImageToLocal(loadedImage, imageUri);
					}
			
		});
	}
	
	public Uri getImageUri(){
		return uri;
	}
	
	/**
	 * Compresses the bitmap into a memory buffer, then inserts it into the system image store and
	 * parses the returned location as a Uri.
	 */
	private Uri getImageUriFromBitmap(Context inContext, Bitmap inImage) {
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	    String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
	    return Uri.parse(path);
	}
	
	private void copyImageToLocal(Bitmap image, String factor){
		// Cleared first so that, if the folder can't be made or the write throws, getImageUri
		// returns null and not the Uri of an earlier image.
		uri = null;
		File outputFile = getOutputMediaFile(factor);
        if (outputFile != null) {
	        FileOutputStream fos;
			try {
				fos = new FileOutputStream(outputFile);
		        // JPEG at quality 50 out of 100.
		        image.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.close();
                // Reached only after the write and the close both succeed.
                uri = Uri.fromFile(outputFile);
			} catch (FileNotFoundException e) {
				Log.d("PictureCallback", "File not found: " + e.getMessage());
			} catch (IOException e) {
				Log.d("PictureCallback", "Error accessing file: " + e.getMessage());  
			}      
        }
	}
	
	/**
	 * Returns a file path in a RecipeApp folder under the public pictures directory, creating the
	 * folder if needed; the file itself is not created here. Returns null if the folder can't be
	 * made.
	 */
	private static File getOutputMediaFile(String factor){
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                  Environment.DIRECTORY_PICTURES), "RecipeApp");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                return null;
            }
        }
        // Create a media file name
        Random randomGenerator = new Random();
        String factorHash = MD5_generator.getMD5(factor);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name is IMG_ followed by a second-resolution timestamp, a random number below 100000
        // and the hash of the source string, with no separators. Two copies of one image made in
        // the same second therefore differ only in the random part.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
        "IMG_" + timeStamp.concat(String.valueOf(randomGenerator.nextInt(100000))).concat(factorHash) + ".jpg");  
        return mediaFile;
	}
	
	public void setOnAddLabelPressedListener(OnAddLabelPressedListener onAddLabelPressedListener){
		this.onAddLabelPressedListener = onAddLabelPressedListener;
	}
	
	/**
	 * Receives the tile whose add icon was tapped.
	 */
	public interface OnAddLabelPressedListener{
		public void onAddLabelPressed(SelectiveImageView selectiveImageView);
	}
	
	public void setOnDeleteLabelPressedListener(OnDeleteLabelPressedListener onDeleteLabelPressedListener){
		this.onDeleteLabelPressedListener = onDeleteLabelPressedListener;
	}
	
	public interface OnDeleteLabelPressedListener{
		public void OnDeleteLabelPressed();
	}
}
