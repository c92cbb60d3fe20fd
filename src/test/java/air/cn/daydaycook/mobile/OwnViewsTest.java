/*
 * Exercises several of the app's own views and one bitmap helper directly, inside a single
 * Robolectric activity rather than through a screen. Views are sized by layout, which measures and
 * lays out with exact specs so child positions can be asserted, and are driven by touch, which
 * feeds synthetic MotionEvents straight into a view's dispatchTouchEvent. Results that arrive
 * through posted callbacks are flushed by idling the main looper before asserting. The last test
 * works on a bitmap alone and checks the thumbnail helper's size bound and how it handles null.
 */
package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import air.cn.daydaycook.mobile.weixin_community.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class OwnViewsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own set-up
     * activity and no view state carries over.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * EXACTLY specs force the view to width by height whatever it would prefer; measure must come
     * before layout, because layout places children by their measured sizes.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Down time and event time are both now. The returned flag says whether the view or one of its
     * children consumed the event.
     */
    private static boolean touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        return view.dispatchTouchEvent(event);
    }

    @Test
    public void countBarsShowWholeNumbersWithLabels() {
        ((DayDayCook) activity.getApplicationContext()).set_global_language("en");
        // Counts arrive as strings such as "12.0". The assertions show they are shown as whole
        // numbers with the English label added, because the language was set to en just above.
        ViewGroup bar = new view_cmmt_and_bookmark_icon_bar(activity, "12.0", "3", "7.0");
        assertEquals("12 views", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals("3 bookmarks", ((TextView) bar.getChildAt(1)).getText().toString());
        assertEquals("7 comments", ((TextView) bar.getChildAt(2)).getText().toString());

        // display_row_horizontal_LPic_RInfo sets weight and height on the LayoutParams it finds
        view_and_bookmark_icon_bar two = new view_and_bookmark_icon_bar(activity, "x", null);
        // A null second count still gives two children, and the non-numeric "x" is shown as given.
        assertEquals(2, two.getChildCount());
        assertEquals("x views", ((TextView) two.getChildAt(0)).getText().toString());
        assertTrue(two.getLayoutParams() instanceof LinearLayout.LayoutParams);
    }

    @Test
    public void decorativeTextBoxColoursTheColonsOnly() {
        // Children 0 and 2 are the decorations around the title, and child 1 wraps the title text;
        // only the outer two take the decorative colour.
        Decorative_text_box box = new Decorative_text_box(activity, "Chef Recipes");
        box.set_decorative_color(0xfff9b936);
        assertEquals(0xfff9b936, ((TextView) box.getChildAt(0)).getCurrentTextColor());
        assertEquals(0xfff9b936, ((TextView) box.getChildAt(2)).getCurrentTextColor());
        TextView title = (TextView) ((ViewGroup) box.getChildAt(1)).getChildAt(0);
        assertEquals("Chef Recipes", title.getText().toString());
        assertTrue(title.getCurrentTextColor() != 0xfff9b936);
    }

    @Test
    public void horizontalListLaysItemsSideBySideAndReportsTheTappedOne() {
        HorizontalListView list = new HorizontalListView(activity, null);
        List<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c", "d"));
        // getView always inflates a new row at a fixed 100 px width and full height, so item i
        // starts at 100 * i.
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, null, parent);
                view.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }
        });
        // A one-element array lets the lambda record the position, since a lambda may only capture
        // effectively final locals; -1 means no tap has happened yet.
        final int[] tapped = {-1};
        list.setOnItemClickListener((parent, view, position, id) -> tapped[0] = position);
        // At 250 px wide, items 0 to 2 sit at 0, 100 and 200, and item 3 at 300 lies past the
        // edge, yet all four are children.
        layout(list, 250, 80);
        assertEquals(4, list.getChildCount());
        assertEquals(100, list.getChildAt(1).getLeft());
        assertEquals(80, list.getChildAt(1).getHeight());

        // x = 150 falls inside item 1 (100 to 200), so the tap must report position 1.
        touch(list, MotionEvent.ACTION_DOWN, 150, 40);
        touch(list, MotionEvent.ACTION_UP, 150, 40);
        // A second of idling runs whatever the list posted to report the click, including delayed
        // runnables.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, tapped[0]);

        // a drag scrolls, no further than the last item's end
        touch(list, MotionEvent.ACTION_DOWN, 200, 40);
        touch(list, MotionEvent.ACTION_MOVE, 100, 40);
        touch(list, MotionEvent.ACTION_MOVE, 0, 40);
        touch(list, MotionEvent.ACTION_MOVE, -300, 40);
        touch(list, MotionEvent.ACTION_UP, -300, 40);
        // Laying out again applies the scroll to the children. Four 100 px items in 250 px allow
        // at most 400 - 250 = 150 px of scroll, so the 500 px drag from 200 to -300 stops with
        // item 0 at -150.
        layout(list, 250, 80);
        assertEquals(-150, list.getChildAt(0).getLeft());
    }

    @Test
    public void swipeDismissesOnlyLongSwipesOfDismissableRows() {
        // This is a plain ListView with two rows, and the callbacks below allow only row 1 to be
        // dismissed.
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("keep", "coupon")));
        // Each dismissal's position array is kept, so the test can count dismissals and see which
        // rows went.
        final List<int[]> dismissed = new ArrayList<int[]>();
        list.setOnTouchListener(new SwipeDismissListViewTouchListener(list, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            public boolean canDismiss(int position) {
                return position == 1;
            }

            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                dismissed.add(reverseSortedPositions);
            }
        }));
        layout(list, 300, 400);
        // Aiming 5 px below row 1's top makes the touches land on that row.
        float rowY = list.getChildAt(1).getTop() + 5;

        // Each pair is (row, distance), with row 0 touched at y = 5 and row 1 at rowY. A 50 px
        // swipe on row 0, a 50 px swipe on row 1 and a 250 px swipe on the non-dismissable row 0
        // must all leave everything in place.
        for (float[] swipe : new float[][]{{0, 50}, {1, 50}, {0, 250}}) {
            float y = swipe[0] == 0 ? 5 : rowY;
            touch(list, MotionEvent.ACTION_DOWN, 10, y);
            touch(list, MotionEvent.ACTION_MOVE, 10 + swipe[1] / 2, y);
            touch(list, MotionEvent.ACTION_MOVE, 10 + swipe[1], y);
            touch(list, MotionEvent.ACTION_UP, 10 + swipe[1], y);
        }
        assertTrue(dismissed.isEmpty());

        // A 240 px swipe (10 to 250) across most of the 300 px width on the dismissable row
        // removes it.
        touch(list, MotionEvent.ACTION_DOWN, 10, rowY);
        touch(list, MotionEvent.ACTION_MOVE, 100, rowY);
        touch(list, MotionEvent.ACTION_MOVE, 250, rowY);
        touch(list, MotionEvent.ACTION_UP, 250, rowY);
        assertEquals(1, dismissed.size());
        // The positions come reverse sorted, and with one row that is just {1}.
        assertArrayEquals(new int[]{1}, dismissed.get(0));
        // Once dismissed, the row is back at no horizontal offset.
        assertEquals(0f, list.getChildAt(1).getTranslationX(), 0f);
    }

    @Test
    public void weixinThumbnailsStayUnderTheLimitAndLeaveThePicture() {
        // A seeded random colour on every third pixel of a 1200x900 bitmap makes it hard to
        // compress, so the helper must shrink it to fit; seed 1 keeps the content the same on each
        // run.
        Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int x = 0; x < 1200; x += 3) {
            for (int y = 0; y < 900; y += 3) {
                photo.setPixel(x, y, random.nextInt());
            }
        }
        byte[] thumb = Utility.bmpToByteArray2(photo);
        // The thumbnail must be non-empty and at most 32 * 1024 = 32768 bytes.
        assertTrue(thumb.length > 0 && thumb.length <= 32 * 1024);
        // The caller's bitmap must stay usable after the call, and null in gives null out.
        assertFalse(photo.isRecycled());
        assertNull(Utility.bmpToByteArray2(null));
    }
}
