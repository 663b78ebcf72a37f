/*
 * Shows the user's membership grade and credit report. onCreate binds the views and sends two GET
 * requests, and their responses come back through onSuccess tagged 1 (grade data) or 2 (a single
 * credit-score record). showGradeData fills the score texts, level badge, discount panel and
 * progress bar, then calls updateCircleMargin to slide the circle image along the bar.
 * onWindowFocusChanged repeats that positioning once the views have real sizes. Taps on the help
 * icon or the discount panel open a web page that describes the levels.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zallevik.ebochong.Bean.CreditRecord;
import com.zallevik.ebochong.Bean.UserGrade;
import com.zallevik.ebochong.Bean.UserGradeData;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and network callback, so the request codes 1 and 2 are
 * the only link between each request and its handler.
 */
public class MyGradeActivity extends BaseActivity implements View.OnClickListener,JsonVolleyCallback {
	private TextView tv_max;
	private LinearLayout ll_current_value;
	/**
	 * Holds the records parsed from the latest request-2 response; only element 0 is displayed.
	 */
	private ArrayList<CreditRecord> creditRecordList = null;
	private RelativeLayout rentFeelayout;
	private FrameLayout noRentFeelayout;
	/**
	 * Container whose measured width is used as the track length in updateCircleMargin.
	 */
	private FrameLayout progresslBar;
	/**
	 * updateCircleMargin reads its progress as a percentage out of 100.
	 */
	private ProgressBar pro;
	/**
	 * Marker image moved along the bar by changing its left margin.
	 */
	private ImageView iv_cicrle;

	@Override
	public void onError(VolleyError volleyError, int requestCode) {

	}

	@Override
	public void onSuccess(JSONObject jsonObject, int requestCode) {

		// Dispatches on the tag passed to ApiClient.get: 1 comes from requestGrade and 2 from
		// requestCreditRecords. Any other tag is ignored.
		switch (requestCode) {
			case 1:
				showGradeData(jsonObject);
				break;
			case 2:
				showCreditRecord(jsonObject);
				break;
		}
	}

	public void requestGrade() {
		LoadingDialog.showDelayed(this);
		ApiClient.get(this, ApiUrls.myGrade, null, this, 1);
	}

	public void requestCreditRecords() {
		LoadingDialog.showDelayed(this);
		// pageNum=1&pageSize=1 asks for a single record, which is the one showCreditRecord reads
		// at index 0.
		ApiClient.get(this, ApiUrls.creditScorePage + "?pageNum=1&pageSize=1", null, this, 2);
	}

	public void initViews() {
		tv_max = (TextView) findViewById(R.id.tv_max);
		ll_current_value = (LinearLayout) findViewById(R.id.ll_current_value);
		rentFeelayout = (RelativeLayout) findViewById(R.id.rl_rent_fee);
		noRentFeelayout = (FrameLayout) findViewById(R.id.f_rent_fee_no);
		progresslBar = (FrameLayout) findViewById(R.id.f_progress);
		pro = (ProgressBar) findViewById(R.id.dp_game_progress);
		iv_cicrle = (ImageView) findViewById(R.id.iv_circle);
	}

	public void bindClickListeners() {
		findViewById(R.id.iv_return).setOnClickListener(this);
		findViewById(R.id.rl_rent_fee).setOnClickListener(this);
		findViewById(R.id.iv_problem).setOnClickListener(this);
	}

	/**
	 * Places the circle so its left edge sits 0.7 circle widths before the progress point, clamped
	 * so it stays within the bar at both ends.
	 */
	public void updateCircleMargin() {
		int w = progresslBar.getMeasuredWidth();
		Log.e("w=====", "" + w);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) iv_cicrle.getLayoutParams();
		int percent = pro.getProgress();
		int circleW = iv_cicrle.getWidth();
		// The product is computed in integer arithmetic before it is stored as a double: with
		// w=600 and percent=50, tw is 300.
		double tw = percent * w / 100;  // 进度
		// Right end: with w=600 and circleW=40, percent 99 gives tw=594, and 594+12 exceeds 600,
		// so the margin is fixed at 600−44 = 556, which keeps the circle inside the bar.
		if ((tw + 0.3d * iv_cicrle.getWidth()) > w) {
			lp.leftMargin = (int) (w - circleW * 1.1);
		}else {
			// Left end: percent 2 gives tw=12, which is less than 28, so the margin clamps to 0
			// instead of going negative. At percent 50 the margin is 300−28 = 272.
			if (tw < 0.7*circleW) {
				lp.leftMargin = 0;
			} else {
				lp.leftMargin = (int) (tw - 0.7 * circleW);
			}
		}
		// Setting the params again makes the view lay itself out with the new margin.
		iv_cicrle.setLayoutParams(lp);

	}


	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_return:
				finish();
				break;
			case R.id.iv_problem:
			case R.id.rl_rent_fee:
				Intent intent1 = new Intent(this, HtmlNomalActivity.class);
				intent1.putExtra("url", ApiUrls.memberLevelUrl);
				intent1.putExtra("title", "等级介绍");
				startActivity(intent1);
				break;
		}
	}

	/**
	 * Opens the same level-introduction page as the two matching cases in onClick.
	 */
	public void onClick_Introduce(View v) {
		Intent intent = new Intent(MyGradeActivity.this, HtmlNomalActivity.class);
		intent.putExtra("url", ApiUrls.memberLevelUrl);
		intent.putExtra("title", "等级介绍");
		startActivity(intent);
	}

	/**
	 * Opens the full credit-record history; this screen shows only one record.
	 */
	public void onClick_More(View v) {
		startActivity(new Intent(this, RecordCreditActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_grade);
		StatusBarUtil.setStatusBarColor2(this, ContextCompat.getColor(this, R.color.main_color));
		initViews();
		bindClickListeners();
		requestGrade();
		requestCreditRecords();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Views are measured by the time the window gains focus, so this pass uses real widths. An
		// earlier call from showGradeData may have seen widths of zero.
		if (hasFocus) {
			updateCircleMargin();
		}

	}

	/**
	 * 显示信用分变更记录
	 */
	private void showCreditRecord(JSONObject json) {
		try {
			int code = json.getInt("code");
			if (code == 1) {
				creditRecordList = JsonUtils.parseList(json, CreditRecord.class);
				if (creditRecordList == null) {
					return;
				}
				// Takes the first returned record, because the request asked for a page of size 1.
				CreditRecord creditScore = creditRecordList.get(0);
				TextView tv_reasonDescription = ((TextView) findViewById(R.id.tv_reasonDescription));
				tv_reasonDescription.setText(NumberUtils.formatText(creditScore.getReasonDescription()));
				TextView tv_createDate = (TextView) findViewById(R.id.tv_createDate);
				tv_createDate.setText(CommonUtils.formatDateWithPattern(creditScore.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
				TextView tv_creditScoreChange = (TextView) findViewById(R.id.tv_creditScoreChange);
				// A change of zero or more gets an explicit plus sign and black text, so 5 shows
				// as 信用分 +5. A negative change already carries its minus sign, so -3 shows as 信用分
				// -3 in the highlight color.
				if (creditScore.getCreditScoreChange() >= 0) {
					tv_creditScoreChange.setText("信用分 " + "+" + creditScore.getCreditScoreChange());
					tv_creditScoreChange.setTextColor(getResources().getColor(R.color.black));
				} else {
					tv_creditScoreChange.setText("信用分 " + creditScore.getCreditScoreChange());
					tv_creditScoreChange.setTextColor(getResources().getColor(R.color.my_grade_mine_integration));
				}
			} else {
				// Any code other than 1 shows the server's message as a toast.
				ToastUtil.showToast(this, json.getString(Constants.msgKey));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the level strings "1" to "10" to the matching badge drawable. Any other value,
	 * including null, leaves the current background unchanged.
	 */
	private void setGradeIcon(String level) {
		ImageView imageView = (ImageView) findViewById(R.id.iv_grade);
		if ("1".equals(level)) {
			imageView.setBackgroundResource(R.drawable.tequan_v1);
		}else if ("2".equals(level)) {
			imageView.setBackgroundResource(R.drawable.tequan_v2);
		}else if ("3".equals(level)) {
			imageView.setBackgroundResource(R.drawable.tequan_v3);
		}else if ("4".equals(level)) {
			imageView.setBackgroundResource(R.drawable.tequan_v4);
		}else if ("5".equals(level)) {
			imageView.setBackgroundResource(R.drawable.tequan_v5);
		}else if ("6".equals(level)) {
			imageView.setBackgroundResource(R.drawable.tequan_v6);
		}else if ("7".equals(level)) {
			imageView.setBackgroundResource(R.drawable.tequan_v7);
		}else if ("8".equals(level)) {
			imageView.setBackgroundResource(R.drawable.tequan_v8);
		}else if ("9".equals(level)) {
			imageView.setBackgroundResource(R.drawable.tequan_v9);
		}else if ("10".equals(level)) {
			imageView.setBackgroundResource(R.drawable.tequan_v10);
		}

	}

	/**
	 * 显示个人功能等级数据
	 */
	private void showGradeData(JSONObject jsonObject) {

		try {
			if (jsonObject.getInt(Constants.codeKey) == 1) {
				UserGradeData data = JsonUtils.parseObject(jsonObject, UserGradeData.class);
				UserGrade userGrade = data.getUserGrade();
				UserGrade nextUserGrade = data.getNextGrade();
				// The three grades feed the texts below. The level label and left value come from
				// the previous grade. The next-level label, right value and remaining gap come
				// from the next grade: a next score of 600 minus a current 550 shows 50. The name
				// and badge come from the current grade.
				UserGrade previouGrade = data.getPreviousGrade();

				// 更新最高级的显示
				if (data.isHighestGrade()) {
					// The highest grade shows the max label in place of the current-value row; the
					// else branch reverses this.
					tv_max.setVisibility(View.VISIBLE);
					ll_current_value.setVisibility(View.GONE);
				} else {
					tv_max.setVisibility(View.GONE);
					ll_current_value.setVisibility(View.VISIBLE);
				}
				// 当前信用分
				((TextView) findViewById(R.id.tv_current_score)).setText("" + data.getCreditScore());
				// 当前等级lv
				((TextView) findViewById(R.id.tv_current_lv)).setText(previouGrade.getLevelDescription());
				// 下一等级
				((TextView) findViewById(R.id.tv_next_lv)).setText(nextUserGrade.getLevelDescription());
				// 距下一等级还差的分数
				((TextView) findViewById(R.id.tv_diff_score)).setText("" + (nextUserGrade.getCreditScore() - data.getCreditScore()));
				// 等级名称
				((TextView) findViewById(R.id.tv_name)).setText(userGrade.getName());
				// 右边值
				((TextView) findViewById(R.id.tv_r_value)).setText("" + nextUserGrade.getCreditScore());
				// 左边值
				((TextView) findViewById(R.id.tv_l_value)).setText("" + previouGrade.getCreditScore());

				//---------------------------------信用报告-----------------
				// 累计消费
				((TextView) findViewById(R.id.tv_paidAmount)).setText(NumberUtils.formatMoney("" + data.getPaidAmount()));
				// 累计里程
				((TextView) findViewById(R.id.tv_mileage)).setText("" + ((int) Math.rint(data.getMileage())));
				// 累计次数
				((TextView) findViewById(R.id.tv_rentNum)).setText("" + data.getRentNum());
				// 服务时长
				((TextView) findViewById(R.id.tv_serviceTime)).setText(NumberUtils.formatText(data.getServiceTimeStr()));
				//------------------------------------------------------

				// 进度数据
				int p = (int) (data.getPercent() * 100);
				// The percent is truncated to an int, so 0.456 becomes 45, which is the 0–100
				// scale updateCircleMargin expects.
				pro.setProgress(p);
				// Repositions the circle right away. If the bar is not measured yet, this pass
				// sees zero widths, and onWindowFocusChanged runs it again when the window gains
				// focus.
				updateCircleMargin();
				// 更新图标
				setGradeIcon(userGrade.getLevel());

				// Multiplying by 10 turns a discount of 0.8 into the 8 shown in tv_discount. A
				// value of 1 or more shows the no-discount panel instead.
				if (userGrade.getDiscount() < 1) { // 小于1代表有优惠
					noRentFeelayout.setVisibility(View.GONE);
					rentFeelayout.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.tv_discount)).setText("" + userGrade.getDiscount() * 10);

				} else {
					noRentFeelayout.setVisibility(View.VISIBLE);
					rentFeelayout.setVisibility(View.GONE);
				}

			} else {
				// A code other than 1 leaves every view as it was and only shows the server's
				// message.
				showToast(jsonObject.getString(Constants.msgKey));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
