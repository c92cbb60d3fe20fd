/*
 * Provides two spacers. The first is an empty layout with a minimum height in pixels. The second
 * is a grey, upper-cased caption in a box of the given height, with the text held at its
 * bottom-start corner, so the caption sits under empty space like a section header.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Space extends RelativeLayout {

	
	public Space(Context context, int pixel){
		super(context);
		this.setMinimumHeight(pixel);
	}
	
	public Space(Context context, String text , int textSize , int paddingBeforeMargin) {
		super(context);
		TextView textView = new TextView(context);
		textView.setFocusable(true);
		// A null text leaves the caption empty but still takes up the given height.
		if(text != null)
			textView.setText(text.toUpperCase());
		textView.setTextColor(Color.GRAY);
		textView.setTextSize(textSize);
		textView.setLayoutParams(new AbsListView.LayoutParams(
													LayoutParams.MATCH_PARENT, paddingBeforeMargin));

		textView.setGravity(Gravity.START|Gravity.BOTTOM);
		this.addView(textView);
	}
}
