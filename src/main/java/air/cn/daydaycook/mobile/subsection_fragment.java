/*
 * Shows one section screen: a search bar above a two-column staggered grid whose header holds a
 * banner, the title and category posters. onCreateView shows a progress dialog, fetches the
 * section info, builds the header from that data, then has feedContent attach a list adapter that
 * loads more items as the grid scrolls. The fetch must finish before headerView is built, because
 * the header reads main_title, image_path and subsection. The adapter's finished callback closes
 * the dialog. Clicks and searches leave the fragment only through the Communicator given to
 * setCommunicator.
 */
package air.cn.daydaycook.mobile;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * Unchecked warnings are suppressed because the response maps are cast straight to typed
 * ArrayLists and Maps.
 */
@SuppressWarnings("unchecked")
public class subsection_fragment extends Fragment implements APIRequest_Manager.Communicator,
        recipe_list_adapter_2cols.OnItemClickListener , recipe_list_adapter_2cols.OnDataLoadingFinishedListener,
        searchBar.OnQueryTextSubmit {

    private StaggeredGridView staggeredGridView;
    private Communicator communicator;
    private recipe_list_adapter_2cols rla2;
    /**
     * this_section_id comes from the arguments and is either a list type keyword ("recipe",
     * "video", "gallery", "member_recipe") or a section id; main_title and section_id are filled
     * from the response by despatch_info.
     */
    private String main_title,this_section_id,section_id;
    private LinearLayout categories_container;
    /**
     * When true, the search bar is hidden.
     */
    private Boolean isSpecial = false;
    private ProgressDialog progressDialog;
    private DayDayCook ddc;
    private win_size_getter wsg;
    /**
     * Starts as an empty list so the header skips the banner if the request fails before
     * despatch_info runs.
     */
    private ArrayList<Map<String, String>> image_path = new ArrayList<Map<String, String>>();
    private ArrayList<Map<String, Object>> subsection = new ArrayList<Map<String, Object>>();
    private DisplayImageOptions options;
    /**
     * Created in onAttach, handed to the adapter, and set back to null once unregistered so it is
     * unregistered at most once.
     */
    private dataDownloadReceiver receiver;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog can't be cancelled by the user; it is closed by OnDataLoadingFinished or by
        // onDestroyView.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading ....... ");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Callers must pass "nextSectionID"; without it this_section_id stays null.
        if (getArguments() != null ){
            this_section_id = getArguments().getString("nextSectionID");
            isSpecial = getArguments().getBoolean("isSpecial");
        }
        ddc = ((DayDayCook) getActivity().getApplicationContext());
        wsg = new win_size_getter(getActivity());
        // Must run before headerView is built, since the header reads main_title, image_path and
        // subsection, which this call sets.
        getSectionInfoContent();

        LinearLayout viewContainer = new LinearLayout(getActivity());
        viewContainer.setOrientation(LinearLayout.VERTICAL);
        viewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // search bar，特別版面時隱藏
        searchBar sb = new searchBar(getActivity(),"video");
        // "en" gets English, "sc" simplified Chinese, and any other language code traditional
        // Chinese.
        sb.setDisplayText(ddc.get_global_language().equals("en")?"Search video":ddc.get_global_language().equals("sc")?"搜索视频":"搜索視頻");
        sb.setOnQueryTextSubmit(this);
        viewContainer.addView(sb);
        if (isSpecial)
            sb.setVisibility(View.GONE);
        headerView view = new headerView(getActivity(),main_title);
        // 寬度確定後才設為兩欄
        staggeredGridView = new StaggeredGridView(getActivity()) {
            // Two columns are set once, on the first size change that gives a nonzero width.
            private boolean columnCountChanged = false;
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
        staggeredGridView.addHeaderView(view);
        staggeredGridView.setBackgroundColor(Color.WHITE);
        // Bottom padding of a third of the screen height, e.g. 600px on a 1800px screen, leaves
        // room for the last items to scroll up.
        staggeredGridView.setPadding(0,0,0,wsg.get_screen_height()/3);
        feedContent();
        viewContainer.addView(staggeredGridView);

        return viewContainer;
    }

    /**
     * Builds the section request URL: the four type keywords are sent as "&section_type=", e.g.
     * "&section_type=video", and anything else as "&section_id=", e.g. "&section_id=123". The
     * result is taken through get() before the method returns.
     */
    private void getSectionInfoContent(){
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        String kind = "&section_id=";
        try {
            if (this_section_id.equals("recipe") || this_section_id.equals("video") || this_section_id.equals("gallery") || this_section_id.equals("member_recipe")) {
                kind = "&section_type=";
            }
            final String url = "http://api.kitchen.example/api/v/.json?" +
                    "target=" + "section" +
                    kind + this_section_id +
                    "&os=" + ddc.get_app_os() +
                    "&language=" + ddc.get_global_language() +
                    "&loading=" + "true" +
                    "&loading=true" +
                    "&app_version=" + ddc.get_app_version();
            // Any failure (request error, a null this_section_id, a missing "data" map) is caught
            // and logged, and the fields keep their earlier values.
            Map<String,Object> result = apiRequest_manager.execute("GET", url).get();
            despatch_info((Map<String, Object>) result.get("data"));
        }catch (Exception e){
            Log.w("Subsection_controller get content",e.toString());
        }

        // The title is pushed only if a communicator was set before onCreateView ran.
        if (main_title != null && communicator != null) {
            communicator.update_section_title(main_title);
        }

    }

    /**
     * String.valueOf turns a missing key into the text "null" rather than a null reference.
     */
    private void despatch_info(Map<String, Object> info){
        section_id = String.valueOf(info.get("section_id"));
        main_title = String.valueOf(info.get("title"));
        image_path = (ArrayList<Map<String, String>>) info.get("images");
        subsection = (ArrayList<Map<String, Object>>) info.get("subsection");
    }

    /**
     * Implemented by the host to handle navigation and title updates requested by this fragment.
     */
    public interface Communicator{
        void update_section_title(String title);
        void transit_to_subbock(String id);
        void transit_to_section(String id,String title);
        void transit_to_search_result(String q,String type);
    } // 連接

    // grid view 的 header
    private class headerView extends LinearLayout{

        private DayDayCook ddc;

        public headerView(Context context,String title){
            super(context);
            ddc = ((DayDayCook) context.getApplicationContext());
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.ddc_app_video_v01, this);

            final RelativeLayout upperBox = (RelativeLayout) findViewById(R.id.upperBox);
            final ImageView imageBanner = (ImageView)findViewById(R.id.imageBanner);
            // The banner is loaded only when image_path has at least one entry.
            if (image_path != null && !image_path.isEmpty()) {
            ImageLoader.getInstance().displayImage(image_path.get(0).get("path"), imageBanner, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // The banner is scaled to the screen width: a 540x300 image on a 1080px-wide
                    // screen gives ratio 2.0, so both the banner and upperBox become 600px high.
                    double ratio = (double) wsg.get_screen_width()/ loadedImage.getWidth();
                    ImageView imageBanner = (ImageView) view.findViewById(R.id.imageBanner);
                    RelativeLayout.LayoutParams imageBanner_LayoutParams = new RelativeLayout.LayoutParams(wsg.get_screen_width(), (int) Math.floor(loadedImage.getHeight()*ratio));
                    imageBanner_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    imageBanner.setLayoutParams(imageBanner_LayoutParams);
                    imageBanner.setScaleType(ImageView.ScaleType.FIT_XY);

                    LinearLayout.LayoutParams upperBox_LayoutParams = (LinearLayout.LayoutParams) upperBox.getLayoutParams();
                    upperBox_LayoutParams.height = (int) Math.floor(loadedImage.getHeight() * ratio);
                    upperBox.requestLayout();
                }
            });
            }

            final TextView main_title = (TextView)findViewById(R.id.main_title);
            main_title.setText(title);
            main_title.setTextSize(16.0f);
            main_title.setTypeface(ddc.getTypeface("MemphisLTStd-Bold_0"));
            main_title.setPadding(10,10,10,10);

            // With subsections, each becomes a clickable poster; with none, the whole categories
            // holder is hidden.
            if (subsection.size()>0){
                categories_container=(LinearLayout)findViewById(R.id.categories_container);
                categories_container.setPadding(5,5,5,5);
                final TextView categories_container_title=(TextView)findViewById(R.id.categories_container_title);
                categories_container_title.setGravity(Gravity.CENTER_VERTICAL);

                if (ddc.get_global_language().equals("en")) {
                    categories_container_title.setText("Categories".toUpperCase());
                }else if(ddc.get_global_language().equals("sc")){
                    categories_container_title.setText("目录");
                }else{
                    categories_container_title.setText("目錄");
                }

                try{
                    categories_container_title.setTextSize(12.0f);
                    Typeface ProximaNova = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNova-Semibold_0.otf");
                    categories_container_title.setTypeface(ProximaNova);
                    categories_container_title.setPadding(5,5,5,5);
                }catch (Exception e){
                    Log.e("control typeface ",e.toString());
                }

                for (Map<String,Object> each_sub : subsection){
                    final String sub_section_id = String.valueOf(each_sub.get("section_id"));
                    final String sub_section_title = String.valueOf(each_sub.get("title"));
                    final String sub_section_desc = String.valueOf(each_sub.get("desc"));
                    final ArrayList<Map<String,String>> sub_section_image = (ArrayList<Map<String,String>>)each_sub.get("image");
                    // Only the first image of each subsection is used as its poster.
                    final String image_path = sub_section_image.get(0).get("path");
                    Poster_with_bottom_title category = new Poster_with_bottom_title(getActivity(),image_path,sub_section_title,new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            communicator.transit_to_section(sub_section_id, sub_section_title);
                        }
                    });
                    category.setPadding(5,5,5,5);
                    categories_container.addView(category);
                }
            }else{
                findViewById(R.id.categoties_holder).setVisibility(View.GONE);
            }

            final RelativeLayout Decorative_title_bar_holder = (RelativeLayout)findViewById(R.id.Decorative_title_bar);
            Decorative_title_bar_holder.addView(new Decorative_title_bar(getActivity(),title));
        }
    }


    @Override
    public void OnListItemClickListener(String section_id,String section_title) {
        communicator.transit_to_subbock(section_id);
    }

    @Override
    public void update_screen() {
    }

    @Override
    public void OnDataLoadingFinished() {
        // The dialog shown in onCreateView is not cancelable, so it stays until the adapter
        // reports that loading has finished or the view is destroyed.
        progressDialog.dismiss();
    }

    @Override
    public void queryTextSubmit(String q, String type) {
        if (communicator != null) {
            this.communicator.transit_to_search_result(q, type);
        }
    }

    public void setCommunicator(Communicator communicator){
        this.communicator = communicator;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        receiver = new dataDownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DAYDAYCOOK_SERVER_DATA_DOWNLOAD");
        activity.registerReceiver(receiver,intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try{
            if(receiver!=null) {
                getActivity().unregisterReceiver(receiver);
                receiver = null;
            }
        }catch (Exception e){
        }
    }

    /**
     * Each type keyword maps to its list kind; any other value is treated as a section id and
     * passed to the adapter with the "section" kind.
     */
    private void feedContent() {
        if (this_section_id.equals("recipe")) {
            rla2 = new recipe_list_adapter_2cols(getActivity(),"recipe_list",receiver);
        } else if (this_section_id.equals("video")) {
            rla2 = new recipe_list_adapter_2cols(getActivity(),"video_list",receiver);
        } else if (this_section_id.equals("gallery")){
            rla2 = new recipe_list_adapter_2cols(getActivity(),"recipe_gallery",receiver);
        } else if (this_section_id.equals("member_recipe")){
            rla2 = new recipe_list_adapter_2cols(getActivity(),"member_recipe_list",receiver);
        } else{
            rla2 = new recipe_list_adapter_2cols(getActivity(),"section",this_section_id,receiver);
        }

        rla2.setOnItemClickListener(this);
        rla2.setOnDataLoadingFinishedListener(this);
        staggeredGridView.setAdapter(rla2);
        staggeredGridView.setFastScrollEnabled(false);
        rla2.notifyDataSetChanged();
        staggeredGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState){
                    case SCROLL_STATE_FLING:
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 捲到底時載入更多
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    rla2.expand_content();
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Closes the dialog if the view is destroyed before loading finishes, so its window does
        // not outlive the view.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver!=null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
