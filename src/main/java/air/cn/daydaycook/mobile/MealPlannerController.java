/*
 * Shows a scrolling meal plan of recipes fetched from the recipe API: each recipe's picture, its
 * title, and a collapsible ingredients-and-directions panel, plus a header button that saves the
 * whole set as a named bookmark. A factory method packs a query suffix and an accent colour into
 * the arguments. onCreateView reads them, builds the list and its inner adapter, and half a second
 * later asks the adapter to fetch and parse the data. The adapter keeps five index-aligned lists
 * and shows each recipe as three consecutive groups, so group position p maps to recipe p / 3. A
 * tap on a picture group goes to the Communicator set through setCommunicator, and a bookmark save
 * sends the adapter's sorted ids to the API.
 */
package air.cn.daydaycook.mobile;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MealPlannerController extends Fragment {

    /**
     * Inner adapter that owns the fetched recipe data; the bookmark requests also read its ids
     * from here.
     */
    private mAdapter adapter;
    /**
     * Query suffix appended to the listing URL, for example
     * "&target=preset_meal_planner_result&meal_planner_preset_id=4". Whether it names bookmarked
     * recipe ids also decides if the header row is shown.
     */
    private String requestString;
    /**
     * ARGB accent colour chosen by the factory method. It is the background of every ingredient
     * header row and the text colour of the subtitles in the expanded panel.
     */
    private int thisColor;
    private DayDayCook ddc;
    /**
     * Header button whose selected state and text colour flip after each successful save.
     */
    private TextView Bookmark_all;

    /**
     * Receives taps on recipe pictures. It stays null until setCommunicator is called; while null,
     * a tap only shows a toast with the id.
     */
    private Communicator communicator;

    /**
     * Host callback that opens one recipe, given its id as a decimal string.
     */
    public interface Communicator {
        public void switch_to_individual_recipe_MPC(String recipe_id);
    }

    /**
     * The system recreates fragments through a public no-argument constructor, so all settings
     * travel in the arguments Bundle instead.
     */
    public MealPlannerController() {
        // required empty constructor
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empties both the disk cache and the memory cache of the shared image loader when the system
     * reports low memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Preset plan: preset 4 gives the suffix
     * "&target=preset_meal_planner_result&meal_planner_preset_id=4" and the green accent.
     */
    public static MealPlannerController newInstance(int preset) {
        return withArguments("&target=preset_meal_planner_result&meal_planner_preset_id="+String.valueOf(preset), 0xffabb12a);
    }

    /**
     * Every factory method goes through here, so onCreateView always finds both "requestString"
     * and "thisColor" in the arguments.
     */
    private static MealPlannerController withArguments(String request, int color) {
        MealPlannerController fragment = new MealPlannerController();
        Bundle args = new Bundle();
        args.putString("requestString", request);
        args.putInt("thisColor", color);
        fragment.setArguments(args);
        return fragment;
    }

    // Request all suggestions Meal Planner.
    public static MealPlannerController newInstance(ArrayList<String> requests) {
        // Each entry is appended as is after an ampersand, so it must already be a key=value pair.
        // For example, ["a=1","b=2"] gives "&target=suggested_meal_planner_result&a=1&b=2".
        String returnString = "&target=suggested_meal_planner_result";
        for (String num : requests) {
            returnString+= "&"+num;
        }
        return withArguments(returnString, 0xffabb12a);
    }

    /**
     * Bookmarked recipes: the ids go verbatim after meal_planner_bookmarked_recipe_ids, with a
     * brown accent. Requests of this kind hide the header row in onCreateView, so they get no
     * Bookmark all button.
     */
    public static MealPlannerController newInstance(String ids) {
        return withArguments("&target=preset_meal_planner_result&meal_planner_bookmarked_recipe_ids="+String.valueOf(ids), 0xff615346);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application object supplies the language, fonts, credentials and image options used
        // throughout this class.
        ddc = (DayDayCook) getActivity().getApplicationContext();
        if (getArguments() != null) {
            requestString = getArguments().getString("requestString");
            thisColor = getArguments().getInt("thisColor");
        }
        // Creating the adapter immediately shows its non-cancelable progress dialog, which stays
        // up until getContent finishes.
        adapter = new mAdapter(getActivity(),requestString);

        RelativeLayout headerView = new RelativeLayout(getActivity());
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView.setPadding(20,20,20,20);

        TextView textView = new TextView(getActivity());
        RelativeLayout.LayoutParams textView_LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,

                ViewGroup.LayoutParams.MATCH_PARENT);
        textView_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        textView.setLayoutParams(textView_LayoutParams);
        // Language code "en" gives English, "sc" gives simplified Chinese, and any other value
        // gives traditional Chinese; every label repeats this three-way choice.
        textView.setText((ddc.get_global_language().equals("en")) ? "Suggested Meal Planner":
                (ddc.get_global_language().equals("sc")) ? "我的膳食规划":
                        "我的膳食規劃");
        textView.setTextAppearance(getActivity(),android.R.style.TextAppearance_DeviceDefault_Medium);
        textView.setTextColor(0xff888888);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTypeface(ddc.getTypeface("ProximaNova-Regular_0"));

        Bookmark_all = new TextView(getActivity());
        RelativeLayout.LayoutParams Bookmark_all_LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,

                ViewGroup.LayoutParams.WRAP_CONTENT);
        Bookmark_all_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        Bookmark_all.setLayoutParams(Bookmark_all_LayoutParams);
        Bookmark_all.setText((ddc.get_global_language().equals("en")) ? "Bookmark all":
                (ddc.get_global_language().equals("sc")) ? "书签所有":
                        "書籤所有");
        Bookmark_all.setPadding(20,20,20,20);
        Bookmark_all.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);
        Bookmark_all.setTextColor(0xff888888);
        Bookmark_all.setTypeface(ddc.getTypeface("ProximaNova-Regular_0"));
        Bookmark_all.setClickable(true);
        Bookmark_all.setBackgroundResource(R.drawable.recipe_bookmark_all_button_appearance);
        Bookmark_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name prompt is built in code: a prompt line, a text field and a Save button
                // stacked vertically.
                LinearLayout bookmarkedTitleRequest = new LinearLayout(getActivity());
                bookmarkedTitleRequest.setOrientation(LinearLayout.VERTICAL);

                TextView title = new TextView(getActivity());
                title.setText((ddc.get_global_language().equals("en")) ? "Please Enter the Bookmark name :":
                        (ddc.get_global_language().equals("sc")) ? "请输入书签名称：":
                                "請輸入書籤名稱：");
                final EditText bookmarkedInput = new EditText(getActivity());
                Button saveButton = new Button(getActivity());
                saveButton.setText((ddc.get_global_language().equals("en")) ? "Save":
                        (ddc.get_global_language().equals("sc")) ? "储存":
                                "儲存");

                bookmarkedTitleRequest.addView(title);
                bookmarkedTitleRequest.addView(bookmarkedInput);
                bookmarkedTitleRequest.addView(saveButton);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(bookmarkedTitleRequest);
                // The dialog has no buttons of its own. Only the Save listener below closes it, so
                // a failed save leaves it open for another try.
                final AlertDialog flower_name_input = builder.create();
                flower_name_input.show();

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty name only shows a toast. Otherwise the name is URL-encoded as
                        // UTF-8 before it goes into the request, so spaces become "+" and
                        // non-ASCII characters become percent escapes.
                        if (bookmarkedInput.getText() != null && bookmarkedInput.getText().length() > 0) {
                            try {
                                if (isSuccessfullySaved(URLEncoder.encode(bookmarkedInput.getText().toString(), "UTF-8"))) {
                                    // Only a "complete" status from the server closes the dialog
                                    // and flips the button state.
                                    flower_name_input.dismiss();
                                    changeBookMarkState();
                                } else {
                                    Toast.makeText(getActivity(), "Meal Planner fail to save", Toast.LENGTH_SHORT).show();
                                }
                            } catch (UnsupportedEncodingException e) {
                                Toast.makeText(getActivity(), "Meal Planner fail to save", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please give a name to your meal planner !", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });


        headerView.addView(textView);
        headerView.addView(Bookmark_all);

        ExpandableListView expandableListView = new ExpandableListView(getActivity());
        // The built-in indicators are removed because the ingredient header rows, not the picture
        // row, drive expansion.
        expandableListView.setChildIndicator(null);
        expandableListView.setGroupIndicator(null);
        // The header row (title plus Bookmark all) is left out for bookmarked-id lists; the check
        // ignores case.
        if(!requestString.toLowerCase().contains("meal_planner_bookmarked_recipe_ids"))
            expandableListView.addHeaderView(headerView);
        expandableListView.setDivider(null);
        expandableListView.setAdapter(adapter);

        // Returning true in every case consumes the click, so the list's default expand/collapse
        // never runs; the three group kinds each react differently.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // An ingredient header (p % 3 == 1) toggles the picture group just above it, which
                // holds the only child. For example, tapping group 4 toggles group 3, the panel of
                // recipe 1. Spacer groups (p % 3 == 2) do nothing.
                if (groupPosition % 3 == 1) {
                    if (parent.isGroupExpanded(groupPosition - 1))
                        parent.collapseGroup(groupPosition - 1);
                    else
                        parent.expandGroup(groupPosition - 1);
                } else if (groupPosition % 3 == 0) {
                    // A picture row's id comes from getGroupId and is the recipe id. With no
                    // communicator set, that id is only shown in a toast.
                    if(communicator == null)
                    {
                        Toast.makeText(getActivity()," ID ... "+String.valueOf(id),Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        communicator.switch_to_individual_recipe_MPC(String.valueOf(id));
                    }
                }
                return true;
            }
        });

        // A blank 150-pixel footer leaves room below the last recipe.
        View view = new View(getActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,150));
        expandableListView.addFooterView(view);

        // The fetch is posted 500 ms later through a Handler on this thread. By then onCreateView
        // has returned the list, so the list is already attached when the adapter fills it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                adapter.getContent(requestString);
            }
        }, 500);



        return expandableListView;
    }

    /**
     * Sends an addBookmark request for item type meal_planner with the given, already encoded,
     * title and the adapter's ids sorted ascending and joined by commas, then waits for the
     * response. Returns true only when the response's data is a map whose status equals
     * "complete", ignoring case; any other shape and any exception give false.
     */
    private boolean isSuccessfullySaved(String title) {
        boolean result;
        try{
            String request = "http://cn1.recipes.example/api/v" + "/.json?target=addBookmark"
                    + (("&item="+"meal_planner"))
                    + (("&title="+title))
                    + (("&item_id="+prepareAllItemID(adapter.getAllItemId())))
                    + (("&language="+ddc.get_global_language()))
                    + (("&os="+ddc.get_app_os()))
                    + ("&loading=true&app_version="+ddc.get_app_version()+((ddc.isLoginSuccess())?
                    "&u="+Uri.encode(ddc.get_userName())+"&pw="+ddc.get_password():""));
            APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
            Map<String,Object> respond = apiRequest_manager.execute("GET",request).get();
            // Both log lines print the response map.
            Log.w("request",respond.toString());
            Log.w("respond",respond.toString());
            if(respond.get("data") instanceof LinkedTreeMap)
            {
                if(String.valueOf(((Map<String,Object>)respond.get("data")).get("status")).toLowerCase().equals("complete"))
                    result = true;
                else
                    result = false;
            }
            else
                result = false;
        }
        catch(Exception e)
        {
            result = false;
        }
        return result;
    }



    /**
     * Builds the same request as isSuccessfullySaved, target included, and applies the same
     * case-insensitive "complete" status check.
     */
    private boolean isSuccessfullyDelete(String title) {
        boolean result;
        try{
            String request = "http://cn1.recipes.example/api/v" + "/.json?target=addBookmark"
                    + (("&item="+"meal_planner"))
                    + (("&title="+title))
                    + (("&item_id="+prepareAllItemID(adapter.getAllItemId())))
                    + (("&language="+ddc.get_global_language()))
                    + (("&os="+ddc.get_app_os()))
                    + ("&loading=true&app_version="+ddc.get_app_version()+((ddc.isLoginSuccess())?
                    "&u="+Uri.encode(ddc.get_userName())+"&pw="+ddc.get_password():""));
            APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
            Map<String,Object> respond = apiRequest_manager.execute("GET",request).get();
            Log.w("respond",respond.toString());
            if(respond.get("data") instanceof LinkedTreeMap)
            {
                if(String.valueOf(((Map<String,Object>)respond.get("data")).get("status")).toLowerCase().equals("complete"))
                    result = true;
                else
                    result = false;
            }
            else
                result = false;
        }
        catch(Exception e)
        {
            result = false;
        }
        return result;
    }

    /**
     * Joins the ids with commas: [3, 5, 9] becomes "3,5,9", a single id 5 gives "5", and an empty
     * list gives "".
     */
    private String prepareAllItemID(ArrayList<Integer> allIDList)
    {
        String returnString = "";
        for (Integer eachID :allIDList)
        {
            // The element found at the last position is written without a trailing comma, and the
            // loop stops there.
            if(allIDList.indexOf(eachID) == allIDList.size()-1)
            {
                returnString +=eachID;
                break;
            }
            returnString +=(String.valueOf(eachID)+",");
        }
        return returnString;
    }



    /**
     * Called after each successful save. Selected shows white text; unselected shows dark grey.
     */
    private void changeBookMarkState()
    {
        Bookmark_all.setSelected(!Bookmark_all.isSelected());
        if(Bookmark_all.isSelected())
            Bookmark_all.setTextColor(0xffffffff);
        else
            Bookmark_all.setTextColor(0xff444444);
    }

    /**
     * Fetches and parses the plan and turns each recipe into three groups. It implements
     * APIRequest_Manager.Communicator so it can register itself on the request manager.
     */
    private class mAdapter extends BaseExpandableListAdapter implements APIRequest_Manager.Communicator {

        private Context context;
        /**
         * Index-aligned with title, image, ingredients and direction: entry i of each list belongs
         * to the same recipe. Views and ids are read by recipe index.
         */
        private ArrayList<Integer> id;
        private ArrayList<String> title;
        private ArrayList<String> image;
        /**
         * Per recipe, the paragraph texts joined by newlines, or "no contents" when none were
         * found; direction uses the same format.
         */
        private ArrayList<String> ingredients;
        private ArrayList<String> direction;
        private ProgressDialog progressDialog;
        private DayDayCook ddc;
        /**
         * Provides the screen width used to size each loaded picture.
         */
        private win_size_getter wsg;


        public mAdapter(Context context, String requestString) {
            this.id = new ArrayList<>();
            this.title = new ArrayList<>();
            this.image = new ArrayList<>();
            this.ingredients = new ArrayList<>();
            this.direction = new ArrayList<>();

            this.context = context;
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.progressDialog_message));
            progressDialog.setCancelable(false);
            // Shown here and dismissed at the end of getContent on both the success and the error
            // path.
            progressDialog.show();

            ddc = (DayDayCook) context.getApplicationContext();
            wsg = new win_size_getter(context);
        }

        /**
         * Builds the listing URL from page -1, the credentials, the language and the fragment's
         * query suffix, then waits for the response. Each item is appended to the five lists, and
         * the list is refreshed at the end.
         */
        public void getContent(String requestString) {
            try {
                String request = "http://cn1.recipes.example/api/v/.json?"
                        + (("app_version="+ddc.get_app_version()))
                        + (("&u="+Uri.encode(ddc.get_userName())))
                        + (("&pw="+ddc.get_password()))
                        + (("&page="+"-1"))
                        + (("&language="+ddc.get_global_language())
                        + ((requestString)));

                APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
                apiRequest_manager.setCommunicator(this);
                // Waits on get() for the parsed response map before parsing.
                Map<String,Object> respond = apiRequest_manager.execute("GET",request).get();
                ArrayList<Map<String,Object>> items;
                // Two response shapes are accepted. A data object (Gson map) supplies its "item"
                // list. A data array supplies its first element, a list of entries whose
                // "item_detail" maps are the items. Any other data gives an empty list.
                if(respond.get("data") instanceof LinkedTreeMap)
                {
                    items = (ArrayList<Map<String,Object>>)((Map<String,Object>)respond.get("data")).get("item");
                }
                else
                {
                    items = new ArrayList<>();
                    if(respond.get("data") instanceof ArrayList)
                    {
                        ArrayList<Map<String,Object>> temp = (ArrayList<Map<String,Object>>)(((ArrayList<Object>)respond.get("data")).get(0));
                        for (Map<String,Object> eachTemp : temp ) {
                            // Entries whose item_detail is not a map are skipped.
                            if(eachTemp.get("item_detail") instanceof LinkedTreeMap)
                            {
                                items.add((Map<String,Object>)eachTemp.get("item_detail"));

                            }
                        }
                    }
                }
                if(items.size() != 0)
                {
                    for( Map<String,Object> item : items)
                    {
                        // The index is the current recipe count, so every list gets this item's
                        // values at the same position.
                        int index = id.size();
                        try {
                            // Gson decodes untyped numbers as doubles, so an id arrives as
                            // "123.0"; splitting on the dot and parsing the first part gives 123.
                            // A non-numeric id throws NumberFormatException before anything is
                            // added for this item.
                            String[] tempString = String.valueOf(item.get("recipe_id")).split("\\.");
                            id.add(index,Integer.parseInt(tempString[0]));
                            title.add(index,String.valueOf(item.get("title")));
                            image.add(index,String.valueOf(item.get("path")));


                            // Only items with a block map get ingredient and direction text; the
                            // finally block gives every other item placeholders.
                            if(item.get("block") instanceof LinkedTreeMap)
                            {
                                Log.w("Test lalala","inini");
                                Map<String,Object> blockData = (Map<String,Object>) item.get("block") ;
                                // Each block entry is a map. Only entries whose type contains
                                // "paragraph" contribute, and their HTML content becomes plain
                                // text through Html.fromHtml.
                                Map<String ,Map<String,Object>> tempDataHolder =(Map<String ,Map<String,Object>>) blockData.get("ingredients");
                                for (Map.Entry<String ,Map<String,Object>> eachTempData : tempDataHolder.entrySet() )
                                {
                                    Object testData = eachTempData.getValue().get("type");
                                    if(testData != null)
                                    {
                                        if(testData instanceof String )
                                        {
                                            if(String.valueOf(testData).toLowerCase().contains("paragraph"))
                                            {
                                                testData = eachTempData.getValue().get("content");
                                                putText(ingredients, index, Html.fromHtml(String.valueOf(testData)).toString());
                                            }
                                        }
                                    }
                                    // After each block entry, the slot for this recipe must exist.
                                    // If no paragraph has filled it yet, "no contents" goes in,
                                    // and a later paragraph replaces it through putText.
                                    try{
                                        ingredients.get(index);
                                    }
                                    catch(IndexOutOfBoundsException e)
                                    {
                                        ingredients.add(index,"no contents");
                                    }
                                }
                                // Same handling for direction. If this key is missing, entrySet
                                // fails, the generic catch below logs it, and the finally block
                                // supplies the placeholder.
                                tempDataHolder =(Map<String ,Map<String,Object>>) blockData.get("direction");
                                for (Map.Entry<String ,Map<String,Object>> eachTempData : tempDataHolder.entrySet() )
                                {
                                    Object testData = eachTempData.getValue().get("type");
                                    if(testData != null)
                                    {
                                        if(testData instanceof String )
                                        {
                                            if(String.valueOf(testData).toLowerCase().contains("paragraph"))
                                            {
                                                testData = eachTempData.getValue().get("content");
                                                putText(direction, index, Html.fromHtml(String.valueOf(testData)).toString());

                                            }
                                        }
                                    }

                                    try{
                                        direction.get(index);
                                    }
                                    catch(IndexOutOfBoundsException e)
                                    {
                                        direction.add(index,"no contents");
                                    }

                                }
                            }
                        } catch (NumberFormatException e) {
                            Log.e("ID parse error", e.toString());
                        } catch (Exception e){
                            Log.e("Get Data error ",e.toString());
                        } finally {
                            // Keeps the lists aligned. Once this item's id has been added,
                            // ingredients and direction get "no contents" if nothing was stored at
                            // this index, whether the block was missing or parsing stopped with an
                            // exception.
                            if(id.size() > index) {
                                if(ingredients.size() == index)
                                    ingredients.add(index,"no contents");
                                if(direction.size() == index)
                                    direction.add(index,"no contents");
                            }
                        }
                    }
                }
                // Redraws with the new rows before removing the progress dialog.
                notifyDataSetChanged();
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            catch (Exception e)
            {
                // On a request or shape failure, the dialog is still dismissed but
                // notifyDataSetChanged is not called.
                Log.e("Meal Planner Listing API error",e.toString());
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }

        /**
         * The first text at an index is added and replaces the "no contents" placeholder; later
         * texts are appended after a newline. For example, "Mix" then "Bake" gives "Mix\nBake".
         */
        private void putText(ArrayList<String> list, int index, String text) {
            if(list.size() <= index)
                list.add(index, text);
            else if(list.get(index).equals("no contents"))
                list.set(index, text);
            else
                list.set(index, list.get(index) + "\n" + text);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        // Returns a copy of the ids sorted in ascending order.
        public ArrayList<Integer> getAllItemId()
        {
            // Works on a copy so that id itself keeps the order that matches the other lists.
            ArrayList<Integer> idCopySet = new ArrayList<>();
            idCopySet.addAll(id);
            int runTime = idCopySet.size();
            // Each pass finds the largest of the first runTime elements, moves it to position
            // runTime-1, and shrinks runTime by one. For [5,2,9]: pass one leaves 9 at the end,
            // pass two moves 5 to index 1, giving [2,5,9].
            for (int j = 0 ; j < idCopySet.size(); j++)
            {
                int largestNumIndex = 0;
                for(int i = 0; i< runTime ; i++)
                {
                    if(idCopySet.get(largestNumIndex) < idCopySet.get(i))
                    {
                        largestNumIndex = i;
                    }
                }
                int temp = idCopySet.get(largestNumIndex);
                idCopySet.remove(largestNumIndex);
                idCopySet.add((runTime = runTime-1),temp);
            }
            return idCopySet;

        }

        // Each recipe uses three groups: picture with title, ingredient header, spacer.
        @Override
        public int getGroupCount() {
            // Group p belongs to recipe p / 3. For example, group 7 (7 % 3 == 1) is the ingredient
            // header of recipe 2.
            return id.size() * 3;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Only picture groups have a child, the single ingredients-and-directions panel.
            return (groupPosition % 3 == 0) ? 1 : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns no group or child objects, because the views read the parallel lists
            // directly by index.
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The recipe id returned here is what the group click listener passes to the
            // communicator.
            return id.get(groupPosition / 3);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return id.get(groupPosition / 3);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Builds new views on every call without reusing convertView. The picture's height is set
         * only once the bitmap has loaded.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewGroup group;
            if (groupPosition % 3 == 0) {
                LinearLayout layout = new LinearLayout(context);
                group = layout;
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));

                RelativeLayout imageContainer = new RelativeLayout(context);
                LinearLayout.LayoutParams imageContainer_LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                imageContainer.setLayoutParams(imageContainer_LayoutParams);

                ImageView imageView = new ImageView(context);
                RelativeLayout.LayoutParams imageView_LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                imageView_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageView.setLayoutParams(imageView_LayoutParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                imageContainer.addView(imageView);
                ImageLoader.getInstance().displayImage(image.get(groupPosition / 3), imageView, ddc.get_image_display(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri,view,loadedImage);
                        if(loadedImage!=null) {
                            int width = wsg.get_screen_width();
                            // The bitmap is scaled to the screen width while keeping its aspect
                            // ratio. For example, a 1080-pixel screen and a 600x400 image give
                            // 1080/600*400 = 720.
                            int height = (int )Math.floor( ((double)(wsg.get_screen_width()) / (double)(loadedImage.getWidth())) * (double)(loadedImage.getHeight()));
                            LinearLayout.LayoutParams imageContainer_LayoutParams = new LinearLayout.LayoutParams(width,height);
                            ((RelativeLayout)(view.getParent())).setLayoutParams(imageContainer_LayoutParams);
                        }
                    }
                });

                RelativeLayout relativeLayout = new RelativeLayout(context);
                relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                relativeLayout.setPadding(20, 20, 20, 20);
                TextView titleView = new TextView(context);
                titleView.setText(title.get(groupPosition / 3));
                RelativeLayout.LayoutParams titleView_LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleView_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                titleView.setLayoutParams(titleView_LayoutParams);
                titleView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);
                titleView.setTypeface(ddc.getTypeface("ProximaNova-Regular_0"));
                titleView.setTextColor(0xff444444);
                relativeLayout.addView(titleView);

                layout.addView(imageContainer);
                layout.addView(relativeLayout);

            } else if (groupPosition % 3 == 1) {
                RelativeLayout relativeLayout = new RelativeLayout(context);
                relativeLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                relativeLayout.setPadding(20, 20, 20, 20);
                // The accent colour from the arguments marks the clickable header.
                relativeLayout.setBackgroundColor(thisColor);
                TextView textView = new TextView(context);
                RelativeLayout.LayoutParams textView_LayoutParams = new
                        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                textView.setText((ddc.get_global_language().equals("en")) ? "Ingredient & Direction":
                        (ddc.get_global_language().equals("sc")) ? "材料 及 制法":
                                "材料 及 製法");
                textView.setLayoutParams(textView_LayoutParams);
                textView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);
                textView.setTypeface(ddc.getTypeface("MemphisLTStd-Medium_0"));
                textView.setTextColor(0xffffffff);
                relativeLayout.addView(textView);
                group = relativeLayout;
            } else {
                RelativeLayout space = new RelativeLayout(context);
                space.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                group = space;
            }

            return group;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A LinkedHashMap keeps Ingredients before Direction. The two keys are distinct in
            // every language, so neither entry overwrites the other.
            HashMap<String,ArrayList<String>> content = new LinkedHashMap<>();
            ArrayList<String> content_list1 = new ArrayList<>();
            content_list1.add(ingredients.get(groupPosition / 3));
            content.put((ddc.get_global_language().equals("en")) ? "Ingredients":
                    (ddc.get_global_language().equals("sc")) ? "材料":
                            "材料",content_list1);
            ArrayList<String> content_list2 = new ArrayList<>();
            content_list2.add(direction.get(groupPosition / 3));
            content.put((ddc.get_global_language().equals("en")) ? "Direction":
                    (ddc.get_global_language().equals("sc")) ? "制法":
                            "製法",content_list2);
            LinearLayout content_list = new LinearLayout(context);
            content_list.setOrientation(LinearLayout.VERTICAL);
            // Each section is a subtitle in the accent colour followed by one text view per string
            // in its list.
            for (Map.Entry<String ,ArrayList<String>> entry : content.entrySet()) {
                String key = entry.getKey();

                final TextView subtitle = new TextView(context);
                subtitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                subtitle.setTextAppearance(context,android.R.style.TextAppearance_Medium);
                subtitle.setTypeface(ddc.getTypeface("ProximaNova-Semibold_0"));
                subtitle.setTextColor(thisColor);
                subtitle.setPadding(30,5,5,30);
                subtitle.setText(key);
                content_list.addView(subtitle);

                for (String list_content : entry.getValue())
                {
                    TextView temp_text_container = new TextView(context);
                    temp_text_container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT ));
                    temp_text_container.setText(list_content);
                    temp_text_container.setTextAppearance(context,android.R.style.TextAppearance_DeviceDefault_Small);
                    temp_text_container.setPadding(50,5,5,5);
                    content_list.addView(temp_text_container);
                }

            }
            content_list.setPadding(5, 5, 5, 10);
            content_list.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            return content_list;
        }

        /**
         * Left empty; the list is refreshed by notifyDataSetChanged at the end of getContent.
         */
        @Override
        public void update_screen() {

        }
    }

    /**
     * The host sets this to receive picture taps; until then, taps only show the id in a toast.
     */
    public void setCommunicator(Communicator communicator)
    {
        this.communicator = communicator;
    }

}
