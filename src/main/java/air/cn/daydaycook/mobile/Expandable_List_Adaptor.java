/*
 * Loads one list of categories and their subcategories from the recipe API and serves it to an
 * ExpandableListView. The type string, "cuisine" or "district", picks which id key is read and
 * which row builder draws each row. The constructor fetches synchronously: getContent sends a GET
 * built by getRequestString, waits for the result and hands the "data" array to one of the
 * dispatch methods. Those methods fill category with one map per group in response order, and
 * subcategory with each group's child rows keyed by the group's id text. Every list callback then
 * reads only those two collections, which the constructor fills once.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

class Expandable_List_Adaptor extends BaseExpandableListAdapter implements APIRequest_Manager.Communicator{



    Context context;
    /**
     * Expected to be "cuisine" or "district"; any other value makes getRequestString return null
     * and every row builder return an empty View.
     */
    String type;
    DayDayCook ddc;
    win_size_getter wsg;

    //Hold values
    int groupPaddingLeft;
    int childPaddingLeft;

    /**
     * One map per group holding the type's id key, "name" and "key", in the order the API returned
     * them.
     */
    ArrayList<Map<String, String>> category = new ArrayList<>();
    /**
     * Child rows per group, keyed by String.valueOf of the group id, the same text stored in the
     * group map, so the lookups in getChildrenCount and getChild match.
     */
    Map<String, ArrayList<Map<String, String>>> subcategory = new LinkedHashMap  <>();


    public Expandable_List_Adaptor(Context context, String type){
        this.context = context;
        this.type = type;
        ddc = (DayDayCook) context.getApplicationContext();

        wsg = new win_size_getter(context);

        // Indents scale with screen width: on a 1080 px wide screen groups get 54 px and children
        // 72 px of left padding, so children sit 18 px further right.
        groupPaddingLeft = wsg.get_screen_width() / 20;
        childPaddingLeft = wsg.get_screen_width() / 15;

        // Runs the blocking request here, so the adapter holds its data when the constructor
        // returns and construction lasts as long as the request.
        getContent();

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) { //Group

        // Only the two known types get a real row; the empty View keeps the list from receiving
        // null.
        return (this.type.equals("cuisine"))?    returnCuisineGroupView(groupPosition) :
                (this.type.equals("district"))? returnDistrictGroupView(groupPosition) :
                    new View(context);


    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) { //Child

        return (this.type.equals("cuisine"))?    returnCuisineChildView(groupPosition, childPosition) :
                (this.type.equals("district"))? returnDistrictChildView(groupPosition, childPosition) :
                new View(context);


    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public int getGroupCount() {
        // An empty response leaves category empty, so the list shows no groups.
        return category != null? category.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int returnValue = 0;
        // A group whose id has no entry in subcategory, for example one that failed while its
        // "subcat" was read, reports zero children instead of throwing.
        if(this.type.equals("district"))    if(subcategory.get(category.get(groupPosition).get("premium_district_id")) != null) returnValue = subcategory.get(category.get(groupPosition).get("premium_district_id")).size();
        if(this.type.equals("cuisine"))     if(subcategory.get(category.get(groupPosition).get("premium_cuisine_id")) != null) returnValue = subcategory.get(category.get(groupPosition).get("premium_cuisine_id")).size();

        return returnValue;
    }

    @Override
    public Map<String, String> getGroup(int groupPosition) {
        return this.category.get(groupPosition);
    }

    @Override
    public Map<String, String> getChild(int groupPosition, int childPosition) {
        // Reads without a null check; the list only asks for children that getChildrenCount
        // counted, so a group with no entry is never asked.
        return  this.type.equals("district") ?  this.subcategory.get(this.category.get(groupPosition).get("premium_district_id")).get(childPosition) :
                this.type.equals("cuisine") ?   this.subcategory.get(this.category.get(groupPosition).get("premium_cuisine_id")).get(childPosition) :
                                                new LinkedHashMap<String, String>();
    }

    @Override
    public long getGroupId(int groupPosition) {
        long l = 0;
        try{
            // Ids come from parsing the stored id text; text that is not an integer, including
            // "null" from a missing id, is logged and the id falls back to 0.
            if(type.equals("district"))         l = Integer.parseInt(getGroup(groupPosition).get("premium_district_id"));
            else if (type.equals("cuisine"))    l = Integer.parseInt(getGroup(groupPosition).get("premium_cuisine_id"));
        }catch(Exception e){
            Log.w("Expendable List get GroupID error (parsing) ", e.toString());
        }
        return l;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        long l = 0;
        try{
            // Child maps are the raw response maps, so this reads the type's id key from them; if
            // that key is absent, parseInt gets null, throws, and the id becomes 0.
            if(type.equals("district"))         l = Integer.parseInt(getChild(groupPosition, childPosition).get("premium_district_id"));
            else if (type.equals("cuisine"))    l = Integer.parseInt(getChild(groupPosition, childPosition).get("premium_cuisine_id"));
        }catch(Exception e){
            Log.w("Expendable List get ChildID error (parsing) ", e.toString());
        }
        return l;

    }

    @Override
    public boolean hasStableIds() {
        // Stable ids rest on the parsed API ids; rows whose id fell back to 0 all share that
        // value.
        return true;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return super.getCombinedGroupId(groupId);
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return super.getCombinedChildId(groupId, childId);
    }

    /**
     * Left empty, so callbacks through this interface change nothing in the adapter.
     */
    @Override
    public void update_screen() {

    }



    //Private method
    private void getContent(){


        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        // Registers the adapter with the manager before the request starts.
        apiRequest_manager.setCommunicator(this);


        Log.w("getRequestString", String.valueOf(getRequestString()));
        try {
            // Blocks until the request has finished
            Map<String, Object> respond = apiRequest_manager.execute("GET", getRequestString()).get();


            // The "data" entry is cast without a check; if it is missing or shaped differently the
            // exception lands in the catch below, and the lists keep whatever was added before the
            // failure.
            if(this.type.equals("district")) dispatchDistrictData((ArrayList) respond.get("data"));
            if(this.type.equals("cuisine")) dispatchCuisinesData((ArrayList) respond.get("data"));

        } catch ( Exception e) {
            Log.e("Expandable_List_Adaptor API error : ", e.toString());

        }
    }

    private String getRequestString(){

        // Both types build the same query from the type as target plus the app version, language
        // and OS held by the application object.
        return (type.equals("district")) ?
                "http://api.recipes.example/api/v/.json?" +
                        "target=".concat(this.type) +
                        "&app_version=".concat(ddc.get_app_version()) +
                        "&language=".concat(ddc.get_global_language()) +
                        "&os=".concat(ddc.get_app_os()) : (type.equals("cuisine")) ?
                "http://api.recipes.example/api/v/.json?" +
                        "target=".concat(this.type) +
                        "&app_version=".concat(ddc.get_app_version()) +
                        "&language=".concat(ddc.get_global_language()) +
                        "&os=".concat(ddc.get_app_os()) :
                        null;
    }


    /**
     * Draws a district header: the group's "name" in the app typeface two points above the base
     * font size, indented by groupPaddingLeft.
     */
    private View returnDistrictGroupView(int groupPosition){
        String headerTitle = getGroup(groupPosition).get("name");

        RelativeLayout ll  = new RelativeLayout(context);
        // AbsListView parameters are the kind the hosting list expects on the row views it is
        // given.
        ll.setLayoutParams(new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        TextView lblListHeader = new TextView(context);

        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
        lblListHeader.setTextSize(ddc.getFontSize()+2);
        // This typeface replaces the default bold face set two calls earlier.
        lblListHeader.setTypeface(ddc.getTypeface("RobotoSlab-Bold"));
        ll.addView(lblListHeader);
        ll.setPadding(groupPaddingLeft, 10, 10, 10);

        return ll;
    }

    /**
     * Draws a district child as plain text of the child's "name", indented by childPaddingLeft so
     * it sits right of its header.
     */
    private View returnDistrictChildView(int groupPosition, int childPosition){
        String childText = getChild(groupPosition, childPosition).get("name");

        LinearLayout ll  = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView txtListChild = new TextView(context);

        txtListChild.setText(childText);
        ll.addView(txtListChild);
        ll.setPadding(childPaddingLeft, 10, 10, 10);

        return ll;
    }

    /**
     * Draws a cuisine header the same way as a district header: app typeface, base size plus two,
     * groupPaddingLeft indent.
     */
    private View returnCuisineGroupView(int groupPosition){
        String headerTitle = getGroup(groupPosition).get("name");

        RelativeLayout ll  = new RelativeLayout(context);
        ll.setLayoutParams(new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        TextView lblListHeader = new TextView(context);


        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
        lblListHeader.setTextSize(ddc.getFontSize()+2);
        lblListHeader.setTypeface(ddc.getTypeface("RobotoSlab-Bold"));
        ll.addView(lblListHeader);
        ll.setPadding(groupPaddingLeft, 10, 10, 10);

        return ll;
    }

    /**
     * Draws a cuisine child as plain text of its "name" with the child indent.
     */
    private View returnCuisineChildView(int groupPosition, int childPosition){
        String childText = getChild(groupPosition, childPosition).get("name");

        LinearLayout ll  = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView txtListChild = new TextView(context);

        txtListChild.setText(childText);
        ll.addView(txtListChild);
        ll.setPadding(childPaddingLeft, 10, 10, 10);

        return ll;
    }


    /**
     * Turns the district response into groups and children; each element needs
     * "premium_district_id", "name", "key" and "subcat".
     */
    private void dispatchDistrictData(ArrayList<Map<String, Object>> data){
        for (Map<String, Object> eachData : data) {
            // indexOf returns the first equal entry, so for distinct entries this is the loop
            // position and add appends; an entry equal to an earlier one is inserted at that
            // earlier position.
            int index = data.indexOf(eachData);

            Map<String, String> catInfo = new LinkedHashMap  <>();
            catInfo.put("premium_district_id", String.valueOf(eachData.get("premium_district_id")));
            catInfo.put("name", String.valueOf(eachData.get("name")));
            catInfo.put("key", String.valueOf(eachData.get("key")));

            // The group is added before "subcat" is read, so if reading it throws, the group stays
            // with no subcategory entry and shows zero children.
            category.add(index, catInfo);


            ArrayList<Map<String, String>> subCat = new ArrayList<>();
            ArrayList<Map<String, String>> subcatData;
            // A string in "subcat" means there are no subcategories
            if (eachData.get("subcat").getClass().equals(String.class)) subcatData = new ArrayList<>();
            else subcatData = (ArrayList<Map<String, String>>) eachData.get("subcat");

            for (Map<String, String> eachSubcat : subcatData) {
                int subIndex = subcatData.indexOf(eachSubcat);

                Map<String, String> subCatInfo = new LinkedHashMap<>();
                subCatInfo.put("premium_district_id", String.valueOf(eachData.get("premium_district_id")));
                subCatInfo.put("name", String.valueOf(eachData.get("name")));
                subCatInfo.put("key", String.valueOf(eachData.get("key")));

                // The response map itself is stored, so child rows keep the API's own keys, which
                // getChild, getChildId and getChildKey read.
                subCat.add(subIndex, eachSubcat);
            }

            // A later element with the same id replaces the child list stored for an earlier one.
            subcategory.put(String.valueOf(eachData.get("premium_district_id")), subCat);
        }
    }

    /**
     * Mirrors dispatchDistrictData for cuisines, keyed by "premium_cuisine_id".
     */
    private void dispatchCuisinesData(ArrayList<Map<String, Object>> data){
        for (Map<String, Object> eachData : data) {
            int index = data.indexOf(eachData);

            Map<String, String> catInfo = new LinkedHashMap  <>();
            catInfo.put("premium_cuisine_id", String.valueOf(eachData.get("premium_cuisine_id")));
            catInfo.put("name", String.valueOf(eachData.get("name")));
            catInfo.put("key", String.valueOf(eachData.get("key")));

            category.add(index, catInfo);


            ArrayList<Map<String, String>> subCat = new ArrayList<>();
            ArrayList<Map<String, String>> subcatData;
            // A string in "subcat" means there are no subcategories
            if (eachData.get("subcat").getClass().equals(String.class)) subcatData = new ArrayList<>();
            else subcatData = (ArrayList<Map<String, String>>) eachData.get("subcat");

            for (Map<String, String> eachSubcat : subcatData) {
                int subIndex = subcatData.indexOf(eachSubcat);

                Map<String, String> subCatInfo = new LinkedHashMap<>();
                subCatInfo.put("premium_cuisine_id", String.valueOf(eachData.get("premium_cuisine_id")));
                subCatInfo.put("name", String.valueOf(eachData.get("name")));
                subCatInfo.put("key", String.valueOf(eachData.get("key")));

                subCat.add(subIndex, eachSubcat);
            }

            // Keyed by the same String.valueOf text as the group map, which getChildrenCount and
            // getChild look up.
            subcategory.put(String.valueOf(eachData.get("premium_cuisine_id")), subCat);
        }
    }


    /**
     * Returns the "key" text stored for the group; a missing key in the response shows up here as
     * "null".
     */
    public String getGroupKey(int groupPosition){
        return (String) getGroup(groupPosition).get("key");
    }

    /**
     * Reads "key" from the raw response map of the child, so it is null when the API sent no such
     * key.
     */
    public String getChildKey(int groupPosition, int childPosition){
        return (String) getChild(groupPosition, childPosition).get("key");
    }
}
