/*
 * Covers the premium area: the upgrade page shown to unpaid users, the phone operator subscription
 * flow, and the gated sections reached through the drawer once an account counts as paid. Each
 * test runs against the Backend rule's server, whose request log and stored coupons are checked,
 * while AppHost starts the premium screen, taps by text or id and settles the looper. paidPremium
 * signs in and sets the account type and premium flag before the screen starts, and section then
 * opens one drawer entry. operatorPageEndsAt enters a phone number and reports the operator page
 * as finished at a given address through the WebView's client.
 */
package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @Rule
    public final Backend backend = new Backend();
    private final AppHost host = new AppHost();
    private final DayDayCook ddc = (DayDayCook) RuntimeEnvironment.getApplication();

    private Activity premium() throws Exception {
        // Starts the premium screen fresh; which page it shows depends on the application's
        // sign-in and premium state at that moment.
        return host.start(new Intent(ddc, ddc_app_premium_controller.class));
    }

    /** Test code alone makes amy paid: the stand-in never does. */
    private Activity paidPremium() throws Exception {
        DetailPagesTest.signIn();
        // Type 2 and the premium flag are set before premium() runs, so the screen starts behind
        // the gate.
        ddc.set_account_type(2);
        ddc.set_premium_state(true);
        return premium();
    }

    @Test
    public void anUnpaidUserSeesTheUpgradePageWithItsThreeVideos() throws Exception {
        Activity screen = premium();
        assertTrue(host.content().containsAll(List.of("Master chefs at home", "Coupons for members")));
        // Three video views are built, and the loop below checks the two side ones.
        assertEquals(3, host.all(video_play_view.class).size());
        // each side's title stands over its own video
        String[][] sides = {{"left", "Coupons for members", "premium03"}, {"right", "Master chefs at home", "premium02"}};
        for (String[] side : sides) {
            assertTrue(host.textsOf(host.find("text_block_" + side[0])).contains(side[1]));
            View video = ((ViewGroup) host.find("subvideo_view_" + side[0] + "_container")).getChildAt(0);
            // video_path is read by reflection, and each side's path must end in its own clip
            // name.
            assertTrue(ReflectionHelpers.<String>getField(video, "video_path").endsWith(side[2]));
        }
        // The upgrade content is fetched exactly once.
        assertEquals(1, backend.requests("premium_upgrade").size());
        // Without a sign-in, this option asks the user to sign in first.
        host.tap("OtherUser_button");
        assertTrue(host.texts().contains("請先登入！"));
        // Back on the upgrade page leaves the screen
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** A phone number given on the upgrade page: the operator's page finishes loading at the given address, as the web would. */
    private void operatorPageEndsAt(String address) throws Exception {
        // Signs in, opens the upgrade page, picks the operator option and enters a number. The
        // operator page is the WebView whose last loaded URL contains the subscription path.
        DetailPagesTest.signIn();
        premium();
        host.tap("three_HKUser_button");
        host.all(EditText.class).get(0).setText("91234567");
        host.tap("確認");
        WebView page = host.all(WebView.class).stream()
                .filter(w -> String.valueOf(shadowOf(w).getLastLoadedUrl()).contains("subscription/3hk")).findFirst().get();
        ShadowWebView web = shadowOf(page);
        // Nothing really loads in the WebView here, so the page finishing is reported by hand
        // through the client, at an address under the subscription path.
        web.getWebViewClient().onPageFinished(page, "http://cn1.cookingapp.example/subscription/3hk/" + address);
        host.settle();
    }

    @Test
    public void anOperatorPageEndingInFailOrCloseLeavesTheScreenUsable() throws Exception {
        // Both endings must leave no progress dialog showing, and only fail.php also shows the
        // failure text.
        for (String end : new String[]{"close.php", "fail.php"}) {
            operatorPageEndsAt(end);
            // no "Verifying ..." spinner stays over the screen
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
            assertEquals(end.equals("fail.php"), host.texts().contains("獲取驗證失敗！"));
        }
    }

    @Test
    public void aPhoneVerificationIsRefused() throws Exception {
        // Ending on subscription.php with the number moves the flow on to the SMS code step.
        operatorPageEndsAt("subscription.php?m=91234567");
        host.all(EditText.class).get(0).setText("123456");
        host.tap("確認");
        // The verify request carries both number and code. Here it is refused: the alert's title
        // reports the invalid code, and neither premium flag is set.
        assertTrue(backend.requests("getVerify").get(0).contains("mobile=91234567&code=123456"));
        assertEquals("SMS Code 無效！", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertTrue(!ddc.get_is3Premium() && !ddc.get_premium_state());
    }

    @Test
    public void behindTheGateTheMainPageAndDrawerShowEachSection() throws Exception {
        paidPremium();
        // The main page gathers items from several sections: a chef, a tip, a recipe and a coupon.
        assertTrue(host.content().containsAll(List.of("Chef Wong", "Keeping Knives Sharp", "Crispy Roast Goose", "20% off dinner")));
        // Each row pairs a drawer entry's label with an item that section must show, and the
        // drawer trigger is tapped again before each entry.
        String[][] sections = {{"烹飪大師", "Chef Wong"}, {"DDC提示", "Resting Meat"}, {"快速搜尋", "Seared Scallops with Miso"},
                {"優惠券", "HK$50 cash coupon"}, {"免費的iPad應用程序", "Kitchen Timer"}};
        for (String[] section : sections) {
            host.tap("update_drawer_tragger");
            host.tap(section[0]);
            assertTrue(section[0], host.content().contains(section[1]));
        }
    }

    @Test
    public void pagesLeftEarlyOrMadeAgainLeaveTheScreenUsable() throws Exception {
        paidPremium();
        // the main page opened again finds its banner's picture in the memory cache
        ImageLoader.getInstance().loadImageSync(backend.server.image("coupon_wong.png", 640, 480));
        ddc_app_premium_controller screen = (ddc_app_premium_controller) premium();
        // sections left before their half-second wait has built them
        for (Runnable open : List.<Runnable>of(screen::shift_to_coupons_list, screen::shift_to_individual_recipe_list)) {
            open.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.onBackPressed();
            host.settle();
        }
        // A second premium screen goes through its whole life to destroy, and a second of idling
        // then lets any delayed work it posted run after it is gone.
        Robolectric.buildActivity(ddc_app_premium_controller.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a page of anonymous fragments, made again as on a turn of the phone: the screen starts afresh
        host.tap("update_drawer_tragger");
        host.tap("免費的iPad應用程序");
        // recreate rebuilds the activity, and the assertion shows it starts again on the main page
        // rather than the section left open.
        host.activity().recreate();
        host.settle();
        assertTrue(host.content().containsAll(List.of("Chef Wong", "20% off dinner")));
    }

    /**
     * Opens one drawer section by its label on a newly signed-in paid account.
     */
    private void section(String name) throws Exception {
        paidPremium();
        host.tap("update_drawer_tragger");
        host.tap(name);
    }

    @Test
    public void chefsAreListedAndAChefsPageShowsIntroCouponAndRecipes() throws Exception {
        section("烹飪大師");
        // The district tab lists regions from a single district request. Back on the featured tab,
        // a chef's page is requested by chef_id and shows the intro and the monthly offer heading.
        host.tap("地區");
        assertTrue(host.content().containsAll(List.of("Hong Kong Island", "Central", "Kowloon")));
        assertEquals(1, backend.requests("district").size());
        host.tap("精選");
        host.tap("Chef Wong");
        assertTrue(backend.requests("premium_chef").get(0).contains("chef_id=1"));
        assertTrue(host.content().containsAll(List.of("Thirty years of Cantonese cooking.", "本月優惠")));
    }

    @Test
    public void tipsOpenTheirPage() throws Exception {
        section("DDC提示");
        // Clicks the first tip block whose texts include the title.
        for (Recipe_subblock tip : host.all(Recipe_subblock.class)) {
            if (host.textsOf(tip).contains("Keeping Knives Sharp")) {
                host.click(tip);
                break;
            }
        }
        assertTrue(backend.requests("premium_tips_details").get(0).contains("item_id=501"));
        assertTrue(host.content().contains("Hone before every use, sharpen monthly."));
    }

    @Test
    public void recipesByCuisineOpenTheirPageAndArePremiumBookmarks() throws Exception {
        section("快速搜尋");
        host.tap("美食");
        assertTrue(host.content().containsAll(List.of("Cantonese", "Western")));
        // the list shown again finds the goose's picture in the memory cache
        ImageLoader.getInstance().loadImageSync(backend.server.image("roast_goose.png", 640, 480));
        host.tap("所有食譜");
        assertTrue(host.content().containsAll(List.of("Crispy Roast Goose", "Seared Scallops with Miso")));
        host.tap("Crispy Roast Goose");
        assertTrue(backend.requests("premium_recipe_details").get(0).contains("premium_recipe_id=401"));
        assertTrue(host.content().contains("3 hours"));
        // The bookmark is pressed with a raw down and up 50 ms apart, and settling lets the
        // request go out naming the premium recipe item.
        Bookmark_button bookmark = host.all(Bookmark_button.class).get(0);
        long now = android.os.SystemClock.uptimeMillis();
        bookmark.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        bookmark.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        host.settle();
        assertTrue(backend.requests("addBookmark").get(0).contains("item=premium_recipe&item_id=401"));
    }

    @Test
    public void aCouponIsSavedOnceAndVerifiedWithItsCode() throws Exception {
        section("優惠券");
        host.tap("20% off dinner");
        host.tap("Get this coupon");
        // The stored coupon's quota reads 9 once it has been taken.
        assertEquals("9", backend.server.data.list("coupons").get(0).get("quota"));
        // saving twice is refused
        APIRequest_Manager again = new APIRequest_Manager();
        // Sent straight to the API with the signed-in user's password, bypassing the UI.
        Map<String, Object> refused = again.execute("GET", "http://api.recipeapp.example/api/v/.json?target=save_my_coupon&coupon_id=1&user_id=1&password="
                + ddc.get_password()).get();
        assertEquals("Invalid: Coupon has already been saved before!", ((Map<?, ?>) refused.get("data")).get("error"));
        host.tap("Use Now");
        // A wrong code is refused. 2468 is then accepted and marks the saved coupon as used.
        host.all(EditText.class).get(0).setText("1111");
        host.tap("確認");
        assertTrue(host.texts().contains("驗證碼錯誤"));
        host.all(EditText.class).get(0).setText("2468");
        host.tap("確認");
        assertTrue(host.texts().contains("已確認"));
        assertEquals("1", backend.server.data.list("my_coupons").get(0).get("used"));
    }

    @Test
    public void myCouponsListTheSavedOnesASwipeRemovesOneAndAnExpiredOneCannotBeTaken() throws Exception {
        // Copied into a LinkedHashMap so the seeded entry is mutable, and added before the screen
        // opens so My Coupons has a row to show.
        Map<String, Object> saved = new java.util.LinkedHashMap<String, Object>(Map.of("user_id", "1", "coupon_id", "1", "code", "C1-1", "used", "0"));
        backend.server.data.list("my_coupons").add(saved);
        section("優惠券");
        host.tap("我的優惠");
        assertTrue(backend.requests("list_my_coupon").size() > 0);
        assertTrue(host.content().contains("20% off dinner"));
        // a swipe across the coupon's row removes it
        ListView mine = host.all(ListView.class).stream().filter(l -> host.textsOf(l).contains("20% off dinner")).findFirst().get();
        android.view.View row = mine.getChildAt(1);
        // The swipe aims at the vertical middle of row 1.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        mine.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moves every 40 px from x = 40 to 10 px short of the right edge, each event stamped later
        // than the last, then lifts there; a swipe that long across the row removes it.
        for (int x = 40; x <= mine.getWidth() - 10; x += 40) {
            mine.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + x, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        mine.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 500, android.view.MotionEvent.ACTION_UP, mine.getWidth() - 10, y, 0));
        host.settle();
        assertTrue(backend.requests("remove_my_coupon").get(0).contains("coupon_id=1"));
        // The removal reaches the server by coupon id and empties the saved list.
        assertTrue(backend.server.data.list("my_coupons").isEmpty());
        host.tap("所有優惠");
        host.tap("Free dessert");
        // scrollLists brings later list content into view before checking for the expired label.
        host.scrollLists();
        assertTrue(host.content().contains("Expired"));
    }

    @Test
    public void aCashCouponsPageShowsItsCode() throws Exception {
        section("優惠券");
        host.tap("HK$50 cash coupon");
        // The cash coupon's page is fetched by promotion id and shows its title and expiry line.
        assertTrue(backend.requests("promotion_detail").get(0).contains("promotion_id=601"));
        assertTrue(host.content().containsAll(List.of("HK$50 cash coupon", "到期日：2027-03-31")));
    }
}
