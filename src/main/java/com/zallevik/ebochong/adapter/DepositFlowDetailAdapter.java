/*
 * Shows a deposit flow history as one static header row followed by one row per detail. Every
 * detail position is shifted by headerCount, so getItemViewType, getItemCount and onBindViewHolder
 * must agree on that offset. Binding a detail row sets its explanation, a signed amount colored by
 * payment type, a status badge chosen from the pay status, the creation date as given, and a
 * payment channel label.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.DepositDetail;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class DepositFlowDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<DepositDetail> details = new ArrayList<>();
    /**
     * Number of header rows placed before the details. While it is 1, position 0 is the header.
     */
    private int headerCount = 1;//headerView的数量

    public DepositFlowDetailAdapter(List<DepositDetail> list, Context context) {
        details = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 details getItemCount is 4. Position 0 is the header, and positions 1 to
        // 3 map to details 0 to 2.
        if (position < headerCount) {//添加了头部,第一个条目就是头部
            return 1;
        }
        return 0;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.deposit_flow_detail_list_head, parent, false);
            TopHolder better = new TopHolder(headerView);
            return better;
        } else if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.deposit_flow_detail_list_content, parent, false);
            DetailViewHolder holder = new DetailViewHolder(view);
            return holder;
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DetailViewHolder) {

            // Subtracting headerCount turns the list position into a detail index; for example,
            // position 2 reads details[1].
            String type = details.get(position - headerCount).getPaymentType();
            double price = details.get(position - headerCount).getOrderAmount();
            String explain = details.get(position - headerCount).getExplains();
            DetailViewHolder dHolder = (DetailViewHolder) holder;
            dHolder.typeText.setText(explain);
            String price_str = "";

            // Resets badge visibility and amount color first, because holders are recycled and the
            // branches below set only some of these.
            dHolder.stateText.setVisibility(View.GONE);
            dHolder.amountText.setTextColor(context.getResources().getColor(R.color.text_020A2F));
            if (NumberUtils.isBlankOrNull(details.get(position - headerCount).getPayStatus())) {
                dHolder.stateText.setVisibility(View.GONE);
            } else {
                dHolder.stateText.setVisibility(View.VISIBLE);
                String status = details.get(position - headerCount).getPayStatus();
                // The yellow background is the default badge. Statuses 0, 3 and 5 replace it with
                // deposit_return_ing, and 4 and 6 with deposit_return_ok. Any other nonblank
                // status hides the badge.
                dHolder.stateText.setBackground(context.getResources().getDrawable(R.drawable.bg_yellow_2_ff9640));
                if (TextUtils.equals("0", status) || TextUtils.equals("3", status) || TextUtils.equals("5", status)) {
                    dHolder.stateText.setBackground(context.getResources().getDrawable(R.drawable.deposit_return_ing));
                } else if (TextUtils.equals("4", status) || TextUtils.equals("6", status)) {
                    dHolder.amountText.setTextColor(context.getResources().getColor(R.color.yellow_FF9D00));
                    dHolder.stateText.setBackground(context.getResources().getDrawable(R.drawable.deposit_return_ok));
                } else {
                    dHolder.stateText.setVisibility(View.GONE);
                }
            }
            // Resets the amount color after the status block, so the final color depends only on
            // payment type: yellow for type 4 and the default text color for any other type.
            dHolder.amountText.setTextColor(context.getResources().getColor(R.color.text_020A2F));
            // Type 4 is shown with a plus sign, and types 5 and 6 with a minus sign; any other
            // type leaves the amount text empty. Example: type 5 with amount 12.5 shows "-"
            // followed by NumberUtils.formatStringAmount("12.5", false).
            if (TextUtils.equals("4", type)) {
                dHolder.amountText.setTextColor(context.getResources().getColor(R.color.yellow_FF9D00));
                price_str = "+" + NumberUtils.formatStringAmount(String.valueOf(price), false);
            } else if (TextUtils.equals("5", type)) {
                price_str = "-" + NumberUtils.formatStringAmount(String.valueOf(price), false);
            } else if (TextUtils.equals("6", type)) {
                price_str = "-" + NumberUtils.formatStringAmount(String.valueOf(price), false);
            }
            // The creation date is shown as the raw string from the detail, with no formatting.
            dHolder.timeText.setText(details.get(position - headerCount).getCreateDate());
            dHolder.amountText.setText(price_str);
            String way = details.get(position - headerCount).getPayType();
            // Pay types "2" and "3" set the way label; any other clears it.
            if (TextUtils.equals("2", way)) {
                dHolder.wayText.setText(context.getString(R.string.zhifubao));
            } else if (TextUtils.equals("3", way)) {
                dHolder.wayText.setText(context.getString(R.string.weixin));
            } else {
                dHolder.wayText.setText("");
            }
        }

    }

    @Override
    public int getItemCount() {
        // Details plus the header, so an empty list still shows the header row.
        return details.size() + headerCount;
    }


    public class TopHolder extends RecyclerView.ViewHolder {
        /**
         * The header layout is shown as inflated; nothing is bound to it.
         */
        public TopHolder(View itemView) {
            super(itemView);
        }
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder {
        public TextView typeText;
        public TextView amountText;
        public TextView stateText;
        public TextView wayText;
        public TextView timeText;


        public DetailViewHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.tv_detail_type);
            timeText = itemView.findViewById(R.id.tv_detail_time);
            amountText = itemView.findViewById(R.id.tv_detail_amount);
            wayText = itemView.findViewById(R.id.tv_deal_way);
            stateText = itemView.findViewById(R.id.tv_deposit_state);

        }
    }

}
