/*
 * Renders transaction records as one uniform row per record, showing its type label, its amount in
 * yuan, its payment channel and its formatted time. onBindViewHolder turns the record's deal type
 * code and payment method code into string resources, and deal types 8 and 9 change the channel
 * text. Row taps go to a listener set through setOnItemClickListener.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.DealRecord;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class DealRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<DealRecord> deals = new ArrayList<>();
    private DealItemClickListener listener;
    /**
     * Holds the deal type of the row being bound. Each bind overwrites it, and it is read only
     * within that bind.
     */
    private String dealType;

    public DealRecordAdapter(Context context, List<DealRecord> list) {
        deals = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default value, so every row uses the single layout created in
        // onCreateViewHolder.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recharge_record_list, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            dealType = deals.get(position).getDealType();
            // Codes 1 to 9 each pick a label. Any other code sets no text, so a recycled row keeps
            // the label it showed before.
            if ("1".equals(dealType)) {
                ((MyViewHolder)holder).dealTypeText.setText(context.getString(R.string.recharge));
            } else if ("2".equals(dealType)) {
                ((MyViewHolder)holder).dealTypeText.setText(context.getString(R.string.consume));
            } else if ("3".equals(dealType)) {
                ((MyViewHolder)holder).dealTypeText.setText(context.getString(R.string.earning));
            } else if ("4".equals(dealType)) {
                ((MyViewHolder)holder).dealTypeText.setText(context.getString(R.string.withdraw_deposit));
            } else if ("5".equals(dealType)) {
                ((MyViewHolder)holder).dealTypeText.setText(context.getString(R.string.prepayment));
            } else if ("6".equals(dealType)) {
                ((MyViewHolder)holder).dealTypeText.setText(context.getString(R.string.pay));
            } else if ("7".equals(dealType)) {
                ((MyViewHolder)holder).dealTypeText.setText(context.getString(R.string.refund_cost));
            } else if ("8".equals(dealType)) {
                ((MyViewHolder)holder).dealTypeText.setText(context.getString(R.string.present));
            } else if ("9".equals(dealType)) {
                ((MyViewHolder)holder).dealTypeText.setText(context.getText(R.string.bounty));
            }

            // The amount string is shown as given, with the yuan suffix appended; no number
            // formatting happens here.
            String money = deals.get(position).getAmountStr();
            ((MyViewHolder)holder).amountText.setText(money + context.getString(R.string.pay_yuan));

            String alihifubao = context.getString(R.string.zhifubao);
            String wechat = context.getString(R.string.weixin);
            // Starts as the recharge label, but every branch below assigns balancePay, so this
            // starting value is never displayed.
            String balancePay = context.getString(R.string.recharge);
            String paymentMethod = deals.get(position).getPaymentMethod();
            if (TextUtils.equals(paymentMethod, "1")) {
                // For deal type 8 the channel text becomes a fixed gift literal instead of the
                // zhifubao label. The weixin branch below does the same.
                if("8".equals(dealType)){
                    alihifubao = "系统赠送";
                }
                balancePay = alihifubao;
            } else if (TextUtils.equals(paymentMethod, "2")) {
                if("8".equals(dealType)){
                    wechat = "系统赠送";
                }
                balancePay = wechat;
            } else if (TextUtils.equals(paymentMethod, "0")) {
                // Method 0 means the balance. For deal type 9 the type label is set to bounty
                // again and the channel shows the system_present string.
                if("9".equals(dealType)){
                    ((MyViewHolder)holder).dealTypeText.setText(context.getString(R.string.bounty));
                    balancePay = context.getString(R.string.system_present);
                }else {
                    balancePay = context.getString(R.string.balance);
                }
            } else {
                // Unknown method codes leave the channel blank.
                balancePay = "";
            }
            ((MyViewHolder)holder).wayText.setText(balancePay);
            // createDate is parsed as a long and formatted by DateUtil.formatClockHm. A
            // non-numeric value throws NumberFormatException out of this bind.
            if (!TextUtils.isEmpty(deals.get(position).getCreateDate())) {
                ((MyViewHolder)holder).dateText.setText(DateUtil.formatClockHm(Long.parseLong(deals.get(position).getCreateDate())));
            } else {
                ((MyViewHolder)holder).dateText.setText("");
            }

        }
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView amountText;
        public TextView dateText;
        public TextView dealTypeText;
        public TextView wayText;

        public MyViewHolder(View itemView) {
            super(itemView);
            dealTypeText = (TextView) itemView.findViewById(R.id.tv_deal_type);
            amountText = (TextView) itemView.findViewById(R.id.tv_deal_amount);
            dateText = (TextView) itemView.findViewById(R.id.tv_deal_date);
            wayText = (TextView) itemView.findViewById(R.id.tv_recharge_way);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Taps reach the listener only after setOnItemClickListener has been
                        // called.
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public class MyViewHolder1 extends RecyclerView.ViewHolder {

        protected MyViewHolder1() {
            super(null);
        }
    }

    public interface DealItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(DealItemClickListener listener) {
        this.listener = listener;
    }
}
