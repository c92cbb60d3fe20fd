/*
 * Builds a scrolling chef profile page as a ListView that requests the chef's data from the API
 * while it is being constructed, before any rows exist. The response's "data" map is copied into
 * scalar chef and coupon fields and into parallel per-recipe lists. The inner adapter then turns
 * those fields into fixed header rows (intro block, spacers, section titles, coupon image)
 * followed by one row per recipe. The host receives the chef name on attach, and recipe or coupon
 * taps, through the Communicator set with setCommunicator.
 */
package air.cn.daydaycook.mobile;

import air.cn.daydaycook.mobile.hybrid.ImageCover;
import air.cn.daydaycook.mobile.hybrid.VideoActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class premium_master_chef_info extends ListView
		implements APIRequest_Manager.Communicator, AbsListView.OnScrollListener {

	/**
	 * Application object; supplies the OS, language and app version for the request, plus the
	 * image display options.
	 */
	private DayDayCook ddc;
	private block_list_adapter bla;
	/**
	 * The eleven recipe_* lists are parallel: dispatch_content appends exactly one entry to each
	 * per item, so index i in every list describes the same recipe.
	 */
	private ArrayList<String> recipe_item_id = new ArrayList<>();
	private ArrayList<String> recipe_view_times = new ArrayList<>();
	private ArrayList<String> recipe_bookmark_times = new ArrayList<>();
	private ArrayList<String> recipe_title = new ArrayList<>();
	private ArrayList<String> recipe_brief = new ArrayList<>();
	private ArrayList<String> recipe_user = new ArrayList<>();
	private ArrayList<String> recipe_created_datetime = new ArrayList<>();
	private ArrayList<String> recipe_path = new ArrayList<>();
	private ArrayList<String> recipe_rating = new ArrayList<>();
	private ArrayList<String> recipe_recipe_item_type = new ArrayList<>();
	private ArrayList<String> recipe_comment = new ArrayList<>();
	/**
	 * Scalar chef fields stay null when the response lacks their key; the adapter builds the
	 * header rows from them.
	 */
	private String chef_restaurant_id;
	private String chef_id;
	private String chef_restaurant_name;
	private String chef_image;
	private String chef_chef_name;
	private String chef_intro;
	private String chef_intro_video;
	private String chef_intro_video_image;
	private String chef_restaurant_icon;
	/**
	 * Read as a number by the coupon row; the coupon image is made clickable only when parseInt
	 * accepts it.
	 */
	private String coupon_id;
	private String coupon_short_image;
	/**
	 * Host callbacks; stays null until setCommunicator is called.
	 */
	private Communicator communicator;

	/**
	 * Callbacks this view uses to hand navigation and the chef name back to the host.
	 */
	public interface Communicator {
		void shift_to_individual_recipe(String item_id, String page_title);
		void shift_to_coupon(String coupon_id);
		void return_chef_name(String name);
	}

	// Fetches the chef content and sets up the list adapter
	public premium_master_chef_info(Context context, String chef_id) {
		super(context);
		this.chef_id = chef_id;
		ddc = (DayDayCook) context.getApplicationContext();
		win_size_getter wsg = new win_size_getter(context);
		// Must run before the adapter is set, so the recipe lists are already filled when the list
		// first asks getCount for its rows.
		getContent();
		bla = new block_list_adapter(context);
		setAdapter(bla);
		// Footer added after setAdapter; its height argument is a quarter of the screen width, for
		// example 270 on a 1080-pixel-wide screen.
		addFooterView(new Space(context, wsg.get_screen_width()/4));
		setOnScrollListener(this);
	}

	/**
	 * Factory that only forwards to the constructor.
	 */
	public static premium_master_chef_info newInstance(Context context, String chef_id) {
		premium_master_chef_info pmci = new premium_master_chef_info(context, chef_id);
		return pmci;
	}

	@Override
	public void update_screen() {

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The chef name is known here because getContent ran in the constructor. The callback has
		// no null check, so setCommunicator must be called before the view is attached.
		communicator.return_chef_name(chef_chef_name);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	// Get basic main block content from API
	private void getContent() {

		// A new request manager per fetch, with this view registered as its communicator.
		APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
		apiRequest_manager.setCommunicator(this);

		// Map to contain response
		Map<String, Object> respond = new LinkedHashMap<>();
		// Any exception during the request is logged and swallowed, leaving respond as the empty
		// map created above.
		try {
			// Query parameters are the target, chef id, OS, language, a loading flag and the app
			// version.
			String request = "http://api.example/api/v/.json?" +
					"target=" + "premium_chef" +
					"&chef_id=".concat(chef_id) +
					"&os=".concat(ddc.get_app_os()) +
					"&language=".concat(ddc.get_global_language()) +
					"&loading=" + "true" +
					"&app_version=".concat(ddc.get_app_version());
			// The value returned by get() on the executed request is used as the response map, so
			// content is parsed before the constructor continues.
			respond = apiRequest_manager.execute("GET",
					request).get();
		} catch (Exception e) {
			Log.e("premium_master API error main_block API", e.toString());
		}
		Log.w("getContentgetContentgetContentgetContent", String.valueOf(respond.toString()));

		// Dispatch content from respond
		Map<String, Object> main_content = (Map<String, Object>) respond.get("data");
		// A missing or failed response yields no "data" entry, so every field keeps its default
		// and only the fixed header rows appear.
		if (main_content != null) {
			dispatch_content(main_content);
		}

	}

	// Dispatch content from respond
	private void dispatch_content(Map<String, Object> main_content) {
		// Entries are matched by key, and each branch continues to the next entry once its key
		// matches. A key that is present with a null value is stored as the text "null" by
		// String.valueOf.
		for(Map.Entry entry : main_content.entrySet()) {
			// restaurant_id
			if (entry.getKey().equals("restaurant_id")) {
				chef_restaurant_id = String.valueOf(entry.getValue());
				continue;
			}
			// restaurant_id
			if (entry.getKey().equals("restaurant_id")) {
				chef_restaurant_name = String.valueOf(entry.getValue());
				continue;
			}
			// chef_name
			if (entry.getKey().equals("chef_name")) {
				chef_chef_name = String.valueOf(entry.getValue());
				continue;
			}
			// intro
			if (entry.getKey().equals("intro")) {
				chef_intro = String.valueOf(entry.getValue());
				continue;
			}
			// intro_video_image
			if (entry.getKey().equals("intro_video_image")) {
				chef_intro_video_image = String.valueOf(entry.getValue());
				continue;
			}
			// intro_video
			if (entry.getKey().equals("intro_video")) {
				chef_intro_video = String.valueOf(entry.getValue());
				continue;
			}
			// image
			if (entry.getKey().equals("image")) {
				chef_image = String.valueOf(entry.getValue());
				continue;
			}
			// icon
			if (entry.getKey().equals("icon")) {
				chef_restaurant_icon = String.valueOf(entry.getValue());
				continue;
			}
			// coupon_id
			if (entry.getKey().equals("coupon_id")) {
				coupon_id = String.valueOf(entry.getValue());
				continue;
			}
			// coupon_short_image
			if (entry.getKey().equals("coupon_short_image")) {
				coupon_short_image = String.valueOf(entry.getValue());
				continue;
			}
			// items
			if (entry.getKey().equals("items")) {
				Log.w("entry.getValue ", entry.getValue().toString());
				// "items" is expected to be a list of maps; each map becomes one recipe across all
				// the parallel lists.
				ArrayList<Map<String, Object>> items = (ArrayList<Map<String, Object>>) entry.getValue();
				for (Map<String, Object> item : items) {
					recipe_item_id.add(String.valueOf(item.get("item_id")));
					recipe_title.add(String.valueOf(item.get("title")));
					recipe_brief.add(String.valueOf(item.get("brief")));
					recipe_user.add(String.valueOf(item.get("user")));
					recipe_created_datetime.add(String.valueOf(item.get("created_datetime")));
					recipe_path.add(String.valueOf(item.get("path")));
					recipe_rating.add(String.valueOf(item.get("rating")));
					recipe_recipe_item_type.add(String.valueOf(item.get("item_type")));
					// A missing or empty view count becomes "0.0". The adapter later keeps only
					// the part before the first dot, so "0.0" shows as "0" and "125.0" as "125".
					recipe_view_times.add(item.get("view_times") != null &&
							String.valueOf(item.get("view_times")).length() >= 1 ?
							String.valueOf(item.get("view_times")) : "0.0");
					// Comment and bookmark counts default to "0.0" only when the key is missing,
					// not when it is empty.
					recipe_comment.add(item.get("comment") == null ?
							"0.0" : String.valueOf(item.get("comment")));
					recipe_bookmark_times.add(item.get("bookmark") == null ? "0.0" :
							String.valueOf(item.get("bookmark")));
				}
			}
		}

	}

	/**
	 * Set this before the view is attached; onAttachedToWindow and the row click handlers call
	 * through it.
	 */
	public void setCommunicator(Communicator communicator) {
		this.communicator = communicator;
	}

	// Adapter for Block List.
	private class block_list_adapter extends BaseAdapter {

		/**
		 * Used for the spacer heights and for scaling the coupon image to the screen width.
		 */
		private Context context;
		private win_size_getter wsg;
		private main_block mainBlock;
		/**
		 * Positions 0 to 5 are fixed header rows, recipes occupy 6 to size+5, and one extra
		 * position follows. With 3 recipes the count is 10: positions 6, 7 and 8 read recipe
		 * indices 0, 1 and 2.
		 */
		@Override
		public int getCount() {
			// Count modification: +7
			// Additional rows: chef info, space, monthly special, coupon image, space, chef recipe title, trailing space
			return recipe_item_id.size() + 7;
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
			View r_View;
			// A new view is built on every call and convertView is ignored, so rows carry no state
			// between calls.
			switch (position) {
				case 0:
					// The variant with a video path uses a clickable cover image; without one, the
					// image-and-avatar layout is used.
					if (chef_intro_video != null) {
						mainBlock = new main_block(context, chef_intro_video_image, chef_intro_video,
								chef_restaurant_icon, chef_chef_name, chef_intro);
						r_View = mainBlock;
					} else {
						mainBlock = new main_block(context, chef_intro_video_image,
								chef_restaurant_icon, chef_chef_name, chef_intro);
						r_View = mainBlock;
					}
					break;
				case 1:
					// Thin grey separator, one forty-fifth of the screen height, for example 53
					// pixels on a 2400-pixel-tall screen.
					r_View = new space(context, wsg.get_screen_height()/45);
					break;
				case 2:
					// "en" gets the English title, "sc" the second title, and any other language
					// code the third.
					Decorative_text_box monthly_special_title_box = new Decorative_text_box(context,
							ddc.get_global_language().equals("en") ? " Monthly Special" :
									ddc.get_global_language().equals("sc") ? "本月优惠":"本月優惠");
					r_View = monthly_special_title_box;
					monthly_special_title_box.set_decorative_color(0xfff9b936);
					AbsListView.LayoutParams montyly_special_title_box_LayoutParams = new AbsListView
							.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.
							LayoutParams.WRAP_CONTENT);
					monthly_special_title_box.setLayoutParams(montyly_special_title_box_LayoutParams);
					monthly_special_title_box.setBackgroundColor(Color.WHITE);
					break;
				case 3:
					ImageView imageView = new ImageView(context);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// The image is requested before the coupon id is checked, so it loads even
					// when the row is later replaced by an empty View.
					ImageLoader.getInstance().displayImage(coupon_short_image, imageView,
							ddc.get_image_display(), new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									int height;
									if (loadedImage != null) {
										// Keeps the aspect ratio at full screen width: a 600x200
										// image on a 1080-pixel screen gets a height of
										// floor(200*1080/600) = 360.
										height = (int) Math.floor(1.0 * loadedImage.getHeight() *
												wsg.get_screen_width()/ loadedImage.getWidth());
										AbsListView.LayoutParams main_image_LayoutParams = (AbsListView
												.LayoutParams) imageView.getLayoutParams();
										main_image_LayoutParams.height = height;
										main_image_LayoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
										imageView.requestLayout();
									}
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									super.onLoadingFailed(imageUri, view, failReason);
									// A failed load collapses the coupon row instead of leaving an
									// empty frame.
									imageView.setVisibility(View.GONE);
								}
							});

					// parseInt throws on a null or non-numeric id. The catch logs it and control
					// falls through to the empty View below, so only a numeric id returns the
					// clickable image.
					try {
						// Validates that the coupon id is numeric
						Integer.parseInt(coupon_id);
						if (coupon_id != null && coupon_id.length() > 0) {
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								if (communicator != null) {
									communicator.shift_to_coupon(coupon_id);
								}
								}
							});
							r_View = imageView;
							break;
						}
					} catch (Exception e) {
						Log.e("prenium_master_chef_info", "coupon_id not valid");
					}
					// Reached when the coupon id fails validation; a plain View stands in so the
					// position still has a row.
					r_View = new View(context);
					break;
				case 4:
					r_View = new space(context, wsg.get_screen_height()/45);
					break;
				case 5:
					Decorative_text_box Chef_recipes_title_box = new Decorative_text_box(context,
							ddc.get_global_language().equals("en") ? "Chef Recipes" :
								ddc.get_global_language().equals("sc") ? "厨师食谱":"廚師食譜");
					Chef_recipes_title_box.set_decorative_color(0xfff9b936);
					AbsListView.LayoutParams Chef_recipes_title_box_LayoutParams = new AbsListView
							.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.
							LayoutParams.WRAP_CONTENT);
					Chef_recipes_title_box.setLayoutParams(Chef_recipes_title_box_LayoutParams);
					Chef_recipes_title_box.setBackgroundColor(Color.WHITE);
					r_View =  Chef_recipes_title_box;
					break;
				default:
					// Position p maps to recipe index p-6. Counts are cut at the first dot so
					// "42.0" shows as "42".
					try {
						// Recipe row
						display_row_horizontal_LPic_RInfo rr = new display_row_horizontal_LPic_RInfo(context,
								recipe_path.get(position - 6),
								recipe_rating.get(position - 6),
								recipe_title.get(position - 6),
								recipe_view_times.get(position - 6).split("\\.")[0],
								recipe_bookmark_times.get(position - 6).split("\\.")[0]);
								rr.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Looks up the item id on click using the same p-6 index.
										// Unlike the coupon listener, this calls the communicator
										// without a null check.
										communicator.shift_to_individual_recipe(recipe_item_id.get(position - 6),
												"premium_recipe_details");
									}
								});
						r_View = rr;
					} catch (Exception e) {
						// The last position (size+6) has no recipe, so the list lookup throws and
						// lands here; with 3 recipes, position 9 reads index 3 and becomes a
						// 500-high Space.
						r_View = new Space(context, 500);
					}
			}
			return r_View;
		}

		public block_list_adapter(Context context) {
			this.context = context;
			wsg = new win_size_getter(context);
		}

		/**
		 * Grey filler row whose height comes only from its minimum height.
		 */
		private class space extends LinearLayout {
			public space(Context context, int height) {
				super(context);
				setBackgroundColor(0xffebebeb);
				setMinimumHeight(height);
			}
		}
	}

	// Mainblock container which contains img/video & information
	// inside a LL
	private class main_block extends LinearLayout {

		private Context context;
		private DayDayCook ddc;
		private win_size_getter wsg;
		/**
		 * Video variant: the cover image opens VideoActivity with the video path as an extra and
		 * request code 0. The context must be an Activity for that cast to succeed.
		 */
		public main_block(Context context, String main_image_path,
						   String main_video_path,
						   String avatar_path,
						   String title_text,
						   String intro_text) {
			super(context);
			ddc = (DayDayCook) context.getApplicationContext();
			wsg = new win_size_getter(context);
			setOrientation(VERTICAL);
			setBackgroundColor(Color.WHITE);
			// Upper part: cover image, opens the video when clicked
			ImageCover imageCover = new ImageCover(context, main_image_path, wsg.get_screen_width()) {
				@Override
				public void SetOnClickBehavior(ImageCover imageCover) {
					Intent intent = new Intent();
					intent.setClass(context, VideoActivity.class);
					intent.putExtra("VideoActivitySourceCode", main_video_path);
					((Activity) context).startActivityForResult(intent, 0);
				}
			};
			// An empty path still reaches this constructor from the adapter, so clicks are
			// disabled here too.
			if (main_video_path == null || main_video_path.isEmpty()) {
				imageCover.disableClickable();
			}
			addView(imageCover);

			// Lower part: intro
			final TextView intro_box = new TextView(context);
			LinearLayout.LayoutParams intro_box_LayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins and padding are raw pixel values, not density-scaled.
			intro_box_LayoutParams.setMargins(10, 10, 10, 10);
			intro_box.setLayoutParams(intro_box_LayoutParams);
			intro_box.setText(intro_text);
			intro_box.setTextSize(ddc.getFontSize());
			intro_box.setPadding(10, 10, 10, 10);
			// A missing font asset is only logged, and the text keeps the default typeface.
			try {
				Typeface ProximaNovaCond_Regular = Typeface.createFromAsset(context.getAssets(),
						"fonts/ProximaNovaCond-Regular_0.otf");
				intro_box.setTypeface(ProximaNovaCond_Regular);
            } catch (Exception e) {
				Log.e("main_block", e.toString());
            }
			addView(intro_box);
		}

		/**
		 * Image-only variant: the image and avatar bar are placed above the same intro text box
		 * used by the video variant.
		 */
		public main_block(Context context, String main_image_path,
						   String avatar_path,
						   String title_text,
						   String intro_text) {
			super(context);
			ddc = (DayDayCook) context.getApplicationContext();
			wsg = new win_size_getter(context);
			this.context = context;
			setOrientation(VERTICAL);
			setBackgroundColor(Color.WHITE);

			// Upper part: image with avatar bar
			main_image_view_construct imageViewConstruct = new
					main_image_view_construct(context, main_image_path,
					null, avatar_path,
					title_text);
			// main_image_view_construct receives null as its video path.
			addView(imageViewConstruct);

			// Lower part: intro
			final TextView intro_box = new TextView(context);
			LinearLayout.LayoutParams intro_box_LayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			intro_box_LayoutParams.setMargins(10, 10, 10, 10);
			intro_box.setLayoutParams(intro_box_LayoutParams);
			intro_box.setText(intro_text);
			intro_box.setTextSize(ddc.getFontSize());
			intro_box.setPadding(10, 10, 10, 10);
			try {
				Typeface ProximaNovaCond_Regular = Typeface.createFromAsset(context.getAssets(),
						"fonts/ProximaNovaCond-Regular_0.otf");
				intro_box.setTypeface(ProximaNovaCond_Regular);
			} catch (Exception e) {
				Log.e("main_block", e.toString());
			}
			addView(intro_box);
		}

		/**
		 * Overlays the avatar bar on the bottom edge of the video/image view using RelativeLayout
		 * rules.
		 */
		private class main_image_view_construct extends RelativeLayout {

			private ImageView avatar;
			private TextView title;
			private TextView intro;
			private video_play_view videoView;
			private win_size_getter wsg;

			public main_image_view_construct(Context context,
											  String main_image_path,
											  String main_video_path,
											  String avatar_path,
											  String title_text) {
				super(context);

				// Video playing View
				videoView = new video_play_view(context, main_image_path, main_video_path);

				// Avatar bar, put over video at the bottom
				avatar_bar ab = new avatar_bar(context, avatar_path, title_text);
				// Full width with 10-pixel side margins, pinned to the parent's bottom so it sits
				// over the lower part of the image.
				LayoutParams ab_LayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				ab_LayoutParams.addRule(ALIGN_PARENT_BOTTOM);
				ab_LayoutParams.setMargins(10, 0, 10, 0);
				ab.setLayoutParams(ab_LayoutParams);

				// Added before the avatar bar, so the bar is drawn on top of the image view.
				addView(videoView);
				addView(ab);
			}

			/**
			 * Delegates to the inner video view.
			 */
			public void stop_video() {
				videoView.stop_video();
			}

			/**
			 * Horizontal strip holding the square avatar and the chef title.
			 */
			private class avatar_bar extends LinearLayout {

				private ImageView imageView;
				private DayDayCook ddc;
				private Context context;
				private win_size_getter wsg;
				public avatar_bar(final Context context, String avatar_path, String title_text) {

					super(context);
					wsg = new win_size_getter(context);
					ddc = (DayDayCook) context.getApplicationContext();
					this.context = context;
					setOrientation(HORIZONTAL);

					setPadding(10, 10, 10, 10);

					// The avatar is a square one sixth of the screen width, for example 180x180 on
					// a 1080-pixel screen.
					imageView = new ImageView(context);
					LayoutParams imageView_LayoutParams = new LayoutParams(
							wsg.get_screen_width()/6, wsg.get_screen_width()/6);

					imageView.setLayoutParams(imageView_LayoutParams);

					ImageLoader.getInstance().displayImage(avatar_path, imageView,
							ddc.get_image_display(), new SimpleImageLoadingListener(){
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									// The border background is applied only after an avatar bitmap
									// actually loads, so a failed load shows no frame.
									if (loadedImage != null) {
										imageView.setBackgroundResource(R.drawable.gallery_button_1px_bolder);
									}
								}
							});

					TextView textView = new TextView(context);
					LayoutParams textView_LayoutParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					textView.setLayoutParams(textView_LayoutParams);
					textView.setText(title_text);
					// The title is drawn three units larger than the app's base font size and
					// aligned to the bottom of the bar.
					textView.setTextSize(ddc.getFontSize() + 3);
					textView.setGravity(Gravity.BOTTOM);
					textView.setPadding(10, 0, 10, 0);
					// As with the intro text, a missing title font is only logged and the default
					// typeface remains.
					try {
						Typeface Decorative_title_typeface = Typeface.createFromAsset(context.
								getAssets(), "fonts/MemphisLTStd-Bold_0.otf");
						textView.setTypeface(Decorative_title_typeface);
					} catch (Exception e) {
						Log.w("Decorative_text_box Typeface", e.toString());
					}

					addView(imageView);
					addView(textView);
				}
			}
		}

	}
}
