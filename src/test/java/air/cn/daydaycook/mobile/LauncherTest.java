/*
 * Checks the first-run intro and the later direct start to home with no backend. A system property
 * points the app's server at an address where nothing listens, and it is cleared after each test
 * so it cannot leak into others. The intro's ViewPager moves one page per intro_next tap, and
 * Skip, or Next on the last page, opens home. assertHome checks home by its type, its three tabs
 * and its bottom buttons.
 */
package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private final AppHost host = new AppHost();

    @Before
    public void noServer() {
        // nothing listens there: every request fails at once
        System.setProperty("ddc.server", "http://127.0.0.1:9");
    }

    @After
    public void forgetServer() {
        System.clearProperty("ddc.server");
    }

    /**
     * Package-visible so other tests can reuse it: right activity class, exactly three tabs and
     * the bottom button bar present.
     */
    static void assertHome(Activity activity) {
        assertTrue(activity instanceof ddc_app_home_controller);
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertNotNull(activity.findViewById(R.id.Bottom_Buttons));
    }

    @Test
    public void firstRunShowsTheIntroAndSkipOpensHome() throws Exception {
        Activity intro = host.launch();
        assertTrue(intro instanceof ddc_app_intro_controller);
        ViewPager pager = intro.findViewById(R.id.container);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(host.texts().contains("Skip"));

        host.tap("intro_next");
        assertEquals(1, pager.getCurrentItem());

        assertHome(host.tap("intro_skip"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void nextOnTheLastIntroPageOpensHome() throws Exception {
        ViewPager pager = host.launch().findViewById(R.id.container);
        // Seven taps move from page 0 to page 7, the last page; the eighth tap below opens home.
        for (int page = 1; page < 8; page++) {
            host.tap("intro_next");
        }
        assertEquals(7, pager.getCurrentItem());
        assertHome(host.tap("intro_next"));
    }

    @Test
    public void aLaterRunOpensHomeAtOnce() throws Exception {
        // the first start wrote the log; the app starting again finds it
        RuntimeEnvironment.getApplication().onCreate();
        assertHome(host.launch());
    }
}
