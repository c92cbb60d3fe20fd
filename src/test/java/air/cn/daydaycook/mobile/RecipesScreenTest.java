package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TabHost;

import com.etsy.android.grid.HeaderViewListAdapter;
import com.etsy.android.grid.StaggeredGridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecipesScreenTest {

    @Rule
    public final Backend backend = new Backend();
    private final AppHost host = new AppHost();

    /** From home, the bottom bar's Recipes. */
    private Activity recipes() throws Exception {
        host.start(new Intent(RuntimeEnvironment.getApplication(), ddc_app_home_controller.class));
        return host.tap("Button_Recipes");
    }

    /** The titles the shown grid's adapter holds. */
    private List<String> grid() {
        List<StaggeredGridView> grids = host.all(StaggeredGridView.class);
        ListAdapter adapter = grids.get(grids.size() - 1).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return new ArrayList<String>(ReflectionHelpers.<List<String>>getField(adapter, "title"));
    }

    private List<String> requests(String target) {
        List<String> found = new ArrayList<String>();
        for (String request : new ArrayList<String>(backend.server.log)) {
            if (request.contains("target=" + target + "&") || request.endsWith("target=" + target)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Drags the grid up by its height, as a finger would. */
    private void scrollToEnd() throws Exception {
        StaggeredGridView grid = host.all(StaggeredGridView.class).get(0);
        long start = SystemClock.uptimeMillis();
        int x = grid.getWidth() / 2;
        int from = grid.getHeight() - 10;
        grid.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int step = 1; step <= 10; step++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, x, from - step * from / 10f, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(start, start + 200, MotionEvent.ACTION_UP, x, 0, 0));
        host.settle();
    }

    @Test
    public void mainTabShowsBannerInspirationButtonsAndTheRecipeGrid() throws Exception {
        Activity screen = recipes();
        assertTrue(screen instanceof ddc_app_recipe_controller);
        TabHost tabs = screen.findViewById(android.R.id.tabhost);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertEquals(1, requests("section").size());
        assertTrue(requests("section").get(0).contains("section_type=recipe"));
        LinearLayout picker = (LinearLayout) host.find("randomPicker");
        assertEquals(4, picker.getChildCount());
        List<String> shown = grid();
        assertEquals(List.of("Egg Tart", "Steamed Fish with Ginger"), shown.subList(0, 2));
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilTheLast() throws Exception {
        recipes();
        int before = grid().size();
        assertTrue(before < 6);
        for (int i = 0; i < 4; i++) {
            scrollToEnd();
        }
        assertEquals(List.of("Egg Tart", "Steamed Fish with Ginger", "Mango Pudding", "Char Siu Pork",
                "Wonton Noodle Soup", "Red Bean Soup"), grid());
        // three pages hold the six recipes: one look past the last, then no more requests
        List<String> pages = requests("listing");
        assertTrue(pages.toString(), pages.get(pages.size() - 1).contains("page=4.0"));
        scrollToEnd();
        assertEquals(pages.size(), requests("listing").size());
    }

    @Test
    public void memberRecipesAndGalleryTabsListTheirPosts() throws Exception {
        TabHost tabs = recipes().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(3);
        host.settle();
        assertEquals(List.of("Grandma's Congee", "Scallion Pancakes"), grid());
        tabs.setCurrentTab(4);
        host.settle();
        assertEquals(List.of("My first egg tarts", "Dumpling party"), grid());
    }

    @Test
    public void tappingAnItemOpensItsPage() throws Exception {
        recipes();
        scrollToEnd();
        host.tap("Steamed Fish with Ginger");
        assertTrue(requests("recipe_details").get(0).contains("recipe_id=102"));
        assertTrue(host.content().containsAll(List.of("Steamed Fish with Ginger", "25 mins")));
    }

    @Test
    public void searchListsTheMatchesAndNothingWhenNoneMatch() throws Exception {
        recipes();
        host.tap("搜索食譜或配料");
        host.type("search_src_text", "steamed fish");
        assertEquals(List.of("Steamed Fish with Ginger"), grid());
        assertTrue(requests("searching").get(0).contains("type=recipe&keyword=steamed fish"));

        host.activity().onBackPressed();
        host.settle();
        host.tap("搜索食譜或配料");
        host.type("search_src_text", "pizza");
        assertTrue(grid().isEmpty());
    }

    @Test
    public void aFailedPageLeavesTheListAsItWas() throws Exception {
        recipes();
        List<String> shown = grid();
        backend.server.stop();
        scrollToEnd();
        assertEquals(shown, grid());
        assertFalse(host.activity().isFinishing());
    }
}
