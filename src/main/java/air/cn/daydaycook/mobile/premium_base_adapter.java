/*
 * Provides six fixed menu titles chosen by language code: "en" gives English, "sc" gives
 * simplified Chinese, and any other code falls back to traditional Chinese. Each row is a fresh
 * TextView with the caller's text size, a fixed opaque colour and a font from the assets. If the
 * font fails to load, the error is logged and the row keeps its default typeface.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class premium_base_adapter extends BaseAdapter {

	private Context context;
	private String[] mTitles;
	private int text_size;
	
	public premium_base_adapter(Context context, String language, int text_size)
	{
		this.context = context;
		this.text_size = text_size;
		
		mTitles = new String[6];

		// A null language throws a NullPointerException here.
		if(language.equals("en"))
		{
		   mTitles[0] = "HOME";
	       mTitles[1] = "MASTER CHEF";
	       mTitles[2] = "DDC TIPS";
	       mTitles[3] = "QUICK SEARCH";
	       mTitles[4] = "COUPONS";
	       mTitles[5] = "FREE IPAD APPS";
		}
		else if(language.equals("sc"))
		{
		   mTitles[0] = "主页";
	       mTitles[1] = "烹饪大师";
	       mTitles[2] = "DDC提示";
	       mTitles[3] = "快速搜寻";
	       mTitles[4] = "优惠券";
	       mTitles[5] = "免费iPad应用程序";
		}
		else
		{
		   mTitles[0] = "主頁";
	       mTitles[1] = "烹飪大師";
	       mTitles[2] = "DDC提示";
	       mTitles[3] = "快速搜尋";
	       mTitles[4] = "優惠券";
	       mTitles[5] = "免費的iPad應用程序";
		}
	}
	
	@Override
	public int getCount() {
		return mTitles.length;
	}

	@Override
	public String getItem(int position) {
		return mTitles[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; a new view is built for every call.
		TextView view = new TextView(context);	
		AbsListView.LayoutParams view_LayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(view_LayoutParams);
		view.setText(mTitles[position]);
		// setTextSize(float) reads the value in scaled pixels (sp).
		view.setTextSize(text_size);
		view.setTextColor(0xFFF9B936);
		view.setPadding(10, 10, 10, 10);
		
		try 
		{
			// The font is read from the assets again on every getView call.
			Typeface ProximaNove = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Regular_0.otf");
			view.setTypeface(ProximaNove);
		}
		catch(Exception e)
		{
			 Log.e("update_base_adapter : typeface", e.toString());
		}
		
		return view;
	}

}
