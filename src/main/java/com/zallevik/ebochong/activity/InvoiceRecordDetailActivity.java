/*
 * Shows one invoice record passed in as a serialized LastInvoiceInfo under the "info" extra,
 * filling labels and hiding rows by the record's fields. Status "0" shows the pending image and
 * hides logistics. Any other status shows the issued image and the courier name and tracking
 * number. Title type "2" reveals the taxpayer, address/phone and bank rows. A customer-service
 * button opens the dialer.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.LastInvoiceInfo;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 发票记录详情
 */
public class InvoiceRecordDetailActivity extends BaseActivity implements JsonVolleyCallback{

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(JSONObject jsonObject, int requestCode) {
        // Only dismisses the dialog and checks for code 1; no fields are read from the reply.
        LoadingDialog.dismissLoading(this);
        if (jsonObject == null){
            return;
        }

        try {
            if (jsonObject.getInt("code")==1) {


            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError volleyError, int requestCode) {
        LoadingDialog.dismissLoading(this);
    }

    public void showInvoiceDetail(){

        Intent intent = getIntent();
        // The record arrives from InvoiceRecordListActivity under the "info" key; with no record
        // the screen keeps its layout defaults.
        LastInvoiceInfo invoiceInfo = (LastInvoiceInfo) intent.getExtras().getSerializable("info");

        if (invoiceInfo == null){
            return;
        }

        ImageView invoiceImage = (ImageView) findViewById(R.id.iv_status);
        RelativeLayout typeLayout = (RelativeLayout)findViewById(R.id.rl_type);
        LinearLayout logisticsLayout = (LinearLayout) findViewById(R.id.ll_logistics_info);
        // Only the exact string "0" counts as pending, so any other value, including null, takes
        // the issued branch.
        if ("0".equals(invoiceInfo.getInvoiceStatus())){
            invoiceImage.setImageResource(R.drawable.pre_daikaipiao_nor);
            logisticsLayout.setVisibility(View.GONE);
        }else {
            invoiceImage.setImageResource(R.drawable.pre_yikaipiao_nor);
            typeLayout.setBackgroundResource(R.color.main_color);
            TextView logisticsCompanyText = (TextView)findViewById(R.id.tv_logistics_info);
            // Courier codes "1" to "5" map to fixed courier names; anything else, including null
            // turned into "" by emptyIfNull, shows blank.
            logisticsCompanyText.setText("1".equals(NumberUtils.emptyIfNull(invoiceInfo.getLogisticsCompany()))?"顺丰速运"
                    :"2".equals(NumberUtils.emptyIfNull(invoiceInfo.getLogisticsCompany()))?"邮政EMS"
                    :"3".equals(NumberUtils.emptyIfNull(invoiceInfo.getLogisticsCompany()))?"申通快递"
                    :"4".equals(NumberUtils.emptyIfNull(invoiceInfo.getLogisticsCompany()))?"圆通速递"
                    :"5".equals(NumberUtils.emptyIfNull(invoiceInfo.getLogisticsCompany()))?"韵达速递":"");
            TextView expressNumText = (TextView)findViewById(R.id.tv_express_num);
            expressNumText.setText(NumberUtils.emptyIfNull(invoiceInfo.getCourierNo()));
        }

        TextView receiverText = (TextView)findViewById(R.id.tv_addressee);
        receiverText.setText(NumberUtils.emptyIfNull(invoiceInfo.getReceiver()));

        TextView phoneText = (TextView)findViewById(R.id.tv_phone);
        phoneText.setText(NumberUtils.emptyIfNull(invoiceInfo.getReceiverPhoneNum()));

        TextView invoiceHeadText = (TextView)findViewById(R.id.tv_invoice_head);
        invoiceHeadText.setText(NumberUtils.emptyIfNull(invoiceInfo.getTitleName()));

        TextView dateText = (TextView)findViewById(R.id.tv_date);
        dateText.setText(NumberUtils.emptyIfNull(DateUtil.formatClockHm(invoiceInfo.getApplyTime())));

        TextView invoiceCostText = (TextView)findViewById(R.id.tv_invoice_cost);
        Double invoiceCost = invoiceInfo.getInvoiceAmount();
        // A null amount is shown as 0: 0.00 prints as "0.0元", and 35.5 as "35.5元".
        if (invoiceInfo.getInvoiceAmount() == null){
            invoiceCost = 0.00;
        }
        invoiceCostText.setText(""+invoiceCost+"元");

        TextView detailAddressText = (TextView)findViewById(R.id.tv_address);
        detailAddressText.setText("详细地址："+NumberUtils.emptyIfNull(invoiceInfo.getReceiverAddrShort()));

        TextView invoiceContentText = (TextView)findViewById(R.id.tv_invoice_content);
        invoiceContentText.setText(NumberUtils.emptyIfNull(invoiceInfo.getInvoiceContent()));

        LinearLayout layoutLsrsbh = (LinearLayout)findViewById(R.id.ll_lsrsbh);
        LinearLayout layoutDzdh = (LinearLayout)findViewById(R.id.ll_dzdh);
        LinearLayout layoutKhhjzh = (LinearLayout)findViewById(R.id.ll_khhjzh);

        // Title type "2" shows the extra tax rows. Address/phone and bank are each hidden again
        // when null or empty, while the taxpayer number is shown as is.
        if ("2".equals(invoiceInfo.getTitleType())){
            layoutLsrsbh.setVisibility(View.VISIBLE);
            layoutDzdh.setVisibility(View.VISIBLE);
            layoutKhhjzh.setVisibility(View.VISIBLE);
            TextView taxpayerText = (TextView) findViewById(R.id.tv_taxpayer);
            taxpayerText.setText(invoiceInfo.getTaxpayerIdentNo());

            TextView dzdhText = (TextView) findViewById(R.id.tv_address_phone);
            if(invoiceInfo.getInvoiceAddrPhone() == null || invoiceInfo.getInvoiceAddrPhone().length() == 0){
                layoutDzdh.setVisibility(View.GONE);
            }else {
                dzdhText.setText(invoiceInfo.getInvoiceAddrPhone());
            }

            TextView bankText = (TextView) findViewById(R.id.tv_bank);
            if(invoiceInfo.getBankAccount() == null || invoiceInfo.getBankAccount().length() == 0){
                layoutKhhjzh.setVisibility(View.GONE);
            }else {
                bankText.setText(invoiceInfo.getBankAccount());
            }

        }else {
            layoutLsrsbh.setVisibility(View.GONE);
            layoutDzdh.setVisibility(View.GONE);
            layoutKhhjzh.setVisibility(View.GONE);
        }

    }

    public void onClick_Back(View v) {
        finish();
    }

    public void onClick_Customer_Service(View v) {

        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed. The resolveActivity check skips the start when no app can handle it.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:400-555-0100"));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void onClick_Test(View v) {

        Intent intent = new Intent(this,InvoiceRecordListActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_record_detail);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);

        showInvoiceDetail();
    }
}
