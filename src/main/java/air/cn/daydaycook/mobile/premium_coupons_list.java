/*
 * Shows a two-tab coupon screen: a progress dialog covers the view while a delayed setContent
 * builds a TabHost whose tabs each get a FrameLayout holder. onTabChanged then swaps a fresh child
 * Fragment into the holder: a paged staggered grid for all coupons, or a swipe-to-delete list for
 * the user's coupons. Taps reach the hosting screen through Communicator, and a swipe removes a
 * row only after deleteCoupon's server call confirms it. A broadcast receiver is registered in
 * onAttach, unregistered in onDetach, and handed to the grid adapter.
 */
package air.cn.daydaycook.mobile;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.etsy.android.grid.StaggeredGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class premium_coupons_list extends android.app.Fragment
    implements TabHost.OnTabChangeListener, recipe_list_adapter_2cols.OnItemClickListener, recipe_list_adapter_2cols.OnDataLoadingFinishedListener {
    private DayDayCook ddc;
    private win_size_getter wsg;
    private ProgressDialog progressDialog;
    /**
     * Created and registered in onAttach, then passed to each all-coupons grid adapter, so it
     * exists only while the fragment is attached.
     */
    private dataDownloadReceiver receiver;
    private View view;
    /**
     * Set through setCommunicator; click handlers in the all-coupons grid call it without a null
     * check, while the my-coupons list checks it first.
     */
    private Communicator communicator;

    public interface Communicator {
        public void shift_to_coupon_info(String couponID);
        public void shift_to_cashCoupon_info(String couponID);
    }

    public static premium_coupons_list newInstance() {
        premium_coupons_list pcl = new premium_coupons_list();
        return pcl;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Registered against the host activity rather than the fragment, so onDetach must
        // unregister it through getActivity().
        receiver = new dataDownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DAYDAYCOOK_SERVER_DATA_DOWNLOAD");
        activity.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        /*
            unregister broadcast receiver
         */
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
            show progress dialog before data is ready
         */
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.progressDialog_message));
        // Not cancelable, so the user cannot dismiss it; it closes through OnDataLoadingFinished
        // or the two-second timeout below.
        progressDialog.setCancelable(false);
        progressDialog.show();

        ddc = (DayDayCook) getActivity().getApplicationContext();
        wsg = new win_size_getter(getActivity());

        view = inflater.inflate(R.layout.tab_host_fragment, null);

        Handler handler = new Handler();
        // Builds the tabs 500 ms later instead of at once; the isAdded check skips setContent if
        // the fragment was detached during that delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    setContent();
            }
        }, 500);

        /*
            If nothing return, dismiss progress bar after 2s
            In case of network issue
         */
        Handler TimeOuthandler = new Handler();
        TimeOuthandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Dismisses only if still showing, since OnDataLoadingFinished may already have
                // closed it.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }, 2*1000); //dismiss progress dialog after 2s

        return view;
    }

    private void setContent(){
        final TabHost tabHost = (TabHost) view.findViewById(R.id.tabHost);
        // The listener is attached before any addTab, so the first addTab, which makes its tab
        // current, already fires onTabChanged("All Coupons") and fills holder 0 with no user tap.
        tabHost.setOnTabChangedListener(this);
        // TabHost requires setup() before tabs are added when it is inflated from a layout rather
        // than hosted by a TabActivity.
        tabHost.setup();

        // This tag must match the string compared in onTabChanged; the indicator label is separate
        // and may be translated.
        TabHost.TabSpec all_coupons_tab = tabHost.newTabSpec("All Coupons");
        // Language code "en" gives the English label, "sc" gives the second label, and any other
        // code, including an unknown one, falls through to the third.
        all_coupons_tab.setIndicator(
            ddc.get_global_language().equals("en") ? "All Coupons" :
                ddc.get_global_language().equals("sc") ? "所有优惠" :
                    "所有優惠");
        // The factory only supplies an empty FrameLayout with a fixed id; onTabChanged later
        // replaces that id's content with a child Fragment.
        all_coupons_tab.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                FrameLayout tabHostFragmentHolder0 = new FrameLayout(getActivity());
                tabHostFragmentHolder0.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tabHostFragmentHolder0.setId(R.id.tabHostFragmentHolder0);

                return tabHostFragmentHolder0;
            }
        });
        tabHost.addTab(all_coupons_tab);

        TabHost.TabSpec amy_coupons_tab = tabHost.newTabSpec("My Coupons");
        amy_coupons_tab.setIndicator(
                ddc.get_global_language().equals("en") ? "My Coupons" :
                ddc.get_global_language().equals("sc") ? "我的优惠" :
                        "我的優惠");
        amy_coupons_tab.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                FrameLayout tabHostFragmentHolder1 = new FrameLayout(getActivity());
                tabHostFragmentHolder1.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tabHostFragmentHolder1.setId(R.id.tabHostFragmentHolder1);

                return tabHostFragmentHolder1;
            }
        });
        tabHost.addTab(amy_coupons_tab);

        /*
            Set tabs' background
        */
        TabWidget widget = tabHost.getTabWidget();
        // Runs after both addTab calls, so the loop covers exactly the two tab views.
        for (int i = 0; i < widget.getTabCount(); i++){
            View v = widget.getChildTabViewAt(i);
            v.setBackgroundResource(R.drawable.premium_tab_host_setting);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // Tags other than the two checked here leave the holders unchanged; each valid switch
        // builds a new Fragment and adapter, so list state is rebuilt on every tab change.
        if (tabId.equals("All Coupons")) {
            Fragment fragment = new Fragment() {
                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                    StaggeredGridView sgv = new StaggeredGridView(getActivity());
                    // One column even though the adapter is the two-column recipe adapter.
                    sgv.setColumnCount(1);
                    sgv.setBackgroundColor(Color.WHITE);

                    // The adapter is keyed by the listing name "premium_coupon_listing" and
                    // receives the shared broadcast receiver.
                    final recipe_list_adapter_2cols rla2 = new recipe_list_adapter_2cols(getActivity(), "premium_coupon_listing", receiver);
                    rla2.setOnItemClickListener(premium_coupons_list.this);
                    sgv.setAdapter(rla2);

                    sgv.setFastScrollEnabled(false);
                    sgv.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            // Image loading pauses while a finger drags the list and resumes when
                            // scrolling stops; a fling hits the default branch and keeps the
                            // current state.
                            switch (scrollState) {
                                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                    ImageLoader.getInstance().resume();
                                    break;
                                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                    ImageLoader.getInstance().pause();
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // Requests the next page once the last visible row reaches the end,
                            // for example first 8 plus 4 visible is at least 12 total rows, and
                            // only while the adapter reports more content.
                            if ((firstVisibleItem + visibleItemCount) >= (totalItemCount + 0) && rla2.stillHaveContent())
                                rla2.expand_content();
                        }
                    });

                    return sgv;
                }
            };
            // Targets the holder id created by the first tab's content factory; that view must
            // already be in the hierarchy when the transaction runs.
            getFragmentManager().beginTransaction().replace(R.id.tabHostFragmentHolder0, fragment).commit();
        }
        else if (tabId.equals("My Coupons")) {
            Fragment fragment = new Fragment() {
                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                    /*
                        use listview
                     */
                    ListView listView = new ListView(getActivity());
                    final premium_myCouponsListing pm = new premium_myCouponsListing(getActivity());
                    listView.setAdapter(pm);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // An id of -1 marks a blank placeholder row, so taps on it do nothing;
                            // otherwise the long id is narrowed to int before being passed on, for
                            // example 42 becomes "42".
                            if (communicator != null && pm.getItemId(position) != -1) //ignore invalid result -1
                                communicator.shift_to_coupon_info(String.valueOf((int) pm.getItemId(position))); //visit restaurant coupon
                        }
                    });

                    listView.setOnTouchListener(new SwipeDismissListViewTouchListener(listView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
                        //override canDismiss(), return false if the item from listview shouldn't be able to be deleted.
                        @Override
                        public boolean canDismiss(int position) {
                            // Placeholder rows with id -1 cannot be swiped away; every other row
                            // can.
                            if ((pm.getItemId(position)) != -1) { //-1 for blank blocks from _myCouponsListing, not able to be deleted
                                return true;
                            }
                            else
                                return false;
                        }

                        @Override
                        public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                            // Positions arrive highest first, so removing one row does not shift
                            // the indices still to be handled; each row is removed locally only if
                            // the server deletion returned true.
                            for (int pos : reverseSortedPositions) {
                                if (deleteCoupon(String.valueOf(pm.getItemId(pos)))) //delete server DB first, if fail, don't delete data from listView
                                    pm.remove(pos);
                            }
                            // Called once after the loop, so the list redraws a single time even
                            // when several rows were dismissed together.
                            pm.notifyDataSetChanged();
                        }
                    }));

                    return listView;
                }
            };
            getFragmentManager().beginTransaction().replace(R.id.tabHostFragmentHolder1, fragment).commit();
        }
    }

    @Override
    public void OnListItemClickListener(String id, String urlKey) {
        /*
            If object is "restaurant_coupon", then get couponID into function `shift_to_coupon_info`
            If object is "cash_coupon", then get cashCoupon CODE into function `shift_to_cashCoupon_info`
         */
        if (urlKey.equals("restaurant_coupon"))
            communicator.shift_to_coupon_info(id);
        else if (urlKey.equals("cash_coupon"))
            communicator.shift_to_cashCoupon_info(id);
    }

    @Override
    public void OnDataLoadingFinished() {
        if (progressDialog.isShowing())
            progressDialog.dismiss(); //dismiss the dialog
    }

    public void setCommunicator(Communicator obj){
        this.communicator = obj;
    }

    /**
     * Blocks the calling thread on the request's get() and returns true only when the response's
     * data map has a status that equals "removed" ignoring case, so "Removed" counts.
     */
    private Boolean deleteCoupon(String ID){/*May cause screen jamming*/
        Boolean b;
        String url = "http://api.server.example/api/v/.json?target=remove_my_coupon" +
            "&coupon_id=".concat(ID) +
            "&user_id=".concat(ddc.get_userID()) + "&password=".concat(ddc.get_password()) +
            "&language=".concat(ddc.get_global_language()) + "&app_version=".concat(ddc.get_app_version()) +
            "&os=".concat(ddc.get_app_os());

        try {
            APIRequest_Manager arq = new APIRequest_Manager();
            Map<String, Map<String, String>> result = (Map) arq.execute("GET", url).get();

            Map<String, String> data = result.get("data");
            if (data.get("status").toLowerCase().equals("removed")){
                b = true;
            }
            else {
                b = false;
            }
        }
        catch (Exception e){
            b = false;
            Log.e("Delete Coupon API Error   ", e.toString());
        }

        return b;
    }
}
