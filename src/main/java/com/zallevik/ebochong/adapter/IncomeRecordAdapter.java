/*
 * Binds income records into RecyclerView rows that show the amount with a leading plus sign, a
 * description and the income date. The description joins the site name with either a parking code
 * or an equipment code, followed by a localized suffix. Row clicks go to an optional listener
 * along with the holder's current adapter position. The list given to the constructor is kept by
 * reference, so later changes to it show up once the adapter is notified.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.IncomeRecord;
import com.zallevik.ebochong.R;

import java.util.ArrayList;
import java.util.List;

public class IncomeRecordAdapter extends RecyclerView.Adapter<IncomeRecordAdapter.MyViewHolder> {
    private List<IncomeRecord> records = new ArrayList<IncomeRecord>();
    private ItemClickListener itemClickListener;
    private Context context;

    public IncomeRecordAdapter(Context context, List<IncomeRecord> records) {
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
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_income_record_list,
                viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        // The raw income value is prefixed as text, so an income of 12.5 is shown as "+12.5".
        String income = "+" + records.get(i).getIncome();
        myViewHolder.amount.setText(income);

        String eqpCode = records.get(i).getEqpCode();
        String siteName = records.get(i).getSiteName();
        String parkCode = records.get(i).getParkCode();
        String content = "";
        // A parking code wins over an equipment code. For site "A" with park code "P01" the text
        // is "AP01" plus the park-income string. If neither code is present, content stays "" so a
        // recycled row does not keep its old description.
        if(!TextUtils.isEmpty(parkCode)) {
            if(!TextUtils.isEmpty(siteName)) {
                content = siteName + parkCode + context.getString(R.string.park_income);
            } else {
                content = parkCode + context.getString(R.string.park_income);
            }
        } else if(!TextUtils.isEmpty(eqpCode)) {
            if(!TextUtils.isEmpty(siteName)) {
                content = siteName + eqpCode + context.getString(R.string.pipe_charge_income);
            } else {
                content = eqpCode + context.getString(R.string.pipe_charge_income);
            }
        }
        myViewHolder.content.setText(content);

        // The date is cleared explicitly when empty because holders are reused for other rows.
        if (!TextUtils.isEmpty(records.get(i).getIncomeDate())) {
            myViewHolder.date.setText(records.get(i).getIncomeDate());
        } else {
            myViewHolder.date.setText("");
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up the three text views once per inflated row. The click handler reads
     * getAdapterPosition when the click happens, so it reflects rows inserted or removed since
     * binding.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView amount, date, content;

        public MyViewHolder(View view) {
            super(view);
            amount = view.findViewById(R.id.tv_deal_amount);
            date = view.findViewById(R.id.tv_deal_date);
            content = view.findViewById(R.id.tv_income_content);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read from the adapter field on each click, so it can be set
                    // or replaced after holders exist.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
