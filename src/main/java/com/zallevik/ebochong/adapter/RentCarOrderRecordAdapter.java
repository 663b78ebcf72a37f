/*
 * Binds a list of rent-car orders to rows that show the order time, pickup and return site names,
 * car type, plate number, a status badge and an amount. The status code decides both the badge
 * look and which amount is shown. The list is the caller's own object, held by reference and read
 * on every bind. Row taps go to an optional listener along with the row's current adapter
 * position.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.RentCarOrder;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 租车订单记录适配器
 */

public class RentCarOrderRecordAdapter extends RecyclerView.Adapter<RentCarOrderRecordAdapter.MyViewHolder> {

    /**
     * The constructor replaces this default, so the caller's list must not be null, because
     * getItemCount calls size on it.
     */
    private List<RentCarOrder> orders = new ArrayList<>();
    private Context context;
    private RentCarOrderItemClickListener listener;

    /**
     * Keeps the caller's list itself rather than a copy, so the caller's edits show once the
     * adapter is notified.
     */
    public RentCarOrderRecordAdapter(Context context, List<RentCarOrder> orders) {
        this.orders = orders;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * May be left unset or set to null; taps are then ignored.
     */
    public void setListener(RentCarOrderItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row root's layout params apply while
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_rent_order_record_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        //时间
        long orderTime = orders.get(position).getOrderTime();
        String money = "";
        // A time of 0 counts as missing and gives empty text rather than a formatted epoch; the
        // explicit clear matters because holders are recycled.
        if (orderTime != 0) {
            holder.orderTimeText.setText(DateUtil.formatClockHm(orders.get(position).getOrderTime()));
        } else {
            holder.orderTimeText.setText("");
        }

        holder.startSiteNameText.setText(orders.get(position).getTakeSiteName());
        holder.endSiteNameText.setText(orders.get(position).getReturnSiteName());
        holder.carTypeNameText.setText(orders.get(position).getCarTypeName());
        holder.plateNoText.setText(orders.get(position).getPlateNo());

        //订单状态
        String payStatus = orders.get(position).getOrderStatus();
        // TextUtils.equals also handles a null status. Status "8" shows the order amount, while
        // "10" and "6" show the already-paid amount, each prefixed with "¥".
        if (TextUtils.equals("8", payStatus)) {
            holder.payStatusText.setText("");
            holder.payStatusText.setBackgroundResource(R.drawable.jilu_icon02);
            money = "¥" + orders.get(position).getOrderAmount();
        } else if (TextUtils.equals("10", payStatus)) {
            holder.payStatusText.setText("");
            holder.payStatusText.setBackgroundResource(R.drawable.jilu_icon01);
            money = "¥" + orders.get(position).getAlreadyPaidAmount();
        } else if ("6".equals(payStatus)) {
            // Only status "6" sets badge text and white text color; "8" and "10" clear the text
            // and rely on the background drawable alone.
            holder.payStatusText.setText(context.getString(R.string.rentting_car));
            holder.payStatusText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.payStatusText.setBackgroundResource(R.drawable.green_order_paid_shape);
            money = "¥" + orders.get(position).getAlreadyPaidAmount();
        }

        // With any other status, money stays empty and the cost text is cleared.
        if (!TextUtils.isEmpty(money)) {
            holder.costText.setText(money);
        } else {
            holder.costText.setText("");
        }

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView carTypeNameText;
        public TextView plateNoText;
        public TextView orderTimeText;
        public TextView payStatusText;
        public TextView startSiteNameText;
        public TextView endSiteNameText;
        public TextView costText;

        public MyViewHolder(View view) {
            super(view);
            carTypeNameText = view.findViewById(R.id.tv_car_type_name);
            plateNoText = view.findViewById(R.id.tv_plate_no);
            orderTimeText = view.findViewById(R.id.tv_order_time);
            payStatusText = view.findViewById(R.id.tv_order_pay_status);
            startSiteNameText = view.findViewById(R.id.tv_site_name_start);
            endSiteNameText = view.findViewById(R.id.tv_site_name_end);
            costText = view.findViewById(R.id.tv_order_cost);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        // The position is read at tap time, so it tracks later inserts and
                        // removals; it can be RecyclerView.NO_POSITION (-1) while the item is
                        // being removed.
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Reports the tapped row view and its adapter position.
     */
    public interface RentCarOrderItemClickListener {
        void onItemClick(View v, int pos);
    }
}
