/*
 * Invoice entry screen: each time it resumes it requests the invoiceable amount and the last
 * invoice details as request 1. On a code 1 reply it shows the amount and enables the commit
 * button. "Write receipt" parses the shown amount and passes it as "quota", with the last invoice
 * under "info" when present, to InvoiceWriteActivity. Other buttons open the record list or a
 * quota help dialog.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.LastInvoiceInfo;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.InvoiceQuotaDialog;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONObject;

/**
 *  开发票
 */
public class InvoiceActivity extends BaseActivity implements JsonVolleyCallback{

    private TextView quotaText;

    private Button commitButton;

    /**
     * Filled by showLastInvoice on a successful load and passed on as the "info" extra when
     * writing a receipt.
     */
    LastInvoiceInfo lastInvoice = null;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int requestCode) {
        // The dialog is dismissed on every reply and on errors, whatever the request code.
        LoadingDialog.dismissLoading(this);
        switch (requestCode){
            case 1:
                showLastInvoice(jsonObject);

                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError volleyError, int requestCode) {
        LoadingDialog.dismissLoading(this);
    }

    public void loadLastInvoice() {

        ApiClient.get(this, ApiUrls.queryCanInvoiceAmount, null, this, 1);
    }

    public void initViews() {

        quotaText = (TextView)findViewById(R.id.tv_quota);
        commitButton = (Button)findViewById(R.id.btn_commit_invoice);

    }

    public void onClick_Back(View v) {

        finish();
    }


    public void onClick_InvoiceRecord(View v) {

        Intent intent = new Intent(this,InvoiceRecordListActivity.class);
        startActivity(intent);
    }


    public void onClick_Question(View v) {

        new InvoiceQuotaDialog(this).show();
    }



    public void onClick_Test(View v) {

        // Opens the same record list as onClick_InvoiceRecord.
        Intent intent = new Intent(this,InvoiceRecordListActivity.class);
        startActivity(intent);
    }

    public void onClick_WriteReceipt(View v) {
        // Empty text means no successful load has filled the amount yet, so nothing happens.
        if (quotaText.getText().toString().length() == 0){
            return;
        }

        Intent intent = new Intent(this,InvoiceWriteActivity.class);
        // The amount is read back from the label, so "120.5" travels as the double 120.5.
        intent.putExtra("quota",Double.parseDouble(quotaText.getText().toString()));
        if (lastInvoice != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", lastInvoice);
            intent.putExtras(bundle);
        }
        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.main_color));
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the amount whenever the user returns, for example after writing
        // an invoice.
        loadLastInvoice();
    }

    private void showLastInvoice(JSONObject jsonObject){
        if (jsonObject == null){
            return;
        }

        try {

            // Only code 1 updates the screen; any other reply leaves the amount and button as they
            // were.
            if (jsonObject.getInt("code")==1) {

                double invoiceAmount = jsonObject.getJSONObject("data").getDouble("invoiceAmount");
                LastInvoiceInfo lastInvoiceInfo = JsonUtils.parseObjectField(jsonObject,LastInvoiceInfo.class,"lastInvoiceInfo");
                lastInvoice = lastInvoiceInfo;
                // "" + double gives Java's default text, so 120.5 shows as "120.5" and 100 as
                // "100.0", a form Double.parseDouble reads back in onClick_WriteReceipt.
                quotaText.setText("" + invoiceAmount);
                try {
                    Double mile = Double.valueOf(quotaText.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The commit button's enabled look and state are set only here, after a successful
                // load.
                commitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_invoice_record_finish));
                commitButton.setEnabled(true);


            }
        }catch (Exception ex){
            ex.printStackTrace();
        }


    }
}
