/*
 * Builds a premium home screen as an Android fragment. Shortly after the view is created, it
 * fetches coupon, chef, tip, recipe and free-app listings, each through its own request whose JSON
 * reply is read as nested maps into parallel string lists. Each listing that loads becomes a
 * scrollable section of image buttons. Coupon images also fill a top banner pager and free-app
 * images fill a second pager; both adapters read the fragment's lists directly and size each page
 * from the loaded bitmap's aspect ratio. Taps go to the Communicator set by the host, and a
 * progress dialog stays up until update_screen is called.
 */
package air.cn.daydaycook.mobile;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements the request manager's Communicator so that every APIRequest_Manager it creates can
 * call back into update_screen; the nested Communicator interface further down is a separate,
 * host-facing callback used for navigation.
 */
public class premium_main extends Fragment implements APIRequest_Manager.Communicator {

    // Pre Load Param
    private Communicator communicator;
    /**
     * Application object, cast in onCreateView; it supplies the language, OS and app version for
     * every request and section title, plus the image display options used by both pagers.
     */
    private DayDayCook ddc;
    /**
     * Created in onCreateView; each pager adapter makes its own win_size_getter instead of using
     * this one.
     */
    private win_size_getter wsg;

    // Initializing Param -- Banner
    private ViewPager mViewPage;
    private premium_banner_adapter pba;
    /**
     * Full-size coupon images for the top banner. premium_banner_adapter holds a reference to this
     * same list, so the clear and refill in getBannerContent are exactly what the banner pages
     * show.
     */
    private ArrayList<String> image = new ArrayList<>();
    /**
     * Each of these stays null unless its listing loaded, and inflateView relies on that null to
     * decide which sections to add to the page.
     */
    private Scrollable_category_box Coupons, masterChef, DayDayCook_Tips, Quick_Browse;

    // Initializing Param -- Coupons
    private ArrayList<String>
            coupon_id = new ArrayList<>(),
            restaurant_id = new ArrayList<>(),
            quota = new ArrayList<>(),
            limit_quota = new ArrayList<>(),
            short_image = new ArrayList<>(),
            expdate = new ArrayList<>(),
            title = new ArrayList<>(),
            subtitle = new ArrayList<>();

    // Initializing Param -- Chef
    private ArrayList<String>
            chef_id = new ArrayList<>(),
            chef_avater = new ArrayList<>(),
            chef_name = new ArrayList<>(),
            chef_intro = new ArrayList<>(),
            chef_image_path = new ArrayList<>();

    // Initializing Param -- DayDayCook Tips
    private ArrayList<String>
            daydaycook_tips_id = new ArrayList<>(),
            daydaycook_tips_title = new ArrayList<>(),
            daydaycook_tips_path = new ArrayList<>(),
            daydaycook_tips_comment_num = new ArrayList<>(),
            daydaycook_tips_view_times = new ArrayList<>(),
            daydaycook_tips_bookmark_num = new ArrayList<>();

    // Initializing Param -- Quick Browse
    private ArrayList<String>
            quickBrowse_id = new ArrayList<>(),
            quickBrowse_title = new ArrayList<>(),
            quickBrowse_path = new ArrayList<>(),
            quickBrowse_rating = new ArrayList<>(),
            quickBrowse_view_times = new ArrayList<>();

    // Initializing Param -- Free Apps
    private ArrayList<String>
            freeApps_id = new ArrayList<>(),
            freeApps_image = new ArrayList<>(),
            freeApps_index = new ArrayList<>(),
            freeApps_expdate = new ArrayList<>(),
            freeApps_title = new ArrayList<>(),
            freeApps_subtitle = new ArrayList<>();
    /**
     * Pager for free-app images, built in code inside a FrameLayout rather than taken from the
     * layout.
     */
    private ViewPager freeViewPage;
    /**
     * Adapter over freeApps_image and freeApps_id, which are shared by reference with this
     * fragment.
     */
    private free_banner_adapter fba;
    /**
     * Set to the first app id whenever the free-app listing loads.
     */
    private String currentSelectedApps;

    // progress dialog
    private ProgressDialog progressDialog;
    // View
    private View view;


    /**
     * Plain factory that takes no arguments and puts nothing in the fragment's arguments bundle.
     */
    public static premium_main newInstance(){
        premium_main pm = new premium_main();
        return pm;
    }

    /**
     * Returns the inflated layout straight away and leaves filling it to inflateView, which a
     * Handler runs 500 ms later on the thread that created it. That delay lets the progress dialog
     * appear before the listing requests begin.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initiate progress dialog
        progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage(getString(R.string.progressDialog_message));
        // The dialog cannot be dismissed by the user; it stays up until update_screen runs.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Requires the application context to be a DayDayCook instance, otherwise the cast throws.
        ddc = (DayDayCook) getActivity().getApplicationContext();
        wsg = new win_size_getter(getActivity());
        // Inflating with a null root means the layout's own root layout_ attributes are not
        // applied, which is why inflateView sets the content's layout params in code.
        view = inflater.inflate(R.layout.premium_home_v01,null,false);

        Handler handler =  new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The fragment may have been removed during the 500 ms wait; isAdded stops
                // inflateView from calling getActivity on a detached fragment.
                if (isAdded())
                    inflateView();
            }
        },500);

        return view;
    }

    /**
     * Runs the five listing fetches in sequence, and each waits for its reply before the next
     * begins. Every fetch that returns true adds its section. Sections go into
     * premium_main_content in the order chef, tips, quick browse, coupons, free apps, whatever
     * order they were fetched in.
     */
    private void inflateView(){
        LinearLayout premium_main_content = (LinearLayout) view.findViewById(R.id.premium_main_content);
        LinearLayout.LayoutParams premium_main_content_LayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Replaces whatever layout params the XML gave this container with full width and content
        // height.
        premium_main_content.setLayoutParams(premium_main_content_LayoutParams);

        // initialize view pager
        mViewPage = (ViewPager) view.findViewById(R.id.premium_main_pager);
        // The coupon listing feeds both the banner pager and the Coupons section, so a failed
        // request leaves out both.
        if(getBannerContent()){
            LinearLayout.LayoutParams mViewPage_LayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            mViewPage.setLayoutParams(mViewPage_LayoutParams);
            // Each banner page shows one entry of the image list filled by getBannerContent.
            pba = new premium_banner_adapter(image);
            mViewPage.setAdapter(pba);

            // Title chosen by language code: "en" gives English, "sc" gives simplified Chinese,
            // and any other code gives traditional Chinese. The same three-way test is used for
            // every section title below.
            Coupons = new Scrollable_category_box(
                    getActivity(),
                    ddc.get_global_language().equals("en") ? "Coupons" : ddc.get_global_language().equals("sc") ? "优惠券" : "優惠券");

            for (final String id : coupon_id){
                // indexOf returns the first match, so if an id appears twice, both buttons show
                // the first item's image and text.
                final int index = coupon_id.indexOf(id);
                final Button_with_image_top_text_bottom bwittb = new Button_with_image_top_text_bottom(getActivity(),short_image.get(index),title.get(index),subtitle.get(index), ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams bwittb_LayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                bwittb_LayoutParams.setMargins(10,10,10,10);
                bwittb.setLayoutParams(bwittb_LayoutParams);
                bwittb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setCommunicator must have been called before a tap reaches this
                        // listener; only the free-app handlers check the communicator for null.
                        communicator.shift_to_coupon_info(id);
                    }
                });
                Coupons.add_listing_item(bwittb);
                Coupons.requestLayout();
            }
            // A tap on the section itself, outside its item buttons, opens the full coupon list.
            Coupons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    communicator.shift_to_coupons_list();
                }
            });
        }

        // Chef buttons are keyed by name, and the chef id is looked up by position only when a
        // button is tapped.
        if(getCheifList()){
            masterChef = Scrollable_category_box.newInstance(
                    getActivity(),
                    ddc.get_global_language().equals("en") ? "Master Chef" : ddc.get_global_language().equals("sc") ? "主厨" : "主廚"
                    ,1);
            for (final String name: chef_name){
                // With two chefs of the same name, both buttons take the first one's avatar and
                // both open the first chef's id.
                final int index = chef_name.indexOf(name);
                Button_with_image_top_text_bottom bwittb = new Button_with_image_top_text_bottom(getActivity(),chef_avater.get(index),name, ImageView.ScaleType.FIT_CENTER);
                LinearLayout.LayoutParams bwittb_LayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                bwittb_LayoutParams.setMargins(10,10,10,10);
                bwittb.setLayoutParams(bwittb_LayoutParams);
                bwittb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is captured per button, so a tap reads the chef id that sat at
                        // that position when the button was built.
                        communicator.shift_to_chef_info(chef_id.get(index));
                    }
                });
                masterChef.add_listing_item(bwittb);
                masterChef.requestLayout();
            }
            masterChef.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    communicator.shift_to_chef_list();
                }
            });
        }


        if(getDayDayCookTipsList()){
            DayDayCook_Tips = Scrollable_category_box.newInstance(
                    getActivity(),
                    ddc.get_global_language().equals("en") ? "Cooking Tips" : ddc.get_global_language().equals("sc") ? "落厨小贴士" : "落廚小貼士"
                    ,1);

            // Tip buttons use CENTER_CROP, so the image fills the button and any overflow is cut
            // off, unlike the FIT_XY coupon images.
            for(final String id : daydaycook_tips_id){
                final int index = daydaycook_tips_id.indexOf(id);
                Button_with_image_top_text_bottom bwittb = new Button_with_image_top_text_bottom(getActivity(),daydaycook_tips_path.get(index),daydaycook_tips_title.get(index), ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams bwittb_LayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                bwittb_LayoutParams.setMargins(10,10,10,10);
                bwittb.setLayoutParams(bwittb_LayoutParams);
                bwittb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        communicator.shift_to_tips_info(id);
                    }
                });
                DayDayCook_Tips.add_listing_item(bwittb);
                DayDayCook_Tips.requestLayout();
            }

            DayDayCook_Tips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    communicator.shift_to_tips_list();
                }
            });
        }

        // Quick browse lists premium recipes; a tap passes "premium_recipe_details" along with the
        // recipe id as the source of the request.
        if(getQuickBrowseData()){
            Quick_Browse = Scrollable_category_box.newInstance(
                    getActivity(),
                    ddc.get_global_language().equals("en") ? "Quick Browse " : ddc.get_global_language().equals("sc") ? "快速浏览" : "快速瀏覽"
                    ,1);

            for (final String id : quickBrowse_id) {
                final int index = quickBrowse_id.indexOf(id);
                Button_with_image_top_text_bottom bwittb = new Button_with_image_top_text_bottom(getActivity(),quickBrowse_path.get(index),quickBrowse_title.get(index), ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams bwittb_LayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                bwittb_LayoutParams.setMargins(10,10,10,10);
                bwittb.setLayoutParams(bwittb_LayoutParams);
                bwittb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        communicator.shift_to_individual_recipe(id,"premium_recipe_details");
                    }
                });
                Quick_Browse.add_listing_item(bwittb);
                Quick_Browse.requestLayout();
            }

            Quick_Browse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    communicator.shift_to_individual_recipe_list();
                }
            });
        }

        // Sections are added only here, after all four fetches, which fixes their on-screen order
        // whatever order they loaded in.
        if(masterChef!=null){ premium_main_content.addView(masterChef);}
        if(DayDayCook_Tips!=null){ premium_main_content.addView(DayDayCook_Tips);}
        if(Quick_Browse!=null){ premium_main_content.addView(Quick_Browse);}
        if(Coupons!=null){ premium_main_content.addView(Coupons);}

        // The free-app section is added directly to the content as soon as it is built, after all
        // other sections.
        if(getFreeAppsData()){
            Scrollable_category_box freeApps = Scrollable_category_box.newInstance(
                    getActivity(),
                    ddc.get_global_language().equals("en") ? "Free iPad Apps" : ddc.get_global_language().equals("sc") ? "免费iPad应用程序" : "免費iPad應用程序"
                    ,1);

            // The section is added to the page before its pager exists; the pager is attached to
            // it further down.
            premium_main_content.addView(freeApps);
            FrameLayout frameLayout = new FrameLayout(getActivity());
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            FrameLayout.LayoutParams freeViewPage_LayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // The pager sits in a FrameLayout with content height; each page's load listener later
            // sets the pager's height to the image height.
            freeViewPage = new ViewPager(getActivity());
            freeViewPage.setLayoutParams(freeViewPage_LayoutParams);
            // Passes the id list together with the images so that a tap on a page can open the
            // matching promotion.
            fba = new free_banner_adapter(freeApps_image,freeApps_id);
            freeViewPage.setAdapter(fba);
            frameLayout.addView(freeViewPage);
            freeViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The pager frame goes into the section as a child view, unlike the other sections,
            // which take their items through add_listing_item.
            freeApps.addView(frameLayout);
            freeApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks for null before forwarding, so a tap with no communicator set does
                    // nothing.
                    if(communicator!=null){
                        communicator.shift_to_free_apps_list();
                    }
                }
            });
        }
    }

    /**
     * Empties all nine coupon lists, then refills them from the coupon listing. Each item's fields
     * go into the lists at the item's position, and any exception from the request, a cast or an
     * insert makes the method return false. The lists stay filled up to the point of failure.
     */
    private boolean getBannerContent(){
        boolean result;
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);


        // The lists are cleared even when the request then fails, so a failed reload leaves them
        // empty or partly filled.
        coupon_id.clear();
        restaurant_id.clear();
        quota.clear();
        limit_quota.clear();
        image.clear();
        short_image.clear();
        expdate.clear();
        title.clear();
        subtitle.clear();

        try{
            String request = "http://api.recipes.example/api/v/.json?"+
                    "target="+"premium_coupon_listing"+
                    "&page=-1"+
                    "&os=".concat(ddc.get_app_os())+
                    "&language=".concat(ddc.get_global_language())+
                    "&loading="+"true"+
                    "&app_version=".concat(ddc.get_app_version());

            // get() waits for the request's result. The reply must be a map whose "data" map holds
            // an "items" list of maps; any other shape throws a ClassCastException or
            // NullPointerException, which the catch handles.
            ArrayList<Map<String,String>> items = (ArrayList) ((Map) ((Map) apiRequest_manager.execute("GET",request).get()).get("data")).get("items");

            for (Map<String,String> item : items) {
                // indexOf compares maps by content, so a second item identical to an earlier one
                // gets the earlier index and is inserted before it.
                int index = items.indexOf(item);
                for (Map.Entry<String,String> entry : item.entrySet()) {
                    if (entry.getKey().equals("coupon_id")) {
                        // add(index, value) needs index no larger than the list's size. If an
                        // earlier item lacked a key, that list is one short, the later insert
                        // throws, and the method returns false.
                        coupon_id.add(index, entry.getValue());
                    }
                    if (entry.getKey().equals("restaurant_id")) {
                        restaurant_id.add(index, entry.getValue());
                    }
                    if (entry.getKey().equals("quota")) {
                        quota.add(index, entry.getValue());
                    }
                    if (entry.getKey().equals("limit_quota")) {
                        limit_quota.add(index, entry.getValue());
                    }
                    if (entry.getKey().equals("image")) {
                        image.add(index, entry.getValue());
                    }
                    if (entry.getKey().equals("short_image")) {
                        short_image.add(index, entry.getValue());
                    }
                    if (entry.getKey().equals("expdate")) {
                        expdate.add(index, entry.getValue());
                    }
                    if (entry.getKey().equals("title")) {
                        title.add(index, entry.getValue());
                    }
                    if (entry.getKey().equals("subtitle")) {
                        subtitle.add(index, entry.getValue());
                    }
                }
            }

            // Reached only when every item has been copied; an empty items list still counts as
            // success and produces an empty section.
            result = true;
        } catch (Exception e) {
            Log.e("premium_main exception",e.toString());
            result = false;
        }

        return result;
    }

    /**
     * Reads the chef listing, ordered by chef_id descending, into the chef lists. Success is the
     * default, and only an exception turns it into false.
     */
    private boolean getCheifList(){
        boolean result = true;

        // chef_avater is not among the lists cleared here, so on a repeated call the new avatars
        // are inserted ahead of the old ones.
        chef_id.clear();
        chef_name.clear();
        chef_intro.clear();
        chef_image_path.clear();

        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        try {

            String request = "http://api.recipes.example/api/v/.json?"+
                    "target=premium_chef_listing"+
                    "&loading=true"+
                    "&page=-1"+
                    "&order=chef_id"+
                    "&order_type=desc"+
                    "&os=".concat(ddc.get_app_os())+
                    "&language=".concat(ddc.get_global_language())+
                    "&app_version=".concat(ddc.get_app_version());

            // Here the list sits under "item", not "items" as in the coupon and tip replies.
            ArrayList<Map<String,String>> cheif_item = (ArrayList) ((Map) ((Map) apiRequest_manager.execute("GET",request).get()).get("data")).get("item");

            for (Map<String,String> aCheif_item : cheif_item) {
                int index = cheif_item.indexOf(aCheif_item);
                // String.valueOf turns a missing field into the text "null" instead of throwing,
                // so every chef list gets exactly one entry per item.
                chef_id.add(index, String.valueOf(aCheif_item.get("chef_id")));
                chef_name.add(index, String.valueOf(aCheif_item.get("chef_name")));
                chef_intro.add(index, String.valueOf(aCheif_item.get("intro")));
                chef_image_path.add(index, String.valueOf(aCheif_item.get("path")));
                chef_avater.add(index,String.valueOf(aCheif_item.get("avatar")));
            }

        }catch (Exception e){
            Log.w("Scrollable_category_box API request",e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Reads the tip listing into the six tip lists. It sends no page parameter, unlike the coupon
     * and chef requests, and returns false on any exception.
     */
    private boolean getDayDayCookTipsList(){
        boolean result;
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        daydaycook_tips_id.clear();
        daydaycook_tips_title.clear();
        daydaycook_tips_path.clear();
        daydaycook_tips_comment_num.clear();
        daydaycook_tips_view_times.clear();
        daydaycook_tips_bookmark_num.clear();

        try{
            String request = "http://api.recipes.example/api/v/.json?"+
                    "target=premium_tips_listing"+
                    "&loading=true"+
                    "&os=".concat(ddc.get_app_os())+
                    "&language=".concat(ddc.get_global_language())+
                    "&app_version=".concat(ddc.get_app_version());

            // Keys the listing under "items" inside "data", the same shape as the coupon reply.
            ArrayList<Map<String,String>> items = (ArrayList) ((Map) ((Map) apiRequest_manager.execute("GET",request).get()).get("data")).get("items");
            for (Map<String,String> item : items) {
                // item.get returns null for a missing field and that null is stored, so these
                // lists stay the same length even when fields are missing.
                int i = items.indexOf(item);
                daydaycook_tips_id.add(i,item.get("tips_id"));
                daydaycook_tips_title.add(i,item.get("title"));
                daydaycook_tips_path.add(i,item.get("path"));
                daydaycook_tips_comment_num.add(i,item.get("comment_num"));
                daydaycook_tips_view_times.add(i,item.get("view_times"));
                daydaycook_tips_bookmark_num.add(i,item.get("bookmark_num"));
            }
            result = true;
        }catch (Exception e){
            Log.e("Scrollable_category_box API request error : getDayDayCookTipsList",e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Reads the premium recipe listing into the five quick-browse lists. Success is the default,
     * and only an exception turns it into false.
     */
    private boolean getQuickBrowseData(){
        boolean result = true;
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        quickBrowse_id.clear();
        quickBrowse_title.clear();
        quickBrowse_path.clear();
        quickBrowse_rating.clear();
        quickBrowse_view_times.clear();

        try{
            String request = "http://api.recipes.example/api/v/.json?"+
                    "target=premium_recipe_listing"+
                    "&loading=true"+
                    "&os=".concat(ddc.get_app_os())+
                    "&language=".concat(ddc.get_global_language())+
                    "&app_version=".concat(ddc.get_app_version());

            // Like the chef reply, this listing sits under "item" inside "data".
            ArrayList<Map<String,String>> item = (ArrayList) ((Map) ((Map) apiRequest_manager.execute("GET",request).get()).get("data")).get("item");
            for (Map<String,String> eachItem : item) {
                int i = item.indexOf(eachItem);
                quickBrowse_id.add(i,eachItem.get("premium_recipe_id"));
                quickBrowse_title.add(i,eachItem.get("title"));
                quickBrowse_path.add(i,eachItem.get("path"));
                quickBrowse_rating.add(i,eachItem.get("rating"));
                quickBrowse_view_times.add(i,eachItem.get("view_times"));
            }
        }catch (Exception e){
            Log.e("premium main getQuickBrowse receiving data",e.toString());
            result = false;
        }

        return result;
    }

    /**
     * Collects app promotions from the promotion listing. Unlike the other replies, "data" is a
     * map whose values may mix app records with other values, and only the records are kept. It
     * returns false on any exception, including when no records are found.
     */
    private boolean getFreeAppsData(){
        boolean result;
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        freeApps_id.clear();
        freeApps_image.clear();
        freeApps_index.clear();
        freeApps_expdate.clear();
        freeApps_title.clear();
        freeApps_subtitle.clear();
        try{
            String request = "http://api.recipes.example/api/v/.json?"+
                    "target=promotion_listing"+
                    "&page=-1"+
                    "&type=APP"+
                    "&loading=true"+
                    "&os=".concat(ddc.get_app_os())+
                    "&language=".concat(ddc.get_global_language())+
                    "&app_version=".concat(ddc.get_app_version());

            // Entry order follows the map returned by the parser, and the pager pages follow that
            // same order.
            Map<String,Object> data = (Map) ((Map) apiRequest_manager.execute("GET",request).get()).get("data");
            int i = 0;
            // only map entries of the data object are app records
            for (Map.Entry<String,Object> eachItem : data.entrySet()) {
                // Gson parses JSON objects into LinkedTreeMap, so this test keeps object values
                // and skips numbers, strings and arrays. For example, with data {a: {...}, total:
                // 2, b: {...}}, a fills slot 0, b fills slot 1, and total is skipped.
                if(eachItem.getValue() instanceof LinkedTreeMap){
                    Map<String,String> object = (Map) eachItem.getValue();
                    freeApps_id.add(i,object.get("id"));
                    freeApps_image.add(i,object.get("image"));
                    freeApps_index.add(i,object.get("index"));
                    freeApps_expdate.add(i,object.get("expdate"));
                    freeApps_title.add(i,object.get("title"));
                    freeApps_subtitle.add(i,object.get("subtitle"));
                    // i moves only for records, so skipped entries leave no gaps and every insert
                    // lands at the end of each list.
                    i++;
                }
            }
            // get(0) throws when no records were found; the catch turns that into false, so an
            // empty promotion list hides the whole free-app section.
            currentSelectedApps = freeApps_id.get(0);
            result = true;
        } catch (Exception e) {
            Log.e("premium main getFreeAppsData receiving data",e.toString());
            result = false;
        }

        return result;
    }

    /**
     * Pages the free-app images and opens the matching promotion when a page is tapped. It reads
     * the fragment's lists by reference, so getCount follows their current size.
     */
    public class free_banner_adapter extends PagerAdapter{
        private ArrayList<String> image_path, id;
        private ImageView im;
        private win_size_getter wsg;

        public free_banner_adapter(ArrayList<String> image_path,ArrayList<String> id){
            this.image_path = image_path;
            this.id = id;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is its own ImageView, which is what instantiateItem returns.
            return view == object;
        }

        @Override
        public int getCount() {
            // The image list sets the page count; id must hold at least as many entries, or a tap
            // reads past its end.
            return image_path.size();
        }


        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // A new win_size_getter is made for every page, and the load listener reads the screen
            // width from it.
            wsg = new win_size_getter(getActivity());
            im = new ImageView(getActivity());
            im.setScaleType(ImageView.ScaleType.FIT_XY);
            // added first: a picture already in memory is handed to the listener before displayImage returns
            ((ViewPager) container).addView(im,0);
            // Sizing waits for the bitmap, because the page height depends on the image's own
            // width and height.
            ImageLoader.getInstance().displayImage(image_path.get(position),im, ddc.get_image_display(),new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if(loadedImage!=null){
                        // set image size
                        int ratio = (int) Math.ceil((double)loadedImage.getHeight() * (double) wsg.get_screen_width() / (double)loadedImage.getWidth());
                        // ratio is the height that keeps the bitmap's shape at full screen width:
                        // a 600x300 bitmap on a 1080-pixel-wide screen gives ceil(300*1080/600) =
                        // 540.
                        ViewGroup.LayoutParams im_LayoutParams = im.getLayoutParams();
                        im_LayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        im_LayoutParams.height = ratio;
                        im.requestLayout();

                        // The pager itself takes the same height, so the most recently loaded
                        // image sets the pager height for every page.
                        ViewGroup.LayoutParams params = ((ViewPager) container).getLayoutParams();
                        params.height = ratio;
                        ((ViewPager) container).requestLayout();
                        // Tells the pager to refresh its pages after the resize.
                        free_banner_adapter.this.notifyDataSetChanged();
                    }
                }
            });
            im.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(communicator!=null){
                        // position is captured per page, so each page opens the id at its own
                        // index.
                        communicator.shift_to_cashCoupon_info(id.get(position));
                    }
                }
            });

            // Returned as the key that isViewFromObject compares against.
            return im;
        }

        /**
         * Removes the ImageView that instantiateItem returned for this page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }
    }

    /**
     * Pages the coupon banner images from the shared image list, sizing each page and the pager
     * the same way as free_banner_adapter, but with no tap handler.
     */
    public class premium_banner_adapter extends PagerAdapter {

        private ArrayList<String> image_path;
        private ImageView im;
        private win_size_getter wsg;

        public premium_banner_adapter(ArrayList<String> image_path){
            this.image_path = image_path;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return image_path.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // Made again for every page, for the screen width used in the height calculation.
            wsg = new win_size_getter(getActivity());
            im = new ImageView(getActivity());
            im.setScaleType(ImageView.ScaleType.FIT_XY);
            // added first: a picture already in memory is handed to the listener before displayImage returns
            ((ViewPager) container).addView(im,0);
            // Loads with the application's display options; the sizing below runs only once a
            // non-null bitmap arrives.
            ImageLoader.getInstance().displayImage(image_path.get(position),im, ddc.get_image_display(),new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if(loadedImage!=null){
                        // set image size
                        int ratio = (int) Math.ceil((double)loadedImage.getHeight() * (double) wsg.get_screen_width() / (double)loadedImage.getWidth());
                        ViewGroup.LayoutParams im_LayoutParams = im.getLayoutParams();
                        im_LayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        im_LayoutParams.height = ratio;
                        im.requestLayout();

                        // As in the free-app pager, each loaded image resets the whole banner
                        // pager's height.
                        ViewGroup.LayoutParams params = ((ViewPager) container).getLayoutParams();
                        params.height = ratio;
                        ((ViewPager) container).requestLayout();
                        premium_banner_adapter.this.notifyDataSetChanged();
                    }
                }
            });

            // The page's ImageView is also its key for isViewFromObject.
            return im;
        }

        /**
         * Takes the page's ImageView back out of the pager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

    }

    /**
     * Called through the request manager's Communicator and closes the dialog opened in
     * onCreateView. The dialog must already exist, which holds once onCreateView has run.
     */
    @Override
    public void update_screen() {
        progressDialog.dismiss();
    }

    /**
     * Implemented by the host to handle navigation. Each list method is tied to a section-title
     * tap and each id method to an item or page tap; shift_to_individual_recipe also receives the
     * name of the screen the request comes from.
     */
    public interface Communicator{
        void shift_to_coupons_list();
        void shift_to_coupon_info(String id);
        void shift_to_chef_list();
        void shift_to_chef_info(String id);
        void shift_to_tips_list();
        void shift_to_tips_info(String id);
        void shift_to_individual_recipe_list();
        void shift_to_individual_recipe(String id,String from);
        void shift_to_cashCoupon_info(String id);
        void shift_to_free_apps_list();
    }

    /**
     * Must be called before the user can tap any section or item, because most handlers use the
     * communicator without checking for null.
     */
    public void setCommunicator(Communicator communicator) {
        this.communicator = communicator;
    }
}
