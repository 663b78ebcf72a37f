/*
 * Binds Order records to rows showing the order time, site name, a payment-status badge and a
 * labelled cost. onBindViewHolder first picks which amount to show from the order's type, order
 * status and pay status. It then builds the label from a type-specific string resource, the "￥"
 * sign, the amount and the money-unit resource, and colors the parts with spans. Row clicks reach
 * the listener set through setListener, with the holder's adapter position at click time.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderRecordAdapter extends RecyclerView.Adapter<OrderRecordAdapter.MyViewHolder> {

    private Context context;
    private List<Order> items = new ArrayList<>();
    private OrderRecordClickListener listener;
    /**
     * Overwritten on every bind, so it only ever holds the label built for the most recently bound
     * row.
     */
    private SpannableString costText = null;

    public OrderRecordAdapter(Context context, List<Order> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OrderRecordClickListener listener) {
        this.listener = listener;
    }

    public interface OrderRecordClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_record_list, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // An order time of 0 leaves the field blank. The text is cleared explicitly so a recycled
        // row does not keep the previous date.
        if (items.get(position).getOrderTime() != 0) {
            holder.orderTime.setText(DateUtil.formatChineseDate(items.get(position).getOrderTime()));
        } else {
            holder.orderTime.setText("");
        }
        holder.siteName.setText(items.get(position).getSiteName());
        // Only pay status "0" shows the unpaid badge. Every other value, including null, shows the
        // paid badge.
        if (TextUtils.equals("0", items.get(position).getPayStatus())) {
            holder.payStatus.setText(context.getString(R.string.no_pay));
            holder.payStatus.setTextColor(ContextCompat.getColor(context, R.color.gay_828282));
            holder.payStatus.setBackgroundResource(R.drawable.green_order_no_pay_shape);
        } else {
            holder.payStatus.setText(context.getString(R.string.paid));
            holder.payStatus.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.payStatus.setBackgroundResource(R.drawable.green_order_paid_shape);
        }
        String orderCostText = "";
        double orderCost = 0;
        String orderType = items.get(position).getType();
        // Type "4" always uses the order amount. For other types, status "5" uses the paid amount
        // when the pay status is "2" or "3" and the order amount otherwise, while any other status
        // uses the paid amount for type "1" and the order amount for the rest. For example, type
        // "2" with status "5" and pay status "3" shows getPaidAmount().
        if (TextUtils.equals("4", orderType)) {
            orderCost = items.get(position).getOrderAmount();
        } else {
            if (TextUtils.equals("5", items.get(position).getOrderStatus())) {
                if (TextUtils.equals("2", items.get(position).getPayStatus()) || TextUtils.equals("3", items.get(position).getPayStatus())) {
                    orderCost = items.get(position).getPaidAmount();
                } else {
                    orderCost = items.get(position).getOrderAmount();
                }
            } else {
                if (TextUtils.equals("1", orderType)) {
                    orderCost = items.get(position).getPaidAmount();
                } else {
                    orderCost = items.get(position).getOrderAmount();
                }
            }
        }
        if (TextUtils.equals("1", orderType)) {
            // The double is joined with Java's default formatting, so 12.5 shows as "12.5" and 10
            // shows as "10.0".
            orderCostText = context.getString(R.string.order_charge_cost) + "￥" + orderCost + context.getString(R.string.money_unit);
        } else if (TextUtils.equals("2", orderType)) {
            orderCostText = context.getString(R.string.order_park_cost) + "￥" + orderCost + context.getString(R.string.money_unit);
        } else if (TextUtils.equals("3", orderType)) {
            orderCostText = context.getString(R.string.order_book_cost) + "￥" + orderCost + context.getString(R.string.money_unit);
        } else if (TextUtils.equals("4", orderType)) {
            orderCostText = context.getString(R.string.bag_period_cost) + "￥" + orderCost + context.getString(R.string.money_unit);
        }

        // Types other than "1" to "4" build no text, and the cost view is cleared.
        if (!TextUtils.isEmpty(orderCostText)) {
            // Built fresh for each row, because spans are attached to this specific string.
            costText = new SpannableString(orderCostText);
            // The first three characters are gray and everything from index 4 to the end is red.
            // The character at index 3 keeps the view's default color. The label needs at least
            // four characters, or setSpan throws.
            costText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gay_828282)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            costText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red_dc5044)), 4, orderCostText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.orderCost.setText(costText);
        } else {
            // Cleared so a recycled row does not show another order's cost.
            holder.orderCost.setText("");
        }
    }

    /**
     * Holds the four text views of a row and forwards row clicks to the adapter's listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView orderTime;
        public TextView payStatus;
        public TextView siteName;
        public TextView orderCost;

        public MyViewHolder(final View itemView) {
            super(itemView);
            orderTime = (TextView) itemView.findViewById(R.id.tv_order_time);
            payStatus = (TextView) itemView.findViewById(R.id.tv_order_pay_status);
            siteName = (TextView) itemView.findViewById(R.id.tv_site_name);
            orderCost = (TextView) itemView.findViewById(R.id.tv_order_cost);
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
