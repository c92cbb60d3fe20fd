/*
 * Builds the meal planner screen: a horizontal strip of preset meal plans above a "Meal Design"
 * form with one number picker per dish type and a search button. onCreateView shows a blocking
 * progress dialog, fetches the preset and dish-type lists into two shared fields, and returns an
 * empty scroll view. The two sections are added only when update_screen runs, which reads those
 * lists and then dismisses the dialog. Both user actions report back through the Communicator: a
 * preset tap sends its id with a null list, and a search sends -1 with the picker values.
 */
package air.cn.daydaycook.mobile;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Registered with APIRequest_Manager as its Communicator, so update_screen is the point where the
 * loaded data becomes views.
 */
public class recipe_meal_planner_controller extends Fragment implements APIRequest_Manager.Communicator{
    private win_size_getter wsg;
    private imageScroller image_scroller;
    private LinearLayout view_container,mealDesignContainer;
    /**
     * Filled by getContent and read by UpperContentConstruct, so its entries must be in place
     * before update_screen builds the views.
     */
    private ArrayList<Map<String,String>> preset_item = new ArrayList<>();
    /**
     * Each entry needs both "dish_type_name" and "dish_type_id" to produce a picker; entries
     * missing either are skipped in LowerContentConstruct.
     */
    private ArrayList<Map<String,String>> dish_type = new ArrayList<>();
    private ProgressDialog progressDialog;
    private DayDayCook ddc;
    /**
     * Assigned only through setCommunicator; the search button checks it for null, but the preset
     * strip's click handler calls it directly.
     */
    private Communicator communicator;
    private ScrollView scrollView;
    public interface Communicator{
        void switch_to_meal_planner_result(int preset_id , ArrayList<String> request_string);
    }
    public static recipe_meal_planner_controller newInstance(){
        recipe_meal_planner_controller rmpc = new recipe_meal_planner_controller();
    return rmpc;}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        wsg = new win_size_getter(getActivity());
        ddc = (DayDayCook)getActivity().getApplicationContext();
        // The dialog cannot be cancelled by the user, so it stays up until update_screen dismisses
        // it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.progressDialog_message));
        progressDialog.setCancelable(false);
        progressDialog.show();
        //use main thread to get content
        getContent();
        scrollView = new ScrollView(getActivity()){
            @Override
            protected boolean overScrollBy(int deltaX, int deltaY,
                                           int scrollX, int scrollY,
                                           int scrollRangeX, int scrollRangeY,
                                           int maxOverScrollX, int maxOverScrollY,
                                           boolean isTouchEvent) {
                // Only the vertical overscroll limit is replaced, set to a third of the screen
                // width, so a 1080-pixel-wide screen allows 360 pixels of bounce past either end.
                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, wsg.get_screen_width() / 3, isTouchEvent);
        }};
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        view_container = new LinearLayout(getActivity());
        view_container.setBackgroundColor(Color.WHITE);
        view_container.setOrientation(LinearLayout.VERTICAL);
        // WRAP_CONTENT height lets the column grow with both sections so the ScrollView has
        // something to scroll.
        view_container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
        scrollView.addView(view_container);
    return scrollView;}

    private void UpperContentConstruct(){
        RelativeLayout UpperContentContainer = new RelativeLayout(getActivity());
        // Integer division happens first, so a 1080-pixel width gives 1080 / 5 = 216, then 216 * 2
        // = 432 pixels of height.
        LinearLayout.LayoutParams UpperContentContainer_LayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,wsg.get_screen_width() / 5 * 2);
        UpperContentContainer.setLayoutParams(UpperContentContainer_LayoutParams);
        UpperContentContainer.setBackgroundColor(0xfff8f8f6);

        LinearLayout presetPlannersContainer = new LinearLayout(getActivity());
        presetPlannersContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams presetPlannersContainer_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        presetPlannersContainer_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        presetPlannersContainer.setLayoutParams(presetPlannersContainer_LayoutParams);

        TextView upperTitle = new TextView(getActivity());
        // Each label chooses English for "en", simplified Chinese for "sc", and traditional
        // Chinese for any other language value.
        upperTitle.setText(ddc.get_global_language().equals("en") ? "－ PRESET MEAL PLANNERS －" : ddc.get_global_language().equals("sc") ? "－ 预 定 餐 单 －" : "－  預 定 餐 單 －");
        upperTitle.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams upperTitle_LayoutParamsnew = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        upperTitle_LayoutParamsnew.setMargins(0,10,0,10);
        upperTitle.setLayoutParams(upperTitle_LayoutParamsnew);

        image_scroller = new imageScroller(getActivity(),preset_item);
        image_scroller.setOnItemClickListener(new imageScroller.OnItemClickListener() {
            @Override
            public void OnItemClick(int itemID) {
                // A preset tap passes the preset's id and a null list, which the receiver tells
                // apart from a custom search that passes -1 instead.
                communicator.switch_to_meal_planner_result(itemID,null);
        }});
        image_scroller.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        presetPlannersContainer.addView(upperTitle);
        presetPlannersContainer.addView(image_scroller);
        presetPlannersContainer.setPadding(10,10,10,10);
        UpperContentContainer.addView(presetPlannersContainer);
        view_container.addView(UpperContentContainer);}

    private void LowerContentConstruct(){
        mealDesignContainer = new LinearLayout(getActivity());
        mealDesignContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams  mealDesignContainer_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        mealDesignContainer.setLayoutParams(mealDesignContainer_LayoutParams);

        Decorative_title_bar dtb = new Decorative_title_bar(getActivity(),ddc.get_global_language().equals("en") ? "Meal Design" : ddc.get_global_language().equals("sc") ? "膳食设计" : "膳食設計");
        dtb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        dtb.setGravity(Gravity.CENTER);
        dtb.setPadding(10,10,10,10);
        mealDesignContainer.addView(dtb);

        // Pickers are added in dish_type order, and getAllValue later reads them back in the same
        // order.
        for(Map<String,String>eachType : dish_type){
            if(eachType.get("dish_type_name") != null && eachType.get("dish_type_id") != null){
            NumberPicker_Horizonal_titleLeft_pickerRight packer = new NumberPicker_Horizonal_titleLeft_pickerRight(getActivity(),eachType.get("dish_type_name"),eachType.get("dish_type_id"));
            packer.setGravity(Gravity.CENTER);
            packer.setPadding(10,10,10,10);
            mealDesignContainer.addView(packer);}
        }

        Button searchButton = new Button(getActivity());
        searchButton.setBackgroundResource(R.drawable.comment_button_layout_recipe);
        searchButton.setText(ddc.get_global_language().equals("en") ? "Search" : ddc.get_global_language().equals("sc") ? "搜寻" : "搜尋");
        searchButton.setTextColor(Color.WHITE);
        // A screen width of 1080 pixels makes the button 180 pixels tall.
        LinearLayout.LayoutParams searchButton_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,wsg.get_screen_width() / 6);
        searchButton_LayoutParams.setMargins(20,20,20,20);
        searchButton.setLayoutParams(searchButton_LayoutParams);
        searchButton.setGravity(Gravity.CENTER);
        mealDesignContainer.addView(searchButton);
        searchButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(communicator != null)
                    communicator.switch_to_meal_planner_result(-1,getAllValue());
        }});
        view_container.addView(mealDesignContainer);}

    /**
     * execute(...).get() waits for the request to finish before the lists are filled. Any
     * exception, including a missing "data" key or an unexpected type, is only logged and leaves
     * both lists holding only what was added before it.
     */
    private void getContent(){
        // Clearing first keeps a repeated call from appending a second copy of each list.
        preset_item.clear();
        dish_type.clear();
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        try{Map<String,Object> json = (Map<String,Object>)
            apiRequest_manager.execute("GET","http://api.cookery.example/api/v/.json?target=meal_planner" + "&os=".concat(ddc.get_app_os()) + "&language=".concat(ddc.get_global_language()) + "&loading=true&app_version=".concat(ddc.get_app_version()))
            .get();
            // The cast is unchecked, so a "preset_items" value that is not a collection of string
            // maps fails here or later when its elements are read.
            preset_item.addAll((Collection<? extends Map<String,String>>) ((Map)json.get("data")).get("preset_items"));
            dish_type.addAll((Collection<? extends Map<String,String>>) ((Map)json.get("data")).get("dish_type"));}
        catch (Exception e){Log.e("recipe_meal_planner API error : ",e.toString());}
    }

    public void setCommunicator(Communicator communicator){
        this.communicator = communicator;
    }

    /**
     * Relies on LowerContentConstruct having run, because mealDesignContainer is only assigned
     * there. Children that are not pickers, such as the title bar and the search button, are
     * skipped, so the list has one request string per picker.
     */
    public ArrayList<String> getAllValue(){
        ArrayList<String> nums = new ArrayList<>();
        for(int i = 0 ; i < mealDesignContainer.getChildCount() ; i ++){
            if(mealDesignContainer.getChildAt(i) instanceof NumberPicker_Horizonal_titleLeft_pickerRight ){
                NumberPicker_Horizonal_titleLeft_pickerRight temp = (NumberPicker_Horizonal_titleLeft_pickerRight)mealDesignContainer.getChildAt(i);
                nums.add(temp.getRequestString());}
        }return nums;
    }

    @Override
    public void update_screen() {
        UpperContentConstruct();
        LowerContentConstruct();
    // The isShowing check keeps a second update_screen call from dismissing a dialog that is
    // already gone.
    if(progressDialog.isShowing()) progressDialog.dismiss();}
}
