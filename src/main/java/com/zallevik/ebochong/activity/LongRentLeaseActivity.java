/*
 * Lets the user pick a long-rent plan for a car type, choose a pickup time and submit an order.
 * onCreate reads parentId, initViews fills the car details and builds the plan grid, then
 * loadChargeList fetches the plans. Responses come back through onSuccess, routed by request code:
 * 1 goes to handleChargeList and 2 to handleSubmitResult. The grid's convert callback, the time
 * picker in onClick and initDefaultTime all write the same state: rentTerm, strategyId,
 * startMillis, endMillis, the take* fields and _BFlag. submitOrder reads strategyId, startMillis
 * and parentId from that state.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.LongCarTypeEntity;
import com.zallevik.ebochong.Bean.LongRentChargeEntity;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.TimePickerDialog;
import com.zallevik.ebochong.adapter.list.CommonAdapter;
import com.zallevik.ebochong.adapter.list.ViewHolder;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.BitmapCache;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.NoScrollGridView;
import com.zallevik.ebochong.view.TipDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：选择租期页面
 */

public class LongRentLeaseActivity extends BaseActivity implements JsonVolleyCallback {

    private LinearLayout rightTextLayout;
    private TextView rightText;
    /**
     * Read from the "carTypeEntity" intent extra in initViews; when it is null the detail views
     * keep their layout defaults and carTypeId stays null.
     */
    private LongCarTypeEntity carType;
    private TextView mileageText;
    private LinearLayout depositLayout;
    private TextView carLoadText;
    private TextView chargeTypeText;
    private TextView typeNameText;
    private Button commitButton;
    private ImageView carImage;
    private ImageLoader imageLoader;
    private String carTypeId;
    private LinearLayout takeTimeLayout;
    private TextView takeTimeText;
    private TextView returnTimeText;
    private NoScrollGridView leaseGridView;
    private CommonAdapter<LongRentChargeEntity> leaseAdapter;
    private List<LongRentChargeEntity> rentCharges = new ArrayList<>();
    /**
     * Either 0 or 1. initViews sets it to 1 when the current hour is 20 or later, moving the
     * default pickup and the picker's date options to the next day.
     */
    private int dayOffset = 0;
    private TextView depositText;
    private TextView violationText;
    /**
     * From the "parentId" intent extra. When set, the deposit row, pickup-time row and divider are
     * hidden, submitOrder sends it, and convert bases the return time on carType.getUseEndDate().
     */
    private String parentId = null;
    /**
     * True while the weekday plan cell is the bound selection; onClick then refuses to open the
     * time picker, because that plan has fixed times. The item click listener clears it when
     * another cell is clicked.
     */
    private Boolean _BFlag = false;
    /**
     * Grid position of the weekday plan cell, recorded in convert; -1 until that cell has been
     * bound as selected.
     */
    private int _currId = -1;
    /**
     * Number of days in the selected plan; every return date is the pickup plus this many whole
     * days.
     */
    private int rentTerm;//租期
    /**
     * Plan identifier of the selected cell, sent as "strategyId" by submitOrder.
     */
    private String strategyId;

    /**
     * Pickup clock time, set by initDefaultTime or the picker, and passed to TimePickerDialog as
     * its starting value.
     */
    private int takeHour;
    private int takeMinute;

    /**
     * Pickup day as "yyyy-MM-dd", kept so the picker reopens on the last chosen day.
     */
    private String takeDate;

    private long startMillis; //开始使用时间
    private long endMillis;//结束使用时间
    /**
     * Copies of the default pickup time made by initDefaultTime, also passed to the picker.
     */
    private int selectedHour;
    private int selectedMinute;
    /**
     * Only created when the car has images, so it may still be null in onDestroy.
     */
    private RequestQueue mRequestQueue;
    /**
     * Grid position whose default times were last applied in convert. It stops repeated redraws of
     * the same selected cell from resetting a time the user already picked.
     */
    private int appliedPosition = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the payment screen started in handleSubmitResult; when it succeeds
        // this screen reports 100 to its own caller and closes.
        if (resultCode == RESULT_OK && requestCode == 100) {
            setResult(100);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mRequestQueue != null) {
            // Stops any image request still pending for carImage before the activity goes away.
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                submitOrder();
                break;
            case R.id.ly_take_time:  //选择取车时间
                if (_BFlag){
                    return;
                }
                //取车时间已过时重新计算默认时间
                if ((System.currentTimeMillis() - startMillis) / (60L * 1000L) > 15L){
                    // For example, a start of 10:00 checked at 10:16 gives 16 minutes, which is
                    // over 15, so the default is rebuilt. A start still in the future gives a
                    // negative difference and is kept.
                    initDefaultTime();
                }
                // Seven consecutive days beginning today, or tomorrow when dayOffset is 1.
                ArrayList<String> dateList = buildDateOptions(System.currentTimeMillis());
                ArrayList<String> hourList = new ArrayList();
                ArrayList<String> minutesList = new ArrayList();
                // Hours 8 through 20 inclusive (13 values), plus quarter-hour minutes, so the
                // picker can only produce times on a 15-minute grid.
                for (int a = 8; a <= 20; a++) {
                    hourList.add(a + "");
                }
                minutesList.add("00");
                minutesList.add("15");
                minutesList.add("30");
                minutesList.add("45");

                // The final argument tells the dialog whether today is already past 20:00
                // (dayOffset 1).
                final TimePickerDialog timePickerDialog = new TimePickerDialog(this, dateList, hourList, minutesList, takeDate, takeHour, takeMinute, selectedHour, selectedMinute, dayOffset == 1);
                timePickerDialog.show();
                timePickerDialog.setDataTimeListener(new TimePickerDialog.OnTimeSetListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onTimeSet(String tk, String h, String m) {
                        // Stored back into the fields so the next opening of the picker starts at
                        // this choice.
                        takeDate = tk;
                        takeHour = Integer.valueOf(h);
                        takeMinute = Integer.valueOf(m);

                        takeTimeText.setText(tk + " " + h + ":" + m);

                        // This local Date shadows the field of the same name; the field keeps the
                        // string form.
                        Date takeDate = DateUtil.parseDate(tk, "yyyy-MM-dd");
                        // The return date is the pickup day plus rentTerm whole days, at the same
                        // clock time. For example, rentTerm 30 gives
                        // pickup day + 30 × 86,400,000 ms.
                        Date returnDate = new Date(takeDate.getTime() + rentTerm * (24 * 60 * 60 * 1000L));

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        returnTimeText.setText(simpleDateFormat.format(returnDate) + " " + h + ":" + m);

                        // The start and end are rebuilt from date text plus the chosen clock time,
                        // so both land exactly on h:m. startMillis is what submitOrder sends.
                        Date sDate = DateUtil.parseDate(simpleDateFormat.format(takeDate) + " " + h + ":" + m, "yyyy-MM-dd HH:mm");
                        Date eDate = DateUtil.parseDate(simpleDateFormat.format(returnDate) + " " + h + ":" + m, "yyyy-MM-dd HH:mm");

                        startMillis = sDate.getTime();
                        endMillis = eDate.getTime();
                    }
                });
                break;
        }
    }

    public void onClick_Agreement(View view) {
    }

    public void onClick_Customer_Service(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:400-000-0000");
        intent.setData(data);
        // Only starts the dial intent if some app can handle it, which avoids
        // ActivityNotFoundException on devices without a dialer.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void onClick_Deposit(View view) {
        Intent intent = new Intent(this, HtmlActivity.class);
        // The deposit and violation links both open the same rules page in HtmlActivity through
        // the "url" extra.
        intent.putExtra("url", ApiUrls.rentRulesUrl);
        startActivity(intent);
    }

    public void onClick_Violation(View view) {
        Intent intent = new Intent(this, HtmlActivity.class);
        intent.putExtra("url", ApiUrls.rentRulesUrl);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_rent_lease);
        initTitleBar(this, "选择租期");
        // Read before initViews, which uses parentId to decide which rows are visible.
        parentId = getIntent().getStringExtra("parentId");
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);

        // initViews must run before loadChargeList because the response handler uses leaseAdapter,
        // and before bindListeners because that method needs takeTimeLayout and commitButton.
        initViews();
        bindListeners();
        loadChargeList();
    }

    /**
     * Rounds the current time up to the next quarter hour, in the form "yyyy-MM-dd HH" plus ":mm".
     * It reads the last five characters of formatClockHm as HH:mm. For example, 14:07 gives 14:15,
     * and 14:00 also gives 14:15.
     */
    private void initDefaultTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
        String format = DateUtil.formatClockHm(System.currentTimeMillis());

        String yyyyMMdd = simpleDateFormat.format(System.currentTimeMillis());
        String yyyyMMdd2 = simpleDateFormat.format(System.currentTimeMillis() + rentTerm * (24 * 60 * 60 * 1000L));

        // The minute is the last two characters, and the hour is the two characters before the
        // colon.
        String min = format.substring(format.length() - 2, format.length());
        String hour = format.substring(format.length() - 5, format.length() - 3);
        takeHour = Integer.valueOf(hour);
        String takeTime = null;
        if (Integer.valueOf(min) <= 15) {
            takeTime = "15";
        } else if (Integer.valueOf(min) > 15 && Integer.valueOf(min) <= 30) {
            takeTime = "30";
        } else if (Integer.valueOf(min) > 30 && Integer.valueOf(min) <= 45) {
            takeTime = "45";
        } else {
            takeTime = "00";
        }
        // Minutes 46–59 roll over to the next hour at :00. For example, 14:50 gives 15:00, and
        // both date strings are formatted one hour later so the hour and date carry over together.
        if (Integer.valueOf(min) > 45) {
            if (takeHour < 20 && takeHour >= 8) {
                takeHour = Integer.valueOf(hour) + 1;
            }
            yyyyMMdd = simpleDateFormat.format(System.currentTimeMillis() + 60 * 60 * 1000L);
            yyyyMMdd2 = simpleDateFormat.format(System.currentTimeMillis() + rentTerm * (24 * 60 * 60 * 1000L) + 60 * 60 * 1000L);
            takeTime = "00";
        }
        takeMinute = Integer.valueOf(takeTime);


        String dateStr = null;
        String dateStr2 = null;
        // Before 08:00, or after 20:00 (dayOffset 1), pickup snaps to 08:00. For example, 06:30
        // gives today at 08:00, and 21:10 gives tomorrow at 08:00. The return date is rentTerm
        // days after that.
        if (dayOffset == 1 || Integer.valueOf(hour) < 8) {
            takeHour = 8;
            takeMinute = 0;
            dateStr = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + dayOffset * (24 * 60 * 60 * 1000L));
            dateStr2 = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + (rentTerm + dayOffset) * (24 * 60 * 60 * 1000L));
            dateStr = dateStr + " 08:00";
            dateStr2 = dateStr2 + " 08:00";
        } else {
            dateStr = yyyyMMdd + ":" + takeTime;
            dateStr2 = yyyyMMdd2 + ":" + takeTime;
        }

        // When called from initViews before any plan has loaded, rentTerm is still 0, so end
        // equals start until a plan cell is bound.
        Date start = DateUtil.parseDate(dateStr, "yyyy-MM-dd HH:mm");
        Date end = DateUtil.parseDate(dateStr2, "yyyy-MM-dd HH:mm");

        startMillis = start.getTime();
        endMillis = end.getTime();

        selectedHour = takeHour;
        selectedMinute = takeMinute;

        // Taken from start rather than from now, so after 20:00 it holds tomorrow's date.
        takeDate = new SimpleDateFormat("yyyy-MM-dd").format(start);
    }

    private void submitOrder() {
        LoadingDialog.showDelayed(this);
        JSONObject params = new JSONObject();
        try {
            // endMillis is not sent; the request carries only the plan, the start time and the
            // optional parentId.
            params.put("strategyId", strategyId);
            params.put("applyUseBeginDate", startMillis);
            if (parentId != null) {
                params.put("parentId", parentId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request code 2 makes onSuccess route the reply to handleSubmitResult.
        ApiClient.post(this, ApiUrls.longRentOrderUrl, params, this, 2);

    }

    public void initViews() {
        rightTextLayout = (LinearLayout) findViewById(R.id.ll_right_text);
        rightTextLayout.setVisibility(View.VISIBLE);
        rightText = (TextView) findViewById(R.id.tv_right_content);
        rightText.setText(getString(R.string.customer_service));
        carType = (LongCarTypeEntity) getIntent().getSerializableExtra("carTypeEntity");
        mileageText = (TextView) findViewById(R.id.tv_mileage);
        depositLayout = (LinearLayout) findViewById(R.id.ll_deposit);
        carLoadText = (TextView) findViewById(R.id.tv_carLoad);
        chargeTypeText = (TextView) findViewById(R.id.tv_charge_type);
        typeNameText = (TextView) findViewById(R.id.tv_type_name);
        commitButton = (Button) findViewById(R.id.btn_commit);
        carImage = (ImageView) findViewById(R.id.iv_car_type);
        if (carType != null) {
            typeNameText.setText(carType.getCarBrandName() + carType.getCarTypeName());
            carTypeId = carType.getCarTypeId();
            mileageText.setText("续航" + carType.getRatedTotalMileage() + "公里");
            carLoadText.setText(carType.getCarLoad() + "座");
            String chargeType = "";
            // Each support flag counts only when it equals "1". With neither flag set, the
            // charge-type text is hidden.
            if ("1".equals(carType.getSupportQuickCharge()) && "1".equals(carType.getSupportSlowCharge())) {
                chargeType = "支持快/慢充";
            } else if ("1".equals(carType.getSupportQuickCharge()) && !"1".equals(carType.getSupportSlowCharge())) {
                chargeType = "支持快充";
            } else if (!"1".equals(carType.getSupportQuickCharge()) && "1".equals(carType.getSupportSlowCharge())) {
                chargeType = "支持慢充";
            } else {
                chargeType = "";
                chargeTypeText.setVisibility(View.GONE);
            }

            chargeTypeText.setText(chargeType);

            // The placeholder drawable is shown while loading and on error; BitmapCache serves
            // repeat requests for the same URL.
            if (carType.getCarImages() != null) {
                mRequestQueue = Volley.newRequestQueue(this);
                imageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
                /* image Loader */
                ImageLoader.ImageListener mImageListener = ImageLoader
                        .getImageListener(carImage, R.drawable.moren_cheliangtu, R.drawable.moren_cheliangtu);
                imageLoader.get(Constants.carImageUrl + carType.getCarImages(), mImageListener);
            }
        }

        takeTimeLayout = (LinearLayout) findViewById(R.id.ly_take_time);
        takeTimeText = (TextView) findViewById(R.id.tv_take_time);
        returnTimeText = (TextView) findViewById(R.id.tv_return_time);

        depositText = (TextView) findViewById(R.id.tv_deposit);
        violationText = (TextView) findViewById(R.id.tv_violation);

        // The same parentId test drives all three views, so they are either all shown or all
        // hidden.
        depositLayout.setVisibility(parentId == null ? View.VISIBLE : View.GONE);
        takeTimeLayout.setVisibility(parentId == null ? View.VISIBLE : View.GONE);
        findViewById(R.id.view_line).setVisibility(parentId == null ? View.VISIBLE : View.GONE);

        leaseGridView = (NoScrollGridView) findViewById(R.id.gv_lease);

        // convert runs every time a cell is bound. The selected cell therefore rewrites rentTerm,
        // strategyId and the deposits on each redraw; default times are recomputed only when a
        // newly selected cell is bound, except for the fixed weekday plan.
        leaseAdapter = new CommonAdapter<LongRentChargeEntity>(this, rentCharges, R.layout.item_deposit_amount) {
            @Override
            public void convert(ViewHolder holder, LongRentChargeEntity longRentChargeEntity, int position) {
                final LinearLayout leaseLayout = (LinearLayout) holder.getView(R.id.ly_deposit_root);
                final TextView amountText = (TextView) holder.getView(R.id.tv_amount);
                TextView presentText = (TextView) holder.getView(R.id.tv_present);
                amountText.setText(longRentChargeEntity.getRentTerm() + "天");
                presentText.setVisibility(View.VISIBLE);
                presentText.setText(longRentChargeEntity.getRentPrice() + "元");
                // Only the selected cell pushes its plan into the activity state; unselected cells
                // just get styling.
                if (leaseAdapter.isSelected(position)) {
                    rentTerm = longRentChargeEntity.getRentTerm();
                    strategyId = longRentChargeEntity.getStrategyId();

                    depositText.setText(longRentChargeEntity.getCarDeposit() + "");
                    violationText.setText(longRentChargeEntity.getViolationDeposit() + "");

                    if (parentId != null) {
                        returnTimeText.setText(DateUtil.formatClockHm(carType.getUseEndDate() + (rentTerm + dayOffset) * (24 * 60 * 60 * 1000L)));
                    } else {
                        returnTimeText.setText(DateUtil.formatClockHm(startMillis + (rentTerm + dayOffset) * (24 * 60 * 60 * 1000L)));
                    }
                    //判断是否存在工作日的
                    if (longRentChargeEntity.getStartHourAndMin() != null) {
                        amountText.setText("工作日\n周一0:00至周五23:59");
                        amountText.setTextSize(8);
                        _currId = position;
                        _BFlag = true;

                        Date cDate = DateUtil.nextWeekStart(new Date());
                        Date sTime = null;
                        Date eTime = null;

                        String sDate = DateUtil.formatDate(cDate, "yyyy-MM-dd 00:00");
                        String eDate = DateUtil.formatDate(cDate, "yyyy-MM-dd 23:59");

                        sTime = DateUtil.parseDate(sDate, "yyyy-MM-dd HH:mm");
                        eTime = DateUtil.parseDate(eDate, "yyyy-MM-dd HH:mm");

                        // This runs before startMillis is set, so each redraw of this cell
                        // replaces any time chosen in the picker; that is why _BFlag disables the
                        // picker.
                        eTime = DateUtil.addDays(eTime, 4L);

                        startMillis = sTime.getTime();
                        endMillis = eTime.getTime();
                        takeTimeText.setText(DateUtil.formatClockHm(startMillis));
                        returnTimeText.setText(DateUtil.formatClockHm(endMillis));
                    }else{
                        // Defaults are recomputed only when the selection moves to a new position.
                        // Rebinding the same position keeps startMillis and endMillis from the
                        // picker.
                        if (position != appliedPosition) {
                            initDefaultTime();
                        }
                        takeTimeText.setText(DateUtil.formatClockHm(startMillis));
                        returnTimeText.setText(DateUtil.formatClockHm(endMillis));
                    }
                    appliedPosition = position;

                    leaseLayout.setBackground(LongRentLeaseActivity.this.getResources().getDrawable(R.drawable.bg_balance_pre));
                    amountText.setTextColor(ContextCompat.getColor(LongRentLeaseActivity.this, R.color.yellow_FF9b00));

                } else {
                    // The text size is set on both branches because a reused cell view would
                    // otherwise keep the size from its previous plan.
                    if (longRentChargeEntity.getStartHourAndMin() != null) {
                        amountText.setText("工作日\n周一0:00至周五23:59");
                        amountText.setTextSize(8);
                    } else {
                        amountText.setTextSize(16);
                    }
                    leaseLayout.setBackgroundResource(R.drawable.bg_balance_nor);
                    amountText.setTextColor(ContextCompat.getColor(LongRentLeaseActivity.this, R.color.text_020A2F));
                }
            }
        };

        leaseGridView.setAdapter(leaseAdapter);
        leaseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                leaseAdapter.setSelectedPosition(position);
                // Leaving the weekday cell re-enables the picker; clicking the weekday cell again
                // keeps it disabled.
                if (position != _currId){
                    _BFlag = false;
                }
            }
        });
        // On first creation the list is still empty, so the first selection normally happens in
        // handleChargeList.
        if (rentCharges.size() > 0) {
            leaseAdapter.setSelectedPosition(0);
        }

        // The hour is the last two characters of "yyyy-MM-dd HH". From 20 onward dayOffset becomes
        // 1, which matches the picker's last selectable hour of 20.
        String hour = new SimpleDateFormat("yyyy-MM-dd HH").format(System.currentTimeMillis());
        String hourStr = Integer.valueOf(hour.substring(hour.length() - 2, hour.length())) + "";
        if (Integer.valueOf(hourStr) >= 20) {
            dayOffset = 1;
        }

        // Must run after dayOffset is set, since initDefaultTime reads it.
        initDefaultTime();
        takeTimeText.setText(DateUtil.formatClockHm(startMillis));
        returnTimeText.setText(DateUtil.formatClockHm(endMillis));
    }

    public void bindListeners() {
        takeTimeLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    public void loadChargeList() {
        // The car type id is appended directly to the plan-list URL. Request code 1 routes the
        // reply to handleChargeList.
        String url = ApiUrls.longRentChargeListUrl + carTypeId;
        LoadingDialog.showDelayed(this);
        ApiClient.get(this, url, null, this, 1);
    }


    @Override
    public void onSuccess(JSONObject jsonObject, int what) {
        // The what value is the request code given to ApiClient: 1 for the plan list and 2 for the
        // order submission.
        switch (what) {
            case 1:
                handleChargeList(jsonObject);
                break;
            case 2:
                handleSubmitResult(jsonObject);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void handleSubmitResult(JSONObject jsonObject) {
        try {
            int status = jsonObject.getInt(Constants.codeKey);
            // Status 1 parses the reply into a LongRentChargeEntity and opens LongRentPayActivity
            // with request code 100, which onActivityResult handles.
            if (status == 1) {
                LongRentChargeEntity longRentChargeEntity = JsonUtils.parseObject(jsonObject, LongRentChargeEntity.class);

                Intent intent = new Intent(this, LongRentPayActivity.class);
                intent.putExtra("rentChargeEntity", longRentChargeEntity);
                startActivityForResult(intent, 100);
            } else if (status == -2010 || status == -2012) {
                Intent intent = new Intent(this, AuthenticationActivity.class);
                // -2010 passes "-1" and -2012 passes "2" as identityAuthenticateStatus to
                // AuthenticationActivity.
                intent.putExtra("identityAuthenticateStatus", status == -2010 ? "-1" : "2");
                startActivity(intent);
            } else if (status == -2011) {
                final TipDialog tipDialog = new TipDialog(this,
                        R.style.transparentFrameWindowStyle);
                tipDialog.setMessage("您的身份信息正在进行审核，审核通过后才可以租车");
                tipDialog.setSureText("确定");
                tipDialog.setSureListener(new TipDialog.SureListener() {
                    @Override
                    public void onClick(View view) {
                        tipDialog.dismiss();
                    }
                });
                tipDialog.show();
            } else if (status == -2014) {
                ToastUtil.show(this, "有待取车或用车中的长租订单");
            } else {
                // Any other status shows the server's own message from the msgKey field.
                ToastUtil.show(this, jsonObject.getString(Constants.msgKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleChargeList(JSONObject jsonObject) {
        try {
            int status = jsonObject.getInt(Constants.codeKey);
            if (status == 1) {
                rentCharges.clear();
                // The old list is cleared, and the parsed list is then handed to the adapter with
                // setData so the grid and this field refer to the same list.
                rentCharges = JsonUtils.parseList(jsonObject, LongRentChargeEntity.class);
                leaseAdapter.setData(rentCharges);
                leaseAdapter.notifyDataSetChanged();
                if (rentCharges.size() > 0) {
                    // rentTerm and strategyId are also set here directly, so submitOrder has a
                    // plan even before convert binds the first cell.
                    leaseAdapter.setSelectedPosition(0);
                    rentTerm = rentCharges.get(0).getRentTerm();
                    strategyId = rentCharges.get(0).getStrategyId();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(VolleyError volleyError, int what) {

    }

    private ArrayList<String> buildDateOptions(long now) {
        ArrayList<String> result = new ArrayList();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < 7; i++) {
            // Each entry is now plus (i + dayOffset) whole days. For example, at 21:00 on day D
            // with dayOffset 1, this gives D+1 through D+7.
            result.add(simpleDateFormat.format(new Date((i + dayOffset) * (24 * 60 * 60 * 1000L) + now)));
        }
        return result;
    }
}
