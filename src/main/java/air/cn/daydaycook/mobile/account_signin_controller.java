/*
 * Shows a sign-in form and logs a user in by one of three routes: username and password, a Weibo
 * OAuth token, or a Weixin round trip through WXEntryActivity. Each route reads an account reply,
 * copies it into the shared fields premium, premium_status, user_id, username and password, and
 * then calls update_local_account_info, which pushes them into ddc before a log is written and the
 * host Communicator switches to myDDC. The Weibo and Weixin routes leave the fragment and finish
 * in onResume: a flag is set before leaving, and the result is stashed by AuthListener (Weibo) or
 * by the broadcast receiver (Weixin) for onResume to process. When a social account has no linked
 * account, a dialog offers binding, signing up or cancelling, and the binding dialogs lead back to
 * it on cancel. Navigation only happens once the host has called setCommunicator.
 */
package air.cn.daydaycook.mobile;

import air.cn.daydaycook.mobile.WBActivity.AccessTokenKeeper;
import air.cn.daydaycook.mobile.weixin_community.LoginInformation;
import air.cn.daydaycook.mobile.wxapi.WXEntryActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.widget.LoginButton;
import com.sina.weibo.sdk.widget.LoginoutButton;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills three callback roles: APIRequest_Manager.Communicator (update_screen, empty here), the
 * forgot-password Communicator (dismiss_dialog) and IWeiboHandler.Response (onResponse, which only
 * logs).
 */
public class account_signin_controller extends Fragment  implements  APIRequest_Manager.Communicator,account_myDDC_forgot_password.Communicator,
        IWeiboHandler.Response
{

    /**
     * Root view inflated in onCreateView; setUpWeiboLoginButton looks up the Weibo button inside
     * it, so that call must come after inflation.
     */
    private View view ;

    /**
     * Application object cast in onCreate; it supplies language, OS and app version for requests
     * and receives the signed-in account, so it is null before onCreate.
     */
    private DayDayCook ddc ;

    private TextView username_tag , password_tag , forgot_password_tag  ;

    private EditText username_input , password_input ;

    /**
     * Raw text read from the two inputs on each sign-in click.
     */
    private String user_id_input , user_password_input ;

    /**
     * Built once per onCreateView around the forgot-password view; dismiss_dialog closes it.
     */
    private Dialog forgot_password_dialog ;

    /**
     * Account fields written by data_dispatch, Weibo_Sign_in and WXSignin and read by
     * update_local_account_info. status holds the last outcome: "ACTIVE" means success for
     * password login, "success" for Weibo and Weixin login.
     */
    private String username, password, premium, premium_status, user_id, status ;

    /**
     * Clear buttons, shown only while the matching input has focus.
     */
    private ImageView password_delete,user_id_delete ;

    private Button sign_in_button , sign_up_button  ;

    /**
     * Registered in onCreate for the "WX_BroadcastReceiver" action and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver ;
    private IntentFilter intentFilter ;

    /**
     * Null until setCommunicator is called; every navigation call checks it and silently does
     * nothing while it is null.
     */
    private Communicator communicator ;

    /**
     * Set by the Weibo button's external click listener so that onActivityResult can hand the SDK
     * result back to that widget; while it is null the result is only logged.
     */
    private Button mCurrentClickedButton ;
    /** 授权信息 */
    private AuthInfo mAuthInfo;
    /**
     * Weibo SDK widget; onResume and the unknown-account dialog click it programmatically.
     */
    private LoginoutButton weibo_login_button ;

    /**
     * Handles the server reply to a Weibo logout request.
     */
    private LogOutRequestListener mLogoutListener = new LogOutRequestListener();
    /**
     * Instance of the AuthListener subclass created in setUpWeiboLoginButton, which adds log
     * lines.
     */
    private AuthListener  mLoginListener ;
    /**
     * Set true by AuthListener.onComplete only after a valid token is saved; onResume clears it
     * and then runs the server login.
     */
    private boolean ifShiftToWeiboLogin = false ;

    /**
     * Last Serializable payloads delivered by the broadcast receiver; onResume handles them and
     * sets them back to null.
     */
    private Object WXLoginRespond = null ;
    private Object WXBindingRespond = null ;
    /**
     * Set just before WXEntryActivity is started, for both login and binding; onResume looks at
     * the two payloads only while it is true.
     */
    private boolean ifShiftToWeixinLogin = false ;

    /**
     * Most recently shown dialog; onResume dismisses it when a Weixin binding succeeds and it is
     * still showing.
     */
    private Dialog currentDialog ;

    private ArrayList<String> user_name = new ArrayList<>() ;


    /**
     * Implemented by the host. shift_to_myDDC(true) follows each successful login,
     * shift_to_myDDC_SignUP comes from the sign-up button and the Weibo unknown-account dialog,
     * and shift_to_myDDC_wiexin_SignUp comes from the Weixin one.
     */
    public interface Communicator
    {
        void shift_to_myDDC(boolean show_toast);
        void shift_to_myDDC_SignUP();
        void shift_to_myDDC_wiexin_SignUp() ;
    }

    /**
     * Passes the activity result to the Weibo widget that was last clicked, choosing the SDK
     * method by the widget's runtime type.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mCurrentClickedButton != null) {
            if (mCurrentClickedButton instanceof LoginButton) {
                ((LoginButton)mCurrentClickedButton).onActivityResult(requestCode, resultCode, data);
            } else if (mCurrentClickedButton instanceof LoginoutButton) {
                ((LoginoutButton)mCurrentClickedButton).onActivityResult(requestCode, resultCode, data);
            }
        }
        else
        {
            Log.w("Click button" , "NULL ??") ;
        }
    }

    /**
     * Weibo share responses are only logged; they do not affect login state.
     */
    @Override
    public void onResponse(BaseResponse baseResp)
    {
        Log.w("onResponse" , "onResponse : " + baseResp.toString()) ;
    }

    /**
     * Turns the SDK's OAuth bundle into a token and saves it through AccessTokenKeeper. The server
     * login does not run here: it runs in onResume, which reads the token back from
     * AccessTokenKeeper rather than from this bundle.
     */
    private class AuthListener implements WeiboAuthListener
    {
        @Override
        public void onComplete(Bundle values)
        {
            // parseAccessToken's result is checked for null, and a null or not-valid token both
            // take the else branch.
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken != null && accessToken.isSessionValid())
            {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(getActivity(), accessToken);
                Toast.makeText(getActivity(), "weibo_usid : ".concat(accessToken.getUid()), Toast.LENGTH_SHORT).show();
                Toast.makeText(getActivity(), "weibo_token : ".concat(accessToken.getToken()), Toast.LENGTH_SHORT).show();

                String weibo_id = accessToken.getUid();
                String weibo_token = accessToken.getToken();
            }
            else
            {
                // Returning here skips setting the flag, so onResume makes no server login attempt
                // for a failed authorisation.
                Toast.makeText(getActivity(), "Token Session invalid !", Toast.LENGTH_SHORT).show();
                return ;
            }

            // Consumed by the next onResume.
            ifShiftToWeiboLogin = true ;
        }

        @Override
        public void onWeiboException(WeiboException e)
        {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel()
        {
            Toast.makeText(getActivity(), R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reacts only to a non-empty reply. A "result" of "true" clears the stored token, and the
     * unconditional clear below also clears it after any other value or after unparseable JSON
     * (which is toasted first). An empty or null reply leaves the stored token untouched.
     */
    private class LogOutRequestListener implements RequestListener
    {
        @Override
        public void onComplete(String response)
        {
            if (!TextUtils.isEmpty(response))
            {
                try {
                    // The JSONObject constructor and getString throw JSONException for malformed
                    // text or a missing "result" key, which the catch below handles.
                    JSONObject obj = new JSONObject(response);
                    String value = obj.getString("result");

                    if ("true".equalsIgnoreCase(value)) {
                        // 清空 Token 信息
                        AccessTokenKeeper.clear(getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                }

                // 清空 Token 信息
                AccessTokenKeeper.clear(getActivity());
                AccessTokenKeeper.readAccessToken(getActivity());
            }
        }

        @Override
        public void onWeiboException(WeiboException e)
        {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Both social flows finish here after the user comes back from an external screen. The Weibo
     * branch runs first; if it does not run and weibo_login_button.LoginState() returns true, the
     * button is clicked programmatically instead.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(ifShiftToWeiboLogin)
        {
            // Cleared before the request so a later resume does not repeat the login.
            ifShiftToWeiboLogin = false ;

            // Reads the token saved by AuthListener.onComplete.
            Oauth2AccessToken o2at = AccessTokenKeeper.readAccessToken(getActivity());
            Weibo_Sign_in(o2at.getUid() ,  o2at.getToken()) ;
        }
        else if (weibo_login_button != null)
        {
            if(weibo_login_button.LoginState())
                weibo_login_button.callOnClick();

        }

        // Payloads were stored by the broadcast receiver while WXEntryActivity was in front.
        if(ifShiftToWeixinLogin)
        {
            ifShiftToWeixinLogin = false ;

            // 从微信返回本程序

            if(WXLoginRespond != null)
            {
                // Only a HashMap with a "data" key is processed; any other payload gets the
                // failure toast.
                if(WXLoginRespond instanceof HashMap && ((HashMap) WXLoginRespond).containsKey("data")) {
                    WXSignin((HashMap) WXLoginRespond);
                } else {

                    Toast.makeText(getActivity(), "Login failed", Toast.LENGTH_LONG).show() ;
                }
                // Reset so the same reply is not processed again on a later resume.
                WXLoginRespond = null ;
            }

            if(WXBindingRespond != null)
            {
                if(WXBindingRespond instanceof HashMap && ((HashMap) WXBindingRespond).containsKey("data"))
                {
                    // WXBinding returns "" when the state is "Bind success". Otherwise it returns
                    // the reply's "error" text, the exception text, or null when "error" is
                    // absent. A null or non-empty value gets the failure toast; only "" reaches
                    // the success branch.
                    String error = WXBinding((HashMap) WXBindingRespond) ;
                    if(error == null || !error.isEmpty())
                    {
                        Toast.makeText(getActivity(), "綁定失敗 : " + error, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // currentDialog is whichever dialog was shown last; it is dismissed only
                        // if it is still open.
                        if(currentDialog != null && currentDialog.isShowing())
                        {
                            currentDialog.dismiss() ;
                        }
                        Toast.makeText(getActivity(), "綁定成功 : ".concat(error), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), "Account binding failed", Toast.LENGTH_LONG).show();
                }
                WXBindingRespond = null ;
            }
        }
    }

    /**
     * Removes the receiver registered in onCreate; the null check covers the case where
     * registration never happened.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if(broadcastReceiver != null)
            getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Takes no arguments and sets no communicator; the host must call setCommunicator separately.
     */
    public static account_signin_controller newInstance()
    {
        account_signin_controller daasc = new account_signin_controller() ;

        return daasc ;
    }

    /**
     * Caches ddc and registers the Weixin result receiver. The null check keeps a second onCreate
     * on the same instance from registering it twice.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ddc = (DayDayCook) getActivity().getApplicationContext() ;

        intentFilter = new IntentFilter("WX_BroadcastReceiver");
        if(broadcastReceiver == null)
        {
            broadcastReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Only stores the payload; processing waits for onResume. WXLOGINRESULT is
                    // checked first and WXBINDINGRESULT only when the login extra is absent, so an
                    // intent carrying both stores only the login result.
                    if(intent != null && intent.getExtras() != null)
                    {
                        Object respond = intent.getExtras().getSerializable("WXLOGINRESULT") ;
                        if(respond != null)
                        {
                            WXLoginRespond = respond ;
                        }
                        else
                        {
                            respond = intent.getExtras().getSerializable("WXBINDINGRESULT") ;
                            if(respond != null)
                            {
                                WXBindingRespond = respond ;
                            }
                        }
                    }
                }
            };

            // With a permission argument, only senders holding WXEntryActivity.ActionPermission
            // can deliver to this receiver. The null handler means onReceive runs on the main
            // thread.
            getActivity().registerReceiver(broadcastReceiver, intentFilter, WXEntryActivity.ActionPermission, null);
        }
    }

    /**
     * Inflates the form, wires the inputs, clear buttons, Weibo and Weixin buttons, labels, fonts,
     * the sign-in and sign-up handlers and the forgot-password dialog, then returns the root view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Turns on the Weibo SDK's internal logging.
        LogUtil.sIsLogEnable = true;

        view = inflater.inflate(R.layout.ddc_app_account_signin_v01, container, false);

        username_input = (EditText) view.findViewById(R.id.username_input);
        username_input.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);
        password_input = (EditText) view.findViewById(R.id.password_input);
        password_input.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);

        // These listeners refer to user_id_delete and password_delete, which are assigned a few
        // lines below; that works because focus callbacks only run after onCreateView has
        // finished.
        username_input.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    user_id_delete.setVisibility( View.VISIBLE);
                } else
                {
                    user_id_delete.setVisibility(View.INVISIBLE);
                }
            }
        });

        password_input.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    password_delete.setVisibility(View.VISIBLE);
                } else
                {
                    password_delete.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Assigned after the focus listeners are set but before any focus event can reach them.
        user_id_delete = (ImageView) view.findViewById(R.id.user_id_delete);
        password_delete = (ImageView) view.findViewById(R.id.password_delete);

        user_id_delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                username_input.setText("");
            }
        });

        password_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password_input.setText("");
            }
        });

        username_tag = (TextView) view.findViewById(R.id.username_tag);
        password_tag = (TextView) view.findViewById(R.id.password_tag);
        forgot_password_tag = (TextView) view.findViewById(R.id.forgot_password_tag);

        sign_in_button = (Button) view.findViewById(R.id.account_signin_signin_button);
        sign_up_button = (Button) view.findViewById(R.id.account_signin_signup_button);

        // Must run after view is assigned, because it finds the Weibo button inside view.
        setUpWeiboLoginButton() ;

        Button weixinLoginButton = (Button) view.findViewById(R.id.weixin_login_button);
        weixinLoginButton.setBackgroundResource(R.drawable.login_weixin);
        if(ddc.get_global_language().equals("en"))
        {
        }
        weixinLoginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Built without credentials for a plain login; handleWeixinBinding builds it with
                // a username and MD5 password instead.
                LoginInformation loginInformation = new LoginInformation();
                Intent intent = new Intent(getActivity() , WXEntryActivity.class);
                intent.putExtra("WXShareInformation" , loginInformation);
                // Set before startActivity so that the onResume after returning processes the
                // broadcast result.
                ifShiftToWeixinLogin = true ;
                getActivity().startActivity(intent);
            }
        });

        // "en" and "sc" have their own label sets; any other language code gets the third set.
        if(ddc.get_global_language().equals("en"))
        {
            username_tag.setText("Username");
            password_tag.setText("Password");
            forgot_password_tag.setText("Forgot Password?");
            sign_in_button.setText("Sign In");
            sign_up_button.setText("Sign Up");
        }
        else if(ddc.get_global_language().equals("sc"))
        {
            username_tag.setText("用户名称");
            password_tag.setText("密码");
            forgot_password_tag.setText("忘记密码?");
            sign_in_button.setText("登入");
            sign_up_button.setText("注册");
        }
        else
        {
            username_tag.setText("用戶名稱");
            password_tag.setText("密碼");
            forgot_password_tag.setText("忘記密碼?");
            sign_in_button.setText("登入");
            sign_up_button.setText("注冊");
        }

        // Everything in this block is skipped from the point of the first exception, for example a
        // missing font asset, leaving the remaining default typefaces and sizes in place. The
        // failure is only logged.
        try
        {
            Typeface ProximaNovaCond = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNova-Semibold_0.otf");
            username_tag.setTypeface(ProximaNovaCond);
            password_tag.setTypeface(ProximaNovaCond);
            forgot_password_tag.setTypeface(ProximaNovaCond);

            username_tag.setTextSize(14);
            password_tag.setTextSize(14);

            Typeface RobotoSlab = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoSlab-Regular.ttf");
            sign_in_button.setTypeface(RobotoSlab);
            // forgot_password_tag gets a typeface twice; this second call decides the one it
            // keeps.
            forgot_password_tag.setTypeface(RobotoSlab);
            sign_up_button.setTypeface(RobotoSlab);

            sign_in_button.setTextSize(16);
            forgot_password_tag.setTextSize(12);
            sign_up_button.setTextSize(16);
        } catch (Exception e1)
        {
            Log.e("signin_controller tf", e1.toString());
        }

        sign_in_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The username is checked before the password, so an empty username is reported
                // even when both are empty.
                user_id_input = username_input.getText().toString();
                user_password_input = password_input.getText().toString();

                if (user_id_input != null && !user_id_input.isEmpty())
                {
                    if (user_password_input != null && !user_password_input.isEmpty())
                    {
                        Sign_in(user_id_input, user_password_input);
                    } else
                    {
                        Toast.makeText(getActivity(), "Password cannot be empty", Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    Toast.makeText(getActivity(), "User Name cannot be empty", Toast.LENGTH_LONG).show();
                }
            }
        });

        sign_up_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (communicator != null) {
                    communicator.shift_to_myDDC_SignUP();
                }
            }
        });

        // The forgot-password view calls back through this fragment's dismiss_dialog when it is
        // done.
        account_myDDC_forgot_password amfp = account_myDDC_forgot_password.newInstance(getActivity());
        amfp.setCommunicator(this);
        amfp.setBackgroundColor(Color.WHITE);
        amfp.setBackgroundResource(R.drawable.profile_pic_change_popup);
        forgot_password_dialog = new Dialog(getActivity(), R.style.ProFilePicSlideAnim);
        forgot_password_dialog.setContentView(amfp);
        forgot_password_tag.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                forgot_password_dialog.show();

                // Recorded so that a Weixin binding success in onResume can close whatever dialog
                // is open.
                currentDialog = forgot_password_dialog ;
            }
        });

        return view;
    }

    /**
     * Hashes the password, URL-encodes the username, sends a login GET and waits for the reply. It
     * then parses the reply's "data" map with data_dispatch; only a status of "ACTIVE" counts as a
     * login.
     */
    private void Sign_in(String user_name, String password)
    {
        // Sign in , refresh local account info and launch home page if success

        String password_MD5 = MD5_generator.getMD5(password);

        String request = "" ;
        String username = "";

        try
        {
            // URLEncoder turns "a b@c" into "a+b%40c". If encoding throws, the empty catch leaves
            // username as "", so the request carries an empty u parameter.
            username = URLEncoder.encode(user_name  , "UTF-8");
        }
        catch (Exception e)
        {

        }

        // The password travels only as the MD5 value from MD5_generator, next to the OS and
        // language codes taken from ddc.
        request = "http://api.recipes.example" + "/api/v/.json?u=".concat(username).concat("&pw=").concat(password_MD5).concat("&os=").concat(ddc.get_app_os()).concat("&target=login&app_version=2.8&language=").concat(ddc.get_global_language());

        Map<String, Object> respond = new LinkedHashMap<String, Object>();

        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        try
        {
            // get() waits for the request to finish. If it throws, respond stays the empty map, so
            // respond.get("data") below is null.
            respond = apiRequest_manager.execute("GET", request).get();
        } catch (Exception e)
        {
            Log.e("Sign in respond => ", e.toString());
        }

        // With a null map, data_dispatch clears the five account fields and returns "", which
        // takes the failure branch.
        status = data_dispatch((Map<String, String>) respond.get("data"));
        // The comparison is exact and case-sensitive, so "active", "" or any other value shows the
        // failure toast.
        if (status.equals("ACTIVE"))
        {


            // Relies on data_dispatch having just filled the account fields from this reply.
            update_local_account_info();

            ddc.isLoginSuccess(true);

            Log_read_write_handler log_read_write_handler = Log_read_write_handler.newInstance(getActivity());
            log_read_write_handler.writeLog(log_read_write_handler.prepareLog());

            if (communicator != null)
            {
                communicator.shift_to_myDDC(true);
            }
        }
        else
        {
            ddc.isLoginSuccess(false);

            Toast.makeText(getActivity(), "Incorrect user name / password !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs in with the Weibo uid and token. Its reply uses a different shape from password login:
     * a "data" map with "state", "error" and an "info" map of user fields.
     */
    private void Weibo_Sign_in(String weibo_id , String weibo_token)
    {
        String request = "http://api.recipes.example" + "/api/v/.json?target=WEIBO_LOGIN".concat("&WEIBO_ID=").concat(weibo_id).concat("&WEIBO_ACCESSTOKEN=").concat(weibo_token).concat("&os=").concat(ddc.get_app_os()).concat("&loading=true").concat("&app_version=").concat(ddc.get_app_version());

        Map<String, Object> respond = new LinkedHashMap<String, Object>();

        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);
        try
        {
            respond = apiRequest_manager.execute("GET", request).get();
        } catch (Exception e)
        {
            Log.e("Sign in respond => ", e.toString());
        }

        try
        {
            // A missing "data" or "info", or a missing "user_premium", throws inside this try and
            // lands in the catch below.
            status = (String)((Map<String, Object>) respond.get("data")).get("state");

            String result = (String)((Map<String, Object>) respond.get("data")).get("error");
            Map<String, String> info = (Map<String, String>)((Map<String, Object>) respond.get("data")).get("info");

            // "user_premium" is compared without regard to case: "TRUE" gives G_PREMIUM and
            // ACTIVE, while "false" or any other value gives "" and FAIL.
            premium = info.get("user_premium").toLowerCase().equals("true") ? "G_PREMIUM" : "";
            premium_status = info.get("user_premium").toLowerCase().equals("true") ? "ACTIVE" : "FAIL";
            user_id = info.get("user_id") ;
            username = info.get("user_name") ;
            password = info.get("user_md5") ;
        }
        catch (Exception ex)
        {
            // Only status is reset here. Account fields assigned before the exception keep their
            // new values, and the ones after it keep their old values.
            status = "fail";
            ex.toString() ;
        }

        // Anything other than "success", including the "fail" set on a network or parse error,
        // opens the unknown-account dialog.
        if (status.equals("success"))
        {
            update_local_account_info();

            ddc.isLoginSuccess(true) ;

            Log_read_write_handler log_read_write_handler = Log_read_write_handler.newInstance(getActivity()) ;
            log_read_write_handler.writeLog(log_read_write_handler.prepareLog());

            if(communicator != null)
            {
                communicator.shift_to_myDDC(true) ;
            }
        }
        else
        {
            ddc.isLoginSuccess(false) ;

            // Offers binding, sign-up or cancel for a Weibo identity the server did not accept.
            handleUnknownWeiboAccount() ;
        }
    }

    /**
     * Copies the password-login reply into the account fields, turning each missing key into "",
     * and returns "status" or "". Example: {"status":"ACTIVE","user_id":"42"} sets user_id to
     * "42", sets the other four fields to "" and returns "ACTIVE". A null map throws on the first
     * get, and the catch clears all five fields and returns "".
     */
    private String data_dispatch(Map<String, String> data)
    {
        String return_status = "" ;
        try
        {
            premium = data.get("premium") == null ? "" : data.get("premium");
            premium_status = data.get("premium_status") == null ? "" : data.get("premium_status");
            user_id = data.get("user_id") == null ? "" : data.get("user_id");
            username = data.get("username") == null ? "" : data.get("username");
            password = data.get("password") == null ? "" : data.get("password");
            return_status = data.containsKey("status") ? data.get("status") : "";
        }
        catch (Exception ex)
        {
            premium = "";
            premium_status = "";
            user_id = "";
            username = "";
            password = "";
            // data is null when the request failed
            return_status = data != null && data.containsKey("status") ? data.get("status") : "";
        }

        return return_status ;
    }

    /**
     * Pushes the account fields into ddc. The account type is 2 only when premium is exactly
     * "G_PREMIUM", and 1 otherwise. The premium state is true only when premium_status is exactly
     * "ACTIVE". Each login path leaves premium and premium_status non-null before calling this.
     */
    private void update_local_account_info()
    {
        /** Set global values **/
        ddc.set_userID(user_id); //set memberID
        ddc.set_userName(username); //set member username
        ddc.set_password(password); // set member password
        if (premium.equals("G_PREMIUM"))//set membership status
            ddc.set_account_type(2);
        else
            ddc.set_account_type(1);

        if (premium_status.equals("ACTIVE"))
            ddc.set_premium_state(true);
        else
            ddc.set_premium_state(false);
    }

    /** Begin of implements APIRequest_Manager.Communicator **/
    @Override
    public void update_screen()
    {

    }
    /** End of implements APIRequest_Manager.Communicator **/

    public void setCommunicator(Communicator communicator)
    {
        // Until the host calls this, the sign-up buttons and post-login navigation do nothing.
        this.communicator = communicator;
    }

    /** Begin of implements account_myDDC_forgot_password.Communicator **/
    @Override
    public void dismiss_dialog()
    {
        // Called by the forgot-password view; closes its dialog if it is open and shows a
        // confirmation alert in the current language ("en", "sc", or the third set for any other
        // code).
        if (forgot_password_dialog.isShowing())
        {
            forgot_password_dialog.dismiss();
        }

        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        if (ddc.get_global_language().equals("en"))
        {
            ab.setMessage("Confirmation have been sent to your email box, please check  ... ");
        }
        else if (ddc.get_global_language().equals("sc"))
        {
            ab.setMessage("已发送确认邮件到您的邮箱，请检查... ");
        }
        else
        {
            ab.setMessage("已發送確認郵件到您的郵箱，請檢查...  ");
        }
        ab.create().show();
    }
    /** End of implements account_myDDC_forgot_password.Communicator **/

    /** Begin of Handle uncertain weibo info **/
    private void handleUnknownWeiboAccount()
    {
        // Dialog for a Weibo identity with no linked account. Cancelling it, whether by the cancel
        // button or by a back or outside touch, clicks weibo_login_button programmatically.
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnCancelListener(new Dialog.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // The cancel listener runs only for cancel() paths such as back or an outside
                // touch; the dismiss() calls in the buttons below do not trigger it.
                if(weibo_login_button != null)
                {
                    weibo_login_button.callOnClick();
                }
            }
        });

        LinearLayout container = new LinearLayout(getActivity()) ;
        container.setOrientation(LinearLayout.VERTICAL);
        // FILL_PARENT is the older name for MATCH_PARENT; setMargins values are in pixels. The
        // same params object is shared by both text views.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setMargins(10, 10, 10, 10);

        TextView textView = new TextView(getActivity());
        textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
        textView.setLayoutParams(ll);
        textView.setText("此微博用戶未有綁定任何DayDayCook戶口");

        TextView textView1 = new TextView(getActivity()) ;
        textView1.setText("請選擇操作 : ");
        textView1.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
        textView1.setLayoutParams(ll);

        Button bindButton = new Button(getActivity()) ;
        bindButton.setBackgroundResource(R.drawable.com_sina_weibo_sdk_button_grey);
        bindButton.setText("進行綁定") ;
        bindButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The binding dialog opens before this one is dismissed. dismiss() does not fire
                // the cancel listener, so the Weibo button is not clicked on this path.
                handleWeiboBinding();

                dialog.dismiss();
            }
        });

        Button signUpButton = new Button(getActivity()) ;
        signUpButton.setBackgroundResource(R.drawable.com_sina_weibo_sdk_button_grey);
        signUpButton.setText("進行注册") ;
        signUpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // If communicator is null, the click does nothing and the dialog stays open.
                if(communicator != null)
                {
                    communicator.shift_to_myDDC_SignUP();

                    dialog.dismiss();
                }
            }
        });

        Button cancelButton = new Button(getActivity()) ;
        cancelButton.setBackgroundResource(R.drawable.com_sina_weibo_sdk_button_grey);
        cancelButton.setText("取消") ;
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Calls dismiss() rather than cancel(), so the Weibo button is clicked only once,
                // here, not again by the cancel listener.
                dialog.dismiss();

                if(weibo_login_button != null)
                {
                    weibo_login_button.callOnClick();
                }
            }
        });

        container.setPadding(20 , 20 , 20 , 20);
        container.setBackgroundResource(R.drawable.profile_pic_change_popup);
        container.addView(textView);
        container.addView(textView1);
        container.addView(bindButton);
        container.addView(signUpButton);
        container.addView(cancelButton);

        dialog.setContentView(container);

        dialog.show();

        // Recorded as the last shown dialog.
        currentDialog = dialog ;
    }

    /**
     * Non-cancellable form that links the stored Weibo token to an existing account. Bind
     * validates the input and calls Weibo_Binding; an empty result triggers a fresh Weibo_Sign_in
     * and closes the form, while any error is toasted and the form stays open. Cancel returns to
     * the choice dialog.
     */
    private void handleWeiboBinding()
    {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key cannot close this dialog; only its two buttons can.
        dialog.setCancelable(false);

        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setMargins(10, 10, 10, 10);

        LinearLayout container = new LinearLayout(getActivity()) ;
        container.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(getActivity());
        textView.setText("請輸入DayDayCook戶口及密碼進行綁定");
        textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
        textView.setLayoutParams(ll);

        final EditText usernameEditText = new EditText(getActivity()) ;
        usernameEditText.setLayoutParams(ll);
        usernameEditText.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
        usernameEditText.setHint("輸入用戶名稱");
        usernameEditText.setBackgroundColor(Color.WHITE);

        final EditText passwordEditText = new EditText(getActivity()) ;
        passwordEditText.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
        passwordEditText.setLayoutParams(ll);
        passwordEditText.setHint("輸入密碼");
        passwordEditText.setBackgroundColor(Color.WHITE);
        // Masks the typed password.
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance()) ;

        LinearLayout buttonContainer = new LinearLayout(getActivity()) ;
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setLayoutParams(ll);
        // Two buttons with width 0 and weight 1 in a weight sum of 2 each take half of the row.
        buttonContainer.setWeightSum(2) ;

        LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll2.setMargins(20, 20, 20, 20);
        ll2.weight = 1 ;

        Button  bindButton = new Button(getActivity()) ;
        bindButton.setBackgroundResource(R.drawable.com_sina_weibo_sdk_button_grey);
        bindButton.setLayoutParams(ll2);
        bindButton.setText("綁定") ;
        bindButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads the token saved by AuthListener at the moment of the click.
                Oauth2AccessToken oat = AccessTokenKeeper.readAccessToken(getActivity());
                String userName = usernameEditText.getText().toString() ;
                String password = passwordEditText.getText().toString();

                String weibo_id = oat.getUid() ;
                String weibo_token =  oat.getToken() ;

                // Any empty value, including a uid or token missing from storage, shows an alert
                // and sends nothing.
                if (userName == null || userName.isEmpty()        ||
                        password == null || password.isEmpty()    ||
                        weibo_id == null || weibo_id.isEmpty()    ||
                        weibo_token == null || weibo_token.isEmpty())
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("輸入資料有誤");
                    builder.create().show();
                }
                else
                {
                    String error = "" ;
                    // The password is hashed before Weibo_Binding puts it in the request.
                    error = Weibo_Binding(userName , MD5_generator.getMD5(password) , weibo_id , weibo_token) ;

                    // Only an exact "" counts as success; null or any error text goes to the
                    // toast.
                    if (error != null && error.isEmpty())
                    {
                        // Logs in again with the same token. If that login still fails,
                        // Weibo_Sign_in opens another unknown-account dialog.
                        Weibo_Sign_in(weibo_id , weibo_token) ;

                        dialog.dismiss();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "綁定失敗 : " + error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        Button cancelButton = new Button(getActivity()) ;
        cancelButton.setBackgroundResource(R.drawable.com_sina_weibo_sdk_button_grey);
        cancelButton.setLayoutParams(ll2);
        cancelButton.setText("取消") ;
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The isShowing check means that after the first close, further taps do not reopen
                // the choice dialog.
                if(dialog.isShowing())
                {
                    dialog.dismiss();

                    handleUnknownWeiboAccount() ;
                }
            }
        });

        container.setPadding(10 , 10 , 10 , 10);
        container.setBackgroundResource(R.drawable.profile_pic_change_popup);

        container.addView(textView);
        container.addView(usernameEditText);
        container.addView(passwordEditText);
        buttonContainer.addView(bindButton);
        buttonContainer.addView(cancelButton);
        container.addView(buttonContainer);

        dialog.setContentView(container);
        dialog.show();

        currentDialog = dialog ;
    }

    /**
     * Sends the account name, MD5 password and Weibo credentials to the server, and returns ""
     * when the reply's state is "Bind success". Otherwise it marks the login as failed in ddc and
     * returns the reply's "error" text, the exception text, or null when "error" is missing.
     */
    private String Weibo_Binding(String userName , String password , String weibo_id , String weibo_token)
    {
        String encodedUserName = userName ;

        try
        {
            // If encoding throws, the raw user name is used, because encodedUserName was set to it
            // beforehand.
            encodedUserName = URLEncoder.encode(userName , "UTF-8");
        }
        catch (Exception e)
        {

        }

        // The password argument is already an MD5 value from the caller.
        String request = "http://api.recipes.example" + "/api/v/.json?target=WEIBO_LOGIN&USER_ID=".concat("&USER_NAME=").concat(encodedUserName).concat("&USER_PASSWORD=").concat(password).concat("&WEIBO_ID=").concat(weibo_id).concat("&WEIBO_ACCESSTOKEN=").concat(weibo_token).concat("&os=").concat(ddc.get_app_os()).concat("&loading=true").concat("&app_version=").concat(ddc.get_app_version());

        Map<String, Object> respond = new LinkedHashMap<String, Object>();

        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();

        try
        {
            // A failed request leaves the empty map, so the parsing below throws and the method
            // returns "fail" details as the exception text.
            respond = apiRequest_manager.execute("GET", request).get();
        } catch (Exception e)
        {
            Log.e("Sign in respond => ", e.toString());
        }

        // These locals shadow the status field, so binding never changes the shared login status.
        String status ;
        String result ;

        try
        {
            status = (String)((Map<String, Object>) respond.get("data")).get("state");

            result = (String)((Map<String, Object>) respond.get("data")).get("error");

            Map<String, String> info = (Map<String, String>)((Map<String, Object>) respond.get("data")).get("info");
        }
        catch (Exception ex)
        {
            status = "fail";
            result = ex.toString() ;
        }

        // The match is exact and case-sensitive against the reply's "state".
        if ("Bind success".equals(status))
        {
            result = "" ;
        }
        else
        {
            ddc.isLoginSuccess(false) ;
        }

        return result ;
    }
    /** End of Handle uncertain weibo info **/

    /** Begin of weibo login button **/
    private void setUpWeiboLoginButton()
    {
        // 创建授权接口实例
        mAuthInfo = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", "http://www.recipes.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        // Each override calls super first, so saving the token and setting the resume flag happen
        // before the log line.
        mLoginListener = new AuthListener()
        {
            @Override
            public void onComplete(Bundle values)
            {
                super.onComplete(values);

                Log.w("mLoginListener" , "onComplete") ;
            }

            @Override
            public void onWeiboException(WeiboException e)
            {
                super.onWeiboException(e);

                Log.w("mLoginListener" , "onWeiboException") ;
            }

            @Override
            public void onCancel()
            {
                super.onCancel();
                Log.w("mLoginListener" , "onCancel") ;
            }
        };

        // Must run after onCreateView has inflated view.
        weibo_login_button = (LoginoutButton) view.findViewById(R.id.weibo_login_button) ;
        weibo_login_button.setWeiboAuthInfo(mAuthInfo, mLoginListener);
        weibo_login_button.setLogoutListener(mLogoutListener);

        // The stored token may be null or expired; it is passed to setLogoutInfo either way.
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(getActivity());
        if (token != null && token.isSessionValid())
        {
        }

        weibo_login_button.setLogoutInfo(token, mLogoutListener);
        // Records the clicked widget so that onActivityResult can route the SDK result to it.
        weibo_login_button.setExternalOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v instanceof Button)
                {
                    mCurrentClickedButton = (Button) v;
                }
            }
        });
    }
    /** End of weibo login button **/

    private void WXSignin(HashMap respond)
    {
        // Parses the login reply that WXEntryActivity broadcast, using the same "data" shape
        // (state, error, info) and the same premium mapping as Weibo_Sign_in, but without making a
        // network call here.
        try
        {
            status = (String)((Map<String, Object>) respond.get("data")).get("state");

            String result = (String)((Map<String, Object>) respond.get("data")).get("error");

            Map<String, String> info = (Map<String, String>)((Map<String, Object>) respond.get("data")).get("info");

            premium = info.get("user_premium").toLowerCase().equals("true") ? "G_PREMIUM" : "";
            premium_status = info.get("user_premium").toLowerCase().equals("true") ? "ACTIVE" : "FAIL";
            user_id = info.get("user_id") ;
            username = info.get("user_name") ;
            password = info.get("user_md5") ;
        }
        catch (Exception ex)
        {
            // As in Weibo_Sign_in, fields assigned before the exception keep their new values.
            status = "fail";
            ex.toString() ;
        }

        // Any non-"success" state, including parse failures, opens the Weixin unknown-account
        // dialog.
        if (status.equals("success"))
        {
            update_local_account_info();

            ddc.isLoginSuccess(true) ;

            Log_read_write_handler log_read_write_handler = Log_read_write_handler.newInstance(getActivity()) ;
            log_read_write_handler.writeLog(log_read_write_handler.prepareLog());

            if(communicator != null)
            {
                communicator.shift_to_myDDC(true) ;
            }
        }
        else
        {
            ddc.isLoginSuccess(false) ;

            handleUnknownWeixinAccount() ;
        }
    }

    /**
     * Choice dialog for a Weixin identity with no linked account. Unlike the Weibo version it has
     * no cancel listener, and its cancel button only closes it.
     */
    private void handleUnknownWeixinAccount()
    {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setMargins(10, 10, 10, 10);

        TextView textView = new TextView(getActivity());
        textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
        textView.setLayoutParams(ll);
        textView.setText("此微信用戶未有綁定任何DayDayCook戶口");

        TextView textView1 = new TextView(getActivity());
        textView1.setText("請選擇操作 : ");
        textView1.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
        textView1.setLayoutParams(ll);

        Button bindButton = new Button(getActivity());
        bindButton.setBackgroundResource(R.drawable.com_sina_weibo_sdk_button_grey);
        bindButton.setText("進行綁定");
        bindButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The binding form opens first; dismissing this dialog afterwards does not affect
                // it.
                handleWeixinBinding();

                dialog.dismiss();
            }
        });

        Button signUpButton = new Button(getActivity());
        signUpButton.setBackgroundResource(R.drawable.com_sina_weibo_sdk_button_grey);
        signUpButton.setText("進行注册");
        signUpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (communicator != null)
                {
                    // Uses the Weixin-specific sign-up route; the dialog stays open if
                    // communicator is null.
                    communicator.shift_to_myDDC_wiexin_SignUp();

                    dialog.dismiss();
                }
            }
        });

        Button cancelButton = new Button(getActivity());
        cancelButton.setBackgroundResource(R.drawable.com_sina_weibo_sdk_button_grey);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        container.setPadding(20, 20, 20, 20);
        container.setBackgroundResource(R.drawable.profile_pic_change_popup);
        container.addView(textView);
        container.addView(textView1);
        container.addView(bindButton);
        container.addView(signUpButton);
        container.addView(cancelButton);

        dialog.setContentView(container);

        dialog.show();

        // Recorded as the last shown dialog.
        currentDialog = dialog ;
    }

    /**
     * Non-cancellable form that sends the entered credentials into the Weixin flow. Unlike the
     * Weibo form, it makes no request and checks nothing itself: the result arrives later as a
     * WXBINDINGRESULT broadcast, which onResume hands to WXBinding.
     */
    private void handleWeixinBinding()
    {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setMargins(10, 10, 10, 10);

        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(getActivity());
        textView.setText("請輸入DayDayCook戶口及密碼進行綁定");
        textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
        textView.setLayoutParams(ll);

        final EditText usernameEditText = new EditText(getActivity());
        usernameEditText.setLayoutParams(ll);
        usernameEditText.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
        usernameEditText.setHint("輸入用戶名稱");
        usernameEditText.setBackgroundColor(Color.WHITE);

        final EditText passwordEditText = new EditText(getActivity());
        passwordEditText.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
        passwordEditText.setLayoutParams(ll);
        passwordEditText.setHint("輸入密碼");
        passwordEditText.setBackgroundColor(Color.WHITE);
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        LinearLayout buttonContainer = new LinearLayout(getActivity());
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setLayoutParams(ll);
        buttonContainer.setWeightSum(2);

        LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll2.setMargins(20, 20, 20, 20);
        ll2.weight = 1;

        Button bindButton = new Button(getActivity());
        bindButton.setBackgroundResource(R.drawable.com_sina_weibo_sdk_button_grey);
        bindButton.setLayoutParams(ll2);
        bindButton.setText("綁定");
        bindButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissed before WXEntryActivity starts, so when onResume later checks
                // currentDialog it finds this dialog already closed.
                dialog.dismiss();

                // The password is hashed before it leaves this form; empty fields are passed
                // through as they are.
                LoginInformation loginInformation = new LoginInformation(usernameEditText.getText().toString() , MD5_generator.getMD5(passwordEditText.getText().toString()));
                Intent intent = new Intent(getActivity() , WXEntryActivity.class);
                intent.putExtra("WXShareInformation" , loginInformation);
                // Makes onResume look for the binding payload when the user returns.
                ifShiftToWeixinLogin = true ;
                getActivity().startActivity(intent);
            }
        });

        Button cancelButton = new Button(getActivity());
        cancelButton.setBackgroundResource(R.drawable.com_sina_weibo_sdk_button_grey);
        cancelButton.setLayoutParams(ll2);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (dialog.isShowing())
                {
                    dialog.dismiss();

                    // Returns the user to the choice dialog.
                    handleUnknownWeixinAccount();
                }
            }
        });

        container.setPadding(10, 10, 10, 10);
        container.setBackgroundResource(R.drawable.profile_pic_change_popup);

        container.addView(textView);
        container.addView(usernameEditText);
        container.addView(passwordEditText);
        buttonContainer.addView(bindButton);
        buttonContainer.addView(cancelButton);
        container.addView(buttonContainer);

        dialog.setContentView(container);
        dialog.show();

        currentDialog = dialog ;
    }

    /**
     * Reads a binding reply that arrived by broadcast and returns "" when the state is exactly
     * "Bind success". Otherwise it marks the login as failed in ddc and returns the reply's
     * "error" text, the exception text, or null when "error" is missing.
     */
    private String WXBinding(HashMap respond)
    {
        String result ;
        // This local shadows the status field, so the shared login status is left unchanged.
        String status ;
        try
        {
            status = (String)((Map<String, Object>) respond.get("data")).get("state");

            result = (String)((Map<String, Object>) respond.get("data")).get("error");

            Map<String, String> info = (Map<String, String>)((Map<String, Object>) respond.get("data")).get("info");
        }
        catch (Exception ex)
        {
            status = "fail";
            // A payload whose "data" is missing or not a map ends up here, and the exception text
            // becomes the message in onResume's failure toast.
            result = ex.toString() ;
        }

        if ("Bind success".equals(status))
        {
            result = "" ;
        }
        else
        {
            ddc.isLoginSuccess(false) ;
        }

        return result ;
    }

}
