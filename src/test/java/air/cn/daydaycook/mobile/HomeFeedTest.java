/*
 * Drives the home screen's three-tab feed against the test backend. It checks that each tab lists
 * the server's titles and image paths, and that a tap on an item starts the screen for its type
 * with the ShiftID, ShiftType and ShiftName extras. It also checks that a member recipe opens its
 * page, and that a failed request leaves the empty-list message. Each test starts home through
 * AppHost and selects tabs with setCurrentTab. After selecting a tab, the test calls settle so the
 * tab's request and list update finish before anything is read.
 */
package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * JUnit applies the rule around each test method; the tests use its server to build expected
     * image URLs or stop it so requests fail.
     */
    @Rule
    public final Backend backend = new Backend();
    private final AppHost host = new AppHost();

    private Activity home() throws Exception {
        return host.home();
    }

    /**
     * Selecting a tab makes its content the current view, which is cast to the list controller;
     * the cast throws ClassCastException if the tab holds any other view.
     */
    private static Home_Advertising_Display_Controller tab(Activity home, int index) {
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(index);
        return (Home_Advertising_Display_Controller) tabs.getCurrentView();
    }

    @Test
    public void eachTabListsItsItemsFromTheServer() throws Exception {
        Activity home = home();
        assertTrue(host.texts().contains("Egg Tart"));
        String[][] expected = {
                {"Egg Tart", "How to Fold Dumplings", "Dim Sum Favourites", "Cooking Class this Saturday"},
                {"Char Siu Pork", "Grandma's Congee", "Kitchen Skills"},
                {"Steamed Fish with Ginger", "Perfect Fried Rice", "Mango Pudding"}};
        String[] firstImage = {"egg_tart.png", "char_siu.png", "steamed_fish.png"};
        // Tab index i pairs with row i of expected and firstImage, e.g. tab 1 expects Char Siu
        // Pork first and a first path ending in /images/upload/640x480/char_siu.png.
        for (int i = 0; i < 3; i++) {
            Home_Advertising_Display_Controller list = tab(home, i);
            host.settle();
            // title and path are read by reflection from the controller's own fields, so renaming
            // either field breaks this test at run time, not at compile time.
            assertEquals(List.of(expected[i]), ReflectionHelpers.getField(list, "title"));
            List<String> paths = ReflectionHelpers.getField(list, "path");
            assertEquals(backend.server.url() + "/images/upload/640x480/" + firstImage[i], paths.get(0));
            // One adapter row per server item: four on tab 0, three on each of the other tabs.
            assertEquals(expected[i].length, list.getAdapter().getCount());
        }
    }

    /**
     * Clicks the row at position in the chosen tab and returns the next activity the home screen
     * started, or null if the click started none; the row must already be laid out for getChildAt
     * to find it.
     */
    private static Intent tap(Activity home, int tab, int position) {
        Home_Advertising_Display_Controller list = tab(home, tab);
        list.performItemClick(list.getChildAt(position), position, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Checks the started component by class name, then the three extras that tell the target which
     * item id, type and title to load.
     */
    private static void assertOpens(Intent intent, Class<?> screen, String id, String type, String name) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("ShiftID"));
        assertEquals(type, intent.getStringExtra("ShiftType"));
        assertEquals(name, intent.getStringExtra("ShiftName"));
    }

    @Test
    public void tappingAnItemOpensTheScreenForItsType() throws Exception {
        Activity home = home();
        assertOpens(tap(home, 0, 0), ddc_app_recipe_controller.class, "101", "recipe", "Egg Tart");
        assertOpens(tap(home, 0, 1), ddc_app_video_controller.class, "301", "video", "How to Fold Dumplings");
        // A section opens the recipe screen here but the video screen on tab 1 position 2, so the
        // target is not chosen by the type string alone.
        assertOpens(tap(home, 0, 2), ddc_app_recipe_controller.class, "11", "section", "Dim Sum Favourites");
        // The fourth item on tab 0 is a link: it opens the web screen with its URL in
        // WebActivityUrlTag rather than the Shift extras.
        Intent link = tap(home, 0, 3);
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://www.recipes.example/events/cooking-class", link.getStringExtra("WebActivityUrlTag"));
        assertOpens(tap(home, 1, 1), ddc_app_recipe_controller.class, "201", "recipe", "Grandma's Congee");
        assertOpens(tap(home, 1, 2), ddc_app_video_controller.class, "21", "section", "Kitchen Skills");
        // Opening an item also finishes the home activity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void aMemberRecipeInTheFeedOpensItsPage() throws Exception {
        tab(home(), 1);
        host.settle();
        // The tap finds the item by its text, so the tab must have settled and shown it first.
        host.tap("Grandma's Congee");
        assertTrue(host.content().toString(), host.content().containsAll(List.of("Grandma's Congee", "40 瀏覽",
                "Easy", "Simmer the rice for an hour, add the pork and egg.")));
    }

    @Test
    public void aTabWhoseRequestFailsShowsItsEmptyMessage() throws Exception {
        // Stopped before home is created, so each tab's first request fails.
        backend.server.stop();
        Activity home = home();
        assertTrue(host.texts().contains("此頁暫無資料 !!"));
        // tapping the message opens nothing
        assertNull(tap(home, 0, 0));
    }
}
