/*
 * Builds a grey section with a header row (circular image and title) above a four-column grid of
 * toggle buttons, one per sub-item map. Each map supplies the button text under keyword and a
 * numeric id under item_keyword_id. Clicking a button flips its selected state and swaps its
 * colours. If a listener has been set, the click also reports the new state with the section's
 * image path, main title, keyword and id. deselectItem lets the caller clear a button by that id
 * without firing the listener.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Map;

public class gridView_with_topTitle extends LinearLayout {
	private OnItemClickListener onItemClickListener;
	public interface OnItemClickListener{
		public void OnItemClick(boolean isSelected,String Title,String mainTitle,String subTitle,String id);
	}
	
	private class titleView extends LinearLayout{
		private CircularImageView imageView;
		private TextView textView;
		private DayDayCook ddc;
		private win_size_getter wsg;
		public titleView(Context context,String ImagePath, String Title){
			super(context);
			ddc=(DayDayCook)context.getApplicationContext();
			wsg=new win_size_getter(context);
			// Spacing scales with the screen: on a 720 px screen the image square is 720 / 7 = 102
			// px with 18 px padding.
			final int padMeasurement=wsg.get_screen_width()/40;
			
			this.setOrientation(HORIZONTAL);
			RelativeLayout imageContainer=new RelativeLayout(context);
			imageContainer.setLayoutParams(new LayoutParams(wsg.get_screen_width()/7,
					wsg.get_screen_width()/7));
			imageContainer.setPadding(padMeasurement, padMeasurement, 
					padMeasurement, padMeasurement);
			imageView=new CircularImageView(context);
			RelativeLayout.LayoutParams imageView_LayoutParams=new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			imageView_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageView.setLayoutParams(imageView_LayoutParams);
			imageView.setBorderColor(Color.WHITE);
			imageView.setBorderWidth(1);
			imageView.addShadow();
			imageContainer.addView(imageView);
			
			ImageLoader.getInstance().displayImage(ImagePath, imageView,ddc.get_image_display(),
					new SimpleImageLoadingListener());
			textView=new TextView(context);
			textView.setText(Title);
			textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			textView.setTextAppearance(context,android.R.style.TextAppearance_Medium);
			textView.setGravity(Gravity.START|Gravity.BOTTOM);
			textView.setPadding(padMeasurement, padMeasurement, 
					padMeasurement, padMeasurement);
			textView.setTypeface(ddc.getTypeface("MemphisLTStd-Bold_0"));
			
			this.addView(imageContainer);
			this.addView(textView);
		}
	}
	
	/**
	 * Wraps a Button in a padded RelativeLayout. Click listeners go to the inner button, and getId
	 * returns the sub-item id given here so deselectItem can find the button by it.
	 */
	private class mButton extends RelativeLayout{
		private Button button;
		private int id;
		
		public mButton(Context context,String title,int id) {
			super(context);
			this.id=id;
			DayDayCook ddc=(DayDayCook)context.getApplicationContext();
			win_size_getter wsg=new win_size_getter(context);
			// Padding of a sixtieth of the screen width, 12 px on a 720 px screen, leaves a gap
			// around each button in the grid.
			final int p=wsg.get_screen_width()/60;
			this.setPadding(p, p, p, p);
			
			button=new Button(context);
			RelativeLayout.LayoutParams button_LayoutParams=new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			button_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			button.setLayoutParams(button_LayoutParams);
			
			button.setTextAppearance(context,android.R.style.TextAppearance_DeviceDefault_Small);
			button.setTextColor(Color.BLACK);
			button.setTypeface(ddc.getTypeface("MemphisLTStd-Light_0"));
			
			button.setText(title);
			
			this.addView(button);
		}
		public void setInnerBackgroundColor(int Color){
			button.setBackgroundColor(Color);
		}
		@Override
		public void setOnClickListener(OnClickListener OnClickListener){
			button.setOnClickListener(OnClickListener);
		}
		@Override
		public int getId(){
			return id;
		}
		public void setTextColor(int color){
			button.setTextColor(color);
		}
	}
	
	private GridLayout gv;
	private int id;
	
	public gridView_with_topTitle(final Context context,final String mainTitle, final String imagePath,
			final ArrayList<Map<String, String>> subItem,int id,final int colorOnSelected) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.addView(new titleView(context,imagePath,mainTitle));
		this.setBackgroundColor(0xFFEBEBEB);
		this.id=id;
		
		final win_size_getter wsg=new win_size_getter(context); 
		final DayDayCook applicationContext = (DayDayCook) context.getApplicationContext();
		
		gv=new GridLayout(context);
		gv.setOrientation(GridLayout.HORIZONTAL);
		gv.setColumnCount(4);
		for(final Map<String,String> each:subItem){
			// indexOf places each map by its first equal occurrence, so equal maps resolve to the
			// same cell. Example: index 6 goes to row 6 / 4 = 1, column 6 % 4 = 2.
			int index=subItem.indexOf(each);
			GridLayout.Spec row=GridLayout.spec(index/4);
			GridLayout.Spec col=GridLayout.spec(index%4);
			final String subtitle=each.get("keyword");
			final String subId=each.get("item_keyword_id");
				try{
					GridLayout.LayoutParams this_param=new GridLayout.LayoutParams(row,col);
					// Each cell is a quarter of the screen wide, so four columns span the width.
					this_param.width=wsg.get_screen_width()/4;
					// parseInt throws NumberFormatException for a missing or non-numeric id, and
					// the catch then skips the button. Its index is still counted, so its cell
					// stays empty.
					final mButton b=new mButton(context,subtitle,Integer.parseInt(subId));
					b.setTextColor(Color.BLACK);
					b.setInnerBackgroundColor(Color.WHITE);
					b.setLayoutParams(this_param);
					b.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// Selection lives in the wrapper's selected flag, which deselectItem
							// also clears; white text on colorOnSelected marks a selected button,
							// and black on white marks an unselected one.
							b.setSelected(!b.isSelected());
							if(b.isSelected()){
								b.setTextColor(Color.WHITE);
								b.setInnerBackgroundColor(colorOnSelected);
							}else{
								b.setTextColor(Color.BLACK);
								b.setInnerBackgroundColor(Color.WHITE);
							}
							if(onItemClickListener!=null){
								onItemClickListener.OnItemClick(b.isSelected(),imagePath,mainTitle,subtitle,subId);
							}
						}
					});
					gv.addView(b);
				}catch(NumberFormatException e){
					Log.e("","");
				}
		}
		this.addView(gv);
	}
	
	/**
	 * Resets every button whose sub-item id equals id to the unselected colours; the listener is
	 * not called, and an unknown id changes nothing.
	 */
	public void deselectItem(int id){
		for(int i=0;i<gv.getChildCount();i++){
			if(gv.getChildAt(i) instanceof mButton){
				mButton temp=(mButton) gv.getChildAt(i);
				if(temp.getId()==id){
					temp.setSelected(false);
					temp.setTextColor(Color.BLACK);
					temp.setInnerBackgroundColor(Color.WHITE);
				}
			}
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener=onItemClickListener;
	}
	
	
}
