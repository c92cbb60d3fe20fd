/*
 * Shows premium chef listings in three tabs: Featured, What's Hot and District. Each tab's content
 * is an empty FrameLayout with a fixed id, and a child fragment is swapped into it. onCreateView
 * shows a blocking progress dialog and builds the tabs 500 ms later. Featured and What's Hot show
 * a one-column grid fed by recipe_list_adapter_2cols with a listing key, and the adapter reports
 * item clicks and load completion back to this fragment. District shows an expandable list, and
 * clicking a group or child replaces the list with that key's listing. A broadcast receiver
 * registered in onAttach is handed to every adapter.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.etsy.android.grid.StaggeredGridView;

/**
 * Implementing the adapter listeners lets the anonymous child fragments route clicks and load
 * completion back to this one instance through premium_chef_list.this.
 */
public class premium_chef_list extends Fragment implements TabHost.OnTabChangeListener
                                                            , recipe_list_adapter_2cols.OnItemClickListener
                                                            , recipe_list_adapter_2cols.OnDataLoadingFinishedListener {
    /**
     * The application object, read only for its global language code to pick tab labels.
     */
    private DayDayCook ddc;
    private View view;
    private TabHost tabHost;
    private Communicator communicator;
    private ProgressDialog progressDialog;
    /**
     * Created and registered in onAttach and passed to every adapter, so it is null until the
     * fragment is attached.
     */
    private dataDownloadReceiver receiver;
    private win_size_getter wsg;
    /**
     * Holds only the delayed setContent call, which onDestroyView removes so the tabs are not
     * built for a destroyed view.
     */
    private Handler handler;
    /**
     * No arguments are set, so setCommunicator must be called before any listing item is clicked,
     * since OnListItemClickListener calls the communicator directly.
     */
    public static premium_chef_list newInstance() {
        premium_chef_list pcl = new premium_chef_list();
        return pcl;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public void onTabChanged(String tabId) {
        // Every tab switch shows the dialog. OnDataLoadingFinished, reloadDistrict or the 2-second
        // timeout later hides it.
        progressDialog.show();
        // These ids are the tab tags from setContent, not the translated indicator text, so the
        // comparison works in every language.
        if (tabId.equals("Featured")) {
            Fragment featured_fragment = new Fragment() {
                recipe_list_adapter_2cols rla2;
                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                    StaggeredGridView sgv = new StaggeredGridView(getActivity());
                    sgv.setColumnCount(1);
                    rla2 = new recipe_list_adapter_2cols(getActivity(), "premium_chef_listing_feature", receiver);
                    rla2.setOnItemClickListener(premium_chef_list.this);
                    rla2.setOnDataLoadingFinishedListener(premium_chef_list.this);
                    sgv.setAdapter(rla2);
                    sgv.setBackgroundColor(Color.WHITE);
                    return sgv;
                }
            };
            // The target FrameLayout exists only after setContent has added the tab, because the
            // tab's content factory creates it with this id.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.tabHostFragmentHolder0, featured_fragment, "tabHostFragmentHolder0")
                    .commit();
        } else
        if (tabId.equals("What's Hot")) {
            Fragment whatshot_fragment = new Fragment() {
                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                    StaggeredGridView sgv = new StaggeredGridView(getActivity());
                    sgv.setColumnCount(1);
                    recipe_list_adapter_2cols rla2 = new recipe_list_adapter_2cols(getActivity(), "premium_chef_listing_whatshot", receiver);
                    rla2.setOnItemClickListener(premium_chef_list.this);
                    rla2.setOnDataLoadingFinishedListener(premium_chef_list.this);
                    sgv.setAdapter(rla2);
                    sgv.setBackgroundColor(Color.WHITE);
                    return sgv;
                }
            };
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.tabHostFragmentHolder1, whatshot_fragment, "tabHostFragmentHolder1")
                    .commit();
        } else
        if (tabId.equals("District")) {
            // District uses an expandable list of keys rather than a grid, built in
            // reloadDistrict.
            reloadDistrict();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog is created first because onTabChanged and the adapter callbacks use it
        // without a null check.
        progressDialog = new ProgressDialog( getActivity());
        progressDialog.setMessage(getString(R.string.progressDialog_message));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The application context must be a DayDayCook instance, or this cast throws.
        ddc = (DayDayCook) getActivity().getApplicationContext();
        wsg = new win_size_getter(getActivity());
        view = inflater.inflate(R.layout.tab_host_fragment, container, false);
        handler = new Handler();
        // The tabs are built 500 ms after the view is returned. Until then tabHost is null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setContent();
            }
        }, 500);
        // Hides the dialog after 2000 ms even if no adapter has reported finishing, so a slow or
        // failed load cannot block the screen for longer.
        Handler Timeouthandler = new Handler();
        Timeouthandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, 2000);

        return view;
    }
    private void setContent() {
        // The listener is set before addTab. TabHost selects the first tab it adds, so adding
        // Featured already fires onTabChanged("Featured") and loads its grid.
        tabHost = (TabHost) view.findViewById(R.id.tabHost);
        tabHost.setOnTabChangedListener(this);

        // setup() is required before addTab when the TabHost is found by id rather than hosted by
        // a TabActivity.
        tabHost.setup();

        TabHost.TabSpec master_chef_featured_tab = tabHost.newTabSpec("Featured");
        // "en" gives the English label and "sc" the first Chinese label. Any other code, or none
        // matching, gives the second Chinese label.
        master_chef_featured_tab.setIndicator(ddc.get_global_language().equals("en")? "Featured" : (ddc.get_global_language().equals("sc")?"精选":"精選"));
        // The factory only makes a full-size FrameLayout holder with a known id, and onTabChanged
        // fills it with a fragment.
        master_chef_featured_tab.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String s) {
                FrameLayout tabHostFragmentHolder0 = new FrameLayout(getActivity());
                tabHostFragmentHolder0.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                tabHostFragmentHolder0.setId(R.id.tabHostFragmentHolder0);
                return tabHostFragmentHolder0;
            }
        });
        tabHost.addTab(master_chef_featured_tab);

        TabHost.TabSpec master_chef_whats_hot_tab = tabHost.newTabSpec("What's Hot");
        master_chef_whats_hot_tab.setIndicator(ddc.get_global_language().equals("en")? "What\'s Hot" : (ddc.get_global_language().equals("sc")?"人气":"人氣"));
        master_chef_whats_hot_tab.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String s) {
                FrameLayout tabHostFragmentHolder1 = new FrameLayout(getActivity());
                tabHostFragmentHolder1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                tabHostFragmentHolder1.setId(R.id.tabHostFragmentHolder1);
                return tabHostFragmentHolder1;
            }
        });
        tabHost.addTab(master_chef_whats_hot_tab);

        TabHost.TabSpec master_chef_district_tab = tabHost.newTabSpec("District");
        master_chef_district_tab.setIndicator(ddc.get_global_language().equals("en")? "District" : (ddc.get_global_language().equals("sc")?"地区":"地區"));
        master_chef_district_tab.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String s) {
                FrameLayout tabHostFragmentHolder2 = new FrameLayout(getActivity());
                tabHostFragmentHolder2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                tabHostFragmentHolder2.setId(R.id.tabHostFragmentHolder2);
                return tabHostFragmentHolder2;
            }
        });
        tabHost.addTab(master_chef_district_tab);
        // Styles every tab view and adds a touch hook to each.
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            View tabView = tabHost.getTabWidget().getChildTabViewAt(i);
            tabView.setBackgroundResource(R.drawable.premium_tab_host_setting);
            tabView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Reads the current tab at touch time, so touching any tab while District is
                    // showing rebuilds the district list. This takes a result list opened by
                    // shiftToResultList back to the key list. It runs for each touch event
                    // delivered, such as both down and up.
                    if (tabHost.getCurrentTabTag().toLowerCase().equals("district")) {
                        reloadDistrict();
                    }
                    // Returning false leaves the touch unconsumed, so normal tab selection still
                    // happens.
                    return false;
                }
            });
        }
    }
    /**
     * Implemented by the host to open a chef's info screen for a given id.
     */
    public interface Communicator {
        public void shift_to_chef_info(String user_id);
    }
    public void setCommunicator(Communicator communicator) {
        this.communicator = communicator;
    }
    @Override
    public void OnListItemClickListener(String id, String domain) {
                // The domain argument is ignored. Only the item id is passed on as user_id.
                communicator.shift_to_chef_info(id);
    }
    @Override
    public void OnDataLoadingFinished() {
        // The isShowing check makes repeated calls harmless, since several adapters and the
        // timeout may all try to dismiss.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Rebuilds the District holder with an expandable list of keys. The dialog is dismissed right
     * after committing because this list's loading is not reported back.
     */
    private void reloadDistrict(){
        Fragment fragment = new Fragment() {
            @Nullable
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                //holder
                RelativeLayout holder = new RelativeLayout(getActivity());
                holder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ExpandableListView expandableListView = new ExpandableListView(getActivity());
                // Removes the expand arrow and pushes its bounds to the screen width so none is
                // drawn.
                expandableListView.setGroupIndicator(null);
                expandableListView.setIndicatorBounds(wsg.get_screen_width(),0);
                final Expandable_List_Adaptor expandable_list_adaptor = new Expandable_List_Adaptor(getActivity(), "district");
                expandableListView.setAdapter(expandable_list_adaptor);
                expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        // Returning true consumes the click, so the group does not collapse and
                        // instead opens the listing for the group's key.
                        shiftToResultList(expandable_list_adaptor.getGroupKey(groupPosition));
                        return true;
                    }
                });
                expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        shiftToResultList(expandable_list_adaptor.getChildKey(groupPosition, childPosition));
                        return true;
                    }
                });
                // Expands every group the adapter reports when the view is created, so all child
                // keys are visible at once.
                int groupCount = expandable_list_adaptor.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    expandableListView.expandGroup(i);
                }

                holder.setBackgroundColor(Color.WHITE);
                holder.addView(expandableListView);
                return holder;
            }
        };
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.tabHostFragmentHolder2, fragment, "tabHostFragmentHolder2")
                .commit();
        progressDialog.dismiss();
    }
    /**
     * searchKey is final because the anonymous fragment captures it.
     */
    private void shiftToResultList(final String searchKey) {
        progressDialog.show();
        Fragment fragment = new Fragment() {
            @Nullable
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                StaggeredGridView itemList = new StaggeredGridView(getActivity());
                itemList.setColumnCount(1);
                // The key is appended to the listing name, so key "k1" gives
                // "premium_chef_listing_district_k1".
                recipe_list_adapter_2cols myAdapter = new recipe_list_adapter_2cols(getActivity(), "premium_chef_listing_district_".concat(searchKey), receiver);
                myAdapter.setOnItemClickListener(premium_chef_list.this);
                myAdapter.setOnDataLoadingFinishedListener(premium_chef_list.this);
                itemList.setAdapter(myAdapter);
                itemList.setPadding(10, 10, 10, 10);
                itemList.setBackgroundColor(Color.WHITE);
                return itemList;
            }
        };
        // Replaces the key list in the same holder without a back-stack entry. The district touch
        // hook is what returns to the list.
        getFragmentManager().beginTransaction().replace(R.id.tabHostFragmentHolder2,  fragment).commit();
    }
    @Override
    public void onDestroyView() {
        // Passing null removes every pending callback on this handler, which here is only
        // setContent.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A fresh receiver is made on each attach and listens only for the
        // "DAYDAYCOOK_SERVER_DATA_DOWNLOAD" action.
        receiver = new dataDownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DAYDAYCOOK_SERVER_DATA_DOWNLOAD");
        activity.registerReceiver(receiver, intentFilter);
    }
}
