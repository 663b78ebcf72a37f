/*
 * Wraps another RecyclerView adapter and adds an optional header before its items and an optional
 * footer after them. getItemCount adds one for each view that is present. getItemViewType maps
 * positions to 1 for the header, 0 for wrapped items and 2 for the footer, and onCreateViewHolder
 * wraps the stored view for those types. onBindViewHolder forwards only item positions, minus the
 * header offset, while showFooter and hideFooter create or drop the footer and notify the change.
 */
package com.zallevik.ebochong.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallevik.ebochong.R;

public class RLAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    public  static  class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    private View headerView;
    private View footerView;
    private   Context context;
    public RecyclerView.Adapter wrappedAdapter;


    public RLAdapter(Context context, RecyclerView.Adapter wrappedAdapter)
    {
        this.context = context;
        this.wrappedAdapter = wrappedAdapter;
    }

    public void showFooter()
    {
        if (footerView == null)
        {
            // The view is inflated without a parent, so the full-width layout params are set by
            // hand.
            footerView = LayoutInflater.from(context).inflate(R.layout.item_footer, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(layoutParams);

            // The footer is already counted here, so the last position is its slot: 5 items and no
            // header give a count of 6 and an insert at 5.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void hideFooter()
    {
        if (footerView != null)
        {
            footerView = null;
            // With the footer gone, the count equals its old position: 5 items give a removal at
            // 5.
            notifyItemRemoved(getItemCount());
        }
    }

    public void finishLoadMore()
    {
        hideFooter();
    }

    public void hideHeader()
    {
        if (headerView != null)
        {
            headerView = null;
            notifyItemRemoved(0);
        }
    }


    @Override
    public int getItemCount()
    {
        int itemCount = wrappedAdapter.getItemCount();
        if (headerView != null)
        {
            itemCount++;
        }

        if (footerView != null)
        {
            itemCount++;
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        int headerCount = headerView != null ? 1 : 0;
        int itemCount = wrappedAdapter.getItemCount();

        if (position < headerCount)
        {
            return 1;
        }

        // With a header and 3 items, positions 1 to 3 are items and position 4 is the footer.
        if (position >= headerCount && position <= itemCount + headerCount - 1)
        {
            return 0;
        }

        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        int headerCount = headerView != null ? 1 : 0;
        int itemCount = wrappedAdapter.getItemCount();

        if (position < headerCount || position > itemCount + headerCount - 1)
        {
            return;
        }

        wrappedAdapter.onBindViewHolder(holder, position - headerCount);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        if (viewType == 0)
        {
            // The wrapped adapter is always asked for view type 0, whatever types it defines
            // itself.
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
        else if (1 == viewType)
        {

            return new ViewHolder(headerView);
        }
        else if (2 == viewType)
        {

            return new ViewHolder(footerView);

        }


        return null;
    }


}
