/*
 * Shows a read-only summary of one charging order, taken from the Serializable intent extra
 * "order", by copying its getters into TextViews in showOrderDetail. Start, end and elapsed times
 * are filled only when the relevant timestamp is non-zero. Payment mode "1" and "2" pick two fixed
 * labels, and any other value picks a third. The network callbacks and onClick do nothing;
 * onClick_Connect dials the service phone through CommonUtils.
 */
package com.zallevik.ebochong.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.DateUtil;

import org.json.JSONObject;

public class ChargeOrderDetailActivity extends BaseActivity implements JsonVolleyCallback{
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_order_detail);
		StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white),
				true);
		initTitleBar(this, getString(R.string.order_detail));
		// If the extra is absent this is null, and the first getter call in showOrderDetail throws
		// into its catch, leaving every field unset.
		order = (Order) getIntent().getSerializableExtra("order");
		showOrderDetail();
	}

	/**
	 * Every step runs inside one try, so a failure at any view stops the rest from being filled
	 * and is only logged. Views set before the failure keep their values.
	 */
	public void showOrderDetail() {
		try {
			TextView orderNum = (TextView) findViewById(R.id.tv_order_no);
			orderNum.setText(order.getOrderNo());

			TextView orderLocation = (TextView) findViewById(R.id.tv_location);
			orderLocation.setText(order.getSiteName());

			TextView chargeStartTime = (TextView) findViewById(R.id.tv_charge_start_time);
			if (order.getOrderTime() != 0) {
				chargeStartTime.setText(DateUtil.formatClockHm(order
						.getOrderTime()));
			} else {
				chargeStartTime.setText("");
			}

			TextView chargeEndTime = (TextView) findViewById(R.id.tv_charge_end_time);
			if (order.getEndTime() != 0) {
				chargeEndTime.setText(DateUtil.formatClockHm(order.getEndTime()));
			} else {
				chargeEndTime.setText("");
			}

			TextView chargeTime = (TextView) findViewById(R.id.tv_charge_time);
			// Elapsed time from order time to end time appears only once an end time exists; a
			// zero end time leaves it blank.
			if (order.getEndTime() != 0) {
				chargeTime.setText(CommonUtils.formatElapsedTime(
						order.getOrderTime(), order.getEndTime()));
			} else {
				chargeTime.setText("");
			}

			TextView tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
			// equals is called on the mode, so a null mode throws into the catch rather than
			// falling through to the third label.
			if (order.getPayMode().equals("1")) {
				tv_pay_type.setText("支付宝");
			} else if (order.getPayMode().equals("2")) {
				tv_pay_type.setText("微信");
			} else {
				tv_pay_type.setText("余额");
			}

			TextView chargeTotal = (TextView) findViewById(R.id.tv_charge_tatal);
			chargeTotal.setText(NumberUtils.formatTwoDecimals(Double
					.valueOf(order.getServiceTime()))
					+ getString(R.string.charge_unit));

			TextView chargeCost = (TextView) findViewById(R.id.tv_total_cost);
			// The breakdown line uses formatMoney for each fee, while the total below uses
			// formatTwoDecimals on their sum.
			String costTxt = "(电费" + NumberUtils.formatMoney(order.getUseFee())
					+ getString(R.string.money_unit) + "+服务费"
					+ NumberUtils.formatMoney(order.getServiceFee())
					+ getString(R.string.money_unit) + ")";
			TextView costTipsTxt = (TextView) findViewById(R.id.tv_total_cost_tip);
			costTipsTxt.setText(costTxt);

			// The total is built from the same two fees shown in the breakdown line, through
			// NumberUtils.addDoubles.
			double totalCost = NumberUtils.addDoubles(order.getUseFee(),
					order.getServiceFee());
			chargeCost.setText(NumberUtils.formatTwoDecimals(Double
					.valueOf(totalCost)) + "元");

			TextView chargeprecost = (TextView) findViewById(R.id.tv_pre_cost);
			chargeprecost.setText(NumberUtils.formatTwoDecimals(Double
					.valueOf(order.getOrderAmount()))
					+ getString(R.string.money_unit));

			TextView chargerefundcost = (TextView) findViewById(R.id.tv_refund_cost);
			// The refund is shown with a leading minus sign in front of its formatted amount.
			chargerefundcost.setText("-"
					+ NumberUtils.formatTwoDecimals(Double.valueOf(order
							.getRefundAmount())) + getString(R.string.money_unit));

			TextView chargeallcost = (TextView) findViewById(R.id.tv_all_cost);
			chargeallcost.setText(NumberUtils.formatTwoDecimals(Double
					.valueOf(order.getPaidAmount()))
					+ getString(R.string.money_unit));
		}catch (Exception e){
			Log.e("ChargeOrderDetail", "showOrderDetail failed", e);
		}
	}

	@Override
	public void onSuccess(JSONObject response, int requestCode) {

	}

	@Override
	public void onError(VolleyError error, int requestCode) {

	}

	@Override
	public void onClick(View view) {
		
	}
	/**
	 * Casts the activity itself to Context for CommonUtils.dialServicePhone.
	 */
	public void onClick_Connect(View view) {
		CommonUtils.dialServicePhone((Context) this);
	}
	
}
