/*
 * Shows the premium upgrade screen and takes the user through one of two upgrade paths. Before the
 * layout is built, getContent fills three parallel lists of video paths, thumbnails and titles
 * from the server, and onCreateView places entries 0 to 2 in fixed slots. The "3HK User" path
 * validates an 8-digit number, then loads a subscription page in a hidden WebView and branches on
 * the last path segment of each finished page, possibly asking for an SMS code. The "Other User"
 * path needs a login and opens a payment page in a full-screen popup. Both successful paths end in
 * redirectHandler, which records the account type and calls back to the host through Communicator.
 */
package air.cn.daydaycook.mobile;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements APIRequest_Manager.Communicator so that each APIRequest_Manager created here can use
 * this fragment as its listener.
 */
public class permium_verify_fragment extends Fragment implements APIRequest_Manager.Communicator {
    /**
     * Host callback used by redirectHandler. setCommunicator must be called before any upgrade
     * finishes, or the delayed shiftToPremiumVersion call throws a NullPointerException.
     */
    private Communicator communicator;
    /**
     * Created in onCreateView and made non-cancelable. handle3UserConfirm shows it, and each
     * outcome branch dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * The three video lists are parallel: index i of each comes from the same "data" entry in
     * getContent.
     */
    private ArrayList<String> videoImage = new ArrayList<>();
    private ArrayList<String> videoPath = new ArrayList<>();
    private ArrayList<String> videoTitle = new ArrayList<>();
    /**
     * The application object, cast from the activity's application context. It supplies the
     * language, credentials, device values and account state.
     */
    private DayDayCook ddc;

    public static permium_verify_fragment newInstance() {

        permium_verify_fragment pvf = new permium_verify_fragment();
        return pvf;
    }

    public void setCommunicator(Communicator communicator) {
        this.communicator = communicator;
    }

    /**
     * Implemented by the host, which switches to the premium version once verification or payment
     * succeeds.
     */
    public interface Communicator {
        void shiftToPremiumVersion();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ddc = (DayDayCook) getActivity().getApplicationContext();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        // Runs before any list index is read. On any error it only logs, and the lists stay empty.
        getContent();

        // With a null root, the layout_ attributes on the inflated root are not applied.
        View view = inflater.inflate(R.layout.ddc_app_upgrade_home_v01, null, false);
        // A single params object is shared by both decorative text boxes.
        LinearLayout.LayoutParams text_box_LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        text_box_LayoutParams.gravity = Gravity.LEFT;

        RelativeLayout main_video_view_container = (RelativeLayout) view.findViewById(R.id.main_video_view_container);
        // Slot mapping: entry 0 is the centered main video, entry 1 the right sub-video, and entry
        // 2 the left sub-video. The titles use only entries 1 and 2.
        video_play_view main_video_view = new video_play_view(getActivity(), videoImage.get(0), videoPath.get(0));


        RelativeLayout.LayoutParams main_video_view_LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        main_video_view_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        main_video_view.setLayoutParams(main_video_view_LayoutParams);
        main_video_view_container.addView(main_video_view);


        RelativeLayout subvideo_view_right_container = (RelativeLayout) view.findViewById(R.id.subvideo_view_right_container);
        video_play_view subvideo_view_right = new video_play_view(getActivity(), videoImage.get(1), videoPath.get(1));
        subvideo_view_right_container.addView(subvideo_view_right);

        RelativeLayout subvideo_view_left_container = (RelativeLayout) view.findViewById(R.id.subvideo_view_left_container);
        video_play_view subvideo_view_left = new video_play_view(getActivity(), videoImage.get(2), videoPath.get(2));
        subvideo_view_left_container.addView(subvideo_view_left);


        Decorative_text_box decorative_text_box_left = new Decorative_text_box(getActivity(), videoTitle.get(2));
        decorative_text_box_left.setLayoutParams(text_box_LayoutParams);
        decorative_text_box_left.set_decorative_color(0xfff9b936);

        Decorative_text_box decorative_text_box_right = new Decorative_text_box(getActivity(), videoTitle.get(1));
        decorative_text_box_right.setLayoutParams(text_box_LayoutParams);
        decorative_text_box_right.set_decorative_color(0xfff9b936);

        LinearLayout text_block_left = (LinearLayout) view.findViewById(R.id.text_block_left);
        // Index 0 puts the text box ahead of any children already in the block.
        text_block_left.addView(decorative_text_box_left, 0);

        LinearLayout text_block_right = (LinearLayout) view.findViewById(R.id.text_block_right);
        text_block_right.addView(decorative_text_box_right, 0);

        Button three_HKUser_button = (Button) view.findViewById(R.id.three_HKUser_button);
        three_HKUser_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Language rule for these inline ternaries: "en" gives English, "sc" gives
                // simplified Chinese, and any other code falls through to traditional Chinese.
                final Dialog_Title_EditText_ConfirmButton dialog = new Dialog_Title_EditText_ConfirmButton(
                        getActivity(),
                        ddc.get_global_language().equals("en") ? "Please Enter Your Phone Number " : ddc.get_global_language().equals("sc") ? "请输入您的手机号码 " : "請輸入您的手機號碼");
                dialog.setButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Simple format check of the phone number before verifying it
                        if (phoneNumberCheck(dialog.getInput())) {

                            // Starts the WebView verification with the raw input. It is safe to
                            // put in the URL only because phoneNumberCheck has accepted 8 ASCII
                            // digits.
                            handle3UserConfirm(dialog.getInput());


                            dialog.dismiss();
                        } else {
                            Toast.makeText(permium_verify_fragment.this.getActivity(), ddc.get_global_language().equals("en") ? "Phone Number not valid" : ddc.get_global_language().equals("sc") ? "电话号码无效" : "電話號碼無效", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.show();
            }
        });
        three_HKUser_button.setText(ddc.get_global_language().equals("en") ? "3HK User" : ddc.get_global_language().equals("sc") ? "3用户" : "3用戶");


        Button OtherUser_button = (Button) view.findViewById(R.id.OtherUser_button);
        OtherUser_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the 3HK path, this one needs no phone number, only a logged-in account.
                handleOthersConfirm();
            }
        });
        OtherUser_button.setText(ddc.get_global_language().equals("en") ? "Other User" : ddc.get_global_language().equals("sc") ? "其他用户" : "其他用戶");

        ImageView my_image_view = (ImageView) view.findViewById(R.id.my_image_view);
        String imageUri = "drawable://" + R.drawable.premium_fragment_background_image2_small_en;
        if (ddc.get_global_language().equals("tc")) {
            imageUri = "drawable://" + R.drawable.premium_fragment_background_image3_small_tc;
        } else if (ddc.get_global_language().equals("sc")) {
            imageUri = "drawable://" + R.drawable.premium_fragment_background_image4_small_cn;
        }
        ImageLoader.getInstance().displayImage(imageUri, my_image_view, ddc.get_image_display(), new SimpleImageLoadingListener());

        return view;
    }

    private void handleOthersConfirm() {
        // Only a logged-in user reaches the payment page, because getService passes the stored
        // user name and password to it.
        if (ddc.isLoginSuccess()) {
            getService();


        } else {

            // The third argument false is passed here and in getService for message-only dialogs.
            // The 3HK dialogs that read input omit it.
            Dialog_Title_EditText_ConfirmButton dialog = new Dialog_Title_EditText_ConfirmButton(getActivity(), ddc.get_global_language().equals("en") ? "Please Login first !" : ddc.get_global_language().equals("sc") ? "请先登入！ " : "請先登入！", false);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    private void getService() {
        // Opens the subscription payment page in a full-screen popup and passes the stored
        // credentials. Outcomes are detected through the URL listener below, not through a return
        // value.
        final Webview_full_screen_popup wfsp = new Webview_full_screen_popup(getActivity(), "http://cn1.cookingapp.example/subscription/web/index2.php", ddc.get_userName(), ddc.get_password());
        wfsp.setInURLReachListener(new Webview_full_screen_popup.InURLReachListener() {
            @Override
            public void inURLReach(String url) {
                // Both sides are lowercased before the substring test, so a case difference in the
                // returned URL still matches. For example,
                // ".../subscription/web/ProcessComplete.php?x=1" matches the complete branch.
                if (url.toLowerCase().contains("http://cn1.cookingapp.example" + "/subscription/web/processComplete.php".toLowerCase())) {
                    wfsp.dismiss();
                    Dialog_Title_EditText_ConfirmButton dtec = new Dialog_Title_EditText_ConfirmButton(
                            permium_verify_fragment.this.getActivity(),
                            ddc.get_global_language().equals("en") ? "Subscription Completed!" : ddc.get_global_language().equals("sc") ? "认购完成" : "認購完成",
                            false);
                    // The account switch waits until the user dismisses the confirmation. Type 2
                    // marks a paid subscription, while the 3HK path uses 3.
                    dtec.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            redirectHandler(2);
                        }
                    });
                    dtec.show();
                } else if (url.toLowerCase().contains("http://cn1.cookingapp.example" + "/subscription/web/paymentFail.php".toLowerCase())) {
                    wfsp.dismiss();
                    Dialog_Title_EditText_ConfirmButton dtec = new Dialog_Title_EditText_ConfirmButton(
                            permium_verify_fragment.this.getActivity(),
                            ddc.get_global_language().equals("en") ? "Payment Fail!" : ddc.get_global_language().equals("sc") ? "付款失败" : "付款失敗",
                            false);
                    dtec.show();
                } else if (url.toLowerCase().contains("http://cn1.cookingapp.example" + "/subscription/web/cancelPayment.php".toLowerCase())) {
                    wfsp.dismiss();
                    Dialog_Title_EditText_ConfirmButton dtec = new Dialog_Title_EditText_ConfirmButton(
                            permium_verify_fragment.this.getActivity(),
                            ddc.get_global_language().equals("en") ? "Payment Cancel !" : ddc.get_global_language().equals("sc") ? "取消付款" : "取消付款",
                            false);
                    dtec.show();
                }
            }
        });
        wfsp.show();
    }

    /**
     * Runs the 3HK carrier check in a WebView inside an AlertDialog. Each page that finishes
     * loading is routed by its URL in onPageFinished, and every route ends by dismissing the
     * progress dialog, directly or through redirectHandler.
     */
    private void handle3UserConfirm(String phoneNumber) {

        progressDialog.setMessage("Verifying ... ");

        RelativeLayout container = new RelativeLayout(getActivity());
        WebView webView = new WebView(getActivity()) {
            @Override
            public boolean onCheckIsTextEditor() {
                return true;
            }
        };
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        container.addView(webView);
        ImageView button = new ImageView(getActivity());
        button.setImageResource(R.drawable.cancel_icon);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_END);
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        button.setLayoutParams(rl);
        container.addView(button);

        builder.setView(container);

        final AlertDialog alertDialog = builder.create();

        WebViewClient mWebViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false keeps every navigation, including redirects, inside this
                // WebView, so that onPageFinished sees each page.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                final String language = ((DayDayCook) getActivity().getApplicationContext()).get_global_language();

                String[] param = url.split("/");

                // A fail page means the carrier check was refused. The WebView dialog and the
                // progress dialog close, and a localized error dialog is shown.
                if (param[param.length - 1].equals("fail.php")) {

                    alertDialog.dismiss();
                    permium_verify_fragment.this.progressDialog.dismiss();

                    String shownTitle = "Get Verification fail !";
                    if (language.equals("sc")) {
                        shownTitle = "获取验证失败！";
                    } else if (language.equals("tc")) {
                        // These if chains use the opposite default to the inline ternaries: "sc"
                        // and "tc" are matched, and any other code, "en" included, stays English.
                        shownTitle = "獲取驗證失敗！";
                    }

                    Dialog_Title_EditText_ConfirmButton dialog = new Dialog_Title_EditText_ConfirmButton(
                            getActivity(),
                            shownTitle);
                    dialog.show();

                } else if (param[param.length - 1].equals("close.php")) {

                    alertDialog.dismiss();
                    permium_verify_fragment.this.progressDialog.dismiss();

                } else if (param[param.length - 1].equals("success.php")) {

                    alertDialog.dismiss();

                    // A success page still needs server confirmation. onVerifySuccessHandle must
                    // report "3_PREMIUM" before the phone number is stored and the account type is
                    // set to 3. Otherwise the user is told the upgrade will open later.
                    if (onVerifySuccessHandle(phoneNumber)) {

                        ddc.setPhoneNumber(phoneNumber);
                        redirectHandler(3);

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        String shownTitle = "Upgrade page will be opened within 2-4 hours !";
                        if (language.equals("sc")) {
                            shownTitle = "升级页面将于2-4小时内开通！";
                        } else if (language.equals("tc")) {
                            shownTitle = "升級頁面將於2-4小時內開通！";
                        }

                        builder.setTitle(shownTitle).show();
                        permium_verify_fragment.this.progressDialog.dismiss();
                    }

                } else if (param[param.length - 1].toLowerCase().contains("subscription.php")) {

                    alertDialog.dismiss();

                    // Sends the page's HTML to the "HTMLOUT" interface registered below, which
                    // only logs it. The title check on the next line does not depend on this call.
                    view.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('html')[0].innerHTML);");

                    // A page title of "TOO_CLOSE" leads to a retry-later message, and no SMS code
                    // is requested.
                    if (view.getTitle().equals("TOO_CLOSE")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        String shownTitle = "Please retry 10 minute later!";
                        if (language.equals("sc")) {
                            shownTitle = "请稍后重试10分钟！";
                        } else if (language.equals("tc")) {
                            shownTitle = "請稍後重試10分鐘！";
                        }

                        builder.setTitle(shownTitle).show();
                        permium_verify_fragment.this.progressDialog.dismiss();
                    } else {
                        String shownTitle = "SMS code has been sent, please enter the code in order to confirm !";
                        if (language.equals("sc")) {
                            shownTitle = "SMS码已发送, 请输入SMS码以确认开通资料！";
                        } else if (language.equals("tc")) {
                            shownTitle = "SMS碼已發送, 請輸入SMS碼以確認開通資料！";
                        }

                        // Otherwise the SMS code has been sent. The user's code is checked by
                        // checkSMSCode and then confirmed by onVerifySuccessHandle. Both must pass
                        // before the account type becomes 3.
                        final Dialog_Title_EditText_ConfirmButton dialog = new Dialog_Title_EditText_ConfirmButton(getActivity(), shownTitle);
                        dialog.setButtonOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();

                                boolean codeCorrect = checkSMSCode(phoneNumber, dialog.getInput());

                                // checkSMSCode runs once and its result is reused.
                                // onVerifySuccessHandle is only called when the code is correct,
                                // because && stops early.
                                if (codeCorrect && onVerifySuccessHandle(phoneNumber)) {

                                    ddc.setPhoneNumber(phoneNumber);
                                    redirectHandler(3);

                                } else if (codeCorrect) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                    String shownTitle = "Upgrade page will be opened within 2-4 hours !";
                                    if (language.equals("sc")) {
                                        shownTitle = "升级页面将于2-4小时内开通！";
                                    } else if (language.equals("tc")) {
                                        shownTitle = "升級頁面將於2-4小時內開通！";
                                    }
                                    builder.setTitle(shownTitle).show();
                                    permium_verify_fragment.this.progressDialog.dismiss();
                                    dialog.dismiss();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                    String shownTitle = "Invalid SMS Code !";
                                    if (language.equals("sc")) {
                                        shownTitle = "SMS Code 无效！";
                                    } else if (language.equals("tc")) {
                                        shownTitle = "SMS Code 無效！";
                                    }

                                    builder.setTitle(shownTitle).show();
                                    permium_verify_fragment.this.progressDialog.dismiss();
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.show();
                        // The progress dialog closes as soon as the SMS prompt appears, so the
                        // spinner does not cover the input dialog.
                        permium_verify_fragment.this.progressDialog.dismiss();
                    }
                } else if (view.getUrl().toLowerCase().contains("three.com.hk/cookingapp")
                        && view.getTitle().equals("mobile.three.com.hk")) {

                    permium_verify_fragment.this.progressDialog.dismiss();
                    Toast.makeText(
                            permium_verify_fragment.this.getActivity(),
                            ddc.get_global_language().equals("en") ? "Please use 3 mobile network !" : ddc.get_global_language().equals("sc") ? "请使用 3 mobile 网络 !" : "請使用 3 mobile 網絡 !",
                            Toast.LENGTH_LONG).show();
                } else if (!view.getUrl().toLowerCase().contains("cookingapp.example")
                        && !view.getUrl().toLowerCase().contains("three.com.hk")) {

                    alertDialog.dismiss();
                    permium_verify_fragment.this.progressDialog.dismiss();
                } else {
                    permium_verify_fragment.this.progressDialog.dismiss();
                }
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Load errors are only logged. The dialogs stay as they are until a later page
                // finishes or the user taps the cancel icon.
                Log.w("onReceivedError", String.valueOf(errorCode));
            }
        };

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                new AlertDialog.Builder(permium_verify_fragment.this.getActivity())
                        .setTitle("javaScript dialog")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }
        };

        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(webChromeClient);
        // The name "HTMLOUT" must match the window.HTMLOUT call made in the subscription.php
        // branch.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        webView.getSettings().setJavaScriptEnabled(true);
        // The phone number goes into the URL unencoded. This relies on phoneNumberCheck having
        // allowed only digits.
        webView.loadUrl("http://cn1.cookingapp.example" + "/subscription/3hk/subscription.php?m=".concat(phoneNumber));
        // The container gets 1 by 1 pixel layout params before the dialog is shown.
        container.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        alertDialog.show();

        webView.requestFocus(View.FOCUS_DOWN);
        // Touch down or up takes focus back for the WebView so that its inputs keep receiving
        // keys. Returning false still lets the WebView handle the touch.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_DOWN:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        // Shown after the WebView dialog. From here the onPageFinished branches are responsible
        // for dismissing it.
        progressDialog.show();
    }

    /**
     * Asks the server whether this number now has premium status, and returns true only for the
     * status "3_PREMIUM". If the request fails, respond stays an empty map, so respond.get("data")
     * is null and the status lookup throws a NullPointerException.
     */
    private boolean onVerifySuccessHandle(String phoneNumber) {
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);

        StringBuilder request = new StringBuilder();
        request.append("http://cn1.cookingapp.example/api/v/.json");
        request.append("?target=getServiceSuccess");
        request.append("&mobile=".concat(phoneNumber));
        // The Android ID is sent as "key", in addition to the number, OS, language and app
        // version.
        request.append("&key=".concat(ddc.getAndroidID(getActivity())));
        request.append("&os=".concat(ddc.get_app_os()));
        request.append("&language=".concat(ddc.get_global_language()));
        request.append("&loading=true");
        request.append("&app_version=".concat(ddc.get_app_version()));

        Map<String, Object> respond = new LinkedHashMap<>();

        try {
            // The response map is obtained through execute(...).get(), and the status is read from
            // it straight after.
            respond = apiRequest_manager.execute("GET", request.toString()).get();
        } catch (Exception e) {
            Log.e("checkSMSCode error", e.toString());
        }

        return ((Map<String, String>) respond.get("data")).get("status")
                .equals("3_PREMIUM");
    }

    @Override
    public void update_screen() {

    }

    private class MyJavaScriptInterface {

        MyJavaScriptInterface() {
        }

        @JavascriptInterface
        public void processHTML(String html) {
            Log.w("HTML", html);
        }
    }

    /**
     * Returns true only for exactly 8 characters that are all ASCII '0' to '9'. For example,
     * "1234567" fails the length test, "1234567a" fails at 'a', and an empty string fails on
     * length.
     */
    private boolean phoneNumberCheck(String phoneNumber) {
        final String language = ((DayDayCook) getActivity().getApplicationContext()).get_global_language();
        String shownTitle = "Incorrect Phone number !";
        if (language.equals("sc")) {
            shownTitle = "电话号码错误！";
        } else if (language.equals("tc")) {
            shownTitle = "電話號碼錯誤！";
        }

        final Toast msg = Toast.makeText(getActivity(), shownTitle, Toast.LENGTH_LONG);

        Boolean ifInfoCorrect = true;

        // The length failure does not return early, so the digit loop still runs. Either check
        // alone is enough to return false.
        if (phoneNumber.length() != 8) {
            msg.show();
            ifInfoCorrect = false;
        }

        for (char eachNum : phoneNumber.toCharArray()) {
            if (eachNum < '0' || eachNum > '9') {
                ifInfoCorrect = false;
                msg.show();
                break;
            }
        }
        return ifInfoCorrect;
    }

    /**
     * Sends the phone number and the code the user typed to the "getVerify" target. Returns true
     * only when data.status is "SUCCESS".
     */
    private boolean checkSMSCode(String phoneNumber, String SMSCode) {

        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);

        StringBuilder request = new StringBuilder();

        request.append("http://cn1.cookingapp.example/api/v/.json");
        request.append("?target=getVerify");
        request.append("&mobile=".concat(phoneNumber));
        // Only the code is URI-encoded, because it is free text from the dialog. The phone number
        // was already restricted to digits.
        request.append("&code=".concat(Uri.encode(SMSCode)));
        request.append("&os=".concat(ddc.get_app_os()));
        request.append("&language=".concat(ddc.get_global_language()));
        request.append("&loading=true");
        request.append("&app_version=".concat(ddc.get_app_version()));

        Map<String, Object> respond = new LinkedHashMap<>();

        try {
            respond = apiRequest_manager.execute("GET", request.toString()).get();
        } catch (Exception e) {
            Log.e("checkSMSCode error", e.toString());
        }

        // The same empty-map rule as onVerifySuccessHandle applies: a failed request leaves no
        // "data", and the chained get throws a NullPointerException.
        return ((Map<String, String>) respond.get("data")).get("status")
                .equals("SUCCESS");
    }

    /**
     * Called with 2 after a paid subscription and with 3 after 3HK verification. It writes a log
     * entry, stores the account type, and shows a message that the user cannot dismiss.
     */
    private void redirectHandler(int type) {
        final String language = ((DayDayCook) getActivity().getApplicationContext()).get_global_language();

        Log_read_write_handler log_read_write_handler = new Log_read_write_handler(getActivity());
        log_read_write_handler.writeLog(log_read_write_handler.prepareLog());

        ddc.set_account_type(type);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String shownTitle = "Verify success, will redirect to the upgrade page !";
        if (language.equals("sc")) {
            shownTitle = "已取得认证，将转至升级页面！";
        } else if (language.equals("tc")) {
            shownTitle = "已取得認證, 將轉至升級頁面！";
        }

        // Not cancelable, and the key listener below consumes every key, including back. Only the
        // delayed runnable closes this dialog.
        final AlertDialog ad = builder.setTitle(shownTitle).setCancelable(false).create();
        ad.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Swallow every key so the dialog stays until the redirect
                return true;
            }
        });
        ad.show();
        // Also dismisses the progress dialog, which covers 3HK success paths that arrive here
        // without closing it themselves.
        progressDialog.dismiss();
        final Handler handler = new Handler();
        // After 2000 ms the host switches to the premium version first, and the message dialog is
        // dismissed after that.
        handler.postDelayed(new Runnable() {
            public void run() {
                communicator.shiftToPremiumVersion();
                ad.dismiss();
            }
        }, 2000);
    }

    /**
     * Requests the "premium_upgrade" content for the current language and appends each entry's
     * path, thumbnail and title, in order, to the three parallel lists.
     */
    private void getContent() {
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);

        try {
            String request = "http://cn1.cookingapp.example/api/v/.json?target=premium_upgrade&language=" + ddc.get_global_language() + "&app_version=" + ddc.get_app_version();
            Map<String, Object> respond = apiRequest_manager.execute("GET", request).get();
            // The cast expects "data" to be a list of string maps. Any other shape, or a missing
            // value, throws inside the try and leaves the lists with whatever was added before the
            // error.
            ArrayList<Map<String, String>> data = (ArrayList<Map<String, String>>) respond.get("data");

            for (Map<String, String> eachData : data) {
                // A missing key adds null at that index, which keeps the three lists the same
                // length.
                videoPath.add(eachData.get("path"));
                videoImage.add(eachData.get("thumbnail"));
                videoTitle.add(eachData.get("title"));
            }

        } catch (Exception e) {
            Log.e("Permium vrerify fragment API error", e.toString());
        }
    }


}
