package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the XRecyclerView library (com.jcodecraeer:xrecyclerview), which is not served.
 * A RecyclerView that wraps the adapter with header views and a load-more footer, calls
 * LoadingListener.onLoadMore when the list is scrolled to its last row. The app pulls to refresh
 * with ultra-ptr's PtrFrameLayout around this view, so this stand-in has no pull header of its own.
 * Only the members the app calls, under the names the app's callers use:
 * a() a refresh finished (the list may load more again), b() nothing more to load, a(int) a
 * load-more ended (1 more to come, 0 failed, -1 network error: tapping the footer retries),
 * a(View) adds a header view, c() turns the view's own pull-to-refresh off (it has none here).
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onLoadMore();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_MORE = 2;
    private static final int STATE_FAILED = 3;

    private final List<View> headerViews = new ArrayList<>();
    private TextView footerView;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private boolean loadingMoreEnabled = true;
    private int loadState = STATE_IDLE;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerView.setPadding(pad, pad, pad, pad);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadState == STATE_FAILED) {
                    startLoadMore();
                }
            }
        });
        updateFooter();
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        this.loadingMoreEnabled = enabled;
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /** Adds a header view above the adapter's rows. */
    public void a(View header) {
        headerViews.add(header);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public int getHeadersCount() {
        return headerViews.size();
    }

    /** Turns the view's own pull-to-refresh off: this stand-in has none, pages use PtrFrameLayout. */
    public void c() {
    }

    /** A refresh finished: the list may load more again. */
    public void a() {
        loadState = STATE_IDLE;
        updateFooter();
    }

    /** There is nothing more to load. */
    public void b() {
        loadState = STATE_NO_MORE;
        updateFooter();
    }

    /** A load-more finished: 1 more to come, 0 failed, -1 network error (tap the footer to retry). */
    public void a(int state) {
        loadState = state > 0 ? STATE_IDLE : STATE_FAILED;
        updateFooter();
    }

    private void updateFooter() {
        switch (loadState) {
            case STATE_LOADING:
                footerView.setText("Loading...");
                break;
            case STATE_NO_MORE:
                footerView.setText("No more");
                break;
            case STATE_FAILED:
                footerView.setText("Load failed, tap to retry");
                break;
            default:
                footerView.setText("");
                break;
        }
    }

    private void startLoadMore() {
        if (loadingListener == null || !loadingMoreEnabled
                || loadState == STATE_LOADING || loadState == STATE_NO_MORE) {
            return;
        }
        loadState = STATE_LOADING;
        updateFooter();
        loadingListener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || wrapAdapter == null) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        int last = -1;
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
        }
        int count = wrapAdapter.getItemCount();
        // The last data row (or the footer) is on screen and the list has rows of its own.
        if (last >= 0 && last >= count - 2 && wrapAdapter.innerCount() > 0) {
            startLoadMore();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public Adapter getAdapter() {
        return wrapAdapter == null ? null : wrapAdapter.inner;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return wrapAdapter != null && wrapAdapter.isInnerRow(position) ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    private static final int TYPE_HEADER_BASE = -100000;
    private static final int TYPE_FOOTER = -200000;

    /** Puts the header views first and the load-more footer last around the page's own adapter. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + headerViews.size(), count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start + headerViews.size(), count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + headerViews.size(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + headerViews.size(), count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        int innerCount() {
            return inner.getItemCount();
        }

        boolean isInnerRow(int position) {
            int p = position - headerViews.size();
            return p >= 0 && p < inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + inner.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) {
                return TYPE_HEADER_BASE + position;
            }
            int p = position - headerViews.size();
            if (p < inner.getItemCount()) {
                return inner.getItemViewType(p);
            }
            return TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            return isInnerRow(position) ? inner.getItemId(position - headerViews.size()) : NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                detach(footerView);
                return new SimpleHolder(footerView);
            }
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
                View header = headerViews.get(viewType - TYPE_HEADER_BASE);
                detach(header);
                return new SimpleHolder(header);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isInnerRow(position)) {
                inner.onBindViewHolder(holder, position - headerViews.size());
            }
        }

        private void detach(View v) {
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
    }

    private static class SimpleHolder extends ViewHolder {
        SimpleHolder(View itemView) {
            super(itemView);
        }
    }
}
