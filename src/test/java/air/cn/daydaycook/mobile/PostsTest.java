/*
 * Drives the posting flows end to end: creating a gallery post or member recipe through the app's
 * forms, editing and deleting one's own posts, and the refusals. Each test runs against the
 * Backend rule's server, whose request log and stored data are read back after the UI acts, while
 * AppHost starts screens, taps by text or id, answers started activities and settles the main
 * looper. recipes signs in and opens a tab of the recipe screen, and pickPhoto writes a file to
 * the cache and returns it as a chosen picture. post finds a stored post by title, and box finds a
 * form field by its heading. Dialog outcomes are read from the latest alert dialog's message.
 */
package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    /**
     * As a JUnit rule it wraps every test, so each test sees the server's request log and data
     * through this field.
     */
    @Rule
    public final Backend backend = new Backend();
    private final AppHost host = new AppHost();
    /**
     * The running application, cast to the app's class so its state can be reached.
     */
    private final DayDayCook ddc = (DayDayCook) RuntimeEnvironment.getApplication();

    /**
     * Signs in first, then opens the recipe screen from the home button and selects the tab (the
     * tests use 3 for member recipes and 4 for galleries). It settles so the tab's content has
     * loaded before returning.
     */
    private ddc_app_recipe_controller recipes(int tab) throws Exception {
        DetailPagesTest.signIn();
        ddc_app_recipe_controller screen = (ddc_app_recipe_controller) host.fromHome("Button_Recipes");
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        host.settle();
        return screen;
    }

    /** The gallery app hands back a picture of its own (a content Uri with the file's path). */
    private void pickPhoto(SelectiveImageView box, String name) throws Exception {
        // The touch opens the box's chooser, and the tap picks the photo album option. The file
        // holds only a short text tag named after the file, so each picked file's bytes differ.
        host.touch(box);
        host.tap("前往照片集");
        File photo = new File(ddc.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(("PNG:" + name).getBytes());
        }
        host.answer(new Intent().setData(AppHost.PictureStore.add(photo)));
    }

    private String message() {
        // String.valueOf turns a null message into the text "null", so a missing message fails the
        // comparison instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Scans the server's stored posts of that kind and returns the first whose title is equal, or
     * null when there is none.
     */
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
        // the photo box's camera: a tap on its preview takes the picture
        host.touch(host.all(SelectiveImageView.class).get(0));
        host.tap("拍照");
        // the preview's frame holds it, the target and two covers, however often it is measured
        assertEquals(4, ((ViewGroup) host.all(cameraView.class).get(0).getParent()).getChildCount());
        // Touching the preview takes the picture.
        host.touch(host.all(cameraView.class).get(0));
        host.all(EditText.class).get(0).setText("Fresh bread");
        host.tap("發佈");
        // The first gallery request must be a create POST.
        assertTrue(backend.requests("handle_gallery").get(0).startsWith("POST target=handle_gallery&type=create"));
        Map<String, Object> made = post("galleries", "Fresh bread");
        assertEquals("amy", made.get("user"));
        String image = (String) made.get("image");
        // The stored image URL must point into the 640x480 upload folder and name a camera file,
        // and it must serve non-empty bytes.
        assertTrue(image, image.contains("/images/upload/640x480/"));
        assertTrue(image, image.matches(".*_camera_\\d+.jpg") && new java.net.URL(image).openStream().readAllBytes().length > 0);
        assertEquals("您的照片已上載！", message());

        // Opening the tab again reloads the grid, which must now list the new post.
        recipes(4);
        assertTrue(host.grid().contains("Fresh bread"));
    }

    @Test
    public void aPhotoPickedAsAPlainFileIsPosted() throws Exception {
        recipes(4);
        host.tap("recipe_individual_recipe_actionbar_galleryCreate");
        SelectiveImageView box = host.all(SelectiveImageView.class).get(0);
        host.touch(box);
        host.tap("前往照片集");
        File photo = new File(ddc.getCacheDir(), "rolls.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Unlike pickPhoto's text tag, this writes a valid 8x8 PNG as the picked file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a file manager hands back the file itself: no picture store knows its path
        host.answer(new Intent().setData(Uri.fromFile(photo)));
        // await polls until the box reports an image Uri, so the form is not sent before the
        // picture has been taken in.
        host.await(() -> box.getImageUri() != null);
        host.all(EditText.class).get(0).setText("Bread rolls");
        host.tap("發佈");
        assertEquals("您的照片已上載！", message());
        String image = (String) post("galleries", "Bread rolls").get("image");
        // A file picked by its own path is stored under a name of digits, _IMG_ and word
        // characters, ending in .jpg.
        assertTrue(image, image.matches(".*/\\d+_IMG_\\w+\\.jpg"));
    }

    /** The form's text box with that title. */
    private EditText box(String title) {
        // Form fields are EditTextBox_wTitle containers. The first whose texts include the title
        // wins, and the EditText directly inside it or one level deeper is returned; when no box
        // has that title, an AssertionError is thrown.
        for (EditTextBox_wTitle box : host.all(EditTextBox_wTitle.class)) {
            if (host.textsOf(box).contains(title)) {
                return host.all(EditText.class).stream().filter(e -> e.getParent() == box || e.getParent().getParent() == box)
                        .findFirst().get();
            }
        }
        throw new AssertionError("no box " + title);
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void aMemberRecipeWithTwoStepsIsSentListedAndShown() throws Exception {
        recipes(3);
        host.tap("recipe_individual_recipe_actionbar_recipeCreate");
        pickPhoto(host.all(SelectiveImageView.class).get(0), "soup.png");
        box("標題").setText("Tomato Egg Soup");
        box("描述").setText("A quick soup for busy nights.");
        box("添加標籤").setText("soup");
        box("配料").setText("2 tomatoes, 2 eggs");
        // Two taps add two step boxes, which are then found in their order on screen.
        host.tap("+ 添加步驟");
        host.tap("+ 添加步驟");
        List<stepCreateBox> steps = host.all(stepCreateBox.class);
        // Each step's text field is the EditText whose parent is that step box.
        host.all(EditText.class).stream().filter(e -> e.getParent() == steps.get(0)).findFirst().get().setText("Boil the tomatoes.");
        host.all(EditText.class).stream().filter(e -> e.getParent() == steps.get(1)).findFirst().get().setText("Stir in the eggs.");
        // Only the first step gets a photo, and its first child is its image box.
        pickPhoto((SelectiveImageView) steps.get(0).getChildAt(0), "step1.png");
        host.tap("發佈");
        assertEquals("你的食譜已經上傳！", message());
        Map<String, Object> made = post("member_recipes", "Tomato Egg Soup");
        // Ingredients are stored as a list under block, and the first entry's content holds the
        // whole ingredient text.
        assertEquals("2 tomatoes, 2 eggs", ((Map<?, ?>) ((List<?>) ((Map<?, ?>) made.get("block")).get("ingredient")).get(0)).get("content"));
        List<?> directions = (List<?>) ((Map<?, ?>) made.get("block")).get("direction");
        assertEquals(2, directions.size());
        // The step with a photo is stored with type image_left, and the second step keeps its text
        // as typed.
        assertEquals("image_left", ((Map<?, ?>) directions.get(0)).get("type"));
        assertEquals("Stir in the eggs.", ((Map<?, ?>) directions.get(1)).get("content"));
        String request = backend.requests("handle_member_recipe").get(0);
        assertTrue(request, request.startsWith("POST target=handle_member_recipe&type=create") && request.contains("title=Tomato Egg Soup"));

        ddc_app_recipe_controller screen = recipes(3);
        assertTrue(host.grid().contains("Tomato Egg Soup"));
        // Opening the new recipe by its server id must show the title and both steps.
        screen.switch_to_individual_member_recipe(String.valueOf(made.get("id")));
        host.settle();
        assertTrue(host.content().containsAll(List.of("Tomato Egg Soup", "Boil the tomatoes.", "Stir in the eggs.")));

        // Tab 2 of the account screen lists the user's own recipes, and the edit form must come
        // back filled with the stored values.
        editMyPost(2, "Tomato Egg Soup");
        assertEquals("Tomato Egg Soup", box("標題").getText().toString());
        assertEquals("A quick soup for busy nights.", box("描述").getText().toString());
        assertEquals("soup", box("添加標籤").getText().toString());
        // trim allows for whitespace around the stored ingredient text.
        assertEquals("2 tomatoes, 2 eggs", box("配料").getText().toString().trim());
        List<String> shownSteps = new java.util.ArrayList<String>();
        // Step texts are read by reflection from each createForm fragment's viewHolder field,
        // keeping only stepCreateBox entries; any other fragment adds nothing.
        for (android.app.Fragment form : host.activity().getFragmentManager().getFragments()) {
            for (Object step : form instanceof createForm ? ReflectionHelpers.<List<?>>getField(form, "viewHolder") : List.of()) {
                if (step instanceof stepCreateBox) {
                    shownSteps.add(((stepCreateBox) step).getStepDescription());
                }
            }
        }
        assertEquals(List.of("Boil the tomatoes.", "Stir in the eggs."), shownSteps);
        box("標題").setText("Tomato and Egg Soup");
        host.tap("發佈");
        // The edit is saved in place under the same id.
        assertEquals("Tomato and Egg Soup", backend.server.data.find("member_recipe", String.valueOf(made.get("id"))).get("title"));
    }

    /** amy's post, opened from My DDC's My Recipes (2) or My Gallery (3) tab, then the action bar's edit. */
    private void editMyPost(int tab, String title) throws Exception {
        // Signs in again, opens the account screen on the given tab and scrolls its grid so the
        // title can be tapped, then taps Edit.
        DetailPagesTest.signIn();
        host.start(new Intent(ddc, ddc_app_account_controller.class));
        ((TabHost) host.find("account_tabHost")).setCurrentTab(tab);
        host.settle();
        host.scrollGrid();
        host.tap(title);
        host.tap("Edit");
    }

    @Test
    public void anOwnPostIsEditedAndDeleted() throws Exception {
        editMyPost(3, "My first egg tarts");
        // The post's details are fetched by gallery id 251, and the last such request is the one
        // checked.
        assertTrue(backend.requests("gallery_details").get(backend.requests("gallery_details").size() - 1).contains("gallery_id=251"));
        EditText title = host.all(EditText.class).get(0);
        assertEquals("My first egg tarts", title.getText().toString());
        title.setText("Sunday egg tarts");
        host.tap("發佈");
        assertEquals("Sunday egg tarts", backend.server.data.find("gallery", "251").get("title"));
        // A change goes out as type=edit, not as a create.
        assertTrue(backend.requests("handle_gallery").get(0).contains("type=edit"));

        editMyPost(3, "Sunday egg tarts");
        host.tap("刪除");
        // Deleting removes the stored gallery and logs a GET delete request.
        assertEquals(null, backend.server.data.find("gallery", "251"));
        assertTrue(backend.server.log.stream().anyMatch(r -> r.startsWith("GET target=handle_gallery&type=delete")));
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void aFailedEditOrDeleteClosesTheProgressAndSaysSo() throws Exception {
        editMyPost(2, "Grandma's Congee");
        // The form's progress dialog is taken by reflection before sending, so its state can be
        // checked after the failure.
        android.app.ProgressDialog progress = ReflectionHelpers.getField(host.activity().getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof createForm).findFirst().get(), "progressDialog");
        box("配料").setText("1 cup rice");
        // With the server stopped, both the save and the delete fail.
        backend.server.stop();
        host.tap("發佈");
        assertEquals("錯誤：服務器錯誤！請稍後再試，謝謝！", message());
        // Both failures must close the progress dialog and show the server error. The first alert
        // is dismissed so that the delete's own alert becomes the latest.
        assertFalse(progress.isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        host.tap("刪除");
        assertFalse(progress.isShowing());
        assertEquals("錯誤：服務器錯誤！請稍後再試，謝謝！", message());
    }

    @Test
    public void aPostIsChangedOnlyByItsOwner() throws Exception {
        // Sends an edit straight to the API, bypassing the UI, as user 2 with an MD5-hashed
        // password, for gallery 251, which that user does not own.
        APIRequest_Manager request = new APIRequest_Manager();
        request.setUrl("http://api.recipes.example/api/v/.json?target=handle_gallery&type=edit&title=Mine&gallery_id=251&user_id=2&password="
                + MD5_generator.getMD5("bake456"));
        // execute returns a future, and get blocks until the parsed answer arrives.
        Map<String, Object> answer = request.execute("POST", new java.util.LinkedHashMap<String, Object>()).get();
        assertEquals("NOT_YOUR_POST", ((Map<?, ?>) answer.get("data")).get("error"));
        // The refusal must leave the stored title unchanged.
        assertEquals("My first egg tarts", backend.server.data.find("gallery", "251").get("title"));
    }

    @Test
    public void aFormWithoutImageOrTitleIsRefusedAndNothingIsSent() throws Exception {
        recipes(4);
        host.tap("recipe_individual_recipe_actionbar_galleryCreate");
        // With a photo but no title the form gives the no-title error, and with a title but no
        // photo it gives the no-image error; neither attempt sends a gallery request.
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
