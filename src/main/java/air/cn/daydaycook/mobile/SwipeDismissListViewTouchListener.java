/*
 * Follows one touch sequence at a time. ACTION_DOWN picks the row under the finger if canDismiss
 * allows it, ACTION_MOVE starts a swipe once past the touch slop and then slides and fades the
 * row, and ACTION_UP or ACTION_CANCEL snaps it back and, on a far enough UP, reports it. It
 * returns false until a swipe starts, so the list scrolls and clicks as usual.
 */
package air.cn.daydaycook.mobile;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Lets a list's rows be swiped sideways: a row dragged past a third of its width is dismissed
 * (the callbacks hear its position); a shorter drag puts it back. Rows that canDismiss refuses
 * don't move.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        /**
         * Receives a one-element array holding the swiped row's position.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int slop;
    private View row;
    private int position = ListView.INVALID_POSITION;
    private float downX;
    private boolean swiping;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        this.slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // pointToPosition gives an adapter position, while getChildAt needs an index among
                // visible rows, hence the subtraction below.
                position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                row = null;
                swiping = false;
                if (position != ListView.INVALID_POSITION && callbacks.canDismiss(position)) {
                    row = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    downX = event.getRawX();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (row == null) {
                    return false;
                }
                float deltaX = event.getRawX() - downX;
                if (!swiping && Math.abs(deltaX) > slop) {
                    swiping = true;
                    // Once swiping, the list is told not to intercept, so it does not turn the
                    // gesture into a vertical scroll.
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    row.setTranslationX(deltaX);
                    // Example: a 300-px row dragged 150 px gets alpha 0.5. The max(1, …) guards a
                    // row that has no width yet.
                    row.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / Math.max(1, row.getWidth())));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (row == null) {
                    return false;
                }
                // CANCEL never dismisses. For a 300-px row, the drag must exceed 100 px.
                boolean dismiss = swiping && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getRawX() - downX) > row.getWidth() / 3f;
                // The row is restored before onDismiss runs, so removing it is left to the
                // callbacks.
                row.setTranslationX(0);
                row.setAlpha(1f);
                row = null;
                if (dismiss) {
                    callbacks.onDismiss(listView, new int[]{position});
                }
                boolean wasSwiping = swiping;
                swiping = false;
                // Returns true only when the gesture swiped, so that UP is consumed rather than
                // treated as a row click.
                return wasSwiping;
            default:
                return false;
        }
    }
}
