package air.cn.daydaycook.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.etsy.android.grid.HeaderViewListAdapter;
import com.etsy.android.grid.StaggeredGridView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the part of the Android host for the app under Robolectric: it launches activities the
 * app starts, runs services the app starts, and lets the main looper run and the window draw (half a second of frames at
 * a time) until nothing is left.
 */
public class AppHost {

    private ActivityController<? extends Activity> current;

    public AppHost() {
        Robolectric.setupContentProvider(PictureStore.class, "media");
    }

    /** The phone's picture store (MediaStore): pictures saved to it, and picked from it. */
    public static class PictureStore extends ContentProvider {
        static final List<File> pictures = new ArrayList<File>();

        /** A picture already on the phone: its content Uri. */
        public static Uri add(File picture) {
            pictures.add(picture);
            return Uri.parse("content://media/external/images/media/" + (pictures.size() - 1));
        }

        private static File of(Uri uri) {
            return pictures.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{of(uri).getPath()});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            try {
                return add(File.createTempFile("picture", ".jpg"));
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(of(uri), ParcelFileDescriptor.parseMode(mode));
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }
    }
    /** The screens under the current one, top first. */
    private final java.util.ArrayDeque<ActivityController<? extends Activity>> below = new java.util.ArrayDeque<ActivityController<? extends Activity>>();
    /** The activities started, in order. */
    public final List<Intent> started = new ArrayList<Intent>();
    /** The intents the app sent to other apps, in order. */
    public final List<Intent> outside = new ArrayList<Intent>();

    /** Starts the manifest's launcher. */
    public Activity launch() throws Exception {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(main);
    }

    /** The home screen, as the launcher opens it on a later run. */
    public Activity home() throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), ddc_app_home_controller.class));
    }

    /** From home, the bottom bar's button with that id. */
    public Activity fromHome(String bottomButton) throws Exception {
        home();
        return tap(bottomButton);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        current = Robolectric.buildActivity(type, intent).setup();
        return settle();
    }

    /** Runs the main looper, the started services and the started activities until all is quiet. */
    @SuppressWarnings("unchecked")
    public Activity settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            dropRepeatedRegistrations();
            for (int frame = 0; frame < 10; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                draw();
                createSurfaces();
            }
            ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
            Intent service = application.getNextStartedService();
            if (service != null) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                dropRepeatedRegistrations();
                java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
                Robolectric.buildService(type, service).create().startCommand(0, 1);
                // the work a service hands to threads of its own ends before the host goes on
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (!before.contains(thread) && thread.getClass().getName().startsWith(type.getName())) {
                        thread.join(10000);
                    }
                }
                continue;
            }
            Intent next = shadowOf(current.get()).getNextStartedActivity();
            if (next == null) {
                next = application.getNextStartedActivity();
            }
            if (next != null && next.getComponent() == null) {
                // for another app (a picker, a browser, a share sheet): the test may answer it
                outside.add(next);
                continue;
            }
            if (next != null) {
                boolean finished = current.get().isFinishing();
                ActivityController<? extends Activity> previous = current;
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                System.out.println("host: start " + next.getComponent().getShortClassName());
                started.add(next);
                current = Robolectric.buildActivity(type, next).setup();
                if (finished) {
                    previous.pause().stop().destroy();
                } else {
                    previous.pause().stop();
                    below.push(previous);
                }
                continue;
            }
            if (current.get().isFinishing() && !below.isEmpty()) {
                // back to the screen below, as the system does when the top one finishes
                current.pause().stop().destroy();
                current = below.pop();
                current.restart().start().resume();
                continue;
            }
            // work the app put off a little (a delayed post) is waited for, a few times over
            Duration due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            if (round < 5 && !due.isZero() && due.toMillis() - SystemClock.uptimeMillis() < 1000) {
                continue;
            }
            return current.get();
        }
        return current.get();
    }

    /**
     * Android ignores a second registration of a receiver with the same filter; Robolectric keeps
     * both and delivers twice, so the host drops the repeats.
     */
    private static void dropRepeatedRegistrations() {
        Object instrumentation = Shadow.extract(InstrumentationRegistry.getInstrumentation());
        List<ShadowApplication.Wrapper> receivers = ReflectionHelpers.getField(instrumentation, "registeredReceivers");
        for (int i = receivers.size() - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                if (receivers.get(j).broadcastReceiver == receivers.get(i).broadcastReceiver
                        && actions(receivers.get(j).intentFilter).equals(actions(receivers.get(i).intentFilter))) {
                    receivers.remove(i);
                    break;
                }
            }
        }
    }

    private static List<String> actions(IntentFilter filter) {
        List<String> actions = new ArrayList<String>();
        for (int i = 0; i < filter.countActions(); i++) {
            actions.add(filter.getAction(i));
        }
        return actions;
    }

    /** Draws a frame, as a display would: scrolls and animations move on when views draw. */
    private Bitmap draw() {
        View root = activity().getWindow().getDecorView().getRootView();
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        frame.eraseColor(0);
        root.draw(new Canvas(frame));
        return frame;
    }

    /** The SurfaceViews whose surface the display has made. */
    private final java.util.Set<SurfaceView> surfaces = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<SurfaceView, Boolean>());

    /** A shown SurfaceView gets its surface, as from a phone's display: its holder's callbacks hear it once. */
    private void createSurfaces() {
        for (SurfaceView view : all(SurfaceView.class)) {
            if (view.isShown() && surfaces.add(view)) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
            }
        }
    }

    /** The display's frame, drawn again each time. */
    private Bitmap frame;

    public Activity activity() {
        return current.get();
    }

    /**
     * Taps the shown view with the given id name (app or android package) or, when no view has
     * that id, the shown text (or content description): the nearest view that takes the tap. What shows in the window
     * comes first, then what a scroll would bring into it.
     */
    public Activity tap(String idOrText) throws Exception {
        View view = find(idOrText);
        if (view != null) {
            // a view named by its id is the one meant, even where another lies over it
            view.performClick();
            return settle();
        }
        for (boolean onScreenOnly : new boolean[]{true, false}) {
            for (View root : roots()) {
                if (view == null) {
                    view = text(root, idOrText, onScreenOnly);
                }
            }
        }
        if (view != null && onScreen(view) && view.getWidth() > 0) {
            return touch(view);
        }
        if (view != null && !(view.hasOnClickListeners())) {
            while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
                if (view.getParent() instanceof AdapterView) {
                    // an item of a list or grid: the list hears the tap
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    return settle();
                }
                view = (View) view.getParent();
            }
        }
        if (view == null && scrollLists()) {
            // not yet made by its list: scroll the lists to their ends and look again
            return tap(idOrText);
        }
        if (view == null) {
            throw new IllegalStateException("nothing shown as " + idOrText + " on " + activity().getClass().getSimpleName());
        }
        view.performClick();
        return settle();
    }

    /** Scrolls each shown list that is not at its end yet to its last item: whether one moved. */
    public boolean scrollLists() throws Exception {
        boolean moved = false;
        for (AbsListView list : all(AbsListView.class)) {
            int last = list.getCount() - 1;
            if (last > 0 && list.getLastVisiblePosition() < last) {
                list.setSelection(last);
                moved = true;
            }
        }
        if (moved) {
            settle();
        }
        return moved;
    }

    /** Types into the shown text field with the given id name (which takes the focus) and presses its keyboard action. */
    public Activity type(String idName, String text) throws Exception {
        TextView field = (TextView) find(idName);
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return settle();
    }

    private static View text(View view, String text, boolean onScreenOnly) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        boolean named = view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view.getContentDescription() != null && text.contentEquals(view.getContentDescription());
        if (named && (!onScreenOnly || onScreen(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), text, onScreenOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown views of a type, in layout order. */
    public <T extends View> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (View root : roots()) {
            all(root, type, found);
        }
        return found;
    }

    private static <T extends View> void all(View view, Class<T> type, List<T> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    public View find(String idName) {
        Activity activity = activity();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(idName, "id", "android");
        }
        if (id == 0) {
            return null;
        }
        for (boolean onScreenOnly : new boolean[]{true, false}) {
            for (View root : roots()) {
                View found = shown(root, id, onScreenOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The windows shown: the dialogs that show, latest first, then the activity's. */
    public List<View> roots() {
        List<View> roots = new ArrayList<View>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        roots.add(activity().getWindow().getDecorView());
        return roots;
    }

    /** A shown view with that id: in the window, or (onScreenOnly false) where a scroll brings it. */
    private static View shown(View view, int id, boolean onScreenOnly) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id && (!onScreenOnly || onScreen(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id, onScreenOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Laid out views must show some part inside the window (pages beside a ViewPager's don't). */
    private static boolean onScreen(View view) {
        return view.getWidth() == 0 || view.getGlobalVisibleRect(new Rect());
    }

    /** The texts of the shown TextViews (buttons included), in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<String>();
        for (View root : roots()) {
            collect(root, texts, true);
        }
        return texts;
    }

    /** The same, with those a scroll would bring into the window. */
    public List<String> content() {
        List<String> texts = new ArrayList<String>();
        for (View root : roots()) {
            collect(root, texts, false);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts, boolean onScreenOnly) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && (!onScreenOnly || onScreen(view))) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, onScreenOnly);
            }
        }
    }

    /** The titles the shown staggered grid's adapter holds (the last grid shown). */
    public List<String> grid() {
        List<StaggeredGridView> grids = all(StaggeredGridView.class);
        ListAdapter adapter = grids.get(grids.size() - 1).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return new ArrayList<String>(ReflectionHelpers.<List<String>>getField(adapter, "title"));
    }

    /** Drags the first grid shown up by its height, as a finger would. */
    public Activity scrollGrid() throws Exception {
        StaggeredGridView grid = all(StaggeredGridView.class).get(0);
        long start = SystemClock.uptimeMillis();
        int x = grid.getWidth() / 2;
        int from = grid.getHeight() - 10;
        grid.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int step = 1; step <= 10; step++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, x, from - step * from / 10f, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(start, start + 200, MotionEvent.ACTION_UP, x, 0, 0));
        return settle();
    }

    /** The texts inside a view. */
    public List<String> textsOf(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts, false);
        return texts;
    }

    /** Work on other threads (an image loading, say) is given real time: waits until the condition holds, 5 s at most. */
    public Activity await(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            settle();
        }
        return settle();
    }

    /** The user comes back to the app (from another app): the screen pauses and resumes. */
    public Activity comeBack() throws Exception {
        current.pause().resume();
        return settle();
    }

    /** Another app's answer to the last intent the app sent out for a result. */
    public Activity answer(Intent data) throws Exception {
        shadowOf(activity()).receiveResult(outside.get(outside.size() - 1), Activity.RESULT_OK, data);
        return settle();
    }

    /** A finger on the middle of a view: the window sends it to whatever lies on top there. */
    public Activity touch(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
        return settle();
    }

    /** Taps a view the test holds. */
    public Activity click(View view) throws Exception {
        view.performClick();
        return settle();
    }

    /** Draws the whole window into a PNG file. */
    public File screenshot(String name) throws IOException {
        Bitmap bitmap = draw();
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static ComponentName component(Class<?> type) {
        return new ComponentName(RuntimeEnvironment.getApplication(), type);
    }
}
