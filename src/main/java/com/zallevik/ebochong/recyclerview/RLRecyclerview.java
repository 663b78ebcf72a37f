/*
 * Asks for more data when the user scrolls down to the end of the list. onScrolled records whether
 * the latest movement was downward. When scrolling then goes idle with the last position visible,
 * the adapter's footer is shown and the load-more listener is called. The layout manager must be a
 * LinearLayoutManager and the adapter an RLAdapter, because both are cast.
 */
package com.zallevik.ebochong.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RLRecyclerview extends RecyclerView
{
    private boolean scrollingDown = false;
    private LoadMoreListener loadMoreListener;

    @Override
    public void onScrollStateChanged(int state)
    {
        super.onScrollStateChanged(state);
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        RLAdapter adapter = (RLAdapter) getAdapter();

        // Adding 1 turns the last visible index into a count: index 9 gives 10, which matches an
        // adapter of 10 rows including header and footer.
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;
        if (adapter != null && RecyclerView.SCROLL_STATE_IDLE == state)
        {
            int itemCount = lastVisibleItem;
            if (itemCount == adapter.getItemCount())
            {
                // An upward drag that settles at the end does not trigger a load.
                if (scrollingDown)
                {
                    adapter.showFooter();
                    notifyLoadMore();
                }
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy)
    {
        super.onScrolled(dx, dy);

        // A dy of 0 counts as not scrolling down.
        if (dy > 0)
        {
            scrollingDown = true;
        }
        else
        {
            scrollingDown = false;
        }
    }

    public interface LoadMoreListener
    {
        void onLoadMore();

    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener)
    {
        this.loadMoreListener = loadMoreListener;
    }

    private void notifyLoadMore()
    {
        if (loadMoreListener != null)
        {
            loadMoreListener.onLoadMore();
        }
    }

    public RLRecyclerview(Context context)
    {
        super(context);
        setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

    public RLRecyclerview(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

    public RLRecyclerview(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

}
