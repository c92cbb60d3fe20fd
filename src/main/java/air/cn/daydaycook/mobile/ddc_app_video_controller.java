/*
 * Activity for the video section, with its whole layout built in code: a fragment container, an ad
 * view and a bottom button bar, under a customized action bar. onCreate picks the first fragment
 * from the intent extras. After that, section lists, item details and search results replace each
 * other in the container through fragment transactions. Each back stack entry is named with the
 * outgoing page title. CurrentPageName and LastPageName are the shared state that setActionbar
 * reads to decide which action bar controls show, and goBackHandle restores them from the entry
 * names when it pops the stack.
 */
package air.cn.daydaycook.mobile;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elmefen.AdControl;
import com.elmefen.PreCacheHandler;

import java.util.ArrayList;

/**
 * Implements the communicator interfaces so the bottom bar and the hosted fragments call back here
 * for navigation and action bar updates.
 */
public class ddc_app_video_controller extends YouTubeFailureRecoveryActivity
        implements Bottom_button_bar.Communicator ,
        APIRequest_Manager.Communicator,
        subsection_fragment.Communicator,
        individual_recipe.Communicator{

    // Action Bar uses
    private TextView Main_title;
    /**
     * Views found in the custom action bar layout; the share icon's click listener is replaced
     * later by individual_recipe_actionbar_update and update_to_section_detail.
     */
    private ImageView video_actionbar_back_icon,video_actionbar_share_icon;
    private TextView video_actionbar_back_icon_actionbar_title;
    /**
     * Created in code and added to the action bar holder; hidden until update_to_section_detail
     * shows it for a detail page.
     */
    private Bookmark_button bookmark_button;

    /**
     * Title of the page now in the container. It also becomes the back stack entry name when the
     * next page is pushed, so goBackHandle can read it back. It stays null until the first
     * transit_to_section, which marks that the first fragment must not go on the back stack.
     */
    private String CurrentPageName;
    /**
     * Title of the page beneath the current one, shown as the label beside the back icon.
     */
    private String LastPageName;
    // Components: Bottom Button bar
    private Bottom_button_bar bottom_button_bar;
    private Fragment current_fragment;

    private win_size_getter wsg;
    private DayDayCook ddc;

    private boolean if_contain_video;

    /**
     * Receivers registered through this activity's registerReceiver override, so onDestroy can
     * unregister any that are left.
     */
    private ArrayList<BroadcastReceiver> receiverkeeper = new ArrayList<>();

    /**
     * Set when the activity is opened with all three Shift extras. It is passed to subsection
     * fragments as "isSpecial", and it makes goBackHandle open the home activity instead of
     * restarting this one.
     */
    private Boolean specialStep = false;

    /**
     * Kept in a field so onActivityResult can continue the feed dialog after a Facebook login
     * returns.
     */
    private share_dialog shareDialog = null;
    @Override
    public void onAttachFragment(Fragment fragment) {
        // The null check matters because this can run during super.onCreate, when fragments are
        // restored before bottom_button_bar exists.
        super.onAttachFragment(fragment);
        if (bottom_button_bar != null){
            bottom_button_bar.loadAd();
        }

        System.gc();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
        // Clears both the disk and memory caches of the shared ImageLoader, so images are fetched
        // again afterwards.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((DayDayCook) getApplicationContext()).componentInit(this);

        wsg = new win_size_getter(this);
        ddc = (DayDayCook) getApplicationContext();
        // The image loader must be ready before any fragment placed in the container loads images.
        ddc.imageLoaderInit();

        RelativeLayout view = new RelativeLayout(this);
        ViewGroup.LayoutParams Content_LayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(Content_LayoutParams);

        setContentView(view);

        // Placement: Fragment as main controller.
        final FrameLayout container = new FrameLayout(this);
        RelativeLayout.LayoutParams container_LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The container fills the whole root, and the bottom bar overlaps its lower edge; the
        // layout change listener below pads it to compensate.
        container_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        container.setLayoutParams(container_LayoutParams);
        // R.id.container is the target of every fragment transaction in this activity.
        container.setId(R.id.container);
        view.addView(container);

        // Placement: SnapMobile Ad here
        AdControl adControl = new AdControl(this);
        // The id lets loadAd find this same view again with findViewById.
        adControl.setId(R.id.AdControl);
        view.addView(adControl);

        getFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        Log.w("addOnBackStackChangedListener","addOnBackStackChangedListener");
                    }
                });

        ActionBar mActionBar = getActionBar();
        // Customize Action Bar
        if (mActionBar != null) {
            // Only the custom view is shown, so the views looked up below all come from
            // video_action_bar_layout_v01.
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(R.layout.video_action_bar_layout_v01);


            RelativeLayout actionbar_holder = (RelativeLayout)findViewById(R.id.actionbar_holder);

            bookmark_button = new Bookmark_button(this);
            RelativeLayout.LayoutParams bookmark_button_LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Placed to the left of the share icon, which is defined in the custom layout.
            bookmark_button_LayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.video_actionbar_share_icon);
            bookmark_button_LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            bookmark_button.setLayoutParams(bookmark_button_LayoutParams);


            bookmark_button.setVisibility(View.GONE);
            actionbar_holder.addView(bookmark_button);

            // Devision: Main Title - Level 1
            Main_title = (TextView) (findViewById(R.id.Main_title));
            Main_title.setVisibility(View.GONE);
            Main_title.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
            Main_title.setTextColor(Color.WHITE);
            Main_title.setTypeface(ddc.getTypeface(this.getResources().getString(R.string.app_actionbar_fontStyle)));

            // Devision: Back Button - For all level
            video_actionbar_back_icon_actionbar_title = (TextView) (findViewById(R.id.video_actionbar_back_icon_actionbar_title));
            video_actionbar_back_icon_actionbar_title.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);
            video_actionbar_back_icon_actionbar_title.setTextColor(Color.WHITE);
            video_actionbar_back_icon_actionbar_title.setTypeface(ddc.getTypeface("RobotoSlab-Regular"));
            // Caps the back label at five eighths of the screen width; for example, a 1080 px wide
            // screen allows 675 px.
            video_actionbar_back_icon_actionbar_title.setMaxWidth((int) ((5 * wsg.get_screen_width()) / 8));
            video_actionbar_back_icon_actionbar_title.setMaxHeight(mActionBar.getHeight());

            video_actionbar_back_icon = (ImageView) (findViewById(R.id.video_actionbar_back_icon));
            video_actionbar_share_icon = (ImageView) (findViewById(R.id.video_actionbar_share_icon));

            // The default share action opens a dialog with no item data; a detail page replaces it
            // once it reports its share fields.
            video_actionbar_share_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog = new share_dialog(ddc_app_video_controller.this);
                    shareDialog.setCancelButtonColor(0xff5D8E90);
                    shareDialog.show();
                }
            });

            // One listener is shared by the back icon and its label, so both follow the same
            // goBackHandle path.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBackHandle();
                }
            };
            video_actionbar_back_icon.setOnClickListener(onClickListener);
            video_actionbar_back_icon_actionbar_title.setOnClickListener(onClickListener);
        } else {
            Log.w("Action Bar : ", "init failed.");
        }


        // Step - Bottom navigation bar.
        bottom_button_bar = Bottom_button_bar.newInstance(this);
        bottom_button_bar.setCommunicator(this);
        bottom_button_bar.init();
        // Marks the videos tab as the active one in the bottom bar.
        bottom_button_bar.setBtm_videos_active();

        RelativeLayout.LayoutParams this_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom_button_bar.setLayoutParams(this_LayoutParams);

        view.addView(bottom_button_bar);
        // The button row is one sixth of the screen width tall; for example, a 1080 px wide screen
        // gives 180 px.
        LinearLayout.LayoutParams that_LayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (Math.floor(wsg.get_screen_width()/6)));
        (bottom_button_bar.findViewById(R.id.Bottom_Buttons)).setLayoutParams(that_LayoutParams);

        // Keep the fragment container clear of the bottom bar when its height changes
        bottom_button_bar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The expression equals old height minus new height, so it is nonzero only when
                // the bar's height changes. For example, growing from 0 to 180 gives -180, and the
                // container bottom padding becomes 180.
                if ((top - bottom - oldTop + oldBottom) != 0){
                    int height = Math.abs(bottom - top);

                    container.setPadding(0,0,0,height);
                }
            }
        });

        // ------------------------------- //
        pageControl();

    }
    @Override
    protected void onResume() {
        super.onResume();
        if (bottom_button_bar != null){
            bottom_button_bar.loadAd();
        }
    }

    /**
     * Chooses the first page from the ShiftID, ShiftType and ShiftName extras, falling back to the
     * "video" section.
     */
    private void pageControl(){
        // This method will update frame controller.
        String recipeShiftID = null;

        String recipeShiftType = null;

        String recipeShiftName = null;
        // user with enter home page with correct ID, name and TYPE
        if (this.getIntent().getExtras() != null){
            recipeShiftID = this.getIntent().getExtras().getString("ShiftID");

            recipeShiftType = this.getIntent().getExtras().getString("ShiftType");
            recipeShiftName = this.getIntent().getExtras().getString("ShiftName");
        }

        // All three extras must be present. A partial set, or no extras at all, takes the default
        // branch.
        if ((recipeShiftID != null) && (recipeShiftType != null) && (recipeShiftName != null)){
            specialStep = true;

            // "section" opens the given section and "video" opens a detail page directly; any
            // other type opens the default "video" section.
            if (recipeShiftType.equals("section")){
                transit_to_section(recipeShiftID, recipeShiftName);
            }
            else{
                if (recipeShiftType.equals("video")){
                    individual_recipe sub_fragment = individual_recipe.newInstance(this, recipeShiftID, "video_details");
                    sub_fragment.setCommunicator(this);

                    current_fragment = sub_fragment;

                    // The detail page goes in without a back stack entry and leaves
                    // CurrentPageName null, so back from it restarts the activity through
                    // goBackHandle.
                    getFragmentManager().beginTransaction().replace(R.id.container, sub_fragment).commit();
                }
                else{
                    transit_to_section("video", "Video");
                }
            }
        }
        else{
            transit_to_section("video", "Video");
        }
    }
    @Override
    public void update_section_title(String title) {

    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to the active Facebook session. If a login finished while the share
        // dialog is still showing and the session is now open, the feed dialog is shown next.
        if (Session.getActiveSession() != null){
            Session.getActiveSession().onActivityResult(this,
                    requestCode, resultCode, data);

            if(shareDialog != null && shareDialog.isShowing()){
                if(Session.getActiveSession() != null && Session.getActiveSession().isOpened()){
                    shareDialog.showFeedDialog();
                }
            }
        }

    }


    @Override
    public void transit_to_section(String nextSectionID, String action_bar_title) {
        if (nextSectionID != null){
            LastPageName = CurrentPageName;
            subsection_fragment fragment = new subsection_fragment();
            Bundle arg = new Bundle();
            arg.putString("nextSectionID", nextSectionID);
            arg.putBoolean("isSpecial", specialStep);
            fragment.setArguments(arg);
            fragment.setCommunicator(this);

            // The very first page replaces the container without a back stack entry, so back from
            // it is handled by the empty-stack branch of goBackHandle.
            if (CurrentPageName == null ){
                getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            }
            else{
                getFragmentManager().beginTransaction().addToBackStack(CurrentPageName).replace(R.id.container, fragment).commit();
            }
            CurrentPageName = action_bar_title;
        }

        // Update Actionbar
        setActionbar();
    }

    @Override
    public void shift_intent(Intent intent) {
        // A null intent is ignored; otherwise the new activity starts and this one finishes.
        if (intent != null){
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void update_screen() {

    }

    @Override
    public void individual_recipe_actionbar_update(String bookmarked, final String id,
                                                   final String type, final String shareImagePath,
                                                   final String shareTitle, final String shareSubtitle,
                                                   final String shareDescription, final String shareLink) {
        // Only the share action changes here: its dialog now receives the item's id, type, image
        // path, subtitle and description.
        video_actionbar_share_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog = new share_dialog(ddc_app_video_controller.this, id, type, shareImagePath,
                        shareSubtitle, shareDescription);
                shareDialog.setCancelButtonColor(0xff5D8E90);
                shareDialog.show();
            }
        });

    }

    @Override
    public void update_to_section_detail(String title, String bookmarked, String type, String id) {

        // Detail view: bookmark and share are shown, and the bookmark state comes from the item's
        // bookmarked flag, type and id.
        bookmark_button.setVisibility(View.VISIBLE);
        bookmark_button.init(bookmarked, type, id);

        Main_title.setVisibility(View.GONE);
        video_actionbar_share_icon.setVisibility(View.VISIBLE);
        video_actionbar_share_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        video_actionbar_back_icon_actionbar_title.setVisibility(View.VISIBLE);
        // The back label prefers CurrentPageName, then the title argument; with neither, it is
        // hidden but keeps its space.
        if (CurrentPageName != null){
            video_actionbar_back_icon_actionbar_title.setText(returnCurrentPageNameRelatedToLanguage(CurrentPageName, ddc.get_global_language()));
        }
        else{
            if (title != null){
                video_actionbar_back_icon_actionbar_title.setText(returnCurrentPageNameRelatedToLanguage(title, ddc.get_global_language()));
            }
            else{
                video_actionbar_back_icon_actionbar_title.setVisibility(View.INVISIBLE);
            }
        }

        video_actionbar_back_icon_actionbar_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackHandle();
            }
        });

        video_actionbar_back_icon.setVisibility(View.VISIBLE);
        video_actionbar_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackHandle();
            }
        });
    }

    @Override
    public void transit_to_subbock(String itemId) {
        individual_recipe sub_fragment = individual_recipe.newInstance(this, itemId, "video_details");
        sub_fragment.setCommunicator(this);

        current_fragment = sub_fragment;

        getFragmentManager().beginTransaction().addToBackStack(CurrentPageName).replace(R.id.container, sub_fragment).commit();
    }

    @Override
    public void transit_to_search_result(String query, String type) {
        // Search fragment keyed by "search_result_" plus the type. Of its callbacks, only
        // switch_to_individual_recipe acts, opening the detail page through transit_to_subbock.
        final recipe_main_controller rmc = recipe_main_controller.newInstance("search_result_".concat(type), query);
        rmc.setCommunicator(new recipe_main_controller.Communicator() {
            @Override
            public void switch_to_individual_recipe(String recipe_id) {
                transit_to_subbock(recipe_id);
            }

            @Override
            public void switch_to_gallery_inner(String gallery_id) {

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
        });
        getFragmentManager().beginTransaction().addToBackStack(CurrentPageName).replace(R.id.container, rmc).commit();

        // Set after the push, so the entry is named with the page left behind. LastPageName is not
        // updated here, and setActionbar is not called.
        CurrentPageName = "Search Result";

    }

    public void setActionbar(){
        // Updating the actionbar accordingly
        if ((CurrentPageName != null) && (!CurrentPageName.equals("Video"))){
            if (CurrentPageName.equals("Search Result")){
                Main_title.setVisibility(View.VISIBLE);
                Main_title.setText(returnCurrentPageNameRelatedToLanguage(CurrentPageName, ddc.get_global_language()));

                bookmark_button.setVisibility(View.GONE);
                video_actionbar_share_icon.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the label's space, so the layout matches the
                // other levels even though only the back icon shows.
                video_actionbar_back_icon_actionbar_title.setVisibility(View.INVISIBLE);
                video_actionbar_back_icon.setVisibility(View.VISIBLE);

                video_actionbar_back_icon_actionbar_title.setText(returnCurrentPageNameRelatedToLanguage(LastPageName, ddc.get_global_language()));
            }
            else{
                // Other Level3 Recipe Fragments
                Main_title.setVisibility(View.GONE);
                // Deeper pages hide the main title and show the previous page name beside the back
                // icon.
                Main_title.setText(returnCurrentPageNameRelatedToLanguage(CurrentPageName, ddc.get_global_language()));

                bookmark_button.setVisibility(View.GONE);
                video_actionbar_share_icon.setVisibility(View.GONE);
                video_actionbar_back_icon_actionbar_title.setVisibility(View.VISIBLE);
                video_actionbar_back_icon.setVisibility(View.VISIBLE);

                video_actionbar_back_icon_actionbar_title.setText(returnCurrentPageNameRelatedToLanguage(LastPageName, ddc.get_global_language()));
            }
        }

        else{
            // As the main fragment is active
            Main_title.setVisibility(View.VISIBLE);
            Main_title.setText(returnCurrentPageNameRelatedToLanguage(CurrentPageName, ddc.get_global_language()));

            bookmark_button.setVisibility(View.GONE);
            video_actionbar_back_icon_actionbar_title.setVisibility(View.GONE);
            video_actionbar_share_icon.setVisibility(View.GONE);
            video_actionbar_back_icon.setVisibility(View.GONE);
        }
    }
    private String returnCurrentPageNameRelatedToLanguage(String name, String language){
        // A null name gives "". "search result" and "video" are matched case-insensitively and
        // given one spelling for "en", another for "sc" and a third for any other language; other
        // names pass through. For example, ("VIDEO", "en") gives "Video" and ("Desserts", "sc")
        // gives "Desserts".
        return (name != null) ? ((name.toLowerCase().equals("search result")) ?
                ((language.equals("en"))? "Search Result" : ((language.equals("sc"))? "搜索结果" : "搜索結果")) :
                ((name.toLowerCase().equals("video")) ?
                        ((language.equals("en")? "Video" : ((language.equals("sc")? "视频" : "視頻"))) ) : name)) : "";
    }
    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return null;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }

    private void goBackHandle(){
        // With two or more entries, the top entry's name is the title of the page being restored,
        // and the entry below it names that page's parent. For example, a stack of "Video" and
        // "Desserts" restores "Desserts" with "Video" as LastPageName.
        int backStep = getFragmentManager().getBackStackEntryCount();
        if (backStep > 1 ){
            CurrentPageName = getFragmentManager().getBackStackEntryAt(backStep - 1).getName();
            LastPageName = getFragmentManager().getBackStackEntryAt(backStep - 2).getName();
            getFragmentManager().popBackStack();
        }
        else{
            // A single entry restores the first page, which has no parent, so LastPageName is
            // cleared.
            if (getFragmentManager().getBackStackEntryCount() == 1){
                CurrentPageName = getFragmentManager().getBackStackEntryAt(backStep - 1).getName();
                LastPageName = null;

                getFragmentManager().popBackStack();
            }
            else{

                // An empty stack leaves the activity: it opens home when entered through the Shift
                // extras, otherwise it starts this activity afresh.
                Intent intent = null;
                if (specialStep){
                    intent = new Intent(this, ddc_app_home_controller.class);
                }else{
                    intent = new Intent(this, ddc_app_video_controller.class);
                }


                finish();
                startActivity(intent);
            }
        }

        // Refresh the actionbar
        setActionbar();
    }

    @Override
    public void onBackPressed() {
        // System back takes the same path as the action bar back icon, keeping the page names in
        // step.
        goBackHandle();
    }

    public void loadAd(){
        // Ads are skipped on the app's first run. Otherwise any precached files are deleted before
        // precaching starts again with the configured IDs.
        if (!ddc.isFirstTimeRunningApps()){
            PreCacheHandler preCacheHandler = new PreCacheHandler(this);
            preCacheHandler.deleteAllRelatedFile();

            preCacheHandler.setSIDs(getString(R.string.snapMobileID_dev));
            preCacheHandler.initPrecache();
            preCacheHandler.setOnPreCacheCompletedListener(new PreCacheHandler.OnPreCacheCompletedListener() {
                @Override
                public void OnPreCacheCompleted() {

                }
            });


            // The listener, which only logs ad events, is attached before setSID starts the
            // banner.
            final AdControl adControl = (AdControl) findViewById(R.id.AdControl);
            adControl.setOnPMAdListener(new AdControl.OnPMAdListener() {
                @Override
                public void onFeedCompleted() {
                    adControl.log("bannerAd", "onFeedCompleted");
                }

                @Override
                public void onFailedToLoad(Exception e) {
                    adControl.log("bannerAd", "onFailedToLoad: " + e.toString());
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
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Copies the list first, because the unregisterReceiver override removes entries while the
        // loop runs; failures for individual receivers are swallowed.
        if (!receiverkeeper.isEmpty()){
            // Iterate over a copy, since unregisterReceiver removes entries from receiverkeeper
            for(BroadcastReceiver broadcastReceiver : new ArrayList<>(receiverkeeper)){
                try{
                    unregisterReceiver(broadcastReceiver);
                }
                catch (Exception e){

                }
            }
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Only this two-argument overload records receivers for cleanup in onDestroy.
        receiverkeeper.add(receiver);

        return super.registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // The platform call comes first, so if it throws, the receiver stays in the list.
        super.unregisterReceiver(receiver);

        if (receiverkeeper.contains(receiver)){
            receiverkeeper.remove(receiver);
        }
    }


}
