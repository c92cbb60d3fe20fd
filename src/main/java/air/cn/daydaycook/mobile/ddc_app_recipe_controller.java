/*
 * Hosts the recipe screens in one activity: a full-screen container frame whose fragment is
 * swapped by FragmentManager transactions, an ad view, and a bottom button bar pinned to the
 * bottom edge. Fragments call back through the implemented Communicator interfaces to open recipe
 * details, galleries, sections, meal planners, search lists and create forms. Each switch replaces
 * the container, usually pushes a named back-stack entry, sets CurrentPageName and then calls
 * setActionBar to show or hide the custom action-bar views for that page. Back handling reads the
 * name of the top back-stack entry to decide whether to just pop or to rebuild the tab controller.
 * When the stack is empty, back leaves for another activity. The specialStep flag is set when the
 * activity is launched with shift extras, and it selects other action-bar rules and another exit
 * target.
 */
package air.cn.daydaycook.mobile;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.youtube.player.YouTubePlayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elmefen.AdControl;
import com.elmefen.PreCacheHandler;

import java.util.ArrayList;

public class ddc_app_recipe_controller extends YouTubeFailureRecoveryActivity
        implements Bottom_button_bar.Communicator, recipes_tab_controller.Communicator, individual_recipe.Communicator,
        subsection_fragment.Communicator, createForm.OnUploadSuccessListener,
        MealPlannerController.Communicator {

    /**
     * Tab host shown in the container when no shift extras are given, and again whenever a "Main"
     * back-stack entry is popped; a new one is built with recipesTabControllerIndex so the last
     * tab comes back.
     */
    private recipes_tab_controller recipesTabController;
    private win_size_getter wsg;
    /**
     * Name of the top back-stack entry, refreshed by the back-stack listener in onCreate and also
     * set by transit_to_section.
     */
    private String LastPageName;
    /**
     * Key that setActionBar reads to choose which action-bar views are visible. Every switch
     * method sets it, and on back it takes the name of the entry being popped. It is null until
     * the first switch, which setActionBar treats like "Main" outside special mode.
     */
    private String CurrentPageName;
    private DayDayCook ddc;
    /**
     * Created in onCreate after the first page transaction, so lifecycle callbacks that use it
     * check for null first.
     */
    private Bottom_button_bar bottom_button_bar;
    private TextView recipe_individual_recipe_actionbar_back_icon_actionbar_title;
    private ImageView recipe_individual_recipe_actionbar_share_icon;
    private ImageView recipe_individual_recipe_actionbar_book_mark_button;
    private ImageView recipe_individual_recipe_actionbar_galleryCreate;
    private ImageView recipe_individual_recipe_actionbar_recipeCreate;
    private ImageView recipe_individual_recipe_actionbar_findInspiration;

    /**
     * Tab-page title; setActionBar hides it on most pushed pages and the back arrow with its title
     * takes its place.
     */
    private TextView main_title;
    private ImageView recipe_gallery_inner_action_bar_back_button;
    /**
     * Set to true only in pageControl, when the launch extras name a "recipe", "member_recipe" or
     * "section" page. It then picks the special branch in setActionBar, the "Section" back-stack
     * name in switch_to_individual_recipe, and the home activity as the exit target in
     * goBackHandle.
     */
    private boolean specialStep = false;
    /**
     * Back-title text used in special mode; replaced by the ShiftName extra or by
     * update_section_title.
     */
    private String specialName = "'";
    private String this_recipe_type;
    private String bookmarked;
    /**
     * Detail fragment kept across switches, so a request for the same id and type reuses it
     * instead of creating a new one.
     */
    private individual_recipe individualRecipe;
    /**
     * Added to the action bar in ActionBar_setup, hidden at first, and filled with item data by
     * individual_recipe_actionbar_update.
     */
    private Bookmark_button bookmark_button;
    /**
     * Tab index reported by onDetachFromFragment; starts at 0 and is passed to each new
     * recipes_tab_controller.
     */
    private int recipesTabControllerIndex = 0;
    /**
     * Latest dialog opened from the share icon, kept so onActivityResult can move it on to its
     * feed dialog once the Facebook session is open.
     */
    private share_dialog shareDialog = null;

    /**
     * Requests a collection and empties both the disk and the memory caches of the shared
     * ImageLoader instance, so images are fetched again the next time they are shown.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Runs this activity's loadAd, which configures the AdControl banner, each time the activity
     * comes back from being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadAd();

    }

    /**
     * super.onCreate can reattach restored fragments before bottom_button_bar exists, hence the
     * null check; once the bar exists, every attached fragment makes the bar load its ad.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (bottom_button_bar != null)
            bottom_button_bar.loadAd();
        System.gc();
    }

    /**
     * Builds the view tree in code: a RelativeLayout root holding the fragment container, the
     * AdControl and the bottom bar. ActionBar_setup must run before pageControl, because
     * pageControl can call setActionBar, which uses the views found in ActionBar_setup.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((DayDayCook) getApplicationContext()).componentInit(this);
        // Source of the screen width used below for the bottom bar height and the back title's
        // maximum width.
        wsg = new win_size_getter(this);

        ddc = ((DayDayCook) getApplicationContext());
        ddc.imageLoaderInit();

        // The root fills the window, so the container and the bar can be aligned to its top and
        // bottom edges.
        RelativeLayout view = new RelativeLayout(this);
        ViewGroup.LayoutParams view_LayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(view_LayoutParams);
        setContentView(view);

        final FrameLayout frameLayout = new FrameLayout(this);
        RelativeLayout.LayoutParams frameLayout_layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        frameLayout.setLayoutParams(frameLayout_layoutParams);
        // Every fragment transaction in this class replaces the view with this id, so the id must
        // stay on this frame.
        frameLayout.setId(R.id.container);
        view.addView(frameLayout);
        AdControl adControl = new AdControl(this);
        // The id lets loadAd find this AdControl again with findViewById.
        adControl.setId(R.id.AdControl);
        view.addView(adControl);
        // Keeps LastPageName equal to the name of the topmost back-stack entry after any push or
        // pop; an empty stack leaves the old value in place.
        getFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        int count = getFragmentManager().getBackStackEntryCount();
                        if (count > 0) {
                            LastPageName = getFragmentManager()
                                    .getBackStackEntryAt(count - 1).getName();
                        }
                    }
                });
        ActionBar_setup();

        // opens the page requested by the extras of the incoming intent
        pageControl();

        bottom_button_bar = Bottom_button_bar.newInstance(this);

        bottom_button_bar.setCommunicator(this);
        bottom_button_bar.init();
        // The bar reports presses back to this activity through the communicator set just above.
        bottom_button_bar.setBtm_recipes_active();
        RelativeLayout.LayoutParams this_LayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom_button_bar.setLayoutParams(this_LayoutParams);
        view.addView(bottom_button_bar);
        // The button row gets a height of one sixth of the screen width. With a 1080-pixel wide
        // screen the integer division gives 180 pixels, and Math.floor leaves that whole number
        // unchanged.
        LinearLayout.LayoutParams that_LayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) Math.floor(wsg.get_screen_width() / 6));
        bottom_button_bar.findViewById(R.id.Bottom_Buttons).setLayoutParams(
                that_LayoutParams);

        // Pads the bottom of the container by the bar's height, so fragment content is not drawn
        // under the bar.
        bottom_button_bar
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top,
                                               int right, int bottom, int oldLeft, int oldTop,
                                               int oldRight, int oldBottom) {
                        // The expression equals old height minus new height, so padding changes
                        // only when the bar's height changes. For example, top 1740 and bottom
                        // 1920 after an old layout of 0 and 0 gives -180, and the container gets
                        // 180 pixels of bottom padding.
                        if (top - bottom - oldTop + oldBottom != 0) {
                            int height = Math.abs(bottom - top);
                            frameLayout.setPadding(0, 0, 0, height);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bottom_button_bar != null)
            bottom_button_bar.loadAd();
    }

    /**
     * Receives the current tab index as a fragment detaches, so a tab controller rebuilt later
     * opens on the same tab. The soft keyboard is also hidden so it does not stay up over the next
     * page.
     */
    @Override
    public void onDetachFromFragment(int currentTagIndex) {
        this.recipesTabControllerIndex = currentTagIndex; // this will save tab
        // status after page
        // shift
        dismissKeyboard();
    }

    /**
     * Hides the soft keyboard using the window token of whichever view holds focus; with no
     * focused view the call is skipped.
     */
    private void dismissKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Chooses the first page from the ShiftID, ShiftType and ShiftName extras. All three must be
     * present for the special pages; otherwise the tab controller is shown. None of these first
     * transactions is added to the back stack, so back from here reaches goBackHandle's
     * empty-stack case.
     */
    private void pageControl() {
        String recipeShiftID = null;
        String recipeShiftType = null;
        String recipeShiftName = null;

        // An intent without extras leaves all three values null and falls through to the tab page.
        if (getIntent().getExtras() != null) {
            recipeShiftID = getIntent().getExtras().getString(
                    "ShiftID");
            recipeShiftType = getIntent().getExtras().getString(
                    "ShiftType");
            recipeShiftName = getIntent().getExtras().getString(
                    "ShiftName");
        }

        // Example: ShiftType "recipe" with ShiftID "12" reuses individualRecipe only if it already
        // holds id "12" as "recipe_details"; otherwise a new detail fragment is made.
        if (recipeShiftID != null && recipeShiftType != null
                && recipeShiftName != null) {
            if (recipeShiftType.equals("recipe")) {
                specialStep = true;
                if (individualRecipe == null) {
                    individualRecipe = individual_recipe.newInstance(
                            recipeShiftID, "recipe_details");
                    individualRecipe.setCommunicator(this);
                } else if (!individualRecipe.getThis_recipe_id().equals(
                        recipeShiftID)
                        || !individualRecipe.getThis_recipe_type().equals(
                        "recipe_details")) {
                    individualRecipe = individual_recipe.newInstance(
                            recipeShiftID, "recipe_details");
                    individualRecipe.setCommunicator(this);
                }
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, individualRecipe).commit();
                // The extra's name becomes the back title that setActionBar shows in special mode.
                specialName = recipeShiftName;
                // This name contains "recipe", which is the substring setActionBar checks in
                // special mode to show the detail bar.
                CurrentPageName = "recipe_details";
                setActionBar();

            } else if (recipeShiftType.equals("member_recipe")) {
                specialStep = true;
                if (individualRecipe == null) {
                    individualRecipe = individual_recipe.newInstance(
                            recipeShiftID, "member_recipe");
                    individualRecipe.setCommunicator(this);
                } else if (!individualRecipe.getThis_recipe_id().equals(
                        recipeShiftID)
                        || !individualRecipe.getThis_recipe_type().equals(
                        "member_recipe")) {
                    individualRecipe = individual_recipe.newInstance(
                            recipeShiftID, "member_recipe");
                    individualRecipe.setCommunicator(this);
                }
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, individualRecipe).commit();
                specialName = recipeShiftName;
                // "member_recipe" also contains "recipe", so member recipes get the same special
                // detail bar as recipes.
                CurrentPageName = "member_recipe";
                setActionBar();

            } else if (recipeShiftType.equals("section")) {
                // switch_to_section reads specialStep, so the flag must be set first; it also sets
                // CurrentPageName to "Section" itself.
                specialStep = true;
                CurrentPageName = "section";
                switch_to_section(recipeShiftID);
            }
        } else {
            // An existing tab controller is reused; a new one starts on the saved tab index.
            if (recipesTabController == null) {
                recipesTabController = recipes_tab_controller
                        .newInstance(this.recipesTabControllerIndex);
                recipesTabController.setCommunicator(this);
            }
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, recipesTabController).commit();
        }
    }

    /**
     * Installs the custom action-bar layout and wires its views: the title, the back icon and back
     * title, the create and inspiration buttons, the share icon, and a bookmark button added in
     * code. Every view field used by setActionBar and showSpecialIcon is assigned here, and only
     * when getActionBar returns a bar.
     */
    @SuppressLint("NewApi")
    private void ActionBar_setup() {
        android.app.ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.recipes_action_bar_layout_v01);
            actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            // Holder inside the custom layout; the bookmark button is added to it at the end of
            // this method.
            RelativeLayout actionbar_holder = (RelativeLayout) findViewById(R.id.actionbar_holder);
            main_title = (TextView) findViewById(R.id.Main_title);
            // The title is chosen from three fixed texts by the global language code: "en", "sc",
            // or any other value.
            if (ddc.get_global_language().equals("en")) {
                main_title.setText("Recipe");
            } else if (ddc.get_global_language().equals("sc")) {
                main_title.setText("食谱");
            } else {
                main_title.setText("食譜");
            }
            main_title.setTextAppearance(this,
                    android.R.style.TextAppearance_DeviceDefault_Medium);
            main_title.setTextColor(Color.WHITE);
            // Typeface name comes from a string resource, so the title font can change without
            // code edits.
            main_title.setTypeface(ddc.getTypeface(getResources().getString(
                    R.string.app_actionbar_fontStyle)));
            // One shared listener, so the back arrow and the back title both act like the back
            // key.
            OnClickListener onClickListener = new OnClickListener() {
                public void onClick(View v) {
                    goBackHandle();
                }
            };
            recipe_individual_recipe_actionbar_galleryCreate = (ImageView) findViewById(R.id.recipe_individual_recipe_actionbar_galleryCreate);
            recipe_individual_recipe_actionbar_galleryCreate
                    .setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            switch_to_gallery_create();
                        }
                    });
            recipe_individual_recipe_actionbar_recipeCreate = (ImageView) findViewById(R.id.recipe_individual_recipe_actionbar_recipeCreate);
            recipe_individual_recipe_actionbar_recipeCreate
                    .setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            switch_to_recipe_create();
                        }
                    });
            recipe_individual_recipe_actionbar_findInspiration = (ImageView) findViewById(R.id.recipe_individual_recipe_actionbar_findInspiration);
            recipe_individual_recipe_actionbar_findInspiration
                    .setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // Uses the current recipesTabController; only showSpecialIcon makes
                            // this button visible, and only for the "Find Inspiration" tab.
                            recipesTabController.shiftToInspirationResult(null);
                        }
                    });
            recipe_gallery_inner_action_bar_back_button = (ImageView) findViewById(R.id.recipe_individual_recipe_actionbar_back_icon);
            recipe_gallery_inner_action_bar_back_button
                    .setOnClickListener(onClickListener);
            recipe_individual_recipe_actionbar_back_icon_actionbar_title = (TextView) findViewById(R.id.recipe_individual_recipe_actionbar_back_icon_actionbar_title);
            recipe_individual_recipe_actionbar_back_icon_actionbar_title
                    .setTextAppearance(this,
                            android.R.style.TextAppearance_DeviceDefault_Small);
            // The back title starts with the main title's text; setActionBar may later overwrite
            // it with specialName.
            recipe_individual_recipe_actionbar_back_icon_actionbar_title
                    .setText(this.main_title.getText());
            recipe_individual_recipe_actionbar_back_icon_actionbar_title
                    .setTextColor(Color.WHITE);
            recipe_individual_recipe_actionbar_back_icon_actionbar_title
                    .setOnClickListener(onClickListener);
            recipe_individual_recipe_actionbar_back_icon_actionbar_title
                    .setTypeface(ddc.getTypeface("RobotoSlab-Regular"));
            // Limits the back title to five eighths of the screen width, for example 1080 * 5 / 8
            // = 675 pixels.
            recipe_individual_recipe_actionbar_back_icon_actionbar_title
                    .setMaxWidth(wsg.get_screen_width() * 5 / 8);
            // The height is read from the action bar at this moment, while the activity is still
            // being created.
            recipe_individual_recipe_actionbar_back_icon_actionbar_title
                    .setMaxHeight(actionBar.getHeight());

            // Default share action with no item data; individual_recipe_actionbar_update later
            // replaces this listener with one that carries the item's details.
            recipe_individual_recipe_actionbar_share_icon = (ImageView) findViewById(R.id.recipe_individual_recipe_actionbar_share_icon);
            recipe_individual_recipe_actionbar_share_icon
                    .setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            shareDialog = new share_dialog(
                                    ddc_app_recipe_controller.this);
                            shareDialog.setCancelButtonColor(0xffABB12A);
                            shareDialog.show();
                        }
                    });
            // Placed left of the share icon and centred vertically in the holder; it starts hidden
            // until setActionBar shows it on a detail page.
            bookmark_button = new Bookmark_button(this);
            RelativeLayout.LayoutParams bookmark_button_LayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            bookmark_button_LayoutParams.addRule(
                    RelativeLayout.LEFT_OF,
                    R.id.recipe_individual_recipe_actionbar_share_icon);
            bookmark_button_LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            bookmark_button.setLayoutParams(bookmark_button_LayoutParams);
            bookmark_button.setVisibility(View.GONE);
            actionbar_holder.addView(bookmark_button);



        }
    }

    /**
     * Starts the given intent and closes this activity; a null intent does nothing at all.
     */
    @Override
    public void shift_intent(Intent mIntent) {
        if (mIntent != null) {
            startActivity(mIntent);
            finish();
        }
    }

    /**
     * The system back key goes through the same back-stack logic as the action-bar back arrow.
     */
    public void onBackPressed() {
        goBackHandle();
    }

    /**
     * Opens gallery details under a back-stack entry named "Meal Planner". goBackHandle only pops
     * such entries, so back returns to the fragment underneath, such as a meal planner or a search
     * list, rather than rebuilding the tabs.
     */
    public void switch_to_gallery_inner_MPC(String id) {
        if (individualRecipe == null) {
            individualRecipe = individual_recipe.newInstance(id,
                    "gallery_details");
            individualRecipe.setCommunicator(this);
        } else if (!individualRecipe.getThis_recipe_id().equals(id)
                || !individualRecipe.getThis_recipe_type().equals(
                "gallery_details")) {
            individualRecipe = individual_recipe.newInstance(id,
                    "gallery_details");
            individualRecipe.setCommunicator(this);
        }
        getFragmentManager().beginTransaction().addToBackStack("Meal Planner")
                .replace(R.id.container, individualRecipe).commit();
        CurrentPageName = "My Gallery";
        setActionBar();
    }

    /**
     * Recipe-details counterpart of switch_to_gallery_inner_MPC; it shares the "recipe_details"
     * reuse check with switch_to_individual_recipe.
     */
    public void switch_to_individual_recipe_MPC(String id) {
        if (individualRecipe == null) {
            individualRecipe = individual_recipe.newInstance(id,
                    "recipe_details");
            individualRecipe.setCommunicator(this);
        } else if (!individualRecipe.getThis_recipe_id().equals(id)
                || !individualRecipe.getThis_recipe_type().equals(
                "recipe_details")) {
            individualRecipe = individual_recipe.newInstance(id,
                    "recipe_details");
            individualRecipe.setCommunicator(this);
        }
        getFragmentManager().beginTransaction().addToBackStack("Meal Planner")
                .replace(R.id.container, individualRecipe).commit();
        CurrentPageName = "Recipe";
        setActionBar();
    }

    /**
     * Pushes under "Section" in special mode, so back only pops to the section list; otherwise it
     * pushes under "Main", so back rebuilds the tab controller at the saved tab.
     */
    public void switch_to_individual_recipe(String id) {
        if (individualRecipe == null) {
            individualRecipe = individual_recipe.newInstance(id,
                    "recipe_details");
            individualRecipe.setCommunicator(this);
        } else if (!individualRecipe.getThis_recipe_id().equals(id)
                || !individualRecipe.getThis_recipe_type().equals(
                "recipe_details")) {
            individualRecipe = individual_recipe.newInstance(id,
                    "recipe_details");
            individualRecipe.setCommunicator(this);
        }
        // Example: after a launch with ShiftType "section", a tapped recipe is pushed as
        // "Section"; back pops it and sets CurrentPageName to "Section" for the bar.
        getFragmentManager()
                .beginTransaction()
                .addToBackStack(specialStep == true ? "Section" : "Main")
                .replace(R.id.container, individualRecipe).commit();
        CurrentPageName = "Recipe";
        setActionBar();
    }

    /**
     * Gallery details from the tab view; "My Gallery" makes setActionBar show the bookmark and
     * share icons outside special mode.
     */
    public void switch_to_gallery_inner(String id) {
        if (individualRecipe == null) {
            individualRecipe = individual_recipe.newInstance(id,
                    "gallery_details");
            individualRecipe.setCommunicator(this);
        } else if (!individualRecipe.getThis_recipe_id().equals(id)
                || !individualRecipe.getThis_recipe_type().equals(
                "gallery_details")) {
            individualRecipe = individual_recipe.newInstance(id,
                    "gallery_details");
            individualRecipe.setCommunicator(this);
        }
        getFragmentManager().beginTransaction().addToBackStack("Main")
                .replace(R.id.container, individualRecipe).commit();
        CurrentPageName = "My Gallery";
        setActionBar();

    }

    /**
     * The type "member_recipe_details" differs from the "member_recipe" used in pageControl, so an
     * instance made there is replaced here even for the same id.
     */
    public void switch_to_individual_member_recipe(String id) {
        if (individualRecipe == null) {
            individualRecipe = individual_recipe.newInstance(id,
                    "member_recipe_details");
            individualRecipe.setCommunicator(this);
        } else if (!individualRecipe.getThis_recipe_id().equals(id)
                || !individualRecipe.getThis_recipe_type().equals(
                "member_recipe_details")) {
            individualRecipe = individual_recipe.newInstance(id,
                    "member_recipe_details");
            individualRecipe.setCommunicator(this);
        }
        getFragmentManager().beginTransaction().addToBackStack("Main")
                .replace(R.id.container, individualRecipe).commit();
        CurrentPageName = "Member Recipe";
        setActionBar();

    }

    /**
     * A meal_planner_id of -1 means no plan id was given, and the planner is built from
     * FilterArrayList instead; any other id, including 0, opens that plan.
     */
    public void switch_to_meal_planner_result(int meal_planner_id,
                                              ArrayList<String> FilterArrayList) {
        if (meal_planner_id != -1) {
            MealPlannerController mpc = MealPlannerController
                    .newInstance(meal_planner_id);
            mpc.setCommunicator(this);
            getFragmentManager().beginTransaction().addToBackStack("Main")
                    .replace(R.id.container, mpc).commit();
        } else {
            MealPlannerController mpc = MealPlannerController
                    .newInstance(FilterArrayList);
            mpc.setCommunicator(this);
            getFragmentManager().beginTransaction().addToBackStack("Main")
                    .replace(R.id.container, mpc).commit();
        }
        CurrentPageName = "Meal Planner";
        setActionBar();
    }

    /**
     * Shows a search list whose mode is "search_result_" followed by type, for example
     * "search_result_recipe". Only item taps are handled: a type containing "recipe" in any case
     * opens recipe details, and one containing "gallery" opens gallery details, both under "Meal
     * Planner" so back returns to this list. The other callbacks do nothing.
     */
    public void switch_to_search_result(String query, String type) {
        recipe_main_controller rmc = recipe_main_controller.newInstance(
                "search_result_".concat(type), query);
        rmc.setCommunicator(new recipe_main_controller.Communicator() {
            @Override
            public void switch_to_individual_recipe(String recipe_id) {
                if (type.toLowerCase().contains("recipe")) {
                    switch_to_individual_recipe_MPC(recipe_id);
                } else if (type.toLowerCase().contains("gallery")) {
                    switch_to_gallery_inner_MPC(recipe_id);
                }
            }

            @Override
            public void switch_to_individual_member_recipe(String item_id) {

            }

            @Override
            public void switch_to_inspiration_result(String item_id) {

            }

            @Override
            public void switch_to_search_result(String query, String type) {

            }

            @Override
            public void switch_to_gallery_inner(String gallery_id) {

            }

        });
        // CurrentPageName and the action bar are left as they were when the list itself is shown.
        getFragmentManager().beginTransaction().addToBackStack("Main")
                .replace(R.id.container, rmc).commit();
    }

    /**
     * Shows a section list without a back-stack entry and passes the current specialStep value as
     * "isSpecial".
     */
    private void switch_to_section(String sectionId) {
        subsection_fragment fragment = new subsection_fragment();
        Bundle arg = new Bundle();
        arg.putString("nextSectionID", sectionId);
        arg.putBoolean("isSpecial", specialStep);
        fragment.setArguments(arg);
        fragment.setCommunicator(this);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commit();

        CurrentPageName = "Section";
        setActionBar();
    }

    /**
     * Opens the recipe create form; this activity is its upload listener, so OnUploadSuccess
     * leaves the form through goBackHandle.
     */
    public void switch_to_recipe_create() {
        createForm cf = createForm.newInstance(createForm.Type_Recipe,
                createForm.Type_Color_Green);
        cf.setOnUploadSuccessListener(this);
        getFragmentManager().beginTransaction().addToBackStack("Main")
                .replace(R.id.container, cf).commit();
        CurrentPageName = "Create recipe";
        setActionBar();
    }

    /**
     * Same as switch_to_recipe_create, but with the gallery form type and the "Create Gallery"
     * page name.
     */
    public void switch_to_gallery_create() {
        createForm cf = createForm.newInstance(createForm.Type_Gallery,
                createForm.Type_Color_Green);
        cf.setOnUploadSuccessListener(this);
        getFragmentManager().beginTransaction().addToBackStack("Main")
                .replace(R.id.container, cf).commit();
        CurrentPageName = "Create Gallery";
        setActionBar();
    }

    /**
     * Called with the shown item's data to fill the bookmark button and the share action.
     */
    public void individual_recipe_actionbar_update(String bookmarked,
                                                   final String id, final String type, final String shareImagePath,
                                                   final String shareTitle, final String shareSubtitle,
                                                   final String shareDescription, final String shareLink) {
        // Maps the type for the bookmark button: "member_recipe_details" to "member_recipe",
        // "recipe_details" to "recipe", and any other value, such as "gallery_details", to
        // "gallery".
        String s = (type.equals("member_recipe_details")) ? "member_recipe"
                : (type.equals("recipe_details")) ? "recipe" : "gallery";

        bookmark_button.init(bookmarked, s, id);
        // Replaces the default share listener, so later taps open a dialog built from this item's
        // id, type, image path, subtitle and description.
        recipe_individual_recipe_actionbar_share_icon
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        shareDialog = new share_dialog(
                                ddc_app_recipe_controller.this, id, type,
                                shareImagePath, shareSubtitle, shareDescription);
                        shareDialog.setCancelButtonColor(0xffABB12A);
                        shareDialog.show();
                    }
                });
    }

    /**
     * Returns early when there is no data or no active Facebook session. Otherwise the result goes
     * to the session first, and if the stored share dialog is still showing and the session is now
     * open, the dialog moves on to its feed dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w("onActivityResult", "onActivityResult");
        if (data == null || Session.getActiveSession() == null)
            return;
        Session.getActiveSession().onActivityResult(this, requestCode,
                resultCode, data);
        if (shareDialog != null && shareDialog.isShowing()
                && Session.getActiveSession() != null
                && Session.getActiveSession().isOpened())
            shareDialog.showFeedDialog();
    }

    public void update_to_section_detail(String title, String bookmarked,
                                         String type, String id) {

    }

    /**
     * Decides where back leads. With back-stack entries, the top entry's name becomes
     * CurrentPageName and setActionBar restyles the bar for it. With an empty stack, the activity
     * closes and starts the home activity in special mode, or otherwise a fresh copy of itself;
     * that copy has no extras, so it opens on the tabs.
     */
    private void goBackHandle() {
        int backStep = getFragmentManager().getBackStackEntryCount();
        if (backStep > 0) {
            // Entry names name the page being returned to; for example a section list pushed by
            // transit_to_section from a page named "Section" restores "Section" here.
            CurrentPageName = getFragmentManager().getBackStackEntryAt(
                    backStep - 1).getName();

            // A top entry named "Main" is popped, and then a new tab controller for the saved tab
            // index replaces the container. So every page pushed under "Main" goes back to the
            // tab view, not to whatever fragment it replaced.
            if (CurrentPageName.equals("Main")) {
                getFragmentManager().popBackStack();
                recipesTabController = recipes_tab_controller
                        .newInstance(this.recipesTabControllerIndex);
                recipesTabController.setCommunicator(this);
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, recipesTabController).commit();
            } else {
                // Other names, such as "Section", "Meal Planner" or a page name from
                // transit_to_section, only pop, which restores the fragment that was replaced.
                getFragmentManager().popBackStack();
            }
            Log.w("CurrentPageName", CurrentPageName);
            // The bar is restyled right away from the name, although popBackStack itself is
            // applied later.
            setActionBar();
        } else if (specialStep) {
            // finish only schedules the close, so the startActivity call after it still runs from
            // this activity.
            finish();
            Intent intent = new Intent(ddc_app_recipe_controller.this,
                    ddc_app_home_controller.class);
            startActivity(intent);
        } else {
            finish();
            Intent intent = new Intent(ddc_app_recipe_controller.this,
                    ddc_app_recipe_controller.class);
            startActivity(intent);
        }
    }

    /**
     * Lets a section fragment set the back title; setActionBar only shows specialName in special
     * mode, on recipe and section pages.
     */
    public void update_section_title(String title) {
        specialName = title;
        setActionBar();
    }

    /**
     * Sets the visibility of each action-bar view from specialStep and CurrentPageName. In special
     * mode names are matched by lower-case substring: anything with "recipe", such as "Member
     * Recipe" or "recipe_details", gets the detail bar; anything with "section" gets a back bar
     * titled specialName; the rest a plain back bar. Outside special mode names match exactly, and
     * null or "Main" gives the tab bar.
     */
    private void setActionBar() {
        if (specialStep) {
            if (CurrentPageName.toLowerCase().contains("recipe")) {
                main_title.setVisibility(View.GONE);
                recipe_individual_recipe_actionbar_findInspiration
                        .setVisibility(View.GONE);
                recipe_individual_recipe_actionbar_galleryCreate
                        .setVisibility(View.GONE);
                recipe_individual_recipe_actionbar_recipeCreate
                        .setVisibility(View.GONE);
                bookmark_button.setVisibility(View.VISIBLE);
                recipe_gallery_inner_action_bar_back_button
                        .setVisibility(View.VISIBLE);
                recipe_individual_recipe_actionbar_back_icon_actionbar_title
                        .setVisibility(View.VISIBLE);
                recipe_individual_recipe_actionbar_back_icon_actionbar_title
                        .setText(specialName);
                recipe_individual_recipe_actionbar_share_icon
                        .setVisibility(View.VISIBLE);
            } else if (CurrentPageName.toLowerCase().contains("section")) {
                main_title.setVisibility(View.GONE);
                recipe_individual_recipe_actionbar_findInspiration
                        .setVisibility(View.GONE);
                recipe_individual_recipe_actionbar_galleryCreate
                        .setVisibility(View.GONE);
                recipe_individual_recipe_actionbar_recipeCreate
                        .setVisibility(View.GONE);
                bookmark_button.setVisibility(View.GONE);
                recipe_gallery_inner_action_bar_back_button
                        .setVisibility(View.VISIBLE);
                recipe_individual_recipe_actionbar_back_icon_actionbar_title
                        .setVisibility(View.VISIBLE);
                recipe_individual_recipe_actionbar_back_icon_actionbar_title
                        .setText(specialName);
                recipe_individual_recipe_actionbar_share_icon
                        .setVisibility(View.GONE);
            } else {
                // main_title gets specialName but is hidden just below, so only the back arrow and
                // the back title stay in view.
                main_title.setText(specialName);
                recipe_individual_recipe_actionbar_findInspiration
                        .setVisibility(View.GONE);
                recipe_individual_recipe_actionbar_galleryCreate
                        .setVisibility(View.GONE);
                recipe_individual_recipe_actionbar_recipeCreate
                        .setVisibility(View.GONE);
                bookmark_button.setVisibility(View.GONE);
                main_title.setVisibility(View.GONE);
                recipe_gallery_inner_action_bar_back_button
                        .setVisibility(View.VISIBLE);
                recipe_individual_recipe_actionbar_back_icon_actionbar_title
                        .setVisibility(View.VISIBLE);
                recipe_individual_recipe_actionbar_share_icon
                        .setVisibility(View.GONE);
            }
        } else {
            if (CurrentPageName != null && !CurrentPageName.equals("Main")) {
                // Among exact names, "My Gallery", "Member Recipe" and "Recipe" show bookmark and
                // share, "Upload Photo" shows the bookmark without share, and the create pages and
                // "Meal Planner" show neither.
                if (CurrentPageName.equals("My Gallery")) {
                    recipe_individual_recipe_actionbar_findInspiration
                            .setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_galleryCreate
                            .setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_recipeCreate
                            .setVisibility(View.GONE);
                    bookmark_button.setVisibility(View.VISIBLE);
                    main_title.setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_galleryCreate
                            .setVisibility(View.GONE);
                    recipe_gallery_inner_action_bar_back_button
                            .setVisibility(View.VISIBLE);
                    recipe_individual_recipe_actionbar_back_icon_actionbar_title
                            .setVisibility(View.VISIBLE);
                    recipe_individual_recipe_actionbar_share_icon
                            .setVisibility(View.VISIBLE);
                } else if (CurrentPageName.equals("Member Recipe")) {
                    recipe_individual_recipe_actionbar_findInspiration
                            .setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_galleryCreate
                            .setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_recipeCreate
                            .setVisibility(View.GONE);
                    bookmark_button.setVisibility(View.VISIBLE);
                    main_title.setVisibility(View.GONE);
                    recipe_gallery_inner_action_bar_back_button
                            .setVisibility(View.VISIBLE);
                    recipe_individual_recipe_actionbar_back_icon_actionbar_title
                            .setVisibility(View.VISIBLE);
                    recipe_individual_recipe_actionbar_share_icon
                            .setVisibility(View.VISIBLE);
                } else if (CurrentPageName.equals("Recipe")) {
                    recipe_individual_recipe_actionbar_findInspiration
                            .setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_galleryCreate
                            .setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_recipeCreate
                            .setVisibility(View.GONE);
                    bookmark_button.setVisibility(View.VISIBLE);
                    main_title.setVisibility(View.GONE);
                    recipe_gallery_inner_action_bar_back_button
                            .setVisibility(View.VISIBLE);
                    recipe_individual_recipe_actionbar_back_icon_actionbar_title
                            .setVisibility(View.VISIBLE);
                    recipe_individual_recipe_actionbar_share_icon
                            .setVisibility(View.VISIBLE);
                } else if (CurrentPageName.equals("Upload Photo")) {
                    recipe_individual_recipe_actionbar_findInspiration
                            .setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_galleryCreate
                            .setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_recipeCreate
                            .setVisibility(View.GONE);
                    bookmark_button.setVisibility(View.VISIBLE);
                    main_title.setVisibility(View.GONE);
                    recipe_gallery_inner_action_bar_back_button
                            .setVisibility(View.VISIBLE);
                    recipe_individual_recipe_actionbar_back_icon_actionbar_title
                            .setVisibility(View.VISIBLE);
                    recipe_individual_recipe_actionbar_share_icon
                            .setVisibility(View.GONE);
                } else if (CurrentPageName.equals("Create recipe")) {
                    recipe_individual_recipe_actionbar_findInspiration
                            .setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_galleryCreate
                            .setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_recipeCreate
                            .setVisibility(View.GONE);
                    bookmark_button.setVisibility(View.GONE);
                    main_title.setVisibility(View.GONE);
                    recipe_gallery_inner_action_bar_back_button
                            .setVisibility(View.VISIBLE);
                    recipe_individual_recipe_actionbar_back_icon_actionbar_title
                            .setVisibility(View.VISIBLE);
                    recipe_individual_recipe_actionbar_share_icon
                            .setVisibility(View.GONE);
                } else if (CurrentPageName.equals("Create Gallery")) {
                    recipe_individual_recipe_actionbar_findInspiration
                            .setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_galleryCreate
                            .setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_recipeCreate
                            .setVisibility(View.GONE);
                    bookmark_button.setVisibility(View.GONE);
                    main_title.setVisibility(View.GONE);
                    recipe_gallery_inner_action_bar_back_button
                            .setVisibility(View.VISIBLE);
                    recipe_individual_recipe_actionbar_back_icon_actionbar_title
                            .setVisibility(View.VISIBLE);
                    recipe_individual_recipe_actionbar_share_icon
                            .setVisibility(View.GONE);
                } else if (CurrentPageName.equals("Meal Planner")) {
                    recipe_individual_recipe_actionbar_findInspiration
                            .setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_galleryCreate
                            .setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_recipeCreate
                            .setVisibility(View.GONE);
                    bookmark_button.setVisibility(View.GONE);
                    main_title.setVisibility(View.GONE);
                    recipe_gallery_inner_action_bar_back_button
                            .setVisibility(View.VISIBLE);
                    recipe_individual_recipe_actionbar_back_icon_actionbar_title
                            .setVisibility(View.VISIBLE);
                    recipe_individual_recipe_actionbar_share_icon
                            .setVisibility(View.GONE);
                } else {
                    recipe_individual_recipe_actionbar_findInspiration
                            .setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_galleryCreate
                            .setVisibility(View.GONE);
                    recipe_individual_recipe_actionbar_recipeCreate
                            .setVisibility(View.GONE);
                    bookmark_button.setVisibility(View.GONE);
                    main_title.setVisibility(View.VISIBLE);
                    recipe_gallery_inner_action_bar_back_button
                            .setVisibility(View.VISIBLE);
                    recipe_individual_recipe_actionbar_back_icon_actionbar_title
                            .setVisibility(View.INVISIBLE);
                    recipe_individual_recipe_actionbar_share_icon
                            .setVisibility(View.GONE);
                }
            } else {
                // Tab layout: the create and inspiration icons are hidden here, and
                // showSpecialIcon may show one of them again for the selected tab.
                recipe_individual_recipe_actionbar_findInspiration
                        .setVisibility(View.GONE);
                recipe_individual_recipe_actionbar_galleryCreate
                        .setVisibility(View.GONE);
                recipe_individual_recipe_actionbar_recipeCreate
                        .setVisibility(View.GONE);
                main_title.setVisibility(View.VISIBLE);
                bookmark_button.setVisibility(View.GONE);
                recipe_gallery_inner_action_bar_back_button
                        .setVisibility(View.GONE);
                recipe_individual_recipe_actionbar_back_icon_actionbar_title
                        .setVisibility(View.GONE);
                recipe_individual_recipe_actionbar_share_icon
                        .setVisibility(View.GONE);
            }
        }
    }

    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {

    }

    /**
     * Returns null rather than a player provider.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return null;
    }

    /**
     * Pushes a section list under the current page's name, so back restores that name and its bar;
     * with no current page the list replaces the container without an entry. The given title then
     * becomes CurrentPageName, which setActionBar matches exactly outside special mode, so an
     * unlisted title gets the fallback back bar. A null nextSectionID changes no page but still
     * refreshes the bar.
     */
    public void transit_to_section(String nextSectionID,
                                   String action_bar_title) {
        if (nextSectionID != null) {
            // The back-stack listener overwrites this value again once the push below is applied.
            LastPageName = CurrentPageName;
            subsection_fragment fragment = new subsection_fragment();
            Bundle arg = new Bundle();
            arg.putString("nextSectionID", nextSectionID);
            fragment.setArguments(arg);
            fragment.setCommunicator(this);
            if (CurrentPageName == null) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment).commit();
            } else {
                getFragmentManager().beginTransaction()
                        .addToBackStack(CurrentPageName).replace(R.id.container, fragment)
                        .commit();
            }

            Log.w("action_bar_title", action_bar_title);
            CurrentPageName = action_bar_title;
        }
        setActionBar();
    }

    /**
     * Item taps inside a section open recipe details through the normal recipe path, including its
     * "Section" or "Main" back-stack naming.
     */
    public void transit_to_subbock(String itemId) {
        switch_to_individual_recipe(itemId);
    }

    public void transit_to_search_result(String query, String type) {

    }

    /**
     * This dialog is not stored in shareDialog, so onActivityResult never moves it on to the feed
     * dialog.
     */
    public void popShare() {
        new share_dialog(this).show();
    }

    /**
     * Shows at most one of the create and inspiration icons for the selected tab: "Find
     * Inspiration" shows the inspiration icon, "Member Recipers" recipe create, and "Gallery"
     * gallery create. "Main", "Meal Planners" and any other id hide all three. Ids are matched
     * exactly and are case-sensitive.
     */
    @Override
    public void showSpecialIcon(String tabId) {
        if (tabId.equals("Main")) {
            this.recipe_individual_recipe_actionbar_galleryCreate
                    .setVisibility(View.GONE);
            this.recipe_individual_recipe_actionbar_recipeCreate
                    .setVisibility(View.GONE);
            this.recipe_individual_recipe_actionbar_findInspiration
                    .setVisibility(View.GONE);

        } else if (tabId.equals("Meal Planners")) {
            this.recipe_individual_recipe_actionbar_galleryCreate
                    .setVisibility(View.GONE);
            this.recipe_individual_recipe_actionbar_recipeCreate
                    .setVisibility(View.GONE);
            this.recipe_individual_recipe_actionbar_findInspiration
                    .setVisibility(View.GONE);

        } else if (tabId.equals("Find Inspiration")) {
            this.recipe_individual_recipe_actionbar_galleryCreate
                    .setVisibility(View.GONE);
            this.recipe_individual_recipe_actionbar_recipeCreate
                    .setVisibility(View.GONE);
            this.recipe_individual_recipe_actionbar_findInspiration
                    .setVisibility(View.VISIBLE);

        } else if (tabId.equals("Member Recipers")) {
            this.recipe_individual_recipe_actionbar_galleryCreate
                    .setVisibility(View.GONE);
            this.recipe_individual_recipe_actionbar_recipeCreate
                    .setVisibility(View.VISIBLE);
            this.recipe_individual_recipe_actionbar_findInspiration
                    .setVisibility(View.GONE);
        } else if (tabId.equals("Gallery")) {
            this.recipe_individual_recipe_actionbar_galleryCreate
                    .setVisibility(View.VISIBLE);
            this.recipe_individual_recipe_actionbar_recipeCreate
                    .setVisibility(View.GONE);
            this.recipe_individual_recipe_actionbar_findInspiration
                    .setVisibility(View.GONE);
        } else {
            this.recipe_individual_recipe_actionbar_galleryCreate
                    .setVisibility(View.GONE);
            this.recipe_individual_recipe_actionbar_recipeCreate
                    .setVisibility(View.GONE);
            this.recipe_individual_recipe_actionbar_findInspiration
                    .setVisibility(View.GONE);

        }

    }

    /**
     * Dialog with four buttons, each replacing the container with a createForm under "Main" and
     * then closing the dialog. These forms get no upload listener, and the two edit buttons pass a
     * fixed number as the second argument. Their names "Edit test recipe" and "Edit test Gallery"
     * match no exact case in setActionBar, so outside special mode they get the fallback bar.
     */
    private void testButtonFunction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        Button button1 = new Button(this);
        button1.setText("Create recipe");
        Button button2 = new Button(this);
        button2.setText("Create Gallery");

        Button button3 = new Button(this);
        button3.setText("Edit test recipe");
        Button button4 = new Button(this);
        button4.setText("Edit test Gallery");
        ll.addView(button1);
        ll.addView(button2);
        ll.addView(button3);
        ll.addView(button4);
        builder.setView(ll);
        // The dialog is created and shown before the listeners are attached; each listener
        // captures ad so it can close it.
        final AlertDialog ad = builder.create();
        ad.show();
        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createForm cf = createForm.newInstance(createForm.Type_Recipe,
                        createForm.Type_Color_Green);
                getFragmentManager().beginTransaction().addToBackStack("Main")
                        .replace(R.id.container, cf).commit();
                CurrentPageName = "Create recipe";
                setActionBar();
                ad.dismiss();
            }
        });
        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createForm cf = createForm.newInstance(createForm.Type_Gallery,
                        createForm.Type_Color_Green);
                getFragmentManager().beginTransaction().addToBackStack("Main")
                        .replace(R.id.container, cf).commit();
                CurrentPageName = "Create Gallery";
                setActionBar();
                ad.dismiss();
            }
        });
        button3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createForm cf = createForm.newInstance(createForm.Type_Recipe, 45991);
                getFragmentManager().beginTransaction().addToBackStack("Main")
                        .replace(R.id.container, cf).commit();
                CurrentPageName = "Edit test recipe";
                setActionBar();
                ad.dismiss();
            }
        });
        button4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createForm cf = createForm.newInstance(createForm.Type_Gallery, 45581);
                getFragmentManager().beginTransaction().addToBackStack("Main")
                        .replace(R.id.container, cf).commit();
                CurrentPageName = "Edit test Gallery";
                setActionBar();
                ad.dismiss();
            }
        });
    }

    /**
     * A finished upload leaves the form the same way the back key does, so the back-stack name
     * decides the next page.
     */
    @Override
    public void OnUploadSuccess() {
        goBackHandle();
    }

    /**
     * Does nothing on the first run of the app. Otherwise it deletes the pre-cache files, sets the
     * id from the snapMobileID_dev string, starts the pre-cache, and points the AdControl added in
     * onCreate at the same id, with a listener that logs each banner event.
     */
    public void loadAd() {
        if (!ddc.isFirstTimeRunningApps()) {
            PreCacheHandler m = new PreCacheHandler(this);
            m.deleteAllRelatedFile();
            m.setSIDs(getString(R.string.snapMobileID_dev));
            m.initPrecache();

            m.setOnPreCacheCompletedListener(new PreCacheHandler.OnPreCacheCompletedListener() {

                public void OnPreCacheCompleted() {

                }
            });
            // Found by the id set in onCreate, so this relies on the content view already being in
            // place.
            final AdControl adControl = (AdControl) findViewById(R.id.AdControl);
            adControl.setOnPMAdListener(new AdControl.OnPMAdListener() {
                @Override
                public void onFeedCompleted() {
                    adControl.log("bannerAd", "onFeedCompleted");
                }

                @Override
                public void onFailedToLoad(Exception exception) {
                    adControl.log("bannerAd", "onFailedToLoad: " + exception.toString());
                }

                @Override
                public void onBrowserClosed() {
                    adControl.log("bannerAd", "OnBrowserClose");
                }

                @Override
                public void onAdLoadCompleted() {
                    adControl.log("bannerAd", "OnAdCompleted");
                }
            });

            adControl.setSID(getString(R.string.snapMobileID_dev));
        }
    }

    /**
     * Every receiver registered through this activity, in order; a receiver registered twice
     * appears twice, and each unregister removes one copy.
     */
    private ArrayList<BroadcastReceiver> receiverkeeper = new ArrayList<BroadcastReceiver>();

    /**
     * Records the receiver before passing it on to the normal registration, and returns that
     * call's result.
     */
    public Intent registerReceiver(BroadcastReceiver receiver,
                                   IntentFilter filter) {
        receiverkeeper.add(receiver);
        return super.registerReceiver(receiver, filter);
    }

    /**
     * Unregisters first; if the platform call throws, for example for a receiver that is not
     * registered, the list is left unchanged.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        super.unregisterReceiver(receiver);
        if (receiverkeeper.contains(receiver)) {
            receiverkeeper.remove(receiver);
        }
    }
}
