/*
 * Shows a password-reset form that collects a username and an email, checks that both are filled,
 * sends them as a GET request and closes its host dialog when the server reports success. The
 * fields are copied into username_input and email_input only by focus-change listeners, so the
 * submit click first clears focus to force a final copy before the checks. The request goes
 * through APIRequest_Manager, and the click handler waits for its result. The returned status
 * string then leads either to dismiss_dialog on the Communicator or to an error toast.
 * setCommunicator must be called before a successful submit, because the success branch uses the
 * Communicator without a null check.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class account_myDDC_forgot_password extends RelativeLayout implements APIRequest_Manager.Communicator {

    private Context context;
    private EditText reset_username_input;
    private EditText reset_email_input;
    /**
     * These hold copies of the input fields and stay null until a field first changes focus; the
     * checks on submit read these copies rather than the EditText views.
     */
    private String username_input;
    private String email_input;
    private DayDayCook ddc;
    private Communicator communicator;

    public account_myDDC_forgot_password(Context in_context) {
        super(in_context);
        this.context = in_context;
        this.ddc = (DayDayCook) context.getApplicationContext();
        String reset_email_tag_text;
        String reset_username_tag_text;
        String forgot_password_reset_button_text;
        String reset_email_tag_text_error;
        String reset_username_tag_text_error;
        String server_text_error;

        // Labels, button text and toast messages are chosen once here; any language other than
        // "en" or "sc" gets traditional Chinese.
        if (ddc.get_global_language().equals("en")) {
            reset_email_tag_text = "E-mail";
            reset_username_tag_text = "Username";
            forgot_password_reset_button_text = "Submit";
            reset_email_tag_text_error = "Please fill in your email address ... ";
            reset_username_tag_text_error = "Please fill in the Username ... ";
            server_text_error = "Incorrect data input ... ";
        } else if (ddc.get_global_language().equals("sc")) {
            reset_email_tag_text = "电邮地址";
            reset_username_tag_text = "用户名称";
            forgot_password_reset_button_text = "递交";
            reset_email_tag_text_error = "请输入您的电子邮件地址...  ";
            reset_username_tag_text_error = "请填写用户名 ... ";
            server_text_error = "数据输入不正确 ... ";
        } else {
            reset_email_tag_text = "電郵地址";
            reset_username_tag_text = "用戶名稱";
            forgot_password_reset_button_text = "遞交";
            reset_email_tag_text_error = "請輸入您的電子郵件地址...  ";
            reset_username_tag_text_error = "請填寫用戶名...";
            server_text_error = "數據輸入不正確 ... ";
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.account_myddc_forgot_password, this, true);

        TextView reset_username_tag = (TextView) findViewById(R.id.reset_username_tag);
        TextView reset_email_tag = (TextView) findViewById(R.id.reset_email_tag);

        // Font loading, text size and label text share one try block, so a missing font asset also
        // leaves both labels without their size and text; the error is only logged.
        try {
            Typeface ProximaNovaCond = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNovaCond-Regular_0.otf");
            reset_username_tag.setTypeface(ProximaNovaCond);
            reset_email_tag.setTypeface(ProximaNovaCond);
            reset_username_tag.setTextSize(ddc.getFontSize());
            reset_email_tag.setTextSize(ddc.getFontSize());
            reset_username_tag.setText(reset_username_tag_text);
            reset_email_tag.setText(reset_email_tag_text);
        } catch (Exception e) {
            Log.e("Forgot_password setTextface ", e.toString());
        }

        reset_username_input = (EditText) findViewById(R.id.reset_username_input);
        reset_email_input = (EditText) findViewById(R.id.reset_email_input);

        reset_username_input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This listener runs both when the field gains focus and when it loses it, so the
                // stored value is whatever the field held at the last focus change.
                username_input = reset_username_input.getText().toString();
            }
        });

        reset_email_input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                email_input = reset_email_input.getText().toString();
            }
        });

        Button forgot_password_reset_button = (Button) findViewById(R.id.forgot_password_reset_button);
        forgot_password_reset_button.setText(forgot_password_reset_button_text);

        // The messages are copied into final locals so the anonymous click listener can capture
        // them.
        final String username_toast_text = reset_username_tag_text_error;
        final String email_toast_text = reset_email_tag_text_error;
        final String server_toast_text = server_text_error;

        forgot_password_reset_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus fires the focus listeners above, which store the current text;
                // without this step, text typed into a still-focused field would be missed by the
                // checks below.
                if (reset_username_input.isFocused()) {
                    reset_username_input.clearFocus();
                }
                if (reset_email_input.isFocused()) {
                    reset_email_input.clearFocus();
                }
                // The username is checked before the email, so when both are empty only the
                // username message appears.
                if (username_input == null || username_input.isEmpty()) {
                    Toast.makeText(context, username_toast_text, Toast.LENGTH_LONG).show();
                } else if (email_input == null || email_input.isEmpty()) {
                    Toast.makeText(context, email_toast_text, Toast.LENGTH_LONG).show();
                } else if (reset_password_request_submit().equals("ACTIVE")) {
                    communicator.dismiss_dialog();
                } else {
                    Toast.makeText(context, server_toast_text, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public static account_myDDC_forgot_password newInstance(Context context){
        account_myDDC_forgot_password amfp = new account_myDDC_forgot_password(context);
        return amfp;
    }

    private String reset_password_request_submit() {
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        Map<String, Object> respond = new LinkedHashMap<>();
        try {

            // The username and email are URL-encoded as UTF-8, while the os, app version and
            // language values are appended exactly as returned.
            String request = "http://api.example/api/v/.json?" +
                    "username=".concat(URLEncoder.encode(username_input, "UTF-8")) +
                    "&email=".concat(URLEncoder.encode(email_input, "UTF-8")) +
                    "&os=".concat(this.ddc.get_app_os()) +
                    "&target=".concat("forgot_password") +
                    "&app_version=".concat(this.ddc.get_app_version()) +
                    "&language=".concat(this.ddc.get_global_language());

            // get() waits until the asynchronous request completes and returns its parsed map; any
            // exception leaves respond as the empty map created above.
            respond = apiRequest_manager.execute("GET", request).get();
        } catch (Exception e) {
            Log.e("reset_password_request_submit", e.toString());
        }

        // A failed request yields no status, which the caller treats as a server error
        Map<String, Object> data = respond == null ? null : (Map<String, Object>) respond.get("data");
        // For example, a response of {data: {status: "ACTIVE"}} returns "ACTIVE", while an empty
        // map, or one without data or without status, returns an empty string.
        if (data == null || data.get("status") == null) {
            return "";
        }
        return (String) data.get("status");
    }

    /**
     * This method is required by APIRequest_Manager.Communicator; the form takes no action here
     * and reads the result from get() instead.
     */
    @Override
    public void update_screen() {

    }

    public void setCommunicator(Communicator communicator){
        this.communicator = communicator;
    }

    public static interface Communicator{
        public void dismiss_dialog();
    }
}
