/*
 * Builds a two-column panel of option pickers for a recipe form: technique and difficulty on the
 * left, taste and a paired hour/minute picker on the right. The constructor first runs four server
 * requests. Each one fills a list of option names and a parallel list of numeric ids. Only then
 * does it build the views, whose adapters read those same list objects. Each picker gets a title
 * chosen by the application's global language code, and the public getters and setters let the
 * form read or preset the selected name or server id.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class createRecipeSpinners extends LinearLayout implements APIRequest_Manager.Communicator {

    /**
     * The three single pickers and the two-part time picker are all null until viewConstruct runs,
     * so every getter and setter depends on the constructor having finished.
     */
    private subSpinnerType1 techniqueSpinner;
    private subSpinnerType1 difficultySpinner;
    private subSpinnerType1 tasteSpinner;
    private subSpinnerType2 timeSpinner;
    /**
     * Each name list is paired with the id list of the same topic: entry i of a name list belongs
     * to entry i of its id list, and each picker's getId relies on that pairing.
     */
    private ArrayList<String> difficultyList = new ArrayList<String>();
    private ArrayList<String> tasteList = new ArrayList<String>();
    private ArrayList<String> techniqueList = new ArrayList<String>();
    private ArrayList<String> hourList = new ArrayList<String>();
    private ArrayList<String> minList = new ArrayList<String>();
    /**
     * Ids are appended in the same loop step as their names, with -1 stored when an id cannot be
     * parsed, so each id list always has the same length as its name list.
     */
    private ArrayList<Integer> difficultyListId = new ArrayList<Integer>();
    private ArrayList<Integer> tasteListId = new ArrayList<Integer>();
    private ArrayList<Integer> techniqueListId = new ArrayList<Integer>();
    private ArrayList<Integer> hourListId = new ArrayList<Integer>();
    private ArrayList<Integer> minListId = new ArrayList<Integer>();
    /**
     * Supplies the screen width used to split the panel into two equal columns.
     */
    private win_size_getter wsg;
    /**
     * Application object, used for the global language code and for the typeface of every title.
     */
    private DayDayCook ddc;
    private Context context;


    /**
     * The four fetches must come before viewConstruct, because each picker captures its lists when
     * built and its adapter is never told of later changes. A failed fetch is only logged, leaving
     * that topic's lists empty and its picker with no entries.
     */
    public createRecipeSpinners(Context context){
        super(context);
        this.context  = context;
        ddc = (DayDayCook) context.getApplicationContext();
        wsg = new win_size_getter(context);
        getOptionListTime();
        getOptionListTechnique();
        getOptionListTaste();
        getOptionListDifficulty();
        setOrientation(LinearLayout.HORIZONTAL);
        viewConstruct();
    }

    /**
     * Returns the displayed name of the selected technique, or null when the picker has no
     * selection, for example when its list came back empty.
     */
    public String getTech(){
        return techniqueSpinner.getValue();
    }
    public String getDifficulty(){
        return difficultySpinner.getValue();
    }
    public String getTaste(){
        return tasteSpinner.getValue();
    }
    /**
     * Hour and minute come from the two halves of the time picker; values are whole-number strings
     * such as "2", as built by getOptionListTime.
     */
    public String getHour(){
        return timeSpinner.getValue1();
    }
    public String getMin(){
        return timeSpinner.getValue2();
    }
    /**
     * Returns the server id paired with the selected technique, or -1 when nothing is selected or
     * when that entry's id could not be parsed.
     */
    public int getTechID(){
        return techniqueSpinner.getId();
    }
    public int getDifficultyID(){
        return difficultySpinner.getId();
    }
    public int getTasteID(){
        return tasteSpinner.getId();
    }
    public int getHourID(){
        return timeSpinner.getId1();
    }
    public int getMinID(){
        return timeSpinner.getId2();
    }
    /**
     * Setters select the first option equal to the argument ignoring case, e.g. setTech("steam")
     * selects "Steam". An unmatched value keeps the current selection, and a null argument throws
     * once the list has entries.
     */
    public void setTech(String tech){
        techniqueSpinner.setValue(tech);
    }
    public void setDifficulty(String difficulty){
        difficultySpinner.setValue(difficulty);
    }
    public void setTaste(String taste){
        tasteSpinner.setValue(taste);
    }
    /**
     * The hour must match an entry as listed, e.g. "2" rather than "2.0", because the list holds
     * the truncated integer form.
     */
    public void setHour(String hour){
        timeSpinner.setValue1(hour);
    }
    public void setMin(String min){
        timeSpinner.setValue2(min);
    }




    /**
     * Lays out two vertical columns, each half the screen wide and drawn with the same
     * right-border background. Titles are picked by language code: "en" gives the English text,
     * "sc" the simplified-script text, and any other code the remaining text.
     */
    private void viewConstruct(){
        LinearLayout spinnersLeft = new LinearLayout(context);
        spinnersLeft.setOrientation(LinearLayout.VERTICAL);
        spinnersLeft.setLayoutParams(new LayoutParams(wsg.get_screen_width()/2, LayoutParams.WRAP_CONTENT));
        spinnersLeft.setBackgroundResource(R.drawable.right_1px_border);
        techniqueSpinner = new subSpinnerType1(context,
                ddc.get_global_language().equals("en") ? "Technique" : ddc.get_global_language().equals("sc") ? "技术" : "技術",
                techniqueList, techniqueListId);
        techniqueSpinner.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        difficultySpinner = new subSpinnerType1(context,
                ddc.get_global_language().equals("en") ? "Difficulty" : ddc.get_global_language().equals("sc") ? "难度" : "難度",
                difficultyList, difficultyListId );
        difficultySpinner.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        spinnersLeft.addView(techniqueSpinner);
        spinnersLeft.addView(difficultySpinner);
        addView(spinnersLeft);
        LinearLayout spinnersRight = new LinearLayout(context);
        spinnersRight.setOrientation(LinearLayout.VERTICAL);
        spinnersRight.setLayoutParams(new LayoutParams(wsg.get_screen_width()/2, LayoutParams.WRAP_CONTENT));
        spinnersRight.setBackgroundResource(R.drawable.right_1px_border);
        tasteSpinner = new subSpinnerType1(context,
                ddc.get_global_language().equals("en") ? "Taste" : ddc.get_global_language().equals("sc") ? "味道" : "味道",
                tasteList, tasteListId);
        tasteSpinner.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

        // The time picker takes one main title, then a unit label with its name and id lists for
        // hours, then the same for minutes.
        timeSpinner = new subSpinnerType2(context,
                ddc.get_global_language().equals("en") ? "Time Required" : ddc.get_global_language().equals("sc") ? "需求时间" : "需求時間",
                ddc.get_global_language().equals("en") ? "hour" : ddc.get_global_language().equals("sc") ? "小时" : "小時", hourList, hourListId,
                ddc.get_global_language().equals("en") ? "min" : ddc.get_global_language().equals("sc") ? "分" : "分", minList, minListId);

        difficultySpinner.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));




        // The right column holds taste above time, mirroring technique above difficulty on the
        // left.
        spinnersRight.addView(tasteSpinner);
        spinnersRight.addView(timeSpinner);
        addView(spinnersRight);
    }

    private class optionsView extends RelativeLayout{

        public optionsView(Context context, String s){
            super(context);
            TextView textView = new TextView(context);
            textView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
            textView.setText(s);
            textView.setTextColor(Color.DKGRAY);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(ddc.getTypeface("ProximaNovaCond-Regular_0"));

        }

    }


    /**
     * Titled picker with a centred dark grey title above a Spinner. Its adapter shows the options
     * list and reports the matching id-list entry as each item's id; both lists are held by
     * reference, as passed in.
     */
    private class subSpinnerType1 extends LinearLayout{
        private ArrayList<String> options;
        private Spinner spinner;
        private ArrayList<Integer> Id;
        /**
         * Linear scan over lower-cased strings; indexOf then returns the first position holding an
         * equal string, so with duplicate names the first one is selected.
         */
        public void setValue(String s){
            for(String option:options){
                if (option.toLowerCase().equals(s.toLowerCase())){
                    spinner.setSelection(options.indexOf(option));
                    break;
                }
            }
        }

        public String getValue(){
            Object item = spinner.getSelectedItem();
            return item == null ? null : item.toString();
        }

        /**
         * getSelectedItemPosition gives -1 when nothing is selected, and that is returned without
         * indexing Id; otherwise position 2, for example, returns Id.get(2).
         */
        public int getId(){
            int position = spinner.getSelectedItemPosition();
            return position < 0 ? -1 : Id.get(position);
        }

        public subSpinnerType1(Context context, final String titleText, final ArrayList<String> options, final ArrayList<Integer> id){
            super(context);
            this.Id = id;
            this.options = options;
            setOrientation(LinearLayout.VERTICAL);
            setPadding(20,20,20,20);
            spinner = new Spinner(context);
            BaseAdapter spinnerAdapter = new BaseAdapter(){

                @Override
                public int getCount() {
                    return options.size();
                }

                @Override
                public Object getItem(int i) {
                    // The item is the name string itself, which is what getSelectedItem and so
                    // getValue return.
                    return options.get(i);
                }

                @Override
                public long getItemId(int i) {

                    // The item id is the server id, so the Spinner's own selected item id equals
                    // what getId returns.
                    return id.get(i);
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    // Reuses a recycled view when the Spinner offers one and creates a plain
                    // TextView otherwise. The dropdown rows use this same view because
                    // getDropDownView is not overridden.
                    View returnView = view;
                    if (returnView == null) {
                            TextView myOptionView = new TextView(context);
                            returnView = myOptionView;
                        }
                    ((TextView) returnView).setText(options.get(i));
                    return returnView;
                }
            };
            spinner.setAdapter(spinnerAdapter);
            TextView title = new TextView(context);
            title.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
            title.setText(titleText);
            title.setTextColor(Color.DKGRAY);
            title.setGravity(Gravity.CENTER);
            title.setTypeface(ddc.getTypeface("ProximaNovaCond-Regular_0"));
            addView(title);
            addView(spinner);

        }


    }

    /**
     * Time picker with one centred title above a row of two subSpanner pickers, hours first and
     * minutes second; the accessors ending in 1 and 2 forward to the first and second.
     */
    private class subSpinnerType2 extends LinearLayout{
        private subSpanner subSpanner1,subSpanner2;
        public String getValue1() {
            return subSpanner1.getValue();
        }

        public String getValue2() {
            return subSpanner2.getValue();
        }

        public void setValue1(String s) {
            subSpanner1.setValue(s);
        }

        public void setValue2(String s) {
            subSpanner2.setValue(s);
        }

        public int getId1(){
            return subSpanner1.getId();
        }

        public int getId2(){
            return subSpanner2.getId();
        }

        public subSpinnerType2(Context context, String mainTitleText,
                               String titleText1, ArrayList<String> options1, ArrayList<Integer> id1,
                               String titleText2, ArrayList<String> options2, ArrayList<Integer> id2){
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setPadding(20,20,20,20);
            TextView mainTitle = new TextView(context);

            mainTitle.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
            mainTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mainTitle.setText(mainTitleText);
            mainTitle.setGravity(Gravity.CENTER);
            mainTitle.setTextColor(Color.DKGRAY);

            mainTitle.setTypeface(ddc.getTypeface("ProximaNovaCond-Regular_0"));
            addView(mainTitle);
            LayoutParams subSpannerLayoutParams;
            LinearLayout spinnerContainer = new LinearLayout(context);

            spinnerContainer.setOrientation(LinearLayout.HORIZONTAL);
            spinnerContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // A weight sum of 2, with width 0 and weight 1 for each child, gives each picker
            // exactly half of the row.
            spinnerContainer.setWeightSum(2);
            // One params object is shared by both children, so a change to it affects both.
            subSpannerLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            subSpannerLayoutParams.weight=1;
            subSpannerLayoutParams.gravity = Gravity.CENTER;
            subSpanner1 = new subSpanner(context, titleText1,options1,id1);
            subSpanner1.setLayoutParams(subSpannerLayoutParams);
            subSpanner2 = new subSpanner(context, titleText2,options2,id2);
            subSpanner2.setLayoutParams(subSpannerLayoutParams);
            spinnerContainer.addView(subSpanner1);
            spinnerContainer.addView(subSpanner2);
            addView(spinnerContainer);
        }
        /**
         * Same selection logic as subSpinnerType1, but with no padding, and the spinner sits above
         * a right-aligned light grey unit label.
         */
        private class subSpanner extends LinearLayout{
            private ArrayList<String> options;
            private Spinner spinner;
            private ArrayList<Integer> Id;
            public String getValue(){
                Object item = spinner.getSelectedItem();
                return item == null ? null : item.toString();
            }
            /**
             * Logs the searched value and each compared option, then applies the same
             * case-insensitive first-match rule as subSpinnerType1.setValue.
             */
            public void setValue(String s){
                for(String option:options){
                    Log.w("subSpanner value", s);
                    Log.w("subSpanner options", option);
                    if (option.toLowerCase().equals(s.toLowerCase())){
                        spinner.setSelection(options.indexOf(option));
                        break;
                    }
                }
            }
            public int getId(){
                int position = spinner.getSelectedItemPosition();
                return position < 0 ? -1 : Id.get(position);
            }
            public subSpanner(Context context, final String titleText, final ArrayList<String> options, final ArrayList<Integer> id){
                super(context);
                setOrientation(LinearLayout.VERTICAL);
                this.Id = id;
                this.options = options;
                spinner = new Spinner(context);
                spinner.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                BaseAdapter spinnerAdapter = new BaseAdapter(){

                    @Override
                    public int getCount() {
                        return options.size();
                    }

                    @Override
                    public Object getItem(int i) {
                        return options.get(i);
                    }

                    @Override
                    public long getItemId(int i) {

                        return id.get(i);
                    }

                    @Override
                    public View getView(int i, View view, ViewGroup viewGroup) {
                        View returnView = view;
                        if (returnView == null) {

                            TextView myOptionView = new TextView(context);
                            returnView = myOptionView;
                        }
                        ((TextView) returnView).setText(options.get(i));
                        return returnView;
                    }
                };
                spinner.setAdapter(spinnerAdapter);
                TextView title = new TextView(context);
                title.setText(titleText);
                title.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
                title.setTextColor(Color.LTGRAY);
                title.setGravity(Gravity.RIGHT);
                title.setTypeface(ddc.getTypeface("ProximaNovaCond-Regular_0"));
                // The spinner is added before its title, so the unit label appears beneath the
                // picker.
                addView(spinner);
                addView(title);

            }


        }

    }




    /**
     * Fetches the time options, whose data object holds separate hour and min arrays, and appends
     * each entry's name and id to the hour or minute lists.
     */
    private void  getOptionListTime(){
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        String difficultyRequest = "http://cn1.recipes.example/api/v/.json?target=member_recipe_option_list&item=time" + "&language=".concat(ddc.get_global_language()) + "&app_version=2.8";
        Map<String, Object> respond;
        try {
            // The lists are filled from the value obtained through get() before the method
            // returns. Any failure, including a missing data key or an unexpected shape, is caught
            // below and only logged, possibly after some entries were already added.
            respond = apiRequest_manager.execute("GET", difficultyRequest).get();
            ArrayList<Map<String, Object>> hour = (ArrayList<Map<String, Object>>) ((Map<String, Object>) respond.get("data")).get("hour");
            ArrayList<Map<String, Object>> min = (ArrayList<Map<String, Object>>) ((Map<String, Object>) respond.get("data")).get("min");
            for(Map<String, Object> eachData: hour){
                // Names arrive as numbers; parsing and truncating turns 2.0 into "2" and 30.5 into
                // "30". A name that fails to parse throws before anything is appended, so the name
                // and id lists stay equal in length even though both loops stop there.
                hourList.add(String.valueOf((int)Double.parseDouble(String.valueOf(eachData.get("name")))));
                try {
                    // An id such as 12.0 becomes 12; a missing id becomes the string "null", fails
                    // to parse, and -1 is stored instead.
                    hourListId.add((int) Double.parseDouble(String.valueOf(eachData.get("id"))));
                }
                catch(Exception e){
                    hourListId.add(-1);
                }
            }
            for(Map<String, Object> eachData: min){
                minList.add(String.valueOf((int)Double.parseDouble(String.valueOf(eachData.get("name")))));
                try {
                    minListId.add((int) Double.parseDouble(String.valueOf(eachData.get("id"))));
                }
                catch(Exception e){
                    minListId.add(-1);
                }
            }
           }catch(Exception e){
            Log.e("Option List Taste API error", e.toString());
           }
    }

    /**
     * Technique options come as a flat data array; names are kept as returned, with no numeric
     * conversion, and ids are parsed as in getOptionListTime.
     */
    private void  getOptionListTechnique(){
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        String difficultyRequest = "http://cn1.recipes.example/api/v/.json?target=member_recipe_option_list&item=technique" + "&language=".concat(ddc.get_global_language()) + "&app_version=2.8";
        Map<String, Object> respond;
        try {
            respond = apiRequest_manager.execute("GET", difficultyRequest).get();
            ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) respond.get("data");
            for(Map<String, Object> eachData: data){
                // String.valueOf turns a missing name into "null" rather than throwing, so every
                // entry adds one name.
                techniqueList.add(String.valueOf(eachData.get("name")));
                try {
                    techniqueListId.add((int) Double.parseDouble(String.valueOf(eachData.get("id"))));
                }
                catch(Exception e){
                    techniqueListId.add(-1);
                }
            }
        }catch(Exception e){
            Log.e("Option List Taste API error", e.toString());
        }
    }



    /**
     * Same flow as getOptionListTechnique, filling the taste lists.
     */
    private void  getOptionListTaste(){
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        String difficultyRequest = "http://cn1.recipes.example/api/v/.json?target=member_recipe_option_list&item=taste" + "&language=".concat(ddc.get_global_language()) + "&app_version=2.8";
        Map<String, Object> respond;
        try {
            respond = apiRequest_manager.execute("GET", difficultyRequest).get();
            ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) respond.get("data");
            for(Map<String, Object> eachData: data){
                tasteList.add(String.valueOf(eachData.get("name")));
                try {
                    tasteListId.add((int) Double.parseDouble(String.valueOf(eachData.get("id"))));
                }
                catch(Exception e){
                    tasteListId.add(-1);
                }
            }
        }catch(Exception e){
            Log.e("Option List Taste API error", e.toString());
        }
    }

    /**
     * Same flow as getOptionListTechnique, filling the difficulty lists.
     */
    private void  getOptionListDifficulty(){
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        String difficultyRequest = "http://cn1.recipes.example/api/v/.json?target=member_recipe_option_list&item=difficulty" + "&language=".concat(ddc.get_global_language()) + "&app_version=2.8";
        Map<String, Object> respond;
        try {
            respond = apiRequest_manager.execute("GET", difficultyRequest).get();
            ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) respond.get("data");
            for(Map<String, Object> eachData: data){
                difficultyList.add(String.valueOf(eachData.get("name")));
                try {
                    difficultyListId.add((int) Double.parseDouble(String.valueOf(eachData.get("id"))));
                }
                catch(Exception e){
                    difficultyListId.add(-1);
                }
            }
        }catch(Exception e){
            Log.e("Option List Difficulty API error", e.toString());
        }
    }



    /**
     * Required by APIRequest_Manager.Communicator; it is left empty, so a call here has no effect
     * on the pickers.
     */
    @Override
    public void update_screen() {

    }

}
