/*
 * Tests the app's own helper libraries directly, without its screens: the Weibo token keeper,
 * SocialMediaUtil's sharing to several networks against the test backend, and the local SQLite
 * helper. share sets the static share fields and a listener that records each callback in heard.
 * await then alternates short sleeps with idling the main looper so background work and posted
 * callbacks can finish. The Twitter test follows the OAuth sign-in by reading the sign-in page's
 * redirect Location for the verifier. The snap test reads the multipart upload the server
 * received.
 */
package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.database.sqlite.SQLiteException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import air.cn.daydaycook.mobile.WBActivity.AccessTokenKeeper;

import com.elmefen.Commons;
import com.elmefen.socialmedia.MultipartUtility;
import com.elmefen.socialmedia.SocialMediaUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sun.net.httpserver.HttpServer;

import backend.BackendServer;
import backend.TwitterService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OwnLibrariesTest {

    @Rule
    public final Backend backend = new Backend();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void weiboTokenIsKeptUntilCleared() {
        // A fresh context holds no valid token; after writeAccessToken the uid and token read
        // back, and clear makes the session invalid again.
        assertFalse(AccessTokenKeeper.readAccessToken(context).isSessionValid());
        Bundle values = new Bundle();
        values.putString("uid", "5501");
        values.putString("access_token", "tok");
        values.putString("expires_in", "3600");
        AccessTokenKeeper.writeAccessToken(context, Oauth2AccessToken.parseAccessToken(values));

        Oauth2AccessToken kept = AccessTokenKeeper.readAccessToken(context);
        assertTrue(kept.isSessionValid());
        assertEquals("5501", kept.getUid());
        assertEquals("tok", kept.getToken());

        AccessTokenKeeper.clear(context);
        assertFalse(AccessTokenKeeper.readAccessToken(context).isSessionValid());
    }

    /**
     * JUnit makes a new test instance per test, so each test gets its own started Activity to
     * share from.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /** What the share's listener heard, in order. */
    private final List<String> heard = new ArrayList<String>();

    /** The README's example: the Activity shares its text, hashtags, link and picture on a network. */
    private SocialMediaUtil share(String network, Commons.Language language) {
        // The scheme passed here becomes the Twitter callback URL, as
        // socialMediaUtilSharesAndSavesAPhoto checks.
        SocialMediaUtil.onCreate(activity, null, "ddcapp");
        SocialMediaUtil social = new SocialMediaUtil();
        // Text, hashtags and URL are static, so each share overwrites the last; the posted status
        // joins them with single spaces.
        SocialMediaUtil.share_text = "My egg tarts";
        SocialMediaUtil.share_hashtags = "#ddc";
        SocialMediaUtil.share_url = "http://www.recipes.example/recipe/101";
        social.setShareImage(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        social.setOnSelfieRedirectResponse(new SocialMediaUtil.OnSelfieRedirectResponse() {
            public void onRedirect(String url) {
                heard.add("redirect " + url);
            }

            public void onUploading() {
                heard.add("uploading");
            }

            public void onFinish(Boolean success) {
                heard.add("finish " + success);
            }
        });
        social.share_network = network;
        social.SharePhoto(activity, null, language);
        return social;
    }

    /** Lets the share's own threads and the main looper run until the condition holds. */
    private void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, sleeping 50 ms on this thread and advancing the paused main
        // looper 50 ms, about five seconds in all, then fails with what the listener heard.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        fail("the listener heard " + heard);
    }

    @Test
    public void socialMediaUtilSharesAndSavesAPhoto() {
        // The storage permission is granted first; the gallery save is then checked by its toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Commons.Language language = new Commons.Language();
        SocialMediaUtil social = share("facebook", language);
        social.share_network = "instagram";
        social.SharePhoto(activity, null, language);
        social.saveImagetoGallery(activity, language);
        SocialMediaUtil.onResume();

        // Facebook signs in first (its login screen), Instagram isn't on the phone, the photo is saved
        assertEquals("com.facebook.LoginActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(language.SELFIE_SAVE_TO_GALLERY, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast(language.SELFIE_serviceUnavailableTxt));
        assertEquals("oauth://ddcapp", SocialMediaUtil.TWITTER_CALLBACK_URL);
    }

    /** The browser opens the share's sign-in page, where the user allows the app: the callback it goes back to. */
    private Uri twitterSignIn() throws Exception {
        // A one-slot array lets the lambda keep the intent it found.
        Intent[] browser = new Intent[1];
        await(() -> (browser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        HttpURLConnection page = (HttpURLConnection) new URL(browser[0].getDataString()).openConnection();
        // Redirects are not followed, so the Location header carrying the callback and its
        // verifier can be read from the first response.
        page.setInstanceFollowRedirects(false);
        Uri back = Uri.parse(page.getHeaderField("Location"));
        assertTrue(back.toString().startsWith("oauth://ddcapp?"));
        return back;
    }

    @Test
    public void socialMediaUtilPostsToTwitterOnceTheBrowserHandsBackItsVerifier() throws Exception {
        SocialMediaUtil social = share("twitter", new Commons.Language());
        Uri back = twitterSignIn();
        // A verifier the server never issued makes the share finish false and posts nothing; the
        // real one from the redirect then succeeds.
        social.setTwitterVerifier(activity, "not-handed-out");
        await(() -> heard.contains("finish false"));
        assertTrue(backend.server.twitter.statuses.isEmpty());
        social.setTwitterVerifier(activity, back.getQueryParameter(SocialMediaUtil.URL_PARAMETER_TWITTER_OAUTH_VERIFIER));
        await(() -> heard.contains("finish true"));
        TwitterService.Status posted = backend.server.twitter.statuses.get(0);
        assertEquals("My egg tarts #ddc http://www.recipes.example/recipe/101", posted.text);
        assertTrue(posted.picture.length > 0);

        // a second share signs in afresh, with a new request token
        social = share("twitter", new Commons.Language());
        social.setTwitterVerifier(activity, twitterSignIn().getQueryParameter(SocialMediaUtil.URL_PARAMETER_TWITTER_OAUTH_VERIFIER));
        await(() -> backend.server.twitter.statuses.size() == 2);
        // with Twitter out of reach, the share ends as failed
        heard.clear();
        // Stopped before the share starts, so its requests fail.
        backend.server.stop();
        share("twitter", new Commons.Language());
        await(() -> heard.contains("finish false"));
    }

    @Test
    public void socialMediaUtilUploadsASnapAndHearsWhereItWent() throws Exception {
        // bannerid is static and travels with the upload as a form field.
        SocialMediaUtil.bannerid = "7";
        share("snap", new Commons.Language());
        // The three callbacks arrive in a fixed order: uploading, finish true, then the redirect
        // to the uploaded image.
        await(() -> heard.size() == 3);
        BackendServer.Request upload = backend.server.selfies.received.get(0);
        // Width and height are those of the 64x48 bitmap set in share, and the redirect's upload
        // folder carries the same size.
        assertEquals(List.of("64", "48", "7"), List.of(upload.get("width"), upload.get("height"), upload.get("bannerid")));
        assertTrue(upload.files.get("file").get(0).bytes.length > 0);
        assertEquals("uploading", heard.get(0));
        assertEquals("finish true", heard.get(1));
        assertTrue(heard.get(2), heard.get(2).startsWith("redirect " + backend.server.url() + "/images/upload/64x48/"));
    }

    @Test
    public void localDatabaseCreatesTheTablesItCanAndKeepsRows() {
        databaseAccessFunction db = new databaseAccessFunction(context);
        db.insertDataToTestTables("egg tart");
        db.insertDataToTestTables("congee");
        // insertDataToTestTables adds one row per call, so two calls give a count of 2.
        assertEquals(2, db.getTableCount(databaseAccessFunction.TEST_TABLE_NAME));
        try {
            // its CREATE statement has a stray comma, which the database refuses
            db.getTableCount(databaseAccessFunction.RECIPE_TABLE_NAME);
            fail();
        } catch (SQLiteException expected) {
        }
        db.dropTable(databaseAccessFunction.TEST_TABLE_NAME);
        db.close();
    }
}
