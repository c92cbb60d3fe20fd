package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import air.cn.daydaycook.mobile.hybrid.VideoActivity;
import air.cn.daydaycook.mobile.hybrid.VideoPlayButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {

    @Rule
    public final Backend backend = new Backend();
    private final AppHost host = new AppHost();

    /** The user amy of the data file, signed in. */
    static void signIn() {
        DayDayCook ddc = (DayDayCook) RuntimeEnvironment.getApplication();
        ddc.set_userID("1");
        ddc.set_userName("amy");
        ddc.set_password(MD5_generator.getMD5("cook123"));
        ddc.isLoginSuccess(true);
    }

    private ddc_app_recipe_controller recipes() throws Exception {
        // The cast fails with ClassCastException if the bottom-bar tap lands on a different
        // screen.
        return (ddc_app_recipe_controller) host.fromHome("Button_Recipes");
    }

    /**
     * Unlike host.textsOf, this includes views of any visibility, trims each text and drops the
     * empty ones. A TextView holding only spaces therefore adds nothing.
     */
    private static List<String> texts(View block) {
        List<String> texts = new ArrayList<String>();
        if (block instanceof TextView) {
            texts.add(((TextView) block).getText().toString().trim());
        } else if (block instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) block).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) block).getChildAt(i)));
            }
        }
        texts.removeIf(String::isEmpty);
        return texts;
    }

    @Test
    public void aRecipePageShowsWhatTheDataFileHolds() throws Exception {
        recipes().switch_to_individual_recipe("101");
        // switch_to_individual_recipe is called outside the host, so the page's loading only runs
        // once settle turns the main looper.
        host.settle();
        // content() rather than texts(): the page is taller than the 640dp-high window used by
        // AppStart's config, and content() also counts what lies below the fold.
        List<String> shown = host.content();
        assertTrue(shown.toString(), shown.containsAll(List.of("Egg Tart", "120 瀏覽", "8 收藏", "0 評論")));
        // Row 0 of the table holds the labels and row 1 the values, in the same column order.
        mTable___indRecipe_2row table = host.all(mTable___indRecipe_2row.class).get(0);
        assertEquals(List.of("難度", "味道", "技巧", "所需時間"), texts(table.getChildAt(0)));
        assertEquals(List.of("Easy", "Sweet", "Baking", "45 mins"), texts(table.getChildAt(1)));
        assertEquals(List.of("6 egg tart shells\n\n3 eggs\n\n150 ml milk\n\n60 g sugar"),
                texts(host.find("recipe_individual_recipe_ingredients")));
        assertEquals(List.of("Whisk the eggs, milk and sugar, then strain.", "1", "Pour the custard into the shells.",
                "2", "Bake at 200°C for 20 minutes."), texts(host.find("recipe_individual_recipe_directions")));
        assertEquals(List.of("Strain the custard twice for a smooth top."), texts(host.find("recipe_individual_recipe_tips")));
    }

    @Test
    public void blocksOfEachKindAndMissingOnes() throws Exception {
        ddc_app_recipe_controller screen = recipes();
        screen.switch_to_individual_recipe("102");
        host.settle();
        // two_image: one numbered step a picture
        assertEquals(List.of("1", "Lay ginger on the fish.", "2", "Steam for 10 minutes."),
                texts(host.find("recipe_individual_recipe_directions")));
        screen.switch_to_individual_recipe("103");
        host.settle();
        // find returns null both when no view has the id and when that view is not VISIBLE, so
        // this holds either way for a recipe without tips.
        assertEquals(null, host.find("recipe_individual_recipe_tips_title"));
        screen.switch_to_individual_recipe("106");
        host.settle();
        // no blocks at all: the brief stands in the tips block
        assertEquals(List.of("A sweet soup of red beans and dried tangerine peel."),
                texts(host.find("recipe_individual_recipe_tips")));
    }

    @Test
    public void memberRecipeAndGalleryPagesShowTheirPosters() throws Exception {
        ddc_app_recipe_controller screen = recipes();
        screen.switch_to_individual_member_recipe("201");
        host.settle();
        // One controller shows every kind of page; each switch is followed by a settle before
        // reading.
        assertTrue(host.content().containsAll(List.of("Grandma's Congee", "amy", "Easy", "60")));
        screen.switch_to_gallery_inner("251");
        host.settle();
        assertTrue(host.content().containsAll(List.of("My first egg tarts", "amy", "Baked on Sunday morning.")));
    }

    @Test
    public void theCoverOfARecipeVideoPlaysIt() throws Exception {
        recipes().switch_to_individual_recipe("102");
        host.settle();
        Activity screen = host.activity();
        // performClick goes straight to the button, not through the host, so the started intent is
        // still queued; a settle would have consumed it and launched VideoActivity. The intent is
        // therefore read before any settle.
        host.all(VideoPlayButton.class).get(0).performClick();
        Intent play = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=steamfish03", play.getStringExtra("VideoActivitySourceCode"));
    }

    @Test
    public void aVideoPageShowsTheVideoAndItsCoverPlaysIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ddc_app_video_controller.class);
        intent.putExtra("ShiftID", "301");
        intent.putExtra("ShiftType", "video");
        intent.putExtra("ShiftName", "How to Fold Dumplings");
        // host.start settles, so the page has loaded before content() reads it.
        Activity screen = host.start(intent);
        assertTrue(host.content().containsAll(List.of("How to Fold Dumplings", "300 瀏覽", "20 收藏")));
        host.all(VideoPlayButton.class).get(0).performClick();
        Intent play = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("https://www.youtube.com/watch?v=dumplings01", play.getStringExtra("VideoActivitySourceCode"));
    }

    private static Activity video(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra("VideoActivitySourceCode", path);
        // Built outside the host so that nothing consumes what the activity starts, and the view
        // it sets up can be inspected as it is.
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    private static String page(Activity activity) {
        // Assumes the layout content → container → player; any other nesting throws
        // ClassCastException or NullPointerException.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void videoActivityPlaysKnownHostsAndTellsOfOthers() {
        assertTrue(page(video("https://www.youtube.com/watch?v=dumplings01")).contains("https://www.youtube.com/embed/dumplings01"));
        // contains rather than equals: only part of each expected embed URL is pinned.
        assertTrue(page(video("http://v.youku.com/v_show/id_XMTEzODY4MDQxMg==.html")).contains("player.youku.com/embed/XMTEzODY4MDQx"));
        assertTrue(page(video("http://www.tudou.com/programs/view/abc123/")).contains("tudou.com/programs/view/html5embed.action"));
        // A direct file URL gets a native VideoView pointed at that URL instead of an HTML page.
        Activity own = video("http://video.daydaycook.example/knife_skills.mp4");
        View player = ((ViewGroup) ((ViewGroup) own.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(player instanceof VideoView);
        assertEquals("http://video.daydaycook.example/knife_skills.mp4", shadowOf((VideoView) player).getVideoURIString());
        assertTrue(page(video("http://videos.elsewhere.example/clip")).contains("Video not found"));
    }

    private void comment(String text) throws Exception {
        EditText box = (EditText) host.find("comment_box");
        // The text is set straight into the field rather than through host.type, which would also
        // fire an editor action.
        box.setText(text);
        host.tap("comment_send_button");
    }

    @Test
    public void aSignedInUserPostsACommentAndSeesItAGuestCannot() throws Exception {
        ddc_app_recipe_controller screen = recipes();
        screen.switch_to_individual_recipe("104");
        host.settle();
        // An empty comment neither disables the box nor triggers any send.
        comment("");
        assertTrue(host.find("comment_box").isEnabled());
        // As a guest, no post_comment request reaches the server and no review appears.
        comment("Too sweet for me");
        assertTrue(backend.requests("post_comment").isEmpty());
        assertTrue(texts(host.find("recipe_individual_reviews")).isEmpty());
        // the unsent text stays in the box, to be sent after signing in
        assertTrue(host.find("comment_box").isEnabled());

        signIn();
        // The & and % must survive the trip to the backend and back to appear unchanged in the
        // reviews.
        comment("Lovely broth & 100% worth it");
        assertTrue(texts(host.find("recipe_individual_reviews")).containsAll(List.of("amy", "Lovely broth & 100% worth it")));
        comment("Made it twice");
        List<String> shown = texts(host.find("recipe_individual_reviews"));
        // The newer comment is listed above the older one.
        assertTrue(shown.indexOf("Made it twice") < shown.indexOf("Lovely broth & 100% worth it"));
    }

    /**
     * A dispatched touch goes through the view's own touch handling, which respects a
     * non-clickable state; performClick would call the listener regardless. The point (5, 5) lies
     * inside any view at least that large.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private int icon(Bookmark_button button) {
        // Robolectric's shadow records which drawable resource the icon was made from, so the
        // state is read without comparing bitmaps.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aSignedInUserBookmarksAndUnbookmarksAGuestCannot() throws Exception {
        ddc_app_recipe_controller screen = recipes();
        screen.switch_to_individual_recipe("103");
        host.settle();
        Bookmark_button guest = host.all(Bookmark_button.class).get(0);
        assertEquals(R.drawable.bookmark_icon_dark, icon(guest));
        assertFalse(guest.isClickable());
        // Touching a non-clickable button leaves its dark icon unchanged.
        touch(guest);
        host.settle();
        assertEquals(R.drawable.bookmark_icon_dark, icon(guest));

        signIn();
        // Signing in only takes effect on a page loaded afterwards, hence the fresh switch.
        screen.switch_to_individual_recipe("102");
        host.settle();
        Bookmark_button button = host.all(Bookmark_button.class).get(0);
        assertEquals(R.drawable.bookmark_icon, icon(button));
        touch(button);
        host.settle();
        assertEquals(R.drawable.bookmark_icon_red, icon(button));
        // The newest entry in the server log is the addBookmark request, made for amy.
        assertTrue(backend.server.log.get(backend.server.log.size() - 1).contains("target=addBookmark&u=amy"));
        // Leaving the page and coming back reloads it from the server. The count and the red icon
        // that follow come from the server's state, not from what the button remembered.
        screen.switch_to_individual_recipe("103");
        host.settle();
        screen.switch_to_individual_recipe("102");
        host.settle();
        assertTrue(host.content().contains("6 收藏"));
        button = host.all(Bookmark_button.class).get(0);
        assertEquals(R.drawable.bookmark_icon_red, icon(button));
        touch(button);
        host.settle();
        assertEquals(R.drawable.bookmark_icon, icon(button));
        // Removing the bookmark clears it from the server's data, not just from the icon.
        assertTrue(backend.server.data.list("bookmarks").isEmpty());
    }
}
