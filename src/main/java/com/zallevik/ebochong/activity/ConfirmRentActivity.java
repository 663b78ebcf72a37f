/*
 * Shows one car offered for rent (battery, fee rules, bounty, optional insurance) and walks the
 * user through renting it. The car and its site arrive as intent extras read once in initViews.
 * The rent button checks for a login, then sends a GET availability check whose result code leads
 * to a dialog, another screen or the confirming POST. Every network reply returns through
 * onSuccess, which dispatches on the request id given to ApiClient: 1 confirm, 2 availability, 3
 * notice fetch, 4 notice acknowledgement. A rental notice is fetched on create and after login,
 * and is no longer fetched once its acknowledgement succeeds. Scrolling fades the title bar and
 * status bar from transparent to opaque white, and scrollY is kept so onResume can restore that
 * look.
 */
package com.zallevik.ebochong.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Car;
import com.zallevik.ebochong.Bean.CarInfoRent;
import com.zallevik.ebochong.Bean.ChargeRuleEntity;
import com.zallevik.ebochong.Bean.NoticeNightRent;
import com.zallevik.ebochong.Bean.SiteRent;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.base.DebouncedClickListener;
import com.zallevik.ebochong.utils.NavigationLauncher;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ScreenUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.ImageLoaderUtils;
import com.zallevik.ebochong.view.ObservableScrollView;
import com.zallevik.ebochong.view.TipDialog;
import com.zallevik.ebochong.view.AppTipDialog;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.RentNoticeDialog;
import com.zallevik.ebochong.view.support.PercentFrameLayout;
import com.zallevik.ebochong.view.support.PercentRelativeLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmRentActivity extends BaseActivity implements JsonVolleyCallback, ObservableScrollView.OnScrollChangedListener {
    // 确认租赁
    private TextView chargeToggleText;
    private LinearLayout rewardsMoreLayout;
    private RelativeLayout chargeMoreLayout;
    private LinearLayout chargeOtherLayout;
    private ImageView chargeArrow;
    private ImageView rewardsArrow;
    private FrameLayout rewardsContentLayout;
    private ImageView navButton;
    /**
     * Last notice parsed from a notice reply; its id is what acknowledgeNote sends back when the
     * user confirms the notice dialog.
     */
    private NoticeNightRent notice;
    /**
     * Set true once the server accepts the notice acknowledgement; while true, requestNotice sends
     * nothing, so an acknowledged notice is not fetched again by this screen.
     */
    private boolean noticeChecked = false;
    /**
     * Mirrors the checkbox in the notice dialog; confirming that dialog sends the acknowledgement
     * only when this is true.
     */
    private boolean noticeAgreed = false;
    private TextView titleText;
    private ImageView serviceIcon;
    private ImageView backIcon;
    private TextView crossRegionText;
    /**
     * Car passed in the "bean" extra; the insurance switch changes its checkInsurance value in
     * place, and requestRentCheck reads that value when the rent is confirmed.
     */
    Car car;
    /**
     * Site from the "siterent" extra, which supplies the navigation destination; without it the
     * nav button does nothing.
     */
    private SiteRent siteRent;
    private ImageView insuranceCheckbox;
    private PercentRelativeLayout rentContentLayout;
    private ObservableScrollView scrollView;
    /**
     * Latest vertical scroll offset, kept so onResume can repaint the title bar for the position
     * the page is already at.
     */
    private int scrollY;
    /**
     * Title bar height in pixels; it is read again on each update because a view's height is 0
     * until it has been laid out.
     */
    private int titleBarHeight;
    private PercentRelativeLayout titleBar;

    /**
     * Reads the car and site extras, then fills the header, price, bounty and insurance views from
     * the car; bindRentButton, the layout changes in onCreate and initScrollListener all use views
     * looked up here, so this must run first.
     */
    private void initViews() {
        crossRegionText = (TextView) findViewById(R.id.tv_ydhc);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        serviceIcon = (ImageView) findViewById(R.id.iv_lxkf);
        backIcon = (ImageView) findViewById(R.id.iv_return);
        scrollView = (ObservableScrollView) findViewById(R.id.rent_scrollview);
        car = (Car) this.getIntent().getExtras().get("bean");
        siteRent = (SiteRent) this.getIntent().getExtras().get("siterent");

        // The insurance row appears only when the car carries a non-zero insurance amount, and
        // insuranceCheckbox is assigned only inside this branch.
        if (car.getInsurance() != null && car.getInsurance() != 0) {
            RelativeLayout insuranceLayout = (RelativeLayout) this.findViewById(R.id.rl_insurance);
            insuranceLayout.setVisibility(View.VISIBLE);
            TextView insurance = (TextView) this.findViewById(R.id.tv_insurance);
            insurance.setText(NumberUtils.formatStringAmount(String.valueOf(car.getInsurance()), false));
            insuranceCheckbox = (ImageView) this.findViewById(R.id.iv_insurance_checkbox);
            // A checkInsurance of 0 shows the switch as off (sw_btn_0); any other value shows it
            // as on.
            if (car.getCheckInsurance() == 0) {
                insuranceCheckbox.setImageResource(R.drawable.sw_btn_0);
            } else {
                insuranceCheckbox.setImageResource(R.drawable.sw_btn_1);
            }
            insuranceCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching on takes effect at once, but switching off goes through
                    // showInsuranceDialog, whose cancel button is what actually sets the value
                    // back to 0.
                    if (car.getCheckInsurance() == 0) {
                        car.setCheckInsurance(1);
                        insuranceCheckbox.setImageResource(R.drawable.sw_btn_1);
                    } else {
                        showInsuranceDialog();
                    }
                }
            });
        }

        TextView nameText = (TextView) this.findViewById(R.id.tv_name);
        TextView loadText = (TextView) this.findViewById(R.id.tv_carLoad);
        TextView carTypeInfoText = (TextView) this.findViewById(R.id.tv_car_type_info);
        TextView plateNumText = (TextView) this.findViewById(R.id.tv_plate_num);
        NetworkImageView carImageView = (NetworkImageView) this.findViewById(R.id.iv_content);
        TextView mileageText = (TextView) this.findViewById(R.id.tv_surplusMileage);
        ImageView progressIcon = (ImageView) this.findViewById(R.id.iv_progress);
        TextView progressText = (TextView) this.findViewById(R.id.tv_progress);
        TextView chargeStartPrice = (TextView) this.findViewById(R.id.tv_charge_start);
        TextView chargeNightPrice = (TextView) this.findViewById(R.id.tv_charge_night);
        TextView chargeWeekPrice = (TextView) this.findViewById(R.id.tv_charge_week);
        TextView startPriceText = (TextView) this.findViewById(R.id.tv_start_price);
        TextView minutePriceText = (TextView) this.findViewById(R.id.tv_minute_price);
        TextView hourPriceText = (TextView) this.findViewById(R.id.tv_hour_price);
        TextView dayPriceText = (TextView) this.findViewById(R.id.tv_day_price);
        TextView nightPriceText = (TextView) this.findViewById(R.id.tv_night_price);
        TextView weekendPriceText = (TextView) this.findViewById(R.id.tv_weekend_price);
        LinearLayout rewardsLayout = (LinearLayout) this.findViewById(R.id.ly_rewards);
        TextView rewardsText = (TextView) this.findViewById(R.id.tv_rewards_value);
        chargeToggleText = (TextView) this.findViewById(R.id.tv_unfold);
        LinearLayout rewardsTipLayout = (LinearLayout) this.findViewById(R.id.ly_rewards_tip);
        titleBar = (PercentRelativeLayout) findViewById(R.id.title_line);
        rentContentLayout = (PercentRelativeLayout) findViewById(R.id.rly_rent_content);
        chargeMoreLayout = (RelativeLayout) findViewById(R.id.rly_charge_more);
        rewardsMoreLayout = (LinearLayout) findViewById(R.id.ly_show_rewards_more);
        chargeOtherLayout = (LinearLayout) findViewById(R.id.ly_charge_other);
        rewardsContentLayout = (FrameLayout) findViewById(R.id.ly_rewards_content);
        chargeArrow = (ImageView) findViewById(R.id.iv_charge_down);
        rewardsArrow = (ImageView) findViewById(R.id.iv_rewards_down);

        navButton = (ImageView) findViewById(R.id.iv_nav);
        navButton.setOnClickListener(this);
        chargeMoreLayout.setOnClickListener(this);
        rewardsMoreLayout.setOnClickListener(this);

        if (car == null)
            return;

        // 赏金
        try {
            // The bounty views are made visible only for a positive total; a null or zero bonus
            // leaves them untouched.
            if ((car.getTotalBonus() != null) && (car.getTotalBonus() > 0)) {
                rewardsLayout.setVisibility(View.VISIBLE);
                rewardsTipLayout.setVisibility(View.VISIBLE);
                rewardsText.setText(NumberUtils.formatTwoDecimals(car.getTotalBonus()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The remaining charge is parsed twice: truncated to an int for the label and kept as a
        // double for the icon. For example, "45.7" shows "45%" while the icon is chosen from 45.7;
        // null counts as 0.
        int surplusElectricity = car.getSurplusElectricity() == null ? 0 : (int) Double.parseDouble(car.getSurplusElectricity());
        double e = car.getSurplusElectricity() == null ? 0 : Double.parseDouble(car.getSurplusElectricity());
        progressText.setText(surplusElectricity + "%");
        progressIcon.setImageResource(CommonUtils.getBatteryIconRes(e));
        carTypeInfoText.setText(NumberUtils.emptyIfNull(car.getCarTypeRemarks()));
        if (car.getCarImages() != null) {
            ImageLoader imageLoader = ImageLoaderUtils.getImageLoader(this);
            carImageView.setDefaultImageResId(R.drawable.moren_cheliangtu);
            carImageView.setErrorImageResId(R.drawable.moren_cheliangtu);
            // Image names arrive as one pipe-separated string and only the first is loaded. For
            // example, "a.jpg|b.jpg" loads Constants.carImageUrl + "a.jpg"; the default picture
            // covers both loading and failure.
            carImageView.setImageUrl(Constants.carImageUrl + car.getCarImages().split("\\|")[0], imageLoader);
        }
        loadText.setText(NumberUtils.emptyIfNull(car.getCarLoad()) + "座");
        mileageText.setText(NumberUtils.emptyIfNull(car.getSurplusMileage()) + "公里");
        nameText.setText(NumberUtils.emptyIfNull(car.getCarBrandName()) + " " + NumberUtils.emptyIfNull(car
                .getCarTypeName()));
        plateNumText.setText(NumberUtils.emptyIfNull("" + car.getCarNum()));

        // Each fee rule goes to its views by its strategyTypeId string: "4" fills the start price
        // and its time period, "1" the per-minute price when num is 1 and the per-hour price
        // otherwise, "2" the day price, "3" the night price, "6" the weekend price, and "7" the
        // return-elsewhere note. Other ids are ignored, and a later rule with the same id
        // overwrites an earlier one.
        List<ChargeRuleEntity> rules = car.getChargeRulesDescList();
        if (rules != null) {
            for (int i=0; i < rules.size(); i++){
                ChargeRuleEntity rule = rules.get(i);
                if (rule.getStrategyTypeId().equals("4")){
                    chargeStartPrice.setText("元/起步价(" +rule.getTimePeriod() + ")");
                    startPriceText.setText(rule.getAmountDesc());
                } else if (rule.getStrategyTypeId().equals("1")) {
                    if (rule.getNum() == 1) {
                        minutePriceText.setText(rule.getAmountDesc());
                    } else {
                        hourPriceText.setText(rule.getAmountDesc());
                    }
                } else if (rule.getStrategyTypeId().equals("2")) {
                    dayPriceText.setText(rule.getAmountDesc());
                } else if (rule.getStrategyTypeId().equals("3")){
                    chargeNightPrice.setText(rule.getTimePeriod());
                    nightPriceText.setText(rule.getAmountDesc());
                } else if (rule.getStrategyTypeId().equals("6")){
                    chargeWeekPrice.setText(rule.getTimePeriod());
                    weekendPriceText.setText(rule.getAmountDesc());
                } else if (rule.getStrategyTypeId().equals("7")){
                    // The return-elsewhere note appears only for a non-empty amount other than
                    // "0.00". For example, "20.00" appends "20.00元。" to the car's crossRegionDesc
                    // text; otherwise the note keeps its layout visibility.
                    if (rule.getAmountDesc()!=null && !rule.getAmountDesc().isEmpty() && !rule.getAmountDesc().equals("0.00") && rule.getAmountDesc().length()!=0){
                        //表示异地还车计费大于0
                        crossRegionText.setText(NumberUtils.emptyIfNull(car
                                .getCrossRegionDesc())+rule.getAmountDesc()+"元。");
                        crossRegionText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The fee breakdown starts expanded with the up arrow and "收起", which is the state the
        // rly_charge_more toggle in onClick collapses on the first tap.
        this.findViewById(R.id.tv_deal).setOnClickListener(this);
        chargeOtherLayout.setVisibility(View.VISIBLE);
        chargeArrow.setImageResource(R.drawable.up_big);
        chargeOtherLayout.setVisibility(View.VISIBLE);
        chargeToggleText.setText("收起");
    }

    /**
     * After a license has expired, the user is sent to AuthenticationActivity with status "3";
     * showAuthDialog is called with the other status values.
     */
    private void showLicenseExpiredDialog() {
        final TipDialog dialog = new TipDialog(this,R.style.transparentFrameWindowStyle);
        dialog.setTitle("驾驶证已过期");
        dialog.setTipText("请重新上传身份证和驾驶证资料，审核认证通过后才能进行租车。");
        dialog.setConfirmText("马上认证");
        dialog.setConfirmListener(new TipDialog.ConfirmListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(ConfirmRentActivity.this, AuthenticationActivity.class);
                i.putExtra("identityAuthenticateStatus", "3");
                startActivity(i);
            }
        });
        dialog.show();
    }

    /**
     * Final confirmation before the billed rental starts; pressing confirm calls requestRentCheck.
     */
    private void showRentConfirmDialog(){
        String tipText = null;
        // Below 20% remaining charge the tip carries an extra low-battery warning, joined to the
        // usual sentence by a pipe.
        double quantity = car.getSurplusElectricity() == null ? 0 : Double.parseDouble(car.getSurplusElectricity());
        if (quantity < 20){
            tipText = "车辆电量不足20%，请预估用车行程确保正常还车，若因电量不足导致汽车无法再次启动，安途将为汽车实行有偿紧急救援。|2分钟后开始计费，是否确定租车？";
        } else {
            tipText = "2分钟后开始计费，是否确定租车？";
        }

        final TipDialog dialog = new TipDialog(this,R.style.transparentFrameWindowStyle);
        // The pipe splits the text into separate dialog items, so at 15% charge the warning and
        // the question become two items. At 20% or more there is no pipe, and the whole text is
        // set as a single tip.
        String[] contentArray = tipText.split("\\|");
        if (contentArray.length > 1) {
            dialog.setItems(contentArray);
        } else {
            dialog.setTipText(tipText);
        }
        dialog.setConfirmText("确定");
        dialog.setConfirmListener(new TipDialog.ConfirmListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestRentCheck();
            }
        });
        dialog.show();
    }

    /**
     * The content view must be set before initViews looks up views, and initViews must run before
     * bindRentButton and the margin changes, because those use the car and the title bar it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_confirm_rent);
        CommonUtils.setTransparentStatusBar(this);

        initViews();
        bindRentButton();
        // Fetches the rental notice now if the user is logged in; otherwise it is tried again
        // after login, through onActivityResult.
        requestNotice();

        // From Lollipop on, the title bar is moved down by the status bar height and given height
        // px80, and the content below it is offset by that height plus px70.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (getResources().getDimension(R.dimen.px80)));
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
            titleBar.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams) rentContentLayout.getLayoutParams();
            ll.setMargins(0, statusBarHeight + (int) getResources().getDimension(R.dimen.px70), 0, 0);
            rentContentLayout.setLayoutParams(ll);
            PercentFrameLayout percentFrameLayout = (PercentFrameLayout) this.findViewById(R.id.fly_rent_charge);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) percentFrameLayout.getLayoutParams();
            // The negative px20 top margin pulls the fee section up over the view above it.
            layoutParams2.setMargins(0, -(int) getResources().getDimension(R.dimen.px20), 0, 0);
            percentFrameLayout.setLayoutParams(layoutParams2);
        }

        // This runs before the first layout, so the height it stores is 0; updateTitleBarAlpha
        // reads the height again later.
        initScrollListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reapplies the title bar look for the stored scroll offset, so returning from another screen
     * restores the matching colors; at offset 0 this also reapplies the transparent status bar.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateTitleBarAlpha(scrollY);
    }


    public void onClick_Insurance(View view){
        Intent intent = new Intent(this, InsuranceActivity.class);
        startActivity(intent);
    }

    /**
     * RESULT_OK from the login screen (request 99) only retries the notice fetch, so the user has
     * to tap rent again. RESULT_OK from any other request, such as the 100 used for the
     * car-condition and in-use screens, finishes this screen and passes RESULT_OK on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 99) {
                requestNotice();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Shared handler for the nav button, the two expandable headers and the agreement link, all
     * registered with this in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav:

                // Navigation needs the site; if it is missing, or its latitude or longitude is
                // blank, no route is started.
                if (siteRent == null) {
                    return;
                }
                if (NumberUtils.isBlankOrNull(siteRent.getLatitude()) ||
                        NumberUtils.isBlankOrNull(siteRent.getLongitude())) {
                    ToastUtil.showToast(this, "未获取到车辆位置！");
                    return;
                }

                PreferenceStore pStore = PreferenceStore.getInstance("map_info");
                // The array lists the start first and then the destination: the user's stored
                // position from "map_info", followed by the site's latitude and longitude.
                String[] latLngs = new String[]{
                        pStore.getStoredText("lat"),
                        pStore.getStoredValue("lng"),
                        siteRent.getLatitude(),
                        siteRent.getLongitude()
                };
                new NavigationLauncher(this, latLngs).startNavigation();
                break;
            case R.id.ly_show_rewards_more:
                // Each tap switches the bounty details and their small arrow between shown and
                // hidden, based on whether the details are currently on screen.
                if (rewardsContentLayout.isShown()) {
                    rewardsArrow.setImageResource(R.drawable.down_small);
                    rewardsContentLayout.setVisibility(View.GONE);
                } else {
                    rewardsArrow.setImageResource(R.drawable.up_small);
                    rewardsContentLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rly_charge_more:
                // The label follows the state: "展开" when the fee breakdown is collapsed and "收起"
                // when it is expanded.
                if (chargeOtherLayout.isShown()) {
                    chargeArrow.setImageResource(R.drawable.down_big);
                    chargeOtherLayout.setVisibility(View.GONE);
                    chargeToggleText.setText("展开");
                } else {
                    chargeArrow.setImageResource(R.drawable.up_big);
                    chargeOtherLayout.setVisibility(View.VISIBLE);
                    chargeToggleText.setText("收起");
                }
                break;
            case R.id.tv_deal:
                this.startActivity(new Intent(this, RentCarServiceProtocolActivity.class));
                break;
            default:
                break;
        }
    }

    public void onClick_Back(View view) {
        finish();
    }

    public void onClick_Connect(View view) {
        CommonUtils.dialServicePhone(this);
    }

    public void onClick_Question(View view) {
        startActivity(new Intent(this, QuestionActivity.class));
    }

    public void onClick_Deal(View view) {

    }

    public void onRewardsRules(View view) {
        Intent intent = new Intent(this, HtmlActivity.class);
        intent.putExtra("url", ApiUrls.lidStayBountyUrl);
        startActivity(intent);
    }

    /**
     * Sends the user to AuthenticationActivity with the given status string; handleRentResponse
     * passes "-1" for code -2010 and "2" for code -2012.
     */
    private void showAuthDialog(String status) {
        TipDialog dialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
        dialog.setTipText(getString(R.string.unauth_text_rent));

        dialog.setConfirmListener(new TipDialog.ConfirmListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(ConfirmRentActivity.this, AuthenticationActivity.class);
                intent.putExtra("identityAuthenticateStatus", status);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Information-only dialog that just closes; it differs from showGotItDialog only in its button
     * label.
     */
    private void showConfirmDialog(String tip) {
        TipDialog dialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
        dialog.setTipText(tip);

        dialog.setSureText(getString(R.string.confirm));
        dialog.setSureListener(new TipDialog.SureListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showGotItDialog(String tip) {
        TipDialog dialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
        dialog.setTipText(tip);

        dialog.setSureText(getString(R.string.i_got));
        dialog.setSureListener(new TipDialog.SureListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Registers this activity for every scroll change, plus a threshold listener whose reached
     * callback forces the fully opaque white title bar and status bar; leaving the threshold
     * changes nothing here.
     */
    private void initScrollListener() {
        titleBarHeight = titleBar.getHeight();
        scrollView.setScrollViewListener(this);
        scrollView.setScrollViewListener(new ObservableScrollView.OnScrollThresholdListener() {
            @Override
            public void onThresholdReached() {
                titleBar.setBackgroundColor(Color.argb(255, 255, 255, 255));
                titleText.setTextColor(Color.argb(255, 0, 0, 0));
                serviceIcon.setImageResource(R.drawable.handle_service_pre);
                backIcon.setImageResource(R.drawable.icon_back);
                StatusBarCompat.setStatusBarColor(ConfirmRentActivity.this, ContextCompat.getColor(ConfirmRentActivity.this, R.color.white), true);
            }

            @Override
            public void onThresholdLeft() {
            }
        });
    }

    /**
     * Posts the notice id as request 4; a success reply sets noticeChecked so the notice is not
     * fetched again.
     */
    public void acknowledgeNote(String noteId) {
        LoadingDialog.showDelayed(ConfirmRentActivity.this);
        JSONObject params = new JSONObject();
        try {
            params.put("noteId", noteId);
            ApiClient.post(this, ApiUrls.addUserNotification, params, this, 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of renting: a GET with the car id as a query parameter, tagged 2 so that its
     * reply goes to handleRentResponse.
     */
    public void requestRent() {
        LoadingDialog.showDelayed(ConfirmRentActivity.this);
        String url = ApiUrls.canRentCar + "?carId=" + car.getCarId();
        ApiClient.get(this, url, null, this, 2);
    }

    /**
     * The listener is debounced so quick repeated taps are filtered. Without a stored account the
     * user logs in first through request 99, and rent is not requested automatically afterwards.
     */
    public void bindRentButton() {
        findViewById(R.id.btn_confirm_rent).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                String id = PreferenceStore.getInstance("login_info").getAccount();
                if (TextUtils.isEmpty(id)) {
                    Intent intent = new Intent(ConfirmRentActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 99);
                } else {
                    requestRent();
                }
            }
        });
    }

    /**
     * The acknowledgement is sent only if the box was ticked when confirming; if it was not
     * ticked, the dialog just closes and the notice can be fetched again later.
     */
    private void showNoticeDialog(String title, String notices) {
        final RentNoticeDialog dialog = new RentNoticeDialog(this, title, notices);
        dialog.setOnBtnListener(new RentNoticeDialog.OnNoticeActionListener() {
            @Override
            public void onConfirm() {
                if (noticeAgreed) {
                    acknowledgeNote(notice.getNoteId());
                }
                dialog.dismiss();
            }

            @Override
            public void onSelectChanged(boolean status) {
                noticeAgreed = status;
            }
        });
        dialog.show();
    }

    /**
     * origin is the deposit already held. For example, a total of 3000 with 1000 missing gives
     * 2000; both the held and the missing amounts are passed to DepositRechargeActivity.
     */
    private void showDepositDialog(double totalDeposit, final double supplement) {
        final double origin = NumberUtils.subtractDoubles(totalDeposit, supplement);
        String tipText = "本次租车共需支付押金：" + totalDeposit + "元，现有租车押金：" + origin + "元，还" + "车15天后可提现";
        TipDialog dialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
        dialog.setTitle("您需要再充值:" + supplement + "元");
        dialog.setTipText(tipText);
        dialog.setConfirmText("去充值");

        dialog.setConfirmListener(new TipDialog.ConfirmListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(ConfirmRentActivity.this, DepositRechargeActivity.class);
                intent.putExtra("holdAmount", origin);
                intent.putExtra("rechargeAmount", supplement);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Maps the availability result code to the next step. Only code 1 moves on toward the rental;
     * every other code ends in a toast, a dialog or another screen.
     */
    public void handleRentResponse(JSONObject resp) {
        try {
            int code = resp.getInt(Constants.codeKey);
            if (code == 1) { // 需要时先拍摄车辆图片
                // Photos are required first only when needPicture is "1". That screen starts with
                // request 100, so its successful result closes this screen through
                // onActivityResult.
                if (car.getNeedPicture() != null && car.getNeedPicture().equals("1")) {
                    Intent intent = new Intent(ConfirmRentActivity.this, CarConditionFeedBackActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Car", car);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                } else { // 弹出对话框提示2分钟后计费，确定后执行正常业务逻辑
                    showRentConfirmDialog();
                }
            } else if (code == -2003) { // 要充值，充值后方能租车
                // diff is the shortfall and carDeposit the total deposit needed; both are read
                // from the reply's data object.
                double supplement = resp.getJSONObject("data").getDouble("diff");
                JSONObject data = resp.getJSONObject("data");
                double totalDeposit = data.getDouble("carDeposit");
                showDepositDialog(totalDeposit, supplement);
            } else if (code == -2004) { // 已有租车订单正在使用
                Intent intent = new Intent(ConfirmRentActivity.this, UsingCarActivity.class);
                startActivityForResult(intent, 100);
            } else if (code == -2005) {
                ToastUtil.showToast(ConfirmRentActivity.this, resp.getString("msg"));
            } else if (code == -2006) { // 有订单需要进行结算
                String orderNo = null;
                // Settlement opens for the first order in rentOrdersList; if the list is empty or
                // missing, nothing happens.
                List<CarInfoRent> listArrears = JsonUtils.parseList(resp, CarInfoRent.class, "rentOrdersList");
                if (listArrears != null && listArrears.size() > 0) {
                    orderNo = listArrears.get(0).getOrderNo();
                }
                if (orderNo == null) {
                    return;
                }
                Intent intent = new Intent(ConfirmRentActivity.this, ReturnCarSettlementActivity.class);
                intent.putExtra("orderNo", orderNo);
                startActivity(intent);
            } else if (code == -2010) {
                ToastUtil.showToast(this, resp.getString("msg"));
                showAuthDialog("-1");
            } else if (code == -2011) { // 认证审核中
                ToastUtil.showToast(this, resp.getString("msg"));
                showAuthPendingDialog();
            } else if (code == -2012) {
                ToastUtil.showToast(this, resp.getString("msg"));
                showAuthDialog("2");
            } else if (code == -2015) { //驾驶证过期
                showLicenseExpiredDialog();
            } else if (code == -2021) {//车辆已被租用
                ToastUtil.showToast(this, "此车辆已被其他人租用，请选择其他车辆再试");
            } else if (code == -2022) {//车辆处于异常状态
                ToastUtil.showToast(this, "此车辆暂时无法租用，请选择其他车辆再试");
            } else if (code == -2030) {
                showGotItDialog(resp.getString("msg"));
            } else if (code == -2013) {// 驾龄不足
                // The required driving experience is read from data.drivingYearRequirement and
                // shown in months.
                showConfirmDialog("您的驾龄未满" + resp.getJSONObject("data").getInt("drivingYearRequirement") + "月，无法租用当前车型，请选择其他车型使用");
            } else {
                ToastUtil.showToast(this, resp.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only code 1 carries a notice. It is stored in the notice field before the dialog opens,
     * because the dialog's confirm button reads its id.
     */
    public void handleNoticeResponse(JSONObject resp) {
        try {
            int code = resp.getInt(Constants.codeKey);
            if (code == 1) {
                notice = JsonUtils.parseObject(resp, NoticeNightRent.class);
                showNoticeDialog(notice.getNoteTitle(), notice.getNoteContent());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms the rental as request 1, sending the car id and the insurance choice as a boolean
     * that is true for any non-zero checkInsurance.
     */
    public void requestRentCheck() {
        LoadingDialog.showDelayed(ConfirmRentActivity.this);
        JSONObject params = new JSONObject();
        try {
            params.put("carId", car.getCarId());
            params.put("checkInsurance", car.getCheckInsurance()!=0);
            ApiClient.post(this, ApiUrls.confirmUseCar, params, this, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 租车公告
     */
    public void requestNotice() {
        // Skipped when the user is not logged in, or when the notice has already been acknowledged
        // during this screen's lifetime.
        String id = PreferenceStore.getInstance("login_info").getAccount();
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (noticeChecked) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            // 1:租车公告
            params.put("noteType", "1");
            // Tagged 3 so that the reply reaches handleNoticeResponse.
            ApiClient.post(this, ApiUrls.getNotification, params, this, 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the in-use screen starts with request 100, and its RESULT_OK then closes this
     * screen.
     */
    public void handleRentCheckResponse(JSONObject resp) {
        try {
            int code = resp.getInt(Constants.codeKey);
            if (code == 1) {
                Intent intent = new Intent(this, UsingCarActivity.class);
                startActivityForResult(intent, 100);
            } else {
                ToastUtil.showToast(this, resp.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any code other than 1 clears noticeChecked, so a later requestNotice fetches the notice
     * again.
     */
    public void handleNoticeStatusResponse(JSONObject resp) {
        try {
            int code = resp.getInt(Constants.codeKey);
            if (code == 1) {
                noticeChecked = true;
            } else {
                noticeChecked = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error, int method) {

    }

    /**
     * Dispatches on the request id that each caller passed to ApiClient; these ids must stay in
     * step with those callers, and unknown ids are ignored.
     */
    @Override
    public void onSuccess(JSONObject data, int method) {
        switch (method) {
            case 1:
                handleRentCheckResponse(data);
                break;
            case 2:
                handleRentResponse(data);
                break;
            case 3:
                handleNoticeResponse(data);
                break;
            case 4:
                handleNoticeStatusResponse(data);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the offset before repainting so that onResume can reuse it.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        scrollY = y;
        updateTitleBarAlpha(scrollY);
    }

    /**
     * Clears the translucent flags, lets the layout extend under the status bar and paints that
     * bar transparent. It then gives the title bar height px88 and places it below the status bar,
     * replacing the px80 height set in onCreate.
     */
    public void applyTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (getResources().getDimension(R.dimen.px88)));
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
            titleBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Shown for code -2011, with centered text and a button that only dismisses.
     */
    private void showAuthPendingDialog(){
        TipDialog dialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
        dialog.setTipText(getString(R.string.auth_ing_text_rent));
        dialog.setTipGravity(Gravity.CENTER);

        dialog.setSureText(getString(R.string.confirm));
        dialog.setSureListener(new TipDialog.SureListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reached only while insurance is on: confirm keeps checkInsurance at 1, and cancel sets it to
     * 0, each updating the switch image.
     */
    private void showInsuranceDialog(){
        AppTipDialog appTipDialog = new AppTipDialog(this, R.style.transparentFrameWindowStyle);
        appTipDialog.setTitleText(getString(R.string.tip_insurance));
        appTipDialog.setTipText(getString(R.string.tip_insurance_content));
        appTipDialog.setConfirmText("我要选择");
        appTipDialog.setCancelText("暂不选择");
        appTipDialog.setConfirmListener(new AppTipDialog.OnConfirmListener() {
            @Override
            public void onClick(View v) {
                appTipDialog.dismiss();
                car.setCheckInsurance(1);
                insuranceCheckbox.setImageResource(R.drawable.sw_btn_1);
            }
        });

        appTipDialog.setCancelListener(new AppTipDialog.OnCancelListener() {
            @Override
            public void onClick(View v) {
                appTipDialog.dismiss();
                car.setCheckInsurance(0);
                insuranceCheckbox.setImageResource(R.drawable.sw_btn_0);
            }
        });
        appTipDialog.show();
    }

    /**
     * Works in three bands of scroll offset. At or above the top: a transparent bar, white title
     * and transparent status bar. Up to two thirds of the bar height: alpha of y/height*255, so
     * height 90 and y 30 give 85, rising to 170 at y 60. Beyond that: opaque white with a black
     * title.
     */
    private void updateTitleBarAlpha(int y) {
        // Read again here because the height stored in initScrollListener is 0 before layout; with
        // a height of 0, any positive y falls into the opaque band.
        titleBarHeight = titleBar.getHeight();
        if (y <= 0) {
            titleBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
            titleText.setTextColor(Color.argb(255, 255, 255, 255));
            serviceIcon.setImageResource(R.drawable.handle_service);
            backIcon.setImageResource(R.drawable.return_black);
            applyTransparentStatusBar(this);
        } else if (y > 0 && y <= 2 * titleBarHeight / 3) {
            int val = (int) ((float) ((float) y / (float) titleBarHeight) * 255);
            titleBar.setBackgroundColor(Color.argb(val, 255, 255, 255));
            titleText.setTextColor(Color.argb(val, 0, 0, 0));
            serviceIcon.setImageResource(R.drawable.handle_service_pre);
            backIcon.setImageResource(R.drawable.icon_back);
            StatusBarCompat.setStatusBarColor(this, Color.argb(val, 255, 255, 255), true);
        } else if (y > 0 && y > 2 * titleBarHeight / 3) {
            titleBar.setBackgroundColor(Color.argb(255, 255, 255, 255));
            titleText.setTextColor(Color.argb(255, 0, 0, 0));
            StatusBarCompat.setStatusBarColor(ConfirmRentActivity.this, ContextCompat.getColor(ConfirmRentActivity.this, R.color
                    .white), true);
        } else {
            titleBar.setBackgroundColor(Color.argb(255, 255, 255, 255));
        }
    }
}
