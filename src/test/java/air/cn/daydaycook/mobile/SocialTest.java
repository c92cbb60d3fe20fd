/*
 * Tests signing in with Weibo and WeChat, the recipe share sheet, and the WeChat refresh receiver,
 * all with none of the Weibo, WeChat or Facebook apps present. The SDK callbacks that those apps
 * would trigger are called by hand: the Weibo listener is read off its button by reflection, and
 * WeChat's onResp is called on its entry screen. Each test then checks the DayDayCook
 * application's login state and user name, the backend's user data and recorded requests, and the
 * screens and Intents that AppHost records.
 */
package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.EditText;

import air.cn.daydaycook.mobile.weibo_community.WeiboShareActivity;
import air.cn.daydaycook.mobile.weixin_community.AppRegister;
import air.cn.daydaycook.mobile.weixin_community.LoginInformation;
import air.cn.daydaycook.mobile.weixin_community.ShareInformation;
import air.cn.daydaycook.mobile.wxapi.WXEntryActivity;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Rule
    public final Backend backend = new Backend();
    private final AppHost host = new AppHost();
    /**
     * The application object is shared by the test and the app, so login state the app sets is
     * read here directly.
     */
    private final DayDayCook ddc = (DayDayCook) RuntimeEnvironment.getApplication();

    private Activity account() throws Exception {
        return host.fromHome("Button_Account");
    }

    @Test
    public void weiboSignInIsCancelledWithoutTheWeiboApp() throws Exception {
        account();
        host.tap("weibo_login_button");
        // With no Weibo app the sign-in ends in this toast and the user stays signed out.
        assertEquals("Weibo authorisation cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(ddc.isLoginSuccess());
    }

    @Test
    public void aWeiboTokenIsBoundToAnAccountAndThenSignsIn() throws Exception {
        account();
        // the Weibo SDK hands the app's listener a token, as after an authorisation
        WeiboAuthListener listener = ReflectionHelpers.getField(host.find("weibo_login_button"), "authListener");
        Bundle token = new Bundle();
        token.putString("uid", "5501");
        token.putString("access_token", "weibo-token");
        token.putString("expires_in", "3600");
        listener.onComplete(token);
        // Uid 5501 has no bound account yet, so the app shows the not-bound message and the bind
        // button.
        host.comeBack();
        assertTrue(host.texts().contains("此微博用戶未有綁定任何DayDayCook戶口"));
        host.tap("進行綁定");
        // The two boxes are found by their hint text, so any other EditText on the screen is left
        // alone.
        for (EditText box : host.all(EditText.class)) {
            String hint = String.valueOf(box.getHint());
            if (hint.equals("輸入用戶名稱") || hint.equals("輸入密碼")) {
                box.setText(hint.equals("輸入用戶名稱") ? "amy" : "cook123");
            }
        }
        host.tap("綁定");
        // Binding stores uid 5501 as weibo_id on the user record looked up by name and the MD5 of
        // the password. The sign-in then follows, sending both the uid and the token.
        assertEquals("5501", backend.server.data.user("amy", MD5_generator.getMD5("cook123")).get("weibo_id"));
        assertTrue(ddc.isLoginSuccess());
        assertEquals("amy", ddc.get_userName());
        assertTrue(backend.requests("WEIBO_LOGIN").get(0).contains("WEIBO_ID=5501&WEIBO_ACCESSTOKEN=weibo-token"));
    }

    @Test
    public void aWeChatCodeSignsInThroughTheBroadcast() throws Exception {
        // The backend links amy to a WeChat id before the Account screen opens, so the code-based
        // sign-in below lands on amy.
        backend.server.data.user("amy", MD5_generator.getMD5("cook123")).put("weixin_id", "amywx");
        account();
        host.tap("weixin_login_button");
        // with no WeChat app its screen waits; WeChat's answer (a code) comes to it
        WXEntryActivity entry = (WXEntryActivity) host.activity();
        // Tapping the button alone signs nobody in; only the answer handed to onResp below does.
        assertFalse(ddc.isLoginSuccess());
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.code = "amywx-1";
        entry.onResp(answer);
        // Settling lets the sign-in that the answer starts run before the login state is read.
        host.settle();
        assertTrue(backend.requests("WEIXIN_LOGIN").get(0).contains("WEIXIN_CODE=amywx-1"));
        assertTrue(ddc.isLoginSuccess());
        assertEquals("amy", ddc.get_userName());
    }

    /** The share sheet of the Egg Tart page. */
    private void share() throws Exception {
        ((ddc_app_recipe_controller) host.fromHome("Button_Recipes")).switch_to_individual_recipe("101");
        host.settle();
        host.tap("recipe_individual_recipe_actionbar_share_icon");
        assertTrue(host.texts().containsAll(List.of("Facebook", "Twitter", "Pinterest", "Weibo", "Weixin", "取消")));
    }

    @Test
    public void eachShareButtonHandsTheItemOn() throws Exception {
        share();
        host.tap("Twitter");
        // The tweet Intent reaches host.outside only later, so the test waits for it. Pinterest
        // reads the newest entry because the tweet is already in the list.
        host.await(() -> !host.outside.isEmpty());
        Intent tweet = host.outside.get(0);
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT), tweet.getStringExtra(Intent.EXTRA_TEXT).contains("Egg Tart"));

        host.tap("Pinterest");
        Intent pin = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, pin.getAction());
        // Pinterest opens its pin page in the browser, with the recipe link as the url parameter.
        assertTrue(pin.getDataString().startsWith("https://www.pinterest.com/pin/create/button/?url="));

        host.tap("Weibo");
        assertTrue(host.activity() instanceof WeiboShareActivity);
        // The Weibo share screen receives the recipe as a ShareInformation extra whose title is
        // the recipe's.
        ShareInformation weibo = (ShareInformation) host.activity().getIntent().getSerializableExtra("WBShareInformation");
        assertEquals("Egg Tart", weibo.getTitleToShare());
    }

    @Test
    public void weChatAndFacebookOpenTheirScreensAndCancelCloses() throws Exception {
        share();
        host.tap("Weixin");
        assertTrue(host.activity() instanceof WXEntryActivity);
        assertTrue(host.activity().getIntent().getSerializableExtra("WXShareInformation") instanceof ShareInformation);
        // Finishing the WeChat screen returns to the share sheet before Facebook is tapped.
        host.activity().finish();
        host.settle();
        host.tap("Facebook");
        // with no Facebook app the SDK opens its session through its own login screen
        assertEquals("com.facebook.LoginActivity", host.started.get(host.started.size() - 1).getComponent().getClassName());
        assertEquals(com.facebook.SessionState.OPENING, com.facebook.Session.getActiveSession().getState());
        host.tap("取消");
        // Cancel closes the share sheet's dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void appRegisterHearsWeChatsRefresh() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // Limits the query to the app's own package, so the first receiver found must be
        // AppRegister as the manifest declares it. Calling onReceive directly passes if it throws
        // nothing.
        List<ResolveInfo> receivers = ddc.getPackageManager().queryBroadcastReceivers(refresh.setPackage(ddc.getPackageName()), 0);
        assertEquals(AppRegister.class.getName(), receivers.get(0).activityInfo.name);
        new AppRegister().onReceive(ddc, refresh);
    }
}
