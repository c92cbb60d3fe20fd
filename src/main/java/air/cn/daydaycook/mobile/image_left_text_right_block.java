/*
 * A RelativeLayout showing an optional drawable on the left and a single line of text to its
 * right. Both constructors store their inputs and then call viewConstruct, which builds the child
 * views once. The public setters style only the text view, so they can be used as soon as
 * construction finishes.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class image_left_text_right_block extends RelativeLayout{
	private Context context;
	private int resource;
	private String text;
	private TextView text_box;
	private ImageView image;
	
	public image_left_text_right_block(Context context, int resource, String text) {
		super(context);
		this.context = context;
		this.resource = resource;
		this.text = text;
		
		viewConstruct();
	}
	
	public image_left_text_right_block(Context context, String text) {
		super(context);
		this.context = context;
		// -256 marks a block without an image
		this.resource = -256;
		this.text = text;
		
		viewConstruct();
	}
	
	private void viewConstruct()
	{
		// The block's own params are LinearLayout params, so it expects to sit inside a
		// LinearLayout.
		LinearLayout.LayoutParams this_LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				         this.setLayoutParams(this_LayoutParams);
		
		// With the -256 marker no image is added. The text's RIGHT_OF rule then has no sibling to
		// anchor to, so the text starts at the left edge.
		if(resource != -256)
		{
				RelativeLayout.LayoutParams image_LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				   image_LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				   image_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				   
		     image = new ImageView(context);
			 image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			 image.setLayoutParams(image_LayoutParams);
			 image.setImageResource(resource);
			 // This id is what the text's RIGHT_OF rule points at. It only needs to be unique
			 // within this block, because rules resolve among siblings.
			 image.setId(R.id.temp_id);
			 // Padding is in raw pixels, so it looks smaller on denser screens.
			 int padding = 5;
			 image.setPadding(padding, padding, padding, padding);
			 
			 addView(image);
		}
		
		text_box = new TextView(context);
		RelativeLayout.LayoutParams eyes_number_LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			eyes_number_LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			eyes_number_LayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.temp_id);
		
		
		text_box.setLayoutParams(eyes_number_LayoutParams);
		text_box.setText(text);
		text_box.setGravity(Gravity.CENTER);
		text_box.setSingleLine(true);
		 
		addView(text_box);
	}
	
	public void setTypeface(Typeface typeface)
	{
		text_box.setTypeface(typeface);
	}
	
	public void setTextSize(float size)
	{
		text_box.setTextSize(size);
	}
	
	public void setTextColor(int color)
	{
		text_box.setTextColor(color);
	}
	
	public void setSingleLine(boolean isSingleLine)
	{
		text_box.setSingleLine(isSingleLine);
	}
	
	/**
	 * Gravity is redirected to the text view and does not change how this layout places its
	 * children.
	 */
	@Override
	public void setGravity(int gravity)
	{
		text_box.setGravity(gravity);
	}
}
