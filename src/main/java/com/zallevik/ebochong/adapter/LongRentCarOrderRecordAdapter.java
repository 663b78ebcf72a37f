/*
 * Binds long-term car rental orders into RecyclerView rows. Each row shows the creation time, car
 * brand and type, plate number, rent term in days, a status icon and the price. Status codes "0"
 * to "5" choose the icon, and only a matched status produces a price. Each field is either set or
 * cleared on every bind, so recycled holders show nothing from an earlier order. Row clicks go to
 * an optional listener along with the current adapter position.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.LongRentCarOrder;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class LongRentCarOrderRecordAdapter extends RecyclerView.Adapter<LongRentCarOrderRecordAdapter.MyViewHolder> {
    private List<LongRentCarOrder> records = new ArrayList<LongRentCarOrder>();
    private ItemClickListener itemClickListener;
    private Context context;

    public LongRentCarOrderRecordAdapter(Context context, List<LongRentCarOrder> records) {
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
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_long_rent_order_record_list,
                viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        // Stays empty unless one of the status branches below assigns it.
        String cost = "";

        long createDate = records.get(i).getCreateDate();
        // A zero timestamp is treated as missing and shows blank instead of a formatted epoch
        // time.
        if(createDate != 0L) {
            myViewHolder.orderTime.setText(DateUtil.formatDateTime(records.get(i).getCreateDate()));
        } else {
            myViewHolder.orderTime.setText("");
        }

        String carBrandName = records.get(i).getCarBrandName();
        String carTypeName = records.get(i).getCarTypeName();
        String carTypeText = carBrandName + carTypeName;
        // If either part is null, the whole label is blanked instead of showing "null". For
        // example, brand "A" with type "B" shows "AB", but brand "A" with a null type shows "".
        if (null == carBrandName || null == carTypeName) {
            carTypeText = "";
        }
        myViewHolder.carType.setText(carTypeText);
        // A blank plate hides the view with GONE so the layout collapses. The else branch sets
        // VISIBLE again because a reused holder may have been hidden earlier.
        if(NumberUtils.isBlankOrNull(records.get(i).getPlateNo())) {
            myViewHolder.plateNo.setVisibility(View.GONE);
            myViewHolder.plateNo.setText("");
        } else {
            myViewHolder.plateNo.setVisibility(View.VISIBLE);
            myViewHolder.plateNo.setText(records.get(i).getPlateNo());
        }

        int rentTerm = records.get(i).getRentTerm();
        // The term is shown as a count of days, so 30 is shown as "30天".
        myViewHolder.rentTerm.setText(rentTerm + "天");

        String status = records.get(i).getStatus();

        // Statuses "0", "1" and "2" share one icon. Every branch formats the rent price the same
        // way, so only the icon differs between statuses.
        if (TextUtils.equals("0", status) || TextUtils.equals("1", status) || TextUtils.equals("2", status)) {
            myViewHolder.payStatus.setImageResource(R.drawable.dingdan_dqc);
            cost = "¥" + NumberUtils.formatAmount(Double.valueOf(records.get(i).getRentPrice()), true);
        } else if (TextUtils.equals("3", status)) {
            myViewHolder.payStatus.setImageResource(R.drawable.dingdan_ycz);
            cost = "¥" + NumberUtils.formatAmount(Double.valueOf(records.get(i).getRentPrice()), true);
        } else if (TextUtils.equals("4", status)) {
            myViewHolder.payStatus.setImageResource(R.drawable.dingdan_yhc);
            cost = "¥" + NumberUtils.formatAmount(Double.valueOf(records.get(i).getRentPrice()), true);
        } else if (TextUtils.equals("5", status)) {
            myViewHolder.payStatus.setImageResource(R.drawable.dingdan_yqx);
            cost = "¥" + NumberUtils.formatAmount(Double.valueOf(records.get(i).getRentPrice()), true);
        }

        // Cost is shown only when a known status matched; otherwise cost and icon are cleared.
        if (!TextUtils.isEmpty(cost)) {
            myViewHolder.cost.setText(cost);
        } else {
            myViewHolder.cost.setText("");
            myViewHolder.payStatus.setImageDrawable(null);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView carType, orderTime, plateNo, rentTerm, cost;
        public ImageView payStatus;

        /**
         * Looks up the six views once per inflated row.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            carType = itemView.findViewById(R.id.tv_car_type_name);
            rentTerm = itemView.findViewById(R.id.tv_rent_term);
            plateNo = itemView.findViewById(R.id.tv_plate_no);
            orderTime = itemView.findViewById(R.id.tv_order_time);
            payStatus = itemView.findViewById(R.id.iv_order_pay_status);
            cost = itemView.findViewById(R.id.tv_order_cost);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is evaluated at click time, so the position stays correct
                    // after list changes.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
