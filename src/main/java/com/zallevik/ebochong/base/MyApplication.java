/*
 * Sets up the process when it starts: location updates, crash reporting, payment app registration
 * and push messaging. It also holds static state shared across screens. The application registers
 * for activity lifecycle callbacks, so location updates run only while some activity is resumed,
 * and each successful fix is written to the "map_info" store. In the push handler, a message whose
 * extra messageType is 1 is turned into a broadcast to ForceExitReceiver instead of the default
 * notification. reportCrash posts a crash record built from the login store and device details.
 */
package com.zallevik.ebochong.base;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.CrashHandler;
import com.zallevik.ebochong.utils.DeviceUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, AMapLocationListener {
    /**
     * Assigned in onCreate, before any of the setup steps there run.
     */
    protected static MyApplication instance;

    public static IWXAPI wxApi;

    public static Boolean enabledFlag=false;

    public static String lastMessage=null;

    public static Order currentOrder;

    //是否有未完成订单
    public static boolean hasOrder = false;

    //订单分享是否赠送优惠券
    public static String isOrderShareGiveCoupon;

    //高德地图client
    public AMapLocationClient locationClient = null;
    //高德地图client参数
    public AMapLocationClientOption locationOption = null;

    //初始化高德地图
    private void initLocation() {
        //初始化client
        this.locationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位监听
        this.locationClient.setLocationListener(this);
        // 设置定位参数
        this.locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        this.locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否需要显示地址信息
        this.locationOption.setNeedAddress(true);
        // 设置是否单次定位
        this.locationOption.setOnceLocation(false);
        // 设置是否开启wifi扫描
        this.locationOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置
        this.locationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒
        this.locationOption.setInterval(3000);
        // 给定位client设置定位参数
        this.locationClient.setLocationOption(this.locationOption);
    }


    private Handler mainHandler;
    private void initPush(){
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        // A Handler built without a Looper binds to the current thread's; initPush runs from
        // onCreate on the main thread, so posted tasks run there.
        mainHandler = new Handler();
        mPushAgent.setNotificationPlaySound(1);
        mPushAgent.setMessageHandler(new UmengMessageHandler(){
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage message) {
                // Click tracking is posted to mainHandler's thread instead of running inside this
                // callback.
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        //调用统计SDK
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(message);
                    }
                });
            }
            @Override
            public Notification getNotification(final Context context, UMessage msg) {
                // These defaults stay when any JSON lookup fails; "0" matches no case below, so
                // such messages get the default notification.
                String messageType="0";
                String messageText="";
                try {
                    JSONObject mJsonExtra = msg.getRaw();//消息原始json
                    JSONObject jsonExtra=mJsonExtra.getJSONObject("extra");
                    messageType=jsonExtra.getString("messageType");
                    JSONObject jsonBody=mJsonExtra.getJSONObject("body");
                    messageText=jsonBody.getString("text");
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                // For example, a raw message with extra {"messageType":"1"} and body {"text":"T"}
                // broadcasts T to ForceExitReceiver and returns null instead of a notification.
                switch(Integer.parseInt(messageType))
                {
                    case 1://下线通知
                    {
                        Intent intent = new Intent(getApplicationContext(), ForceExitReceiver.class);
                        intent.putExtra("text",messageText);
                        sendBroadcast(intent);
                        return null;
                    }
                }

                return super.getNotification(context, msg);
            }
        });

        //设置通知栏点击监听
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler(){
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage){

            }
        });

        // Success and failure send the same status broadcast; only success stores the device token
        // in Constants.defaultText.
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                Constants.defaultText = deviceToken;
                Intent intent = new Intent("com.umeng.message.example.action.UPDATE_STATUS");

                MyApplication.this.sendBroadcast(intent);


            }

            @Override
            public void onFailure(String s, String s1) {
                Intent intent = new Intent("com.umeng.message.example.action.UPDATE_STATUS");
                MyApplication.this.sendBroadcast(intent);

            }
        });
    }

    private void initWeChat() {
        //初始化WechatKey
        wxApi = WXAPIFactory.createWXAPI(this, Constants.wxAppId, false);
        // 将该app注册到微信

        wxApi.registerApp(Constants.wxAppId);

        // Both payment paths register with the same Constants.wxAppId.
        com.ccb.ccbnetpay.platform.CCBWXPayAPI.getInstance().init(this, Constants.wxAppId);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes from secondary dex files can be
        // loaded before any setup code needs them.
        MultiDex.install(this);
    }

    /**
     * Every paused activity stops updates. When one screen replaces another, the old one pauses
     * before the new one resumes, so updates start again right away.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        //停止定位
        this.locationClient.stopLocation();
    }

    /**
     * locationClient is created in onCreate before any activity can resume, so it is non-null
     * here.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        //启动定位
        this.locationClient.startLocation();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // 初始化高德地图
        this.initLocation();

        //初始化异常记录
        CrashHandler.getInstance().init(getApplicationContext());

        // Registered after initLocation, so the pause and resume callbacks always find a location
        // client.
        this.registerActivityLifecycleCallbacks(this);

        //微信 支付
        initWeChat();

        //初始化消息推送服务
        initPush();

        // The third argument turns on the crash reporter's debug mode.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }



    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        //保存经纬度
        if (amapLocation.getErrorCode() == 0) {
            // String concatenation turns each double into its decimal text form, such as "31.2".
            this.saveLocation("" + amapLocation.getLatitude(), "" + amapLocation.getLongitude());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;

    }

    public static boolean locationStarted = false;

    /**
     * synchronized, so concurrent fixes write their four key pairs one at a time. If either value
     * is empty, nothing is written. The same coordinates go to all four pairs, which resets the
     * once, moved and center positions to the current fix.
     */
    public synchronized void saveLocation(String lat, String lng) {
        try {
            //地图信息
            if (!TextUtils.isEmpty(lat) &&
                    !TextUtils.isEmpty(lng)) {
                PreferenceStore preferenceStore = PreferenceStore.getInstance("map_info");

                //定位经纬度
                preferenceStore.putStoredText("lat", lat);
                preferenceStore.putStoredValue("lng", lng);

                //一次定位经纬度
                preferenceStore.putStoredText("onceLocLat", lat);
                preferenceStore.putStoredValue("onceLocLng", lng);

                //拖动定位经纬度
                preferenceStore.putStoredText("moveLocLat", lat);
                preferenceStore.putStoredValue("moveLocLng", lng);

                //地图框标识的经纬度
                preferenceStore.putStoredText("centerLocLat", lat);
                preferenceStore.putStoredValue("centerLocLng", lng);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    public void reportCrash(String log) {
        JSONObject data = new JSONObject();
        // Uses the device's default time zone and builds a new formatter on each call.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");

            long time=System.currentTimeMillis();
            String sDate=format.format(new Date());

            // The record holds the stored account as userId, the local crash time, the device
            // model with its system version, and the log text.
            data.put("userId", preferenceStore.getAccount());
            data.put("crashDate", sDate);
            data.put("mobileModel", DeviceUtils.getDeviceModel()+" ; SystemVersion:"+DeviceUtils.getSystemVersion());
            data.put("crashLog",log);

            ApiClient.post(this, ApiUrls.crashAdd,data, null, 0);
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }
    }
}
