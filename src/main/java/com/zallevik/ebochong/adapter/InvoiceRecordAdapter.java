/*
 * Binds invoice records into RecyclerView rows that show the invoice amount, a status badge and
 * the formatted apply time. Status "0" gets the waiting style and label. Any other value gets the
 * finished style. Row clicks go to an optional listener along with the holder's current adapter
 * position, which is read at click time.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.LastInvoiceInfo;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class InvoiceRecordAdapter extends RecyclerView.Adapter<InvoiceRecordAdapter.MyViewHolder> {
    private List<LastInvoiceInfo> records = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private Context context;

    public InvoiceRecordAdapter(Context context, List<LastInvoiceInfo> records) {
        this.records = records;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_invoice_record_list,
                viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        LastInvoiceInfo record = records.get(i);

        // The amount is turned into text with String.valueOf before NumberUtils.emptyIfNull is
        // applied to it.
        myViewHolder.cost.setText(NumberUtils.emptyIfNull(String.valueOf(record.getInvoiceAmount())));
        // Calling equals on the literal means a null status does not throw. A null status falls
        // into the finished branch, as does any value other than "0".
        if("0".equals(record.getInvoiceStatus())) {
            myViewHolder.status.setBackgroundResource(R.drawable.btn_invoice_record_waiting);
            // Each branch sets the background, the text color and the label together, so a
            // recycled holder never keeps the other state's look.
            myViewHolder.status.setTextColor(context.getResources().getColor(R.color.main_color));
            myViewHolder.status.setText("待开票");
        } else {
            myViewHolder.status.setBackgroundResource(R.drawable.btn_invoice_record_finish);
            myViewHolder.status.setTextColor(context.getResources().getColor(R.color.white));
            myViewHolder.status.setText("已开票");
        }
        // The apply time goes through DateUtil.formatDateTime first, and the result is passed
        // through NumberUtils.emptyIfNull before display.
        myViewHolder.time.setText(NumberUtils.emptyIfNull(DateUtil.formatDateTime(record.getApplyTime())));
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The views are looked up once per inflated row. Clicks report getAdapterPosition at the
     * moment of the click, not the position at bind time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView type, status, cost, time;

        public MyViewHolder(View view) {
            super(view);
            type = view.findViewById(R.id.tv_type);
            status = view.findViewById(R.id.tv_status);
            cost = view.findViewById(R.id.tv_cost);
            time = view.findViewById(R.id.tv_time);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
