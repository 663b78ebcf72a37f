/*
 * Loads the pile's fee rule from the intent, or creates a new one ending at 23:59, and shows its
 * two prices and its time window. The time pickers change the window in place on feeRule.
 * submitFeeRule checks that both prices parse as numbers and that the start is before the end,
 * writes the prices into feeRule, then posts siteId, parkCode, openType "0" and the rule under
 * userPileFeeRule to openUserPark. onSuccess returns the edited feeRule and the row position to
 * the caller.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Picker;
import com.zallevik.ebochong.Bean.UserParkFeeRule;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.TimePickerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充电桩收费设置
 * Edits the fee rule of one shared charging pile ("siteId", "parkCode", "UserParkFeeRule"): the
 * charging service price, the parking price and the time window, and saves it with the pile's
 * space through openUserPark. The pile is not being shared while this screen can be opened, so it
 * is sent with openType "0". On success the rule goes back to UserAssetsPipeActivity as
 * "userParkFeeRule" with the row's "position".
 */
public class CostSetActivity extends BaseActivity implements JsonVolleyCallback {

    /**
     * The single rule object that the pickers and submitFeeRule edit and that onSuccess returns.
     * Its fields change before the request is answered, so it keeps the edits even if the save
     * fails.
     */
    private UserParkFeeRule feeRule;
    private EditText servicePriceEdit;
    private EditText unitPriceEdit;
    private TextView startTimeText;
    private TextView endTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_set);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, "收费设置");
        feeRule = (UserParkFeeRule) getIntent().getSerializableExtra("UserParkFeeRule");
        // A space without a rule starts from the whole day.
        if (feeRule == null) {
            feeRule = new UserParkFeeRule();
            feeRule.setEndTimeHour(23);
            feeRule.setEndTimeMinute(59);
        }
        initViews();
    }

    public void initViews() {
        ((TextView) findViewById(R.id.tv_park_num)).setText(getString(R.string.lock_num) + " " + getIntent().getStringExtra("parkCode"));
        servicePriceEdit = (EditText) findViewById(R.id.et_service_price);
        servicePriceEdit.setHint("充电服务费单价（元/度）");
        // An empty price leaves the field blank so its hint shows.
        if (!TextUtils.isEmpty(feeRule.getPileSerUnitPrice())) {
            servicePriceEdit.setText(feeRule.getPileSerUnitPrice());
        }
        unitPriceEdit = (EditText) findViewById(R.id.et_unit_price);
        unitPriceEdit.setHint("停车单价（元）");
        if (!TextUtils.isEmpty(feeRule.getUnitPrice())) {
            unitPriceEdit.setText(feeRule.getUnitPrice());
        }
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        showTimes();
        Button commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setText(getString(R.string.confirm));
        commitButton.setOnClickListener(this);
    }

    private void showTimes() {
        // %02d pads each part, so hour 8 and minute 5 show as 08:05.
        startTimeText.setText("开始时间 " + String.format(Locale.getDefault(), "%02d:%02d", feeRule.getStartTimeHour(), feeRule.getStartTimeMinute()));
        endTimeText.setText("结束时间 " + String.format(Locale.getDefault(), "%02d:%02d", feeRule.getEndTimeHour(), feeRule.getEndTimeMinute()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_time:
                showTimePicker(true);
                break;
            case R.id.tv_end_time:
                showTimePicker(false);
                break;
            case R.id.btn_commit:
                submitFeeRule();
                break;
        }
    }

    /**
     * Hours 00 to 23 and minutes 00 to 59, starting at the rule's current value.
     */
    private void showTimePicker(final boolean isStart) {
        List<Picker> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(new Picker(String.format(Locale.getDefault(), "%02d", i), "点"));
        }
        List<Picker> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(new Picker(String.format(Locale.getDefault(), "%02d", i), "分钟"));
        }
        // The starting values are formatted with %02d, the same way as the list entries, so hour 8
        // is passed as "08".
        int initialHour = isStart ? feeRule.getStartTimeHour() : feeRule.getEndTimeHour();
        int initialMinute = isStart ? feeRule.getStartTimeMinute() : feeRule.getEndTimeMinute();
        final TimePickerDialog dialog = new TimePickerDialog(this, R.style.transparentFrameWindowStyle, hours, minutes,
                String.format(Locale.getDefault(), "%02d", initialHour), String.format(Locale.getDefault(), "%02d", initialMinute),
                isStart ? "开始时间" : "结束时间");
        dialog.setListener(new TimePickerDialog.PickerSelectListener() {
            @Override
            public void onSelected(Picker hour, Picker minute) {
                // Only the chosen end changes. A start later than the end is allowed here and is
                // caught in submitFeeRule.
                if (isStart) {
                    // Picker text is two digits, so "08" parses to 8.
                    feeRule.setStartTimeHour(Integer.parseInt(hour.getTime()));
                    feeRule.setStartTimeMinute(Integer.parseInt(minute.getTime()));
                } else {
                    feeRule.setEndTimeHour(Integer.parseInt(hour.getTime()));
                    feeRule.setEndTimeMinute(Integer.parseInt(minute.getTime()));
                }
                showTimes();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void submitFeeRule() {
        // Both prices are parsed only to check them. The trimmed text is what gets stored and
        // sent, so "5.50" goes out as typed. Empty text throws and shows the matching prompt.
        String servicePrice = servicePriceEdit.getText().toString().trim();
        try {
            Double.parseDouble(servicePrice);
        } catch (NumberFormatException e) {
            ToastUtil.showToast(this, "请输入充电服务费单价");
            return;
        }
        String unitPrice = unitPriceEdit.getText().toString().trim();
        try {
            Double.parseDouble(unitPrice);
        } catch (NumberFormatException e) {
            ToastUtil.showToast(this, "请输入停车单价");
            return;
        }
        // Times compare in minutes of the day, so 8:30 is 510.
        if (feeRule.getStartTimeHour() * 60 + feeRule.getStartTimeMinute() >= feeRule.getEndTimeHour() * 60 + feeRule.getEndTimeMinute()) {
            ToastUtil.showToast(this, "结束时间需晚于开始时间");
            return;
        }
        feeRule.setPileSerUnitPrice(servicePrice);
        feeRule.setUnitPrice(unitPrice);
        LoadingDialog.showDelayed(this);
        try {
            JSONObject rule = new JSONObject();
            rule.put("pileSerUnitPrice", feeRule.getPileSerUnitPrice());
            // Both fee units come from the incoming rule untouched; this screen never edits them.
            rule.put("pileSerFeeUnit", feeRule.getPileSerFeeUnit());
            rule.put("unitPrice", feeRule.getUnitPrice());
            rule.put("feeUnit", feeRule.getFeeUnit());
            rule.put("startTimeHour", feeRule.getStartTimeHour());
            rule.put("startTimeMinute", feeRule.getStartTimeMinute());
            rule.put("endTimeHour", feeRule.getEndTimeHour());
            rule.put("endTimeMinute", feeRule.getEndTimeMinute());
            JSONObject params = new JSONObject();
            params.put("siteId", getIntent().getStringExtra("siteId"));
            params.put("parkCode", getIntent().getStringExtra("parkCode"));
            params.put("openType", "0");
            // The rule goes under userPileFeeRule here, while ParkCostSetActivity sends it as
            // userParkFeeRule.
            params.put("userPileFeeRule", rule);
            // Request code 1 is not read in onSuccess.
            ApiClient.post(this, ApiUrls.openUserPark, params, this, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        LoadingDialog.dismissLoading(this);
        if (response == null) return;
        try {
            // Code 1 returns the row position, or -1 if the caller passed none, together with
            // feeRule holding the new prices and times. Any other code shows the server's message
            // and keeps the screen open.
            if (response.getInt(Constants.codeKey) == 1) {
                Intent data = new Intent();
                data.putExtra("position", getIntent().getIntExtra("position", -1));
                data.putExtra("userParkFeeRule", feeRule);
                setResult(RESULT_OK, data);
                finish();
            } else {
                showToast(response.getString(Constants.msgKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        // Only the loading dialog closes; the edited fields stay as they are for another try.
        LoadingDialog.dismissLoading(this);
    }
}
