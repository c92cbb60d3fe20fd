/*
 * Shows premium recipes in a fragment holding a TabHost with four tabs, All, Featured, What's Hot
 * and Cuisine, each backed by an empty FrameLayout with a fixed id. onCreateView inflates the
 * layout and schedules setContent half a second later to build the tabs; after that, each tab
 * change swaps a newly built child fragment into that tab's holder. The first three tabs get a
 * one-column StaggeredGridView whose recipe_list_adapter_2cols receives a per-tab key string.
 * Cuisine gets an expandable category list, and a tap on a category replaces it with a result grid
 * for the chosen key. A broadcast receiver registered while attached is handed to every adapter,
 * the progress dialog closes when an adapter reports loading finished or on a timer, and row taps
 * reach the host through Communicator.
 */
package air.cn.daydaycook.mobile;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.etsy.android.grid.StaggeredGridView;

//show the list of premium recipes in tabs: all, featured, what's hot and cuisine
public class premium_recipe_list extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TabHost.OnTabChangeListener, recipe_list_adapter_2cols.OnItemClickListener, recipe_list_adapter_2cols.OnDataLoadingFinishedListener{

	/**
	 * Application object, read for the global language that picks the tab labels.
	 */
	private DayDayCook ddc;

	/**
	 * Inflated root layout; setContent looks up the TabHost inside it.
	 */
	private View view;
	
	private ProgressDialog progressDialog;
    /**
     * Registered in onAttach and unregistered in onDetach. The same instance is passed to every
     * recipe adapter.
     */
    private dataDownloadReceiver receiver;

    /**
     * Points to whichever result grid was created most recently, because each new child fragment
     * overwrites it.
     */
    private StaggeredGridView itemList;

    /**
     * Supplies the screen width that reloadCuisine uses as the left indicator bound.
     */
    private win_size_getter wsg;


    //Communicator
    public interface Communicator {
        /**
         * The host implements this to open a single recipe. It must be set through setCommunicator
         * before a row is tapped, because OnListItemClickListener calls it without a null check.
         */
        void shift_to_individual_recipe(String id, String heading_title);
    }
    private Communicator communicator;



	public static premium_recipe_list newInstance(){
		premium_recipe_list prl = new premium_recipe_list();
        return prl;
	}
	
	
	/**
	 * The receiver listens for the DAYDAYCOOK_SERVER_DATA_DOWNLOAD action for as long as the
	 * fragment is attached.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	
		receiver = new dataDownloadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("DAYDAYCOOK_SERVER_DATA_DOWNLOAD");
		activity.registerReceiver(receiver, intentFilter);

	}
	

	@Override
	public void onDetach() {
		super.onDetach();
		if(receiver!=null){
			getActivity().unregisterReceiver(receiver);
		}
	}

	
	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.progressDialog_message));
		// Not cancelable, so it stays up until OnDataLoadingFinished or the timer in onCreateView
		// dismisses it.
		progressDialog.setCancelable(false);

        wsg = new win_size_getter(getActivity());
		ddc = ((DayDayCook)getActivity().getApplicationContext());
		
		view = inflater.inflate(R.layout.ddc_app_recipe_v01, container, false);

        Handler handler = new Handler();
		// Building the tabs is deferred by 500 ms, and skipped if the fragment is no longer added
		// by then, since setContent needs the activity and the fragment manager.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    setContent();
            }
        }, 500);

        Handler Timeouthandler = new Handler();
        // Dismisses the dialog two seconds after the view is created if it is still showing. This
        // runs only once, so dialogs shown by later tab changes depend on OnDataLoadingFinished.
        Timeouthandler.postDelayed(new Runnable() {
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, 2000);
		
		return view;
	}


	private void setContent(){

        final TabHost tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // The listener is registered before any tab exists. Adding the first tab makes the TabHost
        // select it and call onTabChanged("All"), which loads the All list. setCurrentTab(0)
        // before setup has no tab to select yet.
        tabHost.setOnTabChangedListener(this);
        tabHost.setCurrentTab(0);
        tabHost.setup();

        // Tab tags are the strings compared in onTabChanged and in the touch listener below, so
        // renaming a tag here means changing those comparisons too.
        TabHost.TabSpec tab0 = tabHost.newTabSpec("All");
        // The label follows the global language: "en" gets English, "sc" gets the first Chinese
        // text, and any other value gets the second.
        tab0.setIndicator((
                ddc.get_global_language().equals("en")?
                        "All":
                        ddc.get_global_language().equals("sc")?
                                "所有食谱":
                                "所有食譜"
        ));
        // Each tab's content is an empty FrameLayout whose id becomes the replace target in
        // onTabChanged. Tabs 1 to 3 repeat this pattern with their own holder ids.
        tab0.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                FrameLayout frameLayout = new FrameLayout(getActivity());
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                frameLayout.setId(R.id.tabHostFragmentHolder0);
                return frameLayout;
            }
        });
        tabHost.addTab(tab0);


        TabHost.TabSpec tab1 = tabHost.newTabSpec("Featured");
        tab1.setIndicator((
                ddc.get_global_language().equals("en")?
                        "Featured":
                        ddc.get_global_language().equals("sc")?
                                "精选":
                                "精選"
        ));

        tab1.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                FrameLayout frameLayout = new FrameLayout(getActivity());
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                frameLayout.setId(R.id.tabHostFragmentHolder1);
                return frameLayout;
            }
        });
        tabHost.addTab(tab1);


        TabHost.TabSpec tab2 = tabHost.newTabSpec("What's Hot");
        tab2.setIndicator((
                ddc.get_global_language().equals("en")?
                        "What's Hot":
                        ddc.get_global_language().equals("sc")?
                                "热门推介":
                                "熱門推介"
        ));

        tab2.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                FrameLayout frameLayout = new FrameLayout(getActivity());
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                frameLayout.setId(R.id.tabHostFragmentHolder2);
                return frameLayout;
            }
        });

        tabHost.addTab(tab2);


        TabHost.TabSpec tab3 = tabHost.newTabSpec("Cuisine");
        tab3.setIndicator((
                ddc.get_global_language().equals("en")?
                        "Cuisine":
                        ddc.get_global_language().equals("sc")?
                                "美食":
                                "美食"
        ));

        tab3.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                FrameLayout frameLayout = new FrameLayout(getActivity());
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                frameLayout.setId(R.id.tabHostFragmentHolder3);
                return frameLayout;
            }
        });

        tabHost.addTab(tab3);





        // The touch listener runs on every touch event on each tab, before the TabHost handles the
        // tap, and returns false so normal tab switching still happens. Whenever Cuisine is the
        // current tab at that moment, the cuisine holder is rebuilt. A second tap on Cuisine
        // therefore brings back the category list after a result grid has replaced it.
        for(int i = 0;i < tabHost.getTabWidget().getTabCount();i++)
        {
            View tabView = tabHost.getTabWidget().getChildTabViewAt(i);

            tabView.setBackgroundResource(R.drawable.premium_tab_host_setting);

            tabView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(tabHost.getCurrentTabTag().equals("Cuisine")){
                        reloadCuisine();
                    }
                    return false;
                }
            });
        }
    }


    /**
     * Every visit to a tab builds a new child fragment, so lists are reloaded rather than kept.
     * The All, Featured and What's Hot branches differ only in the adapter key and the holder id.
     * Each shows the dialog first and relies on the adapter calling OnDataLoadingFinished to close
     * it. thisRecipeList captures the outer fragment because, inside the anonymous Fragment, this
     * refers to the child.
     */
    @Override
    public void onTabChanged(String tabId) {
        final premium_recipe_list thisRecipeList = this;

        if(tabId.equals("All")) {
            progressDialog.show();

            Fragment fragment = new Fragment(){
                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                    itemList = new StaggeredGridView(getActivity());
                    itemList.setColumnCount(1);

                    // The key string is the only argument that differs between the tabs' adapters.
                    // The shared receiver is passed in as well.
                    recipe_list_adapter_2cols myAdapter = new recipe_list_adapter_2cols(getActivity(), "premium_recipe_list", receiver);

                    myAdapter.setOnItemClickListener(thisRecipeList);

                    myAdapter.setOnDataLoadingFinishedListener(thisRecipeList);
                    itemList.setAdapter(myAdapter);
                    itemList.setPadding(10, 10, 10, 10);
                    itemList.setBackgroundColor(0xFFFFFFFF);

                    return itemList;
                }
            };

            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.tabHostFragmentHolder0, fragment, "tabHostFragmentHolder0")
                    .commit();
        }

        else if(tabId.equals("Featured")){
            progressDialog.show();

            Fragment fragment = new Fragment(){
                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                    itemList = new StaggeredGridView(getActivity());
                    itemList.setColumnCount(1);

                    recipe_list_adapter_2cols myAdapter = new recipe_list_adapter_2cols(getActivity(), "premium_recipe_list_feature", receiver);

                    myAdapter.setOnItemClickListener(thisRecipeList);
                    myAdapter.setOnDataLoadingFinishedListener(thisRecipeList);

                    itemList.setAdapter(myAdapter);
                    itemList.setPadding(10, 10, 10, 10);
                    itemList.setBackgroundColor(0xFFFFFFFF);

                    return itemList;
                }
            };

            getFragmentManager().beginTransaction().replace(R.id.tabHostFragmentHolder1, fragment, "tabHostFragmentHolder1").commit();
        }

        else if(tabId.equals("What's Hot")){
            progressDialog.show();

            Fragment fragment = new Fragment(){
                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                    itemList = new StaggeredGridView(getActivity());
                    itemList.setColumnCount(1);

                    recipe_list_adapter_2cols myAdapter = new recipe_list_adapter_2cols(getActivity(), "premium_recipe_list_whatshot", receiver);

                    myAdapter.setOnItemClickListener(thisRecipeList);
                    myAdapter.setOnDataLoadingFinishedListener(thisRecipeList);

                    itemList.setAdapter(myAdapter);
                    itemList.setPadding(10, 10, 10, 10);
                    itemList.setBackgroundColor(0xFFFFFFFF);

                    return itemList;
                }
            };

            getFragmentManager().beginTransaction().replace(R.id.tabHostFragmentHolder2, fragment, "tabHostFragmentHolder2").commit();
        }

        else if(tabId.equals("Cuisine")){
            //empty Expandable List View
            //and make a new Expandable List view
            reloadCuisine();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    /**
     * Opens the tapped recipe through the host. The type argument is not used, and the fixed
     * heading key premium_recipe_details is sent instead.
     */
    @Override
    public void OnListItemClickListener(String id, String type) {
        communicator.shift_to_individual_recipe(id, "premium_recipe_details");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    public void setCommunicator(Communicator c){
        this.communicator = c;
    }


    @Override
    public void OnDataLoadingFinished() {
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }



    //show the recipes for the search key chosen in the cuisine list
    private void shiftToResultList(final String searchKey){
        // The grid's adapter closes this dialog through OnDataLoadingFinished. The grid replaces
        // the category list in the Cuisine holder, so the category list returns only through
        // reloadCuisine.
        progressDialog.show();

        Fragment fragment = new Fragment(){
            @Nullable
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                itemList = new StaggeredGridView(getActivity());
                itemList.setColumnCount(1);

                recipe_list_adapter_2cols myAdapter = new recipe_list_adapter_2cols(getActivity(), "premium_recipe_list_cuisine_".concat(searchKey), receiver);

                myAdapter.setOnItemClickListener(premium_recipe_list.this);
                myAdapter.setOnDataLoadingFinishedListener(premium_recipe_list.this);

                itemList.setAdapter(myAdapter);
                itemList.setPadding(10, 10, 10, 10);
                itemList.setBackgroundColor(0xFFFFFFFF);

                return itemList;
            }
        };

        getFragmentManager().beginTransaction().replace(R.id.tabHostFragmentHolder3, fragment).commit();
    }



    private void reloadCuisine(){
        // Builds a new cuisine category list and puts it in the Cuisine holder, replacing either
        // an earlier category list or a result grid.
        Fragment fragment = new Fragment(){
            @Nullable
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                RelativeLayout holder = new RelativeLayout(getActivity());
                holder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                ExpandableListView expandableListView = new ExpandableListView(getActivity());
                // The default arrow is removed, and the indicator bounds start at the screen
                // width.
                expandableListView.setGroupIndicator(null);
                expandableListView.setIndicatorBounds(wsg.get_screen_width(), 0);

                final Expandable_List_Adaptor expandable_list_adaptor = new Expandable_List_Adaptor(getActivity(), "cuisine");
                expandableListView.setAdapter(expandable_list_adaptor);

                expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        // Returning true consumes the click, so a group never collapses or expands
                        // on tap. Tapping a category header opens its results instead, just as
                        // tapping a child does.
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

                // Groups are expanded up front because group taps no longer expand them. This
                // covers only the groups the adapter reports when the view is created.
                for(int i = 0; i < expandable_list_adaptor.getGroupCount(); i++){
                    expandableListView.expandGroup(i);
                }

                holder.setBackgroundColor(0xFFFFFFFF);
                holder.addView(expandableListView);

                return holder;
            }
        };

        getFragmentManager().beginTransaction().replace(R.id.tabHostFragmentHolder3, fragment, "tabHostFragmentHolder3").commit();
    }



}
