/*
 * Stacks a centred title and a centred body text vertically, each taking half the height through
 * equal weights out of a weight sum of 2. The setters style each row on its own.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Title_up_text_down_block extends LinearLayout{

	private TextView text_box;
	private TextView title_box;
	
	public Title_up_text_down_block(Context context, String title, String text) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setWeightSum((float) 2.0);
		title_box = new TextView(context);
		// With zero height and weight 1, the height comes from the weight share, not the content;
		// the 10-pixel bottom margin separates the title from the text.
		LinearLayout.LayoutParams title_box_LayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		title_box_LayoutParams.setMargins(0, 0, 0, 10);
		title_box_LayoutParams.weight = (float) 1.0;
		title_box.setLayoutParams(title_box_LayoutParams);
		title_box.setText(title);
		title_box.setGravity(Gravity.CENTER);
		
		text_box = new TextView(context);
		LinearLayout.LayoutParams text_box_LayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		text_box_LayoutParams.weight = (float) 1.0;
		
		text_box.setLayoutParams(text_box_LayoutParams);
		text_box.setText(text);
		text_box.setGravity(Gravity.CENTER);
		
		this.addView(title_box);
		this.addView(text_box);
	}
	
	public void setTitleColor(int color){
		this.title_box.setTextColor(color);
	}

	public void setTitleTypeface(Typeface typeface){
		this.title_box.setTypeface(typeface);
	}
	
	public void setTitleTextSize(float size){
		this.title_box.setTextSize(size);
	}
	
	/**
	 * This setter and the two below change only the body text, never the title.
	 */
	public void setTextColor(int color){
		this.text_box.setTextColor(color);
	}

	
	public void setTextSize(float size){
		this.text_box.setTextSize(size);
	}
	
	public void setTextTypeFace(Typeface typeFace){
		this.text_box.setTypeface(typeFace);
	}
}
