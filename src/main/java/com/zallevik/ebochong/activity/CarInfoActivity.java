/*
 * Shows the user's cars in a RecyclerView and lets the user open a car for editing, mark one as
 * default or delete one, each through a server request. Each of these actions first stores the
 * chosen row in selectedPosition. onSuccess reads that position back to update the list or the
 * stored plate number, and tells load (tag 1), delete (tag 2) and set-default (tag 3) apart by the
 * request tag. An edit toggle switches the adapter between normal and edit mode, and a RESULT_OK
 * from CarDetailActivity resets the toggle and reloads the list.
 */
package com.zallevik.ebochong.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.CarInfo;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.CarInfoAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.ItemDecorationDivider;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class CarInfoActivity extends BaseActivity implements JsonVolleyCallback {

    private LinearLayout bodyLayout;
    private RecyclerView carList;
    private TextView editButton;
    private CarInfoAdapter adapter;
    /**
     * 0 for normal mode and 1 for edit mode; the edit button copies it into adapter.editMode.
     */
    private int editMode = 0;
    /**
     * Row of the last action; set by openCarDetail, setDefaultCar and confirmDelete and read in
     * onSuccess, so it must still point at the same car when the response arrives.
     */
    private int selectedPosition = -1;
    /**
     * Replaced as a whole on each successful load; the adapter is built over this same list, so
     * removals made here reach the adapter.
     */
    private ArrayList<CarInfo> cars = new ArrayList<CarInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info2);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initRecyclerView();
        initListeners();
        loadCars();
    }

    /**
     * 删除车辆请求
     */
    private void deleteCar() {
        LoadingDialog.showDelayed(this);
        // Appends the car id to the delete URL and sends it as a GET with no body.
        ApiClient.get(this, ApiUrls.deleteUserCar + cars.get(selectedPosition).getCarId(),
                null, CarInfoActivity.this, 2);
    }

    /**
     * 打开车辆详情
     * 
     * @param position
     *            position
     */
    public void openCarDetail(int position) {
        selectedPosition = position;
        Intent intent = new Intent(CarInfoActivity.this, CarDetailActivity.class);
        // Passes the car with isAdd false so CarDetailActivity opens in edit mode; request code 0
        // is not checked in onActivityResult.
        intent.putExtra("carInfo", cars.get(selectedPosition));
        intent.putExtra("isAdd", false);
        intent.putExtra("position", position);
        startActivityForResult(intent, 0);
    }

    /**
     * 车辆列表请求
     */
    public void loadCars() {
        LoadingDialog.showDelayed(this);
        ApiClient.get(this, ApiUrls.userCarList, null, this, 1);
    }

    /**
     * 初始化列表
     */
    public void initRecyclerView() {
        // 主布局
        bodyLayout = (LinearLayout) findViewById(R.id.layout_body);
        // 车辆列表
        carList = (RecyclerView) findViewById(R.id.rv_car_info);
        // 设置高度不变
        carList.setHasFixedSize(true);
        // 布局管理器
        carList.setLayoutManager(new LinearLayoutManager(this));
        // 分割
        carList.addItemDecoration(new ItemDecorationDivider(this, R.drawable.item_divider, 1));
    }

    /**
     * 初始化监听
     */
    public void initListeners() {
        // 返回按钮
        ((ImageView) findViewById(R.id.iv_return)).setOnClickListener(this);
        // 编辑按钮
        editButton = (TextView) findViewById(R.id.tv_edit);
        editButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, from an add or an edit, leaves edit mode and reloads the list from the
        // server.
        if (resultCode == RESULT_OK) {
            editMode = 0;
            editButton.setText("编辑");
            loadCars();// 重新加载车辆信息
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_return: // 返回按钮
            finish();
            break;
        case R.id.tv_edit: // 编辑按钮
            // Does nothing until a load has created the adapter.
            if (adapter == null) {
                return;
            }
            if (editMode == 0) {
                editMode = 1;
                adapter.editMode = 1;
                editButton.setText("完成");
            } else {
                editMode = 0;
                adapter.editMode = 0;
                editButton.setText("编辑");
            }
            // Redraws every row with the new adapter.editMode value.
            adapter.notifyDataSetChanged();
            break;
        }
    }

    @Override
    public void reload(View view) {
        // Retry path after onError has shown the failure view.
        hideStatusViews(bodyLayout);
        loadCars();
    }

    @Override
    public void onSuccess(JSONObject result, int tag) {
        LoadingDialog.dismissLoading(CarInfoActivity.this);
        if (result == null) {
            return;
        }
        try {
            int code = result.getInt(Constants.codeKey);
            if (code == 1) {

                switch (tag) {
                case 1:
                    // A new adapter is built on every load; the edit button is shown only when the
                    // list is non-null and non-empty.
                    cars = JsonUtils.parseList(result, CarInfo.class);
                    if (cars != null && cars.size() != 0) {
                        editButton.setVisibility(View.VISIBLE);
                    } else {
                        editButton.setVisibility(View.GONE);
                    }
                    adapter = new CarInfoAdapter(CarInfoActivity.this, cars);
                    carList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // 删除的是默认车辆时需要提示并重新加载
                    AlertDialog.Builder dialog = null;
                    // Runs before the row is removed below, because the default flag must be read
                    // from the deleted car. Deleting the default car clears the stored plate and
                    // builds a non-cancelable dialog whose button reloads the list.
                    if (cars.get(selectedPosition).isDefault()) {
                        PreferenceStore.getInstance("login_info").setPlateNo("");
                        dialog = new AlertDialog.Builder(CarInfoActivity.this);
                        dialog.setMessage(result.getString(Constants.msgKey));
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("知道了",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadCars();
                                        dialog.dismiss();
                                    }
                                });
                    }

                    // Removes the row locally without a reload; the dialog, when built, is shown
                    // only after the removal.
                    cars.remove(selectedPosition);
                    adapter.notifyItemRemoved(selectedPosition);
                    if (dialog != null) {
                        dialog.show();
                    }
                    break;
                case 3:
                    // Stores the new default car's plate, then reloads to get the updated default
                    // flags from the server.
                    PreferenceStore.getInstance("login_info").setPlateNo(cars.get(selectedPosition).getCarNum());
                    loadCars();
                    break;
                }

            } else {
                ToastUtil.showToast(CarInfoActivity.this, result.getString(Constants.msgKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置默认车辆
     * 
     * @param position
     *            position
     */
    public void setDefaultCar(int position) {
        selectedPosition = position;
        LoadingDialog.showDelayed(CarInfoActivity.this);

        try {
            JSONObject request = new JSONObject();
            // Sends isDefault "1" for the chosen car; the tag 3 response then stores its plate
            // locally.
            request.put("carId", cars.get(selectedPosition).getCarId());
            request.put("carNum", cars.get(selectedPosition).getCarNum());
            request.put("isDefault", "1");
            ApiClient.post(this, ApiUrls.updateUserCarFlag, request,
                    CarInfoActivity.this, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认删除
     * 
     * @param position
     *            position
     */
    public void confirmDelete(int position) {
        // Records the position now; deleteCar runs only when the user confirms.
        selectedPosition = position;
        AlertDialog.Builder dialog = new AlertDialog.Builder(CarInfoActivity.this);
        dialog.setMessage(getString(R.string.sure_delete));
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteCar();
            }
        });
        dialog.show();
    }

    @Override
    public void onError(VolleyError error, int tag) {
        LoadingDialog.dismissLoading(CarInfoActivity.this);
        // Any failed request, including delete or set-default, replaces the body with the
        // load-failure view.
        showLoadFailView(bodyLayout);
    }
}
