/*
 * Shows one premium coupon's details as a nine-row ListView: a header with image, quota and
 * expiry, the terms text, the contact address, the telephone, the website and a coupon action
 * button. Building the adapter fetches the coupon record from the API, copies every field into
 * strings and works out expiry before any row is drawn. Tapping the telephone row dials the
 * number, and tapping the website row opens it in a browser. The action button either saves the
 * coupon through a second request or, once a code exists, hands the coupon id, code and a fresh
 * header view to the Communicator set on the fragment.
 */
package air.cn.daydaycook.mobile;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class premium_coupon_detail extends Fragment {
    /**
     * Static rather than per instance: newInstance writes it and onCreateView reads it, so every
     * instance shows the id from the most recent newInstance call.
     */
    private static String id;
    private DayDayCook ddc;
    private win_size_getter wsg;
    /**
     * Receives the "Use Now" tap. It stays null until setCommunicator is called, and while it is
     * null the tap only shows a toast.
     */
    private premium_coupon_detail.Communicator communicator;
    public premium_coupon_detail() {
        //required empty constructor
    }

    /**
     * The id is not placed in an arguments bundle; it goes into the static field, so this must run
     * before onCreateView of the returned fragment.
     */
    public static premium_coupon_detail newInstance(String coupon_id) {
        premium_coupon_detail pcd = new premium_coupon_detail();
        id = coupon_id;
        return pcd;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code with no layout inflated. Constructing the adapter performs the
        // coupon fetch, so the view is returned only after that request has been read.
        ListView main_container = new ListView(getActivity());
        premium_coupon_detail.block_list_adapter bla = new premium_coupon_detail.block_list_adapter(getActivity(), id);
        main_container.setAdapter(bla);
        main_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These positions must match the adapter's getView order: 5 is the telephone row
                // and 6 is the website row. Every other row ignores taps.
                switch (position) {
                    case 5:
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        // Spaces are removed before building the URI, so "2345 6789" becomes
                        // "tel:23456789". ACTION_CALL places the call directly instead of opening
                        // the dialer, which needs the CALL_PHONE permission.
                        callIntent.setData(Uri.parse("tel:" + bla.getTelephone().replace(" ", "")));
                        startActivity(callIntent);
                        break;
                    case 6:
                        String website = bla.getWebsite();
                        if (!website.toLowerCase().contains("http://") && !website.toLowerCase().contains("https://"))
                            website = "http://".concat(website);
                        Uri uri = Uri.parse(website);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getActivity().startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        return main_container;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application object must be a DayDayCook, or this cast throws when the fragment
        // attaches.
        ddc = (DayDayCook) activity.getApplicationContext();
    }

    /**
     * Implemented by the host to open coupon verification. The third argument is a newly built
     * header view carrying this coupon's image, title and quota line.
     */
    public interface  Communicator {
        void shift_Coupon_verification(String couponId, String couponCode, View copyRightView);
    }

    public void setCommunicator(premium_coupon_detail.Communicator communicator) {
        this.communicator = communicator;
    }

    /**
     * Serves a fixed set of nine rows, building each view anew on every getView call without
     * reusing convertView. It also implements the API manager's callback, but reads its responses
     * directly instead of waiting for that callback.
     */
    private class block_list_adapter extends BaseAdapter implements APIRequest_Manager.Communicator{

        /**
         * Filled only by dispatch. A key missing from the response becomes "", never null, so
         * later equals calls on these fields do not meet null.
         */
        private String image, short_image, expdate, title, subtitle, description, quota_type, address, tc, telephone, website, coupon_code, used, quota, coupon_id;
        private String restaurant_name, limit_quota, restaurant_id;
        /**
         * dispatch replaces these with the raw lists from the response, so they become null when
         * the response lacks those keys.
         */
        private ArrayList<String> coupons = new ArrayList<String>();
        private ArrayList<String> recipes = new ArrayList<String>();
        /**
         * Set while the header row is built. It reflects whether quota_type is exactly "limited".
         */
        private Boolean isLimitedCoupon = false;
        /**
         * Starts true. The Header constructor sets it false when the quota is zero, negative or
         * not a number, and nothing sets it back. The button row reads it, so the button's "Sold
         * Out" state depends on row 0 having been built first.
         */
        private Boolean isMoreCoupon = true;
        /**
         * Computed once in dispatch from expdate and not updated again while the adapter lives.
         */
        private Boolean isExpired = false;
        private Context context;
        private win_size_getter wsg;
        private DayDayCook ddc;
        /**
         * getContent runs here, so all fields are populated before the ListView asks for any row.
         */
        public block_list_adapter(Context context, String id) {
            this.context = context;
            ddc = (DayDayCook) context.getApplicationContext();
            wsg = new win_size_getter(context);
            getContent(id);
        }

        public String getTelephone() {return telephone;}
        public String getWebsite() {return website;}

        @Override
        public int getCount() {
            // Rows are fixed at positions 0 to 8. Position 8 has no case of its own and falls
            // through to the default spacer.
            return 9;
        }

        @Override
        public Object getItem(int position) {
            // Row data lives in the adapter's fields, and the fragment's click listener uses only
            // the position, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row order: 0 header, 1 and 3 spacers, 2 terms, 4 address, 5 telephone, 6 website, 7
            // action button, 8 spacer.
            switch (position) {
                case 1:
                    // The spacer height is one forty-fifth of the screen height; for example, a
                    // 1800 px screen gives a 40 px grey gap.
                    return new space(context, wsg.get_screen_height()/45);
                case 3:
                    return new space(context, wsg.get_screen_height()/45);
                case 0:
                    return new Header(getActivity());
                case 2: {
                    LinearLayout block = new LinearLayout(context);
                    block.setOrientation(LinearLayout.VERTICAL);
                    block.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    block.setPadding(10,10,10,10);

                    TextView tcTitleField = new TextView(context);
                    tcTitleField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // The terms string is rendered as HTML, so tags in tc show as formatting
                    // rather than literal text.
                    tcTitleField.setText(Html.fromHtml(tc));
                    tcTitleField.setTypeface(ddc.getTypeface("ProximaNova-Semibold_0"));
                    tcTitleField.setTextSize(ddc.getFontSize() + 1);
                    tcTitleField.setTextColor(Color.parseColor("#A9A8AC"));
                    block.addView(tcTitleField);
                    return block;
                }
                case 4: {
                    LinearLayout AddContainer = new LinearLayout(context);
                    AddContainer.setOrientation(LinearLayout.VERTICAL);
                    AddContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    AddContainer.setPadding(10, 10, 10, 10);

                    String contactTitle = "Contact";
                    TextView contactTitleField = new TextView(context);
                    contactTitleField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    contactTitleField.setText(contactTitle);
                    contactTitleField.setTypeface(ddc.getTypeface("ProximaNova-Semibold_0"));
                    contactTitleField.setTextSize(ddc.getFontSize() + 1);
                    contactTitleField.setTextColor(Color.parseColor("#A9A8AC"));

                    // The address box sits inside a container under the "Contact" label, so
                    // tapping this row does nothing in the fragment's listener.
                    image_left_text_right_block addBox = new image_left_text_right_block(context, address);
                    addBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    addBox.setTypeface(ddc.getTypeface("ProximaNova-Light_0"));
                    addBox.setTextSize(ddc.getFontSize());
                    addBox.setTextColor(Color.parseColor("#A9A8AC"));
                    addBox.setPadding(15, 25, 15, 25);
                    addBox.setSingleLine(false);
                    addBox.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                    AddContainer.addView(contactTitleField);
                    AddContainer.addView(addBox);

                    return AddContainer;
                }
                case 5: {
                    // The displayed number is the raw telephone string; the fragment strips spaces
                    // only when dialing.
                    image_left_text_right_block TelBox = new image_left_text_right_block(context, telephone);
                    TelBox.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    TelBox.setTypeface(ddc.getTypeface("ProximaNova-Light_0"));
                    TelBox.setTextSize(ddc.getFontSize());
                    TelBox.setTextColor(Color.parseColor("#A9A8AC"));
                    TelBox.setPadding(25, 25, 25, 25);
                    return TelBox;
                }
                case 6: {
                    image_left_text_right_block WebBox = new image_left_text_right_block(context, "Website");
                    // With no website, the row keeps its position 6 but gets zero height, so it is
                    // hidden without shifting the telephone row's position.
                    if (website != null && !website.equals("")) {
                        WebBox.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    } else {
                        WebBox.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
                    }
                    WebBox.setTypeface(ddc.getTypeface("ProximaNova-Light_0"));
                    WebBox.setTextSize(ddc.getFontSize());
                    WebBox.setTextColor(Color.parseColor("#A9A8AC"));
                    WebBox.setPadding(25, 25, 25, 25);
                    return WebBox;
                }
                case 7: {
                    final Button getThisCouponButton = new Button(context);
                    AbsListView.LayoutParams getThisCouponButton_LayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    getThisCouponButton.setLayoutParams(getThisCouponButton_LayoutParams);
                    getThisCouponButton.setPadding(50, 50, 50, 50);
                    getThisCouponButton.setTextColor(Color.WHITE);
                    getThisCouponButton.setTypeface(ddc.getTypeface("MemphisLTStd-Medium_0"));
                    // The button state is chosen in this order: used, then expired, then sold out,
                    // then no code yet, then usable. For example, a coupon with used "1" that is
                    // also expired shows "Used". used is never null here because dispatch maps a
                    // missing key to "".
                    if (used.equals("1")) {
                        getThisCouponButton.setText("Used");
                        getThisCouponButton.setBackgroundResource(R.drawable.button_disabled);
                        getThisCouponButton.setClickable(false);
                    } else if (isExpired) {
                        getThisCouponButton.setText("Expired");
                        getThisCouponButton.setClickable(false);
                        getThisCouponButton.setBackgroundResource(R.drawable.button_disabled);
                        getThisCouponButton.setClickable(false);
                    } else if (!isMoreCoupon && quota_type.equals("limited")) {
                        getThisCouponButton.setText("Sold Out");
                        getThisCouponButton.setClickable(false);
                        getThisCouponButton.setBackgroundResource(R.drawable.button_disabled);
                        getThisCouponButton.setClickable(false);
                    } else if (coupon_code == null || coupon_code.equals("")) {
                        getThisCouponButton.setText("Get this coupon");
                        getThisCouponButton.setClickable(true);
                        getThisCouponButton.setBackgroundResource(R.drawable.premium_yellow_button);
                        getThisCouponButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getCoupon finishes its request before returning. On success the
                                // same button switches to "Use Now" and its listener is replaced;
                                // on any failure the button is only disabled, keeping its current
                                // text.
                                if (getCoupon()) {
                                    setUseNowBehavier(getThisCouponButton, setUsedButtonOnClickListener());
                                } else {
                                    setButtonDisable(getThisCouponButton);
                                }
                            }
                        });
                    } else {
                        setUseNowBehavier(getThisCouponButton, setUsedButtonOnClickListener());
                    }
                    return getThisCouponButton;
                }
                default:
                    return new space(context, wsg.get_screen_height()/45);
            }
        }

        /**
         * A grey filler row whose height is set as a minimum, so content added to it could still
         * make it taller.
         */
        private class space extends LinearLayout {
            public space(Context context, int height) {
                super(context);
                setBackgroundColor(0xffebebeb);
                setMinimumHeight(height);
            }
        }

        /**
         * Besides being row 0, this is built again on every "Use Now" tap, so its constructor's
         * writes to isMoreCoupon and isLimitedCoupon run each time.
         */
        private class Header extends LinearLayout {
            public Header(Context context) {
                super(context);
                setOrientation(LinearLayout.VERTICAL);
                setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

                Big_image_top_title_wSubtitle_block bittwb = new Big_image_top_title_wSubtitle_block(context, title, subtitle, image, coupon_id);
                bittwb.setDecorative_Color(0xFFF9B936);
                addView(bittwb);

                RelativeLayout row1 = new RelativeLayout(context);
                TextView couponTypeText = new TextView(context);
                TextView expiryDateText = new TextView(context);

                row1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                row1.setPadding(20, 20, 20, 20);

                // The quota is parsed leniently: "12" gives 12 and keeps isMoreCoupon true, while
                // a non-numeric value leaves remain at 0 and so marks the coupon as having none
                // left.
                int remain = 0;
                try {
                    remain = Integer.parseInt(quota);
                } catch (NumberFormatException ignored) {}
                if (remain <= 0)
                    isMoreCoupon = false;

                RelativeLayout.LayoutParams couponTypeText_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams expiryDateText_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Start and end alignment puts the coupon type on the leading edge and the expiry
                // date on the trailing edge of the same row.
                couponTypeText_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                expiryDateText_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                couponTypeText.setLayoutParams(couponTypeText_LayoutParams);
                expiryDateText.setLayoutParams(expiryDateText_LayoutParams);

                isLimitedCoupon = quota_type.equals("limited");
                expiryDateText.setText("Expiry Date: ".concat(expdate));
                // For a limited coupon with remain 0, the label is "Limited Coupon"; for a limited
                // coupon with quota "12", it is "Quota : 12"; for any other quota_type, it is
                // "Unlimited Coupon".
                if (isLimitedCoupon && !isMoreCoupon) {
                    couponTypeText.setText("Limited Coupon");
                } else if (isLimitedCoupon) {
                    couponTypeText.setText("Quota : ".concat(quota));
                } else {
                    couponTypeText.setText("Unlimited Coupon");
                }
                couponTypeText.setTextSize(ddc.getFontSize());
                expiryDateText.setTextSize(ddc.getFontSize() - 1);
                couponTypeText.setTypeface(ddc.getTypeface("ProximaNova-Semibold_0"));
                expiryDateText.setTypeface(ddc.getTypeface("ProximaNova-Light_0"));
                couponTypeText.setTextColor(0xFFF9B936);
                expiryDateText.setTextColor(0xFFA9A8AC);

                row1.addView(couponTypeText);
                row1.addView(expiryDateText);
                addView(row1);

                // The Highlights section is added only when the description is non-empty, so the
                // header just ends after the quota and expiry row otherwise.
                if (description != null && !description.equals("")) {
                    LinearLayout row2 = new LinearLayout(context);
                    row2.setOrientation(LinearLayout.VERTICAL);
                    row2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    row2.setPadding(10,10,10,10);

                    TextView highlightText = new TextView(context);
                    highlightText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    highlightText.setText("Highlights");
                    TextView descriptionText = new TextView(context);
                    descriptionText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    descriptionText.setText(description);

                    highlightText.setTextSize(ddc.getFontSize() + 1);
                    descriptionText.setTextSize(ddc.getFontSize());
                    highlightText.setTypeface(ddc.getTypeface("ProximaNova-Semibold_0"));
                    descriptionText.setTypeface(ddc.getTypeface("ProximaNova-Light_0"));
                    highlightText.setTextColor(Color.parseColor("#A9A8AC"));
                    descriptionText.setTextColor(Color.parseColor("#A9A8AC"));
                    descriptionText.setPadding(15, 0, 15, 0);

                    row2.addView(highlightText);
                    row2.addView(descriptionText);
                    addView(row2);
                }

            }
        }

        /**
         * Expects expdate as three dash-separated numbers ordered year, month, day, and compares
         * them to the device's current date field by field. The expiry day itself still counts as
         * valid: the same year, month and day returns false, and a day one less than today returns
         * true.
         */
        private Boolean isExpired() {
            String exp[] = expdate.split("-");
            Boolean result;
            // A value without exactly three parts, such as one with no dashes, is treated as
            // expired.
            if (exp.length != 3) {
                result = true;
            } else {
                try {
                    final int
                            year = Integer.parseInt(exp[0]),
                            month = Integer.parseInt(exp[1]),
                            day = Integer.parseInt(exp[2]);
                    Calendar calendar = Calendar.getInstance();
                    if (year < calendar.get(Calendar.YEAR)) {
                        result = true;
                    } else if (year == calendar.get(Calendar.YEAR)) {
                        // Calendar.MONTH counts from zero, so adding 1 lines it up with the
                        // one-based month in expdate.
                        if (month < calendar.get(Calendar.MONTH) + 1) {
                            result = true;
                        } else if (month == calendar.get(Calendar.MONTH) + 1) {
                            if (day < calendar.get(Calendar.DAY_OF_MONTH)) {
                                result = true;
                            } else if (day >= calendar.get(Calendar.DAY_OF_MONTH)) {
                                result = false;
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                } catch (NumberFormatException e) {
                    Log.e("premium_coupon_detail Expiry data parse error", e.toString());
                    result = true;
                }
            }
            return result;
        }

        /**
         * Builds the premium_restaurant request from the user's credentials, the coupon id, the
         * OS, the language and the app version. Only the user name is URI-encoded; the other
         * values are appended as they are.
         */
        private void getContent(String id) {
            APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
            apiRequest_manager.setCommunicator(this);
            String target = "premium_restaurant";
            String request_url = "http://api.recipeapp.example/api/v/.json?";
            request_url = request_url.concat("target="+target);
            request_url = request_url.concat("&u=".concat(Uri.encode(ddc.get_userName())));
            request_url = request_url.concat("&mobile=".concat(ddc.get_userID()));
            request_url = request_url.concat("&pw=".concat(ddc.get_password()));
            request_url = request_url.concat("&coupon_id=".concat(id));
            request_url = request_url.concat("&os=".concat(ddc.get_app_os()));
            request_url = request_url.concat("&language=".concat(ddc.get_global_language()));
            request_url = request_url.concat("&loading=true");
            request_url = request_url.concat("&app_version=".concat(ddc.get_app_version()));

            Map<String, Object> respond = new LinkedHashMap<String, Object>();
            try {
                // The response is taken through get() within this call, which is why the
                // constructor returns only after the request completes.
                respond = apiRequest_manager.execute("GET", request_url).get();
            } catch (Exception e) {
                // On any exception, respond keeps the empty map created above and only a warning
                // is logged.
                Log.w("premium_coupon_detail api error ", e.toString());
            }
            Log.w("respond respond", respond.toString());

            // The coupon record is expected as a nested map under the "data" key of the response.
            Map<String, Object> data = (Map<String, Object>)respond.get("data");

            dispatch(data);
        }

        /**
         * Copies each known key into its string field, turning null into "" and other values into
         * text via String.valueOf, so a numeric quota of 12 becomes "12".
         */
        private void dispatch(Map<String, Object> data) {
            coupon_id = data.get("coupon_id") == null? "" : String.valueOf(data.get("coupon_id"));
            restaurant_id = data.get("restaurant_id") == null? "" : String.valueOf(data.get("restaurant_id"));
            restaurant_name = data.get("restaurant_name") == null? "" : String.valueOf(data.get("restaurant_name"));
            quota = data.get("quota") == null? "" : String.valueOf(data.get("quota"));
            limit_quota = data.get("limit_quota") == null? "" : String.valueOf(data.get("limit_quota"));
            image = data.get("image") == null? "" : String.valueOf(data.get("image"));
            short_image = data.get("short_image") == null? "" : String.valueOf(data.get("short_image"));
            expdate = data.get("expdate") == null? "" : String.valueOf(data.get("expdate"));
            title = data.get("title") == null? "" : String.valueOf(data.get("title"));
            subtitle = data.get("subtitle") == null? "" : String.valueOf(data.get("subtitle"));
            address = data.get("address") == null? "" : String.valueOf(data.get("address"));
            website = data.get("website") == null? "" : String.valueOf(data.get("website"));
            telephone = data.get("telephone") == null? "" : String.valueOf(data.get("telephone"));
            description = data.get("description") == null? "" : String.valueOf(data.get("description"));
            tc = data.get("tc") == null? "" : String.valueOf(data.get("tc"));
            quota_type = data.get("quota_type") == null? "" : String.valueOf(data.get("quota_type"));
            coupon_code = data.get("got_coupon") == null? "" : String.valueOf(data.get("got_coupon"));
            used = data.get("used") == null? "" : String.valueOf(data.get("used"));
            coupons = (ArrayList) data.get("coupons");
            recipes = (ArrayList) data.get("recipes");
            // This must come after expdate is assigned above, since isExpired reads it.
            isExpired = isExpired();
        }

        @Override
        public void update_screen() {

        }

        /**
         * Places the given code on the system clipboard as plain text under the label "ddc_code".
         */
        private void copyCode(String ddc_code) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("ddc_code", ddc_code);
            clipboard.setPrimaryClip(clip);
        }

        /**
         * Sends save_my_coupon for this coupon and returns true only when data.status is "saved".
         * The "already been saved" error and every other reply return false with different toasts.
         * An exception, including a missing or non-map "data", also returns false with the server
         * error toast.
         */
        private boolean getCoupon() {
            boolean result = false;
            APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
            String request_url = "http://api.recipeapp.example/api/v/.json?target=save_my_coupon";
            request_url = request_url.concat("&coupon_id=".concat(coupon_id));
            request_url = request_url.concat("&user_id=".concat(ddc.get_userID()));
            request_url = request_url.concat("&password=".concat(ddc.get_password()));
            request_url = request_url.concat("&language=".concat(ddc.get_global_language()));
            request_url = request_url.concat("&app_version=".concat(ddc.get_app_version()));
            Map<String, Object> respond;
            try {
                respond = apiRequest_manager.execute("GET", request_url).get();
                // An unchecked cast: status and error values are assumed to be strings when they
                // are compared.
                Map<String, String> data = (Map<String, String>)respond.get("data");
                if (data.get("status") != null && data.get("status").equals("saved")) {
                    Toast.makeText(getActivity(), "The Coupon has already saved to your list !", Toast.LENGTH_SHORT).show();
                    result = true;
                } else if (data.get("error") != null && data.get("error").equals("Invalid: Coupon has already been saved before!")) {
                    result = false;
                    Toast.makeText(getActivity(), "This Coupon has already been saved before!", Toast.LENGTH_SHORT).show();
                }
                else {
                    result = false;
                    Toast.makeText(getActivity(), "Server error! Please try it later !", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                result = false;
                Log.e("Add Coupon API error ", e.toString());
                Toast.makeText(getActivity(), "Server error! Please try it later !", Toast.LENGTH_SHORT).show();
            }
            return result;
        }

        /**
         * Turns the button into the usable "Use Now" state; it is called both for coupons already
         * holding a code and right after a successful save.
         */
        private void setUseNowBehavier(Button button, View.OnClickListener onClickListener) {
            button.setText("Use Now");
            button.setClickable(true);
            button.setBackgroundResource(R.drawable.premium_yellow_button);
            button.setOnClickListener(onClickListener);
        }

        /**
         * Despite the name, this sets nothing; it returns a new listener, and each tap builds a
         * fresh Header from the current fields.
         */
        private View.OnClickListener setUsedButtonOnClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (communicator != null) {
                        // coupon_code is passed as it was loaded by dispatch, since saving through
                        // getCoupon does not update it.
                        communicator.shift_Coupon_verification(coupon_id, coupon_code, new Header(getActivity()));
                    }
                    Toast.makeText(getActivity(), "Use Now", Toast.LENGTH_SHORT).show();
                }
            };
        }

        /**
         * Only clickability and background change; the text is left as it was, for example "Get
         * this coupon" after a failed save.
         */
        private void setButtonDisable(Button button) {
            button.setClickable(false);
            button.setBackgroundResource(R.drawable.button_disabled);
        }
    }

}
