package air.cn.daydaycook.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elmefen.AdControl;
import com.elmefen.PreCacheHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Home screen with three tabs, each holding its own Home_Advertising_Display_Controller, plus the
 * bottom button bar and a banner ad. The tab host is resized to whatever height the bar leaves
 * free.
 */
public class ddc_app_home_controller extends Activity implements
		TabHost.OnTabChangeListener, Bottom_button_bar.Communicator,
		Home_Advertising_Display_Controller.switch_to_inAppWeb {

	/*
	 * Class for Home Controller
	 */
	private DayDayCook ddc;
	private TabHost tabHost;
	private ArrayList<Map<String, String>> tabs = new ArrayList<Map<String, String>>();
	private ArrayList<Home_Advertising_Display_Controller> scrollerHolder = new ArrayList<Home_Advertising_Display_Controller>();
	private Bottom_button_bar bottom_button_bar;
	private win_size_getter wsg;
	private ArrayList<BroadcastReceiver> receiverkeeper = new ArrayList<BroadcastReceiver>();

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is cleared once the ad loads, so later starts skip this path. onRestart still
		// calls loadAd on every return to this screen.
		if (ddc.isAdsShouldBeShown()) {
			loadAd();
			ddc.isAdsShouldBeShown(false);
		}
		// Both image caches are emptied on every start, so images are fetched again.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (bottom_button_bar != null) {
			bottom_button_bar.loadAd();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On a return, onRestart runs before onStart, so loadAd can run twice if the flag is still
		// set.
		loadAd();
	}

	private void add_tab(String request_key, String tab_tc_name,
			String tab_sc_name, String tab_en_name) {
		// LinkedHashMap keeps the keys in insertion order. onCreate reads them by name, so the key
		// strings here must match.
		Map<String, String> temp = new LinkedHashMap<String, String>();
		temp.put("request_key", request_key);
		temp.put("tab_tc_name", tab_tc_name);
		temp.put("tab_sc_name", tab_sc_name);
		temp.put("tab_en_name", tab_en_name);
		tabs.add(temp);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// OnAttachFragment gets called when a new fragement is attached

		if (bottom_button_bar != null) {
			bottom_button_bar.loadAd();
		}

		// Explicitly asks the JVM to run the garbage collector
		System.gc();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Whenever system is low in memory,
		// 1. Explicitly ask the JVM to run the garbage collector
		// 2. Clear the universalimageloader's caches to free up some disk space
		// and memory
		System.gc();
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();

		// Add component listener to application
		((DayDayCook) getApplicationContext()).componentInit(this);
		setContentView(R.layout.ddc_app_home_v01);
		// ddc must be assigned here because onStart, which runs after onCreate, uses it without a
		// null check.
		ddc = (DayDayCook) getApplicationContext();
		ddc.imageLoaderInit();

		// Obtain the main container
		final RelativeLayout view = (RelativeLayout) findViewById(R.id.Content);

		// wsg is used to obtain the screen dimension
		wsg = new win_size_getter(this);

		// Obtain the current langauage setting
		String language = ((DayDayCook) getApplication())
				.get_global_language();

		// Getting actionbar
		ActionBar mActionBar = getActionBar();
		if (mActionBar != null) {
			// Layout and style are set in XML
			mActionBar.setDisplayOptions(mActionBar.DISPLAY_SHOW_CUSTOM);

			mActionBar.setCustomView(R.layout.home_action_bar_layout_v01);

		}

		// Generate new instance of bottom button bar
		bottom_button_bar = Bottom_button_bar.newInstance(this);
		bottom_button_bar.setCommunicator(this);
		bottom_button_bar.init();
		bottom_button_bar.setBtm_home_active();

		// Add listener to bottom button bar to handle clicks as well as
		// dynamically resized
		bottom_button_bar.setBtm_home_OnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Index 0 is the first tab added, "thehottest".
				tabHost.setCurrentTab(0);
			}
		});
		bottom_button_bar
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {

						// The expression equals old height minus new height, so it is zero when
						// only the position changed. The tabHost check matters because this
						// listener is added before tabHost is assigned.
						if (wsg != null && tabHost != null
								&& top - bottom - oldTop + oldBottom != 0) {
							// Resize the tab host only when the bar height
							// has changed
							int height = Math.abs(bottom - top);
							ViewGroup.LayoutParams vl = tabHost
									.getLayoutParams();
							// For example, a 1920 screen with a 180 bar gives 1740.
							vl.height = wsg.get_screen_height() - height;
							tabHost.setLayoutParams(vl);
							tabHost.requestLayout();

							// Tab content is created lazily, so only tabs that have been shown are
							// in scrollerHolder.
							for (Home_Advertising_Display_Controller hadc : scrollerHolder) {
								hadc.requestLayout();
							}
						}
					}
				});
		RelativeLayout.LayoutParams this_LayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_button_bar.setLayoutParams(this_LayoutParams);
		view.addView(bottom_button_bar);

		// Specifying dimension to button bar
		LinearLayout.LayoutParams that_LayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) Math.floor(wsg
						.get_screen_width() / 6));
		bottom_button_bar.findViewById(R.id.Bottom_Buttons)
				.setLayoutParams(that_LayoutParams);

		// Add all three tabs
		add_tab("thehottest", "最熱推介", "最热推介", "The Hottest");
		add_tab("top10", "十大食譜", "十大食谱", "Top 10");
		add_tab("bestofweek", "每週食譜", "每周食谱", "Best of The Week");

		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		// Add on-tab-change listener and set default current tab
		tabHost.setOnTabChangedListener(this);
		tabHost.setCurrentTab(0);
		tabHost.setup();
		// For each of the tabs...
		for (final Map<String, String> tab : tabs) {

			// Create TabSpec
			TabHost.TabSpec mtab = tabHost.newTabSpec(tab.get("request_key"));

			// Set the indicator
			if (language.equals("en")) {
				mtab.setIndicator(tab.get("tab_en_name"));
			} else if (language.equals("sc")) {
				mtab.setIndicator(tab.get("tab_sc_name"));
			} else {
				mtab.setIndicator(tab.get("tab_tc_name"));
			}

			// Generate Tab content factory
			// * Each tab has its own Home_Advertising_Display_Controller
			// * which are saved in scrollerHolder
			mtab.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {

					// Generate the scroller
					Home_Advertising_Display_Controller hadc = Home_Advertising_Display_Controller
							.new_instance(ddc_app_home_controller.this,
									tab.get("request_key"));

					// Add scroller to scrollerHolder for future use
					scrollerHolder.add(hadc);
					return hadc;
				}
			});

			tabHost.addTab(mtab);
		}

		// Change the look and feel of indicator for tab bars

		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			tabHost.getTabWidget().getChildTabViewAt(i)
					.setBackgroundResource(R.drawable.home_tab_host_setting);
		}

	}

	@Override
	public void onTabChanged(String tabId) {
	}

	@Override
	public void shift_intent(Intent intent) {
		// Communicator function to handle callback from button bar
		if (intent != null) {
			// Home is finished after starting the target, so it does not stay on the back stack. A
			// null intent is ignored.
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void switch_to_web(String Uri) {
		// Communitcator function not used.
		return;
	}

	public void loadAd() {
		// Ads are not shown when the app runs for the first time
		if (!ddc.isFirstTimeRunningApps()) {
			/*
			 * Load the Ad
			 */

			// Initialize preCache
			PreCacheHandler preCacheHandler = new PreCacheHandler(this);
			// Old precache files are removed before the SID is set and precaching starts.
			preCacheHandler.deleteAllRelatedFile();
			preCacheHandler.setSIDs(getString(R.string.snapMobileID_dev));
			preCacheHandler.initPrecache();
			preCacheHandler
					.setOnPreCacheCompletedListener(new PreCacheHandler.OnPreCacheCompletedListener() {
						public void OnPreCacheCompleted() {
						}
					});

			// The ad callbacks only log.
			final AdControl adControl = (AdControl) findViewById(R.id.AdControl);

			// Set call back for ad
			adControl
					.setOnPMAdListener(new AdControl.OnPMAdListener() {

						public void onFeedCompleted() {
							adControl.log("bannerAd", "onFeedCompleted");
						}

						public void onFailedToLoad(Exception exception) {
							adControl.log("bannerAd", "onFailedToLoad: " + exception.toString());
						}

						public void onBrowserClosed() {
							adControl.log("bannerAd", "OnBrowserClose");
						}

						public void onAdLoadCompleted() {
							adControl.log("bannerAd", "OnAdCompleted");
						}
					});

			// Set the AD ID
			adControl.setSID(getString(R.string.snapMobileID_dev));
		}
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		// Every call is recorded, so registering the same receiver twice stores it twice.
		receiverkeeper.add(receiver);
		return super.registerReceiver(receiver, filter);
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		// super is called first. If it throws for an unregistered receiver, the list is left
		// untouched.
		super.unregisterReceiver(receiver);
		if (receiverkeeper.contains(receiver)) {
			// Only the first matching entry is removed.
			receiverkeeper.remove(receiver);
		}
	}

}
