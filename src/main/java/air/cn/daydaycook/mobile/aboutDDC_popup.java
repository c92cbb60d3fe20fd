/*
 * A white, padded, scrolling "about" page built as a ListView with extra overscroll room. The
 * constructor stores the context and the application object, then `data_init` picks a
 * language-specific set of title, image URL and text entries into an `aboutDDCContent`. The
 * `mAdapter` turns each entry into a row: entry 0 becomes a headline block with a large title
 * above a wide image, and every later entry becomes a `VerticalSandwichBox_ITT` with a smaller
 * image above its title and text. Each image is loaded asynchronously, and its view is resized
 * once the bitmap arrives.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class aboutDDC_popup extends ListView{
	/**
	 * Kept so the adapter's `getView` can build row views after construction.
	 */
	private Context context;
	/**
	 * Must be assigned before `data_init` runs, because that method reads the current language
	 * from it.
	 */
	private DayDayCook ddc;
	
	/**
	 * Widens the vertical overscroll window by 350 px on top of whatever limits the framework
	 * passes in. The superclass clamps scrollY between -maxOverScrollY and scrollRangeY +
	 * maxOverScrollY. Because both values are raised here, the top edge can pull down 350 px
	 * further and the bottom edge 700 px further. For example, with 0 passed as the overscroll
	 * limit, scrollY may range from -350 to scrollRangeY + 700.
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		int OVERSCROLL_DISTANCE = 350;
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY + OVERSCROLL_DISTANCE, maxOverScrollX, maxOverScrollY + OVERSCROLL_DISTANCE, isTouchEvent);
	}
	/**
	 * Three parallel lists hold one entry per row. Entry i is made of title[i], image_path[i] and
	 * text[i], and `put` is the only method that adds to them, so all three lists always have the
	 * same length.
	 */
	private static class aboutDDCContent{
		ArrayList<String> title = new ArrayList<String>();
		ArrayList<String> image_path = new ArrayList<String>();
		ArrayList<String> text = new ArrayList<String>();
		
		public aboutDDCContent(){
		
		}
		
		/**
		 * Appends to all three lists together so that a single index addresses one complete entry.
		 * Duplicate entries are kept as separate rows.
		 */
		public void put(String title_in,String image_path_in,String text_in){
			title.add(title_in);
			image_path.add(image_path_in);
			text.add(text_in);
		}
		
		/**
		 * Valid indices run from 0 to getSize()-1. Anything outside that range makes ArrayList.get
		 * throw IndexOutOfBoundsException; the same holds for the other two getters.
		 */
		public String getTitleAtIndex(int index){
			return title.get(index);
		}
		
		public String getImagePathAtIndex(int index){
			return image_path.get(index);
		}
		
		public String getTextAtIndex(int index){
			return text.get(index);
		}
		
		/**
		 * Uses the title list's size as the row count, which is correct only because `put` grows
		 * all three lists in step.
		 */
		public int getSize(){
			return title.size();
		}
	}
	
	/**
	 * Builds the seven entries for the current language. The "en" and "sc" values each have their
	 * own strings, and any other value falls through to the last branch. Entry 0 always uses the
	 * large picture and is the one the adapter renders as the headline block; the six entries
	 * after it use numbered icons. Changing the order or the count here changes which item gets
	 * the headline layout and how many rows the list shows.
	 */
	private aboutDDCContent data_init(){
		aboutDDCContent content = new aboutDDCContent();
		
		if(ddc.get_global_language().equals("en")){
			content.put(
				"About Us",
				"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_pic.jpg",
				"HomeChef aims to inspire a young generation to cook and enjoy both traditional and modern Asian recipes through a variety of a distribution channels including digital and traditional publishing with high quality and easy-to-follow recipes."
			);
			content.put(
				"YOUTUBE CHANNEL",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon1.png",
					"Every month we produce delicious video content for our users. These videos are hosted on our HomeChef YouTube Channel. Subscribe to our channel to that you will not miss another awesome video recipe ever!"
			);
			content.put(
				"FREE MOBILE APPS",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon2.png",
					"HomeChef launched our first free mobile app in November 2013. This is our product to enable users to access HomeChef content anywhere, anytime. Since then, we have well over 100,000 downloads and the active user base is growing steadily."
			);
			content.put(
					"ONLINE SHOP LAUNCHED",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon3.png",
					"To further extend the HomeChef platform, we launched our very own HomeChef e-shop to offer quality and affordable kitchenware and ingredients to our members."
			);
			content.put(
					"PREMIUM APP",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon4.png",
					"Besides the free mobile app, HomeChef offers a monthly subscription video magazine that features exclusive professional chef's video recipes. The premium app is the perfect product for those of you who are looking for even more professional recipe cont..."
			);
			content.put(
					">100,000",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon5.png",
					"HOMECHEF HAS WELL OVER 300,000 THOUSAND UNIQUE VISITORS PER MONTH. MOST HOMECHEF USERS COME VISIT US ON A WEEKLY BASIS! WE BELIEVE THAT BY PROVIDING DELICIOUS CONTENT AND GREAT USER EXPERIENCE WILL CONTINUE TO ENABLE US TO GROW AND EXPAND THE HOMEC..."
			);
			content.put(
					">200,000",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon6.png",
					"SOCIAL MEDIA IS ONE OF THE MOST IMPORTANT WAYS FOR US TO CONNECT WITH HOMECHEF FANS. WE CURRENTLY HAVE WELL OVER 240,000 LIKES ON FACEBOOK AND THIS NUMBER IS GROWING EVERYDAY."
			);
		}else if(ddc.get_global_language().equals("sc")){
			content.put(
					"关于好味坊",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_pic.jpg",
					"好味坊致力鼓勵新一代享受入廚之樂，我們提供數碼及傳統出版途徑，並透過高質素的簡易食譜，與讀者分享傳統及新派中菜及亞洲菜菜譜。"
			);
			content.put(
					"YOUTUBE频道",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon1.png",
					"每個月我們都會拍攝美食視頻，而它們正在好味坊YouTube頻道全數放送中！訂閱好味坊頻道，就絕不會錯過任何精彩視頻喇！"
			);
			content.put(
					"免费手机应用程式",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon2.png",
					"2013年11月好味坊推出了第一款免費手機應用程式，以方便大家隨時隨地瀏覽好味坊的繽紛內容。至今已有超過10萬次下載量，並且穩定增長中！"
			);
			content.put(
					"开放网上商店",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon3.png",
					"為了使好味坊的服務更加多元化，我們推出了獨家專屬的好味坊網上商店，為會員帶來質優價美的廚具及食材。"
			);
			content.put(
					"收费应用程式",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon4.png",
					"不只有免費手機程式，好味坊還提供每月更新的視頻雜誌訂閱服務，獨家放送專業大廚的煮食視頻。這款升級版應用程式最適合有志於搜羅大師級食譜的你！"
			);
			content.put(
					">100000",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon5.png",
					"好味坊每月有30萬次瀏覽量，大多數用戶都是每個星期至少一次的造訪頻率呢！我們堅信提供高質的美味食譜及絕佳的用戶體驗將繼續幫助我們壯大好味坊的大家庭！"
			);
			content.put(
					">200000",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon6.png",
					"社交媒體是我們與廣大好味坊用戶們交流的重要渠道之一。目前我們在FACEBOOK上有超過24萬個讚好，而且這個數字每天都在增加。"
			);		
		}else{
			content.put(
				"關於好味坊",
				"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_pic.jpg",
				"好味坊致力鼓勵新一代享受入廚之樂，我們提供數碼及傳統出版途徑，並透過高質素的簡易食譜，與讀者分享傳統及新派中菜及亞洲菜菜譜。"			
			);
			content.put(
					"YOUTUBE 頻道",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon1.png",
					"每個月我們都會拍攝美食視頻，而它們正在好味坊YouTube頻道全數放送中！訂閱好味坊頻道，就絕不會錯過任何精彩視頻喇！"
			);
			content.put(
					"免費手機應用程式",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon2.png",
					"2013年11月好味坊推出了第一款免費手機應用程式，以方便大家隨時隨地瀏覽好味坊的繽紛內容。至今已有超過10萬次下載量，並且穩定增長中！"
			);
			content.put(
					"開放網上商店",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon3.png",
					"為了使好味坊的服務更加多元化，我們推出了獨家專屬的好味坊網上商店，為會員帶來質優價美的廚具及食材。"
			);
			content.put(
					"收費應用程式",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon4.png",
					"不只有免費手機程式，好味坊還提供每月更新的視頻雜誌訂閱服務，獨家放送專業大廚的煮食視頻。這款升級版應用程式最適合有志於搜羅大師級食譜的你！"
			);
			content.put(
					">100,000",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon5.png",
					"好味坊每月有30萬次瀏覽量，大多數用戶都是每個星期至少一次的造訪頻率呢！我們堅信提供高質的美味食譜及絕佳的用戶體驗將繼續幫助我們壯大好味坊的大家庭！"
			);
			content.put(
					">200,000",
					"http://cdn.homechef.example/frontend/mobile/images/about/aboutus_icon6.png",
					"社交媒體是我們與廣大好味坊用戶們交流的重要渠道之一。目前我們在FACEBOOK上有超過24萬個讚好，而且這個數字每天都在增加。"
			);
		}	
		return content;
	}
	
	public aboutDDC_popup(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		setPadding(20,20,20,20);
		// Replaces the plain white background set two lines earlier with a drawable resource,
		// while the padding set in between is kept.
		setBackgroundResource(R.drawable.target_border);
		
		// The scroll bar is hidden, so the extended overscroll from `overScrollBy` is the only
		// visual cue at the list's edges.
		setVerticalScrollBarEnabled(false);
		
		win_size_getter wsg  = new win_size_getter(context);
		this.context = context;
		this.ddc  = (DayDayCook)context.getApplicationContext();
		data_init();
		int padding = wsg.get_screen_width()/20;
		
		LinearLayout container = new LinearLayout(context);
		AbsListView.LayoutParams container_LayoutParams = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container.setPadding(padding, padding, padding, padding);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(container_LayoutParams);
		
		// Removing the divider lets the rows sit directly against each other, with only their own
		// padding to separate them.
		setDivider(null);
		setAdapter(new mAdapter(data_init()));
	}
	
	/**
	 * One row for every entry after the first, stacked as image, then title, then text. Inner
	 * padding is a thirteenth of the screen width, so on a 1080 px screen integer division gives
	 * 83 px.
	 */
	private class VerticalSandwichBox_ITT extends LinearLayout{
		
		public VerticalSandwichBox_ITT(Context context,String image_path,String title,String text) {
			super(context);
			
			// Declared final because the anonymous load listener reads it later, when the image
			// arrives.
			final win_size_getter wsg = new win_size_getter(context);
			final DayDayCook ddc  = (DayDayCook)context.getApplicationContext();
			
			setOrientation(LinearLayout.VERTICAL);;
			
			int padding = wsg.get_screen_width()/13;
			
			LinearLayout.LayoutParams image_LayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			image_LayoutParams.gravity = Gravity.CENTER;
			ImageView image = new ImageView(context);
			image.setLayoutParams(image_LayoutParams);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);;
			image.setPadding(padding, padding, padding, padding);
			
			// Loads the image asynchronously using the display options from the application
			// object. The view keeps WRAP_CONTENT height until the listener below resizes it.
			ImageLoader.getInstance().displayImage(
					image_path, 
					image, 
					ddc.get_image_display(),
					new SimpleImageLoadingListener() {
						@Override
		                public  void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		                    super.onLoadingComplete(imageUri, view, loadedImage);
		                    if(loadedImage != null){
		                    	ViewGroup.LayoutParams image_param = view.getLayoutParams();
					        	double ratio = (((double)(wsg.get_screen_width())*0.50)/(double)(loadedImage.getWidth()));
					        	image_param.width =  (int)Math.floor(wsg.get_screen_width()*0.50);
					        	image_param.height = (int)Math.floor(loadedImage.getHeight()*ratio);
					        	// The layout params were changed after the view may already have
					        	// been laid out, so a new layout pass is requested to apply the
					        	// new size.
					        	view.requestLayout();
		                    }
		                }		
					}	
			);
			
			LinearLayout.LayoutParams titleBox_LayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			titleBox_LayoutParams.gravity =  Gravity.CENTER;
			TextView titleBox = new TextView(context);
			titleBox.setLayoutParams(titleBox_LayoutParams);
			titleBox.setText(title);
			// setTextSize takes scaled pixels, so the title is 7 sp larger than the user's chosen
			// font size.
			titleBox.setTextSize(ddc.getFontSize() + 7);
			titleBox.setTextColor(0xFF705E53);
			titleBox.setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams textBox_LayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			textBox_LayoutParams.gravity =  Gravity.CENTER;
			TextView textBox = new TextView(context);
			textBox.setLayoutParams(textBox_LayoutParams);
			textBox.setText(text);
			textBox.setPadding(padding, padding, padding, padding);
			
			this.addView(image);
			this.addView(titleBox);
			this.addView(textBox);
		}
		
	}
	
	/**
	 * Serves rows straight from the `aboutDDCContent` passed to its constructor, and the row count
	 * equals the number of entries.
	 */
	private class mAdapter extends BaseAdapter{
		private aboutDDCContent content;

		@Override
		public int getCount() {
			return content.getSize();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout ltr;	
			if(position == 0){
				ltr = new LinearLayout(context);
				win_size_getter wsg = new win_size_getter(context);
				DayDayCook ddc  = (DayDayCook)context.getApplicationContext();
				ltr.setOrientation(LinearLayout.VERTICAL);
				ltr.setGravity(Gravity.CENTER);
				
				// For example, 1080/25 gives 43 px of padding around the headline title and text.
				final int padding = wsg.get_screen_width()/25;
				
				LinearLayout.LayoutParams titleBox_LayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				titleBox_LayoutParams.gravity = Gravity.CENTER;
				TextView titleBox = new TextView(context);
				titleBox.setLayoutParams(titleBox_LayoutParams);
				titleBox.setText(content.getTitleAtIndex(position));
				// The headline title is 12 sp above the base font size, larger than the +7 sp used
				// for the other rows.
				titleBox.setTextSize(ddc.getFontSize() + 12);
				titleBox.setTextColor(0xFF705E53);
				titleBox.setGravity(Gravity.CENTER_VERTICAL);
				titleBox.setPadding(padding, padding, padding, padding);
				
				LinearLayout.LayoutParams image_LayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				image_LayoutParams.gravity =  Gravity.CENTER;
				ImageView image = new ImageView(context);
				image.setLayoutParams(image_LayoutParams);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
  				
				ImageLoader.getInstance().displayImage(
						content.getImagePathAtIndex(position), 
						image, 
						ddc.get_image_display(),
						new SimpleImageLoadingListener() {
							@Override
			                public  void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			                    super.onLoadingComplete(imageUri, view, loadedImage);
			                    if(loadedImage != null){
			                    	ViewGroup.LayoutParams image_param = view.getLayoutParams();
						        	// Same resizing as in `VerticalSandwichBox_ITT`, but the
						        	// headline image is given 80% of the screen width. For
						        	// example, on a 1080 px screen a 200x100 bitmap gives ratio =
						        	// 864/200 = 4.32, width 864 and height 432.
						        	double ratio = (((double)(wsg.get_screen_width())*0.80)/(double)(loadedImage.getWidth()));
						        	image_param.width =  (int)Math.floor(wsg.get_screen_width()*0.80);
						        	image_param.height = (int)Math.floor(loadedImage.getHeight()*ratio);
						        	view.requestLayout();
			                    }
			                }		
						}			
				);
				
				LinearLayout.LayoutParams textBox_LayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				textBox_LayoutParams.gravity =  Gravity.CENTER;
				TextView textBox = new TextView(context);
				textBox.setLayoutParams(textBox_LayoutParams);
				textBox.setText(content.getTextAtIndex(position));
				textBox.setPadding(padding, padding, padding, padding);
				
				// The headline puts the title above the image, the reverse of the other rows,
				// where the image comes first.
				ltr.addView(titleBox);
				ltr.addView(image);			
				ltr.addView(textBox);
				// Inside a ListView, rows need AbsListView.LayoutParams. Height is WRAP_CONTENT so
				// that each row can grow once its image has been resized.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				ltr.setLayoutParams(params);	
			}else{
				VerticalSandwichBox_ITT ltr1 = new VerticalSandwichBox_ITT(
						getContext(),
						content.getImagePathAtIndex(position),
						content.getTitleAtIndex(position),
						content.getTextAtIndex(position)
				);
				// These fixed 10 px pixel margins are set on top of the padding computed inside
				// the row.
				ltr1.setPadding(10, 10, 10, 10);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				ltr1.setLayoutParams(params);
				ltr1.setGravity(Gravity.CENTER);
				ltr = ltr1;
			}
			
			return ltr;
		}
			
		public mAdapter(aboutDDCContent content){
			this.content = content;
		}
		
	}
	
}
