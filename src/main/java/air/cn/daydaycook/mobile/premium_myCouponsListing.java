/*
 * Builds a fixed list of coupon rows for a list view. The constructor fetches the user's coupons
 * from the server and sorts each one into one of three sections: newly added, used and expired.
 * Each section is an ArrayList of ready-made Views that starts with a header box and ends with a
 * spacer. The adapter presents the three lists back to back, in the order newly added, used, then
 * expired. Every position lookup (getView, getItem, getItemId, remove) maps a flat position onto a
 * section by subtracting the sizes of the earlier sections.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds whole View instances rather than data, so getView hands back the same View object for a
 * given position every time and never inflates or reuses convertView.
 */
public class premium_myCouponsListing extends BaseAdapter{

    private Context context;
    private DayDayCook ddc;

    /**
     * Each section fills as header, coupon rows, footer. Flat positions run newlyAddedList, then
     * usedList, then expedList, which differs from the field order here.
     */
    private ArrayList<View> newlyAddedList = new ArrayList();
    private ArrayList<View> expedList = new ArrayList();
    private ArrayList<View> usedList = new ArrayList();


    /**
     * Call order matters here. Headers go in first so each section begins with its title,
     * getContent then appends coupon rows after them, and prepareFooter appends the spacer last.
     * The constructor does not return until the coupon request finishes, because getContent waits
     * on the request's result.
     */
    public premium_myCouponsListing(Context context){
        this.context = context;
        this.ddc = ((DayDayCook)context.getApplicationContext());
        prepareHeader();
        getContent();
        prepareFooter();
    }


    /**
     * Puts one titled box at the front of each section. The titles are fixed English strings, not
     * taken from the app language.
     */
    private void prepareHeader(){

        Decorative_text_box newlyAddedHeader = new Decorative_text_box(context, "Newly Added");
        newlyAddedHeader.set_decorative_color(0xFFF9B936);
        newlyAddedHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        newlyAddedHeader.setBackgroundColor(0xFFFFFFFF);
        newlyAddedList.add(newlyAddedHeader);

        Decorative_text_box usedCouponsHeader = new Decorative_text_box(context, "Used Coupons");
        usedCouponsHeader.set_decorative_color(0xFFF9B936);
        usedCouponsHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        usedCouponsHeader.setBackgroundColor(0xFFFFFFFF);
        usedList.add(usedCouponsHeader);

        Decorative_text_box expiredCouponsHeader = new Decorative_text_box(context, "Expired Coupons");
        expiredCouponsHeader.set_decorative_color(0xFFF9B936);
        expiredCouponsHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        expiredCouponsHeader.setBackgroundColor(0xFFFFFFFF);
        expedList.add(expiredCouponsHeader);
    }


    /**
     * Each spacer is an empty LinearLayout 50 pixels high with a translucent tint, appended last
     * to close its section.
     */
    private void prepareFooter(){
        LinearLayout newlyAddedList_footerSpacing = new LinearLayout(context);
        newlyAddedList_footerSpacing.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 50));
        newlyAddedList_footerSpacing.setBackgroundColor(0x33F9B936);
        newlyAddedList.add(newlyAddedList_footerSpacing);

        LinearLayout expedList_footerSpacing = new LinearLayout(context);
        expedList_footerSpacing.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 50));
        expedList_footerSpacing.setBackgroundColor(0x33F9B936);
        expedList.add(expedList_footerSpacing);

        LinearLayout usedList_footerSpacing = new LinearLayout(context);
        usedList_footerSpacing.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 50));
        usedList_footerSpacing.setBackgroundColor(0x33F9B936);
        usedList.add(usedList_footerSpacing);
    }


    /**
     * Positions past the last section are ignored. Example: with newlyAddedList of size 3 and
     * usedList of size 2, position 4 is below 3 + 2 = 5, so it removes usedList index 4 - 3 = 1.
     * notifyDataSetChanged is not called here, so the caller must refresh the list view itself.
     */
    public void remove(int position){
        if(position < newlyAddedList.size()){
            newlyAddedList.remove(position);
        }
        else if(position < (newlyAddedList.size() + usedList.size())){
            usedList.remove(position - newlyAddedList.size());
        }
        else if(position < (newlyAddedList.size() + usedList.size() + expedList.size())){
            expedList.remove(position - newlyAddedList.size() - usedList.size());
        }
    }


    /**
     * convertView is ignored. Positions past the end get a new TextView reading "Error" instead of
     * a stored row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View output = null;

        if(position < newlyAddedList.size()){
            output = newlyAddedList.get(position);
        }
        else if(position < (newlyAddedList.size() + usedList.size())){
            output = usedList.get(position - newlyAddedList.size());
        }
        else if(position < (newlyAddedList.size() + usedList.size() + expedList.size())){
            output = expedList.get(position - newlyAddedList.size() - usedList.size());
        }
        else{
            TextView error = new TextView(context);
            error.setText("Error");
            output = error;
        }
        return output;
    }


    /**
     * Only rows whose class is exactly display_row_horizontal_LPic_RInfo yield an id, read from
     * that row's getId. Headers, footers and out-of-range positions give -1. The test uses class
     * equality, not instanceof, so a subclass of the row class would also give -1.
     */
    @Override
    public long getItemId(int position) {
        return (
                position < newlyAddedList.size() ?
                newlyAddedList.get(position).getClass().equals(display_row_horizontal_LPic_RInfo.class) ?
                                ((display_row_horizontal_LPic_RInfo) newlyAddedList.get(position)).getId() :
                                -1 :
                position < (newlyAddedList.size() + usedList.size()) ?
                    usedList.get(position - newlyAddedList.size()).getClass().equals(display_row_horizontal_LPic_RInfo.class) ?
                            ((display_row_horizontal_LPic_RInfo) usedList.get(position - newlyAddedList.size())).getId() :
                            -1 :
                    position < (newlyAddedList.size() + usedList.size() + expedList.size()) ?
                        expedList.get(position - newlyAddedList.size() - usedList.size()).getClass().equals(display_row_horizontal_LPic_RInfo.class) ?
                                ((display_row_horizontal_LPic_RInfo) expedList.get(position - newlyAddedList.size() - usedList.size())).getId() :
                                -1 : -1
        );
    }


    /**
     * Returns the stored section View itself, or null past the end.
     */
    @Override
    public Object getItem(int position) {
        return (
                position < newlyAddedList.size() ?
                        newlyAddedList.get(position) :
                        position < (newlyAddedList.size() + usedList.size()) ?
                                usedList.get(position - newlyAddedList.size()) :
                                position < (newlyAddedList.size() + usedList.size() + expedList.size()) ?
                                        expedList.get(position - newlyAddedList.size() - usedList.size()) :
                                        null
        );
    }


    @Override
    public int getCount() {
        // The count includes the three headers and three footers, so a response with no coupons
        // still gives 6.
        return newlyAddedList.size() + expedList.size() + usedList.size();
    }



    /**
     * Requests the full coupon list (page -1) and blocks on get() until the response arrives. If
     * the request throws, the exception is logged and respond stays the empty map.
     * respond.get("data") is then null, and dispatch adds nothing.
     */
    private void getContent(){
        String target = "list_my_coupon";
        String page = "-1";

        final String API_CALL =
                "http://api.example/api/v/.json?"
                        + "target=".concat(target)
                        + "&page=".concat(page)
                        + "&user_id=".concat(ddc.get_userID())
                        + "&password=".concat(ddc.get_password())
                        + "&os=".concat(ddc.get_app_os())
                        + "&language=".concat(ddc.get_global_language())
                        + "&loading=true"
                        + "&app_version=".concat(ddc.get_app_version())
                ;

        Map<String, Object> respond = new LinkedHashMap<>(); //to store data

        APIRequest_Manager aPIRequest_manager = new APIRequest_Manager();
        try {
            respond = aPIRequest_manager.execute("GET", API_CALL).get();
        }
        catch (Exception e){
            Log.e("premium_myCouponsListing API error : ", e.toString());
        }

        dispatch(
                (Map<String, Object>) respond.get("data")
        );
    }


    /**
     * Walks every entry of the data map. Only values whose class is exactly Gson's LinkedTreeMap
     * are treated as coupons; any other value is skipped. A coupon goes to usedList when its used
     * field reads "1", otherwise to expedList when isExpired says so, otherwise to newlyAddedList.
     * A used coupon is therefore listed as used even after its expiry.
     */
    private void dispatch(Map<String, Object> data){
        String id, title, subtitle, image, expdate, used;
        Map <String, Object> eachDateDetail;

        if(data == null){
            return;
        }

        for(Map.Entry<String, Object> eachData : data.entrySet()){
            if(
                    eachData.getValue().getClass().equals(
                            LinkedTreeMap.class
                    )
                    ){
                eachDateDetail = (Map <String, Object>) eachData.getValue();
                // String.valueOf turns a missing field into the text "null". A missing expdate
                // then fails the three-part check in isExpired, so the coupon counts as expired.
                id = String.valueOf(eachDateDetail.get("coupon_id"));
                title = String.valueOf(eachDateDetail.get("title"));
                subtitle = String.valueOf(eachDateDetail.get("subtitle"));
                image = String.valueOf(eachDateDetail.get("image"));
                expdate = String.valueOf(eachDateDetail.get("expdate"));
                used = String.valueOf(eachDateDetail.get("used"));

                // Each row gets the coupon fields, the fixed label "limited" and the coupon id,
                // and a white background.
                display_row_horizontal_LPic_RInfo drhlr = new display_row_horizontal_LPic_RInfo(context, image, title, subtitle, expdate, "limited", id);
                drhlr.setBackgroundColor(0xFFFFFFFF);
                if(used.equals("1")){
                    usedList.add(drhlr);
                }
                else if(isExpired(expdate)){
                    expedList.add(drhlr);
                }
                else{
                    newlyAddedList.add(drhlr);
                }
            }
        }
    }


    /**
     * Compares only the text before the first space, read as year-month-day, against today's
     * calendar date. Text that does not split into exactly three parts, or whose parts are not
     * integers, counts as expired. A coupon ending today is not expired: with today as month 5 day
     * 10, an expdate in the current year of month 5 day 10 reaches d >= today and returns false,
     * while day 9 returns true. A later year, or a later month in the current year, leaves output
     * false.
     */
    private Boolean isExpired(String date){
        Boolean output;
        int
                y = 0,
                m = 0,
                d = 0;

        String [] exp = date.split(" ")[0].split("-");
        if(exp.length != 3){
            return true;
        }
        else{
            try{
                y = Integer.parseInt(exp[0]); //year
                m = Integer.parseInt(exp[1]); //month
                d = Integer.parseInt(exp[2]); //day
                output = false;

                Calendar calendar = Calendar.getInstance();

                if(y < calendar.get(Calendar.YEAR)){
                    output = true;
                }
                else if(y == calendar.get(Calendar.YEAR)){
                    // Calendar.MONTH counts from zero, hence the + 1 to match the one-based month
                    // in the text.
                    if(m < calendar.get(Calendar.MONTH) + 1){
                        return true;
                    }
                    else if(m == calendar.get(Calendar.MONTH) + 1){
                        if(d < calendar.get(Calendar.DATE)) {
                            return true;
                        }
                        else if(d >= calendar.get(Calendar.DATE)){
                            return false;
                        }
                    }
                }
            }
            catch(NumberFormatException nfe){
                Log.e("premium_coupon_detail Expiry data parse error", nfe.toString());
                output = true;
            }
        }
        return output;
    }
}
