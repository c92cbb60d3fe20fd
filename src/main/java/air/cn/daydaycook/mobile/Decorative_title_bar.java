/*
 * Builds a horizontal title strip meant to sit centred in a RelativeLayout. It has a title, an
 * optional second line holding the first word of an opening-hour string, and a run of colon
 * characters in an accent colour on each side. The constructors set the bar's own layout and hand
 * child creation to setBasicLayout, which also fixes the font and text sizes. After the first
 * layout pass, onLayout calls update_dots to size the colon runs from the screen width and the
 * title's measured width, then asks for one more layout.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Decorative_title_bar extends LinearLayout{
	private LinearLayout container;
	private TextView decorative_text_box_left;
	private TextView decorative_text_box_right;
	private RelativeLayout textHolder;
	private TextView title_box;
	private DayDayCook ddc;
	private win_size_getter wsg;
	private Context context;
	private int parentWidth;
	/**
	 * True until the first onLayout, so the dots are computed only once.
	 */
	private boolean isNotYetUpdated=true;
	
	/**
	 * Single-title form; it passes "" as the opening hour, so no second line is ever added.
	 */
	public Decorative_title_bar(Context c , String text)
	{
		super(c);
		 wsg = new win_size_getter(c);
		 ddc=((DayDayCook)c.getApplicationContext());
		 context=c;		 
		 // CENTER_IN_PARENT only has an effect when the parent that adds this view is a
		 // RelativeLayout.
		 RelativeLayout.LayoutParams Decorative_title_bar_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		 Decorative_title_bar_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		 setOrientation(LinearLayout.HORIZONTAL);
		 setLayoutParams(Decorative_title_bar_LayoutParams);
		 setGravity(Gravity.CENTER);		
		 setBasicLayout(this,text,ddc.getTypeface(getResources().getString(R.string.Decorative_title_bar_fontStyle)),getResources().getDimension(R.dimen.Decorative_title_bar_fontsize),"");
	
	}
	
	public Decorative_title_bar(Context c , String shop_name, String opening_hour)
	{
		super(c);
		wsg = new win_size_getter(c);
		ddc=((DayDayCook)c.getApplicationContext());
		context=c;	
		 RelativeLayout.LayoutParams Decorative_title_bar_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		 Decorative_title_bar_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		 setOrientation(LinearLayout.HORIZONTAL);
		 setLayoutParams(Decorative_title_bar_LayoutParams);
		 setGravity(Gravity.CENTER);		
        setBasicLayout(this,shop_name,ddc.getTypeface(getResources().getString(R.string.Decorative_title_bar_fontStyle)),getResources().getDimension(R.dimen.Decorative_title_bar_fontsize),opening_hour);
	
	}
	
	@Override
	     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	     {
	         super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
	         // Records the measured width after each measure pass.
	         parentWidth=getMeasuredWidth();
	     }      
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Widths are only known after the first layout pass, so fill the dots once here
		if(isNotYetUpdated)
		{
			// Child widths are zero until the first layout, so the dots can only be sized here,
			// not in the constructor.
			update_dots(title_box.getWidth(),decorative_text_box_right.getWidth());
			// Changing the dot text changes the children's widths, so a new measure and layout
			// pass is needed to apply them.
			requestLayout();
			isNotYetUpdated = !isNotYetUpdated;
		}
	}
	private void setBasicLayout(LinearLayout container,String text,Typeface fontStyle,float fontSize,String opening_hour)
	{

		
		decorative_text_box_left = new TextView(context);		
		// Both colon boxes share this one wrap-content params object.
		LinearLayout.LayoutParams decorative_text_box_LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		decorative_text_box_left.setLayoutParams(decorative_text_box_LayoutParams);
		decorative_text_box_left.setText(":");		
		decorative_text_box_left.setTextColor(0xFFC95B41);
		decorative_text_box_left.setPadding(10, 10, 10, 10);
		decorative_text_box_left.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		
	    decorative_text_box_right = new TextView(context);				
		decorative_text_box_right.setLayoutParams(decorative_text_box_LayoutParams);
		decorative_text_box_right.setText(":");
		decorative_text_box_right.setTextColor(0xFFC95B41);
		decorative_text_box_right.setPadding(10, 10, 10, 10);
		decorative_text_box_right.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		
		textHolder=new RelativeLayout(context);	
		LinearLayout.LayoutParams textHolder_LayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textHolder.setLayoutParams(textHolder_LayoutParams);
		
		// title_box is always created, even when it is not added below, so set_text_size and
		// update_dots can use it without a null check.
		title_box = new TextView(context);	
		
		RelativeLayout.LayoutParams title_box_LayoutParams =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		 
		title_box_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		title_box_LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// The title is added when the text is neither "" nor "null" (any case), or when the
		// opening hour is empty or "null". So an empty title with no opening hour still gets a
		// blank title view.
		if(!(text.equals("")||text.toLowerCase().equals("null"))||
		   		(opening_hour.equals("")||opening_hour.toLowerCase().equals("null")))	
		{
		title_box.setLayoutParams(title_box_LayoutParams);		
		title_box.setTextAppearance(context,android.R.style.TextAppearance_DeviceDefault_Small);
		title_box.setText(text);
		title_box.setPadding(10, 10, 10, 10);
		title_box.setGravity(Gravity.CENTER);
		// Gives the title an id so the second line's BELOW rule can anchor under it.
		title_box.setId(R.id.temp_id);
		title_box.setTypeface(fontStyle);
		textHolder.addView(title_box);			
		}			
		
		if(!(opening_hour.equals("")||opening_hour.toLowerCase().equals("null")))	
		{
		TextView title_box2 = new TextView(context);	
		title_box2.setTextAppearance(context,android.R.style.TextAppearance_DeviceDefault_Small);
		
		RelativeLayout.LayoutParams title_box2_LayoutParams =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		 
	    title_box2_LayoutParams.addRule(RelativeLayout.BELOW,R.id.temp_id);
		title_box2_LayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		title_box2.setLayoutParams(title_box2_LayoutParams);
		// Shows only the text before the first space. The length check covers a string of only
		// spaces, which split turns into an empty array.
		title_box2.setText(opening_hour.split(" ").length>0? opening_hour.split(" ")[0]:"");
		title_box2.setPadding(10, 10, 10, 10);
		title_box2.setGravity(Gravity.CENTER);
		title_box2.setTypeface(fontStyle);
		textHolder.addView(title_box2);
		}

		decorative_text_box_left.setTypeface(fontStyle);
		decorative_text_box_right.setTypeface(fontStyle);
		
		// The order here gives left colons, then the text block, then right colons.
		container.addView(decorative_text_box_left);
		container.addView(textHolder);
		container.addView(decorative_text_box_right);
	
		// getDimension returns pixels, while setTextSize(float) expects sp, so dividing by
		// scaledDensity turns the pixel size back into sp.
		set_text_size(fontSize / getResources().getDisplayMetrics().scaledDensity);
		set_decorative_size(fontSize / getResources().getDisplayMetrics().scaledDensity);
		
	}

	public void set_text_size(float size)
	{
		title_box.setTextSize(size);
	}
	public void set_decorative_size(float size)
	{
		decorative_text_box_left.setTextSize(size);
		decorative_text_box_right.setTextSize(size);
	}
	
	public void update_dots(int title_box_width,int decorative_text_box_right_width)
	{
		// Dots are filled only for a single-line title (one child in textHolder) and once the
		// right box has a real width.
		if(textHolder.getChildCount()==1&&decorative_text_box_right.getWidth()!=0)
		{
			// The colon count is the free screen width divided by one colon box's width, using
			// integer division. For example, screen 1080, title 300 and box 40 give 780/40 = 19
			// colons on each side.
			int remain_dots=(int)Math.floor(wsg.get_screen_width()-title_box_width)/decorative_text_box_right_width; 
			String decorative="";
			// abs keeps the count positive when the title is wider than the screen.
			for(int i=0;i<Math.abs(remain_dots);i++)
				decorative+=":";
			set_dots(decorative);			
		}

	}


	/**
	 * Puts the same string on both sides so the title stays centred, and asks each box to
	 * re-layout for its new width.
	 */
	public void set_dots(String dots)
	{
		decorative_text_box_right.setText(dots);
		decorative_text_box_right.requestLayout();
		decorative_text_box_left.setText(dots);
		decorative_text_box_left.requestLayout();
	}

}
