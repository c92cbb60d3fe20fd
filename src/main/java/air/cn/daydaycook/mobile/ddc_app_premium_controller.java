/*
 * Runs the premium section of the app as one activity that swaps page fragments into the
 * content_frame container and keeps a custom action bar in step with whichever page is showing.
 * onCreate builds the bottom bar, then shows either a verify page (users with neither premium
 * flag) or the drawer, action bar and home page (premium users); shiftToPremiumVersion later runs
 * the premium setup on the same activity. Every page switch except shift_to_main pushes a back
 * stack entry named after the page being left, then sets CurrentPageName to the new page. After
 * each back stack change a listener calls actionbar_update, which shows or hides action bar
 * widgets by CurrentPageName, and labels the back title from the top entry's name. goBackHandle
 * restores CurrentPageName from that top entry before popping, and the page fragments call back
 * into this activity through the Communicator interfaces it implements.
 */
package air.cn.daydaycook.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.facebook.Session;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as the single Communicator for the bottom bar and every premium page fragment, so those
 * pages navigate only by calling the shift methods here, which own the back stack and
 * CurrentPageName.
 */
public class ddc_app_premium_controller extends YouTubeFailureRecoveryActivity
        implements Bottom_button_bar.Communicator,
        permium_verify_fragment.Communicator,
        premium_main.Communicator,
        premium_chef_list.Communicator,
        premium_recipe_list.Communicator,
        premium_tip_list.Communicator,
        premium_chef_info.Communicator,
        premium_coupons_list.Communicator,
        premium_coupon_detail.Communicator,
        individual_recipe.Communicator,
        premium_cash_coupon_detail.Communicator,
        FragmentManager.OnBackStackChangedListener {
    /**
     * Created and placed in the action bar only by the premium setup; shown on the recipe and tips
     * detail pages and given its item by individual_recipe_actionbar_update.
     */
    private Bookmark_button bookmark_button;
    /**
     * actionBar_title shows the current page's title; update_back_icon_actionbar_title shows the
     * label of the page a back press returns to. Both, like the image views below, are found only
     * by the premium setup, so initActionBar and actionbar_update need that layout in place.
     */
    private TextView
            update_back_icon_actionbar_title,
            actionBar_title;
    /**
     * The drawer trigger toggles the slide menu, the share icon opens a share dialog and the back
     * arrow pops the back stack through goBackHandle.
     */
    private ImageView
            update_drawer_tragger,
            update_actionbar_share_icon,
            update_actionbar_back;
    /**
     * Container in the custom action bar layout; the bookmark button is added to it, left of the
     * share icon.
     */
    private RelativeLayout actionbar_holder;

    /**
     * Key of the page on screen, one of the literal names the shift methods assign, such as "HOME"
     * or "RECIPE". It stays null until the first assignment, and actionbar_update branches on it.
     */
    private String CurrentPageName;
    private DayDayCook ddc;
    /**
     * Screen size helper; its width sets the bottom button height and the verify page's bottom
     * padding.
     */
    private win_size_getter wsg;
    private Bottom_button_bar bottom_button_bar;
    /**
     * The home fragment, built once by createFragment and reused by every shift_to_main, so
     * returning home shows the same instance.
     */
    private premium_main pm;
    /**
     * Chef name last reported through return_chef_name; used as the CHEF INFO title and as a back
     * label. The empty string means no name is known.
     */
    private String lastChef = "";
    /**
     * The share dialog opened last from the share icon, kept so onActivityResult can continue its
     * Facebook feed once the session opens.
     */
    private share_dialog shareDialog = null;

    /**
     * Drawer, its menu list and the toggle are set only by the premium setup; onBackPressed checks
     * mDrawerLayout for null to tell the two layouts apart.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Records every receiver registered through this activity, including those that fragments
     * register on it, and drops each one again when it is unregistered.
     */
    private ArrayList<BroadcastReceiver> receiverkeeper = new ArrayList<BroadcastReceiver>();

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs on each page switch because each replace attaches a new fragment, so the bottom
        // bar's ad reloads with every page; the null check covers an attach before onCreate has
        // built the bar.
        super.onAttachFragment(fragment);
        if (bottom_button_bar != null) {
            bottom_button_bar.loadAd();
        }
        // Only asks the runtime for a garbage collection; the collection is not guaranteed to run.
        System.gc();
    }

    private void createFragment() {
        // Must run before shift_to_main, which replaces the content with pm; the premium setup
        // calls the two in that order.
        this.pm = premium_main.newInstance();
        this.pm.setCommunicator(this);
    }// createFragment()-------------------------------------------------------

    // *******************************************************************************************
    @Override
    public void onLowMemory() {
        // Frees memory by requesting a collection and emptying both image loader caches, so later
        // loads of the same images cannot be served from either cache.
        super.onLowMemory();
        System.gc();
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    // *******************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // its pages are anonymous fragments, which the framework cannot make again: a re-created screen starts afresh
        super.onCreate(null);
        // Inflates the layout holding Content, content_frame, the drawer and the list; every
        // findViewById below needs it first.
        setContentView(R.layout.ddc_app_upgrade_v01);

        ((DayDayCook) this.getApplicationContext()).componentInit(this);
        ddc = (DayDayCook) getApplicationContext();
        ddc.imageLoaderInit();

        wsg = new win_size_getter(this);

        // Final because the layout change listener below reads it to reach content_frame.
        final RelativeLayout view = (RelativeLayout) findViewById(R.id.Content);

        // The bar is created, wired back to this activity, initialised and then marked with its
        // upgrade button active, in that order.
        bottom_button_bar = Bottom_button_bar.newInstance(this);
        bottom_button_bar.setCommunicator(this);
        bottom_button_bar.init();
        bottom_button_bar.setBtm_upgrade_active();

        // Pins the bar to the bottom edge of the Content layout at full width.
        RelativeLayout.LayoutParams bottom_button_bar_LayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottom_button_bar_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom_button_bar.setLayoutParams(bottom_button_bar_LayoutParams);
        view.addView(bottom_button_bar);

        // The buttons' height is one sixth of the screen width; a 1080 px wide screen gives 180
        // px.
        LinearLayout.LayoutParams bottom_buttons_LayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) Math.floor(wsg.get_screen_width() / 6));
        bottom_button_bar.findViewById(R.id.Bottom_Buttons).setLayoutParams(bottom_buttons_LayoutParams);

        // keep the content clear of the bottom bar whenever its height changes
        bottom_button_bar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int
                    oldRight, int oldBottom) {
                // The sum equals the old height minus the new one, (oldBottom - oldTop) - (bottom
                // - top), so a move that keeps the height does nothing; old 180 px and new 200 px
                // gives -20, which resets the padding.
                if (top - bottom - oldTop + oldBottom != 0) {
                    // The padding equals the bar's new height, so the bottom of the page is not
                    // drawn under the bar.
                    int height = Math.abs(bottom - top);
                    view.findViewById(R.id.content_frame).setPadding(0, 0, 0, height);
                }
            }
        });

        // Either premium flag selects the premium layout; the verify page appears only when both
        // are false.
        if (!ddc.get_is3Premium() && !ddc.get_premium_state()) {
            layout_setUp_for_non_premium_user();
        } else {
            layout_setUp_for_premium_user();
        }

    }// onCreate()

    // *******************************************************************************************
    @Override
    protected void onResume() {
        // Reloads the bottom bar's ad each time the activity comes back to the foreground.
        super.onResume();
        if (bottom_button_bar != null) {
            bottom_button_bar.loadAd();
        }
    }

    // *******************************************************************************************
    private void layout_setUp_for_premium_user() {
        // With an action bar present, its title area is replaced by the custom layout holding the
        // title, back, share and drawer views that are looked up below.
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.update_action_bar_layout_v01);
        }

        // action bar initialization-------------------------------------------
        actionbar_holder = (RelativeLayout) findViewById(R.id.actionbar_holder);

        actionBar_title = (TextView) findViewById(R.id.update_actionbar_text);
        // The text appearance also sets a colour, so white is applied after it; the other order
        // would leave the style's colour.
        actionBar_title.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
        actionBar_title.setTextColor(Color.WHITE);

        // The font name comes from a string resource, the same one initActionBar and the non
        // premium title use.
        Typeface tf = ddc.getTypeface(getResources().getString(R.string.app_actionbar_fontStyle));
        actionBar_title.setTypeface(tf);

        // bookmark button
        bookmark_button = new Bookmark_button(this);
        // The bookmark button takes the action bar's full height, centred vertically, just left of
        // the share icon.
        RelativeLayout.LayoutParams bookmark_button_LayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        bookmark_button_LayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.update_actionbar_share_icon);
        bookmark_button_LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bookmark_button.setLayoutParams(bookmark_button_LayoutParams);
        actionbar_holder.addView(bookmark_button);

        update_back_icon_actionbar_title = (TextView) findViewById(R.id.update_back_icon_actionbar_title);
        update_back_icon_actionbar_title.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);
        update_back_icon_actionbar_title.setTextColor(Color.WHITE);

        tf = ddc.getTypeface("RobotoSlab-Regular");
        update_back_icon_actionbar_title.setTypeface(tf);

        update_actionbar_share_icon = (ImageView) findViewById(R.id.update_actionbar_share_icon);

        update_actionbar_back = (ImageView) findViewById(R.id.update_actionbar_back);

        // set up slide menu------------------------------------------------------------------------
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed, the drawer cannot be opened by a swipe; it opens only through the
        // openDrawer call of the trigger icon below.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerList = (ListView) findViewById(R.id.drawer_list);

        // The menu adapter gets the app language and a font size 6 above the app's own setting.
        premium_base_adapter mArrayAdapter = new premium_base_adapter(this,// context
                ddc.get_global_language(),// language
                ddc.getFontSize() + 6);

        // Builds the home fragment, then shows it with an empty back stack; the listener is not
        // yet registered, so this first page does not update the action bar.
        createFragment();
        shift_to_main();

        // Menu taps are handled only after update_drawer_tragger is assigned below, since no tap
        // can arrive while this method runs.
        mDrawerList.setAdapter(mArrayAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is open while its item is tapped, so this toggle click closes it
                // before the page switch.
                update_drawer_tragger.callOnClick();
                // Positions 0 to 5 open home, chefs, tips, recipes, coupons and free apps; any
                // other position falls back to home.
                switch (position) {
                    case 0:
                        shift_to_main();
                        break;
                    case 1:
                        shift_to_chef_list();
                        break;
                    case 2:
                        shift_to_tips_list();
                        break;
                    case 3:
                        shift_to_individual_recipe_list();
                        break;
                    case 4:
                        shift_to_coupons_list();
                        break;
                    case 5:
                        shift_to_free_apps_list();
                        break;
                    default:
                        shift_to_main();
                        break;
                }
            }
        });

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.drawable.ic_action_expand, /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open, /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close /* "close drawer" description for accessibility */
        ) {
            // Both overrides only call the base class, so the toggle keeps its default open and
            // close handling.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // Registered as the drawer listener so the toggle follows the drawer's open and closed
        // state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        update_drawer_tragger = (ImageView) findViewById(R.id.update_drawer_tragger);
        update_drawer_tragger.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by the drawer's current state: open closes it, closed opens it.
                if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                } else {
                    mDrawerLayout.openDrawer(mDrawerList);
                }
            }
        });

        // Sets the home state by hand because the home page above was shown without a back stack
        // change, which is the only thing that triggers actionbar_update.
        initActionBar();

        // Registered last, so from here on every push and pop refreshes the action bar.
        fragmentManagerSetup();
    }// layout_setUp_for_premium_user()-----------------------------------------

    // *******************************************************************************************
    private void layout_setUp_for_non_premium_user() {
        // The non premium layout shows one centred title in place of the action bar's custom view;
        // "en" gets English, "sc" the second text and any other language the third.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            TextView upgrade_title = new TextView(this);
            ViewGroup.LayoutParams upgrade_title_LayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, // width,
                    LayoutParams.MATCH_PARENT);// height
            upgrade_title.setLayoutParams(upgrade_title_LayoutParams);
            upgrade_title.setText(ddc.get_global_language().equals("en") ? "UPGRADE" :
                    (ddc.get_global_language().equals("sc") ? "升级 " : "升級"));
            upgrade_title.setTextColor(Color.WHITE);
            upgrade_title.setBackgroundColor(-411338);
            upgrade_title.setGravity(Gravity.CENTER);
            Typeface tf = ddc.getTypeface(getResources().getString(R.string.app_actionbar_fontStyle));
            upgrade_title.setTypeface(tf);
            // getDimension returns pixels, so the size is set in pixel units to avoid scaling it
            // twice.
            upgrade_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    this.getResources().getDimension(R.dimen.app_action_bar_fontsize));
            actionBar.setCustomView(upgrade_title);
        }

        // The verify page replaces the content with no back stack entry, so back from it leaves
        // the activity; its callbacks come back to this activity.
        permium_verify_fragment pvf = permium_verify_fragment.newInstance();
        pvf.setCommunicator(this);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, pvf).commit();
    }

    // *******************************************************************************************
    public void shift_to_main() {
        // Flag 1 is POP_BACK_STACK_INCLUSIVE, and with a null name it pops every entry, so home
        // becomes the root and a back press from it goes to onBackPressed's default. The pop and
        // the replace are queued and run in this order.
        this.getFragmentManager().popBackStack(null, 1);
        this.getFragmentManager().beginTransaction().replace(R.id.content_frame, pm).commit();
        // Set after commit because the queued transaction runs later; by the time the back stack
        // listener fires, the name already shows the new page.
        CurrentPageName = "HOME";
    }

    // *******************************************************************************************
    @Override
    public void shift_to_chef_list() {
        // Each call builds a new chef list fragment wired to this activity.
        premium_chef_list pcl = premium_chef_list.newInstance();
        pcl.setCommunicator(this);
        // The entry is named after the page being left; from home it is "HOME", which goBackHandle
        // later restores and the listener uses as the back label.
        this.getFragmentManager().beginTransaction()
                .addToBackStack(CurrentPageName)
                .replace(R.id.content_frame, pcl).commit();
        // Set after commit, so when the queued push runs and the listener calls actionbar_update,
        // it finds "MASTER CHEF" and shows the list layout.
        CurrentPageName = "MASTER CHEF";
    }// shift_to_chef_list()

    // *******************************************************************************************
    @Override
    public void shift_to_tips_list() {
        // Same push as the chef list: the old name goes on the stack and "DDC TIPS" becomes
        // current.
        premium_tip_list ptl = premium_tip_list.newInstance();
        ptl.setCommunicator(this);
        this.getFragmentManager().beginTransaction()
                .addToBackStack(CurrentPageName)
                .replace(R.id.content_frame, ptl).commit();
        CurrentPageName = "DDC TIPS";
    }

    // *******************************************************************************************
    @Override
    public void shift_to_individual_recipe_list() {
        // Pushes a fresh recipe list under the key "QUICK SEARCH", whose title actionbar_update
        // shows as Quick Search.
        premium_recipe_list prl = premium_recipe_list.newInstance();
        prl.setCommunicator(this);
        this.getFragmentManager().beginTransaction()
                .addToBackStack(CurrentPageName)
                .replace(R.id.content_frame, prl).commit();
        CurrentPageName = "QUICK SEARCH";
    }// shift_to_individual_recipe_list()--------------------------------------------

    // *******************************************************************************************
    @Override
    public void shift_to_coupons_list() {
        // Pushes a fresh coupons list; the verify page also calls this after a successful check,
        // which adds the list on top of the stack.
        premium_coupons_list pcl = premium_coupons_list.newInstance();
        pcl.setCommunicator(this);
        this.getFragmentManager().beginTransaction()
                .addToBackStack(CurrentPageName)
                .replace(R.id.content_frame, pcl).commit();
        CurrentPageName = "COUPONS LIST";
    }

    // *******************************************************************************************
    @Override
    public void shift_to_tips_info(String tips_id) {
        // Tip details reuse the recipe detail fragment with the fixed type "premium_tips_details",
        // which individual_recipe_actionbar_update maps to the tips bookmark category.
        individual_recipe ir = individual_recipe.newInstance(
                tips_id,
                "premium_tips_details");

        ir.setCommunicator(this);
        this.getFragmentManager().beginTransaction()
                .addToBackStack(CurrentPageName)
                .replace(R.id.content_frame, ir).commit();
        // "TIPS DETAILS" shows bookmark, share and back controls in actionbar_update.
        CurrentPageName = "TIPS DETAILS";
    }// shift_to_tips_info()------------------------------------------------

    // *******************************************************************************************
    @Override
    public void shift_to_individual_recipe(String id, String type) {
        // The id and type go through to the fragment unchanged; the type later picks the bookmark
        // category in individual_recipe_actionbar_update.
        individual_recipe ir = individual_recipe.newInstance(id, type);
        ir.setCommunicator(this);
        this.getFragmentManager().beginTransaction()
                .addToBackStack(CurrentPageName)
                .replace(R.id.content_frame, ir).commit();
        CurrentPageName = "RECIPE";
    }// shift_to_individual_recipe()

    // *******************************************************************************************
    @Override
    public void shift_to_chef_info(String chef_id) {
        // The chef id goes to the fragment; actionbar_update titles this page with lastChef rather
        // than with anything derived from the id.
        premium_chef_info pmci = premium_chef_info.newInstance(chef_id);
        pmci.setCommunicator(this);
        this.getFragmentManager().beginTransaction()
                .addToBackStack(CurrentPageName)
                .replace(R.id.content_frame, pmci).commit();
        CurrentPageName = "CHEF INFO";
    }// shift_to_chef_info()

    // *******************************************************************************************
    @Override
    public void shift_to_coupon_info(String coupon_id) {
        // Shares the key "COUPON INFO" with the cash coupon page, so both get the same action bar.
        premium_coupon_detail pcd = premium_coupon_detail.newInstance(coupon_id);
        pcd.setCommunicator(this);
        this.getFragmentManager().beginTransaction()
                .addToBackStack(CurrentPageName)
                .replace(R.id.content_frame, pcd).commit();
        CurrentPageName = "COUPON INFO";
    }// shift_to_coupon_info()

    // *******************************************************************************************
    @Override
    public void shift_intent(Intent intent) {
        // A null intent does nothing; otherwise the new activity starts and this one finishes, so
        // back does not return here.
        if (intent != null) {
            startActivity(intent);
            finish();
        }
    }

    // *******************************************************************************************
    @Override
    public void update_to_section_detail(
            String title,
            String bookmarked,
            String type,
            String id) {
    }

    // *******************************************************************************************
    @Override
    public void shiftToPremiumVersion() {
        // Runs the full premium setup on the current activity: action bar, drawer, home page and
        // back stack listener.
        this.layout_setUp_for_premium_user();
    }

    // *******************************************************************************************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the active Facebook session, which needs it to finish a login
        // started from this activity.
        super.onActivityResult(requestCode, resultCode, data);
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode,
                    resultCode, data);
            // for facebook stuff
            if (shareDialog != null
                    && shareDialog.isShowing()
                    && Session.getActiveSession() != null
                    && Session.getActiveSession().isOpened()) {
                shareDialog.showFeedDialog();
            }
        }
    }

    // *******************************************************************************************
    private View.OnClickListener return_back_button_action() {
        // Each call returns a new listener that sends clicks to goBackHandle, the same path back
        // takes when the drawer is closed and the stack is not empty.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackHandle();
            }
        };
    }

    // *******************************************************************************************
    private void goBackHandle() {
        // The top entry's name is the page being returned to, so it becomes CurrentPageName before
        // the pop; the pop is queued, so the listener's actionbar_update then sees the restored
        // name. With HOME, MASTER CHEF and CHEF INFO in turn, the stack holds "HOME" and "MASTER
        // CHEF", and back makes "MASTER CHEF" current; an empty stack changes nothing.
        if (this.getFragmentManager().getBackStackEntryCount() > 0) {
            CurrentPageName = this.getFragmentManager().getBackStackEntryAt(
                    this.getFragmentManager().getBackStackEntryCount() - 1).getName();
            this.getFragmentManager().popBackStack();
        }

        // The queued pop has not run yet, so these logs show the stack as it was before it.
        Log.w("Back Button handler count",
                String.valueOf(this.getFragmentManager().getBackStackEntryCount()));

        // get fragment manager's back stack entries
        for (int i = 0; i < this.getFragmentManager().getBackStackEntryCount(); i++) {
            Log.w("Back Button handler name",
                    String.valueOf(this.getFragmentManager().getBackStackEntryAt(i).getName()));
        }
    }// goBackHandle()
    // *******************************************************************************************

    /**
     * Sets the action bar to its home page state
     */
    private void initActionBar() {
        // Matches the HOME branch of actionbar_update without touching the bottom bar, and also
        // sets the back title's font from the resource name.
        update_drawer_tragger.setVisibility(View.VISIBLE);
        actionBar_title.setVisibility(View.VISIBLE);
        actionBar_title.setText(ddc.get_global_language().equals("en") ? "Home" :
                (ddc.get_global_language().equals("sc") ? "主页" : "主頁"));
        bookmark_button.setVisibility(View.GONE);
        update_back_icon_actionbar_title.setVisibility(View.GONE);
        Typeface tf = ddc.getTypeface(
                getResources().getString(R.string.app_actionbar_fontStyle));
        update_back_icon_actionbar_title.setTypeface(tf);

        update_actionbar_share_icon.setVisibility(View.GONE);
        update_actionbar_back.setVisibility(View.GONE);
    }

    @Override
    public void return_chef_name(String chefName) {
        // Stored without checks; a later back stack change or CHEF INFO page reads it.
        lastChef = chefName;
    }// return_chef_name()

    // *******************************************************************************************
    // update actionbar base on current page

    public void actionbar_update() {
        // A null name leaves the action bar as it is. The five list pages show the drawer trigger
        // and title and hide back, share and bookmark; detail pages hide the trigger and show the
        // back arrow, whose listeners are set again on each call.
        if (CurrentPageName != null) {
            // page: home-----------------------------------------------------
            if (CurrentPageName.equals("HOME")) {
                update_drawer_tragger.setVisibility(View.VISIBLE);
                actionBar_title.setVisibility(View.VISIBLE);
                // "en" gets English, "sc" the second text and any other language the third, the
                // same three-way choice every localised label in this class makes.
                actionBar_title.setText(ddc.get_global_language().equals("en") ? "Home" :
                        (ddc.get_global_language().equals("sc") ? "主页" : "主頁"));
                bookmark_button.setVisibility(View.GONE);
                update_back_icon_actionbar_title.setVisibility(View.GONE);
                update_actionbar_share_icon.setVisibility(View.GONE);
                update_actionbar_back.setVisibility(View.GONE);

                // Every branch but VERIFICATION shows the bottom bar, so it reappears after
                // leaving that page.
                bottom_button_bar.setVisibility(View.VISIBLE);

                // page: chef list------------------------------------------------
            } else if (CurrentPageName.equals("MASTER CHEF")) {
                update_drawer_tragger.setVisibility(View.VISIBLE);
                actionBar_title.setVisibility(View.VISIBLE);
                actionBar_title.setText(ddc.get_global_language().equals("en") ? "MASTER CHEF" :
                        (ddc.get_global_language().equals("sc") ? "主厨" : "主廚"));
                bookmark_button.setVisibility(View.GONE);
                update_back_icon_actionbar_title.setVisibility(View.GONE);
                update_actionbar_share_icon.setVisibility(View.GONE);
                update_actionbar_back.setVisibility(View.GONE);
                bottom_button_bar.setVisibility(View.VISIBLE);
                // page: tips list------------------------------------------------
            } else if (CurrentPageName.equals("DDC TIPS")) {
                update_drawer_tragger.setVisibility(View.VISIBLE);
                actionBar_title.setVisibility(View.VISIBLE);
                actionBar_title.setText(ddc.get_global_language().equals("en") ? "DDC TIPS" :
                        (ddc.get_global_language().equals("sc") ? "小贴士" : "小貼士"));
                bookmark_button.setVisibility(View.GONE);
                update_back_icon_actionbar_title.setVisibility(View.GONE);
                update_actionbar_share_icon.setVisibility(View.GONE);
                update_actionbar_back.setVisibility(View.GONE);
                bottom_button_bar.setVisibility(View.VISIBLE);
                // page: recipe list----------------------------------------------
            } else if (CurrentPageName.equals("QUICK SEARCH")) {
                update_drawer_tragger.setVisibility(View.VISIBLE);
                actionBar_title.setVisibility(View.VISIBLE);
                actionBar_title.setText(ddc.get_global_language().equals("en") ? "Quick Search" :
                        (ddc.get_global_language().equals("sc") ? "快速搜寻" : "快速搜尋"));
                bookmark_button.setVisibility(View.GONE);
                update_back_icon_actionbar_title.setVisibility(View.GONE);
                update_actionbar_share_icon.setVisibility(View.GONE);
                update_actionbar_back.setVisibility(View.GONE);
                bottom_button_bar.setVisibility(View.VISIBLE);
                // page: coupon list---------------------------------------------
            } else if (CurrentPageName.equals("COUPONS LIST")) {
                update_drawer_tragger.setVisibility(View.VISIBLE);
                actionBar_title.setVisibility(View.VISIBLE);
                actionBar_title.setText(ddc.get_global_language().equals("en") ? "Coupons" :
                        (ddc.get_global_language().equals("sc") ? "优惠券" : "優惠券"));
                bookmark_button.setVisibility(View.GONE);
                update_back_icon_actionbar_title.setVisibility(View.GONE);
                update_actionbar_share_icon.setVisibility(View.GONE);
                update_actionbar_back.setVisibility(View.GONE);
                bottom_button_bar.setVisibility(View.VISIBLE);
            }
            // page: chef info---------------------------------------------------
            else if (CurrentPageName.equals("CHEF INFO")) {
                update_drawer_tragger.setVisibility(View.GONE);
                bookmark_button.setVisibility(View.GONE);
                update_actionbar_share_icon.setVisibility(View.GONE);
                actionBar_title.setVisibility(View.VISIBLE);
                // The title is whatever return_chef_name stored last, empty if it was never
                // called.
                actionBar_title.setText(lastChef);
                // INVISIBLE hides the back label while keeping its space in the layout, unlike
                // GONE.
                update_back_icon_actionbar_title.setVisibility(View.INVISIBLE);
                update_actionbar_back.setVisibility(View.VISIBLE);
                update_actionbar_back
                        .setOnClickListener(return_back_button_action());
                update_back_icon_actionbar_title
                        .setOnClickListener(return_back_button_action());
                bottom_button_bar.setVisibility(View.VISIBLE);
                // page: tips info---------------------------------------------------
            } else if (CurrentPageName.equals("TIPS DETAILS")) {
                update_drawer_tragger.setVisibility(View.GONE);
                actionBar_title.setVisibility(View.GONE);
                // Bookmark and share are shown here; their state and click come from
                // individual_recipe_actionbar_update.
                bookmark_button.setVisibility(View.VISIBLE);
                update_actionbar_share_icon.setVisibility(View.VISIBLE);
                update_back_icon_actionbar_title.setVisibility(View.VISIBLE);
                update_actionbar_back.setVisibility(View.VISIBLE);
                update_actionbar_back
                        .setOnClickListener(return_back_button_action());
                update_back_icon_actionbar_title
                        .setOnClickListener(return_back_button_action());
                bottom_button_bar.setVisibility(View.VISIBLE);

                // page recipe detail page------------------------------------------
            } else if (CurrentPageName.equals("RECIPE")) {
                bookmark_button.setVisibility(View.VISIBLE);
                update_actionbar_share_icon.setVisibility(View.VISIBLE);
                update_drawer_tragger.setVisibility(View.GONE);
                actionBar_title.setVisibility(View.GONE);
                update_back_icon_actionbar_title.setVisibility(View.VISIBLE);
                update_actionbar_back.setVisibility(View.VISIBLE);
                update_actionbar_back
                        .setOnClickListener(return_back_button_action());
                update_back_icon_actionbar_title
                        .setOnClickListener(return_back_button_action());
                bottom_button_bar.setVisibility(View.VISIBLE);
            } else if (CurrentPageName.equals("COUPON INFO")) {
                bookmark_button.setVisibility(View.GONE);
                update_actionbar_share_icon.setVisibility(View.GONE);

                update_drawer_tragger.setVisibility(View.GONE);
                actionBar_title.setVisibility(View.GONE);
                update_back_icon_actionbar_title.setVisibility(View.VISIBLE);
                update_actionbar_back.setVisibility(View.VISIBLE);
                update_actionbar_back
                        .setOnClickListener(return_back_button_action());
                update_back_icon_actionbar_title
                        .setOnClickListener(return_back_button_action());
                bottom_button_bar.setVisibility(View.VISIBLE);
                // page for coupon detail with verification------------------
            } else if (CurrentPageName.equals("VERIFICATION")) {
                update_drawer_tragger.setVisibility(View.GONE);
                bookmark_button.setVisibility(View.GONE);
                update_actionbar_share_icon.setVisibility(View.GONE);
                update_actionbar_back.setVisibility(View.VISIBLE);
                update_actionbar_back
                        .setOnClickListener(return_back_button_action());
                update_back_icon_actionbar_title
                        .setOnClickListener(return_back_button_action());

                actionBar_title.setVisibility(View.VISIBLE);
                actionBar_title.setText(CurrentPageName);
                update_back_icon_actionbar_title.setVisibility(View.VISIBLE);
                bottom_button_bar.setVisibility(View.GONE);
            } else {
                // Covers "FREE APPS LIST" and any other key without its own branch: back arrow and
                // back label only.
                update_drawer_tragger.setVisibility(View.GONE);
                actionBar_title.setVisibility(View.GONE);
                bookmark_button.setVisibility(View.GONE);
                update_actionbar_share_icon.setVisibility(View.GONE);
                update_actionbar_back.setVisibility(View.VISIBLE);
                update_actionbar_back
                        .setOnClickListener(return_back_button_action());
                update_back_icon_actionbar_title
                        .setOnClickListener(return_back_button_action());
                update_back_icon_actionbar_title.setVisibility(View.VISIBLE);
                bottom_button_bar.setVisibility(View.VISIBLE);
            }
        }
    }// actionbar_update()

    // fragment manager--------------------------------------------------------

    private void fragmentManagerSetup() {
        // The listener runs after each push or pop has been carried out, when CurrentPageName
        // already names the page on screen.
        this.getFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {

                    @Override
                    public void onBackStackChanged() {
                        // Updates the widgets first; the steps below only set the back label's
                        // text.
                        actionbar_update();

                        String lastPage = "";

                        // The top entry is the page a back press would show, so its name picks the
                        // back label; an empty stack leaves "" and ends in the last branch.
                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                            lastPage = getFragmentManager().getBackStackEntryAt(
                                    getFragmentManager().getBackStackEntryCount() - 1).getName();
                        }

                        // A null name comes from a push made while CurrentPageName was still null;
                        // this case only logs and leaves the label unchanged.
                        if (lastPage == null) {
                            Log.e("Premium page flow error", "RECIPE");
                        } else if (lastPage.equals("HOME")) {
                            update_back_icon_actionbar_title.setText(ddc.get_global_language().equals("en") ? "Home" :
                                    (ddc.get_global_language().equals("sc") ? "主页" : "主頁"));
                        } else if (lastPage.equals("CHEF INFO")
                                && (lastChef != null && !lastChef
                                .equals(""))) {
                            update_back_icon_actionbar_title.setText(lastChef);
                        } else if (lastPage.equals("QUICK SEARCH")) {
                            update_back_icon_actionbar_title.setText(ddc.get_global_language().equals("en") ? "Quick Search" :
                                    (ddc.get_global_language().equals("sc") ? "快速搜寻" : "快速搜尋"));
                        } else if (lastPage.equals("COUPONS LIST")) {
                            update_back_icon_actionbar_title.setText(ddc.get_global_language().equals("en") ? "Coupons" :
                                    (ddc.get_global_language().equals("sc") ? "优惠券" : "優惠券"));
                        } else if (lastPage.equals("DDC TIPS")) {
                            update_back_icon_actionbar_title.setText(ddc.get_global_language().equals("en") ? "DDC TIPS" :
                                    (ddc.get_global_language().equals("sc") ? "DDC 小贴士" : "DDC 小貼士"));
                        } else {
                            update_back_icon_actionbar_title
                                    .setText((lastChef == null || lastChef.equals("")) ?
                                            (ddc.get_global_language().equals("en") ? "Back" :
                                                    (ddc.get_global_language().equals("sc") ? "上一页" : "上一頁"))
                                            : lastChef);
                        }

                    }
                });

    }

    // *******************************************************************************************
    @Override
    public void individual_recipe_actionbar_update(String bookmarked, final String id, final String type, final
    String shareImagePath, final String shareTitle, final String shareSubtitle, final String shareDescription, final
                                                   String shareLink) {
        // type must not be null; "premium_recipe_details" gives the bookmark category
        // "premium_recipe" and any other type gives "premium_cooking_tips".
        bookmark_button.init(
                bookmarked,
                (type.equals("premium_recipe_details") ? "premium_recipe"
                        : "premium_cooking_tips"),
                id);
        // Replaces any earlier share click listener, so the icon always shares the page that
        // reported last.
        update_actionbar_share_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new dialog and keeps it in shareDialog, so onActivityResult
                // can reach the one on screen.
                shareDialog = new share_dialog(ddc_app_premium_controller.this,// context
                        id,
                        type,
                        shareImagePath,
                        shareSubtitle,
                        shareDescription
                );
                shareDialog.setCancelButtonColor(-411338);
                shareDialog.show();
            }
        });
    }// individual_recipe_actionbar_update

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer youTubePlayer, boolean wasRestored) {
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
    }

    /**
     * Looked up on each call in the current layout; the result is null if no view has that id.
     */
    @Override
    protected Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.video_subsection_main_video);
    }

    @Override
    public void onBackStackChanged() {
    }

    /**
     * The free apps page is an unnamed fragment built here, not a class of its own, and lists
     * items in one column.
     */
    @Override
    public void shift_to_free_apps_list() {
        Fragment fragment = new Fragment() {
            // Created on each attach and handed to the list adapter, which gets it when the view
            // is built after attach.
            private dataDownloadReceiver receiver;

            @Override
            public void onAttach(Activity activity) {
                super.onAttach(activity);
                receiver = new dataDownloadReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("DAYDAYCOOK_SERVER_DATA_DOWNLOAD");
                // Goes through this activity's registerReceiver, so receiverkeeper records it
                // while the page is attached.
                activity.registerReceiver(receiver, intentFilter);
            }

            @Override
            public void onDetach() {
                super.onDetach();
                // Unregisters the receiver made in onAttach, so it stays registered only while the
                // page is attached.
                if (receiver != null)
                    getActivity().unregisterReceiver(receiver);
            }

            @Nullable
            @Override
            public View onCreateView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
                StaggeredGridView sgv = new StaggeredGridView(getActivity());
                // One column, although the adapter is the two-column recipe list adapter.
                sgv.setColumnCount(1);
                sgv.setBackgroundColor(Color.WHITE);
                // The adapter is told to load the listing "premium_free_apps_listing" with "-1"
                // and the receiver made in onAttach.
                recipe_list_adapter_2cols rla2 = new recipe_list_adapter_2cols(
                        getActivity(),
                        "premium_free_apps_listing",
                        "-1",
                        receiver
                );
                rla2.setOnItemClickListener(new recipe_list_adapter_2cols.OnItemClickListener() {
                    @Override
                    public void OnListItemClickListener(String id, String type) {
                        // Item taps open the cash coupon detail with the item's id; the type is
                        // not used.
                        shift_to_cashCoupon_info(id);
                    }
                });
                sgv.setAdapter(rla2);
                sgv.setFastScrollEnabled(false);
                return sgv;
            }// onCreateView
        };// Fragment()

        getFragmentManager().beginTransaction()
                .addToBackStack(CurrentPageName)
                .replace(R.id.content_frame, fragment).commit();

        // No actionbar_update branch matches "FREE APPS LIST", so its last branch applies: back
        // arrow only.
        CurrentPageName = "FREE APPS LIST";
    }

    @Override
    public void shift_to_cashCoupon_info(String coupon_id) {
        // Uses the key "COUPON INFO", shared with the ordinary coupon page.
        premium_cash_coupon_detail pccd = premium_cash_coupon_detail.newInstance(coupon_id);
        pccd.setCommunicator(this);
        this.getFragmentManager().beginTransaction()
                .addToBackStack(CurrentPageName)
                .replace(R.id.content_frame, pccd).commit();
        CurrentPageName = "COUPON INFO";
    }


    /**
     * Builds an unnamed page showing the given header view above a code field and a Verify button;
     * the code is checked with the server and a success returns to a fresh coupons list.
     */
    @Override
    public void shift_Coupon_verification(final String coupon_id, final String verifyCode, final View HeaderView) {
        Fragment fragment = new Fragment() {
            // This ddc is separate from the activity's field of the same name and is set again in
            // onCreateView.
            private DayDayCook ddc;
            private EditText editText;
            private LinearLayout layoutContainer;
            private ScrollView scrollView;
            // Follows the code field's focus; the scroll view's onLayout reads it to decide
            // whether to scroll.
            private boolean isEditTextHasFocus = false;

            @Override
            public void onDetach() {
                super.onDetach();
                // Hides the keyboard when the page leaves so it does not stay over the next page.
                dismissKeyboard();
            }

            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);

                // Runs on the whole tree after creation, so every view built in onCreateView gets
                // the touch listener.
                setupUI(view);
            }

            public void setupUI(View view) {

                //定义：一个触摸监视器
                OnTouchListener myTouchListener = new OnTouchListener() {
                    // Returns false so the touch is not consumed and the view still handles it; a
                    // tap on the button still clicks it.
                    public boolean onTouch(View v, MotionEvent event) {
                        dismissKeyboard();
                        return false;
                    }

                };

                //只监听EditText以外的点击事件
                if (!(view instanceof EditText)) {
                    // Each such view's earlier touch listener, if any, is replaced by this one.
                    view.setOnTouchListener(myTouchListener);
                }

                //如果是容器的话，就要遍历
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        View innerView = ((ViewGroup) view).getChildAt(i);
                        // Recursion visits every descendant, so taps anywhere outside the code
                        // field hide the keyboard.
                        setupUI(innerView);
                    }
                }
            }


            @Nullable
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // The application context is fetched here, not in a constructor, because
                // getActivity is available only once the fragment is attached.
                ddc = (DayDayCook) (getActivity().getApplicationContext());
                win_size_getter wsg = new win_size_getter(getActivity());
                // view comprehensive ----------------------------------------------------------------
                scrollView = new ScrollView(getActivity()){
                    @Override
                    protected void onLayout(boolean changed, int l, int t, int r, int b) {
                        super.onLayout(changed, l, t, r, b);
                        scrollToEditText(isEditTextHasFocus);
                    }
                };
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                // containers-------------------------------------------------------------------------
                layoutContainer = new LinearLayout(getActivity());
                // Gives the page a focusable view other than the code field.
                layoutContainer.setFocusable(true);
                layoutContainer.setOrientation(LinearLayout.VERTICAL);
                layoutContainer.setLayoutParams(new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // Bottom padding is a fifth of the screen width, 216 px on a 1080 px wide screen,
                // leaving room under the button.
                layoutContainer.setPadding(0, 0, 0, wsg.get_screen_width() / 5);
                scrollView.addView(layoutContainer);

                // prompt text-------------------------------------------------------------------------
                TextView textView = new TextView(getActivity());
                LinearLayout.LayoutParams textView_LayoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(textView_LayoutParams);
                textView.setGravity(Gravity.CENTER);
                textView.setText(ddc.get_global_language().equals("en") ? "Please enter verifying code !" :
                        (ddc.get_global_language().equals("sc") ? "请输入验证码！ " : "請輸入驗證碼！"));
                textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
                Typeface tf = ddc.getTypeface("ProximaNova-Semibold_0");
                textView.setTypeface(tf);

                // edit text-----------------------------------------------------------------------------
                editText = new EditText(getActivity());
                editText.setHint("Code.");
                editText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
                // Numeric input in the password variation: digits only, and the entered code is
                // masked.
                editText.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                tf = ddc.getTypeface("ProximaNova-Semibold_0");
                editText.setTypeface(tf);
                editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        isEditTextHasFocus = hasFocus;
                    }
                });

                // buttons-------------------------------------------------------------------------------
                final Button button = new Button(getActivity());
                button.setGravity(Gravity.CENTER);
                button.setText(ddc.get_global_language().equals("en") ? "Verify" :
                        (ddc.get_global_language().equals("sc") ? "确认 " : "確認"));
                button.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
                tf = ddc.getTypeface("ProximaNova-Semibold_0");
                button.setTypeface(tf);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hiding the keyboard and clearing focus first sets isEditTextHasFocus to
                        // false, so later layouts stop scrolling to the field.
                        dismissKeyboard();
                        editText.clearFocus();
                        // verifying -------------------------------------------------------------------
                        final String couponId = coupon_id;
                        final String code = editText.getText().toString();

                        // API connection to verify if code is correct or not--------------------------
                        if (isVerifyCodeValid(couponId, code)) {
                            RectangularAlertBox rectangularAlertBox = new RectangularAlertBox(getActivity(),
                                    ddc.get_global_language().equals("en") ? "Verified" :
                                            (ddc.get_global_language().equals("sc") ? "已确认 " : "已確認"));
                            rectangularAlertBox.show();
                            // The listener is added after show, yet it still runs because
                            // dismissal comes later from the user; it then pushes a new coupons
                            // list.
                            rectangularAlertBox.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    shift_to_coupons_list();
                                }
                            });
                        } else {
                            // A failed check only shows the alert; the page stays, so the user can
                            // enter another code.
                            RectangularAlertBox rectangularAlertBox = new RectangularAlertBox(getActivity(),
                                    ddc.get_global_language().equals("en") ? "Incorrect Verify code" :
                                            (ddc.get_global_language().equals("sc") ? "验证码錯誤" : "驗證碼錯誤"));
                            rectangularAlertBox.show();
                        }

                    }// onClick()
                });

                // verify section container----------------------------------------------------------------
                LinearLayout verifySectionContainer = new LinearLayout(getActivity());
                verifySectionContainer.setOrientation(LinearLayout.VERTICAL);
                verifySectionContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                verifySectionContainer.addView(textView);
                verifySectionContainer.addView(editText);
                verifySectionContainer.addView(button);
                verifySectionContainer.setPadding(20, 20, 20, 20);

                // A view can have only one parent, and addView throws if it already has one, so
                // the header is detached from its old parent first.
                if (HeaderView.getParent() != null) {
                    ((ViewGroup) HeaderView.getParent()).removeView(HeaderView);
                }
                // Order sets the layout: the header first, then the prompt, field and button.
                layoutContainer.addView(HeaderView);
                layoutContainer.addView(verifySectionContainer);

                // return---------------------------------------------------------------------------------
                return scrollView;
            }

            // The scroll view's only child is layoutContainer, so its bottom is the end of the
            // content; the scroll stops at the furthest position the view allows.
            private void scrollToEditText(boolean ifScroll){
                if(ifScroll){
                    scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getBottom());
                }
            }

            // Hides the keyboard using the window token of the view that has focus, and does
            // nothing for the keyboard if no view does.
            private void dismissKeyboard() {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                // A code field that still has focus loses it, which also resets isEditTextHasFocus
                // through its listener.
                if(scrollView.findFocus() instanceof EditText){
                    scrollView.findFocus().clearFocus();
                }
            }

            private boolean isVerifyCodeValid(String coupon_id, String verify_code) {
                // Values are appended as given; a null value makes concat throw before the request
                // starts, outside the try below.
                String request = "http://api.example/api/v/.json?target=verify_code"
                        + "&verify_code=".concat(verify_code)
                        + "&coupon_id=".concat(coupon_id)
                        + "&user_id=".concat(ddc.get_userID())
                        + "&password=".concat(ddc.get_password())
                        + "&language=".concat(ddc.get_global_language())
                        + "&app_version=".concat(ddc.get_app_version())
                        + "&os=".concat(ddc.get_app_os());

                APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
                try {
                    // get() waits until the request finishes and returns the parsed response map.
                    Map<String, Object> respond = apiRequest_manager.execute("GET", request).get();
                    Log.w("respond ", respond.toString());

                    // The three fields are read from the nested "Data" map; a missing map or
                    // field, a wrong type or a failed request ends in the catch below.
                    String status = (String) ((Map<String, Object>) respond.get("Data")).get("status");
                    String return_coupon_id = (String) ((Map<String, Object>) respond.get("Data")).get("coupon_id");
                    String return_ref_id = (String) ((Map<String, Object>) respond.get("Data")).get("ref_id");

                    // True only when status is "verified", the returned coupon id equals the one
                    // sent and ref_id equals the current user id; any mismatch gives false.
                    return (status.equals("verified")
                            && return_coupon_id.equals(coupon_id)
                            && return_ref_id.equals(ddc.get_userID()));
                } catch (Exception e) {
                    Log.e("Verify Code API error ", e.toString());
                }

                // Reached only after an exception, so any error counts as a wrong code.
                return false;
            }// isVerifyCodeValid
        };

        // Pushed like the other pages; "VERIFICATION" hides the bottom bar in actionbar_update.
        getFragmentManager().beginTransaction()
                .addToBackStack(CurrentPageName)
                .replace(R.id.content_frame, fragment).commit();
        CurrentPageName = "VERIFICATION";
    }

    // *******************************************************************************************
    @Override
    public void onBackPressed() {
        // With a drawer, back first closes it if open; then an empty stack takes the default back
        // action, and otherwise goBackHandle pops one page. The non premium layout has no drawer
        // and skips the first step.
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else if (getFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                goBackHandle();
            }
        } else if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            goBackHandle();
        }
    }// onBackPressed()

    // *******************************************************************************************
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Records the receiver before the framework registers it, so fragments that register on
        // this activity are tracked too.
        receiverkeeper.add(receiver);
        return super.registerReceiver(receiver, filter);
    }

    // *******************************************************************************************
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // The framework unregisters first; only after it returns is the first matching entry
        // removed from the list.
        super.unregisterReceiver(receiver);
        if (receiverkeeper.contains(receiver)) {
            receiverkeeper.remove(receiver);
        }
    }
} // ddc_app_premium_controller
