/*
 * Builds a horizontal row with a square icon whose side is height, followed by a vertically
 * centred title, on a white background with a minimum height of height. One constructor loads the
 * icon from a drawable resource id. The other restyles the ImageView the caller passes in,
 * replacing its padding, layout params and scale type.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageLeftButton extends LinearLayout {
	public ImageLeftButton(Context context, int Resource,String title, int height) {
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setMinimumHeight(height);
		this.setBackgroundColor(0xffffffff);
		
		ImageView temp = new ImageView(context);
		temp.setPadding(10, 10, 10, 10);
		temp.setImageResource(Resource);
		// The icon is a height-by-height square. FIT_CENTER scales the drawable inside it, keeping
		// its proportions within the 10 px padding.
		temp.setLayoutParams(new ViewGroup.LayoutParams(height, height)); 
		temp.setScaleType(ImageView.ScaleType.FIT_CENTER);  
		
		TextView tempText = new TextView(context);
		tempText.setPadding(20, 20, 20, 20);
		tempText.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);
		tempText.setText(title);
		tempText.setGravity(Gravity.CENTER_VERTICAL);
		tempText.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	
		
		this.addView(temp);
		this.addView(tempText);
	}
	public ImageLeftButton(Context context, ImageView temp ,String title, int height) {
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setMinimumHeight(height);
		this.setBackgroundColor(0xffffffff);
		// The passed ImageView is changed in place and added as a child of this row, so it must
		// not already have a parent or addView throws.
		temp.setPadding(10, 10, 10, 10);
		temp.setLayoutParams(new ViewGroup.LayoutParams(height, height)); 
		temp.setScaleType(ImageView.ScaleType.FIT_CENTER);  
		
		TextView tempText = new TextView(context);
		tempText.setPadding(20, 20, 20, 20);
		tempText.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);
		tempText.setText(title);
		tempText.setGravity(Gravity.CENTER_VERTICAL);
		tempText.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	
		
		this.addView(temp);
		this.addView(tempText);
	}
}
