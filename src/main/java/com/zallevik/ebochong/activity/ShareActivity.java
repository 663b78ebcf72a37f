/*
 * Fetches the user's invitation figures and share link, shows two counts, and lets the user share
 * the link. Sharing goes through three channel buttons or through a generated QR code shown in a
 * dialog. onCreate builds the views and sends one request; onSuccess fills the counts and sets
 * shareUrl, which every share button checks first. The QR bitmap is held in a field and recycled
 * before each regeneration and when its dialog closes.
 */
package com.zallevik.ebochong.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.InvitationCode;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.QrCodeUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.QrCodeDialog;

import org.json.JSONObject;

/**
 * 分享码列表
 */

public class ShareActivity extends BaseActivity implements JsonVolleyCallback {

    // views, states and others.
    private ImageView backButton;
    private ImageView wechatButton;
    private ImageView momentsButton;
    private ImageView qqButton;
    private ImageView qrButton;
    private TextView inviteNumView;
    private TextView recommandNumView;
    /**
     * Stays null until a successful response; until then every share button only shows a toast.
     */
    private String shareUrl;

    /**
     * Exists only while a QR dialog is open; it is released on dismiss.
     */
    private Bitmap qrBitmap;

    // Init.
    {
        qrBitmap = null;
    }

    // Responding related.
    @Override
    public void onClick(View view) {
        // The on-screen back button finishes without a result, unlike the hardware back key.
        if (view.getId() == R.id.iv_return) {
            finish();
        } else {
            // Covers both a missing response and an empty URL from the server.
            if (TextUtils.isEmpty(shareUrl)) {
                ToastUtil.showToast(ShareActivity.this, "获取分享内容失败");
                return;
            }
            switch (view.getId()) {
                case R.id.iv_share_wechat:
                    // Channels 1, 2 and 3 are passed for the WeChat, moments and QQ buttons
                    // respectively.
                    CommonUtils.shareRentalCoupon(ShareActivity.this, 1, shareUrl);
                    break;
                case R.id.iv_share_moments:
                    CommonUtils.shareRentalCoupon(ShareActivity.this, 2, shareUrl);
                    break;
                case R.id.iv_share_qq:
                    CommonUtils.shareRentalCoupon(ShareActivity.this, 3, shareUrl);
                    break;
                case R.id.iv_share_qr:
                    // Any bitmap left from an earlier tap is recycled before a new 210×210 code is
                    // drawn.
                    if (qrBitmap != null && !qrBitmap.isRecycled()) {
                        qrBitmap.recycle();
                        qrBitmap = null;
                    }
                    qrBitmap = QrCodeUtils.encodeQrCode(shareUrl, 210, 210, null);
                    QrCodeDialog dialog = new QrCodeDialog(ShareActivity.this);
                    dialog.setQrBitmap(qrBitmap);
                    dialog.setOnBtnListener(new QrCodeDialog.OkListener() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                        }
                    });
                    // Recycling on dismiss covers both the confirm button and other ways the
                    // dialog closes.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (qrBitmap != null && !qrBitmap.isRecycled()) {
                                qrBitmap.recycle();
                                qrBitmap = null;
                            }
                        }
                    });
                    dialog.show();
                    break;
                    default:
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_recommand);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initViews();
        requestInvitationCode();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns RESULT_OK to the caller; every key still returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Self encapsulated.

    /**
     * Network operation.
     */
    public void requestInvitationCode() {
        // Request id 0 is sent, but onSuccess does not check the id.
        LoadingDialog.showDelayed(ShareActivity.this);
        ApiClient.get(ShareActivity.this, ApiUrls.invitationSituation,
                null, ShareActivity.this, 0);
    }

    /**
     * 初始化界面
     */
    public void initViews() {
        backButton = findViewById(R.id.iv_return);
        wechatButton = findViewById(R.id.iv_share_wechat);
        momentsButton = findViewById(R.id.iv_share_moments);
        qqButton = findViewById(R.id.iv_share_qq);
        qrButton = findViewById(R.id.iv_share_qr);
        recommandNumView = findViewById(R.id.tv_recommand_num);

        inviteNumView = findViewById(R.id.tv_getinvite_num);
        backButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        momentsButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qrButton.setOnClickListener(this);
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int requestId) {
        try {
            // A null body or a parse error ends in the catch and leaves the views and shareUrl
            // unchanged.
            if (jsonObject.getInt(Constants.codeKey) == 1) {
                InvitationCode code = JsonUtils.parseObject(jsonObject, InvitationCode.class);
                // The numbers are joined with "" so setText gets text rather than an int, which it
                // would read as a resource id.
                recommandNumView.setText("" + code.getInvitationNumber());
                inviteNumView.setText("" + code.getCouponNumber());
                // Setting this enables the share buttons.
                shareUrl = code.getInvitationUrl();
            } else {
                String msg = jsonObject.getString("msg");
                ToastUtil.showToast(ShareActivity.this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are ignored, so shareUrl stays empty and the share buttons keep showing the toast.
     */
    @Override
    public void onError(VolleyError error, int requestId) {
    }
}
