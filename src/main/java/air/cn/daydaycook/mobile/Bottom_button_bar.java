/*
 * Builds the app's bottom tab bar from the bottom_button_bar layout, labels its six tabs in the
 * language the application object reports, and sends tab taps on to other screens. Each tab's
 * default listener first calls init() to repaint every tab in its inactive colors and reattach all
 * listeners. It then calls that tab's set*_active() method to highlight it and drop its own
 * listener, and finally hands an Intent naming the target screen to the Communicator.
 * setCommunicator() must be called before any tab is tapped, because every default listener calls
 * the communicator directly. refreshLanguage() repeats the constructor's label and size logic when
 * the language changes.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmefen.AdControl;
import com.elmefen.PreCacheHandler;

public class Bottom_button_bar extends LinearLayout {

	private Context context;
	/**
	 * Shared by the home, recipes, upgrade and account listeners, each of which overwrites it with
	 * a fresh Intent on every tap; the videos and inspiration listeners use a local Intent
	 * instead.
	 */
	private Intent intent;
	/**
	 * Receives every navigation Intent and stays null until setCommunicator() is called.
	 */
	private Communicator communicator;
	/**
	 * Application object that supplies the current language code, the base font size and whether
	 * ads are shown.
	 */
	private DayDayCook ddc;

	/**
	 * Tab containers that take the background colors and click listeners; the TextView fields
	 * below only carry the labels and their text colors.
	 */
	private LinearLayout btm_home;
	private LinearLayout btm_recipes;
	private LinearLayout btm_upgrade;
	private LinearLayout btm_account;
	private LinearLayout btm_videos;
	private LinearLayout btm_inspiration;

	private TextView Button_Home_tag;
	private TextView Button_Recipes_tag;
	private TextView Button_Videos_tag;
	private TextView Button_Account_tag;
	private TextView Button_Upgrade_tag;
	private TextView Button_Inspiration_tag;

	/**
	 * The constructor attaches no click listeners, so taps do nothing until the caller runs init()
	 * or one of the setBtm_*_OnClickListener methods.
	 */
	public Bottom_button_bar(Context input_context) {
		super(input_context);
		context = input_context;
		ddc = (DayDayCook) context.getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this bar must come first, because the ad control, tabs, labels and icons
		// that every later findViewById looks up all live in the inflated layout.
		inflater.inflate(R.layout.bottom_button_bar, this);
		// When ads are off, the AdControl view is set to GONE so it takes no space in the bar.
		if(ddc.isAdsShouldBeShown())
		{
			loadAd();
		}
		else
		{
			findViewById(R.id.AdControl).setVisibility(GONE);
		}
		
		this.setBackgroundColor(Color.WHITE);

		Button_Home_tag = ((TextView) findViewById(R.id.Button_Home_text));
		Button_Recipes_tag = ((TextView) findViewById(R.id.Button_Recipes_text));
		Button_Videos_tag = ((TextView) findViewById(R.id.Button_Videos_text));
		Button_Account_tag = ((TextView) findViewById(R.id.Button_Account_text));
		Button_Upgrade_tag = ((TextView) findViewById(R.id.Button_Upgrade_text));
		Button_Inspiration_tag = ((TextView) findViewById(R.id.Button_Inspiration_text));
		
		
		String Button_Home_text = "";
		String Button_Recipes_text = "";
		String Button_Videos_text = "";
		String Button_Account_text = "";
		String Button_Upgrade_text = "";
		String Button_Inspiration_text = "";
		
		// The language code "en" gives English labels and "sc" gives simplified Chinese; any other
		// value, including an unknown code, falls through to traditional Chinese.
		if (ddc.get_global_language().equals("en")) {
			Button_Home_text = "HOME";
			Button_Recipes_text = "RECIPES";
			Button_Videos_text = "VIDEOS";
			Button_Account_text = "ACCOUNT";
			Button_Upgrade_text = "UPGRADE";
			Button_Inspiration_text = "INSPIRATION";
		} else if (ddc.get_global_language().equals("sc")) {
			Button_Home_text = "主页";
			Button_Recipes_text = "食谱";
			Button_Videos_text = "影片";
			Button_Account_text = "账户";
			Button_Upgrade_text = "升级";
			Button_Inspiration_text = "找点灵感";
		} else {
			Button_Home_text = "主頁";
			Button_Recipes_text = "食譜";
			Button_Videos_text = "影片";
			Button_Account_text = "賬戶";
			Button_Upgrade_text = "升級";
			Button_Inspiration_text = "找點靈感";
		}

		Button_Upgrade_tag.setText(Button_Upgrade_text);
		Button_Account_tag.setText(Button_Account_text);
		Button_Videos_tag.setText(Button_Videos_text);
		Button_Recipes_tag.setText(Button_Recipes_text);
		Button_Home_tag.setText(Button_Home_text);
		Button_Inspiration_tag.setText(Button_Inspiration_text);

		// English labels are drawn 4 sp smaller than the base size. For example, if getFontSize()
		// returns 16, English tabs use 12 and Chinese tabs use 16.
		Button_Home_tag.setTextSize(ddc.get_global_language().equals("en") ? ddc.getFontSize()-4 : ddc.getFontSize());
		Button_Recipes_tag.setTextSize(ddc.get_global_language().equals("en") ? ddc.getFontSize()-4 : ddc.getFontSize());
		Button_Videos_tag.setTextSize(ddc.get_global_language().equals("en") ? ddc.getFontSize()-4 : ddc.getFontSize());
		Button_Account_tag.setTextSize(ddc.get_global_language().equals("en") ? ddc.getFontSize()-4 : ddc.getFontSize());
		Button_Upgrade_tag.setTextSize(ddc.get_global_language().equals("en") ? ddc.getFontSize()-4 : ddc.getFontSize());
		Button_Inspiration_tag.setTextSize(ddc.get_global_language().equals("en") ? ddc.getFontSize()-4 : ddc.getFontSize());
		
		
		btm_home = ((LinearLayout) findViewById(R.id.Button_Home));
		btm_recipes = ((LinearLayout) findViewById(R.id.Button_Recipes));
		btm_upgrade = ((LinearLayout) findViewById(R.id.Button_Upgrade));
		btm_account = ((LinearLayout) findViewById(R.id.Button_Account));
		btm_videos = ((LinearLayout) findViewById(R.id.Button_Videos));
		btm_inspiration = ((LinearLayout) findViewById(R.id.Button_Inspiration));

		// a "cn" host shows inspiration instead of upgrade
		if ("cn.example".toLowerCase().contains("cn")) {
			btm_upgrade.setVisibility(View.GONE);
			btm_inspiration.setVisibility(View.VISIBLE);
		} else {
			btm_upgrade.setVisibility(View.VISIBLE);
			btm_inspiration.setVisibility(View.GONE);
		}

		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setWeightSum(5);
	}

	/**
	 * Factory that gives the same result as calling the constructor directly.
	 */
	public static Bottom_button_bar newInstance(Context input_context) {
		Bottom_button_bar bbb = new Bottom_button_bar(input_context);
		return bbb;
	}

	/**
	 * Highlights home with a white background, tab-colored text and the _current icon, reversing
	 * init()'s colored background and white text. Clearing the listener means a tap on the already
	 * active tab does nothing until the next init().
	 */
	public void setBtm_home_active() {
		btm_home.setBackgroundColor(Color.WHITE);
		Button_Home_tag.setTextColor(0xFFE9756B);
		((ImageView) findViewById(R.id.icon_home)).setImageDrawable(getResources()
				.getDrawable(R.drawable.icon_home_current));
		btm_home.setOnClickListener(null);
	}

	/**
	 * Same pattern as home: 0xFFABB12A is the recipes tab's background color in init() and is
	 * reused here as its active text color.
	 */
	public void setBtm_recipes_active() {
		btm_recipes.setBackgroundColor(Color.WHITE);
		Button_Recipes_tag.setTextColor(0xFFABB12A);
		((ImageView) findViewById(R.id.icon_recipes)).setImageDrawable(getResources()
				.getDrawable(R.drawable.icon_recipes_current));
		btm_recipes.setOnClickListener(null);
	}

	public void setBtm_upgrade_active() {
		btm_upgrade.setBackgroundColor(Color.WHITE);
		Button_Upgrade_tag.setTextColor(0xFFFAC456);
		((ImageView) findViewById(R.id.icon_upgrade)).setImageDrawable(getResources()
				.getDrawable(R.drawable.icon_upgrade_current));
		btm_upgrade.setOnClickListener(null);
	}

	public void setBtm_account_active() {
		btm_account.setBackgroundColor(Color.WHITE);
		Button_Account_tag.setTextColor(0xFF7A6E63);
		((ImageView) findViewById(R.id.icon_account)).setImageDrawable(getResources()
				.getDrawable(R.drawable.icon_account_current));
		btm_account.setOnClickListener(null);
	}

	public void setBtm_videos_active() {
		btm_videos.setBackgroundColor(Color.WHITE);
		Button_Videos_tag.setTextColor((int) 0xFF5E8E90);
		((ImageView) findViewById(R.id.icon_videos)).setImageDrawable(getResources()
				.getDrawable(R.drawable.icon_videos_current));
		btm_videos.setOnClickListener(null);
	}

	/**
	 * Uses the same 0xFFFAC456 as the upgrade tab, so the two look alike when active.
	 */
	public void setBtm_inspiration_active() {
		btm_inspiration.setBackgroundColor(Color.WHITE);
		Button_Inspiration_tag.setTextColor(0xFFFAC456);
		((ImageView) findViewById(R.id.icon_Inspiration)).setImageDrawable(getResources()
				.getDrawable(R.drawable.icon_inspiration_current));
		btm_inspiration.setOnClickListener(null);
	}

	/**
	 * Resets home, recipes, videos, upgrade, account and inspiration to their colored, inactive look. It then
	 * reattaches the default listener for every tab, including any listener an active tab had
	 * removed. Call it before a set*_active() method so the highlight is not overwritten.
	 */
	public void init() {
		btm_home.setBackgroundColor(0xFFE9756B);
		Button_Home_tag.setTextColor(Color.WHITE);
		((ImageView) findViewById(R.id.icon_home)).setImageDrawable(getResources()
				.getDrawable(R.drawable.icon_home));

		btm_recipes.setBackgroundColor(0xFFABB12A);
		Button_Recipes_tag.setTextColor(Color.WHITE);
		((ImageView) findViewById(R.id.icon_recipes)).setImageDrawable(getResources()
				.getDrawable(R.drawable.icon_recipes));

		btm_videos.setBackgroundColor(0xFF5E8E90);
		Button_Videos_tag.setTextColor(Color.WHITE);
		((ImageView) findViewById(R.id.icon_upgrade)).setImageDrawable(getResources()
				.getDrawable(R.drawable.icon_upgrade));

		btm_upgrade.setBackgroundColor(0xFFFAC456);
		Button_Upgrade_tag.setTextColor(Color.WHITE);
		((ImageView) findViewById(R.id.icon_account)).setImageDrawable(getResources()
				.getDrawable(R.drawable.icon_account));

		btm_account.setBackgroundColor(0xFF7A6E63);
		Button_Account_tag.setTextColor(Color.WHITE);
		((ImageView) findViewById(R.id.icon_videos)).setImageDrawable(getResources()
				.getDrawable(R.drawable.icon_videos));

		btm_inspiration.setBackgroundColor(0xFFFAC456);
		Button_Inspiration_tag.setTextColor(Color.WHITE);
		((ImageView) findViewById(R.id.icon_Inspiration)).setImageDrawable(getResources()
				.getDrawable(R.drawable.icon_inspiration));

		// Listeners are reattached last. A following set*_active() call then removes only the
		// chosen tab's listener, so the other five tabs stay clickable.
		setBtm_home_OnClickListener();
		setBtm_recipes_OnClickListener();
		setBtm_videos_OnClickListener();
		setBtm_account_OnClickListener();
		setBtm_inspiration_OnClickListener();
		setBtm_upgrade_OnClickListener();
	}

	/**
	 * Replaces the tab's default listener with one the caller supplies. Passing null leaves the
	 * tab unresponsive until the next init() restores the default.
	 */
	public void setBtm_home_OnClickListener(OnClickListener input_OnClickListener) {
		btm_home.setOnClickListener(input_OnClickListener);
	}

	public void setBtm_recipes_OnClickListener(OnClickListener input_OnClickListener) {
		btm_recipes.setOnClickListener(input_OnClickListener);
	}

	public void setBtm_upgrade_OnClickListener(OnClickListener input_OnClickListener) {
		btm_upgrade.setOnClickListener(input_OnClickListener);
	}

	public void setBtm_account_OnClickListener(OnClickListener input_OnClickListener) {
		btm_account.setOnClickListener(input_OnClickListener);
	}

	public void setBtm_videos_OnClickListener(OnClickListener input_OnClickListener) {
		btm_videos.setOnClickListener(input_OnClickListener);
	}

	public void setBtm_inspiration_OnClickListener(OnClickListener input_OnClickListener) {
		btm_inspiration.setOnClickListener(input_OnClickListener);
	}

	/**
	 * Default home handler: it repaints through init(), highlights home, then asks the
	 * Communicator to switch to ddc_app_home_controller. If setCommunicator() was never called,
	 * the tap throws NullPointerException.
	 */
	public void setBtm_home_OnClickListener() {
		btm_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				init();
				setBtm_home_active();

				intent = new Intent();
				intent.setClass(context, ddc_app_home_controller.class);

				communicator.shift_intent(intent);
			}
		});
	}

	public void setBtm_recipes_OnClickListener() {
		btm_recipes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				init();
				setBtm_recipes_active();

				intent = new Intent();
				intent.setClass(context, ddc_app_recipe_controller.class);

				communicator.shift_intent(intent);
			}
		});
	}

	public void setBtm_upgrade_OnClickListener() {
		btm_upgrade.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				init();
				setBtm_upgrade_active();

				intent = new Intent();
				intent.setClass(context, ddc_app_premium_controller.class);

				communicator.shift_intent(intent);
			}
		});
	}

	public void setBtm_account_OnClickListener() {
		btm_account.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				init();
				setBtm_account_active();

				intent = new Intent();
				intent.setClass(context, ddc_app_account_controller.class);

				communicator.shift_intent(intent);
			}
		});
	}

	public void setBtm_videos_OnClickListener() {
		btm_videos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				init();
				setBtm_videos_active();

				// This local Intent shadows the field, so a videos tap leaves the shared intent
				// field unchanged.
				Intent intent = new Intent();
				intent.setClass(context, ddc_app_video_controller.class);

				communicator.shift_intent(intent);
			}
		});
	}

	public void setBtm_inspiration_OnClickListener() {
		btm_inspiration.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				init();
				setBtm_inspiration_active();

				Intent intent = new Intent();
				intent.setClass(context, ddc_app_inspiration_controller.class);

				communicator.shift_intent(intent);
			}
		});
	}

	public void setCommunicator(Communicator input_communicator) {
		communicator = input_communicator;
	}

	/**
	 * Callback the hosting screen implements to carry out the actual screen switch for a tab's
	 * Intent.
	 */
	public interface Communicator {
		public void shift_intent(Intent input_intent);
	}

	/**
	 * Reapplies labels and text sizes for the current language without touching colors, listeners
	 * or tab visibility, so it can run at any time after construction.
	 */
	public void refreshLanguage() {
		if (ddc.get_global_language().equals("en")) {
			Button_Home_tag.setText("HOME");
			Button_Recipes_tag.setText("RECIPES");
			Button_Videos_tag.setText("VIDEOS");
			Button_Account_tag.setText("ACCOUNT");
			Button_Upgrade_tag.setText("UPGRADE");
			Button_Inspiration_tag.setText("INSPIRATION");
		} else if (ddc.get_global_language().equals("sc")) {
			Button_Home_tag.setText("主页");
			Button_Recipes_tag.setText("食谱");
			Button_Videos_tag.setText("影片");
			Button_Account_tag.setText("账户");
			Button_Upgrade_tag.setText("升级");
			Button_Inspiration_tag.setText("找点灵感");
		} else {
			Button_Home_tag.setText("主頁");
			Button_Recipes_tag.setText("食譜");
			Button_Videos_tag.setText("影片");
			Button_Account_tag.setText("賬戶");
			Button_Upgrade_tag.setText("升級");
			Button_Inspiration_tag.setText("找點靈感");
		}
		Button_Home_tag.setTextSize(ddc.get_global_language().equals("en") ? ddc.getFontSize()-4 : ddc.getFontSize());
		Button_Recipes_tag.setTextSize(ddc.get_global_language().equals("en") ? ddc.getFontSize()-4 : ddc.getFontSize());
		Button_Videos_tag.setTextSize(ddc.get_global_language().equals("en") ? ddc.getFontSize()-4 : ddc.getFontSize());
		Button_Account_tag.setTextSize(ddc.get_global_language().equals("en") ? ddc.getFontSize()-4 : ddc.getFontSize());
		Button_Upgrade_tag.setTextSize(ddc.get_global_language().equals("en") ? ddc.getFontSize()-4 : ddc.getFontSize());
		Button_Inspiration_tag.setTextSize(ddc.get_global_language().equals("en") ? ddc.getFontSize()-4 : ddc.getFontSize());
	}

	/**
	 * Configures ads only when the host check passes. Pre-cache files are deleted and pre-caching
	 * restarts with the snapMobileID_dev ID, then the banner AdControl gets a logging listener
	 * before its banner ID is set.
	 */
	public void loadAd() {

		if(!"cn.example".contains("cn"))
		{
			PreCacheHandler mPreCacheHandler = new PreCacheHandler(context);
			mPreCacheHandler.deleteAllRelatedFile();
			mPreCacheHandler.setSIDs(context.getString(R.string.snapMobileID_dev));
			mPreCacheHandler.initPrecache();
			// The completion callback is empty, so nothing here waits for pre-caching to finish.
			mPreCacheHandler
					.setOnPreCacheCompletedListener(new PreCacheHandler.OnPreCacheCompletedListener() {
						public void OnPreCacheCompleted() {
	
						}
					});

			// Each callback only writes a log entry under the "bannerAd" tag; a load failure is
			// logged with the exception message and otherwise ignored.
			final AdControl adControl = (AdControl) findViewById(R.id.AdControl);
			adControl.setOnPMAdListener(new AdControl.OnPMAdListener() {
				@Override
				public void onAdLoadCompleted() {
					adControl.log("bannerAd", "OnAdCompleted");
				}
	
				@Override
				public void onBrowserClosed() {
					adControl.log("bannerAd", "OnBrowserClose");
				}
	
				@Override
				public void onFailedToLoad(Exception e) {
					adControl.log("bannerAd", "onFailedToLoad: " + e.getMessage());
				}
	
				@Override
				public void onFeedCompleted() {
					adControl.log("bannerAd", "onFeedCompleted");
				}
			});
	
			adControl.setSID(context.getString(R.string.snapMobileIDBanner_dev));
		}
	}

}
