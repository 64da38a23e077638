// Stand-in for the pull-to-refresh library's PullToRefreshBase (the served 2.1.1 apklib's setRefreshing never
// calls the listener, and the screens' first loads rely on it): only the members the app calls. A frame around
// the refreshable view: a drag down that starts at its start, or up that starts at its end, asks the listener
// to refresh as the Mode allows.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private boolean scrollingWhileRefreshing;
    private float downY;
    private boolean downAtStart;
    private boolean downAtEnd;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its first content, so a drag down pulls. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the view shows its last content, so a drag up pulls. */
    protected abstract boolean isReadyForPullEnd();

    /** Shows or hides the refresh indicator at the start. */
    protected abstract void showRefreshing(boolean show, boolean scrollToIt);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshing = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the refresh (scrolled into sight when doScroll) and asks the listener to pull down. */
    public void setRefreshing(boolean doScroll) {
        startRefresh(true, doScroll);
    }

    public void onRefreshComplete() {
        refreshing = false;
        showRefreshing(false, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (refreshing && !scrollingWhileRefreshing) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downAtStart = isReadyForPullStart();
                downAtEnd = isReadyForPullEnd();
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (!refreshing && dy > touchSlop && downAtStart && mode.allowsStart()) {
                    startRefresh(true, false);
                } else if (!refreshing && -dy > touchSlop && downAtEnd && mode.allowsEnd()) {
                    startRefresh(false, false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startRefresh(boolean fromStart, boolean doScroll) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (fromStart) {
            showRefreshing(true, doScroll);
        }
        if (listener != null) {
            if (fromStart) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }
}
