/*
 * Binds PushMessage items to rows showing the message text and its creation time as hours and
 * minutes via DateUtil.formatClockHm. The creation date arrives as a string and is parsed as a
 * long before formatting. Row clicks reach the listener set through setListener, with the holder's
 * adapter position at click time.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.PushMessage;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class PushMessageAdapter extends RecyclerView.Adapter<PushMessageAdapter.MyViewHolder> {
    
    private Context context;
    /**
     * Replaced by the caller's list in the constructor. It must be non-null, because getItemCount
     * calls size() on it.
     */
    private List<PushMessage> items = new ArrayList<>();
    private PushMessageClickListener listener;
    
    public PushMessageAdapter(Context context, List<PushMessage> items) {
        this.items = items;
        this.context = context;
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }
    
    public void setListener(PushMessageClickListener listener) {
        this.listener = listener;
    }
    
    public interface PushMessageClickListener {
        void onItemClick(View view, int position);
    }
    
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_push_message, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }
    
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.text.setText(items.get(position).getText());
        // A null or empty date clears the field, so a recycled row shows no stale time. A
        // non-empty value must be a plain integer, or Long.parseLong throws NumberFormatException.
        if (!TextUtils.isEmpty(items.get(position).getCreateDate())) {
            holder.date.setText(DateUtil.formatClockHm(Long.parseLong(items.get(position).getCreateDate())));
        } else {
            holder.date.setText("");
        }
    }
    
    public class MyViewHolder extends RecyclerView.ViewHolder {
        
        public TextView text;
        public TextView date;
        
        public MyViewHolder(final View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv_text);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so clicks before setListener do nothing.
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
