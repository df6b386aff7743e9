// Small working replacement for the outside library com.sch.rfview (AnimRefreshRecyclerView): a list with pull-to-refresh and load-more.
package com.sch.rfview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sch.rfview.manager.AnimRFLinearLayoutManager;

/**
 * A RecyclerView under a SwipeRefreshLayout, with a centred empty tip. Pulling down or
 * setRefresh(true) asks the listener for the first page; reaching the end of the rows asks for
 * the next one, until setLoadComplete(false) says there is no more.
 */
public class MyRefreshRecyclerView extends FrameLayout {

    public interface LoadDataListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final TextView emptyView;
    private LoadDataListener listener;
    private boolean loading;
    private boolean hasMore;

    public MyRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public MyRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(refreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        refreshLayout.setOnRefreshListener(this::a);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // also called after a layout that changes the visible rows, so a short page asks for more
                if (!view.canScrollVertically(1) && hasMore && !loading && listener != null) {
                    loading = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setLayoutManager(AnimRFLinearLayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView getAnimRFRecyclerView() {
        return recyclerView;
    }

    public void setLoadDataListener(LoadDataListener listener) {
        this.listener = listener;
    }

    public void setEmptyText(String text) {
        emptyView.setText(text);
    }

    public void showEmpty(boolean empty) {
        emptyView.setVisibility(empty ? VISIBLE : GONE);
    }

    /**
     * true shows the refreshing circle and loads the first page.
     */
    public void setRefresh(boolean refresh) {
        refreshLayout.setRefreshing(refresh);
        if (refresh && listener != null) {
            loading = true;
            listener.onRefresh();
        }
    }

    /**
     * Reloads the list from the first page.
     */
    public void a() {
        setRefresh(true);
    }

    /**
     * A page has arrived; hasMore false stops loading further pages.
     */
    public void setLoadComplete(boolean hasMore) {
        this.hasMore = hasMore;
        loading = false;
        refreshLayout.setRefreshing(false);
    }
}
