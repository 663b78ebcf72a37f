/*
 * Lets the user choose which deposit payments to refund and submits them. The list arrives as a
 * serializable intent extra, and loadEntities preselects every refundable entry and sums their
 * remaining amounts into refundAmount. Item taps toggle refundable entries and keep that sum and
 * the button state in step. Submitting posts the total and the selected payment numbers, and on
 * code 1 the confirmation page opens with the amount. onActivityResult forwards a RESULT_OK from
 * that page to this activity's caller.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.DepositRefundEntity;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.DepositRefundAdapter;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.recyclerview.RLAdapter;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.DividerItemDecoration;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 押金退款
 * 退款列表多选
 */
public class DepositRefundActivity extends BaseActivity implements JsonVolleyCallback {

    TextView amountView;
    Button refundButton;
    /**
     * Boxed running total of the selected entries' remaining amounts, kept in step with selection
     * by loadEntities and the item listener; updateAmount compares it with 0 to enable the button.
     */
    private Double refundAmount = new Double(0);//默认所有可退的款都退
    /**
     * Request code for the confirmation page, matched again in onActivityResult.
     */
    private int requestCode = 1;
    /**
     * Replaced by the intent's list in loadEntities. Selection state lives on the entities
     * themselves, which the adapter shares.
     */
    private List<DepositRefundEntity> refundEntities = new ArrayList<>();
    private RecyclerView recyclerView;
    private DepositRefundAdapter refundAdapter;
    private RLAdapter rlAdapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSuccess(JSONObject json, int flag) {
        LoadingDialog.dismissLoading(this);

        try {
            int code = json.getInt("code");
            if (code == 1) {
                Intent intent = new Intent(this, DepositRefundConfirmActivity.class);
                intent.putExtra("refundAmount", refundAmount);
                startActivityForResult(intent, requestCode);
                finish();
            } else {
                ToastUtil.showToast(DepositRefundActivity.this, json.getString("msg"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error, int flag) {
        LoadingDialog.dismissLoading(this);
    }

    /**
     * Any click routed here submits; bindClickListener registers only the refund button.
     */
    @Override
    public void onClick(View v) {
        submitRefund();
    }

    /**
     * 构建退款的单号数组
     *
     * @return
     */
    private JSONArray buildPaymentNoArray() {
        // Collects the payment numbers of selected entries in list order; with nothing selected
        // the array is empty.
        JSONArray array = new JSONArray();
        for (int i = 0; i < refundEntities.size(); i++) {
            if (refundEntities.get(i).isSelected()) {
                array.put(refundEntities.get(i).getPaymentNo());
            }
        }
        return array;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_refund);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        initTitleBar(DepositRefundActivity.this, getString(R.string.deposit_refund));
        // Order matters: loadEntities must fill refundEntities and refundAmount before initViews
        // shows the amount and hands the list to the adapter.
        loadEntities();
        initViews();
        bindClickListener();
    }

    /**
     * 加载实体并计算金额
     */
    private void loadEntities() {
        // Expects the launching intent to carry a list extra. Each refundable entry is preselected
        // and added to the total, e.g. refundable 50 and 30 plus a non-refundable 20 give 80.
        refundEntities = (List<DepositRefundEntity>) getIntent().getExtras().getSerializable("list");
        for (int i = 0; i < refundEntities.size(); i++) {
            refundEntities.get(i).setSelected(refundEntities.get(i).isRefundable());

            if (refundEntities.get(i).isRefundable()) {
                refundAmount = NumberUtils.addDoubles(refundAmount.doubleValue(),
                        refundEntities.get(i).getRemainAmount().doubleValue());
            }
        }
    }

    public void submitRefund() {
        LoadingDialog.showDelayed(this);
        try {
            JSONObject json = new JSONObject();
            // The amount and the payment numbers both come from the current selection, so they
            // agree as long as the item listener keeps the total in step.
            json.put("amount", refundAmount);
            json.put("paymentNoList", buildPaymentNoArray());
            ApiClient.post(this, ApiUrls.refundDeposit, json, this, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void initViews() {
        // refundButton must be found before updateAmount runs, because that method styles it.
        refundButton = (Button) findViewById(R.id.btn_sure_refund);
        amountView = (TextView) findViewById(R.id.tv_refund_amount);
        updateAmount(refundAmount);
        recyclerView = (RecyclerView) findViewById(R.id.rv_deposit);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1,
                R.drawable.item_divider));
        refundAdapter = new DepositRefundAdapter(this, refundEntities);
        refundAdapter.setOnItemClickListener(new DepositRefundAdapter.RefundItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DepositRefundEntity entity = refundEntities.get(position);
                // Taps on non-refundable entries change nothing but still refresh the amount and
                // the list.
                if (entity.isRefundable()) {
                    entity.setSelected(!entity.isSelected());
                    if (entity.isSelected()) {
                        refundAmount = NumberUtils.addDoubles(refundAmount.doubleValue(),
                                entity.getRemainAmount().doubleValue());
                    } else {
                        refundAmount = NumberUtils.subtractBoxed(refundAmount, entity.getRemainAmount());
                    }
                }
                updateAmount(refundAmount);
                // The RecyclerView's adapter is the RLAdapter wrapper, so the wrapper is the one
                // notified.
                rlAdapter.notifyDataSetChanged();
            }
        });
        rlAdapter = new RLAdapter(this, refundAdapter);
        recyclerView.setAdapter(rlAdapter);
        rlAdapter.notifyDataSetChanged();
    }

    public void bindClickListener() {
        findViewById(R.id.btn_sure_refund).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void updateAmount(Double amount) {
        // The comparison unboxes the Double, so only a total of exactly 0 greys out and disables
        // the button; any nonzero total enables it.
        if (amount == 0d) {
            refundButton.setBackgroundResource(R.drawable.gay_circle_coner);
            refundButton.setEnabled(false);
        } else {
            refundButton.setBackgroundResource(R.drawable.green_circle_coner);
            refundButton.setEnabled(true);
        }
        amountView.setText(NumberUtils.formatTwoDecimals(amount));
    }
}
