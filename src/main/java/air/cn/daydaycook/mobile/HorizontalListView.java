/*
 * Keeps one horizontal scroll offset and turns it into child positions in onLayout. Touches go
 * first to the children, then to a GestureDetector whose scroll and fling handlers change offset
 * or start the OverScroller and request a layout. onLayout rebuilds children from the adapter only
 * when dataChanged is set, clamps offset to [0, maxOffset], places children left to right, and
 * recomputes maxOffset. While a fling runs, each layout posts another one, so the fling advances
 * once per pass.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A list that lays its adapter's views side by side, scrolls and flings sideways, and reports a
 * tap on an item to its OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels scrolled from the first item; gesture handlers may push it out of range, and onLayout
     * clamps it.
     */
    private int offset = 0;
    /**
     * Set by the previous layout, so right after a data change the fling and the clamp use the old
     * content width until the next pass.
     */
    private int maxOffset = 0;
    /**
     * Starts true so the first layout builds the children.
     */
    private boolean dataChanged = true;
    private final OverScroller scroller;
    private final GestureDetector gestures;
    /**
     * onChanged rebuilds the views and keeps the scroll position, after clamping; onInvalidated
     * also returns to the start.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            offset = 0;
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling where it is. Returning true is what makes the
                // detector report the following scroll and fling.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so offset grows and the
                // content slides left.
                offset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling is negative but must increase
                // offset. The fling is bounded by [0, maxOffset].
                scroller.fling(offset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect hit = new Rect();
                // Child hit rects and the event share this view's coordinates. Every adapter item
                // is a child, so the child index equals the adapter position.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hit);
                    if (hit.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        offset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector sees every event even when a child consumed it, so a drag that starts on a
        // clickable item still scrolls.
        return gestures.onTouchEvent(ev) || handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        if (dataChanged) {
            // the adapter's views are made again only when its data changed, not on a scroll
            removeAllViewsInLayout();
            // Every item gets a view at once, and convertView is always null, so views are not
            // recycled.
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items with no layout params wrap their width and fill the height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
            dataChanged = false;
        }
        // Moves the fling to its position for the current time, before clamping.
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrX();
        }
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        int width = right - left - getPaddingLeft() - getPaddingRight();
        // Example: maxOffset 50 and offset 80 give 50; offset -10 gives 0.
        offset = Math.max(0, Math.min(offset, maxOffset));
        int x = getPaddingLeft() - offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Measured against the padded area: a fixed size is exact, a MATCH_PARENT width takes
            // the full visible width, and WRAP_CONTENT is capped by it.
            child.measure(spec(params.width, width), spec(params.height, height));
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // x - (paddingLeft - offset) is the total item width, and the excess over the visible
        // width is what can be scrolled. Example: three 100-px items, no padding and a width of
        // 250 give maxOffset 50; items narrower than the view give 0.
        maxOffset = Math.max(0, x + offset - getPaddingLeft() - width);
        // Keeps the fling moving by asking for another layout after this one.
        if (!scroller.isFinished()) {
            post(new Runnable() {
                public void run() {
                    requestLayout();
                }
            });
        }
        invalidate();
    }

    private static int spec(int size, int available) {
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        if (size == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.AT_MOST);
    }
}
