/*
 * Binds CreditRecord items to rows showing the reason, the creation time down to seconds, and the
 * signed change in credit score. A change of zero or more gets a "+" prefix and black text, while
 * a negative change is shown in a separate color. Row clicks reach the listener set through
 * setListener, with the holder's adapter position at click time.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.CreditRecord;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared with the generic ViewHolder type, so onBindViewHolder must cast. The cast holds because
 * onCreateViewHolder only ever creates MyViewHolder.
 */
public class RecordCreditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<CreditRecord> items = new ArrayList<>();
    private RecordCreditClickListener listener;

    public RecordCreditAdapter(Context context, List<CreditRecord> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_record_credit_list, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CreditRecord entity = items.get(position);
        // Casts to reach the row's fields. Any other holder type here would throw
        // ClassCastException.
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.reasonDescription.setText(NumberUtils.emptyIfNull(entity.getReasonDescription()));
        viewHolder.date.setText(CommonUtils.formatDateWithPattern(entity.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
        // Zero counts as a gain and gets the "+" prefix. A negative change carries its own minus
        // sign when printed, so no sign is added in that branch.
        if (entity.getCreditScoreChange() >= 0) {
            viewHolder.score.setText("信用分 +" + entity.getCreditScoreChange());
            viewHolder.score.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            viewHolder.score.setText("信用分 " + entity.getCreditScoreChange());
            viewHolder.score.setTextColor(context.getResources().getColor(R.color.my_grade_mine_integration));
        }
    }

    public void setListener(RecordCreditClickListener listener) {
        this.listener = listener;
    }

    public interface RecordCreditClickListener {
        void onItemClick(View view, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView reasonDescription;
        public TextView date;
        public TextView score;

        public MyViewHolder(final View itemView) {
            super(itemView);
            reasonDescription = (TextView) itemView.findViewById(R.id.tv_reasonDescription);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            score = (TextView) itemView.findViewById(R.id.tv_score);
            // The listener is read at click time, so clicks before setListener do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
