/*
 * Shows a sign-up form, labels it in English, simplified Chinese or traditional Chinese according
 * to the app's global language, and registers a new account through a blocking GET request. Text
 * fields copy their contents into string fields when they lose focus; the gender row opens a
 * picker dialog. The sign-up button clears focus, validates, calls register(), and then
 * post_handling() reads the shared respond map. A plain instance may bind an existing Weibo token
 * before handleMessageOut() reports the result. A Weixin instance starts WXEntryActivity and waits
 * for a broadcast whose payload onResume() turns into a toast before reporting. After a successful
 * registration handleMessageOut() waits three seconds and then calls the host's Communicator.
 */
package air.cn.daydaycook.mobile;

import air.cn.daydaycook.mobile.WBActivity.AccessTokenKeeper;
import air.cn.daydaycook.mobile.weixin_community.LoginInformation;
import air.cn.daydaycook.mobile.wxapi.WXEntryActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

// This is a frame for pressing the sign up button in the my ddc page or account start up page
public class account_myDDC_SignUP_Controller extends Fragment implements APIRequest_Manager.Communicator {

    /**
     * Serves as the argument-bundle key for the Weixin flag that the two factories write and
     * onCreate reads.
     */
    public static final String TAG = "WEIXIN_TAG";

    // Declare
    private View view; // for the main view
    /**
     * Set by the host through setCommunicator; may stay null, in which case a successful
     * registration shows its message but does not redirect.
     */
    private Communicator communicator;

    /**
     * The typed text reaches the string fields below only through the focus listeners set in
     * onCreateView, not by reading these views at submit time.
     */
    private EditText // input area
            account_sign_up_username_input,
            account_sign_up_password_input,
            account_sign_up_retype_input,
            account_sign_up_email_input;

    /**
     * These rows only display the label of the chosen option; the value sent to the server is kept
     * in a separate field.
     */
    private TextView // for tab the picker
            account_sign_up_gender_input,
            account_sign_up_birthday_input,
            account_sign_up_country_input,
            account_sign_up_monthly_income_input, account_sign_up_children_input;

    /**
     * Holds the parsed server response from the latest register or updateProfile call;
     * post_handling and handleMessageOut both read its "data" entry, so the register response must
     * still be here when the Weixin result is handled in onResume.
     */
    private Map<String, Object> respond = new LinkedHashMap<>(); // The respond after processing

    // Progress bar
    private ProgressDialog pb;
    // for Global State
    private DayDayCook ddc;
    // win size getter
    private win_size_getter wsg;
    // Set all the input fields
    private String username_input,
            password_input,
            retype_password_input,
            email_input,
            children_input,
            monthly_income_input,
            gender_input;

    /**
     * Filled by the date dialog; holds midnight of the chosen day as built by GregorianCalendar.
     */
    private Date birthday_input;
    // e.g. date 2000/10/10
    private int birthday_input_year,
            birthday_input_month,
            birthday_input_day;

    /**
     * Holds a country id from the id table in the country picker, not the picker index; null until
     * a country is chosen.
     */
    private Integer country_input;

    // Allow received the weixin register result
    private IntentFilter intentFilter;
    /**
     * Created lazily in post_handling on the Weixin path and unregistered in onDestroy if it was
     * ever created.
     */
    private BroadcastReceiver mWXSignUpReceiver;
    /**
     * Read from the arguments in onCreate; chooses between the Weixin binding path and the plain
     * or Weibo path after registration.
     */
    private boolean isWeixin = false;
    /**
     * Written by the broadcast receiver while WXEntryActivity is in front, then read and reset to
     * null in onResume.
     */
    private Object WeixinRespond = null;

    // Plain sign up
    public static account_myDDC_SignUP_Controller newInstance() {
        // Stores false under TAG, so post_handling takes the non-Weixin branch.
        Bundle bundle = new Bundle();
        bundle.putBoolean(TAG, false);
        account_myDDC_SignUP_Controller ampc = new account_myDDC_SignUP_Controller();
        ampc.setArguments(bundle);
        return ampc;
    }

    // Sign up that binds the new account to weixin afterwards
    public static account_myDDC_SignUP_Controller newWeiXinInstance() {
        // Stores true under TAG, so a successful registration goes on to Weixin binding.
        Bundle bundle = new Bundle();
        bundle.putBoolean(TAG, true);
        account_myDDC_SignUP_Controller ampc = new account_myDDC_SignUP_Controller();
        ampc.setArguments(bundle);
        return ampc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments set by one of the factories; getArguments() returns null for a
        // fragment built with the bare constructor, and this call would throw.
        this.isWeixin = getArguments().getBoolean(TAG);

        // The application object supplies the language code, font size, OS and version strings
        // used throughout, so the cast assumes the app's Application class is DayDayCook.
        this.ddc = (DayDayCook) getActivity().getApplicationContext();
        this.wsg = new win_size_getter(getActivity());



    }

    /**
     * Builds the form, localises it, applies fonts and sizes, and wires the focus, picker and
     * sign-up listeners; the progress dialog is created here and reused by post_handling and
     * handleMessageOut.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Initialise progress bar
        pb = new ProgressDialog(getActivity());

        // Set up main view
        this.view = inflater.inflate(R.layout.ddc_app_account_signup_v01, container, false);

        // Assign the layout pieces
        // the input selections
        this.account_sign_up_birthday_input =
                (TextView) view.findViewById(R.id.account_sign_up_birthday_input);
        // These display views are kept in fields because the picker callbacks write the chosen
        // labels into them later.
        this.account_sign_up_gender_input =
                (TextView) view.findViewById(R.id.account_sign_up_gender_input);
        this.account_sign_up_country_input =
                (TextView) view.findViewById(R.id.account_sign_up_country_input);
        this.account_sign_up_monthly_income_input =
                (TextView) view.findViewById(R.id.account_sign_up_monthly_income_input);
        this.account_sign_up_children_input =
                (TextView) view.findViewById(R.id.account_sign_up_children_input);

        // The tag block
        TextView account_sign_up_username_tag = (TextView) view.findViewById(R.id.account_sign_up_username_tag);
        // Tag views stay local because they are only labelled and styled once here.
        TextView account_sign_up_password_tag = (TextView) view.findViewById(R.id.account_sign_up_password_tag);
        TextView account_sign_up_retype_tag = (TextView) view.findViewById(R.id.account_sign_up_retype_tag);

        TextView account_sign_up_email_tag = (TextView) view.findViewById(R.id.account_sign_up_email_tag);
        TextView account_sign_up_gender_tag = (TextView) view.findViewById(R.id.account_sign_up_gender_tag);
        TextView account_sign_up_birthday_tag = (TextView) view.findViewById(R.id.account_sign_up_birthday_tag);
        TextView account_sign_up_country_tag = (TextView) view.findViewById(R.id.account_sign_up_country_tag);
        TextView account_sign_up_monthly_income_tag = (TextView) view.findViewById(R.id.account_sign_up_monthly_income_tag);
        TextView account_sign_up_children_tag = (TextView) view.findViewById(R.id.account_sign_up_children_tag);

        // Input field can be edited
        account_sign_up_username_input = (EditText) view.findViewById(R.id.account_sign_up_username_input);
        // The password and retype fields are also kept in fields so their focus listeners can read
        // them.
        account_sign_up_password_input = (EditText) view.findViewById(R.id.account_sign_up_password_input);
        account_sign_up_retype_input = (EditText) view.findViewById(R.id.account_sign_up_retype_input);
        account_sign_up_email_input = (EditText) view.findViewById(R.id.account_sign_up_email_input);

        // Its text and typeface are set below, and its click starts validation and registration.
        Button signup_button = (Button) view.findViewById(R.id.account_signup_signup_button);

        // Assigned once in each language branch and then copied into confirm_label for the dialog
        // buttons.
        CharSequence text_of_confirm;

        // Show label names
        if (ddc.get_global_language().equals("en")) {
            // Language code "en" selects English labels and hints; the hint states the
            // six-character minimum that info_validation enforces.
            account_sign_up_username_tag.setText("Username");
            account_sign_up_password_tag.setText("Password");
            account_sign_up_retype_tag.setText("Re-type Rassword");
            account_sign_up_email_tag.setText("Email");
            account_sign_up_gender_tag.setText("Gender");
            account_sign_up_birthday_tag.setText("Birthday");
            account_sign_up_country_tag.setText("Country");
            account_sign_up_monthly_income_tag.setText("Monthly Income");
            account_sign_up_children_tag.setText("Children");

            account_sign_up_username_input.setHint("Required");
            account_sign_up_password_input.setHint("Password must be more than 6 characters");
            account_sign_up_retype_input.setHint("Required");
            account_sign_up_email_input.setHint("Required");

            signup_button.setText("Sign Up");
            text_of_confirm = "Confirm";

        } else if (ddc.get_global_language().equals("sc")) {
            // Language code "sc" selects simplified Chinese.
            account_sign_up_username_tag.setText("用户名称");
            account_sign_up_password_tag.setText("密码");
            account_sign_up_retype_tag.setText("确认密码");
            account_sign_up_email_tag.setText("电邮地址");
            account_sign_up_gender_tag.setText("性别");
            account_sign_up_birthday_tag.setText("生日日期");
            account_sign_up_country_tag.setText("住址");
            account_sign_up_monthly_income_tag.setText("月薪");
            account_sign_up_children_tag.setText("子女数目");

            account_sign_up_username_input.setHint("必需");
            account_sign_up_password_input.setHint("密码必需由６个以上英文字母组成");
            account_sign_up_retype_input.setHint("必需");
            account_sign_up_email_input.setHint("必需");

            signup_button.setText("注册");

            text_of_confirm = "确认";
        } else {
            // Any language code other than "en" or "sc" falls through to traditional Chinese.
            account_sign_up_username_tag.setText("用戶名稱");
            account_sign_up_password_tag.setText("密碼");
            account_sign_up_retype_tag.setText("確認密碼");
            account_sign_up_email_tag.setText("電郵地址");
            account_sign_up_gender_tag.setText("性別");
            account_sign_up_birthday_tag.setText("生日日期");
            account_sign_up_country_tag.setText("住址");
            account_sign_up_monthly_income_tag.setText("月薪");
            account_sign_up_children_tag.setText("子女數目");

            account_sign_up_username_input.setHint("必需");
            account_sign_up_password_input.setHint("密碼必需由６個以上英文字母組成");
            account_sign_up_retype_input.setHint("必需");
            account_sign_up_email_input.setHint("必需");

            signup_button.setText("註冊");


            text_of_confirm = "確認";
        }


        // Set fonts
        try {
            // Fonts load from the app's assets; if a load fails, the exception is logged and the
            // remaining views keep their default typeface, because the block stops at the failing
            // step.
            Typeface ProximaNovaCond = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNovaCond-Regular_0.otf");
            account_sign_up_username_tag.setTypeface(ProximaNovaCond);
            account_sign_up_password_tag.setTypeface(ProximaNovaCond);
            account_sign_up_retype_tag.setTypeface(ProximaNovaCond);
            account_sign_up_email_tag.setTypeface(ProximaNovaCond);
            account_sign_up_gender_tag.setTypeface(ProximaNovaCond);
            account_sign_up_birthday_tag.setTypeface(ProximaNovaCond);
            account_sign_up_country_tag.setTypeface(ProximaNovaCond);
            account_sign_up_monthly_income_tag.setTypeface(ProximaNovaCond);
            account_sign_up_children_tag.setTypeface(ProximaNovaCond);
            account_sign_up_username_input.setTypeface(ProximaNovaCond);
            account_sign_up_password_input.setTypeface(ProximaNovaCond);
            account_sign_up_retype_input.setTypeface(ProximaNovaCond);
            account_sign_up_email_input.setTypeface(ProximaNovaCond);


            Typeface MemphisLTStd = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MemphisLTStd-Medium_0.otf");
            signup_button.setTypeface(MemphisLTStd);

        } catch (Exception e) {
            Log.w("Sign Up typeface ", e.toString());
        }

        // Set font size
        account_sign_up_username_tag.setTextSize(ddc.getFontSize());
        // setTextSize with a plain float uses scaled-pixel units, so every tag and input follows
        // the font size stored in the application object.
        account_sign_up_password_tag.setTextSize(ddc.getFontSize());
        account_sign_up_retype_tag.setTextSize(ddc.getFontSize());
        account_sign_up_email_tag.setTextSize(ddc.getFontSize());
        account_sign_up_gender_tag.setTextSize(ddc.getFontSize());
        account_sign_up_birthday_tag.setTextSize(ddc.getFontSize());
        account_sign_up_country_tag.setTextSize(ddc.getFontSize());
        account_sign_up_monthly_income_tag.setTextSize(ddc.getFontSize());
        account_sign_up_children_tag.setTextSize(ddc.getFontSize());

        account_sign_up_username_input.setTextSize(ddc.getFontSize());
        account_sign_up_password_input.setTextSize(ddc.getFontSize());
        account_sign_up_retype_input.setTextSize(ddc.getFontSize());
        account_sign_up_email_input.setTextSize(ddc.getFontSize());

        // The button text is four units larger than the labels, e.g. 18 when the stored size is
        // 14.
        signup_button.setTextSize(ddc.getFontSize() + 4);

        // Function for getting the text input
        account_sign_up_username_input.setSelectAllOnFocus(true);
        // The value is captured only when focus leaves the field, which is why the sign-up click
        // clears focus before validating; select-all-on-focus lets a retry overwrite the old text
        // in one step.
        account_sign_up_username_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    // Store the input value once the field loses focus
                    username_input = account_sign_up_username_input.getText().toString();
                }

            }
        });

        // Same capture-on-blur rule as the username; password_input stays null until this field
        // has held and lost focus once.
        account_sign_up_password_input.setSelectAllOnFocus(true);
        account_sign_up_password_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    // Store the input value once the field loses focus
                    password_input = account_sign_up_password_input.getText().toString();
                }

            }
        });

        // The retype value is compared with password_input in info_validation, so both must have
        // been captured by focus loss.
        account_sign_up_retype_input.setSelectAllOnFocus(true);
        account_sign_up_retype_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    // Store the input value once the field loses focus
                    retype_password_input = account_sign_up_retype_input.getText().toString();
                }

            }
        });

        // The email string captured here is what the validation regex and the register request
        // use.
        account_sign_up_email_input.setSelectAllOnFocus(true);
        account_sign_up_email_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    // Store the input value once the field loses focus
                    email_input = account_sign_up_email_input.getText().toString();
                }

            }
        });

        // Select and set gender    ///////////////////////////////////////////////////////////////////////
        TableRow account_sign_up_gender_row = (TableRow) view.findViewById(R.id.account_sign_up_gender_row);
        // A final copy lets the anonymous dialog listeners below capture the localised confirm
        // label.
        final CharSequence confirm_label = text_of_confirm;
        account_sign_up_gender_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // values holds the labels shown on the wheel and gender_v the codes sent to the
                // server; both are indexed by the same picker position.
                final String[] values = new String[3];
                final String[] gender_v = new String[3];

                // The minimum number have to be 0 as values only contain text
                // Note : the real value will always be the index + minimum number
                final NumberPicker gender_picker = new NumberPicker(getActivity());
                // The range 0..2 gives three positions, matching the three entries in each array
                // that setDisplayedValues needs.
                gender_picker.setMaxValue(2);
                gender_picker.setMinValue(0);

                if (ddc.get_global_language().equals("en")) {
                    values[0] = " ";
                    values[1] = "Male";
                    values[2] = "Female";
                }
                else {
                    values[0] = " ";
                    values[1] = "男性";
                    values[2] = "女性";
                }
                // Assign the real value for passing into API
                gender_v[0] = " ";
                gender_v[1] = "m";
                gender_v[2] = "f";
                gender_picker.setDisplayedValues(values);
                gender_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // Runs only when the wheel moves, so confirming without scrolling leaves
                        // gender_input unchanged (null at first); e.g. scrolling to position 2
                        // stores "f" and shows "Female" or "女性".
                        gender_input = gender_v[newVal];
                        account_sign_up_gender_input.setText(values[newVal]);
                    }
                });
                gender_picker.setGravity(Gravity.CENTER);
                AlertDialog.Builder gender_dialog = new
                        AlertDialog.Builder(getActivity());
                gender_dialog.setView(gender_picker);
                // The confirm button only closes the dialog, because each wheel change has already
                // stored the choice.
                gender_dialog.setPositiveButton(confirm_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog ab = gender_dialog.create();
                ab.show();
            }
        });


        // Select and set monthly income (listener is built but not attached to the row)    ///////////////////
        TableRow account_sign_up_monthly_income_row =
                (TableRow) view.findViewById(R.id.account_sign_up_monthly_income_row);
        View.OnClickListener account_sign_up_monthly_income_row_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NumberPicker income_picker = new NumberPicker(getActivity());
                // Five positions, 0..4, match the five income labels; the stored value is the
                // label itself, e.g. position 2 stores "5001-10000".
                income_picker.setMaxValue(4);
                income_picker.setMinValue(0);
                final String[] income_values = new String[5];
                income_values[0] = "  ";
                income_values[1] = "2001-5000";
                income_values[2] = "5001-10000";
                income_values[3] = "10001-20000";
                income_values[4] = "20000+";

                income_picker.setDisplayedValues(income_values);
                income_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        monthly_income_input = income_values[newVal];
                        account_sign_up_monthly_income_input.setText(income_values[newVal]);
                    }
                });
                income_picker.setGravity(Gravity.CENTER);
                AlertDialog.Builder income_dialog = new
                        AlertDialog.Builder(getActivity());
                income_dialog.setView(income_picker);
                income_dialog.setPositiveButton(confirm_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog ab = income_dialog.create();
                ab.show();
            }
        };


        //////////////////////////////////////////////////////////////////////////////////////////////////////////

        // Select and set children num (listener is built but not attached to the row)    ////////////////////
        TableRow account_sign_up_child_row =
                (TableRow) view.findViewById(R.id.account_sign_up_children_row);
        View.OnClickListener account_sign_up_child_row_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NumberPicker children_picker = new NumberPicker(getActivity());
                // Five positions match the five labels; the stored value is the label string, so
                // position 1 stores "0" and position 4 stores "3+".
                children_picker.setMaxValue(4);
                children_picker.setMinValue(0);
                final String[] children_values = new String[5];
                children_values[0] = " ";
                children_values[1] = "0";
                children_values[2] = "1";
                children_values[3] = "2";
                children_values[4] = "3+";
                children_picker.setDisplayedValues(children_values);
                children_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        children_input = children_values[newVal];
                        account_sign_up_children_input.setText(children_values[newVal]);
                    }
                });
                children_picker.setGravity(Gravity.CENTER);
                AlertDialog.Builder children_dialog = new
                        AlertDialog.Builder(getActivity());
                children_dialog.setView(children_picker);
                children_dialog.setPositiveButton(confirm_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog ab = children_dialog.create();
                ab.show();
            }
        };

        //////////////////////////////////////////////////////////////////////////////////////////////////////////

        // Select and set birthday (listener is built but not attached to the row)  //////////////////////////
        TableRow account_sign_up_birthday_row =
                (TableRow) view.findViewById(R.id.account_sign_up_birthday_row);
        View.OnClickListener account_sign_up_birthday_row_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each opening resets the three birthday fields to today's date, with the month
                // zero-based as Calendar returns it, so the dialog starts on today.
                final Calendar c = Calendar.getInstance();
                birthday_input_year = c.get(Calendar.YEAR);
                birthday_input_month = c.get(Calendar.MONTH);
                birthday_input_day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog birthday_dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // GregorianCalendar also takes a zero-based month, so monthOfYear is
                        // passed unchanged; only the stored and displayed month gets +1, e.g.
                        // picking 10 Oct 2000 gives monthOfYear 9, month 10 and text "2000 - 10 -
                        // 10".
                        GregorianCalendar gdate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                        birthday_input = gdate.getTime();
                        birthday_input_year = year;
                        birthday_input_month = monthOfYear + 1;
                        birthday_input_day = dayOfMonth;

                        account_sign_up_birthday_input.setText(String.valueOf(year).concat(" - ").concat(String.valueOf(monthOfYear + 1).concat(" - ").concat(String.valueOf(dayOfMonth))));

                    }
                }, birthday_input_year, birthday_input_month, birthday_input_day);
                // Not cancelable, so a back press or an outside touch does not close the date
                // dialog.
                birthday_dialog.setCancelable(false);

                birthday_dialog.show();

            }
        };


        //////////////////////////////////////////////////////////////////////////////////////////////////////////

        // Select and set country (listener is built but not attached to the row)    /////////////////////////
        TableRow account_sign_up_country_row =
                (TableRow) view.findViewById(R.id.account_sign_up_country_row);
        View.OnClickListener account_sign_up_country_row_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NumberPicker country_picker = new NumberPicker(getActivity());
                // Positions 0..16 cover the 17 entries that country_values and id each hold; the
                // two arrays are parallel by index.
                country_picker.setMaxValue(16);
                country_picker.setMinValue(0);
                // Display text
                final String[] country_values = {
                        " ", "United Kingdom", "中国", "香港",
                        "澳門", "日本", "泰國", "韓國", "United States of America",
                        "Malaysia", "Indonesia", "Vietnam", "Taiwan", "Singapore", "Australia", "EUR", "Canada"
                };
                // Real value for feeding API
                final int[] id = {
                        0,
                        90,
                        91,
                        92,
                        98,
                        99,
                        100,
                        102,
                        103,
                        104,
                        105,
                        106,
                        107,
                        108,
                        109,
                        113,
                        121
                };


                country_picker.setDisplayedValues(country_values);
                country_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    // Maps the wheel position to the id at the same index, e.g. position 1 shows
                    // "United Kingdom" and stores 90.
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // Set the display value
                        account_sign_up_country_input.setText(country_values[newVal]);
                        // Set the value that will be fed into the API
                        country_input = id[newVal];
                    }
                });
                country_picker.setGravity(Gravity.CENTER);
                AlertDialog.Builder country_dialog = new
                        AlertDialog.Builder(getActivity());
                country_dialog.setView(country_picker);
                country_dialog.setPositiveButton(confirm_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog ab = country_dialog.create();
                ab.show();
            }
        };


        //////////////////////////////////////////////////////////////////////////////////////////////////////////

        // Set the confirm button
        signup_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear the focus so the focused field stores its value
                if (view.findFocus() != null) {
                    // Clearing focus makes the focused field's listener store its text before
                    // validation; without it, the last edited field would still be null or hold
                    // stale text.
                    view.findFocus().clearFocus();
                }

                // Start register process to server
                if (info_validation()) {
                    // The dialog is shown before register(), which waits on the request result and
                    // then calls post_handling to dismiss it.
                    pb.setTitle("Please wait .......... ");
                    pb.show();
                    register();
                }

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // WeixinRespond is filled by the broadcast receiver while WXEntryActivity is in front, so
        // this runs when the user returns; a HashMap with "data" is parsed by WXBinding, which
        // returns "" on success or an error text.
        if (this.WeixinRespond != null) {
            if (WeixinRespond instanceof HashMap && ((HashMap) WeixinRespond).containsKey("data")) {

                String error = WXBinding((HashMap) WeixinRespond);

                if (error != null && !error.isEmpty()) {
                    Toast.makeText(getActivity(), "綁定失敗 : ".concat(error), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "綁定成功 : ".concat(error), Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getActivity(), "Account binding failed", Toast.LENGTH_LONG).show();
            }
            // Cleared so that a later resume does not repeat the toast, then handleMessageOut
            // reports the registration result still held in respond.
            WeixinRespond = null;
            handleMessageOut();
        }


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    // Validate the input fields
    private boolean info_validation() {
        // Checks run in a fixed order and the first failure decides the message, e.g. username
        // "amy", password "abc12" stops at the length rule because 5 < 6, while an empty password
        // reaches the same rule since it is not null.
        boolean result = true;
        // Every language starts with an empty message, which the final check uses to tell "already
        // shown" from "still to show".
        String msg = ddc.get_global_language().equals("en") ? "" : (ddc.get_global_language().equals("sc") ? "" : "");

        // Username
        if (username_input == null || username_input.isEmpty()) {
            msg = ddc.get_global_language().equals("en") ? "Username can not be empty !" : (ddc.get_global_language().equals("sc") ? "请填写用户名" : "請填寫用戶名");
            result = false;
        }
        else if (password_input == null) {
            msg = ddc.get_global_language().equals("en") ? "Password can not be empty !" : (ddc.get_global_language().equals("sc") ? "请填写密码！" : "請填寫密碼！");
            result = false;
        } else if (password_input.length() < 6) {
            msg = ddc.get_global_language().equals("en") ? "Password length should be longer than 6 !" : (ddc.get_global_language().equals("sc") ? "密码长度应为6个或以上字母组成！" : "密碼長度應為6個或以上字母組成！");
            // This branch shows its own toast and then empties msg, so the check at the end does
            // not show it a second time.
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

            result = false;
            msg = "";
        } else if (retype_password_input == null) {
            msg = ddc.get_global_language().equals("en") ? "Retype-password can not be empty !" : (ddc.get_global_language().equals("sc") ? "请再一次输入密码！" : "請再一次輸入密碼");
            result = false;
        } else if (!retype_password_input.equals(password_input)) {
            msg = ddc.get_global_language().equals("en") ? "Password and retype password do not match !" : (ddc.get_global_language().equals("sc") ? "密码不相符，请重新输入！" : "密碼不相符，請重新輸入！");
            result = false;
        } else if (email_input == null) {
            msg = ddc.get_global_language().equals("en") ? "Email address can not be empty !" : (ddc.get_global_language().equals("sc") ? "电子邮件地址不能为空！" : "電子郵件地址不能為空！");
            result = false;
        } else {
            // Validate Email format
            Scanner s = new Scanner(email_input);
            String emailreg = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
            // findInLine searches only up to the first line separator, and with the ^ and $
            // anchors the match has to cover that whole line.
            String rv = s.findInLine(emailreg); // rv for regexValue
            if (rv == null) {
                msg = ddc.get_global_language().equals("en") ? "Email address format is not valid !" : (ddc.get_global_language().equals("sc") ? "电子邮件地址格式不正确！" : "電子郵件地址格式不正確！");
                result = false;
            }
        }
        // A failure whose message was already shown, as in the length case, leaves msg empty and
        // is not shown again.
        if (!result && !msg.isEmpty()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
        return result;
    }

    // Operate registration
    private void register() {

        // The fragment registers itself as the manager's Communicator, which is why it implements
        // update_screen.
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        try {
            // Construct the request url
            String request = "http://api.cookapp.example/api/v/.json?"
                    + "u=".concat(URLEncoder.encode(username_input, "UTF-8"))
                    + "&pw=" .concat(URLEncoder.encode(MD5_generator.getMD5(password_input), "UTF-8"))
                    + "&email=" .concat(URLEncoder.encode(email_input, "UTF-8"))
                    + "&os=" .concat(ddc.get_app_os())
                    + "&target=" .concat("register")
                    + "&app_version=" .concat(ddc.get_app_version())
                    + "&language=" .concat(ddc.get_global_language());
            // get() waits for the request to finish; if anything throws, the error is logged and
            // respond keeps its previous contents, an empty map on the first try, so post_handling
            // then only dismisses the progress dialog.
            respond = apiRequest_manager.execute("GET", request).get();

        } catch (Exception e) {
            Log.e("Register error", e.toString());
        }
        post_handling();
    }

    // For post handling
    private void post_handling() {

        // Hide the progress bar
        if (pb.isShowing()) {
            // Dismissed before any result dialog so the two do not overlap.
            pb.dismiss();
        }
        // An empty response shows nothing beyond the dismissed progress dialog.
        if (!respond.isEmpty()) {
            // Take the content of the data tag
            try {
                // An unchecked cast; if "data" has another type, the exception is caught below and
                // the localised "try later" toast is shown.
                Map<String, String> data = (Map<String, String>) respond.get("data");


                // Process the result
                AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
                // A missing or empty data map means the server gave no result, so an error dialog
                // is shown and neither binding nor the completion flow runs.
                if (data == null || data.isEmpty()) {
                    // There is something wrong with the server side
                    // stop to continue
                    TextView info = new TextView(getActivity());

                    if (ddc.get_global_language().equals("en")) {
                        ab.setTitle("Error");
                        info.setText("Please try it later ....... ");
                    } else if (ddc.get_global_language().equals("sc")) {
                        ab.setTitle("错误");
                        info.setText("请稍后再尝试 ....... ");
                    } else {
                        ab.setTitle("錯誤");
                        info.setText("請稍後再嘗試 ....... ");
                    }

                    ab.setView(info);
                    ab.create().show();
                } else {
                    // Data acquired

                    String error = "";
                    // Three cases: Weixin with a status other than ACTIVE reports the error
                    // straight away; Weixin with ACTIVE starts binding and reports later in
                    // onResume; otherwise an optional Weibo binding runs and then the result is
                    // reported. E.g. plain mode, status ACTIVE and no valid Weibo token leaves
                    // error "" and goes straight to the success message.
                    if (this.isWeixin && !"ACTIVE".equals(data.get("status"))) {
                        handleMessageOut();
                    } else if (this.isWeixin) {


                        // The filter and receiver are created once and reused on later attempts,
                        // but registerReceiver is still called each time this branch runs.
                        if (this.intentFilter == null) {
                            this.intentFilter = new IntentFilter("WX_BroadcastReceiver");
                        }

                        if (mWXSignUpReceiver == null) {
                            mWXSignUpReceiver = new BroadcastReceiver() {

                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    if (intent != null) {
                                        // Get message into Bundle
                                        Serializable respond = null;
                                        // Only a "WXBINDINGRESULT" extra is stored; parsing waits
                                        // for onResume, when the fragment is back in front.
                                        if ((respond = intent.getExtras().getSerializable("WXBINDINGRESULT")) != null) {
                                            // Process respond
                                            WeixinRespond = respond;
                                        }
                                    }
                                }
                            };
                        }
                        // Registering with WXEntryActivity.ActionPermission limits delivery to
                        // senders that hold that permission.
                        getActivity().registerReceiver(mWXSignUpReceiver, intentFilter, WXEntryActivity.ActionPermission, null);

                        // Redirect to the weixin entry activity
                        // Perform the binding of account
                        LoginInformation loginInformation = new LoginInformation(username_input, MD5_generator.getMD5(password_input));
                        // The bind request carries the new username and the MD5 of the password,
                        // the same hash that register sent as pw.
                        Intent wxEntryIntent = new Intent(getActivity(), WXEntryActivity.class);
                        wxEntryIntent.putExtra("WXShareInformation", loginInformation);
                        getActivity().startActivity(wxEntryIntent);

                    } else {

                        // Determine whether this user has log in and received access token
                        Oauth2AccessToken oat = AccessTokenKeeper.readAccessToken(getActivity());
                        // Weibo binding is tried only for an active account with a stored,
                        // unexpired Weibo token; in every other case error stays "".
                        if (oat != null && oat.isSessionValid() && "ACTIVE".equals(data.get("status"))) {

                            error = Weibo_Binding(username_input, MD5_generator.getMD5(password_input), oat.getUid(), oat.getToken());

                        }

                        // A non-empty error means the Weibo binding was tried and failed; the
                        // registration result is still shown afterwards.
                        if (!error.isEmpty()) {
                            Toast.makeText(getActivity(), "綁定失敗 : 請聯絡客服!", Toast.LENGTH_LONG).show();

                        }


                        handleMessageOut();
                    }

                }
            }
            catch (Exception e){
                // Any failure while parsing or branching is logged and reported as a localised
                // "try later" toast.
                Log.e("Register handling error", e.toString());
                Toast.makeText(getActivity(), ddc.get_global_language().equals("en") ? "Please try it later ....... " : (ddc.get_global_language().equals("sc") ? "请稍后再尝试 ....... " : "請稍後再嘗試 ....... "), Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver is unregistered only if the Weixin path created it.
        if (this.mWXSignUpReceiver != null) {
            getActivity().unregisterReceiver(mWXSignUpReceiver);
        }
    }

    private void handleMessageOut() {
        // Requires respond to hold a data map with a "status" entry, as post_handling has checked;
        // it is the register response even when called from onResume.
        Map<String, String> data = (Map<String, String>) respond.get("data");

        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());

        // On ACTIVE the progress dialog is reused as a non-cancelable "completed" notice instead
        // of opening a new dialog.
        if (data.get("status").equals("ACTIVE")) {
            if (ddc.get_global_language().equals("en")) {
                pb.setTitle("Registration completed");
            } else if (ddc.get_global_language().equals("sc")) {
                pb.setTitle("注册完成");
            } else {
                pb.setTitle("註冊完成");
            }
            pb.show();

            // Setup timer to release the progress bar
            pb.setCancelable(false);
            // A background thread waits about three seconds on its own monitor, then dismisses the
            // notice and asks the host to redirect; an interrupt ends the wait early and is
            // ignored.
            Thread thread = new Thread() {
                public void run() {
                    try {
                        synchronized (this) {
                            wait(3 * 1000);
                        }
                    } catch (InterruptedException ex) {
                    }

                    pb.dismiss();
                    if (communicator != null) {
                        communicator.redirectToAccountWithInit();
                    }
                }
            };
            thread.start();

        } else {
            // A missing error code becomes "", so the equals checks are safe; EMAIL_IN_USE and
            // USERNAME_IN_USE get their own messages and any other code gets the generic
            // data-error text.
            String error_msg = data.get("error") == null ? "" : data.get("error");
            if (ddc.get_global_language().equals("en")) {
                if (error_msg.equals("EMAIL_IN_USE")) {
                    ab.setMessage("Email is in use, please check and amend ...");
                } else if (error_msg.equals("USERNAME_IN_USE")) {
                    ab.setMessage("Username is in use, please check and amend ...");
                } else {
                    ab.setMessage("Data error ...");
                }
                ab.setTitle("Error");
            } else if (ddc.get_global_language().equals("sc")) {


                if (error_msg.equals("EMAIL_IN_USE")) {
                    ab.setMessage("电子邮件已被使用，请检查并修改 ...");
                } else if (error_msg.equals("USERNAME_IN_USE")) {
                    ab.setMessage("用户名称已被使用，请检查并修改 ...");
                } else {
                    ab.setMessage("资料错误 ... ");
                }

                ab.setTitle("错误");
            } else {

                if (error_msg.equals("EMAIL_IN_USE")) {
                    ab.setMessage("電子郵件已被使用，請檢查並修改 ...");
                } else if (error_msg.equals("USERNAME_IN_USE")) {
                    ab.setMessage("用戶名稱已被使用，請檢查並修改 ...");
                } else {
                    ab.setMessage("資料錯誤 ...");
                }

                ab.setTitle("錯誤");
            }

            ab.create().show();
        }

    }

    /**
     * Required by APIRequest_Manager.Communicator; nothing on this screen is refreshed through it.
     */
    @Override
    public void update_screen() {
    }

    /**
     * Must be called before a registration succeeds, or the success path shows its notice without
     * redirecting.
     */
    public void setCommunicator(Communicator communicator) {
        this.communicator = communicator;
    }

    /**
     * Callback the host implements to move to the account screen after a successful registration.
     */
    public interface Communicator {
        public void redirectToAccountWithInit();
    }


    /**
     * Sends the optional profile fields as an edit_profile request and logs both the response and
     * the request text; a null string field makes URLEncoder.encode throw, which is caught and
     * logged, so no request is sent. The result replaces the respond map.
     */
    private void updateProfile() {

        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        String request = "";
        try {
            request = "http://api.cookapp.example/api/v/.json?target=edit_profile"
                    + "&user_name=".concat(URLEncoder.encode(username_input, "UTF-8"))
                    + "&password=".concat(URLEncoder.encode(MD5_generator.getMD5(password_input), "UTF-8"))
                    + "&os=".concat(ddc.get_app_os())
                    + "&language=".concat(ddc.get_global_language())
                    + "&loading=true"
                    + "&app_version=".concat(ddc.get_app_version())
                    + "&gender=".concat(URLEncoder.encode(gender_input, "UTF-8"))
                    + "&year=".concat(String.valueOf(birthday_input_year))
                    + "&month=".concat(String.valueOf(birthday_input_month))
                    + "&day=".concat(String.valueOf(birthday_input_day))
                    + "&country=".concat(String.valueOf(country_input))
                    + "&monthly_income=".concat(URLEncoder.encode(monthly_income_input, "UTF-8"))
                    + "&children_num=".concat(URLEncoder.encode(children_input, "UTF-8"));

            respond = apiRequest_manager.execute("GET", request).get();
            Log.w("Sign Up Respond ", respond.toString());
        } catch (Exception e) {
            Log.e("updateProfile error", e.toString());
        }

        Log.w("updateProfile request : ", request);

    }


    /*
        * 使用微博的綁定功能
        */
    private String Weibo_Binding(String userName, String password, String weibo_id, String weibo_token) {

        // USER_ID is sent empty; the username is encoded with Uri.encode, while the password hash
        // and the Weibo id and token are appended as given.
        String request = "http://api.cookapp.example/api/v/.json?target=WEIBO_LOGIN&USER_ID=" +
                "&USER_NAME=" .concat(Uri.encode(userName)) +
                "&USER_PASSWORD=" .concat(password) +
                "&WEIBO_ID=" .concat(weibo_id) +
                "&WEIBO_ACCESSTOKEN=" .concat(weibo_token) +
                "&os=" .concat(ddc.get_app_os()) +
                "&loading=true" +
                "&app_version=" .concat(ddc.get_app_version());

        // The local map shadows the field, so the register response that handleMessageOut reads
        // later is not overwritten.
        Map<String, Object> respond = new LinkedHashMap<>();

        // Access server for Log in
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();

        // The manager has no Communicator set here, and get() waits for the result; on an
        // exception respond stays an empty map, and parsing below then yields "fail".
        try {
            respond = apiRequest_manager.execute("GET", request).get();

        } catch (Exception e) {
            Log.e("Sign in respond => ", e.toString());
        }

        String status, error;
        // A missing or mistyped "data" entry throws here and becomes status "fail" with the
        // exception text as the error.
        try {
            status = ((Map<String, String>) respond.get("data")).get("state");
            error = ((Map<String, String>) respond.get("data")).get("error");
            Map info = (Map) ((Map) respond.get("data")).get("info");
        } catch (Exception e) {
            status = "fail";
            error = e.toString();
        }


        // Returns "" only for the state "Bind success"; any other state marks login as failed and
        // returns the server error, or "fail" if there is none. E.g. state "Bind failed" with no
        // error gives "fail".
        if (!("Bind success".equals(status))) {
            ddc.isLoginSuccess(false);
            if (error == null || error.isEmpty()) {
                error = "fail";
            }
        } else {
            error = "";
        }
        return error;
    }

    /**
     * Parses a binding payload that is already in memory, with the same state and error rules as
     * Weibo_Binding but no network call; "" means success.
     */
    private String WXBinding(HashMap respond) {
        String status, error;
        try {
            status = ((Map<String, String>) respond.get("data")).get("state");
            error = ((Map<String, String>) respond.get("data")).get("error");
            Map info = (Map) ((Map) respond.get("data")).get("info");
        } catch (Exception e) {
            status = "fail";
            error = e.toString();
        }


        if (!("Bind success".equals(status))) {
            ddc.isLoginSuccess(false);
            if (error == null || error.isEmpty()) {
                error = "fail";
            }
        } else {
            error = "";
        }
        return error;
    }
}
