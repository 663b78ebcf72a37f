/*
 * Shows community names in a list, reusing the site list row layout and its tv_site_name text
 * view. Each row tap passes the view and getAdapterPosition() to the listener set through
 * setOnItemClickListener.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.Community;
import com.zallevik.ebochong.R;

import java.util.ArrayList;
import java.util.List;

public class CommunityListAdapter extends RecyclerView.Adapter<CommunityListAdapter.MyViewHolder> {
    private Context context;
    private List<Community> communities = new ArrayList<>();
    private CommunityItemClickListener listener;

    /**
     * Holds the given list directly. getItemCount reads its size, so the list must not be null.
     */
    public CommunityListAdapter(Context context, List<Community> communities) {
        this.context = context;
        this.communities = communities;
    }

    @Override
    public int getItemCount() {
        return communities.size();
    }

    public void setOnItemClickListener(CommunityItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_preference_list, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only the name is bound; the row has no other per-item state to reset when it is
        // recycled.
        holder.nameText.setText(communities.get(position).getCommunityName());
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_site_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the tap is ignored. getAdapterPosition() can be
                    // RecyclerView.NO_POSITION while the row is being removed, so the listener
                    // should check the position before indexing communities.
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }


    public interface CommunityItemClickListener {
        void onItemClick(View view, int position);
    }
}
