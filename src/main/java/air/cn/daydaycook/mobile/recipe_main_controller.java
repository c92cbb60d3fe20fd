/*
 * A fragment that shows a two-column staggered grid of recipes, where the type string passed to
 * newInstance picks the search bar, the header, the data source and where item clicks go.
 * onCreateView reads the arguments and shows a progress dialog the user cannot cancel. It then
 * builds the header, which for "recipe_list" is a banner plus up to four random inspiration
 * buttons, and feedContent attaches a recipe_list_adapter_2cols that loads more items as the list
 * end comes into view. The adapter calls back into OnDataLoadingFinished and
 * OnListItemClickListener, and the host hears of navigation through the Communicator set by
 * setCommunicator. The broadcast receiver registered in onAttach is handed to the adapter for
 * non-search types. It is unregistered by whichever of onDestroy or onDetach runs first.
 */
package air.cn.daydaycook.mobile;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

@SuppressWarnings("StatementWithEmptyBody")
public class recipe_main_controller extends Fragment implements
        recipe_list_adapter_2cols.OnItemClickListener, recipe_list_adapter_2cols.OnDataLoadingFinishedListener, searchBar.OnQueryTextSubmit, APIRequest_Manager.Communicator {
    /**
     * Layout container from the inflated view that holds the grid once onCreateView has built it.
     */
    private LinearLayout recipes_main_scrollView;
    private StaggeredGridView staggeredGridView;
    /**
     * Adapter built in feedContent; the scroll listener calls its expand_content when the list end
     * is reached.
     */
    private recipe_list_adapter_2cols rla2;
    /**
     * Host callback set through setCommunicator; every use checks it for null, so events before it
     * is set are dropped.
     */
    private Communicator communicator;
    private DayDayCook ddc;
    /**
     * Created in onAttach, which runs before onCreateView, so feedContent can pass it to the
     * adapter; reset to null once unregistered.
     */
    private dataDownloadReceiver receiver;
    /**
     * Only set by the two-argument newInstance; stays null otherwise and is used only when the
     * type contains "search".
     */
    private String query;
    /**
     * Type key that selects the search bar, the header, the adapter source and, via the adapter,
     * the click routing.
     */
    private String type;
    private LinearLayout randomPicker;
    /**
     * Filled by getRandomButton with up to four maps, each holding "keyword", "item_keyword_id"
     * and "image".
     */
    private ArrayList<Map<String, String>> buttonInfo = new ArrayList<>();
    private Handler dataLoadingDalayHandler;
    /**
     * Created on every onCreateView and closed by OnDataLoadingFinished or onDestroyView.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields, such as buttonInfo and receiver, when the activity
        // is recreated, but onCreateView still runs again and rebuilds all views.
        setRetainInstance(true);
    }

    public String getType() {
        return type;
    }

    /**
     * Factory without a query; onCreateView reads "TYPE" back, and "QUERY" then comes back null.
     */
    public static recipe_main_controller newInstance(String in_type) {
        recipe_main_controller rmc = new recipe_main_controller();
        Bundle arg = new Bundle();
        arg.putString("TYPE", in_type);
        rmc.setArguments(arg);
        return rmc;
    }

    /**
     * Factory for search types, whose query string feedContent passes to the adapter.
     */
    public static recipe_main_controller newInstance(String in_type, String query) {
        recipe_main_controller rmc = new recipe_main_controller();
        Bundle arg = new Bundle();
        arg.putString("TYPE", in_type);
        arg.putString("QUERY", query);
        rmc.setArguments(arg);
        return rmc;
    }


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //get passed arguments
        type = getArguments().getString("TYPE");
        // type must be present in the arguments, since it is dereferenced right below without a
        // null check.
        query = getArguments().getString("QUERY");
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading ...");
        progressDialog.setCancelable(false);
        // The dialog cannot be cancelled by the user. It stays up until the adapter calls
        // OnDataLoadingFinished or the view is destroyed.
        progressDialog.show();

        //DayDayCook ddc to get user language
        ddc = (DayDayCook) getActivity().getApplicationContext();

        // Screen width from this helper sizes the banner, button padding and heights, the footer
        // and the overscroll limit.
        final win_size_getter wsg = new win_size_getter(getActivity());

        final View view = inflater.inflate(R.layout.recipes_main_layout_v01, null);


        RelativeLayout searchView = (RelativeLayout) view.findViewById(R.id.searchView);
        // The check ignores case: "recipe_list" gets a search bar, while a type containing both
        // "recipe" and "search" hides the search area. Text picks "en" for English, "sc" for
        // simplified Chinese, and any other language code for traditional Chinese.
        if (type.toLowerCase().contains("recipe") && !type.toLowerCase().contains("search")) {
            searchBar sb = new searchBar(getActivity(), "recipe");
            sb.setDisplayText(ddc.get_global_language().equals("en") ? "Search recipes or ingredients" : ddc.get_global_language().equals("sc") ? "搜索食谱或配料" : "搜索食譜或配料");
            //set custom on query text listener
            sb.setOnQueryTextSubmit(this);
            searchView.addView(sb);
        } else {
            searchView.setVisibility(View.GONE);
        }

        recipes_main_scrollView = (LinearLayout) view.findViewById(R.id.recipes_main_scrollView);

        // Sets two columns only once, on the first size change with a nonzero width; the flag
        // keeps later resizes from calling setColumnCount again.
        staggeredGridView = new StaggeredGridView(getActivity()) {
            private boolean columnCountChanged = false;

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (!columnCountChanged && getWidth() > 0) {
                    columnCountChanged = true;
                    setColumnCount(2);
                }
            }

            //just for overwrite
            protected void setSelectionInt(int position) {
                throw new AbstractMethodError();
            }
        };

        // Exact "recipe_list" gets banner, random buttons and a title; "member_recipe_list" and
        // any type containing "find_inspiration" get only a title bar; all other types get no
        // header.
        if (type.equals("recipe_list")) {
            View headerView = inflater.inflate(R.layout.recipe_header_view, null);
            ImageView banner = (ImageView) headerView.findViewById(R.id.banner);
            // getBanner runs a blocking request before the image load starts, and yields null if
            // that request fails.
            ImageLoader.getInstance().displayImage(getBanner(), banner, ddc.get_image_display(),
                    new SimpleImageLoadingListener() {

                        //overwrite the simpleImageLoadingListener
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if (loadedImage != null) {
                                ImageView banner = (ImageView) view;
                                LinearLayout.LayoutParams banner_LayoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
                                // Keeps the image's aspect ratio at full screen width, e.g. a
                                // 720x360 banner on a 1080-pixel screen gets 1080 / 720 * 360 =
                                // 540 pixels of height.
                                banner_LayoutParams.height = (int) Math.floor(1.0 * wsg.get_screen_width() / loadedImage.getWidth() * loadedImage.getHeight());
                                banner.setLayoutParams(banner_LayoutParams);
                                banner.setScaleType(ImageView.ScaleType.FIT_XY);
                                banner.setBackgroundColor(0x11000000);
                                banner.setPadding(20, 20, 20, 20);

                            }
                        }
                    }
            );


            // When the inspiration request fails, getRandomButton returns false and the whole
            // picker row is skipped, leaving randomPicker null.
            if (getRandomButton()) {
                randomPicker = (LinearLayout) headerView.findViewById(R.id.randomPicker);
                randomPicker.setOrientation(LinearLayout.HORIZONTAL);
                randomPicker.setBackgroundResource(R.drawable.gallery_button_1px_bolder);
                // Each holder below has weight 1 against a sum of 4, so each button takes a
                // quarter of the row; fewer than four buttons leave the rest empty.
                randomPicker.setWeightSum(4);
                randomPicker.setDividerDrawable(getResources().getDrawable(R.drawable.divider));
                randomPicker.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

                for (int i = 0; i < buttonInfo.size(); i++) {
                    // A final copy of the loop index lets the click listener read the right
                    // buttonInfo entry.
                    final int index = i;
                    LinearLayout buttonHolder = new LinearLayout(getActivity());
                    // On a 1080-pixel screen this gives 21 pixels of holder padding, and the image
                    // padding below gives 15.
                    int buttonHolder_padding = wsg.get_screen_width() / 50;
                    buttonHolder.setPadding(buttonHolder_padding, buttonHolder_padding, buttonHolder_padding, buttonHolder_padding);
                    buttonHolder.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams buttonHolder_LayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    buttonHolder_LayoutParams.weight = 1;
                    buttonHolder.setLayoutParams(buttonHolder_LayoutParams);
                    final ImageView iv = new ImageView(getActivity());
                    int iv_padding = wsg.get_screen_width() / 70;
                    iv.setPadding(iv_padding, iv_padding, iv_padding, iv_padding);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    TextView tv = new TextView(getActivity());
                    tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tv.setText(buttonInfo.get(i).get("keyword"));
                    tv.setGravity(Gravity.CENTER);
                    buttonHolder.addView(iv);
                    buttonHolder.addView(tv);
                    randomPicker.addView(buttonHolder);

                    buttonHolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (communicator != null) {
                                // Hands the host the item_keyword_id of the tapped button's
                                // sub-category.
                                communicator.switch_to_inspiration_result(buttonInfo.get(index).get("item_keyword_id"));
                            }

                        }
                    });

                    ImageLoader.getInstance().displayImage(buttonInfo.get(i).get("image"), iv, ddc.get_image_display(),
                            new SimpleImageLoadingListener() {

                                //overwrite the simpleImageLoadingListener
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    if (loadedImage != null) {
                                        //get the expected height of 1/4 of the screen
                                        int height = (int) Math.floor(1.0 * loadedImage.getHeight() * wsg.get_screen_width() / 4.0 / loadedImage.getWidth());
                                        //also set the image view height to 3/5 of the expected height
                                        LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) iv.getLayoutParams();
                                        // Worked example: a 200x100 image on a 1080-pixel screen
                                        // gives 100 * 1080 / 4 / 200 = 135, and 135 * 6 / 10 = 81
                                        // pixels after integer division.
                                        l.height = height * 6 / 10;
                                        iv.setLayoutParams(l);
                                        iv.requestLayout();
                                    }
                                }
                            }
                    );
                }
            }

            RelativeLayout territories = (RelativeLayout) headerView.findViewById(R.id.territories);
            Decorative_title_bar decorative_title_bar;
            territories.addView(decorative_title_bar = new Decorative_title_bar(getActivity(), ddc.get_global_language().equals("en") ? "The Hottest recipes" : ddc.get_global_language().equals("sc") ? "热门菜单" : "熱門菜單"));
            staggeredGridView.addHeaderView(headerView);
        } else if (type.equals("member_recipe_list")) {
            RelativeLayout headerView = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams headerView_LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            headerView_LayoutParams.setMargins(10, 10, 10, 10);
            headerView.setLayoutParams(headerView_LayoutParams);

            Decorative_title_bar decorative_title_bar = new Decorative_title_bar(getActivity(), ddc.get_global_language().equals("en") ? "Member Recipe" : ddc.get_global_language().equals("sc") ? "会员食谱" : "會員食譜");
            headerView.addView(decorative_title_bar);
            staggeredGridView.addHeaderView(headerView);

        } else if (type.toLowerCase().contains("find_inspiration")) {
            RelativeLayout headerView = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams headerView_LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            headerView_LayoutParams.setMargins(10, 10, 10, 10);
            headerView.setLayoutParams(headerView_LayoutParams);

            Decorative_title_bar decorative_title_bar = new Decorative_title_bar(getActivity(), ddc.get_global_language().equals("en") ? "Find Inspiration" : ddc.get_global_language().equals("sc") ? "找点灵感" : "找點靈感");
            headerView.addView(decorative_title_bar);
            staggeredGridView.addHeaderView(headerView);

        }
        // Header and footer views are all added before feedContent calls setAdapter.
        staggeredGridView.addFooterView(new Space(getActivity(), wsg.get_screen_width() / 4));  // add height the fourth of screen size
        feedContent();

        recipes_main_scrollView.addView(staggeredGridView);
        ScrollView scrollView = new ScrollView(getActivity()) {
            @Override
            protected boolean overScrollBy(int deltaX, int deltaY,
                                           int scrollX, int scrollY,
                                           int scrollRangeX, int scrollRangeY,
                                           int maxOverScrollX, int maxOverScrollY,
                                           boolean isTouchEvent) {

                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                        scrollRangeX, scrollRangeY, maxOverScrollX, wsg.get_screen_width() / 3,
                        isTouchEvent);
            }
        };
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return view;
    }

    /**
     * Implemented by the host; this fragment only calls it to change screens and never keeps any
     * result.
     */
    public interface Communicator {
        void switch_to_individual_recipe(String id);

        void switch_to_individual_member_recipe(String id);


        void switch_to_search_result(String keyword, String type);

        void switch_to_inspiration_result(String inspiration_id);

        void switch_to_gallery_inner(String Inspiration_id);
    }

    public void setCommunicator(Communicator in) {
        this.communicator = (Communicator) in;
    }

    /**
     * Called by the adapter when its load completes; this is the only place that closes the dialog
     * while the view is alive.
     */
    @Override
    public void OnDataLoadingFinished() {
        progressDialog.dismiss();
    }

    @Override
    public void queryTextSubmit(String queryText, String type) {
        if (communicator != null) {
            communicator.switch_to_search_result(queryText, type);
        }
    }

    /**
     * Routes by the type the adapter reports: "recipe_list", any "find_inspiration" type and any
     * "search" type open a recipe, "member_recipe_list" opens a member recipe, and everything else
     * opens the gallery inner screen.
     */
    @Override
    public void OnListItemClickListener(String id, String type) {
        if (communicator != null) {
            if (type.equals("recipe_list") || type.toLowerCase().contains("find_inspiration")) {
                communicator.switch_to_individual_recipe(id);
            } else if (type.equals("member_recipe_list")) {
                communicator.switch_to_individual_member_recipe(id);
            } else {
                if (type.toLowerCase().contains("search")) {
                    communicator.switch_to_individual_recipe(id);
                } else {
                    communicator.switch_to_gallery_inner(id);
                }
            }
        }
    }

    /**
     * Search types load from the query string; all other types get the receiver registered in
     * onAttach.
     */
    private void feedContent() {
        if (type.toLowerCase().contains("search")) {
            rla2 = new recipe_list_adapter_2cols(getActivity(), type, query);
        } else {
            rla2 = new recipe_list_adapter_2cols(getActivity(), type, receiver);
        }
        rla2.setOnItemClickListener(this);
        rla2.setOnDataLoadingFinishedListener(this);

        staggeredGridView.setAdapter(rla2);
        staggeredGridView.setFastScrollEnabled(false);
        staggeredGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // load more content once the end of the list is visible
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // onScroll keeps firing while the end stays visible, so this can run many
                    // times in a row, e.g. first 10, 6 visible, 16 total meets 16 >= 16 on each
                    // callback.
                    rla2.expand_content();
                }
            }

        });
    }

    /**
     * Required by APIRequest_Manager.Communicator; getRandomButton registers this fragment with
     * the manager, but the callback does nothing here.
     */
    @Override
    public void update_screen() {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A new receiver is created on every attach and listens only for the
        // "DAYDAYCOOK_SERVER_DATA_DOWNLOAD" action.
        receiver = new dataDownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DAYDAYCOOK_SERVER_DATA_DOWNLOAD");
        activity.registerReceiver(receiver, intentFilter);
        Log.w("receiver", "reg : " + receiver.toString());

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onDestroy runs before onDetach and nulls the receiver after unregistering it, so this
        // check keeps it from being unregistered a second time, which Android rejects with an
        // exception.
        if (receiver != null) {
            // abortBroadcast is only valid while an ordered broadcast is being delivered, hence
            // the check.
            if (receiver.isOrderedBroadcast()) {
                receiver.abortBroadcast();
            }
            getActivity().unregisterReceiver(receiver);
            Log.w("receiver onDetach", "unreg : " + receiver.toString());
            receiver = null;
        }
    }

    /**
     * Blocks on the request, then reads data, images, first entry, path from the response. Any
     * failure, such as a network error, a missing key, a wrong cast or an empty image list, is
     * logged and gives null.
     */
    private String getBanner() {
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        String request;
        request = "http://api.example/api/v/.json?target=section&section_type=recipe" + "&os=".concat(ddc.get_app_os()) + "&language=".concat(ddc.get_global_language()) + "&loading=true&app_version=".concat(ddc.get_app_version());
        try {
            return String.valueOf(((Map) ((ArrayList) ((Map) ((Map) apiRequest_manager.execute("GET", request).get()).get("data")).get("images")).get(0)).get("path"));
        } catch (Exception e) {
            Log.e("recipe_main_controller Banner API error", e.toString());
        }
        return null;
    }

    /**
     * Draws up to four categories at random without repeats by removing each pick from the list,
     * e.g. six categories give four buttons and two give two. It then picks one random
     * sub-category from each. An empty sub-category list makes nextInt throw, which is caught and
     * returns false after buttonInfo has been cleared and maybe partly filled.
     */
    private boolean getRandomButton() {
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        // Lets the manager call back update_screen, which is empty in this class.
        apiRequest_manager.setCommunicator(this);
        String request;
        Map<String, Object> respond;
        try {
            request = "http://api.example/api/v/.json?target=inspiration_cate_list" + "&os=".concat(ddc.get_app_os()) + "&language=".concat(ddc.get_global_language()) + "&loading=true&app_version=".concat(ddc.get_app_version());
            respond = apiRequest_manager.execute("GET", request).get();
            ArrayList<Map<String, Object>> allMainCategoryID = new ArrayList<>();

            ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) respond.get("data");
            for (int i = 0; i < 4 && data.size() > 0; i++) {
                //randomly draw something from the data list
                Random rand = new Random();
                int n = rand.nextInt(data.size());
                // add the entry to the selected list, and then remove the selected entry
                allMainCategoryID.add(data.get(n));
                data.remove(n);
            }

            buttonInfo.clear();
            for (Map<String, Object> eachCate : allMainCategoryID) {
                ArrayList<Map<String, String>> subcate;
                subcate = (ArrayList<Map<String, String>>) eachCate.get("subcat");
                // randomly select something else
                Random rand = new Random();
                int n = rand.nextInt(subcate.size());
                Map<String, String> target;
                target = subcate.get(n);
                // target include keyword, item_keyword_id
                target.put("image", String.valueOf(eachCate.get("image")));
                // add image into target
                buttonInfo.add(target);
            }
            return true;

        } catch (Exception e) {
            Log.e("Recipe page get random button", e.toString());
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog when the view goes away, including when loading never reported back.
        progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On a full teardown this runs before onDetach, so the receiver is released here and
        // onDetach then finds it null.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            Log.w("receiver onDestroy", "unreg : " + receiver.toString());
            receiver = null;
        }
    }

}
