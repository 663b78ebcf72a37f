/*
 * Lets the user enter a licence plate and car type and sends it to the server, either as a new car
 * or as an edit of an existing one, depending on the "isAdd" intent extra. The plate has two
 * parts: a province character picked from a custom 31-button keyboard that slides up from the
 * bottom, and the rest, typed into an EditText that is rewritten on every change. The commit
 * button validates the input and posts a JSON request tagged 1 for add or 2 for edit. onSuccess
 * dispatches on that tag, sets RESULT_OK and calls ToastUtil.showToastAndFinish when the server
 * code is 1.
 */
package com.zallevik.ebochong.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.CarInfo;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.AppUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and its own network callback, so view clicks go through onClick
 * and ApiClient responses go through onSuccess or onError.
 */
public class CarDetailActivity extends BaseActivity implements JsonVolleyCallback {

    private TextView provinceView; // 选择省份
    private LinearLayout keyboardLayout; // 省份键盘布局
    private Button commitButton; // 确定按钮

    /**
     * Toggled by the province view and set to false by the cancel and confirm buttons and by
     * touching the plate field; it is passed to setKeyboardVisible each time it changes.
     */
    private Boolean keyboardVisible = false; // 省份键盘是否可见
    /**
     * Thirty-one button ids whose index matches provinceNames; bindListeners tags each button with
     * 100 plus its index so onClick can map a press back to a province name.
     */
    private int[] keyboardButtonIds = { // 键盘按钮
            R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9,
            R.id.btn_10, R.id.btn_11, R.id.btn_12, R.id.btn_13, R.id.btn_14,
            R.id.btn_15, R.id.btn_16, R.id.btn_17, R.id.btn_18, R.id.btn_19,
            R.id.btn_20, R.id.btn_21, R.id.btn_22, R.id.btn_23, R.id.btn_24,
            R.id.btn_25, R.id.btn_26, R.id.btn_27, R.id.btn_28, R.id.btn_29,
            R.id.btn_30
            };
    /**
     * The name at index i is shown when the button at keyboardButtonIds[i] is pressed, so the two
     * arrays must keep the same order and the same length of 31.
     */
    private String[] provinceNames = { // 省份名称
            "京", "沪", "鄂", "湘", "川", "渝", "粤", "闽", "晋", "黑", "津", "浙",
            "豫", "赣", "贵", "青", "琼", "宁", "蒙", "吉", "冀", "苏", "皖", "桂",
            "云", "陕", "甘", "藏", "新", "辽", "鲁" };
    /**
     * Province used for a new car until the user picks another; in edit mode it is replaced by the
     * first character of the stored plate.
     */
    private String selectedProvince = "湘"; // 选择的省份
    private TextView fuelVehicleView;
    private TextView electricVehicleView;
    private EditText licensePlateEdit;
    /**
     * Index 0 is the fuel view and index 1 the electric view; selectCarType highlights by this
     * index, while carType holds the string sent to the server.
     */
    private int[] carTypeViewIds = { R.id.tv_fuel_vechicle,
            R.id.tv_electric_vehicle };

    private Boolean isAdd = true; // 是添加车辆还是编辑车辆
    private CarInfo carInfo = null; // 车辆信息
    /**
     * Server value for the car type: "2" for fuel and "1" for electric, as set in onClick and
     * initViews.
     */
    private String carType = "1";
    /**
     * Sent unchanged by modifyCar, so an edit keeps the car's existing default flag; addCar always
     * sends "0" instead.
     */
    private String isDefault = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white),
                true);
        // initViews must run first because bindListeners uses the view fields it assigns.
        initViews(); // 初始化视图
        bindListeners(); // 绑定监听
    }

    /**
     * 隐藏输入法
     */
    private void hideKeyboard() {
        // Asks the input method to hide only when it is active and some view has focus, because
        // the window token is taken from the focused view.
        if (((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .isActive()) {
            if (getCurrentFocus() != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
            }
        }
    }

    /**
     * 修改车辆
     */
    private void modifyCar() {
        // validateInput returns true when the plate is invalid, so a true result returns before
        // the loading dialog or any request.
        if (validateInput()) { // 验证车牌号
            return;
        }

        JSONObject request = new JSONObject();
        try {
            LoadingDialog.showDelayed(CarDetailActivity.this);
            // The plate is the chosen province character followed by the typed text as it stands.
            request.put("carNum", selectedProvince + licensePlateEdit.getText().toString());
            request.put("carType", carType);
            // carInfo comes from the "carInfo" intent extra read in initViews; onClick reaches
            // this method only when isAdd is false.
            request.put("carId", carInfo.getCarId());
            request.put("isDefault", isDefault);

            // 发起编辑车辆请求
            ApiClient.post(CarDetailActivity.this,
                    ApiUrls.updateUserCar, request,
                    CarDetailActivity.this, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addCar() {
        if (validateInput()) { // 验证车牌号
            return;
        }

        JSONObject request = new JSONObject();
        try {
            LoadingDialog.showDelayed(CarDetailActivity.this);
            // Trims the typed text before adding the province prefix, e.g. province "湘" and input
            // "A12345 " give "湘A12345".
            request.put("carNum", selectedProvince + licensePlateEdit.getText().toString().trim());
            request.put("carType", carType);
            // New cars are sent as non-default; when the caller asks for a default car, onSuccess
            // stores the plate locally instead.
            request.put("isDefault", "0");

            // 发起添加车辆请求
            ApiClient.post(CarDetailActivity.this,
                    ApiUrls.addUserCar, request,
                    CarDetailActivity.this, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        // 键盘布局
        keyboardLayout = (LinearLayout) findViewById(R.id.ll_keyboard);
        // 选择的省份
        provinceView = (TextView) findViewById(R.id.tv_province);
        // 车牌号
        licensePlateEdit = (EditText) findViewById(R.id.et_license_plate);
        // 确定按钮
        commitButton = (Button) findViewById(R.id.btn_commit);
        // 标题
        isAdd = getIntent().getBooleanExtra("isAdd", true);
        // A new car starts with an empty plate, so the commit button gets the grey style; an
        // edited car is prefilled, so it gets the green style.
        if (isAdd) {
            initTitleBar(this, getString(R.string.title_add_car));
            commitButton.setBackgroundResource(R.drawable.btn_gay_shape); // 禁用按钮样式
        } else {
            initTitleBar(this, getString(R.string.modify_car_label));
            commitButton.setBackgroundResource(R.drawable.green_circle_coner); // 启用按钮样式
        }
        // May be null; the branch below uses it only when it is present and otherwise falls back
        // to the add-mode defaults.
        carInfo = (CarInfo) getIntent().getSerializableExtra("carInfo");
        // 监听车牌输入
        licensePlateEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Detaches itself before setText so the rewrite does not call this method again
                // recursively, and reattaches at the end.
                licensePlateEdit.removeTextChangedListener(this);
                String postCode = s.toString().toUpperCase();
                postCode = postCode.replaceAll("I", "1");
                postCode = postCode.replaceAll("O", "0");
                licensePlateEdit.setText(postCode);
                // Puts the cursor at the end using the length of the incoming text, which equals
                // the rewritten length because every replacement swaps one character for one.
                licensePlateEdit.setSelection(s.toString().length());

                // Enables the commit button with the green style while the field holds text, and
                // disables it with the grey style when the field becomes empty.
                if (licensePlateEdit.getText().toString().length() == 0) {
                    commitButton.setEnabled(false);
                    commitButton.setBackgroundResource(R.drawable.btn_gay_shape);
                } else {
                    commitButton.setEnabled(true);
                    commitButton.setBackgroundResource(R.drawable.green_circle_coner);
                }
                licensePlateEdit.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 燃油车
        fuelVehicleView = (TextView) findViewById(R.id.tv_fuel_vechicle);
        // 新能源车
        electricVehicleView = (TextView) findViewById(R.id.tv_electric_vehicle);
        // The TextWatcher is already attached, so setting the plate text below also runs the
        // rewrite and enables the commit button.
        if (!isAdd && carInfo != null) {
            String carNum = carInfo.getCarNum();
            // Splits the stored plate into its first character, used as the province, and the
            // remainder as the editable part; carNum needs at least one character, e.g. "湘A12345"
            // gives "湘" and "A12345".
            provinceView.setText(carNum.substring(0, 1));
            selectedProvince = carInfo.getCarNum().substring(0, 1);
            licensePlateEdit.setText(carNum.substring(1));
            carType = carInfo.getCarType();// 确定车辆类型
            // Only "1" highlights the electric view; any other stored type shows fuel, while
            // carType keeps the stored string.
            if ("1".equals(carInfo.getCarType())) {
                selectCarType(1);
            } else {
                selectCarType(0);
            }

            if (carInfo.isDefault()) {
                isDefault = "1";
            } else {
                isDefault = "0";
            }
        } else {
            // Add mode, or edit mode without carInfo, starts as a fuel car.
            carType = "2";
            selectCarType(0);
        }
    }

    /**
     * 验证车牌号
     */
    public Boolean validateInput() {
        // Returns true after a toast when the typed part is empty or rejected by
        // AppUtils.isValidPlateNumber, and false when it may be sent; the province character is
        // not part of this check.
        if (TextUtils.isEmpty(licensePlateEdit.getText().toString())) {
            ToastUtil.showToast(CarDetailActivity.this,
                    getString(R.string.tips_et_license_plate));
            return true;
        }

        if (!AppUtils.isValidPlateNumber(licensePlateEdit.getText().toString())) {
            ToastUtil.showToast(CarDetailActivity.this,
                    getString(R.string.tips_et_license_plate_format));
            return true;
        }
        return false;
    }

    /**
     * 绑定监听
     */
    public void bindListeners() {
        // 确定按钮
        commitButton.setOnClickListener(this);

        // 省份选择按钮
        findViewById(R.id.tv_province).setOnClickListener(this);

        // 确定输入省份和取消按钮
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.ib_cancel).setOnClickListener(this);
        // 选择车辆类型
        electricVehicleView.setOnClickListener(this);
        fuelVehicleView.setOnClickListener(this);
        // 点击车牌输入框时收起省份键盘
        licensePlateEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes the province keyboard when the plate field is touched; returning false
                // lets the EditText still handle the touch and take focus.
                if (keyboardVisible) {
                    keyboardVisible = false;
                    setKeyboardVisible(keyboardVisible);
                }
                return false;
            }
        });

        // 键盘按钮
        for (int i = 0; i < keyboardButtonIds.length; i++) {
            Button keyboardButton = (Button) findViewById(keyboardButtonIds[i]);
            // Tags run from 100 to 130; onClick subtracts 100 to get the provinceNames index, e.g.
            // tag 105 selects "渝".
            keyboardButton.setTag(100 + i);
            keyboardButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Tagged province buttons are handled first; a view whose tag maps outside 0..30, or that
        // has no tag, goes on to the id switch.
        if (v.getTag() != null) {
            int i = ((Integer) v.getTag()) - 100;
            if (i > -1 && i < 31) { // 选择省份
                selectedProvince = provinceNames[i];
                provinceView.setText(selectedProvince);
                return;
            }
        }

        switch (v.getId()) {
        case R.id.tv_province: // 是否显示省份选择键盘
            // Toggles the province keyboard and also hides the soft input.
            keyboardVisible = !keyboardVisible;
            setKeyboardVisible(keyboardVisible);
            hideKeyboard();
            break;
        case R.id.ib_cancel:
        case R.id.btn_confirm: // 取消省份选择键盘
            keyboardVisible = false;
            setKeyboardVisible(keyboardVisible);
            break;
        case R.id.btn_commit: // 添加/确认编辑车辆
            // Picks the request by the mode read from the intent in initViews.
            if (isAdd) { // 添加车辆
                addCar();
            } else { // 编辑车辆
                modifyCar();
            }
            break;
        case R.id.tv_fuel_vechicle: // 燃油车
            carType = "2";
            selectCarType(0);
            break;
        case R.id.tv_electric_vehicle: // 新能源车
            carType = "1";
            selectCarType(1);
            break;
        default:
            break;
        }
    }

    /**
     * 选择车辆类型
     * 
     * @param i
     *            车辆类型
     */
    public void selectCarType(int i) {
        // Gives the view at index i the selected background and white text and resets the other
        // view; an i outside 0..1 resets both.
        for (int j = 0; j < carTypeViewIds.length; j++) {
            TextView tempTextView = (TextView) findViewById(carTypeViewIds[j]);
            if (i == j) {
                tempTextView.setBackgroundResource(R.drawable.bg_charge_amount);
                tempTextView.setTextColor(ContextCompat.getColor(
                        CarDetailActivity.this, R.color.white));
            } else {
                tempTextView.setBackgroundResource(R.drawable.bg_car_type);
                tempTextView.setTextColor(ContextCompat.getColor(
                        CarDetailActivity.this,
                        R.color.gay_999999));
            }
        }
    }

    /**
     * 开启底部滑入动画
     * 
     * @param view
     */
    private void slideIn(View view) {
        // Starts 800 pixels below and moves up into place over 250 ms; with fillAfter false the
        // view stays at its layout position after the animation ends.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 800, 0);
        animation.setDuration(250);
        animation.setFillAfter(false);
        view.startAnimation(animation);
    }

    /**
     * 开启底部滑出动画
     * 
     * @param view
     */
    private void slideOut(View view) {
        // Reverse of slideIn: moves from the layout position down 800 pixels over 250 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 800);
        animation.setDuration(250);
        animation.setFillAfter(false);
        view.startAnimation(animation);
    }

    @Override
    public void onSuccess(JSONObject result, int tag) {
        LoadingDialog.dismissLoading(CarDetailActivity.this);
        if (result == null) {
            return;
        }

        try {
            int code = result.getInt("code");
            // A code of 1 means success; any other code shows the server's "msg" text and keeps
            // the screen open.
            if (code == 1) {

                switch (tag) {
                case 1:// 添加车辆
                    // When the caller passed isDefault true, the new plate (province plus trimmed
                    // input, as sent by addCar) is saved as the stored plate number.
                    if (getIntent().getBooleanExtra("isDefault", false)) {
                        PreferenceStore.getInstance("login_info").setPlateNo(
                                selectedProvince
                                        + licensePlateEdit.getText()
                                                .toString().trim());
                    }
                    // CarInfoActivity reloads its list when it gets RESULT_OK.
                    setResult(RESULT_OK);
                    ToastUtil.showToastAndFinish(CarDetailActivity.this,
                            getString(R.string.add_car_susses));
                    break;
                case 2:// 编辑车辆
                    setResult(RESULT_OK);
                    ToastUtil.showToastAndFinish(CarDetailActivity.this,
                            getString(R.string.add_car_edit_susses));
                    break;
                default:
                    break;
                }
            } else {
                ToastUtil.showToast(CarDetailActivity.this,
                        result.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error, int tag) {
        LoadingDialog.dismissLoading(CarDetailActivity.this);
        // The toast shows the request tag: 1 for add, 2 for edit.
        ToastUtil.showToast(CarDetailActivity.this, "error:" + tag);
    }

    /**
     * 是否显示键盘
     * 
     * @param visible
     */
    private void setKeyboardVisible(Boolean visible) {
        // Starts the slide animation and then sets the visibility; GONE also takes the layout out
        // of layout measurement.
        if (visible) {
            slideIn(keyboardLayout);
            keyboardLayout.setVisibility(View.VISIBLE);
        } else {
            slideOut(keyboardLayout);
            keyboardLayout.setVisibility(View.GONE);
        }
    }
}
