/*
 * A RecyclerView that switches between itself and a separate empty view. Whenever the adapter or
 * the empty view is set, or the adapter reports a change, insertion or removal, it checks the item
 * count and shows exactly one of the two.
 */
package io.rong.imkit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.AdapterDataObserver;
import android.util.AttributeSet;
import android.view.View;

/**
 * 类似listview的作用，支持空视图
 */
public class RecycleViewListView extends RecyclerView {
    private View emptyView;

    public RecycleViewListView(Context context) {
        super(context);
    }

    public RecycleViewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleViewListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void checkIfEmpty() {
        // Does nothing until both an empty view and an adapter exist; with zero items the list
        // itself is set to GONE.
        if (emptyView != null && getAdapter() != null) {
            boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    public View getEmptyView() {
        return emptyView;
    }

    /**
     * Only these three notifications trigger a re-check; range-changed and moved events leave the
     * current visibility as it is.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        final RecyclerView.Adapter oldAdapter = getAdapter();
        // Detaches the observer from the previous adapter, so that adapter's later changes no
        // longer flip visibility and the same observer is not registered twice.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        checkIfEmpty();
    }
}
