/*
 * Shows one premium cash coupon as a scrolling list of views and lets the user reveal and copy its
 * code. newInstance records the coupon id, and onCreateView fetches the coupon's fields over the
 * API and builds the views. The views go into a ViewHolder, and block_list_adapter feeds them to a
 * ListView. The ViewHolder's change listener and insertView both refresh the adapter, so adding or
 * removing views redraws the list. Pressing "Get this coupon" swaps that button for a code block
 * with a copy button and, when a URL exists, a link that opens it.
 */
package air.cn.daydaycook.mobile;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class premium_cash_coupon_detail extends Fragment implements ViewHolder.OnViewsNumberChangedListener, APIRequest_Manager.Communicator {

    /**
     * Static, so every instance shares it, and the latest newInstance call decides which coupon
     * any instance loads in onCreateView.
     */
    private static String id;
    private Communicator communicator;
    private ViewHolder viewHolder;
    private win_size_getter wsg;
    private block_list_adapter bla;
    private DayDayCook ddc;
    private String coupon_id;
    private String type;
    private String code;
    private String terms;
    private String index;
    private String image;
    private String expdate;
    private String title;
    private String subtitle;
    private String url;

    public interface Communicator {
    }

    public static premium_cash_coupon_detail newInstance(String coupon_id) {
        premium_cash_coupon_detail pcd = new premium_cash_coupon_detail();
        id = coupon_id;
        return pcd;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: ddc and wsg are read by getContent and viewConstruct, getContent must
        // fill the fields before viewConstruct reads them, and the listener is set before views
        // are added.
        ddc= (DayDayCook) getActivity().getApplicationContext();
        wsg = new win_size_getter(getActivity());
        getContent(id);
        viewHolder = new ViewHolder();
        viewHolder.setOnViewsNumberChangedListener(this);
        viewConstruct();
        ListView main_container = new ListView(getActivity());
        bla = new block_list_adapter(viewHolder);
        main_container.setAdapter(bla);
        return main_container;
    }


    private void viewConstruct() {
        final int padding = wsg.get_screen_width() / 20;
        // The subtitle is a language-specific label plus the part of expdate before its first
        // space, so "A B" gives "A" and "" gives "". "en" picks English, "sc" simplified Chinese,
        // and any other value traditional Chinese.
        Big_image_top_title_wSubtitle_block bittwb = new Big_image_top_title_wSubtitle_block(getActivity(), title, (ddc.get_global_language().equals("en") ? "Expiry Date: " : (ddc.get_global_language().equals("sc") ? "到期日：" : "到期日：")).concat(expdate.split(" ")[0]), image, coupon_id);
        bittwb.setDecorative_Color(0xFFF9B936);
        bittwb.setBackgroundColor(0xFFFFFFFF);
        viewHolder.add(bittwb);
        viewHolder.add(new Space(getActivity(), wsg.get_screen_height() / 45));

        TextView termsAndConditions = new TextView(getActivity());
        termsAndConditions.setBackgroundColor(0xFFFFFFFF);
        termsAndConditions.setText(Html.fromHtml(terms));
        LinearLayout.LayoutParams termsAndConditionsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        termsAndConditions.setLayoutParams(termsAndConditionsLayoutParams);
        termsAndConditions.setPadding(padding, padding, padding, padding);
        termsAndConditions.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);
        termsAndConditions.setTypeface(ddc.getTypeface("MemphisLTStd-Light_0"));
        termsAndConditions.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        termsAndConditions.setTextColor(0xFF888888);
        viewHolder.add(termsAndConditions);

        final RelativeLayout getThisCouponContainer = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams getThisCouponContainerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getThisCouponContainer.setLayoutParams(getThisCouponContainerLayoutParams);
        getThisCouponContainer.setPadding(padding, padding, padding, padding);

        Button getThisCoupon = new Button(getActivity());
        RelativeLayout.LayoutParams getThisCouponLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getThisCoupon.setLayoutParams(getThisCouponLayoutParams);
        getThisCoupon.setText(ddc.get_global_language().equals("en") ? "Get this coupon" : (ddc.get_global_language().equals("sc") ? "索取优惠券" : "索取優惠券"));
        getThisCoupon.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
        getThisCoupon.setTypeface(ddc.getTypeface("MemphisLTStd-Medium_0"));
        getThisCoupon.setTextColor(0xFFFFFFFF);
        getThisCoupon.setBackgroundResource(R.drawable.premium_yellow_button);
        getThisCouponContainer.addView(getThisCoupon);
        // One click does both steps: it inserts the code and link views near the top, then removes
        // this button's container from the list.
        getThisCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertView(padding);
                viewHolder.removeView(getThisCouponContainer);
            }
        });
        viewHolder.add(getThisCouponContainer);

        viewHolder.add(new Space(getActivity(), wsg.get_screen_width() / 6));
    }

    @Override
    public void OnViewsNumberChanged() {
        // Called by the ViewHolder when its views change, so the ListView re-queries count and
        // views.
        bla.notifyDataSetChanged();
    }

    @Override
    public void update_screen() {
    }

    private void insertView(int padding) {
        // Arguments are evaluated first, so constructGoNowView also appends a spacer at the end of
        // the list. Each view is then inserted at index 1, so later inserts push earlier ones
        // down: below the header the order becomes spacer, code block, then Go Now.
        viewHolder.addView(1, constructGoNowView(padding));
        viewHolder.addView(1, constructGetCodeView(padding));
        viewHolder.addView(1, new Space(getActivity(), wsg.get_screen_width() / 10));
        bla.notifyDataSetChanged();

    }


    private View constructGetCodeView(int padding) {
        LinearLayout block = new LinearLayout(getActivity());
        block.setOrientation(LinearLayout.VERTICAL);
        block.setBackgroundColor(0xFFFFFFFF);
        block.setPadding(padding, padding, padding, padding);

        TextView tag = new TextView(getActivity());
        tag.setText("Custom Code");
        LinearLayout.LayoutParams tagLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tag.setLayoutParams(tagLayoutParams);
        tag.setText(ddc.get_global_language().equals("en") ? "Custom Code" : (ddc.get_global_language().equals("sc") ? "顾客代码" : "顧客代碼"));
        tag.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);
        tag.setTypeface(ddc.getTypeface("MemphisLTStd-Light_0"));
        tag.setGravity(Gravity.CENTER);
        tag.setTextColor(0xFFCCCCCC);

        TextView codeContainer = new TextView(getActivity());
        codeContainer.setText(code);
        codeContainer.setPadding(padding, padding, padding, padding);

        LinearLayout.LayoutParams codeContainerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        codeContainer.setLayoutParams(codeContainerLayoutParams);
        codeContainer.setText(code);
        codeContainer.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);
        codeContainer.setTypeface(ddc.getTypeface("MemphisLTStd-Light_0"));
        codeContainer.setGravity(Gravity.CENTER);
        codeContainer.setTextColor(0xFF888888);

        RelativeLayout copyButtonContainer = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams copyButtonContainerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        copyButtonContainer.setLayoutParams(copyButtonContainerLayoutParams);

        Button copyButton = new Button(getActivity());
        RelativeLayout.LayoutParams copyButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        copyButton.setLayoutParams(copyButtonLayoutParams);
        copyButton.setText(ddc.get_global_language().equals("en") ? "Copy code" : (ddc.get_global_language().equals("sc") ? "复制代码" : "複製代碼"));
        copyButton.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium_Inverse);
        copyButton.setTypeface(ddc.getTypeface("MemphisLTStd-Bold_0"));
        copyButton.setTextColor(0xFFFFFFFF);
        copyButton.setBackgroundResource(R.drawable.premium_yellow_button);
        copyButtonContainer.addView(copyButton);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "Copied" text is only built here and is never attached to the dialog.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);

                TextView textView = new TextView(getActivity());
                textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);
                textView.setText(ddc.get_global_language().equals("en") ? "Copied" : (ddc.get_global_language().equals("sc") ? "已复制" : "已複製"));

                // Puts the coupon code on the system clipboard as plain text under a fixed label.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", code);
                clipboard.setPrimaryClip(clip);

            }
        });

        block.addView(tag);
        block.addView(codeContainer);
        block.addView(copyButtonContainer);
        return block;
    }

    private View constructGoNowView(int padding) {
        // Side effect: appends a spacer to the end of the ViewHolder, not next to the returned
        // view.
        viewHolder.add(new Space(getActivity(), wsg.get_screen_height() / 45));

        TextView goNow = new TextView(getActivity());
        goNow.setBackgroundColor(0xFFFFFFFF);
        goNow.setText("Go Now");
        goNow.setPadding(padding, padding, padding, padding);

        LinearLayout.LayoutParams goNowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        goNow.setLayoutParams(goNowLayoutParams);
        goNow.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);
        goNow.setTypeface(ddc.getTypeface("MemphisLTStd-Light_0"));
        goNow.setGravity(Gravity.CENTER);
        goNow.setTextColor(0xFF888888);
        goNow.setClickable(true);

        // A null or empty URL leaves the view in the list but hidden and not clickable, so no
        // intent is ever built from an empty address.
        if (url == null || url.equals("")) {
            goNow.setClickable(false);
            goNow.setVisibility(View.GONE);
        } else {
            goNow.setClickable(true);
            goNow.setVisibility(View.VISIBLE);
            goNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the URL to whichever app handles ACTION_VIEW for it, typically a
                    // browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });

            goNow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Turns the background gray while pressed and white again on release or
                    // cancel. Returning false leaves the event unconsumed, so the click listener
                    // still fires.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundColor(0xFFCCCCCC);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        v.setBackgroundColor(0xFFFFFFFF);
                    }
                    return false;
                }
            });
        }
        return goNow;
    }

    /**
     * Serves views already built and held in the ViewHolder instead of inflating rows, so the list
     * shows exactly the ViewHolder's current contents in its order.
     */
    private class block_list_adapter extends BaseAdapter {
        private ViewHolder viewHolder;

        public block_list_adapter(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public int getCount() {
            return viewHolder.size();
        }

        @Override
        public Object getItem(int position) {
            // The position stands in for the item and its id; no item object exists apart from the
            // held view.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored: the held view is returned as it is. Its layout params are
            // replaced with AbsListView ones because a ListView requires them on its children.
            View view = viewHolder.getView(position);
            AbsListView.LayoutParams al = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(al);
            return view;
        }
    }

    private void getContent(String id) {
        try {
            APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
            apiRequest_manager.setCommunicator(this);
            // Query parameters carry the target, the promotion id, the app's OS, language and app
            // version. The id is concatenated without URL encoding.
            String request = "https://cn1.coupons.example/api/v/.json?"
                    + "target=".concat("promotion_detail")
                    + "&promotion_id=".concat(id)
                    + "&os=".concat(ddc.get_app_os())
                    + "&language=".concat(ddc.get_global_language())
                    + "&loading=true"
                    + "&app_version=".concat(ddc.get_app_version());
            // Calls get() on the request result, so it waits on the calling thread for the
            // response. It expects a map whose "data" entry is a list and uses that list's first
            // map.
            dispatch((Map<String, String>) ((ArrayList) ((Map) apiRequest_manager.execute("GET", request).get()).get("data")).get(0));
        } catch (Exception e) {
            // Any failure (network, missing "data", empty list or wrong types) only logs a
            // warning, and dispatch never runs, so the fields stay unset.
            Log.w("premium_coupon_detail api error ", e.toString());
        }
    }

    private void dispatch(Map<String, String> data) {
        // Each field becomes "" when its key is missing or null. Other values go through
        // String.valueOf, so a numeric id such as 42 becomes "42".
        coupon_id = (data.get("id") == null ? "" : String.valueOf(data.get("id")));
        type = (data.get("type") == null ? "" : String.valueOf(data.get("type")));
        code = (data.get("code") == null ? "" : String.valueOf(data.get("code")));
        terms = (data.get("terms") == null ? "" : String.valueOf(data.get("terms")));
        image = (data.get("image") == null ? "" : String.valueOf(data.get("image")));
        index = (data.get("index") == null ? "" : String.valueOf(data.get("index")));
        expdate = (data.get("expdate") == null ? "" : String.valueOf(data.get("expdate")));
        title = (data.get("title") == null ? "" : String.valueOf(data.get("title")));
        subtitle = (data.get("subtitle") == null ? "" : String.valueOf(data.get("subtitle")));
        url = (data.get("url") == null ? "" : String.valueOf(data.get("url")));
    }

    /**
     * No method shown calls into the stored communicator, because the interface declares no
     * methods.
     */
    public void setCommunicator(Communicator communicator) {
        this.communicator = communicator;
    }
}
