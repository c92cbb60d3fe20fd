/*
 * Drives the account screens end to end under Robolectric, starting from the home screen's bottom
 * bar. The AppHost helper types into and taps views by id name or shown text. The tests cover
 * sign-in, sign-up, password reset and settings. They check the toasts and dialogs shown, the
 * state held on the DayDayCook application and what reached the server, whose log and data the
 * Backend rule exposes. The last test restarts the application to check what persists.
 */
package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The tests rely on the backend's starting data: a user who signs in with cook123, another
     * whose mail the reset test uses, and two users in all.
     */
    @Rule
    public final Backend backend = new Backend();
    private final AppHost host = new AppHost();
    /**
     * Robolectric's application, cast so the tests can read sign-in state and language straight
     * from it.
     */
    private final DayDayCook ddc = (DayDayCook) RuntimeEnvironment.getApplication();

    /** From home, the bottom bar's Account. */
    private Activity account() throws Exception {
        return host.fromHome("Button_Account");
    }

    private void signIn(String username, String password) throws Exception {
        host.type("username_input", username);
        host.type("password_input", password);
        host.tap("account_signin_signin_button");
    }

    private static String log() throws Exception {
        // The user log lives in a DayDayCook folder under the app's internal files directory.
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "DayDayCook/userlog.txt").toPath()));
    }

    @Test
    public void signingInSendsTheMd5KeepsTheUserAndOpensMyDdc() throws Exception {
        account();
        signIn("amy", "cook123");
        assertTrue(ddc.isLoginSuccess());
        assertEquals("1", ddc.get_userID());
        // The application keeps the MD5 of the password, not the text typed.
        assertEquals(MD5_generator.getMD5("cook123"), ddc.get_password());
        assertTrue(log().contains("\"userName\":\"amy\""));
        // the log holds the password, so it stays in the app's own files, out of shared storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DayDayCook/userlog.txt").exists());
        // The request carries the hash as pw, and the plain password never appears followed by
        // another query parameter.
        assertTrue(backend.server.log.toString().contains("pw=" + MD5_generator.getMD5("cook123")));
        assertFalse(backend.server.log.toString().contains("cook123&"));
        assertNotNull(host.find("myddc_account_name"));
        assertTrue(host.texts().contains("amy"));
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldKeepsTheSignInPage() throws Exception {
        account();
        signIn("amy", "wrong");
        // A wrong password gets a toast and leaves sign-in off; the empty-field checks then run on
        // the same page.
        assertEquals("Incorrect user name / password !", ShadowToast.getTextOfLatestToast());
        assertFalse(ddc.isLoginSuccess());
        signIn("", "cook123");
        assertEquals("User Name cannot be empty", ShadowToast.getTextOfLatestToast());
        signIn("amy", "");
        assertEquals("Password cannot be empty", ShadowToast.getTextOfLatestToast());
        assertNotNull(host.find("account_signin_signin_button"));
    }

    private void signUp(String username, String password, String retype, String email) throws Exception {
        host.type("account_sign_up_username_input", username);
        host.type("account_sign_up_password_input", password);
        host.type("account_sign_up_retype_input", retype);
        host.type("account_sign_up_email_input", email);
        host.tap("account_signup_signup_button");
    }

    @Test
    public void aNewUserSignsUpAndThenSignsIn() throws Exception {
        account();
        host.tap("account_signin_signup_button");
        signUp("carol", "noodle88", "noodle88", "carol@mail.example");
        // Several progress dialogs may have been shown; the reduce keeps the last one, whose title
        // must be the completion text.
        assertEquals("註冊完成", ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog)
                .map(d -> String.valueOf(org.robolectric.Shadows.shadowOf(d).getTitle())).reduce((a, b) -> b).get());
        // The backend finds the new account by name and MD5 password, so sign-up also sends the
        // hash.
        Map<String, Object> carol = backend.server.data.user("carol", MD5_generator.getMD5("noodle88"));
        assertEquals("carol@mail.example", carol.get("email"));

        account();
        signIn("carol", "noodle88");
        assertTrue(ddc.isLoginSuccess());
        assertEquals("carol", ddc.get_userName());
    }

    @Test
    public void signUpRefusesTakenNamesAndMailsAndUnequalPasswords() throws Exception {
        account();
        host.tap("account_signin_signup_button");
        // Three refused tries follow: unequal passwords get a toast, then a taken name and a taken
        // mail each get an alert.
        signUp("dave", "noodle88", "noodle99", "dave@mail.example");
        assertEquals("密碼不相符，請重新輸入！", ShadowToast.getTextOfLatestToast());
        signUp("amy", "noodle88", "noodle88", "other@mail.example");
        assertEquals("用戶名稱已被使用，請檢查並修改 ...", String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        signUp("dave", "noodle88", "noodle88", "ben@mail.example");
        assertEquals("電子郵件已被使用，請檢查並修改 ...", String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Still two users, so none of the three tries created an account.
        assertEquals(2, backend.server.data.list("users").size());
    }

    @Test
    public void forgotPasswordConfirmsAKnownPairOnly() throws Exception {
        account();
        host.tap("forgot_password_tag");
        host.type("reset_username_input", "ben");
        host.type("reset_email_input", "nobody@mail.example");
        host.tap("forgot_password_reset_button");
        // An unknown name and mail pair gets a toast; only the matching pair below brings the
        // confirmation alert.
        assertEquals("數據輸入不正確 ... ", ShadowToast.getTextOfLatestToast());
        host.type("reset_email_input", "ben@mail.example");
        host.tap("forgot_password_reset_button");
        assertEquals("已發送確認郵件到您的郵箱，請檢查...  ",
                String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void settingsSwitchTheLanguageShowTermsAndAboutAndSignOut() throws Exception {
        account();
        signIn("amy", "cook123");
        host.tap("account_myddc_action_bar_button_setting");
        host.tap("account_setting_language_input");
        // This tap finds its view by the text it shows.
        host.tap("English");
        assertEquals("en", ddc.get_global_language());
        // The new language shows at once, both on the settings page and on the bottom bar.
        assertTrue(host.texts().containsAll(List.of("Sign Out", "HOME", "RECIPES")));
        host.tap("account_setting_language_input");
        host.tap("简体中文");
        assertTrue(host.texts().contains("主页"));

        host.tap("account_setting_TAC_tag");
        assertTrue(host.content().stream().anyMatch(text -> text.startsWith("Terms and Conditions")));
        assertTrue(host.content().stream().anyMatch(text -> text.startsWith("Recipes, videos and photos")));
        // Each dialog is dismissed so that the next check reads the dialog opened by the following
        // tap.
        ShadowDialog.getLatestDialog().dismiss();
        host.tap("account_setting_aboutDDC_tag");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.content().contains("YOUTUBE频道"));
        ShadowDialog.getLatestDialog().dismiss();

        // Counting activities before signing out lets the check below see only those the sign-out
        // tap starts.
        int started = host.started.size();
        host.tap("account_setting_button");
        assertFalse(ddc.isLoginSuccess());
        // one account screen opens
        assertEquals(1, host.started.size() - started);
        assertNotNull(host.find("account_signin_signin_button"));
    }

    @Test
    public void signInAndLanguageSurviveARestartAndSoDoesSignOut() throws Exception {
        account();
        signIn("amy", "cook123");
        host.tap("account_myddc_action_bar_button_setting");
        host.tap("account_setting_language_input");
        host.tap("English");
        // leaving the settings writes the log again
        host.tap("Button_Home");
        // The restarted application must report the sign-in and language saved by the steps above.
        DayDayCook again = DayDayCookTest.restart();
        assertTrue(again.isLoginSuccess());
        assertEquals("amy", again.get_userName());
        assertEquals("en", again.get_global_language());

        host.tap("Button_Account");
        host.tap("account_myddc_action_bar_button_setting");
        // After signing out, the next restart must show no user while the language stays English.
        host.tap("account_setting_button");
        host.tap("Button_Home");
        again = DayDayCookTest.restart();
        assertFalse(again.isLoginSuccess());
        assertEquals("", again.get_userName());
        assertEquals("en", again.get_global_language());
    }
}
