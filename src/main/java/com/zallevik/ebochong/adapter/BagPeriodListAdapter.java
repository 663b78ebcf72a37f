/*
 * Lists BagPeriod applications and chooses one of two layouts for each row from its pay and apply
 * status strings. Approved, paid periods show their valid date range. Every other period shows a
 * status text, its time remark and price, and possibly a pay section. Taps on that pay section go
 * to the BagPeriodItemClickListener with the row position.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.BagPeriod;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.DateUtil;

import java.util.List;

public class BagPeriodListAdapter extends RecyclerView.Adapter<BagPeriodListAdapter.MyViewHolder> {

	private BagPeriodItemClickListener itemClickListener;
	private Context context;
	private List<BagPeriod> periods;
	
	public BagPeriodListAdapter(Context context, List<BagPeriod> periods){
		this.context = context;
		this.periods = periods;
	}
	
	@Override
	public int getItemCount() {
		// periods must not be null, because its size is read directly.
		return periods.size();
	}
	public void setOnItemClickListener(BagPeriodItemClickListener listener){
		itemClickListener = listener;
	}
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.item_park_bag_period_list, parent, false);

		MyViewHolder holder = new MyViewHolder(view);
		return holder;
	}
	
	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		// Every branch below sets both the text colour and the visibility of payLayout and
		// rulesLayout. Recycled holders would otherwise keep the last row's state.
		holder.plateText.setText(periods.get(position).getPlateNo());
		String parkType = periods.get(position).getAreaRemark();
		holder.parkTypeText.setText(parkType);
		String isPay = periods.get(position).getPayStatus();
		String isValid = periods.get(position).getApplyStatus();
		// Only apply status "5" together with pay status "1" reaches this branch. For example,
		// apply "5" with pay "0" falls to the else branch and shows an empty status.
		// TextUtils.equals treats a null status as no match.
		if(TextUtils.equals("1", isPay) && TextUtils.equals("5", isValid)){
			holder.stateLabelText.setText(context.getString(R.string.bag_period_date));
			// Joins the two formatted dates with a fixed separator string, from examineDate to
			// expireDate.
			String dateRange = DateUtil.formatDashDate(periods.get(position).getExamineDate()) + "至" 
					+ DateUtil.formatDashDate(periods.get(position).getExpireDate());
			holder.stateText.setText(dateRange);
			holder.stateText.setTextColor(ContextCompat.getColor(context, R.color.gay_828282));
			holder.payLayout.setVisibility(View.GONE);
			holder.rulesLayout.setVisibility(View.GONE);
		} else {
			holder.stateLabelText.setText(context.getString(R.string.park_monthly_status));
			holder.stateText.setTextColor(ContextCompat.getColor(context, R.color.main_color));
			// Each listed status sets the text and pay visibility. Any other combination clears
			// the text and hides the pay section.
			if(TextUtils.equals("1", isValid)){
				// Apply status "1" matches whatever the pay status is. Apply "2" then needs pay
				// "0", which shows the pay section, or pay "1", which hides it.
				holder.stateText.setText(context.getString(R.string.park_monthly_status_ing));
				holder.payLayout.setVisibility(View.GONE);
			} else if(TextUtils.equals("2", isValid) && TextUtils.equals("0", isPay)){
				holder.stateText.setText(context.getString(R.string.park_monthly_status_ed));
				holder.payLayout.setVisibility(View.VISIBLE);
			} else if(TextUtils.equals("2", isValid) && TextUtils.equals("1", isPay)){
				holder.stateText.setText(context.getString(R.string.park_monthly_status_sync));
				holder.payLayout.setVisibility(View.GONE);
			} else {
				holder.stateText.setText("");
				holder.payLayout.setVisibility(View.GONE);
			}
			holder.timeText.setText(periods.get(position).getTimeRemark());
			// The price is the raw money value from String.valueOf with the money_unit string
			// appended, so the amount is not formatted any further.
			String price = String.valueOf(periods.get(position).getMoney())+ context.getString(R.string.money_unit);
			holder.amountText.setText(price);
			holder.rulesLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public class MyViewHolder extends RecyclerView.ViewHolder{
		public TextView plateText;	// license_plate
		public TextView parkTypeText;
		public TextView stateLabelText;
		public TextView stateText;
		public LinearLayout payLayout;
		public TextView timeText;
		public TextView amountText;
		public LinearLayout rulesLayout;
		public MyViewHolder(View itemView) {
			super(itemView);
			
			plateText = (TextView) itemView.findViewById(R.id.tv_license_plate);
			parkTypeText = (TextView) itemView.findViewById(R.id.tv_park_type);
			stateLabelText = (TextView) itemView.findViewById(R.id.tv_park_monthly_state_label);
			stateText = (TextView) itemView.findViewById(R.id.tv_park_monthly_state);
			payLayout = (LinearLayout) itemView.findViewById(R.id.ll_park_monthly_pay);
			TextView payText = (TextView) itemView.findViewById(R.id.tv_pay);
			timeText = (TextView) itemView.findViewById(R.id.tv_bag_period_time);
			amountText = (TextView) itemView.findViewById(R.id.tv_pay_amount);
			rulesLayout = (LinearLayout) itemView.findViewById(R.id.layout_bag_period_rules);
			// Only payLayout is clickable, so the listener hears about taps on rows whose pay
			// section is visible. In this adapter that happens only for apply "2" with pay "0".
			payLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(v, getAdapterPosition());
					}
				}
			});
		}
	}
	
	public interface BagPeriodItemClickListener{
		public void onItemClick(View view, int position);
	}

}
