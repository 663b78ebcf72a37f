/*
 * Collects a repair request made of a room number and a description, and posts it to
 * ApiUrls.saveRepair with the community stored under "login_info". A text watcher enables the
 * submit button only once the room number has at least four characters. The click handler also
 * requires six characters of description before it submits. The server's reply decides whether the
 * screen closes with RESULT_OK or stays open showing the returned message.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONObject;

public class RepairServiceActivity extends BaseActivity implements JsonVolleyCallback {
	private EditText roomNoEdit;
	private EditText repairEdit;
	private Button submitBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_service);
		StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
		initTitleBar(this, getString(R.string.repair_services));
		initViews();
		bindListener();
	}

	public void initViews() {
		roomNoEdit = (EditText) findViewById(R.id.et_room_no);
		repairEdit = (EditText) findViewById(R.id.et_repair);
		submitBtn = (Button) findViewById(R.id.btn_submit);
		roomNoEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checked again on every edit: "120" keeps the button disabled and grey, while
				// "1203" enables it with the green background. Only the room field is watched.
				if (s.toString().length() >= 4) {
					submitBtn.setEnabled(true);
					submitBtn.setBackgroundResource(R.drawable.green_circle_coner);
				} else {
					submitBtn.setEnabled(false);
					submitBtn.setBackgroundResource(R.drawable.btn_gay_shape);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void bindListener() {
		// The activity itself is the listener, through the onClick it overrides from BaseActivity.
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The length is measured before trimming, so six characters that include spaces pass this
		// check even though the posted remarks are trimmed.
		if (repairEdit.getText().toString().length() < 6){
			ToastUtil.showToast(RepairServiceActivity.this,getString(R.string.repair_content));
			return;
		}else{
			submitRepair();
		}
	}

	@Override
	public void onSuccess(JSONObject result,int requestCode) {
		LoadingDialog.dismissLoading(this);
		// A null reply leaves the screen open with nothing shown.
		if (result==null){
			return;
		}
		try {
			if (result.getInt("code")==1){
				// RESULT_OK is set before showToastAndFinish so that the caller sees success when
				// this screen closes.
				setResult(RESULT_OK);
				ToastUtil.showToastAndFinish(this,result.getString("msg"));
				return;
			}
			ToastUtil.showToast(this,result.getString("msg"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(VolleyError error,int requestCode) {
		// Only hides the dialog; a failed request shows nothing and leaves the form as entered.
		LoadingDialog.dismissLoading(this);
	}

	/**提交报修
	 */
	public void submitRepair(){
		// Shown before posting, and dismissed by whichever of onSuccess or onError fires.
		LoadingDialog.showDelayed(this);
		try {
			PreferenceStore loginInfoStore = new PreferenceStore("login_info");
			JSONObject params = new JSONObject();
			params.put("roomNumber", roomNoEdit.getText().toString().trim());
			params.put("remarks", repairEdit.getText().toString().trim());
			params.put("communityId", loginInfoStore.getCommunityId());
			params.put("communityName", loginInfoStore.getCommunityName());
			// Request code 1 is passed, but neither callback branches on it.
			ApiClient.post(this, ApiUrls.saveRepair, params, this,1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
