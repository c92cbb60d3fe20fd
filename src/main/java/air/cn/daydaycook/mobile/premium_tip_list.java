/*
 * Shows premium tips in a two-column staggered grid and passes taps up to a host-supplied
 * Communicator. onAttach registers a broadcast receiver for the "DAYDAYCOOK_SERVER_DATA_DOWNLOAD"
 * action, and onDetach unregisters it. onCreateView runs after onAttach, so that same receiver
 * already exists when it is handed to the grid adapter along with the "premium_tips" list type.
 * The host supplies the Communicator through setCommunicator before items are tapped.
 */
package air.cn.daydaycook.mobile;

import android.app.Activity;
import android.app.Fragment;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.etsy.android.grid.StaggeredGridView;

public class premium_tip_list extends Fragment implements recipe_list_adapter_2cols.OnItemClickListener {
    private DayDayCook ddc;
    private Communicator communicator;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
    }

    public static premium_tip_list newInstance() {
        premium_tip_list ptl = new premium_tip_list();
        return  ptl;
    }

    private StaggeredGridView itemList;
    private dataDownloadReceiver receiver;
    private win_size_getter wsg;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here rather than in onCreateView so one instance is registered with the
        // activity, shared with the adapter, and unregistered in onDetach.
        receiver = new dataDownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DAYDAYCOOK_SERVER_DATA_DOWNLOAD");
        activity.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(receiver!=null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ddc = (DayDayCook) getActivity().getApplicationContext();


        itemList = new StaggeredGridView(getActivity());
        itemList.setColumnCount(2);
        // The adapter receives the fragment's receiver instead of creating its own.
        recipe_list_adapter_2cols myAdapter = new recipe_list_adapter_2cols(getActivity(),"premium_tips", receiver);
        myAdapter.setOnItemClickListener(this);
        itemList.setAdapter(myAdapter);
        itemList.setBackgroundColor(Color.WHITE);
        itemList.setPadding(10, 10, 10, 10);

        return  itemList;
    }

    public void setCommunicator(Communicator communicator) {
        this.communicator = communicator;
    }
    public interface Communicator {
        public void shift_to_tips_info(String tip_id);
    }


    @Override
    public void OnListItemClickListener(String this_id, String type) {
        communicator.shift_to_tips_info(this_id);
    }
}
