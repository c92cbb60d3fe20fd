/*
 * Builds the inspiration screen entirely in code: a custom action bar with a localized title, a
 * fragment container filling the screen, and a bottom button bar pinned to the bottom. onCreate
 * registers the activity with the application, initializes the image loader, builds the action bar
 * and views, then shows the inspiration button fragment in the container. Fragment callbacks swap
 * the container's content, opening a recipe list or a single recipe and pushing each onto the back
 * stack. The bottom bar leaves through shift_intent, which starts another activity and finishes
 * this one, while several other communicator callbacks only log or do nothing.
 */
package air.cn.daydaycook.mobile;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * This is the activity for finding inspiration
 */
public class ddc_app_inspiration_controller extends
		YouTubeFailureRecoveryActivity implements
		Bottom_button_bar.Communicator,
		recipe_find_inspiration.Communicator,
		recipe_main_controller.Communicator,
		individual_recipe.Communicator {

	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		// Return the Youtube player provider.
		return (YouTubePlayerView) findViewById(R.id.video_subsection_main_video);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer youTubePlayer, boolean wasRestored) {
	}

	private void setUpActionBar() {
		// Generate action bar and set the layout
		final DayDayCook ddc = ((DayDayCook) getApplicationContext());
		ActionBar mActionBar = getActionBar();
		if (mActionBar != null) {
			RelativeLayout actionbarContainer = new RelativeLayout(this);
			actionbarContainer
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

			TextView title = new TextView(this);
			RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			titleLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

			// The language code picks the title text: "en" gives English, "sc" gives simplified
			// Chinese, and any other value falls back to traditional Chinese.
			if (ddc.get_global_language().equals("en")) {
				title.setText("Find Inspiration");
			} else if (ddc.get_global_language().equals("sc")) {
				title.setText("找点灵感");
			} else {
				title.setText("找點靈感");
			}
			title.setTextAppearance(this,
					android.R.style.TextAppearance_DeviceDefault_Medium);
			title.setTypeface(ddc.getTypeface(getResources().getString(R.string.app_actionbar_fontStyle)));
			title.setTextColor(Color.WHITE);
			title.setGravity(Gravity.CENTER);
			title.setLayoutParams(titleLayout);
			actionbarContainer.addView(title);

			// The same colour value is passed to the inspiration fragment in onCreate, so the bar
			// and the fragment's buttons share one colour.
			actionbarContainer.setBackgroundColor(-342954);

			mActionBar.setCustomView(actionbarContainer);
			// Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, so the title
			// container is the only thing the action bar shows.
			mActionBar.setDisplayOptions(mActionBar.DISPLAY_SHOW_CUSTOM);
		}

	}

	private void initView() {
		// win_size_getter wsg is used to obtain screen dimension
		win_size_getter wsg = new win_size_getter(this);

		// Generate all views manually...

		// Generate the main activity view
		RelativeLayout view = new RelativeLayout(this);
		ViewGroup.LayoutParams view_LayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(view_LayoutParams);
		// The root view becomes the content view before its children are added, and initView must
		// run before any fragment transaction because it creates the container those transactions
		// target.
		setContentView(view);

		// Add the fragment Layout to the main activity view
		final FrameLayout frameLayout = new FrameLayout(this);
		RelativeLayout.LayoutParams frameLayout_layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		frameLayout_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		frameLayout.setLayoutParams(frameLayout_layoutParams);
		// Every fragment transaction in this activity replaces whatever sits in this id.
		frameLayout.setId(R.id.container);
		view.addView(frameLayout);

		Bottom_button_bar bottom_button_bar = Bottom_button_bar
				.newInstance(this);
		bottom_button_bar.setCommunicator(this);
		bottom_button_bar.init();
		bottom_button_bar.setBtm_inspiration_active();

		// Add the bottom button bar to the main activity view
		RelativeLayout.LayoutParams this_LayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_button_bar.setLayoutParams(this_LayoutParams);
		view.addView(bottom_button_bar);

		// Dynamically resized the heights of buttons
		LinearLayout.LayoutParams that_LayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) Math.floor(wsg.get_screen_width() / 6));
		// Button row height is screen width over six in integer arithmetic, e.g. a 1080 px wide
		// screen gives 180 px rows.
		bottom_button_bar.findViewById(R.id.Bottom_Buttons)
				.setLayoutParams(that_LayoutParams);

		// Pad the fragment container by the bar height whenever the bottom
		// button bar changes its height
		bottom_button_bar
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						// The expression equals old height minus new height, so it is non-zero
						// only when the bar's height changes; e.g. a first layout at top 1800,
						// bottom 1980 from all zeros gives -180, and the container is padded by
						// 180 px so its bottom content stays clear of the overlapping bar.
						if (top - bottom - oldTop + oldBottom != 0) {
							int height = Math.abs(bottom - top);
							frameLayout.setPadding(0, 0, 0, height);
						}
					}
				});
	}

	@Override
	public void shift_intent(Intent intent) {
		// This function will only gets called when bottom button
		// is called.
		if (intent != null) {
			// If starting the activity throws, the error is logged and finish is skipped, so the
			// user stays on this screen.
			try {
				startActivity(intent);
				finish();
			} catch (Exception e) {
				Log.e("ddc_app_inspiration", e.toString());
			}
		}
	}

	@Override
	public void shiftToInspirationResult(String requestString) {
		// This function gets called when one of the inspiration buttons get
		// pressed.
		recipe_main_controller rmp = recipe_main_controller
				.newInstance("find_inspiration".concat("@").concat(
						requestString));
		// The fragment receives a single string of the form "find_inspiration@" followed by the
		// pressed button's request string, e.g. "find_inspiration@X".
		rmp.setCommunicator(this);
		// Adding to the back stack lets Back return to the inspiration buttons instead of leaving
		// the activity.
		getFragmentManager().beginTransaction()
				.addToBackStack("find_inspiration")
				.replace(R.id.container, rmp).commit();
	}

	@Override
	public void switch_to_search_result(String keyword, String type) {
		// This and the next three callbacks only write a warning log entry; they open no screen.
		Log.w("switch_to_search_result", "switch_to_search_result");
	}

	@Override
	public void switch_to_inspiration_result(String action_bar_type) {
		Log.w("switch_to_inspiration_result", "switch_to_inspiration_result");
	}

	@Override
	public void switch_to_individual_member_recipe(String recipe_id) {
		Log.w("switch_to_individual_member_recipe",
				"switch_to_individual_member_recipe");
	}

	@Override
	public void switch_to_gallery_inner(String gallery_id) {
		Log.w("switch_to_gallery_inner", "switch_to_gallery_inner");
	}

	@Override
	public void switch_to_individual_recipe(String recipe_id) {
		// The recipe page uses the yellow colour variant and is stacked above the list, so Back
		// returns to the results.
		individual_recipe ir = individual_recipe.newInstanceWithSpecifiedColor(
				recipe_id, "recipe_details", individual_recipe.IndividualRecipeColorYellow);
		ir.setCommunicator(this);
		getFragmentManager().beginTransaction()
				.addToBackStack("recipe_details")
				.replace(R.id.container, ir).commit();
	}

	/**
	 * Both this callback and the next ignore their arguments, so the action bar never changes for
	 * recipe or section details.
	 */
	@Override
	public void update_to_section_detail(String actionBarType,
			String bookmarked, String section_title, String section_id) {
	}

	@Override
	public void individual_recipe_actionbar_update(String bookmarked,
			String id, String type, String shareImagePath, String shareTitle,
			String shareSubtitle, String shareDescription, String shareLink) {
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Update the list to enable components, handlers and context.
		((DayDayCook) getApplicationContext()).componentInit(this);

		// Initialize the universal image loader
		((DayDayCook) getApplicationContext()).imageLoaderInit();

		// Generate layout and components for current activity
		setUpActionBar();
		initView();

		// Display the first Fragement for the activity.
		recipe_find_inspiration rfi = recipe_find_inspiration
				.newInstanceWithButton(-342954);
		rfi.setCommunicator(this);
		// The first fragment is not added to the back stack, so Back from it falls through to the
		// activity itself.
		getFragmentManager().beginTransaction()
				.replace(R.id.container, rfi).commit();
	}
}
