/*
 * Shows the terms and conditions in a cancelable dialog using the DialogSlideAnim style. The
 * constructor requests the terms from the API, strips HTML from the text, and hands title and text
 * to dialogView. dialogView stacks them in a white vertical layout inside a ScrollView. getContent
 * is called twice in the constructor, once for the title and once for the value, and each call
 * makes its own request.
 */
package air.cn.daydaycook.mobile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class termsAndConditionPopUp extends Dialog implements APIRequest_Manager.Communicator{

    private DayDayCook ddc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Content is built in the constructor, so the request happens when the dialog is created, not
     * when it is shown.
     */
    public termsAndConditionPopUp(Context context) {
        super(context, R.style.DialogSlideAnim);
        ddc = ((DayDayCook) context.getApplicationContext());
        setCancelable(true);
        setContentView(new dialogView(context,(String)getContent().get("title"),Html.fromHtml((String) getContent().get("value")).toString()));
    }

    // 由 API 取得使用條款的內容
    private Map<String,String> getContent(){
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        final String url = "http://api.kitchen.example/api/v/.json?" +
                "target=" + "termsconditions" +
                "&" + "app_version=" + ddc.get_app_version() +
                "&" + "language=" + ddc.get_global_language() +
                "&" + "os=" + ddc.get_app_os() +
                "&" + "return=" + "true";
        Map<String,Object> respond = new LinkedHashMap<String, Object>();
        try {
            // On failure respond stays an empty map, so the lookup of "data" below yields null and
            // empty content is returned.
            respond = apiRequest_manager.execute("GET", url).get();
        }catch (Exception e){
            Log.w("aboutDDC Content error : ",e.toString());
        }
        Log.w("respond",respond.toString());
        // The "data" value is cast unchecked to a list of string maps.
        ArrayList<Map<String, String>> data = (ArrayList<Map<String, String>>)respond.get("data");
        if (data == null || data.isEmpty()) {
            Map<String,String> empty = new LinkedHashMap<String, String>();
            empty.put("title", "");
            empty.put("value", "");
            return empty;
        }
        return data.get(0);
    }

    // 刻出使用條款的畫面元件
    private class dialogView extends ScrollView {
        public dialogView(Context context,String title,String text){
            super(context);
            addView(viewBuilder(context,title,text));
            setScrollbarFadingEnabled(false);
        }

        private View viewBuilder(Context context,String title,String text){

            TextView titleView;
            TextView textView;
            FrameLayout.LayoutParams view_LayoutParams;
            LinearLayout.LayoutParams titleView_LayoutParams;
            LinearLayout.LayoutParams textView_LayoutParams;
            LinearLayout view ;

            view_LayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            view = new LinearLayout(context);
            view.setBackgroundColor(Color.WHITE);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setLayoutParams(view_LayoutParams);

            titleView_LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            titleView_LayoutParams.gravity = Gravity.CENTER;
            titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);
            // setTextAppearance sets the size in pixels, and the title is then made 5px smaller,
            // e.g. 54px becomes 49px.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() - 5.0f);
            titleView.setLayoutParams(titleView_LayoutParams);
            titleView.setTextColor(Color.DKGRAY);
            // The title is held to one line, while the body text below can wrap over many lines.
            titleView.setSingleLine(true);
            // The title's HTML is stripped here; the body text was already stripped in the
            // constructor.
            titleView.setText(Html.fromHtml(title).toString());
            titleView.setPadding(20,20,20,20);
            view.addView(titleView);

            textView_LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            textView = new TextView(context);
            textView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
            textView.setLayoutParams(textView_LayoutParams);
            textView.setSingleLine(false);
            textView.setText(text);
            textView.setTextColor(Color.GRAY);
            view.addView(textView);

            view.setPadding(20,20,20,20);

            return view;
        }
    }

    @Override
    public void update_screen() {

    }
}
