// Stand-in for the flip view library's FlipView (not served anywhere reachable; the app also calls members
// the published one lacks): only the members the app calls. It shows one page of its ListAdapter at a time
// and follows the adapter's changes; a vertical swipe up flips to the next page, down to the previous one,
// and a pull down past the first page asks for a refresh.
package se.emilsjolander.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {

    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, long id);
    }

    public interface OnOverFlipListener {
        void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance,
                        float flipDistancePerPage);
    }

    public interface OnReFreshFlipListener {
        void onReFresh();
    }

    private final int touchSlop;
    private ListAdapter adapter;
    private int currentPage;
    private OverFlipMode overFlipMode = OverFlipMode.GLOW;
    private OnFlipListener onFlipListener;
    private OnOverFlipListener onOverFlipListener;
    private OnReFreshFlipListener reFreshFlipListener;
    private float downX;
    private float downY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage(Math.min(currentPage, Math.max(adapter.getCount() - 1, 0)));
        }

        @Override
        public void onInvalidated() {
            showPage(0);
        }
    };

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Whether the next page's edge peeks below the current one; this stand-in shows one page only. */
    public void peakNext(boolean peak) {
    }

    /**
     * Here the mode only reaches the OnOverFlipListener and nothing draws a glow or rubber band,
     * unlike the library, which paints the chosen effect.
     */
    public void setOverFlipMode(OverFlipMode mode) {
        overFlipMode = mode;
    }

    public void setOnFlipListener(OnFlipListener listener) {
        onFlipListener = listener;
    }

    public void setOnOverFlipListener(OnOverFlipListener listener) {
        onOverFlipListener = listener;
    }

    public void setFreshFlipListener(OnReFreshFlipListener listener) {
        reFreshFlipListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        showPage(0);
    }

    private void showPage(int page) {
        currentPage = page;
        removeAllViews();
        if (adapter != null && page < adapter.getCount()) {
            // The page is swapped in at once with no view to reuse, unlike the library, which
            // recycles page views and animates the fold.
            addView(adapter.getView(page, null, this), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void flipTo(int page) {
        showPage(page);
        if (onFlipListener != null) {
            onFlipListener.onFlippedToPage(this, page, adapter.getItemId(page));
        }
    }

    private void overFlip(boolean previous, float distance) {
        if (onOverFlipListener != null) {
            // This is reported once on release with the whole drag, where the library reports the
            // over-flip while the finger moves.
            onOverFlipListener.onOverFlip(this, overFlipMode, previous, distance, getHeight());
        }
        if (previous && reFreshFlipListener != null) {
            reFreshFlipListener.onReFresh();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                dragging = false;
                // Only the finished swipe counts here, with no page following the finger and no
                // fling speed, unlike the library.
                if (adapter == null || Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(ev.getX() - downX)) {
                    break;
                }
                if (dy < 0) {
                    if (currentPage + 1 < adapter.getCount()) {
                        flipTo(currentPage + 1);
                    } else {
                        overFlip(false, -dy);
                    }
                } else {
                    if (currentPage > 0) {
                        flipTo(currentPage - 1);
                    } else {
                        overFlip(true, dy);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }
}
