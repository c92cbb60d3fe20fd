/*
 * Shows the signed-in user's account screen: a header with name, avatar and an edit-profile
 * button, and four tabs (bookmarks, meal planners, own recipes, gallery), each filled by a nested
 * fragment. onCreate fetches the profile synchronously through APIRequest_Manager, and
 * dispatch_info copies the returned "data" map into string fields, so profile_pic is already set
 * when onCreateView hands it to the image loader. onCreateView shows a non-cancelable progress
 * dialog and posts viewInflate 500 ms later to build the tabs. Selecting a tab runs onTabChanged,
 * which swaps in a fragment whose loader dismisses the dialog once its data arrives. Navigation
 * leaves through the Communicator set by the host, and the broadcast receiver registered in
 * onAttach is passed to the list adapters and unregistered in onDetach.
 */
package air.cn.daydaycook.mobile;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Besides being a Fragment, the controller is the tab-change listener, the API response callback
 * for the profile request, and the receiver of the bookmarks view's section-change and
 * loading-finished callbacks.
 */
public class account_myDDC_Controller extends Fragment implements TabHost.OnTabChangeListener, APIRequest_Manager.Communicator, account_myDDC_My_Bookmarks.Communicator, account_myDDC_My_Bookmarks.OnDataLoadingFinishedHandler, recipe_list_adapter_2cols.OnItemClickListener{

    /**
     * Navigation callbacks the hosting activity supplies through setCommunicator; every transition
     * out of this screen goes through one of these methods.
     */
    public interface Communicator {
        void shiftToMyMealPlanner(String mealPlanId);
        void shiftToProfileEdit();
        void shiftToMyRecipe(String recipe_id,String shiftTag);
        void shiftToMyGallery(String gallery_id, String shiftTag);
        void shiftToIndividualRecipe(String id,String key);
        void shiftToMyBookMarkedRecipe();
        void shiftToMyBookMarkedGallery();
        void shiftToMyBookMarkedVideo();
        void shiftToMyBookMarkedMemberRecipe();
    }

    /**
     * Handler and Runnable for the delayed tab build; onPause and onDetach cancel the pending
     * Runnable and null the handler so viewInflate never runs on a screen that is going away.
     */
    private Handler handler;
    private Runnable viewInflateHandle;

    /**
     * Set in onCreateView and kept GONE until viewInflate finishes; OnListItemClickListener reads
     * its current tag to decide where a click navigates.
     */
    private TabHost tabHost;

    /**
     * Application object that supplies the language code, user id, password, user name, typefaces
     * and avatar display options used throughout this class.
     */
    private DayDayCook ddc;
    /**
     * Created and registered in onAttach; the same instance is handed to every
     * recipe_list_adapter_2cols built in onTabChanged.
     */
    private dataDownloadReceiver receiver;
    private Communicator communicator;
    /**
     * Created in onCreateView; onPause, onDetach and the loading callbacks call methods on it
     * directly, so they depend on onCreateView having run first.
     */
    private ProgressDialog progressDialog;

    /**
     * Profile fields filled only by dispatch_info; a null server value becomes an empty string,
     * and a key missing from the response leaves the field null.
     */
    private String nickname;
    private String birthday;
    private String marital;
    private String gender;
    private String country_id;
    private String country_name;
    private String monthly_income;
    private String children_num;
    private String address;
    private String profile_pic;
    private String error_message;

    /**
     * Registers the receiver for the "DAYDAYCOOK_SERVER_DATA_DOWNLOAD" broadcast action; the
     * matching unregister happens in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        receiver = new dataDownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DAYDAYCOOK_SERVER_DATA_DOWNLOAD");
        activity.registerReceiver(receiver, intentFilter);
    }

    /**
     * Takes no arguments: all state comes from the application object and the profile request made
     * in onCreate.
     */
    public static account_myDDC_Controller newInstance(){
        account_myDDC_Controller account_myDDC = new account_myDDC_Controller();
        return account_myDDC;
    }

    /**
     * getUserInfo blocks on the request's result, so by the time onCreateView runs the profile
     * fields, including profile_pic, hold whatever the server returned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be a DayDayCook; getUserInfo reads the user
        // id, password and language from it, so this line must come first.
        ddc = (DayDayCook) getActivity().getApplicationContext();
        getUserInfo();
    }
    /**
     * Undoes everything the attach and create steps set up: cancels the pending tab build, hides
     * the dialog and unregisters the receiver.
     */
    @Override
    public void onDetach(){
        super.onDetach();
        if(handler != null){
            handler.removeCallbacks(viewInflateHandle);
            handler = null;
        }
        // Dismissing here prevents the dialog from outliving the fragment's window when it is
        // detached while data is still loading.
        if(progressDialog.isShowing())
            progressDialog.dismiss();
        try
        {
            if(receiver != null)
                getActivity().unregisterReceiver(receiver);
        }
        catch(Exception e){
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the exception is logged and detaching continues.
            Log.w("Receiver not yet register ",e.toString());
        }
        // Only a request to the VM to collect garbage; the runtime may ignore it.
        System.gc();

    }
    /**
     * Pausing within 500 ms of onCreateView cancels the tab build; because the handler is nulled,
     * nothing reposts it on resume, so the tabs appear only after a new onCreateView.
     */
    @Override
    public void onPause(){
        super.onPause();
        if(handler != null){
            handler.removeCallbacks(viewInflateHandle);
            handler = null;
        }
        if(progressDialog.isShowing())
            progressDialog.dismiss();

    }

    /**
     * Builds the header at once and defers the tabs; the progress dialog shown here stays up until
     * a tab's content reports that its data finished loading.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.account_myddc_fragment_v01,container,false);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.progressDialog_message));
        progressDialog.setCancelable(false);
        progressDialog.show();

        LinearLayout profileBox = (LinearLayout) view.findViewById(R.id.profileBox);
        // Padding values are raw pixels, so the visual size varies with screen density.
        profileBox.setPadding(20, 20, 20, 20);

        Button profile_button = (Button) view.findViewById(R.id.profile_button);
        // Chooses the button label by comparing the language code: one text for "en", another for
        // "sc", and the third for any other code.
        profile_button.setText(
                ddc.get_global_language().equals("en")? "Edit Your Profile" :
                        ddc.get_global_language().equals("sc")? "编辑个人资料" :
                                "編輯個人資料");
        profile_button.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);
        profile_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host may not have called setCommunicator yet; without this check a click
                // before that would throw.
                if (communicator != null) {
                    communicator.shiftToProfileEdit();
                }
            }
        });
        profile_button.setTypeface(ddc.getTypeface("RobotoSlab-Regular"));
        profile_button.setBackgroundResource(R.drawable.account_gray_button);


        TextView myddc_account_name = (TextView) view.findViewById(R.id.myddc_account_name);
        myddc_account_name.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);

        myddc_account_name.setText( ddc.get_userName());
        // ARGB colour with full alpha, so the name text is opaque.
        myddc_account_name.setTextColor(0xff615346);
        myddc_account_name.setTypeface(ddc.getTypeface("RobotoSlab-Regular"));

        HorizontalScrollView hsv =(HorizontalScrollView) view.findViewById(R.id.tabScrollView);
        hsv.setHorizontalScrollBarEnabled(false);

        // White 1-pixel border and shadow around the round avatar, with 5-pixel padding inside.
        CircularImageView userImage = (CircularImageView) view.findViewById(R.id.user_image);
        userImage.setPadding(5, 5, 5, 5);
        userImage.setBorderColor(0xffffffff);
        userImage.setBorderWidth(1);
        userImage.addShadow();

        // profile_pic was set by dispatch_info during onCreate; if the request failed it is still
        // null and the loader shows its fallback for the avatar display options.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(profile_pic,userImage,ddc.get_avatar_display(), new SimpleImageLoadingListener());

        tabHost = (TabHost)view.findViewById(R.id.account_tabHost);
        // Hidden so the empty tab area does not appear during the 500 ms before viewInflate fills
        // it.
        tabHost.setVisibility(View.GONE);

        // Tabs are built shortly after the view is created
        viewInflateHandle = new Runnable(){
            public void run() {
                viewInflate(view);
            }
        };

        // The Handler is created on the main thread here, so viewInflate later runs on the UI
        // thread, where touching views is allowed.
        handler = new Handler();
        handler.postDelayed(viewInflateHandle, 500);

        return view;
    }

    /**
     * Looks the TabHost up again in the inflated view; the null check means a layout without
     * account_tabHost simply gets no tabs.
     */
    private void viewInflate(final View view){
        TabHost tabHost = (TabHost)view.findViewById(R.id.account_tabHost);
        if(tabHost != null) {
            tabHost.setBackgroundColor(0xffffffff);
            // The listener is set before any tab is added, so the automatic selection of the first
            // tab inside addTab already calls onTabChanged and loads the bookmarks.
            tabHost.setOnTabChangedListener(this);
            // setup must run before addTab because this TabHost is not managed by a TabActivity;
            // without it addTab fails.
            tabHost.setup();

            // The tag stays English while the indicator text is localised; onTabChanged and
            // OnListItemClickListener compare these exact tag strings, so renaming a tag means
            // changing those comparisons too.
            TabHost.TabSpec tab0 = tabHost.newTabSpec("My Bookmarks");
            tab0.setIndicator(
                    ddc.get_global_language().equals("en")? "My Bookmarks" :
                            ddc.get_global_language().equals("sc")? "我的书签" :
                                    "我的書籤");
            // Each tab's content is an empty FrameLayout with a fixed id (holders 0 to 3 in tab
            // order); onTabChanged places the real fragment into that id, so the ids must stay
            // unique and match.
            tab0.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    FrameLayout MyPlannersViewContainer = new FrameLayout(getActivity());
                    MyPlannersViewContainer.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                    MyPlannersViewContainer.setId(R.id.tabHostFragmentHolder0);
                    return MyPlannersViewContainer;
                }
            });

            tabHost.addTab(tab0);

            TabHost.TabSpec tab1 = tabHost.newTabSpec("My Meal Planners");
            // This label is replaced by the localised setIndicator call that follows.
            tab1.setIndicator("My Meal Planners");
            tab1.setIndicator(
                    ddc.get_global_language().equals("en")? "My Meal Planners" :
                            ddc.get_global_language().equals("sc")? "我的膳食规划师" :
                                    "我的膳食規劃師");

            tab1.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    FrameLayout MyPlannersViewContainer = new FrameLayout(getActivity());
                    MyPlannersViewContainer.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                    MyPlannersViewContainer.setId(R.id.tabHostFragmentHolder1);
                    return MyPlannersViewContainer;
                }
            });
            tabHost.addTab(tab1);

            TabHost.TabSpec tab2 = tabHost.newTabSpec("My Recipes");
            tab2.setIndicator(
                    ddc.get_global_language().equals("en")? "My Recipes" :
                            ddc.get_global_language().equals("sc")? "我的食谱" :
                                    "我的食譜");
            tab2.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    FrameLayout MyRecipesViewContainer = new FrameLayout(getActivity());
                    MyRecipesViewContainer.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                    MyRecipesViewContainer.setId(R.id.tabHostFragmentHolder2);
                    return MyRecipesViewContainer;
                }
            });
            tabHost.addTab(tab2);

            TabHost.TabSpec tab3 = tabHost.newTabSpec("My Gallery");
            tab3.setIndicator(
                    ddc.get_global_language().equals("en")? "My Gallery" :
                            ddc.get_global_language().equals("sc")? "我的相册" :
                                    "我的相冊");
            tab3.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    FrameLayout MyGalleryViewContainer = new FrameLayout(getActivity());
                    MyGalleryViewContainer.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                    MyGalleryViewContainer.setId(R.id.tabHostFragmentHolder3);
                    return MyGalleryViewContainer;
                }
            });
            tabHost.addTab(tab3);

            // Applies the same indicator background to every tab view.
            for(int i = 0; i < tabHost.getTabWidget().getTabCount(); i++)
            {
                tabHost.getTabWidget().getChildTabViewAt(i).setBackgroundResource(R.drawable.account_tab_host_setting);
            }
            // Shown only after all four tabs exist, so the user never sees a partly built tab bar.
            tabHost.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Required by APIRequest_Manager.Communicator; left empty because getUserInfo reads the result
     * directly from the request's get().
     */
    @Override
    public void update_screen(){

    }

    /**
     * Each branch re-shows the progress dialog, builds an anonymous fragment for that tab's
     * content and replaces whatever sits in the tab's holder; the fragment's loader later
     * dismisses the dialog.
     */
    @Override
    public void onTabChanged(String tabId) {
        if(tabId.equals("My Bookmarks")){
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
            // The bookmarks view reports completion through OnDataLoadingFinished and section
            // changes through changeTag, both on this controller.
            Fragment myRecipesFragment = new Fragment(){
                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                    // newInstance returns the bookmarks View itself, which becomes the nested
                    // fragment's whole content.
                    account_myDDC_My_Bookmarks ammb = account_myDDC_My_Bookmarks.newInstance(getActivity());
                    ammb.setOnDataLoadingFinishedHandler(account_myDDC_Controller.this);
                    ammb.setCommunicator(account_myDDC_Controller.this);
                    return ammb;
                }

            };

            // Replacing rather than adding means reselecting a tab discards the previous fragment
            // instead of stacking a second copy in the holder.
            getFragmentManager().beginTransaction().replace(R.id.tabHostFragmentHolder0,myRecipesFragment).commit();
        }
        else if(tabId.equals("My Meal Planners")){
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
            Fragment myRecipesFragment = new Fragment(){
                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                    // The "myMealPlanner" string selects which list the adapter loads; the shared
                    // receiver is passed so the adapter can react to the download broadcast.
                    final recipe_list_adapter_2cols rla2 = new recipe_list_adapter_2cols(getActivity(),"myMealPlanner", receiver);
                    rla2.setOnItemClickListener(new recipe_list_adapter_2cols.OnItemClickListener() {
                        @Override
                        public void OnListItemClickListener(String mealPlannerId, String shiftTag) {
                            if (communicator != null) {
                                communicator.shiftToMyMealPlanner(mealPlannerId);
                            }
                        }
                    });
                    // Closes the dialog that was shown on tab selection once the adapter's first
                    // data is in.
                    rla2.setOnDataLoadingFinishedListener(new recipe_list_adapter_2cols.OnDataLoadingFinishedListener() {
                        @Override
                        public void OnDataLoadingFinished() {
                            if(progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    });

                    // Switches to two columns the first time the grid has a non-zero width; the
                    // flag stops later size changes from resetting the column count.
                    StaggeredGridView staggeredGridView = new StaggeredGridView(getActivity()){

                        boolean columnCountChanged = false;

                        @Override
                        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                            super.onSizeChanged(w, h, oldw, oldh);
                            if (!columnCountChanged && getWidth() > 0) {
                                columnCountChanged = true;
                                setColumnCount(2);
                            }
                        }

                        protected void setSelectionInt(int position) {
                            throw new AbstractMethodError();
                        }
                    };

                    staggeredGridView.setAdapter(rla2);
                    return staggeredGridView;
                }

            };

            getFragmentManager().beginTransaction().replace(R.id.tabHostFragmentHolder1,myRecipesFragment).commit();
        }
        else if(tabId.equals("My Recipes")){
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
            Fragment myRecipesFragment = new Fragment(){
                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                    // Same structure as the meal planner tab, but the "myRecipe" list, and clicks
                    // forward both the recipe id and the adapter's shiftTag.
                    final recipe_list_adapter_2cols rla2 = new recipe_list_adapter_2cols(getActivity(),"myRecipe", receiver);
                    rla2.setOnItemClickListener(new recipe_list_adapter_2cols.OnItemClickListener() {
                        @Override
                        public void OnListItemClickListener(String recipeId, String shiftTag) {
                            if (communicator != null) {
                                communicator.shiftToMyRecipe(recipeId,shiftTag);
                            }
                        }
                    });
                    rla2.setOnDataLoadingFinishedListener(new recipe_list_adapter_2cols.OnDataLoadingFinishedListener() {
                        @Override
                        public void OnDataLoadingFinished() {
                            if(progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    });
                    StaggeredGridView staggeredGridView = new StaggeredGridView(getActivity()){

                        boolean columnCountChanged = false;

                        @Override
                        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                            super.onSizeChanged(w, h, oldw, oldh);
                            if (!columnCountChanged && getWidth() > 0) {
                                columnCountChanged = true;
                                setColumnCount(2);
                            }
                        }

                        protected void setSelectionInt(int position) {
                            throw new AbstractMethodError();
                        }
                    };

                    staggeredGridView.setAdapter(rla2);
                    // Pauses image loading while a finger drags the grid and resumes when it comes
                    // to rest; the fling state matches neither case and leaves the loader as it
                    // is.
                    staggeredGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                            switch (scrollState) {
                                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                    ImageLoader.getInstance().resume();
                                    break;
                                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                    ImageLoader.getInstance().pause();
                                    break;
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // Loads more once the last visible position comes within 20 of the
                            // loaded count, while the adapter reports more content; for example,
                            // 40 items, first visible 15 and 6 visible give 21 > 20, which
                            // triggers expand_content twice followed by notifyDataSetChanged.
                            if((firstVisibleItem + visibleItemCount)>(rla2.getItemsCount()-20)
                                    && rla2.stillHaveContent()){
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rla2.expand_content();
                                        rla2.expand_content();
                                        rla2.notifyDataSetChanged();
                                    }
                                 }).run();
                            }
                        }
                    });
                    return staggeredGridView;
                }

            };

            getFragmentManager().beginTransaction().replace(R.id.tabHostFragmentHolder2,myRecipesFragment).commit();
        }
        else if(tabId.equals("My Gallery")){
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
            Fragment myRecipesFragment = new Fragment(){
                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                    // Gallery tab: same grid, scroll paging and image-loader handling as My
                    // Recipes, built on the "myGallery" list, with clicks forwarded to
                    // shiftToMyGallery.
                    final recipe_list_adapter_2cols rla2 = new recipe_list_adapter_2cols(getActivity(),"myGallery", receiver);
                    rla2.setOnItemClickListener(new recipe_list_adapter_2cols.OnItemClickListener() {
                        @Override
                        public void OnListItemClickListener(String galleryId, String shiftTag) {
                            if (communicator != null) {
                                communicator.shiftToMyGallery(galleryId, shiftTag);
                            }
                        }
                    });
                    rla2.setOnDataLoadingFinishedListener(new recipe_list_adapter_2cols.OnDataLoadingFinishedListener() {
                        @Override
                        public void OnDataLoadingFinished() {
                            if(progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    });

                    StaggeredGridView staggeredGridView = new StaggeredGridView(getActivity()){

                        boolean columnCountChanged = false;

                        @Override
                        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                            super.onSizeChanged(w, h, oldw, oldh);
                            if (!columnCountChanged && getWidth() > 0) {
                                columnCountChanged = true;
                                setColumnCount(2);
                            }
                        }

                        protected void setSelectionInt(int position) {
                            throw new AbstractMethodError();
                        }
                    };

                    staggeredGridView.setAdapter(rla2);
                    staggeredGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                            switch (scrollState) {
                                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                    ImageLoader.getInstance().resume();
                                    break;
                                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                    ImageLoader.getInstance().pause();
                                    break;
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            if((firstVisibleItem + visibleItemCount)>(rla2.getItemsCount()-20)
                                    && rla2.stillHaveContent()){
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rla2.expand_content();
                                        rla2.expand_content();
                                        rla2.notifyDataSetChanged();
                                    }
                                }).run();
                            }
                        }
                    });
                    return staggeredGridView;
                }

            };

            getFragmentManager().beginTransaction().replace(R.id.tabHostFragmentHolder3,myRecipesFragment).commit();
        }
    }

    /**
     * Must be called before changeTag or OnListItemClickListener fire, because those call the
     * communicator without checking for null.
     */
    public void setCommunicator(Communicator communicator){
        this.communicator = communicator;
    }

    /**
     * Navigation follows the current tab's tag: bookmarks and meal planner clicks do nothing here,
     * recipe and gallery clicks open the item with a bookmark-detail key, and the key argument is
     * not used.
     */
    @Override
    public void OnListItemClickListener(String id, String key) {
        String current_tag = tabHost.getCurrentTabTag();
        if (current_tag.equals("My Bookmarks")||current_tag.equals("My Meal Planners") ){
        }
        else if(current_tag.equals("My Recipes")){
            communicator.shiftToIndividualRecipe(id,"myBookmarkRecipeDetail");
        }
        else if(current_tag.equals("My Gallery")){
            communicator.shiftToIndividualRecipe(id,"myBookmarkGalleryDetail");
        }

    }

    /**
     * Builds a GET query from the stored user id, password and language, then waits on
     * execute(...).get(), so the calling thread blocks until the response arrives or fails.
     */
    public void getUserInfo(){

        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        Map<String,Object> respond = new LinkedHashMap<String, Object>();
        String request =
                "http://cn1.cookingapp.example/api/v/.json?"
                        + "target=edit_profile"
                        + "&user_id=".concat(ddc.get_userID())
                        + "&password=".concat(ddc.get_password())
                        + "&app_version=2.8"
                        + "&language=".concat(ddc.get_global_language());

        try{
            // If the request throws, respond keeps the empty map created above, so the logging
            // below still works and the "data" check skips dispatch_info.
            respond = apiRequest_manager.execute("GET",request).get();
        }
        catch(Exception e){
            Log.e("account myDDC get user info",e.toString());
        }
        // Query string carries the password, so only the endpoint is logged
        Log.w("user request ",request.substring(0, request.indexOf('?')));
        // Logs the whole parsed response map.
        Log.w("user info ",respond.toString());

        // The value under "data" must be a Map; its entries are copied into the profile fields.
        if(respond.get("data") != null)
            dispatch_info((Map<String, Object>) respond.get("data"));

    }

    /**
     * Walks the response entries once and ignores keys it does not recognise; most fields become
     * the value's string form, or an empty string when the value is null.
     */
    private void dispatch_info(Map<String,Object>data){
        for( Map.Entry<String,Object> entry : data.entrySet() ){
            if(entry.getKey().equals("nickname")){
                nickname = entry.getValue()==null? "": String.valueOf(entry.getValue());
            }
            else if(entry.getKey().equals("birthday")){
                // A birthday needs all of year, month and day; for example, year "1990", month "5"
                // and day "12" give "1990 - 5 - 12", and if any part is missing the result is an
                // empty string.
                Map<String,String> temp = (Map<String,String>)entry.getValue();
                if(temp != null && temp.get("year")!=null && temp.get("month")!=null && temp.get("day")!=null)
                    birthday =
                            temp.get("year")
                                    .concat(" - ")
                                    .concat(temp.get("month"))
                                    .concat(" - ")
                                    .concat(temp.get("day"));
                else
                    birthday = "";
            }
            else if(entry.getKey().equals("marital")){
                marital = entry.getValue()==null? "": String.valueOf(entry.getValue());
            }
            else if(entry.getKey().equals("gender")){
                gender = entry.getValue()==null? "": String.valueOf(entry.getValue());
            }
            else if(entry.getKey().equals("country_id")){
                country_id = entry.getValue()==null? "": String.valueOf(entry.getValue());
            }
            else if(entry.getKey().equals("country_name")){
                country_name = entry.getValue()==null? "": String.valueOf(entry.getValue());
            }
            else if(entry.getKey().equals("monthly_income")){
                monthly_income = entry.getValue()==null? "": String.valueOf(entry.getValue());
            }
            else if(entry.getKey().equals("children_num")){
                children_num = entry.getValue()==null? "": String.valueOf(entry.getValue());
            }
            else if(entry.getKey().equals("address")){
                address = entry.getValue()==null? "": String.valueOf(entry.getValue());
            }
            else if(entry.getKey().equals("profile_pic")){
                profile_pic = entry.getValue()==null? "": String.valueOf(entry.getValue());
            }
            else if(entry.getKey().equals("error_message")){
                error_message = entry.getValue()==null? "":
                        "http://cn1.cookingapp.example"
                                + "/images/upload/90x90/".concat(String.valueOf(entry.getValue()));
            }
        }
    }

    /**
     * Called by the bookmarks view with a section index: 0 to 3 open the recipe, gallery, video
     * and member-recipe bookmarks in that order, and any other value is ignored.
     */
    @Override
    public void changeTag(int targetTag){
        switch (targetTag){
            case 0:
                communicator.shiftToMyBookMarkedRecipe();
                break;
            case 1:
                communicator.shiftToMyBookMarkedGallery();
                break;
            case 2:
                communicator.shiftToMyBookMarkedVideo();
                break;
            case 3:
                communicator.shiftToMyBookMarkedMemberRecipe();
                break;
            default:
                break;

        }
    }

    /**
     * Called by the bookmarks view once its data is loaded; it closes the dialog that onTabChanged
     * showed for the bookmarks tab.
     */
    @Override
    public void OnDataLoadingFinished(){
        progressDialog.dismiss();
    }


}
