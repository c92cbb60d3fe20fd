/*
 * Tests the recipes screen under Robolectric, opened from home through the bottom bar's Recipes
 * button. Each test checks what AppHost reads off the screen against the requests the Backend rule
 * records. The tests cover the five tabs, paging the main grid to its end, the member-recipe and
 * gallery tabs, opening an item and going Back, and search with and without matches. The last test
 * stops the server and checks that the shown list stays as it was.
 */
package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.etsy.android.grid.StaggeredGridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecipesScreenTest {

    /**
     * JUnit builds a new test instance for each test, so every test gets its own Backend and
     * AppHost, and a test that stops the server stops only its own.
     */
    @Rule
    public final Backend backend = new Backend();
    private final AppHost host = new AppHost();

    /** From home, the bottom bar's Recipes. */
    private Activity recipes() throws Exception {
        return host.fromHome("Button_Recipes");
    }

    @Test
    public void mainTabShowsBannerInspirationButtonsAndTheRecipeGrid() throws Exception {
        Activity screen = recipes();
        assertTrue(screen instanceof ddc_app_recipe_controller);
        TabHost tabs = screen.findViewById(android.R.id.tabhost);
        // The screen has five tabs; tabs 3 and 4 are the member-recipe and gallery lists tested
        // below.
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertEquals(1, backend.requests("section").size());
        // Opening the screen asks for exactly one section, the recipe one.
        assertTrue(backend.requests("section").get(0).contains("section_type=recipe"));
        LinearLayout picker = (LinearLayout) host.find("randomPicker");
        // The random picker row holds four inspiration buttons.
        assertEquals(4, picker.getChildCount());
        List<String> shown = host.grid();
        assertEquals(List.of("Egg Tart", "Steamed Fish with Ginger"), shown.subList(0, 2));
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilTheLast() throws Exception {
        TabHost tabs = recipes().findViewById(android.R.id.tabhost);
        // the other tabs' lists, shown first, stay out of the main grid
        for (int tab : new int[]{1, 3, 4, 0}) {
            tabs.setCurrentTab(tab);
            host.settle();
        }
        int before = host.grid().size();
        // Fewer than six on first load proves that the scrolls below, not the first request, bring
        // in the rest.
        assertTrue(before < 6);
        for (int i = 0; i < 4; i++) {
            host.scrollGrid();
        }
        assertEquals(List.of("Egg Tart", "Steamed Fish with Ginger", "Mango Pudding", "Char Siu Pork",
                "Wonton Noodle Soup", "Red Bean Soup"), host.grid());
        // three pages hold the six recipes: one look past the last, then no more requests
        List<String> pages = backend.requests("listing");
        // The page number goes out as a double, hence 4.0. After four scrolls the last request is
        // page 4, one past the three pages that hold the six recipes. pages.toString() is the
        // failure message, so a miss shows every listing request.
        assertTrue(pages.toString(), pages.get(pages.size() - 1).contains("page=4.0"));
        host.scrollGrid();
        // The extra scroll sends no new listing request, so paging stopped after the empty page 4.
        assertEquals(pages.size(), backend.requests("listing").size());
    }

    @Test
    public void memberRecipesAndGalleryTabsListTheirPosts() throws Exception {
        TabHost tabs = recipes().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(3);
        host.settle();
        assertEquals(List.of("Grandma's Congee", "Scallion Pancakes"), host.grid());
        tabs.setCurrentTab(4);
        host.settle();
        assertEquals(List.of("My first egg tarts", "Dumpling party"), host.grid());
    }

    @Test
    public void afterAMemberRecipesPageTheMainTabStillListsRecipes() throws Exception {
        TabHost tabs = recipes().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(3);
        host.settle();
        // Opens a member recipe, leaves it through the action bar's back icon, then taps the main
        // tab by its label. The main grid must start with the recipes again, not the member posts.
        host.tap("Grandma's Congee");
        host.tap("recipe_individual_recipe_actionbar_back_icon");
        host.tap("主頁");
        assertEquals(List.of("Egg Tart", "Steamed Fish with Ginger"), host.grid().subList(0, 2));
    }

    @Test
    public void tappingAnItemOpensItsPage() throws Exception {
        recipes();
        host.scrollGrid();
        host.tap("Steamed Fish with Ginger");
        // Steamed Fish with Ginger is recipe 102, so its details request carries that id.
        assertTrue(backend.requests("recipe_details").get(0).contains("recipe_id=102"));
        assertTrue(host.content().containsAll(List.of("Steamed Fish with Ginger", "25 mins")));
        // Back returns to the grid, and Back from the grid leaves it
        Activity screen = host.activity();
        // The first Back closes the item page and shows the grid again. The second Back finishes
        // the activity itself.
        screen.onBackPressed();
        host.settle();
        assertTrue(host.grid().contains("Steamed Fish with Ginger"));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchListsTheMatchesAndNothingWhenNoneMatch() throws Exception {
        recipes();
        host.tap("搜索食譜或配料");
        host.type("search_src_text", "steamed fish");
        assertEquals(List.of("Steamed Fish with Ginger"), host.grid());
        // The keyword appears in the recorded request with its space as typed.
        assertTrue(backend.requests("searching").get(0).contains("type=recipe&keyword=steamed fish"));

        // Back leaves the results so the search box can be opened again for a query with no match.
        host.activity().onBackPressed();
        host.settle();
        host.tap("搜索食譜或配料");
        host.type("search_src_text", "pizza");
        assertTrue(host.grid().isEmpty());
    }

    @Test
    public void aFailedPageLeavesTheListAsItWas() throws Exception {
        recipes();
        List<String> shown = host.grid();
        // With the server stopped the page request fails. The grid must keep its items and the
        // activity must stay open.
        backend.server.stop();
        host.scrollGrid();
        assertEquals(shown, host.grid());
        assertFalse(host.activity().isFinishing());
    }
}
