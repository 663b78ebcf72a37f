/*
 * Form screen for requesting an invoice: it reads the invoiceable quota and an optional previous
 * invoice from the launching intent, fills the form from that previous invoice, and shows or hides
 * the company-only fields to match the selected title type. On submit, validateInput checks the
 * fields in order and stops at the first failure with a toast; submitInvoice then builds a JSON
 * body and posts it with request code 1. loadRecords fetches the first page of records with
 * request code 2. onSuccess routes each response by that code, and onError closes the loading
 * dialog for either request.
 */
package com.zallevik.ebochong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.airsaid.pickerviewlibrary.CityPickerView;
import com.airsaid.pickerviewlibrary.listener.OnCitySelectListener;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.LastInvoiceInfo;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.InvoiceInstructionDialog;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network callback and as the text watcher for the taxpayer-number field, so the
 * request codes 1 and 2 must stay in step with onSuccess.
 */
public class InvoiceWriteActivity extends BaseActivity implements JsonVolleyCallback, TextWatcher {

    //可开发票的额度
    double quota = 0;

    /**
     * Bound once in initViews; every method below assumes initViews has already run.
     */
    EditText amountInput, headInput, taxNoInput, addressPhoneInput, bankAccountInput;
    EditText receiverInput, receiverPhoneInput, detailAddressInput, emailInput;
    LinearLayout taxNoLayout, addressPhoneLayout, bankAccountLayout;
    View taxNoDivider, addressPhoneDivider, contentDivider;

    TextView provinceView, cityView, areaView;
    TextView contentView;

    //地址选择三级联动：省市区
    String provinceCode = null;
    /**
     * Set together by the picker or by the previous invoice, and sent as-is. Validation fails only
     * when all three are null, so setting any one of them is enough to pass that check.
     */
    String cityCode = null;
    String areaCode = null;

    //上一次发票信息
    LastInvoiceInfo lastInvoiceInfo = null;

    //是否公司抬头
    Boolean isCompany = true;

    //记录列表
    List<String> serialNums = new ArrayList<>();
    List<String> status = new ArrayList<>();
    List<String> timeStamps = new ArrayList<>();

    /**
     * companyRadio's checked state, not isCompany, decides which title type submitInvoice sends.
     */
    RadioButton companyRadio, personalRadio;

    @Override
    public void onClick(View v) {

    }

    /**
     * Opens the invoice record list screen.
     */
    public void onClick_Test(View v){
        startActivity(new Intent(this, InvoiceRecordListActivity.class));
    }

    public void onClick_Back(View v){
        finish();
    }

    //开票须知
    public void onClick_InvoiceExplain(View view){
        new InvoiceInstructionDialog(this).show();
    }

    //选择省市区
    public void onClick_Area(View view){
        // A new picker is built on each tap, so every open starts without the previous selection.
        final CityPickerView mCityPicker = new CityPickerView(this);

        mCityPicker.setTitle("");

        mCityPicker.setCancelTextColor(Color.GRAY);
        mCityPicker.setSubmitText("确认");
        mCityPicker.setSubmitTextColor(getResources().getColor(R.color.text_ff9640));
        mCityPicker.setOnCitySelectListener(new OnCitySelectListener() {
            @Override
            public void onCitySelect(String s) {

            }

            @Override
            public void onCitySelect(String s, String s1, String s2) {
                // The three strings the picker returns are both shown in the labels and kept for
                // submission unchanged.
                provinceCode = s;
                cityCode = s1;
                areaCode = s2;
                provinceView.setText(provinceCode);
                cityView.setText(cityCode);
                areaView.setText(areaCode);
            }
        });

        mCityPicker.show();
    }

    //提交按钮
    public void onClick_Submit(View view){
        // A false result can still lead to a submit: for amounts under 200, validateInput shows a
        // dialog whose accept button calls submitInvoice itself.
        if (!validateInput()) return;
        submitInvoice();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_write);

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white),true);


        // Runs before loadRecords, so the views exist before any response can arrive.
        initViews();

        //加载发票记录
        loadRecords();
    }

    public void initViews(){
        // Defaults to 0 when the extra is absent, and with a quota of 0 every positive amount
        // fails validation.
        quota = getIntent().getDoubleExtra("quota", 0);
        // getExtras() must not be null, so the launching intent needs an extras bundle. A missing
        // "info" entry only leaves lastInvoiceInfo null, which skips the prefill.
        lastInvoiceInfo = (LastInvoiceInfo)getIntent().getExtras().getSerializable("info");


        final RadioGroup rgHead = (RadioGroup)findViewById(R.id.rg_head);
        companyRadio = (RadioButton)findViewById(R.id.rb_company);
        personalRadio = (RadioButton)findViewById(R.id.rb_personal);

        provinceView = (TextView)findViewById(R.id.tv_province);
        cityView = (TextView)findViewById(R.id.tv_city);
        areaView = (TextView)findViewById(R.id.tv_area);


        amountInput = (EditText)findViewById(R.id.et_amount);
        headInput = (EditText)findViewById(R.id.et_head);
        taxNoInput = (EditText)findViewById(R.id.et_lsrsbh);
        taxNoInput.addTextChangedListener(this);


        contentView = (TextView)findViewById(R.id.tv_content);
        addressPhoneInput = (EditText)findViewById(R.id.et_dzdh);
        bankAccountInput = (EditText)findViewById(R.id.et_khhjzh);
        receiverInput = (EditText)findViewById(R.id.et_sjr);
        receiverPhoneInput = (EditText)findViewById(R.id.et_lxdh);
        detailAddressInput = (EditText)findViewById(R.id.et_xxdz);
        emailInput = (EditText)findViewById(R.id.et_email);

        taxNoLayout = (LinearLayout)findViewById(R.id.ll_lsrsbh);
        addressPhoneLayout = (LinearLayout)findViewById(R.id.ll_dzdh);
        bankAccountLayout = (LinearLayout)findViewById(R.id.ll_khhjzh);
        taxNoDivider = findViewById(R.id.v_lsrsbh);
        addressPhoneDivider = findViewById(R.id.v_dzdh);
        contentDivider = findViewById(R.id.v_fpnr);

        // The hint shows the quota as Java prints a double, e.g. 500 becomes "500.0".
        amountInput.setHint("可开金额" + quota + "元，满200包邮");
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountInput.setFilters(new InputFilter[]{ new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An empty source means a deletion, and returning null lets it go through.
                if ("".equals(source.toString())) {
                    return null;
                }
                try {
                    // Tests the text the edit would produce. An unparsable result is ignored
                    // and lets the keystroke through. Returning ""
                    // drops the inserted characters, while returning null keeps them. Example:
                    // with "99999" already present, any further digit is dropped.
                    String result = dest.subSequence(0, dstart).toString()
                            + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                    if(Double.parseDouble(result) > 99999.99) {
                        return "";
                    }
                }catch (Exception e){

                }
                //验证小数位精度是否正确
                String[] str = (dest.toString()).split(".");
                if(str.length > 1){
                    if(str[1].length() + 1 - 1 > 0) {
                        return source.subSequence(start, end - (str[1].length() + 1 - 1));
                    }
                }
                return null;
            }
        }});

        // Cleans up the amount after each edit. Each setText here runs this watcher again on the
        // corrected text, and that second pass changes nothing.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Keeps at most two decimals: "12.345" becomes "12.34" with the caret moved to
                    // the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        amountInput.setText(s);
                        amountInput.setSelection(s.length());
                    }
                }
                // A lone "." is turned into "0." with the caret after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountInput.setText(s);
                    amountInput.setSelection(2);
                }

                // A leading zero may only be followed by a dot: "05" is cut back to "0" with the
                // caret at 1, while "0.5" is left alone.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountInput.setText(s.subSequence(0, 1));
                        amountInput.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        rgHead.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The mode is chosen by comparing the checked button's text with the company-title
                // label, not by its id, so renaming that label changes which branch runs.
                int id= rgHead.getCheckedRadioButtonId();

                if("公司抬头".equals(((RadioButton)(InvoiceWriteActivity.this.findViewById(id))).getText())){
                    //公司抬头
                    setCompanyMode(true);
                    isCompany = true;
                }
                else{
                    //个人抬头
                    setCompanyMode(false);
                    isCompany = false;
                }
            }});

        //设置上次的发票信息
        if (lastInvoiceInfo != null) {
            //抬头类型 ：1个人 2公司
            if ("2".equals(lastInvoiceInfo.getTitleType())) {
                // Title type "2" selects company mode. Any other value, null included, falls
                // through to personal mode.
                setCompanyMode(true);
                companyRadio.setChecked(true);
                //公司抬头
                taxNoInput.setText(lastInvoiceInfo.getTaxpayerIdentNo());
                addressPhoneInput.setText(lastInvoiceInfo.getInvoiceAddrPhone());
                bankAccountInput.setText(lastInvoiceInfo.getBankAccount());
                isCompany = true;
            }else{
                setCompanyMode(false);
                personalRadio.setChecked(true);
                isCompany = false;
            }
            // emptyIfNull keeps the fields blank instead of showing a null value.
            headInput.setText(NumberUtils.emptyIfNull(lastInvoiceInfo.getTitleName()));
            receiverInput.setText(NumberUtils.emptyIfNull(lastInvoiceInfo.getReceiver()));
            receiverPhoneInput.setText(NumberUtils.emptyIfNull(lastInvoiceInfo.getReceiverPhoneNum()));

            provinceView.setText(NumberUtils.emptyIfNull(lastInvoiceInfo.getReceiverAddrProv()));
            cityView.setText(NumberUtils.emptyIfNull(lastInvoiceInfo.getReceiverAddrCity()));
            areaView.setText(NumberUtils.emptyIfNull(lastInvoiceInfo.getReceiverAddrArea()));


            detailAddressInput.setText(NumberUtils.emptyIfNull(lastInvoiceInfo.getReceiverAddrShort()));
            emailInput.setText(NumberUtils.emptyIfNull(lastInvoiceInfo.getEmail()));

            // Copied without emptyIfNull, so a previous invoice with no province, city and area
            // leaves all three null and the area check still fails.
            provinceCode = lastInvoiceInfo.getReceiverAddrProv();
            cityCode = lastInvoiceInfo.getReceiverAddrCity();
            areaCode = lastInvoiceInfo.getReceiverAddrArea();
        }
    }

    /**
     * Switches every company-only row and divider together, and swaps the title hint, so the form
     * never shows half of the company fields.
     */
    private void setCompanyMode(Boolean companyMode) {
        taxNoLayout.setVisibility((companyMode ? View.VISIBLE : View.GONE));
        addressPhoneLayout.setVisibility((companyMode ? View.VISIBLE : View.GONE));
        bankAccountLayout.setVisibility((companyMode ? View.VISIBLE : View.GONE));
        taxNoDivider.setVisibility((companyMode ? View.VISIBLE : View.GONE));
        addressPhoneDivider.setVisibility((companyMode ? View.VISIBLE : View.GONE));
        contentDivider.setVisibility((companyMode ? View.VISIBLE : View.GONE));
        headInput.setHint((companyMode ? "填写发票抬头（公司名称）" : "填写发票抬头（个人）"));
    }

    /**
     * Checks run from top to bottom and return at the first failure, so the user sees one message
     * at a time.
     */
    private Boolean validateInput() {
        if (amountInput.getText().toString().length()  == 0) {
            ToastUtil.showToast(InvoiceWriteActivity.this, "请填写发票金额");
            return false;
        }

        // An empty string was rejected just above, so this parse sees at least one character.
        if (Double.parseDouble(amountInput.getText().toString()) == 0) {
            ToastUtil.showToast(InvoiceWriteActivity.this, "发票金额不能为0");
            return false;
        }


        // An amount equal to the quota is allowed; only a larger one is rejected.
        if (Double.parseDouble(amountInput.getText().toString()) > quota) {
            ToastUtil.showToast(InvoiceWriteActivity.this, "可开发票额度不足");
            return false;
        }

        if (headInput.getText().toString().length() == 0) {
            ToastUtil.showToast(InvoiceWriteActivity.this, "请填写发票抬头");
            return false;
        }

        // Tax-number rules apply only to company titles. Only the length is tested, accepting 15,
        // 18 or 20 characters, so a 17-character entry is rejected.
        if (isCompany) {
            if (taxNoInput.getText().toString().length() == 0) {
                ToastUtil.showToast(InvoiceWriteActivity.this, "请填写纳税人识别号");
                return false;
            }
            else if ((taxNoInput.getText().toString().length() != 15) &&
                    (taxNoInput.getText().toString().length() != 18) &&
                        taxNoInput.getText().toString().length() != 20){
                ToastUtil.showToast(InvoiceWriteActivity.this, "纳税人识别号需为15位、18位、20位数字或大写字母");
                return false;
            }
        }

        if (receiverInput.getText().toString().length() == 0) {
            ToastUtil.showToast(InvoiceWriteActivity.this, "请填写收件人姓名");
            return false;
        }

        if (receiverPhoneInput.getText().toString().length() == 0) {
            ToastUtil.showToast(InvoiceWriteActivity.this, "请填写收件人联系电话");
            return false;
        }

        // Checked after the empty test, so an empty phone gets the more specific "please fill in"
        // message.
        if (!NumberUtils.isValidPhoneLength(receiverPhoneInput.getText().toString())) {
            ToastUtil.showToast(InvoiceWriteActivity.this, "收件人联系电话格式不正确");
            return false;
        }


        // Only the case where all three region values are null is rejected.
        if ((provinceCode == null && cityCode == null && areaCode == null)) {
            ToastUtil.showToast(InvoiceWriteActivity.this, "请选择所在地区");
            return false;
        }

        if (detailAddressInput.getText().toString().length() == 0) {
            ToastUtil.showToast(InvoiceWriteActivity.this, "请填写详细地址");
            return false;
        }

        // The email is validated on every submit, whatever the title type.
        if (!NumberUtils.isValidEmail(emailInput.getText().toString())) {
            ToastUtil.showToast(InvoiceWriteActivity.this, "请填写正确的邮箱地址");
            return false;
        }

        //开票金额不满200，快递费用自理
        if (Double.parseDouble(amountInput.getText().toString()) < 200) {
            //显示提示
            AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceWriteActivity.this);
            builder.setTitle("");
            builder.setMessage("我们将以快递方式将发票邮寄给您，由于开票金额不满200元，快递费用需由您自行承担。");

            // Accepting submits right away, without running validation again.
            builder.setPositiveButton("接受", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitInvoice();
                }
            });

            builder.setNegativeButton("不接受", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();

            // Returns false so onClick_Submit does not submit a second time. For example, 150
            // shows this dialog, while 200 or more returns true and submits directly.
            return false;
        }
        else {
            return true;
        }
    }

    public void submitInvoice() {
        // Shown before the request and closed in onError.
        LoadingDialog.showDelayed(this);

        JSONObject data = new JSONObject();

        try {
            // For a company title, the three company fields are sent with title type "2"; a
            // personal title sends only "1".
            if(companyRadio.isChecked() ){
                //公司抬头，需要上传的字段：
                data.put("taxpayerIdentNo", taxNoInput.getText().toString());
                data.put("bankAccount", bankAccountInput.getText().toString());
                data.put("invoiceAddrPhone", addressPhoneInput.getText().toString());
                data.put("titleType", "2");
            }
            else{
                //个人:
                data.put("titleType", "1");
            }

            //都需要提交
            String amout = amountInput.getText().toString();
            // A trailing dot is dropped, so "12." is sent as "12". This step needs a non-empty
            // amount, which validation guarantees.
            if (amout.charAt(amout.length()-1) == '.'){
                amout = amout.substring(0,amout.length() - 1);
            }
            data.put("invoiceAmount", amout);
            data.put("invoiceContent", contentView.getText().toString());

            data.put("receiver", receiverInput.getText().toString());
            data.put("receiverPhoneNum", receiverPhoneInput.getText().toString());
            data.put("receiverAddrProv", provinceCode);
            data.put("receiverAddrCity", cityCode);
            data.put("receiverAddrArea", areaCode);
            data.put("receiverAddrShort", detailAddressInput.getText().toString());
            data.put("email", emailInput.getText().toString());
            data.put("titleName",headInput.getText());
            // The account and name come from the stored login preferences.
            PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
            data.put("userAccount", preferenceStore.getAccount());
            data.put("userName",preferenceStore.getName());
            // Request code 1 sends the reply to handleSubmitResponse.
            ApiClient.post(this, ApiUrls.addInvoiceRecord, data, this, 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadRecords() {
        // Always asks for the first page of 10 records; the page size is fixed.
        String invoiceUrl = ApiUrls.invoicePage + "pageNum=1&pageSize=10";
        // Request code 2 sends the reply to checkRecordsResponse.
        ApiClient.get(this, invoiceUrl, null, this, 2);
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        // Responses with any other request code are ignored.
        if (requestCode == 1) {
            handleSubmitResponse(response);
        }
        else if (requestCode == 2) {
            checkRecordsResponse(response);
        }
    }

    private void handleSubmitResponse(JSONObject response) {
        try {
            int code = response.getInt("code");

            // Only code 1 counts as success and closes the screen; any other code leaves the form
            // open with its input kept.
            switch (code) {
                case 1:
                    ToastUtil.showToast(this, "提交成功");
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkRecordsResponse(JSONObject response) {
        try {
            int code = response.getInt("code");

            // A non-1 code ends processing here; a missing or non-integer code is caught and
            // logged.
            if (code != 1) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //纳税人识别号的输入处理
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Forces the taxpayer number to upper case. The listener is removed around setText because
     * setText fires onTextChanged again, and without the removal that call would repeat forever.
     * The caret is then put back at the end of the text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //自动转成大写进行处理
        taxNoInput.removeTextChangedListener(this);
        String post = s.toString().toUpperCase();
        taxNoInput.setText(post);
        taxNoInput.setSelection(s.toString().length());
        taxNoInput.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        // Closes the loading dialog for either request code; no message is shown to the user.
        LoadingDialog.dismissLoading(this);
    }
}
