/*
 * ImageView that shows the play icon as its background, wraps its content and centres itself in a
 * RelativeLayout parent. ImageCover places one over its cover image.
 */
package air.cn.daydaycook.mobile.hybrid;

import air.cn.daydaycook.mobile.R;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class VideoPlayButton extends ImageView {
	public VideoPlayButton(Context context) {
		super(context);
		// The icon is set as a background rather than an image source, so the FIT_CENTER scale
		// type below does not affect it.
		this.setBackgroundResource(R.drawable.play_btn_bh);
		RelativeLayout.LayoutParams play_button_image_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		play_button_image_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(play_button_image_LayoutParams);
		this.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
	
}
