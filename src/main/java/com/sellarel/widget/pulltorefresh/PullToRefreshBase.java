/*
 * Implements pull-to-refresh by scrolling the whole LinearLayout. The header and footer are hidden
 * behind negative padding, and scrollTo with a negative or positive y reveals one of them.
 * onInterceptTouchEvent decides from slop, direction and the subclass's readiness checks when a
 * drag begins, and records its direction in currentMode. onTouchEvent turns each move into
 * pullEvent and a release into REFRESHING or RESET. Every state change goes through setState,
 * which updates the loading layout, scrolls and notifies the pull event listener.
 */
package com.sellarel.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.sellarel.widget.R;

/**
 * A vertical frame around one refreshable view (a list, a recycler or a scroll view) with a loading
 * header above it and a loading footer below it. Pulling the content down at its top (or up at its
 * end) shows the header (footer); releasing it past the header's height starts a refresh:
 * the state turns REFRESHING, the refresh listeners are called once, and the view stays refreshing
 * until {@link #onRefreshComplete()} brings it back to RESET. Every change of state is reported to
 * the {@link OnPullEventListener} with the direction of the pull that led to it.
 * A refresh started by the code ({@link #setRefreshing}) calls no refresh listener and reports the
 * direction {@link Mode#MANUAL_REFRESH_ONLY}, so a listener that loads on RESET after a pull does
 * not load again after it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Finger travel is divided by this, so a 200 px pull scrolls the frame by 100 px.
     */
    static final float FRICTION = 2.0f;

    private T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;

    /**
     * The directions the user may pull; currentMode is the direction of the present or last pull.
     */
    private Mode mode = Mode.PULL_FROM_START;
    /**
     * Equal to mode after setMode, except that BOTH starts as PULL_FROM_START.
     */
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;

    /**
     * True from the moment a move passes the slop toward an allowed end until release or RESET.
     */
    private boolean isBeingDragged;
    /**
     * initialMotionY is the touch-down point that pull distances are measured from, and
     * lastMotionY the latest y; initialMotionX only serves to prefer vertical over horizontal
     * moves.
     */
    private float initialMotionY, lastMotionY, initialMotionX;

    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private OnPullEventListener<T> onPullEventListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        // Created inside the constructor, so a subclass's createRefreshableView runs before that
        // subclass's own field initializers and must not rely on them.
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 makes the content fill the frame, while the header and footer sit
        // outside it in the padding.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Hides the loading layouts that the default mode does not use.
        updateUIForMode();
    }

    /** Creates the view that is pulled. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the content is at its top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the content is at its end, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final State getState() {
        return state;
    }

    public final void setMode(Mode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            updateUIForMode();
        }
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        // Only one kind of refresh listener is kept; setting one clears the other.
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    /**
     * Each call returns a new proxy that changes both header and footer. New pull, release and
     * refreshing texts show from the next state change, since only the stored texts are replaced.
     */
    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                headerLayout.setLastUpdatedLabel(label);
                footerLayout.setLastUpdatedLabel(label);
            }

            @Override
            public void setPullLabel(CharSequence label) {
                headerLayout.pullLabel = label;
                footerLayout.pullLabel = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                headerLayout.refreshingLabel = label;
                footerLayout.refreshingLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                headerLayout.releaseLabel = label;
                footerLayout.releaseLabel = label;
            }
        };
    }

    /**
     * Shows the refreshing state from the code, scrolled to the header, or to the footer when the
     * mode shows no header.
     */
    public final void setRefreshing() {
        setRefreshing(true, true);
    }

    /**
     * Shows the refreshing state from the code; doScroll brings the loading layout into view when
     * showViewWhileRefreshing is set too. No refresh listener is called.
     */
    public final void setRefreshing(boolean doScroll, boolean showViewWhileRefreshing) {
        if (!isRefreshing()) {
            // Reported to the pull event listener as the direction; it is the MANUAL_REFRESHING
            // state that keeps onRefreshing from calling the refresh listeners.
            currentMode = Mode.MANUAL_REFRESH_ONLY;
            setState(State.MANUAL_REFRESHING, doScroll && showViewWhileRefreshing);
        }
    }

    /** Ends a refresh: the loading layouts are hidden and the state returns to RESET. */
    public final void onRefreshComplete() {
        // Does nothing unless a refresh is showing, so a second call has no effect.
        if (isRefreshing()) {
            setState(State.RESET, false);
        }
    }

    final void setState(State newState, boolean doScroll) {
        // Stored before the switch so that onRefreshing can tell REFRESHING from
        // MANUAL_REFRESHING.
        state = newState;
        switch (state) {
            case RESET:
                isBeingDragged = false;
                headerLayout.reset();
                footerLayout.reset();
                // Jumps back without animation, which hides both loading layouts again.
                scrollTo(0, 0);
                break;
            case PULL_TO_REFRESH:
                // The pull states only change the text of the layout on the pulled side.
                loadingLayoutFor(currentMode).pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                loadingLayoutFor(currentMode).releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                onRefreshing(doScroll);
                break;
            default:
                break;
        }
        if (onPullEventListener != null) {
            // Called after the layouts are updated, with currentMode as the direction.
            onPullEventListener.onPullEvent(this, state, currentMode);
        }
    }

    private void onRefreshing(boolean doScroll) {
        // The footer serves an end pull, and a manual refresh when the mode shows no header, as in
        // PULL_FROM_END or MANUAL_REFRESH_ONLY.
        if (currentMode == Mode.PULL_FROM_END || !mode.showHeaderLoadingLayout()) {
            footerLayout.refreshing();
            if (doScroll) {
                // A positive y scrolls the content up to reveal the footer below; the negative
                // headerSize in the other branch reveals the header above.
                scrollTo(0, footerSize());
            }
        } else {
            headerLayout.refreshing();
            if (doScroll) {
                scrollTo(0, -headerSize());
            }
        }
        // Only a user pull reaches REFRESHING; a manual refresh shows the spinner without calling
        // any listener.
        if (state == State.REFRESHING) {
            callRefreshListener();
        }
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            // OnRefreshListener2 picks its method from the pull direction; any other direction
            // calls nothing.
            if (currentMode == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private LoadingLayout loadingLayoutFor(Mode m) {
        return m == Mode.PULL_FROM_END ? footerLayout : headerLayout;
    }

    private int headerSize() {
        int h = headerLayout.getHeight();
        // Before the header is laid out its height is 0, and 48 dp is used as the threshold
        // instead.
        return h > 0 ? h : minPull();
    }

    private int footerSize() {
        int h = footerLayout.getHeight();
        return h > 0 ? h : minPull();
    }

    private int minPull() {
        return Math.round(48 * getResources().getDisplayMetrics().density);
    }

    private void updateUIForMode() {
        headerLayout.setVisibility(mode.showHeaderLoadingLayout() ? VISIBLE : GONE);
        footerLayout.setVisibility(mode.showFooterLoadingLayout() ? VISIBLE : GONE);
        // With BOTH the actual direction is set when a drag starts.
        currentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The header and footer lie outside the frame (negative padding) until they are pulled in.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // A header and a footer 96 px tall each give padding -96 on both sides, so the
        // LinearLayout places the header above and the footer below the visible area.
        int top = 0, bottom = 0;
        if (headerLayout.getVisibility() != GONE) {
            headerLayout.measure(widthMeasureSpec, spec);
            top = -headerLayout.getMeasuredHeight();
        }
        if (footerLayout.getVisibility() != GONE) {
            footerLayout.measure(widthMeasureSpec, spec);
            bottom = -footerLayout.getMeasuredHeight();
        }
        // setPadding is called only on a change, because it requests another layout.
        if (getPaddingTop() != top || getPaddingBottom() != bottom) {
            setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        // A finished gesture ends any drag and is never intercepted.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        // Once a drag is under way, every further event goes to onTouchEvent.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    initialMotionX = event.getX();
                    isBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRefreshing()) {
                    // While refreshing, moves are taken from the child, so the content cannot
                    // scroll.
                    return true;
                }
                if (isReadyForPull()) {
                    float y = event.getY();
                    float diff = y - lastMotionY;
                    float absDiff = Math.abs(diff);
                    // A drag needs more than touchSlop of vertical travel since the last recorded
                    // y, and more vertical travel than horizontal travel since touch-down.
                    if (absDiff > touchSlop && absDiff > Math.abs(event.getX() - initialMotionX)) {
                        // A downward move (diff of at least 1) at the top starts a start pull, and
                        // an upward move at the end starts an end pull. lastMotionY is reset but
                        // initialMotionY is kept, so the pull distance includes the slop.
                        if (mode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                            lastMotionY = y;
                            isBeingDragged = true;
                            currentMode = Mode.PULL_FROM_START;
                        } else if (mode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                            lastMotionY = y;
                            isBeingDragged = true;
                            currentMode = Mode.PULL_FROM_END;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child.
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        if (isRefreshing()) {
            // While refreshing every event is consumed and ignored.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Takes the down only when a pull could start, so touches on content that is at
                // neither end are not claimed.
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    initialMotionX = event.getX();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // Released past the loading layout's height: the refresh starts with the
                    // layout kept in view; otherwise the frame snaps back.
                    if (state == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING, true);
                    } else {
                        setState(State.RESET, false);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean isPullToRefreshEnabled() {
        return mode.permitsPullToRefresh();
    }

    private boolean isReadyForPull() {
        return (mode.showHeaderLoadingLayout() && isReadyForPullStart())
                || (mode.showFooterLoadingLayout() && isReadyForPullEnd());
    }

    private void pullEvent() {
        int scroll;
        int size;
        if (currentMode == Mode.PULL_FROM_END) {
            // Only travel toward the pulled end counts. For an end pull the finger must be above
            // its start point, giving a positive scroll; for a start pull it must be below, giving
            // a negative one. Moving back past the start point scrolls to 0.
            scroll = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
            size = footerSize();
        } else {
            scroll = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
            size = headerSize();
        }
        scrollTo(0, scroll);
        // With scroll 0 (the finger back at its start) the state does not change.
        if (scroll != 0) {
            // With a 96 px header, a 150 px pull scrolls 75 and enters PULL_TO_REFRESH, a 200 px
            // pull scrolls 100 > 96 and becomes RELEASE_TO_REFRESH, and going back under 96
            // returns to PULL_TO_REFRESH. RELEASE_TO_REFRESH is entered only from PULL_TO_REFRESH.
            if (state != State.PULL_TO_REFRESH && size >= Math.abs(scroll)) {
                setState(State.PULL_TO_REFRESH, false);
            } else if (state == State.PULL_TO_REFRESH && size < Math.abs(scroll)) {
                setState(State.RELEASE_TO_REFRESH, false);
            }
        }
    }

    /** What the view lets the user pull. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean permitsPullToRefresh() {
            // The user may drag only in these modes; MANUAL_REFRESH_ONLY allows refreshing through
            // setRefreshing alone.
            return this != DISABLED && this != MANUAL_REFRESH_ONLY;
        }

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            // MANUAL_REFRESH_ONLY shows the footer, which is where a manual refresh shows its
            // spinner in that mode.
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** The texts of the header and footer. */
    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);

        void setPullLabel(CharSequence label);

        void setRefreshingLabel(CharSequence label);

        void setReleaseLabel(CharSequence label);
    }

    /** The header or footer: a spinner, the state's text and the last-updated text. */
    static class LoadingLayout extends LinearLayout {
        final android.widget.ProgressBar progress;
        final android.widget.TextView label;
        final android.widget.TextView subLabel;
        /**
         * Texts shown by pullToRefresh, releaseToRefresh and refreshing; the proxy replaces them.
         */
        CharSequence pullLabel, releaseLabel, refreshingLabel;

        LoadingLayout(Context context, boolean header) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(android.view.Gravity.CENTER);
            int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            progress = new android.widget.ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            // INVISIBLE rather than GONE keeps the spinner's space, so the text does not shift
            // when the spinner appears.
            progress.setVisibility(INVISIBLE);
            addView(progress);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            label = new android.widget.TextView(context);
            subLabel = new android.widget.TextView(context);
            subLabel.setVisibility(GONE);
            texts.addView(label);
            texts.addView(subLabel);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = pad;
            addView(texts, lp);
            // The header and footer load different texts for the same states.
            pullLabel = context.getString(header ? R.string.widgets_ptr_pull_label : R.string.widgets_ptr_pull_up_label);
            releaseLabel = context.getString(header ? R.string.widgets_ptr_release_label : R.string.widgets_ptr_release_up_label);
            refreshingLabel = context.getString(header ? R.string.widgets_ptr_refreshing_label : R.string.widgets_ptr_loading_label);
            reset();
        }

        void setLastUpdatedLabel(CharSequence text) {
            subLabel.setText(text);
            // A null or empty label hides the second line.
            subLabel.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        }

        void reset() {
            progress.setVisibility(INVISIBLE);
            label.setText(pullLabel);
        }

        void pullToRefresh() {
            label.setText(pullLabel);
        }

        void releaseToRefresh() {
            label.setText(releaseLabel);
        }

        void refreshing() {
            progress.setVisibility(VISIBLE);
            label.setText(refreshingLabel);
        }
    }
}
