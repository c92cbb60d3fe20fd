/*
 * Builds a scrolling screen where the user picks inspiration subcategories and gathers them in a
 * horizontal tray. onCreateView first loads the category list with a blocking request, then adds
 * the tray and one gridView_with_topTitle for each category that has a subcategory list. Selecting
 * a grid item adds a Label_scrollToDelete to the tray, and deselecting it removes the label by id.
 * Pressing delete on a label removes it and deselects that id in every grid. An optional Confirm
 * button sends the comma-joined selected ids to Communicator.shiftToInspirationResult.
 */
package air.cn.daydaycook.mobile;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class recipe_find_inspiration extends Fragment implements gridView_with_topTitle.OnItemClickListener, APIRequest_Manager.Communicator, Label_scrollToDelete.OnDeleteClickListener {

    private ArrayList<gridView_with_topTitle> gridViewHolder = new ArrayList<>();
    private ArrayList<Map<String, Object>> data = new ArrayList<>();
    private catContentHolder cch;

    private Communicator communicator;
    private DayDayCook ddc;
    private win_size_getter wsg;
    private ShoppingCartHorizontal sch;

    private static final String OptionTagColorFlag = "OptionTagColorFlag";
    private static final String ResultButtonActiveFlag = "FragmentWithButton";
    /**
     * The arguments carry the highlight colour and false for the button flag, so no Confirm button
     * is built.
     */
    public static recipe_find_inspiration newInstance(int Color) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ResultButtonActiveFlag, false);
        bundle.putInt(OptionTagColorFlag,Color);
        recipe_find_inspiration rfi = new recipe_find_inspiration();
        rfi.setArguments(bundle);
        return  rfi;
    }

    /**
     * Same as newInstance, except the flag is true, so onCreateView appends the Confirm button.
     */
    public static recipe_find_inspiration newInstanceWithButton(int Color) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ResultButtonActiveFlag, true);
        bundle.putInt(OptionTagColorFlag,Color);
        recipe_find_inspiration rfi = new recipe_find_inspiration();
        rfi.setArguments(bundle);
        return  rfi;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read here without a null check, so the fragment must be created through
        // newInstance or newInstanceWithButton.
        Boolean isButtonActive = this.getArguments().getBoolean(ResultButtonActiveFlag);
        int highLightColor = this.getArguments().getInt(OptionTagColorFlag);
        ddc = (DayDayCook) getActivity().getApplication();
        wsg = new win_size_getter(getActivity());

        // Must run before the loop below, which iterates data. If the request fails, data keeps
        // its earlier contents, empty on first use, and only the tray and button appear.
        getInspirationCategories();

        // Caps vertical overscroll at one third of the screen width; a 1080 px wide screen allows
        // 360 px.
        ScrollView scrollView = new ScrollView(getActivity()) {
            @Override
            protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, wsg.get_screen_width()/3, isTouchEvent);
            }
        };
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        LinearLayout viewContainer = new LinearLayout(getActivity());
        viewContainer.setOrientation(LinearLayout.VERTICAL);
        viewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The text is chosen by language code: "en" gives English, "sc" gives simplified Chinese,
        // and any other code gives traditional Chinese.
        sch = new ShoppingCartHorizontal(getActivity(),ddc.get_global_language().equals("en")?"CHOSEN INGREDIENTS":ddc.get_global_language().equals("sc")?"已选的配料":"已選的配料",ddc.get_global_language().equals("en")?"Please select ingredients":ddc.get_global_language().equals("sc")?"请选择配料":"請選擇成分",cch);
        viewContainer.addView(sch);
        // A category is shown only when its "subcat" value is an ArrayList. category_id must parse
        // as an int; a missing key becomes the string "null", fails the parse, is caught, and that
        // category is skipped.
        for (Map<String, Object> eachData: data){
            String category = String.valueOf(eachData.get("category"));
            String category_id = String.valueOf(eachData.get("category_id"));
            String image = String.valueOf(eachData.get("image"));

            if(eachData.get("subcat") instanceof  ArrayList) {
                try {
                    gridView_with_topTitle gwt = new gridView_with_topTitle(getActivity(),category, image, (ArrayList) eachData.get("subcat"), Integer.parseInt(category_id),highLightColor);
                    gwt.setOnItemClickListener(this);
                    viewContainer.addView(gwt);
                    // The grids are kept so that OnDeleteClick can clear the matching selection in
                    // each one.
                    gridViewHolder.add(gwt);
                }
                catch(NumberFormatException e) {
                    Log.w("","");
                }
                catch (Exception e) {
                    Log.w("","");
                }

            }
        }

        if (isButtonActive) {
            Button confirmButton = new Button(getActivity());
            confirmButton.setBackgroundResource(R.drawable.premium_yellow_button);
            if(ddc.get_global_language().equals("en")) {
                confirmButton.setText("Confirm");
            }
            else if(ddc.get_global_language().equals("sc")) {
                confirmButton.setText("确认");
            }
            else {
                confirmButton.setText("確認");
            }

            confirmButton.setTextColor(Color.WHITE);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (communicator != null) {
                        String searchingID = getInspirationSearchingParam();
                        // An empty string means the tray holds no labels, so the button does
                        // nothing.
                        if (!searchingID.isEmpty()) {
                            communicator.shiftToInspirationResult(getInspirationSearchingParam());
                        }
                    }
                }
            });
            confirmButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            confirmButton.setPadding(10,10,10,10);
            viewContainer.addView(confirmButton);
        }

        scrollView.addView(viewContainer);
        scrollView.setBackgroundColor(0xffebebeb);
        return scrollView;
    }

    /**
     * Returns the tray's selected ids joined with commas, as built by returnItemId.
     */
    public String getInspirationSearchingParam() {
        return sch.returnItemId();
    }

    /**
     * Builds a GET query with target, os, language, loading and app_version parameters. It then
     * blocks on get() until the response arrives. The response map's "data" entry replaces data
     * only when non-null, and any exception, such as a network failure or a wrong cast, is logged
     * and leaves data unchanged.
     */
    private void getInspirationCategories() {
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        String request = "http://cn1.cookbook.example/api/v/.json";
        request += "?target=inspiration_cate_list";
        request += "&os=".concat(ddc.get_app_os());
        request += "&language=".concat(ddc.get_global_language());
        request += "&loading=true";
        request += "&app_version=".concat(ddc.get_app_version());
        try {
            ArrayList<Map<String, Object>> result = (ArrayList<Map<String, Object>>) ((Map) apiRequest_manager.execute("GET", request).get()).get("data");
            if (result != null) {
                data = result;
            }
        }
        catch (Exception e) {
            Log.e("getInspirationCategories API error",e.toString());
        }


    }
    @Override
    public void OnItemClick(boolean isSelected, String imagePath, String mainType, String subType, String this_id) {

        try {

            if(isSelected) {
                Label_scrollToDelete label_scrollToDelete = new Label_scrollToDelete(getActivity(),imagePath,mainType,subType,Integer.parseInt(this_id));
                label_scrollToDelete.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                label_scrollToDelete.setOnDeleteClickListener(this);
                sch.addChild(label_scrollToDelete);
            }
            else {
                sch.deleteChildByID(Integer.parseInt(this_id));
            }


        }
        catch (NumberFormatException e) {
            Log.e("Inspiration  OnItemClick error",e.toString());
        }

    }

    @Override
    public void update_screen() {

    }
    /**
     * A vertical stack: a title, a horizontally scrolling strip of labels whose height is one
     * fifth of the screen width (216 px on a 1080 px screen), and a subtitle. The strip is the
     * only part that changes after construction.
     */
    private class ShoppingCartHorizontal extends LinearLayout {

        private HorizontalScrollView horizontalScrollView;
        private LinearLayout scrollViewContainer;
        private TextView textView;
        private TextView subTextView;

        public ShoppingCartHorizontal(Context context, String titleText, String subTitle, BaseAdapter baseAdapter) {
            super(context);
            this.setBackgroundColor(Color.WHITE);
            this.setOrientation(LinearLayout.VERTICAL);
            this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            textView = new TextView(context);
            textView.setPadding(20,20,20,20);
            textView.setText(titleText);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            horizontalScrollView = new HorizontalScrollView(context);
            LayoutParams horizontalScrollView_LayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, wsg.get_screen_width()/5);
            horizontalScrollView_LayoutParams.setMargins(20,20,20,20);
            horizontalScrollView.setLayoutParams(horizontalScrollView_LayoutParams);


            scrollViewContainer = new LinearLayout(context);
            scrollViewContainer.setOrientation(LinearLayout.HORIZONTAL);
            horizontalScrollView.addView(scrollViewContainer);

            subTextView = new TextView(context);
            subTextView.setPadding(20,20,20,20);
            subTextView.setText(subTitle);
            subTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            this.addView(textView);
            this.addView(horizontalScrollView);
            this.addView(subTextView);
        }

        public void addChild(View view) {
            scrollViewContainer.addView(view);
        }

        /**
         * Matches by equals against each child of the strip and removes the matching one.
         */
        public void deleteChild(View view) {
            for (int i =0; i<scrollViewContainer.getChildCount();i++) {
                if(scrollViewContainer.getChildAt(i).equals(view)) {
                    scrollViewContainer.removeViewAt(i);
                }
            }

        }

        /**
         * Looks only at Label_scrollToDelete children and removes each one whose id equals the
         * given id.
         */
        public void deleteChildByID(int id) {
            for (int i =0; i<scrollViewContainer.getChildCount();i++) {
                if(scrollViewContainer.getChildAt(i)instanceof  Label_scrollToDelete) {
                    Label_scrollToDelete temp = (Label_scrollToDelete) scrollViewContainer.getChildAt(i);
                    if(temp.getThis_id()==id) {
                        deleteChild(temp);
                    }

                }
            }

        }

        /**
         * Appends each label's id and puts a comma after every child except the last. For example,
         * labels 12, 7 and 30 give "12,7,30", and an empty strip gives "".
         */
        public String returnItemId() {
            String itemIDString = "";
            for(int i = 0;i<scrollViewContainer.getChildCount(); i++) {
                if(scrollViewContainer.getChildAt(i)instanceof  Label_scrollToDelete) {
                    Label_scrollToDelete temp = (Label_scrollToDelete) scrollViewContainer.getChildAt(i);
                    itemIDString+=String.valueOf(temp.getThis_id());
                }
                if(i!=scrollViewContainer.getChildCount()-1) {
                    itemIDString+=",";
                }
            }



            return  itemIDString;
        }

    }

    @Override
    public void OnDeleteClick(View view, int id) {
        sch.deleteChild(view);

        for(int i =0; i<gridViewHolder.size();i++) {
            if(gridViewHolder.get(i)instanceof gridView_with_topTitle) {
                gridViewHolder.get(i).deselectItem(id);
            }
        }
    }

    /**
     * An adapter backed by five parallel lists; position i refers to the same item in imagePath,
     * mainType, subType, id and viewHolder. Every add and remove touches all five lists together,
     * so they stay the same length.
     */
    private class catContentHolder extends BaseAdapter implements Label_scrollToDelete.OnDeleteClickListener {
        ArrayList<String> imagePath = new ArrayList<>();
        ArrayList<String> mainType= new ArrayList<>();
        ArrayList<String> subType= new ArrayList<>();
        ArrayList<Integer> id= new ArrayList<>();
        ArrayList<View> viewHolder = new ArrayList<>();
        Context context;

        public catContentHolder(Context context) {
            this.context = context;
        }

        public boolean addItem(String imagePath, String mainType, String subType, String id) {
            try{
                // The id is parsed before anything is added, so a non-numeric id leaves all lists
                // untouched and returns false.
                int index = Integer.parseInt(id);
                this.imagePath.add(imagePath);
                this.mainType.add(mainType);
                this.subType.add(subType);
                this.id.add(index);

                Label_scrollToDelete label_scrollToDelete = new Label_scrollToDelete(context,imagePath,mainType,subType,index);
                label_scrollToDelete.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                label_scrollToDelete.setOnDeleteClickListener(this);


                viewHolder.add(label_scrollToDelete);

                notifyDataSetChanged();
                return true;
            }
            catch(NumberFormatException e) {
                Log.e("Inspiration add item error",e.toString());
            }

            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Returns the label built in addItem for this position unless the list supplies a view
            // to reuse.
            if(convertView==null) {
                view = viewHolder.get(position);
            }
            else {
                view = convertView;
            }

            return view;
        }

        @Override
        public long getItemId(int position) {
            return id.get(position);
        }

        @Override
        public Object getItem(int position) {
            // Returns a fresh map with the four fields as strings, such as id 7 as "7".
            Map<String, String> item = new LinkedHashMap<>();
            item.put("imagePath",imagePath.get(position));
            item.put("mainType",mainType.get(position));
            item.put("subType",subType.get(position));
            item.put("id", String.valueOf(id.get(position)));

            return item;
        }

        @Override
        public int getCount() {
            return id.size();
        }

        @Override
        public void OnDeleteClick(View view, int id) {
            // indexOf boxes the int and finds the first entry with that value, while remove(index)
            // with an int argument removes by position. For example, with ids [4, 9], id 9 gives
            // index 1, and position 1 is removed from each list.
            int index = this.id.indexOf(id);
            if(index!=-1) {
                imagePath.remove(index);
                this.id.remove(index);
                mainType.remove(index);
                subType.remove(index);

                viewHolder.remove(index);

                notifyDataSetChanged();
            }
        }
    }

    public void setCommunicator(Communicator communicator) {
        this.communicator = communicator;
    }
    /**
     * Receives the comma-joined id string built by returnItemId.
     */
    public interface Communicator {
        public void shiftToInspirationResult(String searchingPrams);
    }
}
