/*
 * Builds a horizontal row with an image on the left two fifths of the screen and a vertical text
 * block on the right three fifths. One constructor fills it as a recipe row (title, star rating,
 * view and bookmark counts) and the other as a coupon row (title, subtitle, expiry text and an
 * optional coupon-kind label). Each constructor records a layout type and then calls
 * constructBasicStructure, which branches on it. When the image loads, its height is set so the
 * bitmap keeps its ratio at the two-fifths width.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

//Description: row consisting of an image and its details
public class display_row_horizontal_LPic_RInfo extends LinearLayout{
	private Context context;
	private ImageView imageView;
	private win_size_getter wsg;
	private DayDayCook ddc;
	
	private String imagePath,rating,title,view_times,bookmark_num,
		Subtitle,ExpiryDate,this_id;
	private Boolean isLimit,isCash;
	private int ThisLayoutType;
	
	/**
	 * Returns the coupon id parsed as an int. It returns -1 when the id is not a number or was
	 * never set, as in recipe rows, where this_id stays null and parseInt throws.
	 */
	@Override
	public int getId(){
		try {
			return Integer.parseInt(this_id);
		} catch (Exception e){
			return -1;
		}
	}
	
	/**
	 * Recipe row, layout type 1. The coupon fields, including the isLimit and isCash Booleans,
	 * stay null and are read only by the type 2 branch.
	 */
	public display_row_horizontal_LPic_RInfo(Context context,String imagePath,String rating,
		String title,String view_times,String bookmark_num){
		super(context);
		this.context=context;
		ddc=(DayDayCook)context.getApplicationContext();
		wsg=new win_size_getter(context);
		this.setOrientation(HORIZONTAL);
		this.imagePath=imagePath;
		this.rating=rating;
		this.title=title;
		this.view_times=view_times;
		this.bookmark_num=bookmark_num;
		ThisLayoutType=1;
		constructBasicStructure();
	}
	
	public display_row_horizontal_LPic_RInfo(Context context,String imagePath,
			String title,String Subtitle,
			String ExpiryDate,String isLimit,String id){
		super(context);
		this.context=context;
		ddc=(DayDayCook)context.getApplicationContext();
		wsg=new win_size_getter(context);
		this.imagePath=imagePath;
		this.title=title;
		this.Subtitle=Subtitle;
		this.ExpiryDate=ExpiryDate;
		// isLimit must not be null. The value limited sets the limited flag, cash sets the cash
		// flag and any other value sets neither, so at most one label is added.
		this.isLimit=isLimit.equals("limited");
		this.isCash=isLimit.equals("cash");
		this.this_id=id;
		ThisLayoutType=2;
		constructBasicStructure();
	}
	
	private void constructBasicStructure(){
		this.setOrientation(HORIZONTAL);
		
		//inner subview
		imageView=new ImageView(context);
		// Added without layout params, so the LinearLayout supplies default wrap-content
		// LinearLayout params, which the load callback below casts and edits.
		this.addView(imageView);
		ImageLoader.getInstance().displayImage(imagePath, imageView,
				ddc.get_image_display(),new SimpleImageLoadingListener(){
			@Override
				public void onLoadingComplete(String imageUri,  View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view,loadedImage);
					if (loadedImage != null) {
						// Height for a two-fifths-screen width at the bitmap's ratio. Example: a
						// 720 px screen and a 400x300 bitmap give floor(300 * 720 * 2 / 5 / 400) =
						// 216, beside an info block 432 px wide.
						int height=(int) java.lang.Math
								.floor(1.0*loadedImage.getHeight()* wsg
										.get_screen_width()*2 / ((double)5) / loadedImage.getWidth());
						LayoutParams imageView_LayoutParams=(LayoutParams) imageView.getLayoutParams();
						imageView_LayoutParams.weight=wsg.get_screen_width()*2/5;
						imageView_LayoutParams.height=height;
						imageView.requestLayout();
					}
				}
			});
			
		LinearLayout info_Block=new LinearLayout(context);
		LayoutParams info_Block_LayoutParams=new LayoutParams((int)wsg.get_screen_width()*3/5,LayoutParams.MATCH_PARENT);
		info_Block_LayoutParams.gravity=Gravity.CENTER_VERTICAL;
		info_Block.setLayoutParams(info_Block_LayoutParams);
		info_Block.setOrientation(VERTICAL);
		info_Block.setPadding(10, 10, 10, 10);
			
		if (ThisLayoutType==1){
			// A weight sum of 4 is split as title 2, rating 1 and counts 1, so the title takes
			// half the block's height and the other two a quarter each; each child gets zero
			// height so the weights apply.
			info_Block.setWeightSum(4);
			info_Block.addView(constructTitleText(2,this.title,
					ddc.getTypeface("RobotoSlab-Regular"),
					ddc.getFontSize()+3));
			info_Block.addView(constructRatingBar(1,this.rating));
			info_Block.addView(constructNumBlock(1,this.view_times,this.bookmark_num));
			this.addView(info_Block);
				
		}else if(ThisLayoutType==2){
			// Weight 0 makes these texts wrap their content and stack from the top; the coupon
			// label's weight of 3 gives it the remaining height.
			info_Block.addView(constructTitleText(0,this.title,
					ddc.getTypeface("RobotoSlab-Regular"),
					ddc.getFontSize()+3));
			info_Block.addView(constructSubTitleText(0,this.Subtitle,
					ddc.getTypeface("RobotoSlab-Light"),
					ddc.getFontSize()+1));
			info_Block.addView(constructExpiryInfo(0,this.ExpiryDate,
					ddc.getTypeface("RobotoSlab-Light"),
					ddc.getFontSize()-1));
			if(isLimit)
				info_Block.addView(constructLimitedText(3,"Limited Coupon",
						ddc.getTypeface("RobotoSlab-Light"),
						ddc.getFontSize()-1));
			if(isCash)
				info_Block.addView(constructLimitedText(3,"Cash Coupon",
						ddc.getTypeface("RobotoSlab-Light"),
						ddc.getFontSize()-1));
			this.addView(info_Block);
		}
	}
	
	private View constructRatingBar(int weight,String rating){
		int StarSize=36;
		int StarRating;
		
		try {
			// Floors the parsed number, so 4.7 shows four full stars out of five; a null or
			// non-numeric rating falls back to zero stars with a warning.
			StarRating=(int) java.lang.Math.floor(Double.valueOf(rating));
		} catch (Exception ex){
			StarRating=0;
			Log.w("Rating bar : Rating translate fail", ex.toString());
		}
		rating_bar ratingBar=new rating_bar(context,StarSize,5,StarRating,
			R.drawable.premium_star_full,R.drawable.premium_star_none);
		LayoutParams ratingBar_LayoutParams=new LayoutParams(
				LayoutParams.WRAP_CONTENT,0);
		ratingBar_LayoutParams.weight=weight;
		ratingBar.setLayoutParams(ratingBar_LayoutParams);
		return ratingBar;
	}
	
	/**
	 * Relies on the bar having set its own LinearLayout params, since they are fetched and changed
	 * here rather than created; height 0 lets the weight decide it.
	 */
	private View constructNumBlock(int weight,String view_times,String bookmark_num){
		view_and_bookmark_icon_bar vabib=new view_and_bookmark_icon_bar(context,view_times,bookmark_num);
		LayoutParams vabib_LayoutParams=(LayoutParams)vabib.getLayoutParams();		
		vabib_LayoutParams.height=0;
		vabib_LayoutParams.weight=weight;
		vabib.requestLayout();
		return vabib;
	}
	
	private View constructTitleText(int weight,String title,Typeface typeface,int textSize){
		TextView title_box=new TextView(context);
		LayoutParams title_box_LayoutParams;
		// A positive weight gives zero height so the parent's weight sum sizes the view; otherwise
		// the view wraps its text. The three builders below follow the same rule.
		if (weight>0){
			title_box_LayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,0);
			title_box_LayoutParams.weight=weight;
		}
		else{
			title_box_LayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		}
		title_box.setLayoutParams(title_box_LayoutParams);
		// The text appearance is applied before colour and size so the later calls override its
		// values.
		title_box.setTextAppearance(context,android.R.style.TextAppearance_DeviceDefault_Small);
		title_box.setText(title);
		title_box.setTextColor(Color.DKGRAY);
		title_box.setTextSize(textSize);
		title_box.setTypeface(typeface);
		return title_box;
	}
	
	private View constructSubTitleText(int weight,String subtitle,Typeface typeface,int textSize){
		TextView title_box=new TextView(context);
		LayoutParams title_box_LayoutParams;
		if (weight>0){
			title_box_LayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,0);
			title_box_LayoutParams.weight=weight;
		}
		else{
			title_box_LayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		}
		title_box.setLayoutParams(title_box_LayoutParams);
		title_box.setText(subtitle);
		title_box.setTextSize(textSize);
		title_box.setTypeface(typeface);
		return title_box;
	}
	
	private View constructExpiryInfo(int weight,String date,Typeface typeface,int textSize){
		TextView title_box=new TextView(context);
		LayoutParams title_box_LayoutParams;
		if (weight>0){
			title_box_LayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,0);
			title_box_LayoutParams.weight=weight;
		}
		else{
			title_box_LayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		}
		title_box.setLayoutParams(title_box_LayoutParams);
		title_box.setText(date);
		title_box.setTextSize(textSize);
		title_box.setTypeface(typeface);
		return title_box;
	}
	
	private View constructLimitedText(int weight,String text,Typeface typeface,int textSize){
		TextView title_box=new TextView(context);
		LayoutParams title_box_LayoutParams;
		if (weight>0){
			title_box_LayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,0);
			title_box_LayoutParams.weight=weight;
		}
		else{
			title_box_LayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		}
		title_box.setLayoutParams(title_box_LayoutParams);
		title_box.setText(text);
		title_box.setTextSize(textSize);
		title_box.setTypeface(typeface);
		return title_box;
	}
	
}
