/*
 * Fetches the featured items for one home tab from the API and shows them as a horizontally
 * scrolling row of image-and-title blocks. The constructor calls getContent, which waits for the
 * GET reply and passes its "data" list to dispatch. dispatch fills six parallel lists, one entry
 * per item, kept aligned by index. HomeAdapter reads title, path and created_datetime from those
 * lists to build each block, or a single placeholder message when title is empty. The click
 * listener reads item_type, item_id, title and url at the tapped index to open a recipe, video or
 * web screen, asking checkSectionType about section items first.
 */
package air.cn.daydaycook.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 这个类用来送出GET请求到API并且显示取回来的主页主图示与标题
 */
public class Home_Advertising_Display_Controller extends HorizontalListView
		implements APIRequest_Manager.Communicator {
	/*
	 * 
	 * Controller部分
	 */
	private Context context;
	private DayDayCook ddc;
	private String type;
	/**
	 * Six parallel lists: entry i of each one describes the same item, and dispatch fills them
	 * together in the same order.
	 */
	private ArrayList<String> item_id = new ArrayList<String>();
	private ArrayList<String> item_type = new ArrayList<String>();
	private ArrayList<String> title = new ArrayList<String>();
	private ArrayList<String> path = new ArrayList<String>();
	private ArrayList<String> url = new ArrayList<String>();
	private ArrayList<String> created_datetime = new ArrayList<String>();
	private win_size_getter wsg;
	private HomeAdapter ha;

	public Home_Advertising_Display_Controller(Context context, String type) {
		super(context, null);
		this.context = context;
		// The cast requires the application object to be a DayDayCook, which supplies the
		// language, app version, OS and font size used below.
		this.ddc = (DayDayCook) context.getApplicationContext();
		wsg = new win_size_getter(this.context);
		this.type = type;
		// Loads and parses the content before the adapter is created. On failure the lists stay
		// empty or partly filled, and an empty title list makes the adapter show its placeholder.
		this.getContent();
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// Bottom padding is a fifth of the screen width, e.g. 216 px on a 1080 px wide screen.
		this.setPadding(0, 0, 0, wsg.get_screen_width() / 5);
		this.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// With no data the adapter still reports one placeholder row at position 0 while
				// item_type is empty, so this guard ignores taps on that row.
				if (position >= item_type.size()) {
					return;
				}
				// Each branch that opens a detail screen then finishes the host, so context must
				// be an Activity or the cast throws.
				if (item_type.get(position).equals("recipe")) {
					Intent intent = new Intent(context,
							ddc_app_recipe_controller.class);
					intent.putExtra("ShiftID", item_id.get(position));
					intent.putExtra("ShiftType", "recipe");
					intent.putExtra("ShiftName", title.get(position));
					context.startActivity(intent);
					((Activity) context).finish();
				} else if (item_type.get(position).equals("member_recipe")) {
					Intent intent = new Intent(context,
							ddc_app_recipe_controller.class);
					intent.putExtra("ShiftID", item_id.get(position));
					intent.putExtra("ShiftType", "recipe");
					intent.putExtra("ShiftName", title.get(position));
					context.startActivity(intent);
					((Activity) context).finish();
				} else if (item_type.get(position).equals("video")) {
					Intent intent = new Intent(context,
							ddc_app_video_controller.class);
					intent.putExtra("ShiftID", item_id.get(position));
					intent.putExtra("ShiftType", "video");
					intent.putExtra("ShiftName", title.get(position));
					context.startActivity(intent);
					((Activity) context).finish();
				} else if (item_type.get(position).equals("section")) {
					// checkSectionType returns null when the request fails
					if ("recipe".equals(checkSectionType(item_id.get(position)))) {
						Intent intent = new Intent(context,
								ddc_app_recipe_controller.class);
						intent.putExtra("ShiftID", item_id.get(position));
						intent.putExtra("ShiftType", "section");
						intent.putExtra("ShiftName", title.get(position));
						context.startActivity(intent);
						((Activity) context).finish();
					} else if ("video".equals(checkSectionType(item_id.get(position)))) {
						Intent intent = new Intent(context,
								ddc_app_video_controller.class);
						intent.putExtra("ShiftID", item_id.get(position));
						intent.putExtra("ShiftType", "section");
						intent.putExtra("ShiftName", title.get(position));
						context.startActivity(intent);
						((Activity) context).finish();
					} else if (url.size() > 0 && url.get(position) != null) {
					}
				} else if (url.size() > 0 && url.get(position) != null) {
					Intent intent = new Intent(context, WebActivity.class);
					intent.putExtra("WebActivityUrlTag", url.get(position));
					context.startActivity(intent);
				}

			}
		});

		ha = new HomeAdapter();
		this.setAdapter(ha);
		this.setBackgroundColor(0xffffffff);
		// The expression equals (oldBottom - oldTop) - (bottom - top), the change in height. A
		// height change from 800 to 900 gives -100, so the adapter rebuilds its views at the new
		// size. Changes that only move the view or alter its width give 0 and are ignored.
		this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (ha != null && (top - bottom - oldTop + oldBottom) != 0) {
					ha.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

		// Only the vertical overscroll limit is replaced, by a third of the screen width (360 px
		// on a 1080 px screen). All other arguments pass through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX,
				wsg.get_screen_width() / 3, isTouchEvent);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Records the full sizes from both specs, then lets HorizontalListView measure with the
		// same specs.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/*
	 * 
	 * 接下来是建造这个class的method
	 * 
	 * 需要传入两个主要参数
	 * 1: 活动页的类型（bestofweek,thehottest,top10)
	 * 2: 最上层活动页context
	 */

	public static Home_Advertising_Display_Controller new_instance(
			Context activity_context, String page_type) {
		// Equivalent to calling the constructor, so the API request completes before this returns.
		Home_Advertising_Display_Controller hadc = new Home_Advertising_Display_Controller(
				activity_context, page_type);
		return hadc;
	}

	/*
	 * 接下来是PRIVATE METHOD
	 */

	@SuppressWarnings("unchecked")
	private void getContent() {

		// setup up API request
		APIRequest_Manager request = new APIRequest_Manager();

		// setup communicator
		request.setCommunicator(this);

		// assemble the API string
		String API_string = "http://cn1.api.example/api/v/.json?" + "target="
				+ this.type + "&" + "language="
				+ this.ddc.get_global_language() + "&loading=true"
				+ "&app_version=" + this.ddc.get_app_version();
		// dispatch request
		Map<String, Object> temp_result;
		// If "data" is missing, Contents is null and dispatch throws on it. That exception and any
		// request or cast failure are caught below and only logged, so the lists keep whatever
		// dispatch had added before the failure.
		ArrayList<Map<String, Object>> Contents = null;
		try {
			// get() hands back the parsed response map, so this call waits for the reply before
			// dispatch runs.
			temp_result = request.execute("GET", API_string).get();
			Contents = (ArrayList<Map<String, Object>>) temp_result.get("data");
			this.dispatch(Contents);
		} catch (Exception e) {
			Log.e("Home_Advertising_Display_Controller", e.toString());
		}
	}

	@SuppressWarnings("unchecked")
	private void dispatch(ArrayList<Map<String, Object>> Contents) {

		// Only "thehottest", "top10" and "bestofweek" are parsed. Any other type leaves every list
		// empty, and the adapter then shows its placeholder.
		if (this.type.equals("thehottest")) {

			for (Map<String, Object> temp_map : Contents) {

				// indexOf compares with equals, so when two maps are equal the second gets the
				// first one's index and its values are inserted before it instead of appended.
				// Distinct maps land at their own position.
				int i = Contents.indexOf(temp_map);
				// A missing title, path or url is stored as "". String.valueOf turns any other
				// missing key into the text "null", not into a null reference.
				this.title.add(i, temp_map.get("title") == null ? ""
						: String.valueOf(temp_map.get("title")));
				this.path.add(i, temp_map.get("path") == null ? ""
						: String.valueOf(temp_map.get("path")));
				this.created_datetime.add(i,
						String.valueOf(temp_map.get("created_datetime")) == null ? ""
								: String.valueOf(temp_map
										.get("created_datetime")));
				this.url.add(i, temp_map.get("url") == null ? ""
						: String.valueOf(temp_map.get("url")));
				this.item_type.add(i,
						String.valueOf(temp_map.get("item_type")) == null ? ""
								: String.valueOf(temp_map.get("item_type")));
				this.item_id.add(i,
						String.valueOf(temp_map.get("item_id")) == null ? ""
								: String.valueOf(temp_map.get("item_id")));
			}

		} else if (this.type.equals("top10")) {

			for (Map<String, Object> temp_map : Contents) {
				int i = Contents.indexOf(temp_map);
				this.item_id.add(i,
						String.valueOf(temp_map.get("item_id")) == null ? ""
								: String.valueOf(temp_map.get("item_id")));
				this.title.add(i, temp_map.get("title") == null ? ""
						: String.valueOf(temp_map.get("title")));
				this.item_type.add(i,
						String.valueOf(temp_map.get("item_type")) == null ? ""
								: String.valueOf(temp_map.get("item_type")));
				// top10 takes the first element of the image list as the path. A missing image key
				// leaves the path empty.
				if (temp_map.get("image") != null && temp_map.get("image").getClass()
						.equals(ArrayList.class)) {
					ArrayList<Object> temp = null;
					temp = (ArrayList<Object>) temp_map.get("image");

					// An empty image list gives "". Otherwise the first element is turned into
					// text, e.g. ["a.jpg", "b.jpg"] gives "a.jpg".
					this.path.add(i, temp.size() <= 0 ? "": String.valueOf(temp.get(0)));
				} else {
					this.path.add(i, "");
				}
				this.created_datetime
						.add(i,
								String.valueOf(temp_map.get("created_datetime")) == null ? ""
										: String.valueOf(temp_map
												.get("created_datetime")));
				this.url.add(i, temp_map.get("url") == null ? ""
						: String.valueOf(temp_map.get("url")));

			}
		} else if (this.type.equals("bestofweek")) {
			for (Map<String, Object> temp_map : Contents) {
				int i = Contents.indexOf(temp_map);
				this.item_id.add(i,
						String.valueOf(temp_map.get("item_id")) == null ? ""
								: String.valueOf(temp_map.get("item_id")));
				this.title.add(i, temp_map.get("title") == null ? ""
						: String.valueOf(temp_map.get("title")));
				this.item_type.add(i,
						String.valueOf(temp_map.get("item_type")) == null ? ""
								: String.valueOf(temp_map.get("item_type")));
				// The class test matches ArrayList exactly, so any other list type counts as no
				// image. In bestofweek each image is a map, and the first map's "path" becomes the
				// path, e.g. [{path=a.jpg}] gives "a.jpg".
				if (temp_map.get("image") != null && temp_map.get("image").getClass()
						.equals(ArrayList.class)) {
					ArrayList<Object> image = (ArrayList<Object>) temp_map
							.get("image");

					this.path.add(
							i,
							image.size() <= 0 ? "" : String.valueOf(((Map<String, Object>) image
									.get(0)).get("path")));
				} else {
					this.path.add(i, "");
				}
				this.created_datetime
						.add(i,
								String.valueOf(temp_map.get("created_datetime")) == null ? ""
										: String.valueOf(temp_map
												.get("created_datetime")));
				this.url.add(i, temp_map.get("url") == null ? ""
						: String.valueOf(temp_map.get("url")));
			}
		}
	}

	@Override
	public void update_screen() {

	}

	@SuppressWarnings("unchecked")
	private String checkSectionType(String SectionID) {
		// Returns null when the request or parsing throws, including a missing "data". Returns the
		// text "null" when "data" has no "listing" key. The caller acts only on "recipe" or
		// "video".
		String ShiftType = null;
		// setup up API request
		APIRequest_Manager request = new APIRequest_Manager();
		// assemble the API string
		String API_string = "http://cn1.api.example/api/"
				+ "v/.json?target=listing" + "&section_id=" + SectionID + "&"
				+ "os=" + ddc.get_app_os() + "&language="
				+ ddc.get_global_language() + "&loading=true" + "&app_version="
				+ ddc.get_app_version();
		// dispatch request
		Map<String, Object> temp_result;
		try {
			temp_result = request.execute("GET", API_string).get();
			Map<String, Object> ShiftLinkMap = (Map<String, Object>) temp_result
					.get("data");
			ShiftType = String.valueOf(ShiftLinkMap.get("listing"));
		} catch (Exception e) {
			Log.e("Home section type request error ", e.toString());
		}
		return ShiftType;
	}

	public void setSwitchToInAppWeb(switch_to_inAppWeb sti) {
		this.sti = sti;
	}

	private switch_to_inAppWeb sti;
	
	/**
	 * Builds every row from the shared lists. Each getView call creates new views and does not
	 * reuse convertView.
	 */
	private class HomeAdapter extends BaseAdapter {
		ArrayList<RelativeLayout> tempPointerList = new ArrayList<RelativeLayout>();

		@Override
		public int getCount() {
			// Reports 1 when there is no data, so the placeholder message still gets a row.
			return title.size() != 0 ? title.size() : 1;
		}

		@Override
		public Object getItem(int position) {
			// Clicks read the lists directly by position, so nothing is looked up through getItem
			// or getItemId.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			if (title.size() != 0) {
				RelativeLayout tempPointer = new RelativeLayout(getContext());
				view = tempPointer;
				tempPointer.setLayoutParams(new ViewGroup.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

				RelativeLayout.LayoutParams home_main_block_LayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Margins of a twentieth of the screen width on each side centre the block, e.g.
				// 54 px each on a 1080 px screen.
				home_main_block_LayoutParams.setMargins(
						wsg.get_screen_width() / 20, 0,
						wsg.get_screen_width() / 20, 0);
				home_main_block_LayoutParams
						.addRule(RelativeLayout.CENTER_IN_PARENT);
				home_main_block_LayoutParams
						.addRule(RelativeLayout.CENTER_HORIZONTAL);

				Home_main_block home_main_block = new Home_main_block(context,
						path.get(position), title.get(position),
						created_datetime.isEmpty() ? "" : created_datetime.get(position));
				home_main_block.setLayoutParams(home_main_block_LayoutParams);
				tempPointer.addView(home_main_block);
			} else {
				TextView no_content_error = new TextView(context);
				no_content_error.setTextSize(ddc.getFontSize());

				// Language code "sc" selects simplified Chinese text, "en" English, and any other
				// value traditional Chinese.
				if ("sc".equals(ddc.get_global_language())) {
					no_content_error.setText("此页暂无资料 !!");

				} else if (ddc.get_global_language().equals("en")) {
					no_content_error.setText("No information on this page !!");
				} else {
					no_content_error.setText("此頁暫無資料 !!");

				}

				// The placeholder spans one full screen width so it fills the row.
				LinearLayout.LayoutParams no_content_error_LayoutParams = new LinearLayout.LayoutParams(
						wsg.get_screen_width(), LayoutParams.MATCH_PARENT);
				no_content_error.setLayoutParams(no_content_error_LayoutParams);
				no_content_error.setGravity(Gravity.CENTER);
				view = no_content_error;
			}

			return view;
		}
	}

	/**
	 * Callback with one method that takes a url string. An instance is stored through
	 * setSwitchToInAppWeb.
	 */
	public interface switch_to_inAppWeb {
		public void switch_to_web(String url);
	}

	private class MyJavaScriptInterface {
		@JavascriptInterface
		public void processHTML(String html) {
			Log.w("HTML", html);
		}
	}
}
