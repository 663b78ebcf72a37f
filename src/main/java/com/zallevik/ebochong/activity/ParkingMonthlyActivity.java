/*
 * Drives the monthly-parking application screen through a chain of requests, all reporting to
 * onSuccess or onError by integer tag: 1 car list, 2 bag periods, 3 park options, 4 form submit.
 * It starts with the bag-period list. If no usable period remains, it loads the user's cars; with
 * at least one car it loads the area and type options, and only then wires the selectors and shows
 * the form. The selector listeners write plateNo, parkArea and parkTime directly into this
 * activity's package-private fields, and submission reads them back. A failed request hides the
 * content and keeps its tag so reload can retry.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.BagPeriod;
import com.zallevik.ebochong.Bean.CarInfo;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.BagPeriodListAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.BottomListDialog;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ParkingMonthlyActivity extends BaseActivity implements JsonVolleyCallback {
    private LinearLayout bodyLayout;
    private EditText nameInput;
    private EditText mobileInput;
    private EditText roomNoInput;
    /**
     * Set directly by the selector listeners. plateNo is seeded from the stored login plate in
     * bindSelectors. parkTime and parkArea hold the chosen map keys, not the shown labels, and
     * stay null until a pick is made.
     */
    String plateNo;
    String parkTime;
    String parkArea;
    /**
     * Set to "1" or "0" by the fixed-parking dialog in bindSelectors; it stays null until then.
     */
    private String fixedPark;
    private EditText needsInput;

    private RecyclerView periodList;
    private BagPeriodListAdapter periodAdapter;
    /**
     * Replaced as a whole by handleCarList with the parsed list, which may be null.
     * CarSelectListener and CarItemClickListener read it by index.
     */
    ArrayList<CarInfo> carList = new ArrayList<>();

    /**
     * Key-to-label maps filled by handleParkOptions. Entries are only added or overwritten there,
     * never removed, so a second options reply keeps any keys from the first.
     */
    HashMap<String, String> typeMap = new HashMap<>();
    HashMap<String, String> areaMap = new HashMap<>();


    /**
     * Grows in handleBagPeriods and is cleared only in onActivityResult before a reload.
     */
    private ArrayList<BagPeriod> bagPeriods = new ArrayList<>();

    /**
     * Tag of the last failed request, set in onError and read by reload. At its initial 0, reload
     * issues no request.
     */
    private int lastRequest = 0;

    /**
     * Checks the fields in the order name, mobile, room number, and shows a toast only for the
     * first empty one, so each tap gives at most one message. It returns true only when all three
     * are filled and the mobile passes the length rule.
     */
    private boolean validateForm() {
        if(TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            ToastUtil.showToast(this, getString(R.string.please_input_name));
        } else if(TextUtils.isEmpty(mobileInput.getText().toString().trim())) {
            ToastUtil.showToast(this, getString(R.string.please_input_mobile));
        } else if(TextUtils.isEmpty(roomNoInput.getText().toString().trim())) {
            ToastUtil.showToast(this, getString(R.string.please_input_mobile));
        } else {
            // Only an 11-character mobile passes. The length is taken from the trimmed text,
            // the same value that is sent.
            if (mobileInput.getText().toString().trim().length() == 11) return true;
            else ToastUtil.showToast(this, getString(R.string.mobile_format_error));
        }

        return false;
    }



    /**
     * Tag 2. The community id from the stored login info is appended to the list URL, and the
     * reply goes to handleBagPeriods.
     */
    private void requestBagPeriods() {
        LoadingDialog.showDelayed(this);
        PreferenceStore store = PreferenceStore.getInstance("login_info");
        ApiClient.get(this, ApiUrls.siteBagPeriodList + store.getCommunityId(), null, this,2);
    }



    /**
     * Tag 1; the reply goes to handleCarList.
     */
    private void requestCarList() {
        LoadingDialog.showDelayed(this);
        ApiClient.get(this, ApiUrls.userCarList, null, this,1);
    }


    /**
     * Tag 3, with the same community-id suffix as the bag-period request. The reply goes to
     * handleParkOptions, which fills the maps the selectors need.
     */
    public void requestParkOptions() {
        LoadingDialog.showDelayed(this);
        PreferenceStore store = PreferenceStore.getInstance("login_info");
        ApiClient.get(this, ApiUrls.siteBagPeriodRuleList + store.getCommunityId(), null, this,3);
    }


    /**
     * Looks up the views once. It has to run before any request, because the handlers and onError
     * use periodList and the inputs.
     */
    public void initViews() {
        bodyLayout =  findViewById(R.id.layout_body);
        nameInput =  findViewById(R.id.et_name);
        mobileInput =  findViewById(R.id.et_mobile);
        roomNoInput =  findViewById(R.id.et_room_no);
        needsInput =  findViewById(R.id.et_needs);

        periodList = (RecyclerView) findViewById(R.id.rvl_park_bag_period_list);
        periodList.setHasFixedSize(true);
        periodList.setLayoutManager(new LinearLayoutManager(this));
    }


    /**
     * Runs only from handleParkOptions, after areaMap and typeMap are filled, because the selector
     * listeners read those maps and carList when tapped. Its last step reveals the form.
     */
    public void bindSelectors() {
        PreferenceStore store = PreferenceStore.getInstance("login_info");
        RelativeLayout rlCarPlate = (RelativeLayout) findViewById(R.id.rl_select_car);
        TextView tvPlate = (TextView) findViewById(R.id.tv_plate_num);
        tvPlate.setText(store.getPlateNo());
        plateNo = store.getPlateNo();
        rlCarPlate.setOnClickListener(new CarSelectListener(ParkingMonthlyActivity.this, tvPlate));

        RelativeLayout rlParkArea = (RelativeLayout) findViewById(R.id.rl_park_area);
        TextView tvParkArea = (TextView) findViewById(R.id.tv_park_area);
        rlParkArea.setOnClickListener(new AreaSelectListener(ParkingMonthlyActivity.this, tvParkArea));

        RelativeLayout rlParkPeriod = (RelativeLayout) findViewById(R.id.rl_park_monthly_time);
        TextView tvParkPeriod = (TextView) findViewById(R.id.tv_month);
        rlParkPeriod.setOnClickListener(new PeriodSelectListener(ParkingMonthlyActivity.this, tvParkPeriod));

        RelativeLayout rlParking = (RelativeLayout) findViewById(R.id.rl_have_parking);
        TextView haveParkingView = (TextView) findViewById(R.id.tv_have_parking);
        rlParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> items = new ArrayList<>();
                items.add(getString(R.string.have_fixed_parking));
                items.add(getString(R.string.no_fixed_parking));
                BottomListDialog dialog = new BottomListDialog(ParkingMonthlyActivity.this, R.style.transparentFrameWindowStyle, items);
                dialog.setOnItemSelectListener(new BottomListDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(View view, int position) {
                        haveParkingView.setText(items.get(position));
                        // Position 0 is the "have fixed parking" item and 1 the "no fixed parking"
                        // item, so a tap on the first row stores "1" and on the second "0". Any
                        // other position only closes the dialog.
                        switch(position) {
                            case 0:
                                fixedPark = "1";
                                dialog.dismiss();
                                break;
                            case 1:
                                fixedPark = "0";
                                dialog.dismiss();
                                break;
                            default:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
            }
        });

        final Button btnSubmit = (Button) findViewById(R.id.btn_commit_apply);
        btnSubmit.setOnClickListener(this);

        ScrollView scrollBody = (ScrollView) findViewById(R.id.apply_park);
        scrollBody.setVisibility(View.VISIBLE);
    }


    /**
     * Shown when the car list comes back empty or null. Adding a car starts CarDetailActivity with
     * request code 2, and its OK result is handled in onActivityResult.
     */
    public void showNoCarLayout() {
        RelativeLayout noCarLayout = (RelativeLayout) findViewById(R.id.rl_no_car);
        ImageButton ibAddCar = (ImageButton) findViewById(R.id.ib_add_car);
        ibAddCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParkingMonthlyActivity.this , CarDetailActivity.class);
                intent.putExtra("isDefault", true);
                startActivityForResult(intent, 2);
            }
        });
        noCarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 comes from the add-car flow. The no-car panel is hidden and the car list
        // reloaded, which continues the chain on to the park options.
        if(resultCode == RESULT_OK && requestCode == 2) {
            RelativeLayout noCarLayout = (RelativeLayout) findViewById(R.id.rl_no_car);
            noCarLayout.setVisibility(View.GONE);
            requestCarList();
        } else if(resultCode == RESULT_OK && requestCode == 1) {
            if(bagPeriods != null && bagPeriods.size() > 0) {
                bagPeriods.clear();
                periodList.setVisibility(View.GONE);
            }

            requestBagPeriods();

        }
    }

    /**
     * Submit handler. Any of plateNo, parkTime, parkArea or fixedPark that is still null is left
     * out of the request, because JSONObject.put with a null value drops the key.
     */
    @Override
    public void onClick(View v) {
        boolean isValid = validateForm();
        if (!isValid) return;

        LoadingDialog.showDelayed(this);
        try {
            PreferenceStore store = PreferenceStore.getInstance("login_info");
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("siteId", store.getCommunityId());
            jsonParams.put("siteName", store.getCommunityName());
            jsonParams.put("plateNo", plateNo);
            jsonParams.put("name", nameInput.getText().toString().trim());
            jsonParams.put("mobile", mobileInput.getText().toString().trim());
            jsonParams.put("house", roomNoInput.getText().toString().trim());
            jsonParams.put("time", parkTime);
            jsonParams.put("area", parkArea);
            jsonParams.put("fixedPark", fixedPark);
            jsonParams.put("requirement", needsInput.getText().toString().trim());


            // Tag 4; the reply goes to handleSubmitResult.
            ApiClient.post(this, ApiUrls.createSiteBagPeriodApply, jsonParams, this, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_monthly);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.park_month));
        initViews();
        requestBagPeriods();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called from the failure view. It hides that view and repeats the failed request by its tag.
     * A failed submit (tag 4) does not resend the form; it reloads the bag periods, which restarts
     * the chain.
     */
    @Override
    public void reload(View v) {
        hideStatusViews(bodyLayout);
        switch(lastRequest) {
            case 1:
                requestCarList();
                break;
            case 2:
                requestBagPeriods();
                break;
            case 3:
                requestParkOptions();
                break;
            case 4:
                requestBagPeriods();
                break;
        }
    }


    /**
     * Keeps each parsed period whose applyStatus is not "3"; for statuses "1", "3", "2", two rows
     * are added. When rows exist, the list is shown, and a row tap opens ParkMonthlyPayActivity
     * with that row's plate and money under request code 1. When none exist, resetPeriodList moves
     * on to the car list. A null parse result returns without either step.
     */
    private void handleBagPeriods(JSONObject responseJson) {
        try {
            int code = responseJson.getInt(Constants.codeKey);
            if (code == 1) {
                ArrayList<BagPeriod> bagPeriodsTemp = (ArrayList<BagPeriod>) JsonUtils.parseList(responseJson, BagPeriod.class);
                if (bagPeriodsTemp == null) return;
                for(int i = 0; i < bagPeriodsTemp.size(); i++) {
                    if (!TextUtils.equals("3", bagPeriodsTemp.get(i).getApplyStatus()))
                        bagPeriods.add(bagPeriodsTemp.get(i));
                }

                if(bagPeriods != null && bagPeriods.size() > 0) {
                    periodAdapter = new BagPeriodListAdapter(this, bagPeriods);
                        periodAdapter.setOnItemClickListener(new BagPeriodListAdapter.BagPeriodItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent(ParkingMonthlyActivity.this, ParkMonthlyPayActivity.class);
                            intent.putExtra("plateNo", bagPeriods.get(position).getPlateNo());
                            intent.putExtra("money", bagPeriods.get(position).getMoney());//月卡金额
                            startActivityForResult(intent, 1);
                        }
                    });
                    periodList.setAdapter(periodAdapter);
                    periodAdapter.notifyDataSetChanged();
                    periodList.setVisibility(View.VISIBLE);

                } else {
                    resetPeriodList();
                }
            } else {
                ToastUtil.showToast(this, responseJson.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies every key of data.areaMap and data.typeMap into the matching field map, turning each
     * key into a String and casting each value to String. A non-string value throws, and the catch
     * below swallows it. The maps then stay partly filled and bindSelectors is not reached.
     */
    private void handleParkOptions(JSONObject responseJson) {
        try {
            int code = responseJson.getInt(Constants.codeKey);
            if (code == 1) {
                JSONObject jsonData = responseJson.getJSONObject("data");
                JSONObject areaSets = jsonData.getJSONObject("areaMap");
                Iterator areaKeys = areaSets.keys();
                while(areaKeys.hasNext()) {
                    String key = "" + areaKeys.next();
                    String value = (String) areaSets.get(key);
                    areaMap.put(key, value);
                }

                JSONObject typeSets = jsonData.getJSONObject("typeMap");
                Iterator typeKeys = typeSets.keys();
                while(typeKeys.hasNext()) {
                    String key = "" + typeKeys.next();
                    String value = (String) typeSets.get(key);
                    typeMap.put(key, value);
                }

                bindSelectors();

            } else {
                ToastUtil.showToast(this, responseJson.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A non-empty car list moves on to the park options. An empty or null list shows the add-car
     * panel instead.
     */
    private void handleCarList(JSONObject responseJson) {
        try {
            int code = responseJson.getInt(Constants.codeKey);
            if (code == 1) {
                carList = (ArrayList<CarInfo>) JsonUtils.parseList(responseJson, CarInfo.class);
                if (carList != null && carList.size() > 0) {
                    requestParkOptions();
                } else {
                    showNoCarLayout();
                }
            } else {
                ToastUtil.showToast(this, responseJson.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismisses the loading dialog before anything else, so it also closes for a null response. It
     * then routes by the tag that was given to ApiClient.
     */
    @Override
    public void onSuccess(JSONObject response, int tag) {
        LoadingDialog.dismissLoading(this);
        if(response == null)
            return;
        switch (tag) {
            case 1:
                try {
                    handleCarList(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    handleBagPeriods(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    handleParkOptions(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    handleSubmitResult(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Every failed request, whatever its tag, swaps all content for the failure view and stores
     * the tag for reload.
     */
    @Override
    public void onError(VolleyError error, int tag) {
        LoadingDialog.dismissLoading(this);
        showLoadFailView(bodyLayout);
        periodList.setVisibility(View.GONE);
        ScrollView scrollBody = (ScrollView) findViewById(R.id.apply_park);
        scrollBody.setVisibility(View.GONE);
        RelativeLayout noCarLayout = (RelativeLayout) findViewById(R.id.rl_no_car);
        noCarLayout.setVisibility(View.GONE);
        lastRequest = tag;
    }


    /**
     * Reached when no bag period is left to show. It hides the list and starts the car-list step.
     */
    public void resetPeriodList() {
        periodList.setVisibility(View.GONE);
        requestCarList();
    }

    /**
     * The server message is shown whatever the code is. On code 1 the bag periods are requested
     * again and the form is hidden.
     */
    private void handleSubmitResult(JSONObject responseJson) {
        try {
            int code = responseJson.getInt("code");
            ToastUtil.showToast(this, responseJson.getString("msg"));
            if(code == 1) {
                requestBagPeriods();
                ScrollView scrollBody = (ScrollView) findViewById(R.id.apply_park);
                scrollBody.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
