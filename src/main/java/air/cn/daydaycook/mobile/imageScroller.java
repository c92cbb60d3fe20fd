/*
 * Builds a horizontally scrolling strip of tappable tiles, once, from a list of maps. An entry
 * becomes a tile only when it has "meal_planner_preset_id", "title" and "path". Each tile is a
 * RelativeLayout holding a Child (image loaded asynchronously, title below) with a Button laid
 * over its centre. Clicking that button sends the Child's parsed integer id to the current
 * OnItemClickListener. Sizes are fractions of get_screen_width().
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Map;

public class imageScroller extends HorizontalScrollView{
	
	private win_size_getter wsg;
	//OnItemClick Listener
	private OnItemClickListener onItemClickListener;
	public interface OnItemClickListener{
		void OnItemClick(int id);
	}
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
	{
		// Lets the user drag past either end by a third of the screen width, for example 360 px on
		// a 1080 px screen; the vertical limit is passed through unchanged.
		return super.overScrollBy
		       (
		           deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
		           wsg.get_screen_width()/3, maxOverScrollY, isTouchEvent
		       );
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	  // Children are measured first, so the content row gets its full width.
	  super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	  int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
	  int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

	  // The scroller then takes the size in the parent's specs whatever their mode, instead of the
	  // size of its contents.
	  this.setMeasuredDimension(parentWidth, parentHeight);

	}
	
	
	public imageScroller(Context context, ArrayList<Map<String,String>> listViewItems)
	{
		super(context, null);
		this.setHorizontalScrollBarEnabled(false);
		wsg = new win_size_getter(context);
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// WRAP_CONTENT width lets the row grow past the screen as tiles are added, which is what
		// gives the strip something to scroll.
		linearLayout.setLayoutParams(new FrameLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		for(Map<String, String> eachItem : listViewItems)
		{
			// Entries missing any of the three keys are skipped, so an empty or fully skipped list
			// yields an empty strip.
			if(eachItem.get("meal_planner_preset_id") != null &&
			   eachItem.get("title") != null &&
			   eachItem.get("path") != null)
			{
				RelativeLayout block = new RelativeLayout(context);
				block.setLayoutParams(new FrameLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				
				final Child child = new Child(context, eachItem.get("path"),
												 eachItem.get("title"));
				child.setLayoutParams(new RelativeLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				// A non-numeric id leaves the Child at -1, and that value is what a click reports.
				child.setID(eachItem.get("meal_planner_preset_id"));
				
				block.addView(child);//add child
				
				Button reactor = new Button(context);
				// The button is a third of the screen wide, the same width as the Child's image
				// holder. Because it is added after the Child, it draws on top and catches the
				// taps.
				RelativeLayout.LayoutParams reactorLayer = new RelativeLayout.LayoutParams(wsg.get_screen_width()/3, LayoutParams.MATCH_PARENT);
				reactorLayer.addRule(RelativeLayout.CENTER_IN_PARENT);
				reactor.setLayoutParams(reactorLayer);
				reactor.setBackgroundResource(R.drawable.selection_react);
				block.addView(reactor);//add reactor
				
				reactor.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener is read when the click happens, so it may be set after
						// construction; clicks before that are ignored.
						if(onItemClickListener != null)
						   onItemClickListener.OnItemClick(child.getID());
					}
				});
				
				linearLayout.addView(block);//add reactor block
			}
		}
		
		//add it to the horizontal scroll view
		this.addView(linearLayout);
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}
	
	
	/**
	 * Vertical tile with an image area weighted 5 and a title weighted 1. On a 1080 px screen the
	 * holder is 360 by 270 px, with 72 px padding on each side, leaving 216 px for the image.
	 */
	private class Child extends LinearLayout {
		private ImageView image;
		private TextView title;
		private RelativeLayout imageHolder;
		/**
		 * Stays -1 until setID parses a valid number.
		 */
		private int id = -1;
		
		private win_size_getter wsg;
		
		public Child(Context context, String imagePath, String titleText) {
			super(context);

			wsg = new win_size_getter(context);
			
			// The application object must be a DayDayCook, since it supplies the image display
			// options; any other application class makes this cast throw.
			DayDayCook ddc = (DayDayCook)context.getApplicationContext();
			setLayoutParams(new ViewGroup.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			setGravity(Gravity.CENTER);
			setOrientation(LinearLayout.VERTICAL);

			imageHolder = new RelativeLayout(context);
			LinearLayout.LayoutParams imageHolder_LayoutParams = new LinearLayout.LayoutParams(wsg.get_screen_width()/3, wsg.get_screen_width()/4);
			imageHolder_LayoutParams.weight = 5;
			imageHolder.setLayoutParams(imageHolder_LayoutParams);
			imageHolder.setGravity(Gravity.CENTER);
			imageHolder.setPadding(wsg.get_screen_width()/15, 0, wsg.get_screen_width()/15, 0);
			
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setLayoutParams(new RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			// Loading is asynchronous, so the tile appears first and the image fills in later.
			ImageLoader.getInstance().displayImage(imagePath, image, ddc.get_image_display(), new SimpleImageLoadingListener());
			imageHolder.addView((image));

			title = new TextView(context);
			LinearLayout.LayoutParams title_LayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			title_LayoutParams.weight = 1;
			title.setLayoutParams(title_LayoutParams);
			title.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
			title.setText(titleText);
			title.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);

			addView(imageHolder);
			addView(title);
			
			setBackgroundResource(R.drawable.right_1px_border);
			
		}
		
		public void setID(String id)
		{
			try
			{
				// Input such as "12a" throws, and the catch below resets the id to -1 and logs the
				// error.
				this.id = Integer.parseInt(id);
			}
			catch(Exception ex)
			{
				this.id = -1;
				Log.e("imageScroller Child ID parsing error : " , ex.toString());
			}
		}
		
		public int getID()
		{
			return this.id;
		}
		
	}
	
}
