package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    @Rule
    public final Backend backend = new Backend();
    private final AppHost host = new AppHost();
    private final DayDayCook ddc = (DayDayCook) RuntimeEnvironment.getApplication();

    private ddc_app_recipe_controller recipes(int tab) throws Exception {
        DetailPagesTest.signIn();
        host.start(new Intent(ddc, ddc_app_home_controller.class));
        ddc_app_recipe_controller screen = (ddc_app_recipe_controller) host.tap("Button_Recipes");
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        host.settle();
        return screen;
    }

    /** The phone's picture store, as the gallery app answers from it: a picture's file path. */
    public static class Gallery extends ContentProvider {
        static final List<String> paths = new ArrayList<String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{paths.get(Integer.parseInt(uri.getLastPathSegment()))});
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void gallery() {
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    /** The gallery app hands back a picture of its own (a content Uri with the file's path). */
    private void pickPhoto(SelectiveImageView box, String name) throws Exception {
        host.touch(box);
        host.tap("前往照片集");
        File photo = new File(ddc.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(("PNG:" + name).getBytes());
        }
        Gallery.paths.add(photo.getPath());
        host.answer(new Intent().setData(Uri.parse("content://media/external/images/media/" + (Gallery.paths.size() - 1))));
    }

    private String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private Map<String, Object> post(String kind, String title) {
        for (Map<String, Object> post : backend.server.data.list(kind)) {
            if (title.equals(post.get("title"))) {
                return post;
            }
        }
        return null;
    }

    @Test
    public void aGalleryPostWithPhotoAndTitleIsSentListedAndShown() throws Exception {
        recipes(4);
        host.tap("recipe_individual_recipe_actionbar_galleryCreate");
        pickPhoto(host.all(SelectiveImageView.class).get(0), "bread.png");
        host.all(EditText.class).get(0).setText("Fresh bread");
        host.tap("發佈");
        assertTrue(backend.requests("handle_gallery").get(0).startsWith("POST target=handle_gallery&type=create"));
        Map<String, Object> made = post("galleries", "Fresh bread");
        assertEquals("amy", made.get("user"));
        String image = (String) made.get("image");
        assertTrue(image, image.contains("/images/upload/640x480/"));
        assertEquals("PNG:bread.png", new String(new java.net.URL(image).openStream().readAllBytes()));
        assertEquals("您的照片已上載！", message());

        recipes(4);
        assertTrue(host.grid().contains("Fresh bread"));
    }

    @Test
    public void aFormWithoutImageOrTitleIsRefusedAndNothingIsSent() throws Exception {
        recipes(4);
        host.tap("recipe_individual_recipe_actionbar_galleryCreate");
        pickPhoto(host.all(SelectiveImageView.class).get(0), "x.png");
        host.tap("發佈");
        assertEquals("錯誤：無標題", message());

        recipes(4);
        host.tap("recipe_individual_recipe_actionbar_galleryCreate");
        host.all(EditText.class).get(0).setText("No photo");
        host.tap("發佈");
        assertEquals("錯誤：沒有圖片", message());
        assertTrue(backend.requests("handle_gallery").isEmpty());
    }
}
