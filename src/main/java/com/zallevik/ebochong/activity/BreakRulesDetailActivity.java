/*
 * Shows one traffic-violation record received from the record list as the serializable "data"
 * extra, and lets the user enlarge and save its photo. onCreate binds the views and then fills
 * them in, which sets the rule field that every later photo action reads. Tapping the thumbnail
 * opens a full-screen zoom layer, and zoomShown tracks whether it is open. Back closes that layer
 * before it closes the screen. A long press on the zoomed image opens a one-item dialog whose save
 * job runs on a worker thread and reports back through saveHandler.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.zallevik.ebochong.Bean.BreakRuleEntity;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.ImageUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.MyZoomImageView;
import com.zallevik.ebochong.view.BottomListDialog;

import java.util.ArrayList;

public class BreakRulesDetailActivity extends BaseActivity implements View.OnLongClickListener {
    private TextView carNumView;
    private TextView violationActiveView;
    private TextView violationTimeView;
    private TextView violationSiteView;
    private TextView violationMoneyView;
    private TextView violationDeductionView;
    private TextView rentCarTimeView;
    private TextView returnTimeView;
    private TextView rentSiteView;
    private TextView returnSiteView;
    private TextView disposeStateView;
    ImageView photoView;
    LinearLayout bigLayout;

    MyZoomImageView bigImageView;
    /**
     * Kept in step with bigLayout's visibility by every open and close path; onKeyDown reads this
     * flag, not the view, to decide whether Back only closes the zoom layer.
     */
    Boolean zoomShown = false;
    /**
     * Set once in fillDetails; onClick and the save thread read it later, so it is null until
     * onCreate has run fillDetails.
     */
    private BreakRuleEntity rule;
    // Reports the progress of saving the image: 0 saved, 1 failed, 2 started
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that built the handler, which is the main thread because the
            // field is set up with the activity, so toasts are allowed here even though the save
            // thread sends the messages.
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(BreakRulesDetailActivity.this, "图片保存成功,请到相册查找");
                    break;

                case 1:
                    ToastUtil.showToast(BreakRulesDetailActivity.this, "图片保存失败,请稍后再试...");
                    break;
                case 2:
                    ToastUtil.showToast(BreakRulesDetailActivity.this, "开始保存图片...");
                    break;


            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_break_rules_detail);
        initTitleBar(this, getString(R.string.break_rules_detail));

        initViews();
        fillDetails();
    }

    private void fillDetails() {
        // getSerializableExtra returns null when the extra is missing, and then the next line
        // throws a NullPointerException, so callers must always pass "data".
        rule = (BreakRuleEntity) getIntent().getSerializableExtra("data");

        carNumView.setText(rule.getPlateNo());
        violationActiveView.setText(rule.getIllegal());
        violationTimeView.setText(DateUtil.formatDateTime(rule.getTime()));
        violationSiteView.setText(rule.getSitus());
        // A null fine is replaced by 0 so the unboxing cannot throw; the formatted number gets a
        // yuan suffix.
        violationMoneyView.setText(NumberUtils.formatScaled(rule.getMulct()==null?0:rule.getMulct(),0)+ "元");
        violationDeductionView.setText(rule.getPoints() + "分");
        rentCarTimeView.setText(DateUtil.formatDateTime(rule.getOrderTime()));
        returnTimeView.setText(DateUtil.formatDateTime(rule.getUseEndTime()));
        rentSiteView.setText(rule.getTakeSiteName());
        returnSiteView.setText(rule.getReturnSiteName());
        disposeStateView.setText(rule.isDone() ? "已处理" : "待处理");

        // Pending records get the text_ff9640 colour and handled ones text_333333, matching the
        // label chosen just above.
        if (!rule.isDone()) {
            disposeStateView.setTextColor(ContextCompat.getColor(this, R.color.text_ff9640));
        } else {
            disposeStateView.setTextColor(ContextCompat.getColor(this, R.color.text_333333));
        }

        // Glide shows the error drawable as a placeholder while loading and also on failure, then
        // cross-fades the loaded image into the thumbnail.
        DrawableTypeRequest<String> loader = Glide.with((android.app.Activity) this).load(rule.getEngineLicenseImages());
        loader.error(R.drawable.bg_activity_error_default);
        loader.placeholder( R.drawable.bg_activity_error_default);
        loader.crossFade();
        loader.into(photoView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_photo:
                // The thumbnail toggles the zoom layer. Closing it also clears the bitmap so the
                // large image is not kept in the hidden view.
                if (bigLayout.getVisibility() == View.VISIBLE) {
                    bigLayout.setVisibility(View.GONE);
                    bigImageView.setImageBitmap(null);

                    zoomShown = false;
                } else {
                    // The same Glide request as the thumbnail, aimed at the zoomable view; it is
                    // loaded on each open because closing clears the image.
                    DrawableTypeRequest<String> loader = Glide.with((android.app.Activity) this).load(rule.getEngineLicenseImages());
                    loader.error(R.drawable.bg_activity_error_default);
                    loader.placeholder( R.drawable.bg_activity_error_default);
                    loader.crossFade();
                    loader.into(bigImageView);
                    bigLayout.setVisibility(View.VISIBLE);
                    zoomShown = true;
                }
                break;
            // A tap on the zoomed image or on its backdrop only closes the layer and never reopens
            // it.
            case R.id.iv_big:
            case R.id.ll_big:
                if (bigLayout.getVisibility() == View.VISIBLE) {
                    bigLayout.setVisibility(View.GONE);
                    bigImageView.setImageBitmap(null);

                    zoomShown = false;
                }
        }
    }


    public void initViews() {
        carNumView = (TextView) findViewById(R.id.tv_car_num);
        violationActiveView = (TextView) findViewById(R.id.tv_violation_active);
        violationTimeView = (TextView) findViewById(R.id.tv_violation_time);
        violationSiteView = (TextView) findViewById(R.id.tv_violation_site);
        violationMoneyView = (TextView) findViewById(R.id.tv_violation_money);
        violationDeductionView = (TextView) findViewById(R.id.tv_violation_deduction);
        rentCarTimeView = (TextView) findViewById(R.id.tv_rent_car_time);
        returnTimeView = (TextView) findViewById(R.id.tv_return_time);
        rentSiteView = (TextView) findViewById(R.id.tv_rent_site);
        returnSiteView = (TextView) findViewById(R.id.tv_return_site);
        disposeStateView = (TextView) findViewById(R.id.tv_dispose_state);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        bigLayout = (LinearLayout) findViewById(R.id.ll_big);
        bigImageView = (MyZoomImageView) findViewById(R.id.iv_big);
        bigImageView.setOnClickListener(this);
        bigLayout.setOnClickListener(this);
        photoView.setOnClickListener(this);
        // Only the zoomed image gets a long-click listener, so saving is offered only while the
        // layer is open.
        bigImageView.setOnLongClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. With the zoom open it only closes the layer; otherwise the
        // activity finishes itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (zoomShown) {
                zoomShown = false;
                bigLayout.setVisibility(View.GONE);
                bigImageView.setImageBitmap(null);

                return true;
            }

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onClick_Service(View view) {
        // Opens the dialer with a fixed service number already filled in rather than placing the
        // call. The resolveActivity check skips startActivity when no app handles the intent,
        // which avoids ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:400-555-0100");
        intent.setData(data);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        showSaveDialog();
        return false;
    }

    private void showSaveDialog() {
        ArrayList<String> itemList = new ArrayList<>();
        itemList.add("保存图片");
        final BottomListDialog dialog = new BottomListDialog(this,
                R.style.transparentFrameWindowStyle, itemList,
                R.layout.dialog_save_image);
        dialog.setOnItemSelectListener(new BottomListDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(View view, final int position) {
                if (position == 0) {
                    // The download and the gallery write run off the main thread. Message 2 is
                    // sent first so the "started" toast appears before the network wait, and
                    // saveImageToGallery receives the handler so it can report its own result.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveHandler.obtainMessage(2).sendToTarget();
                            Bitmap bmp = ImageUtils.downloadBitmap(rule.getEngineLicenseImages());
                            ImageUtils.saveImageToGallery(BreakRulesDetailActivity.this, bmp, saveHandler);
                        }
                    }).start();
                }
                // Runs for any selected position, so the dialog closes even when the tap is not
                // the save item.
                dialog.dismiss();
            }
        });
    }
}
