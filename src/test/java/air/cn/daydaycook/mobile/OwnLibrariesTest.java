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
import android.os.Bundle;

import air.cn.daydaycook.mobile.WBActivity.AccessTokenKeeper;

import com.elmefen.Commons;
import com.elmefen.socialmedia.MultipartUtility;
import com.elmefen.socialmedia.SocialMediaUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class OwnLibrariesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void weiboTokenIsKeptUntilCleared() {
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

    /** The README's example: an Activity shares a photo through SocialMediaUtil and saves it. */
    @Test
    public void socialMediaUtilSharesAndSavesAPhoto() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Commons.Language language = new Commons.Language();

        SocialMediaUtil.onCreate(activity, null, "ddcapp");
        SocialMediaUtil social = new SocialMediaUtil();
        SocialMediaUtil.share_text = "My egg tarts";
        SocialMediaUtil.share_url = "http://www.recipes.example/recipe/101";
        social.setShareImage(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        social.share_network = "facebook";
        social.SharePhoto(activity, null, language);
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

    @Test
    public void localDatabaseCreatesTheTablesItCanAndKeepsRows() {
        databaseAccessFunction db = new databaseAccessFunction(context);
        db.insertDataToTestTables("egg tart");
        db.insertDataToTestTables("congee");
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

    @Test
    public void multipartPostsFieldsAndFilesAndReportsTheAnswer() throws Exception {
        final StringBuilder seen = new StringBuilder();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.append(exchange.getRequestHeaders().getFirst("User-Agent")).append('\n')
                    .append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = exchange.getRequestURI().getPath().contains("full")
                    ? new byte[0] : "{\"return\":\"success\"}".getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("full") ? 500 : 200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            File selfie = File.createTempFile("image", ".jpg");
            try (FileOutputStream out = new FileOutputStream(selfie)) {
                out.write("JPEGBYTES".getBytes());
            }
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            final String[] outcome = new String[1];
            MultipartUtility.OnHttpPostListener listener = new MultipartUtility.OnHttpPostListener() {
                public void onFinish(String response) {
                    outcome[0] = response;
                }

                public void onFail(Exception ex) {
                    outcome[0] = "failed: " + ex.getMessage();
                }
            };
            MultipartUtility multipart = new MultipartUtility(base + "/api/snap/1/", "UTF-8");
            multipart.addHeaderField("User-Agent", "androidsdk");
            multipart.addFormField("width", "640");
            multipart.addFilePart("file", selfie);
            multipart.setOnHttpPostListener(listener);
            multipart.finish();
            assertEquals("{\"return\":\"success\"}", outcome[0]);
            String request = seen.toString();
            assertTrue(request, request.startsWith("androidsdk\n"));
            assertTrue(request, request.contains("name=\"width\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n640\r\n"));
            assertTrue(request, request.contains("name=\"file\"; filename=\"" + selfie.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\nJPEGBYTES\r\n"));

            MultipartUtility refused = new MultipartUtility(base + "/full", "UTF-8");
            refused.setOnHttpPostListener(listener);
            refused.addFormField("width", "1");
            refused.finish();
            assertEquals("failed: Server returned status 500", outcome[0]);
        } finally {
            server.stop(0);
        }
    }
}
