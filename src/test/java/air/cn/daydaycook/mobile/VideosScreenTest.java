/*
 * Tests the videos screen: its section header tiles, paging the video grid to its end, opening a
 * subsection through its tile, reaching the screen from a home-tab section and going back, and
 * search. Each test opens the screen through AppHost, then checks the title, the grid and the
 * requests the Backend rule records.
 */
package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideosScreenTest {

    @Rule
    public final Backend backend = new Backend();
    private final AppHost host = new AppHost();

    private Activity videos() throws Exception {
        return host.fromHome("Button_Videos");
    }

    private String title() {
        // Reads the screen's main title, which names the current section or subsection.
        return ((TextView) host.find("main_title")).getText().toString();
    }

    /** Taps the picture of the category tile with that title. */
    private void tapTile(String title) throws Exception {
        // Picks the first tile whose texts include the title, then clicks the ImageView that is
        // that tile's direct child and has a click listener. A tile without one, or no matching
        // tile, ends in an AssertionError.
        for (Poster_with_bottom_title tile : host.all(Poster_with_bottom_title.class)) {
            if (host.textsOf(tile).contains(title)) {
                for (ImageView picture : host.all(ImageView.class)) {
                    if (picture.getParent() == tile && picture.hasOnClickListeners()) {
                        host.click(picture);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no tile " + title);
    }

    @Test
    public void theVideosScreenShowsItsSectionHeaderAndVideos() throws Exception {
        assertTrue(videos() instanceof ddc_app_video_controller);
        assertEquals("Videos", title());
        // The Videos section shows its two subsection tiles above the grid.
        assertTrue(host.content().containsAll(List.of("Kitchen Skills", "Quick Dinners")));
        assertEquals(List.of("How to Fold Dumplings", "Perfect Fried Rice"), host.grid().subList(0, 2));
        // The first listing request is page 1 of the video listing, the page number sent as a
        // double.
        assertTrue(backend.requests("listing").get(0).contains("page=1.0&listing_type=video"));
        for (int i = 0; i < 3; i++) {
            host.scrollGrid();
        }
        // three videos fill two pages; the look past the last page ends the paging
        assertEquals(List.of("How to Fold Dumplings", "Perfect Fried Rice", "Knife Skills: Julienne"), host.grid());
        // Three videos fill two pages, and the third scroll looks past page 2. One more scroll
        // must send no new listing request.
        int asked = backend.requests("listing").size();
        host.scrollGrid();
        assertEquals(asked, backend.requests("listing").size());
    }

    @Test
    public void aSubsectionShowsItsOwnHeaderAndVideos() throws Exception {
        videos();
        tapTile("Quick Dinners");
        assertEquals("Quick Dinners", title());
        // Quick Dinners holds only Perfect Fried Rice.
        assertEquals(List.of("Perfect Fried Rice"), host.grid());
        // a section without subsections shows no category row
        assertNull(host.find("categoties_holder"));
        host.scrollGrid();
        host.tap("Perfect Fried Rice");
        // Perfect Fried Rice is item 302, and its page shows its view count.
        assertTrue(backend.requests("video_details").get(0).contains("item_id=302"));
        assertTrue(host.content().contains("180 瀏覽"));
    }

    @Test
    public void aHomeSectionOfVideosOpensThisScreenOnItAndBackReturnsHome() throws Exception {
        Activity home = host.home();
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        // Home's tab 1 is a list of sections. The item at position 2 is a video section, which
        // opens this screen on Kitchen Skills with that section's two videos.
        tabs.setCurrentTab(1);
        Home_Advertising_Display_Controller list = (Home_Advertising_Display_Controller) tabs.getCurrentView();
        list.performItemClick(list.getChildAt(2), 2, 0);
        Activity screen = host.settle();
        assertTrue(screen instanceof ddc_app_video_controller);
        assertEquals("Kitchen Skills", title());
        assertEquals(List.of("How to Fold Dumplings", "Knife Skills: Julienne"), host.grid());
        // Back from a screen opened from home returns to the home controller.
        screen.onBackPressed();
        assertTrue(host.settle() instanceof ddc_app_home_controller);
    }

    @Test
    public void searchFromTheVideosScreenListsMatchingVideos() throws Exception {
        videos();
        host.tap("搜索視頻");
        host.type("search_src_text", "fried rice");
        assertEquals(List.of("Perfect Fried Rice"), host.grid());
        // The search request carries type=video and the keyword with its space, as typed.
        assertTrue(backend.requests("searching").get(0).contains("type=video&keyword=fried rice"));
    }
}
