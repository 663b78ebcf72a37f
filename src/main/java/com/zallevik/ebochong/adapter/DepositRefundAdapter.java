/*
 * Lists deposit entries that may be refunded, showing each entry's remaining amount, refund
 * instructions and a selection icon. An entry's refundable flag decides whether the icon is
 * enabled and whether amounts are drawn in red or gray. For refundable entries, the selected flag
 * picks the checked or unchecked icon. Row taps are passed by position to the listener set through
 * setOnItemClickListener.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.DepositRefundEntity;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class DepositRefundAdapter extends RecyclerView.Adapter<DepositRefundAdapter.SiteHolder> {
    private Context context;
    /**
     * Holds the constructor's list by reference, and getItemCount reads its size directly.
     */
    private List<DepositRefundEntity> entities = new ArrayList<>();
    private RefundItemClickListener listener;

    public DepositRefundAdapter(Context context, List<DepositRefundEntity> entities) {
        this.entities = entities;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    public void setOnItemClickListener(RefundItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SiteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_deposit_refund_list, parent, false);
        SiteHolder holder = new SiteHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SiteHolder holder, int position) {
        // Any exception while binding ends the bind early. The views keep whatever was set up to
        // that point.
        try {
            DepositRefundEntity entity = entities.get(position);
            // The remaining amount is shown with two decimal places, or left empty when absent.
            holder.amountText.setText(entity.getRemainAmount() == null ? "" : NumberUtils.formatTwoDecimals(entity.getRemainAmount().doubleValue()));
            holder.tipText.setText(entity.getRefundInstructions());

            if (entity.isRefundable()) {
                holder.selectImage.setEnabled(true);
                // The icon reflects isSelected only for refundable entries. Re-enabling it here
                // matters because a recycled row may have been disabled while showing a
                // non-refundable entry.
                holder.selectImage.setImageResource(entity.isSelected() ? R.drawable.deposit_gree_s : R.drawable.deposit_green_n);
                // feeAmountText only gets a color in this adapter; its text is never set here.
                holder.feeAmountText.setTextColor(context.getResources().getColor(R.color.red_FF7F50));
                holder.amountText.setTextColor(context.getResources().getColor(R.color.red_FF7F50));
                holder.tipText.setTextColor(context.getResources().getColor(R.color.gay_666666));
            } else {
                // Non-refundable entries show the gray icon whatever isSelected holds, and all
                // three texts turn gray.
                holder.selectImage.setImageResource(R.drawable.deposit_gay_n);
                holder.selectImage.setEnabled(false);
                holder.feeAmountText.setTextColor(context.getResources().getColor(R.color.gay_999999));
                holder.amountText.setTextColor(context.getResources().getColor(R.color.gay_999999));
                holder.tipText.setTextColor(context.getResources().getColor(R.color.gay_999999));
            }
        } catch (Exception e) {
            return;
        }
    }

    public class SiteHolder extends RecyclerView.ViewHolder {
        public TextView feeAmountText;
        public TextView amountText;
        public TextView tipText;
        public ImageView selectImage;

        public SiteHolder(View itemView) {
            super(itemView);
            feeAmountText = (TextView) itemView.findViewById(R.id.tv_amount_f);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);
            tipText = (TextView) itemView.findViewById(R.id.tv_tip);
            selectImage = (ImageView) itemView.findViewById(R.id.iv_select);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling selectImage does not block this row click, so taps on
                    // non-refundable entries still reach the listener. Any refundable check is
                    // left to the listener.
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface RefundItemClickListener {
        void onItemClick(View view, int position);
    }
}
