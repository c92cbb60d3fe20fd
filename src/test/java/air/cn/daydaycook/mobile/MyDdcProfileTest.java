/*
 * Tests the signed-in account area, My DDC, against the test backend. Bookmarks seeded into the
 * server's data show up across the account tabs. Profile edits and a new password are saved on the
 * server and used by later requests. A profile photo picked from the gallery or taken with the
 * camera is uploaded. myDdc signs the test user in from the Account page, and the photo tests
 * share one path through the photo menu and the double Save before reading the server's stored
 * profile_pic.
 */
package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyDdcProfileTest {

    @Rule
    public final Backend backend = new Backend();
    private final AppHost host = new AppHost();
    private final DayDayCook ddc = (DayDayCook) RuntimeEnvironment.getApplication();

    /**
     * Adds a bookmark row straight into the server's data for user 1 so it shows once My DDC
     * loads; itemId may hold several comma-joined ids, as a meal plan does.
     */
    private void bookmark(String item, String itemId, String title) {
        Map<String, Object> bookmark = new LinkedHashMap<String, Object>();
        bookmark.put("user_id", "1");
        bookmark.put("item", item);
        bookmark.put("item_id", itemId);
        bookmark.put("title", title);
        backend.server.data.list("bookmarks").add(bookmark);
    }

    /** amy signs in from the Account page: My DDC shows. */
    private void myDdc() throws Exception {
        host.fromHome("Button_Account");
        host.type("username_input", "amy");
        host.type("password_input", "cook123");
        host.tap("account_signin_signin_button");
    }

    /**
     * Switches the account TabHost by index and settles so the tab's list has loaded before the
     * grid is read.
     */
    private void tab(int index) throws Exception {
        ((TabHost) host.find("account_tabHost")).setCurrentTab(index);
        host.settle();
    }

    @Test
    public void myDdcTabsListTheUsersBookmarksPlansAndPosts() throws Exception {
        // Titles are empty for all but the meal plan, so the names asserted below come from the
        // server's items, not from the bookmarks.
        bookmark("recipe", "101", "");
        bookmark("video", "301", "");
        bookmark("gallery", "252", "");
        bookmark("member_recipe", "202", "");
        bookmark("meal_planner", "102,104", "Weekday");
        myDdc();
        assertTrue(host.content().containsAll(List.of("amy", "Egg Tart", "How to Fold Dumplings", "Dumpling party", "Scallion Pancakes")));
        tab(1);
        // The meal plan is listed under the title it was saved with.
        assertEquals(List.of("Weekday"), host.grid());
        tab(2);
        assertEquals(List.of("Grandma's Congee"), host.grid());
        tab(3);
        assertEquals(List.of("My first egg tarts"), host.grid());
        // its tabs are anonymous fragments: made again as on a turn of the phone, My DDC starts afresh
        host.activity().recreate();
        host.settle();
        assertTrue(host.content().containsAll(List.of("amy", "Egg Tart")));
    }

    @Test
    public void myDdcOpensWhenItsProfileRequestFails() throws Exception {
        DetailPagesTest.signIn();
        backend.server.stop();
        host.fromHome("Button_Account");
        assertTrue(host.find("account_tabHost").isShown());
    }

    /**
     * Returns the EditText that shares a parent with the TextView whose text equals label; throws
     * AssertionError when no label matches or no box sits beside it.
     */
    private EditText field(String label) {
        for (TextView text : host.all(TextView.class)) {
            if (text.getText().toString().equals(label)) {
                for (EditText box : host.all(EditText.class)) {
                    if (box.getParent() == text.getParent()) {
                        return box;
                    }
                }
            }
        }
        throw new AssertionError("no field " + label);
    }

    @Test
    public void editedProfileFieldsAreSavedAndShown() throws Exception {
        myDdc();
        host.tap("profile_button");
        field("博客名稱").setText("Chef Amy");
        host.tap("Save");
        // The new nickname goes out in an edit_profile request and ends up on the server's user
        // record.
        assertTrue(backend.requests("edit_profile").stream().anyMatch(r -> r.contains("nickname=Chef Amy")));
        assertEquals("Chef Amy", backend.server.data.user("amy", MD5_generator.getMD5("cook123")).get("nickname"));
        host.tap("Button_Account");
        host.tap("profile_button");
        // Reopening the profile reads the saved value back into the field.
        assertEquals("Chef Amy", field("博客名稱").getText().toString());
    }

    @Test
    public void aNewPasswordIsSavedAndLaterRequestsStillWork() throws Exception {
        bookmark("recipe", "103", "");
        myDdc();
        host.tap("profile_button");
        field("密碼").setText("tart2026");
        field("確認密碼").setText("tart2026");
        host.tap("Save");
        String md5 = MD5_generator.getMD5("tart2026");
        // The app now keeps the MD5 of the new password, the same value the server stores for the
        // user.
        assertEquals(md5, ddc.get_password());
        assertEquals(md5, backend.server.data.user("amy", md5).get("password"));
        host.tap("Button_Account");
        assertTrue(host.content().contains("Mango Pudding"));
        // The last bookmark request carries the new hash as pw, and the bookmark for recipe 103,
        // Mango Pudding, still loads.
        assertTrue(backend.requests("bookmark").get(backend.requests("bookmark").size() - 1).contains("pw=" + md5));
    }

    /** Edit profile › 更改頭像 › a touch on the photo box: its menu (Take Photo, Go Gallery) shows. */
    private void photoMenu() throws Exception {
        myDdc();
        host.tap("profile_button");
        host.tap("更改頭像");
        host.touch(host.all(SelectiveImageView.class).get(0));
    }

    /** Save, twice, as the page asks: the profile photo the server keeps. */
    private String savedPicture() throws Exception {
        host.tap("Save");
        host.tap("Save");
        return (String) backend.server.data.user("amy", MD5_generator.getMD5("cook123")).get("profile_pic");
    }

    @Test
    public void aPickedPhotoIsUploadedAndShown() throws Exception {
        photoMenu();
        host.tap("Go Gallery");
        // Go Gallery sends an ACTION_GET_CONTENT intent out of the app; host.answer then hands the
        // picked file's Uri back as the result.
        assertEquals(Intent.ACTION_GET_CONTENT, host.outside.get(host.outside.size() - 1).getAction());
        File photo = new File(ddc.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The file starts with the PNG signature; the stored path keeps its name after a
            // number and an underscore, under the 90x90 folder.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        host.answer(new Intent().setData(Uri.fromFile(photo)));
        String picture = savedPicture();
        assertTrue(picture, picture.matches(".*/images/upload/90x90/\\d+_me.png"));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploaded() throws Exception {
        photoMenu();
        host.tap("Take Photo");
        // a tap on the camera's preview takes the picture
        host.touch(host.all(cameraView.class).get(0));
        String picture = savedPicture();
        // HostCamera supplies the JPEG the camera hands back, which is stored under a name of
        // camera_, digits and .jpg.
        assertTrue(picture, picture.matches(".*/images/upload/90x90/\\d+_camera_\\d+.jpg"));
    }
}
