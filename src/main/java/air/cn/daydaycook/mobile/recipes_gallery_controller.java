/*
 * Shows a searchable recipe gallery as a one-column staggered grid that loads more entries as the
 * user nears the end. A broadcast receiver for the "DAYDAYCOOK_SERVER_DATA_DOWNLOAD" action is
 * registered in onAttach and handed to the list adapter, and it is unregistered in whichever
 * teardown callback runs first. The adapter reports item taps and the end of loading back to this
 * fragment, and that ends the progress dialog. Search submissions, share taps and item taps are
 * passed to the host through the Communicator, and each call is skipped when no Communicator is
 * set.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.etsy.android.grid.StaggeredGridView;

public class recipes_gallery_controller extends Fragment implements APIRequest_Manager.Communicator,
        recipe_list_adapter_2cols.OnItemClickListener,recipe_list_adapter_2cols.OnDataLoadingFinishedListener,searchBar.OnQueryTextSubmit{
    private recipe_list_adapter_2cols rla2;
    private Handler dataLoadingDalayHandler;
    private dataDownloadReceiver receiver;
    private Communicator communicator;
    private ProgressDialog progressDialog;
    public interface Communicator{
        public void switch_to_gallery_inner(String recipe_id);
        public void popShare();
        void switch_to_search_result(String keyword,String search_type);
    }
    private StaggeredGridView staggeredGridView;
    public recipes_gallery_controller newInstance(){
        recipes_gallery_controller rgc = new recipes_gallery_controller();
    return rgc;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Not cancellable, so it stays on screen until the adapter calls OnDataLoadingFinished.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading");
        progressDialog.show();

        DayDayCook ddc = (DayDayCook)getActivity().getApplicationContext();
        win_size_getter wsg = new win_size_getter(getActivity());
        LinearLayout viewContainer = new LinearLayout(getActivity());
        viewContainer.setOrientation(LinearLayout.VERTICAL);
        viewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        searchBar sb = new searchBar(getActivity(),"gallery");
        sb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        sb.setDisplayText(ddc.get_global_language().equals("en") ? "Search gallery" : ddc.get_global_language().equals("sc") ? "搜索照片" : "搜索照片");
        sb.setOnQueryTextSubmit(this);
        viewContainer.addView(sb);

        staggeredGridView = new StaggeredGridView(getActivity());
        staggeredGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        staggeredGridView.setBackgroundColor(Color.WHITE);
        // Bottom padding of a fifth of the screen width (216 pixels on a 1080-pixel screen) keeps
        // the last rows clear of anything drawn over the bottom edge.
        staggeredGridView.setPadding(0, 0, 0, wsg.get_screen_width() / 5);
        staggeredGridView.setColumnCount(1);
        staggeredGridView.setAdapter(rla2);

        // Must run after staggeredGridView is created, because it attaches the new adapter and
        // scroll listener to the grid.
        feedContent();

        viewContainer.addView(staggeredGridView);
    return viewContainer;}

    @Override
    public void update_screen() {}

    @Override
    public void OnListItemClickListener(String id,String type){
        // Any type containing "share", in any letter case, opens the share action; every other
        // type opens the entry with the given id.
        if(type.toLowerCase().contains("share")){
            if(communicator != null) communicator.popShare();
        }
        else if(communicator != null)
            communicator.switch_to_gallery_inner(id);
    }

    public void setCommunicator(Communicator communicator){
        this.communicator = communicator;
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Both teardown callbacks do the same work; the null check and reset let whichever runs
        // second skip unregistering a receiver that is already gone.
        if(receiver != null){
            getActivity().unregisterReceiver(receiver);
            receiver = null;
    }}

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(receiver != null){
            getActivity().unregisterReceiver(receiver);
            receiver = null;
    }}

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the receiver exists by the time feedContent passes
        // it to the adapter.
        receiver = new dataDownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DAYDAYCOOK_SERVER_DATA_DOWNLOAD");
        activity.registerReceiver(receiver, intentFilter);}

    @Override
    public void OnDataLoadingFinished() {
    progressDialog.dismiss();}

    @Override
    public void queryTextSubmit(String queryText,String search_type) {
    if(communicator != null) communicator.switch_to_search_result(queryText,search_type);}

    private void feedContent(){
        //set up the adapter
        rla2 = new recipe_list_adapter_2cols(getActivity(),"recipe_gallery",receiver);
        rla2.setOnItemClickListener(this);
        rla2.setOnDataLoadingFinishedListener(this);
        rla2.notifyDataSetChanged();

        //set up the adapter
        staggeredGridView.setAdapter(rla2);
        staggeredGridView.setFastScrollEnabled(false);
        staggeredGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;}}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more when the last visible position reaches the item count. For example,
                // first 10 with 6 visible out of 16 gives 16 >= 16. This check runs on every
                // scroll callback while the end is in view, so expand_content can be called
                // repeatedly.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    rla2.expand_content();}
        }});
}}
