/*
 * Shown after a rental order is paid, where the user rates the trip, picks tags, writes a comment
 * and can share for a coupon. onCreate wires the views and requests the tag list. onSuccess routes
 * replies by request code: 1 submit, 2 tags, 3 share config, 4 share coupon. Tags are split by
 * judge level into a praise list (4 and up) and a bad list (3 and below), each with its own
 * adapter. The rating listener shows one flow layout or the other, and each layout's select
 * listener stores the chosen positions. submitEvaluation turns the positions for the current star
 * count into tag ids, and a successful submit swaps the rating form for the finish panel.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Coupon;
import com.zallevik.ebochong.Bean.JudgeTag;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.base.MyApplication;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.MyRatingBar;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.CouponDialog;
import com.zallevik.ebochong.view.RentOrderShareDialog;
import com.zallevik.ebochong.view.TipDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Serves as its own text watcher for the comment box and as the network callback for all four
 * requests.
 */
public class RentCarOrderPaidActivity extends BaseActivity implements JsonVolleyCallback, TextWatcher  {

    private String orderNo;
    /**
     * Shows how many of the 200 allowed characters remain.
     */
    private TextView counterView;
    private ImageView helpButton;
    private EditText commentEdit;
    //评价的几个分类 1 2 3 4 5
    private TagFlowLayout bad_flowLayout;
    private TagFlowLayout paise_flowlayout;
    private TagAdapter<JudgeTag> paiseCommentAdapter;
    private TagAdapter<JudgeTag> badCommentAdapter;
    /**
     * Filled once from the tag reply. The adapters display these lists, and the selected positions
     * index into them.
     */
    private List<JudgeTag> paiseCommentTags = new ArrayList<>();
    private List<JudgeTag> badCommentTags = new ArrayList<>();
    /**
     * Replaced by the set the praise layout passes to its select listener; it starts empty.
     */
    private Set<Integer> checkPaisePositions = new HashSet<>();
    private Set<Integer> checkBadPositions = new HashSet<>();
    /**
     * Rebuilt from the positions on each submit and only read there.
     */
    private List<String> checkPaiseTagIds = new ArrayList<>();
    private List<String> checkBadTagIds = new ArrayList<>();
    /**
     * Set true once a tag list parses, even an empty one. While it is false, the rating listener
     * returns before showing any tag layout.
     */
    private boolean hasJudgeTag;//是否有评价标签
    private MyRatingBar ratingBar;
    private Button submitButton;
    //分享
    private String shareTitle;
    private String shareComment;
    private String shareUrl;
    private RentOrderShareDialog shareDialog;
    private ImageView couponShareButton;
    private ImageView couponShareButton1;
    //分享领券
    private CouponDialog couponDialog;
    private TextView titleView;
    private FrameLayout finishLayout;
    private ScrollView scrollView;
    /**
     * Comes from the is_gone extra; true keeps both share images hidden.
     */
    private boolean isGone;//隐藏分享领券

    /**
     * Indexed by star count minus one, so 1 star shows the first text and 5 the last. Fractional
     * counts are truncated, so 3.5 uses index 2.
     */
    private static final String[] RATING_CONTENT = {
            "非常差,非常不满意",
            "比较差,不满意",
            "一般,还有待改进",
            "好,还比较满意",
            "非常好,无可挑剔"};
    /**
     * 文本编辑框内容改变后
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s) {
        String content = s.toString();
        // For example, 37 typed characters shows 163. The 200-character length filter keeps the
        // number from going below 0.
        String number = 200 - content.length() + "";
        counterView.setText(number);
        //只要有评价内容，就不用选择评价
        if ((int) ratingBar.getSteps()>0||s.toString().length()>0) {
            // Only the background changes here; the rating listener is what calls
            // setEnabled(true).
            submitButton.setBackgroundResource(R.drawable.guzhang_pre);
        } else {
            submitButton.setBackgroundResource(R.drawable.guzhang_no);
        }
    }

    @Override
    public void onClick(View v) {
        // The help image opens the assist-charge screen for this order. Both share images start
        // the same share-config request.
        switch (v.getId()) {
            case R.id.iv_help_charge:
                Intent intent = new Intent(RentCarOrderPaidActivity.this, AssistChargeActivity.class);
                intent.putExtra("orderNo", orderNo);
                startActivity(intent);
                break;
            case R.id.iv_share_coupon:
            case R.id.iv_share_coupon1:
                LoadingDialog.showDelayed(this);
                requestShareInfo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_car_order_paid);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        // Resize keeps the comment box above the keyboard, and the hidden state keeps the keyboard
        // closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();//加载控件
        // Runs after initViews, so the flow layouts already exist when loadJudgeTags gets the
        // reply.
        requestJudgeTags();//获取评价信息
    }

    /**
     * 监听手机返回键
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String jumpType = getIntent().getStringExtra("jumpType");
            // With a jumpType extra, the screen returns RESULT_OK to its caller and closes.
            // Otherwise it starts MainActivity with CLEAR_TOP, which removes activities above an
            // existing MainActivity in the task.
            if (!TextUtils.isEmpty(jumpType)) {
                setResult(RESULT_OK);
                finish();
            } else {
                Intent intent = new Intent();
                intent.setClass(RentCarOrderPaidActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        return false;
    }


    /**
     * 获得评价标签
     */
    private void requestJudgeTags() {
        LoadingDialog.showDelayed(this);
        // Request code 2 sends the reply to loadJudgeTags; the request does not include the order
        // number.
        ApiClient.get(this, ApiUrls.orderJudgeTag, null, this, 2);
    }

    /**
     * 分享后获取优惠券
     */
    private void requestCouponAfterEvaluate() {
        // The code 4 reply opens the coupon dialog or shows the server message. No loading dialog
        // is shown for this call.
        ApiClient.get(this, ApiUrls.addSharePromCoupon +orderNo, null, RentCarOrderPaidActivity.this, 4);
    }

    /**
     *
     * 获取分享信息
     */
    private void requestShareInfo() {
        // Request code 3 routes the reply to the branch that stores the share fields and opens the
        // dialog.
        ApiClient.get(this, ApiUrls.orderShareConfig + orderNo, null, this, 3);
    }

    /**
     * 显示分享弹出窗
     */
    private void showShareDialog() {
        // Built anew from the latest share fields on each successful share-config reply.
        shareDialog = new RentOrderShareDialog(this, shareTitle, shareComment, shareUrl);
        shareDialog.setShareListener(new RentOrderShareDialog.ShareListener() {
            @Override
            public void onShare(int type) {
                shareDialog.dismiss();
                // Every share type leads to the same coupon request.
                requestCouponAfterEvaluate();
            }
        });
        shareDialog.show();
    }
    /**
     * 提交订车评价
     */
    public void submitEvaluation() {
        LoadingDialog.showDelayed(this);
        try {
            JSONObject object = new JSONObject();
            object.put("orderNo", orderNo);
            // Casting to int truncates the steps value, so star counts 1 to 5 become judgeLevel 1
            // to 5.
            object.put("judgeLevel", (int) ratingBar.getSteps());
            object.put("judgeContent", commentEdit.getText().toString().trim());
            // The same 4-star split as the rating listener picks which selection is sent: 4 or
            // more sends praise tags, otherwise bad tags. For example, praise positions {0, 2}
            // become the tag ids of praiseCommentTags entries 0 and 2. Selections in the hidden
            // layout are not sent.
            if ((int) ratingBar.getSteps() >= 4){
                checkPaiseTagIds.clear();
                for (int id : checkPaisePositions) {
                    checkPaiseTagIds.add(paiseCommentTags.get(id).getTagId());
                }
                object.put("orderJudgeTag", JsonUtils.toJsonString(checkPaiseTagIds));
            } else {
                checkBadTagIds.clear();
                for (int id : checkBadPositions) {
                    checkBadTagIds.add(badCommentTags.get(id).getTagId());
                }
                object.put("orderJudgeTag", JsonUtils.toJsonString(checkBadTagIds));
            }
            // Request code 1 sends the reply to showEvaluateSuccess.
            ApiClient.post(this, ApiUrls.addOrderJudge, object, this, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        orderNo = getIntent().getStringExtra("orderNo");
        isGone = getIntent().getBooleanExtra("is_gone", false);
        ImageView returnButton = (ImageView) findViewById(R.id.iv_return);//返回按钮
        helpButton = (ImageView) findViewById(R.id.iv_help_charge);//电费资助
        // The on-screen back arrow always goes to MainActivity, even when a jumpType extra would
        // make the hardware back key return a result instead.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RentCarOrderPaidActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        titleView = (TextView) findViewById(R.id.tv_title_name);//标题
        scrollView = (ScrollView) findViewById(R.id.scrollview);//订单评价区
        finishLayout = (FrameLayout) findViewById(R.id.fly_finish);//评价完成区
        couponShareButton = (ImageView) findViewById(R.id.iv_share_coupon);
        couponShareButton1 = (ImageView) findViewById(R.id.iv_share_coupon1);
        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.ly_share_root);

        couponShareButton.setVisibility(View.GONE);
        couponShareButton1.setVisibility(View.GONE);
        // The share images are shown only when is_gone is false and isOrderShareGiveCoupon equals "01".
        Boolean isEdiongOn = false;
        if (MyApplication.isOrderShareGiveCoupon != null && MyApplication.isOrderShareGiveCoupon.equals("01")) {
            isEdiongOn = true;
        }
        if(!isGone&&isEdiongOn){
            couponShareButton.setVisibility(View.VISIBLE);
            couponShareButton1.setVisibility(View.VISIBLE);
        }

        helpButton.setOnClickListener(this);
        couponShareButton.setOnClickListener(this);
        couponShareButton1.setOnClickListener(this);
        ratingBar = (MyRatingBar) findViewById(R.id.rb_evaluate);
        final TextView evaluateText = (TextView) findViewById(R.id.tv_evaluate_content);//评价提示区
        // Each rating change updates the hint text and button, then shows the tag layout that
        // matches the star count.
        ratingBar.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                //根据星级改变描述文字
                evaluateText.setText(RATING_CONTENT[(int) ratingCount - 1]);
                evaluateText.setTextColor(ContextCompat.getColor(RentCarOrderPaidActivity.this, R.color.yellow_FF9D00));
                // Any rating enables the button. Text typed without a rating only changes the
                // background.
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.guzhang_pre);
                //如果没有标签，只显示输入框和按钮
                if(!hasJudgeTag){
                    return;
                }
                //四星及以上显示好评标签
                if (ratingCount >= 4.0f) {
                    paise_flowlayout.setVisibility(View.VISIBLE);
                    bad_flowLayout.setVisibility(View.GONE);
                    // The adapter is attached on each rating change rather than once when the tags
                    // load.
                    paise_flowlayout.setAdapter(paiseCommentAdapter);
                } else {
                    paise_flowlayout.setVisibility(View.GONE);
                    bad_flowLayout.setVisibility(View.VISIBLE);
                    bad_flowLayout.setAdapter(badCommentAdapter);
                }
            }
        });

        commentEdit = (EditText) findViewById(R.id.tv_other_evaluate);//输入框
        counterView = (TextView) findViewById(R.id.counter);//200-输入框内容
        // The 200-character cap matches the counter's starting value in afterTextChanged.
        commentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        commentEdit.addTextChangedListener(this);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEvaluation();
            }
        });
        // Both layouts are looked up here, before any tag reply or rating change can use them.
        paise_flowlayout = (TagFlowLayout) findViewById(R.id.paise_flowlayout);
        bad_flowLayout = (TagFlowLayout) findViewById(R.id.bad_flowlayout);
    }
    /**
     * 加载评价信息
     *
     * @param
     */
    private void loadJudgeTags(JSONObject response) {
        try {
            if (response.getInt("code") == 1) {
                // Reads the tag list from the reply. A null result stops here and leaves
                // hasJudgeTag false, so the rating listener shows no tags.
                ArrayList<JudgeTag> judgeLevels = JsonUtils.parseArray(response, JudgeTag.class);
                if (judgeLevels == null) return;
                hasJudgeTag = true;
                // Level 4 and up goes to the praise list and 3 and below to the bad list, the same
                // split used by the rating listener and submitEvaluation.
                for (JudgeTag biaoqian : judgeLevels) {
                    if (biaoqian.getJudgeLevel() >= 4) {
                        paiseCommentTags.add(biaoqian);
                    } else if (biaoqian.getJudgeLevel() <= 3) {
                        badCommentTags.add(biaoqian);
                    }
                }
                final LayoutInflater inflater = LayoutInflater.from(this);
                paiseCommentAdapter = new TagAdapter<JudgeTag>(paiseCommentTags) {
                    @Override
                    public View getView(FlowLayout parent, int position, JudgeTag judgeLevel) {
                        // Inflated with the flow layout as parent for layout params but not
                        // attached; the flow layout adds the returned view itself.
                        TextView tv = (TextView) inflater.inflate(R.layout.tv,
                                paise_flowlayout, false);
                        tv.setText(judgeLevel.getTagContent());
                        return tv;
                    }
                };

                paise_flowlayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
                    @Override
                    public void onSelected(Set<Integer> selectPosSet) {
                        // Keeps the layout's current selection, which submitEvaluation reads at
                        // submit time.
                        checkPaisePositions = selectPosSet;
                    }
                });
                badCommentAdapter = new TagAdapter<JudgeTag>(badCommentTags) {
                    @Override
                    public View getView(FlowLayout parent, int position, JudgeTag judgeLevel) {
                        TextView tv = (TextView) inflater.inflate(R.layout.tv,
                                bad_flowLayout, false);
                        tv.setText(judgeLevel.getTagContent());
                        return tv;
                    }
                };

                bad_flowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
                    @Override
                    public void onSelected(Set<Integer> selectPosSet) {
                        checkBadPositions = selectPosSet;
                    }
                });
            } else {
                ToastUtil.showToast(RentCarOrderPaidActivity.this, response.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        // Runs before the null check, so the loading dialog closes even when the reply is null.
        LoadingDialog.dismissLoading(this);
        if (response == null) return;
        // Codes 1 to 4 match submit, tags, share config and share coupon; any other code is
        // ignored.
        switch (requestCode) {
            case 1:
                showEvaluateSuccess(response);
                break;
            case 2:
                loadJudgeTags(response);
                break;
            case 3:
                try {
                    if (response.getInt("code") == 1) {
                        // The data value is parsed as a JSONObject. A missing title, comment or
                        // url throws, so no dialog opens.
                        final JSONObject data = new JSONObject(response.getString("data"));
                        shareTitle = data.getString("title");
                        shareComment = data.getString("comment");
                        shareUrl = data.getString("url");
                        showShareDialog();
                    } else {
                        ToastUtil.showToast(RentCarOrderPaidActivity.this, response.getString(Constants.msgKey));
                    }
                } catch (Exception e) {

                }
                break;
            case 4:
                // Logs the raw coupon reply with an empty tag.
                Log.d("",response.toString());
                try {
                    if (response.getInt("code") == 1) {
                        // On success, fastjson turns the data object into a Coupon, which is shown
                        // in a coupon dialog.
                        Coupon coupon = JSON.parseObject(response.getJSONObject("data").toString(), Coupon.class);
                        coupon.getCouponName();
                        couponDialog = new CouponDialog(RentCarOrderPaidActivity.this,coupon);
                        couponDialog.show();
                    } else if (response.getInt("code") == -2010 || response.getInt("code") == -2011) {
                        showErrorDialog(""+response.getString(Constants.msgKey));
                    } else {
                        ToastUtil.showToast(RentCarOrderPaidActivity.this, response.getString(Constants.msgKey));
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    private void showErrorDialog(String tipText){
        // A fresh dialog per call, whose only button just closes it.
        final TipDialog tipDialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
        tipDialog.setTipText(tipText);
        tipDialog.setSureText(getString(R.string.confirm));
        tipDialog.setSureListener(new TipDialog.SureListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        // Only the loading dialog is closed; no message is shown.
        LoadingDialog.dismissLoading(this);
    }

    /**
     * 显示评价成功
     */
    private void showEvaluateSuccess(JSONObject response) {
        try {
            // On success the title changes and the rating form gives way to the finish panel. Any
            // other code toasts the server msg and leaves the form in place.
            if (response.getInt("code") == 1) {
                titleView.setText("评价完成");
                scrollView.setVisibility(View.GONE);
                finishLayout.setVisibility(View.VISIBLE);
            } else {
                ToastUtil.showToast(RentCarOrderPaidActivity.this, response.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only afterTextChanged reacts to edits, so this and onTextChanged stay empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
