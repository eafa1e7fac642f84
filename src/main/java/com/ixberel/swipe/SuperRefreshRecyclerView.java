/*
 * Builds its children in code: a SwipeRefreshLayout wrapping a RecyclerView fills the frame, and a
 * ProgressBar sits at the bottom centre over it. init must run before the list can lay out items,
 * since it supplies the layout manager, and it routes pull-to-refresh and end-of-list scrolls to
 * the caller's listeners. The loadingMore flag is the latch between the scroll listener and the
 * caller: it is set when a load starts and cleared by the caller through setLoadingMore(false)
 * once the page arrives.
 */
package com.ixberel.swipe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A RecyclerView with pull-to-refresh (support SwipeRefreshLayout) and load-more at the end of the
 * list, with a spinner at the bottom while more is loading. The list shows once showData is called.
 * Both actions are off until enabled.
 */
public class SuperRefreshRecyclerView extends FrameLayout {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar loadMoreBar;
    /**
     * The caller's switch for load-more; loadingMore below is true while a load is under way and
     * blocks further onLoadMore calls.
     */
    private boolean loadingMoreEnable;
    private boolean loadingMore;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Bound to the main looper so setLoadingMore can post the spinner change from a background
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public SuperRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        // Refresh stays disabled and the list hidden until setRefreshEnabled and showData;
        // INVISIBLE still lays the list out.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setVisibility(View.INVISIBLE);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadMoreBar = new ProgressBar(context);
        loadMoreBar.setVisibility(View.GONE);
        // Added after the refresh layout, so the spinner is drawn on top of the list.
        addView(loadMoreBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Pulling down calls onRefresh; scrolling down to the end calls onLoadMore once, until
     * setLoadingMore(false).
     */
    public void init(RecyclerView.LayoutManager layoutManager, final OnRefreshListener onRefreshListener,
                     OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        recyclerView.setLayoutManager(layoutManager);
        // Each pull calls the caller's listener; the refresh spinner stays until
        // setRefreshing(false).
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshListener.onRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires only on a downward scroll that has reached the bottom
                // (canScrollVertically(1) false), with load-more on, no load under way and no pull
                // refresh running, so a refresh and a load do not overlap. The latch is set before
                // onLoadMore, so further onScrolled calls in the same fling are ignored.
                if (dy > 0 && loadingMoreEnable && !loadingMore && !swipeRefreshLayout.isRefreshing()
                        && !recyclerView.canScrollVertically(1)) {
                    setLoadingMore(true);
                    SuperRefreshRecyclerView.this.onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    public void setLoadingMoreEnable(boolean enable) {
        loadingMoreEnable = enable;
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * May be called from any thread; the spinner changes on the UI thread.
     */
    public void setLoadingMore(final boolean loadingMore) {
        // The flag changes at once on the calling thread; only the visibility change waits for the
        // UI thread.
        this.loadingMore = loadingMore;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadMoreBar.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void showData() {
        // Reveals the list hidden since construction; nothing else changes.
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }
}
