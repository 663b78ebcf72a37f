/*
 * Gathers static helpers shared by screens: duration strings built by the same day, hour and
 * minute division, styled span text on a TextView, login and network checks, date formatting, a
 * great-circle distance, battery icon selection, status bar setup, dialing, and ShareSDK sharing
 * to WeChat and QQ. Each share method picks a Platform, fills Platform.ShareParams, attaches a
 * listener that toasts or reports the result, then calls share. Before sharing, each calls
 * getShareImagePath so that a bundled image exists on external storage to attach. The methods keep
 * no state between calls.
 */
package com.zallevik.ebochong.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zallevik.ebochong.R;
import com.zallevik.ebochong.listener.IndexListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 功能： activity 与 fragment 共用方法
 */
public class CommonUtils {
    /**
     * 功能：    开始时间和结束时间 差 转换为小时与分钟
     *
     * @param start .
     * @param end   .
     * @return .
     */
    public static String formatHourMinute(long start, long end) {
        // An end of 0 means the span runs until now.
        if (end == 0) {
            end = System.currentTimeMillis();
        }
        // abs makes the order of start and end irrelevant.
        long time = Math.abs(end - start); //开始时间与结束时间之间的时间差，单位为 毫秒
        long quotient = time / 86400000;   //超过一天的天数
        long remainder = time - quotient * 86400000;//小于一天的毫秒数
        long hour = remainder / 3600000; //小时
        remainder = remainder - 3600000 * hour;
        long minitue = remainder / 60000; //分钟

        // Whole days are split off and then dropped from the result, so 90,000,000 ms (one day
        // plus 3,600,000 ms) yields 1小时0分钟.
        return hour + "小时" + minitue + "分钟";
    }

    /**
     * 功能：    开始时间和结束时间 差 转换为 （超过一天的天数）天（小于一天的小时）小时（小于一天的分钟）分钟
     *
     * @param start .
     * @param end   .
     * @return .
     */
    public static String formatDayHourMinute(long start, long end) {
        if (end == 0) {
            end = System.currentTimeMillis();
        }
        // Unlike formatHourMinute there is no abs, so an end before start gives negative parts,
        // e.g. -120,000 ms gives 0天0小时-2分钟.
        long time = end - start; //开始时间与结束时间之间的时间差，单位为 毫秒
        long quotient = time / 86400000;   //超过一天的天数
        long remainder = time - quotient * 86400000;//小于一天的毫秒数
        long hour = remainder / 3600000; //小时
        remainder = remainder - 3600000 * hour;
        long minitue = remainder / 60000; //分钟

        // Days are always printed, even when 0: 3,660,000 ms gives 0天1小时1分钟.
        return quotient + "天" + hour + "小时" + minitue + "分钟";
    }

    /**
     * 功能：    判断用户是否登陆
     *
     * @param context .
     * @return .
     */
    public static Boolean isLoggedIn(Context context) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");

        // 判断登陆状态
        String account = preferenceStore.getAccount();
        // Logged in means a non-empty account is stored in the "login_info" preferences; both null
        // and an empty string count as logged out.
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        return true;
    }

    /**
     * 功能：   判断网络连接状态
     *
     * @param context .
     * @return .
     */
    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as offline.
        if (connectivityManager == null) {
            return false;
        }
        // Returns true as soon as any network reports CONNECTED; a null or empty list, or no
        // connected entry, gives false.
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        if (networkInfo != null && networkInfo.length > 0) {
            for (int i = 0; i < networkInfo.length; i++) {
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 功能：获取时间差
     *
     * @param start .
     * @param end   .
     * @return 相差的天、小时和分钟
     */
    public static String formatElapsedTime(long start, long end) {
        if (end == 0) {
            end = System.currentTimeMillis();
        }
        long time = end - start; //开始时间与结束时间之间的时间差，单位为 毫秒
        long quotient = 0;
        long hour = 0;
        long minuite = 0;
        // Zero and negative spans both collapse to 0分钟.
        if (time <= 0) {
            return "0分钟";
        } else {
            quotient = time / 86400000; //超过一天的天数
            time = time - quotient * 86400000; //小于一天的毫秒数
            hour = time / 3600000; //小时
            time = time - 3600000 * hour;
            minuite = time / 60000; //分钟
        }
        // Leading zero units are dropped: 125,000 ms gives 2分钟, 3,720,000 ms gives 1小时2分钟 and
        // 93,780,000 ms gives 1天2小时3分钟; a nonzero day count keeps a zero hour.
        if (quotient==0){
            if (hour==0){
                return minuite + "分钟";
            }else {
                return hour + "小时" + minuite + "分钟";
            }
        }else {
            return quotient + "天" + hour + "小时" + minuite + "分钟";
        }
    }

    /**
     * 将分享图片保存到 SD 卡（已存在则不再写入）
     *
     * @param context
     * @return 图片路径，保存失败时返回 null
     */
    public static String getShareImagePath(Context context) {
        String path = null;
        try {
            // The path is fixed, so every share reuses one image file; once it exists it is
            // returned without being rewritten, whatever it holds.
            path = "/sdcard/" + "share_ebc.jpg";
            File file = new File("/sdcard/", "share_ebc.jpg");
            if (!file.exists()) {
                file.createNewFile();

                Bitmap pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_ebc);
                FileOutputStream fos = new FileOutputStream(file);
                // JPEG quality 100 re-encodes the bundled drawable with the least compression.
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            path = null;
        }
        return path;
    }

    /**
     * Formats in the device's default time zone and locale with a fresh formatter per call; an
     * invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String formatDateWithPattern(long timeStamp, String pattern) {
        Date date = new Date(timeStamp);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String dateTime = simpleDateFormat.format(date);
        return dateTime;
    }

    /**
     * 时间差格式化为 12小时20分钟，单位文字单独设置颜色和字号
     *
     * @param start   开始时间
     * @param end     结束时间，为 0 时取当前时间
     * @param context 上下文环境
     * @param size    设置字体大小
     * @param view    显示结果的控件
     */
    public static void highlightTimeUnits(long start, long end, final Context context, final float size, TextView view) {

        if (end == 0) {
            end = System.currentTimeMillis();
        }
        long time = end - start; //开始时间与结束时间之间的时间差，单位为 毫秒

        // Days are never split off, so hours are not capped at 24: 90,000,000 ms gives 25小时0分钟.
        long hour = time / 3600000; //小时
        time = time - 3600000 * hour;
        long minuite = time / 60000; //分钟

        String re;
        // pp lists the unit words to style; the digits keep the view's own paint.
        List<String> pp = new ArrayList<>();
        if (hour == 0) {
            re = minuite + "分钟";
            pp.add("分钟");
        } else {
            re = hour + "小时" + minuite + "分钟";
            pp.add("小时");
            pp.add("分钟");
        }


        SpannableStringBuilder style = new SpannableStringBuilder(re);


        // Each unit word occurs once in re, so each while loop applies one span where indexOf
        // finds it, then stops because the substring past that match holds no more.
        for (int x = 0; x < pp.size(); x++) {
            int index = 0;
            String orig = re + "";
            String part = pp.get(x);
            while (orig.contains(part)) {
                // ClickableSpan is used only for its updateDrawState hook, which sets the unit's
                // color, pixel text size and default typeface and removes the link underline;
                // onClick does nothing.
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.text_666666));
                        ds.setTextSize(size);
                        ds.setTypeface(Typeface.DEFAULT);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {

                    }
                }, index + orig.indexOf(part), index + orig.indexOf(part) + part.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // setText runs after every span, so the view holds the fully styled text once both
                // loops finish.
                view.setText(style);

                index = orig.indexOf(part) + part.length();
                orig = orig.substring(index);
            }
        }

    }

    /**
     * 拼接两段文字，并为第二段设置颜色和字号
     *
     * @param context 上下文环境
     * @param day     前面的文字
     * @param str     需要设置样式的文字
     * @param size    设置字体大小
     * @param view    显示结果的控件
     */
    public static void highlightTextSpans(Context context, String day, String str, float size, TextView view) {

        List<String> pp = new ArrayList<>();
        // The styled part is str itself, so the day text keeps the view's default style.
        String re = day + str;
        pp.add("" + str);
        SpannableStringBuilder style = new SpannableStringBuilder(re);
        int index = 0;
        String orig = re + "";
        for (int x = 0; x < pp.size(); x++) {
            String part = pp.get(x);
            // Each pass spans the first match of str in orig, then cuts orig past it to look for
            // another; when day does not contain str, the single match is the appended str.
            while (orig.contains(part)) {
                // Same style-only span as in highlightTimeUnits: color, pixel size, default
                // typeface, no underline, empty onClick.
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.text_666666));
                        ds.setTextSize(size);
                        ds.setTypeface(Typeface.DEFAULT);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {

                    }
                }, index + orig.indexOf(part), index + orig.indexOf(part) + part.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                view.setText(style);

                index = orig.indexOf(part) + part.length();
                orig = orig.substring(index);
            }
        }

    }

    /**
     * 功能：返回 时间差 如 5天12小时20分钟
     *
     * @param time 时间差，单位为 毫秒
     * @return .
     */
    public static String formatDuration(long time) {
        // Same day, hour and minute split as formatElapsedTime, but on a ready duration and
        // without its check for zero or negative input; leftover seconds are truncated, so 59,999
        // ms gives 0分钟.
        long day = time / 86400000; //超过一天的天数
        time = time - day * 86400000; //小于一天的毫秒数
        long hour = time / 3600000; //小时
        time = time - 3600000 * hour;
        long minuite = time / 60000; //分钟
        // Leading zero units are dropped: 5,400,000 ms gives 1小时30分钟 and 86,400,000 ms gives
        // 1天0小时0分钟.
        if (day == 0) {
            if (hour == 0) {
                return minuite + "分钟";
            } else {
                return hour + "小时" + minuite + "分钟";
            }
        } else {
            return day + "天" + hour + "小时" + minuite + "分钟";
        }
    }

    /**
     * 功能：计算两个经纬坐标之间的距离,返回值的单位为米
     *
     * @param lon1 第一点的经度
     * @param lat1 第一点的纬度
     * @param lon2 第二点的经度
     * @param lat2 第二点的纬度
     * @return 返回的距离，单位m
     */
    public static double calculateDistance(double lon1, double lat1, double lon2, double lat2) {
        // Earth's equatorial radius in metres (WGS 84), with the planet treated as a sphere; note
        // that longitude comes before latitude in the parameters.
        double er = 6378137.0; // 6378137
        double radlat1 = toRadians(lat1);
        double radlat2 = toRadians(lat2);
        double a = radlat1 - radlat2;
        double b = toRadians(lon1) - toRadians(lon2);
        // Haversine formula: s is the central angle in radians, twice the asin of the square root
        // of the summed latitude and longitude terms.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radlat1) * Math.cos(radlat2) * Math.pow(Math.sin(b / 2), 2)));
        // Arc length in metres rounded to four decimals: one degree of latitude along a meridian
        // gives 0.0174533 rad, about 111319.4908 m.
        s = Math.round(s * er * 10000) / 10000.0;
        return s;
    }

    /**
     * Degrees to radians, the same conversion Math.toRadians performs.
     */
    private static double toRadians(double angdeg) {
        return angdeg * Math.PI / 180.0;
    }

    /**
     * 功能：  分享本app
     *
     * @param context .
     */
    public static void shareAppToWechat(Context context, int index) {

        // Always targets WeChat friends; index only picks how the message is laid out.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl("http://www.parkcharge.example/");
        sp.setImagePath(getShareImagePath(context));// 确保SDcard下面存在此张图片
        // With index 1 the whole message goes into the title and no text is set; any other index
        // uses the app name as title and the message as text.
        if (index == 1) {
            sp.setTitle("我正在使用首款停车充电一体化APP车位通，你也快来试试吧。");// 标题
        } else {
            sp.setTitle("车位通");// 标题
            sp.setText("我正在使用首款停车充电一体化APP车位通，你也快来试试吧。");// 文本
        }
        Platform weChat = ShareSDK.getPlatform(Wechat.NAME);// 获取微信好友平台
        // When getPlatform returns null the user sees a toast and nothing is shared.
        if (weChat == null) {
            ToastUtil.showToast(context, "分享wechat is null");
            return;
        }
        // Failure, success and cancel each show their own toast.
        PlatformActionListener listener = new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable t) {

                ToastUtil.showToast(context, "分享失败");
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

                ToastUtil.showToast(context, "分享成功");
            }

            @Override
            public void onCancel(Platform platform, int action) {

                ToastUtil.showToast(context, "分享取消");
            }
        };
        weChat.setPlatformActionListener(listener);
        weChat.share(sp);
    }

    /**
     * 功能： 分享租车券
     *
     * @param context .
     */
    public static void shareRentalCoupon(Context context, int share, String shareUrl) {
        // A null or empty link falls back to the default site.
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = "http://www.parkcharge.example/";
        }

        Platform Platformweibo = null;
        Platform.ShareParams sp = new Platform.ShareParams();
        // share 2 is WeChat Moments and 3 is QQ friends; every other value, not only 1, goes to
        // WeChat friends.
        if (share == 2) {
            Platformweibo = ShareSDK.getPlatform(WechatMoments.NAME); // 微信圈
            sp.setUrl(shareUrl);
        } else if (share == 3) {
            Platformweibo = ShareSDK.getPlatform(QQ.NAME); // QQ好友
            // QQ gets the link through setTitleUrl, while both WeChat targets use setUrl.
            sp.setTitleUrl(shareUrl);
        } else {
            Platformweibo = ShareSDK.getPlatform(Wechat.NAME); // 微信好友
            sp.setUrl(shareUrl);
        }
        // With no platform the method returns silently, without a toast.
        if (Platformweibo == null) return;

        sp.setTitle("租车4小时，只要1块钱！");// 标题
        sp.setText("车位通首次用车！送你1元4小时租车券，速领！快来体验。");// 文本
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setImagePath(getShareImagePath(context));// 确保SDcard下面存在此张图片
        Platformweibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // The error text is compared with the name of ShareSDK's missing-WeChat-client
                // exception to tell the user WeChat is not installed; any other error gets the
                // generic failure toast.
                if (throwable.toString().equals("cn.sharesdk.wechat.utils.WechatClientNotExistException")) {
                    ToastUtil.showToast(context, "没有安装微信,分享失败");
                } else {
                    ToastUtil.showToast(context, "分享失败");
                }

            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtil.showToast(context, "分享成功");
            }

            // Cancelling shows nothing.
            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        Platformweibo.share(sp);
    }

    /**
     * 功能： 分享 向微信好友，微信朋友圈，QQ好友，QQ空间
     *
     * @param context 上下文环境
     * @param title   标题
     * @param text    简介
     * @param index   type  1 微信好友   2 为微信朋友圈 3为qq好友  4为qq空间
     * @param shareUrl 目标网页地址，为空时使用默认地址
     */
    public static void shareToPlatform(Context context, String title, String text, int index, String shareUrl) {

        Platform platformQQ;
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = "http://www.parkcharge.example/";
        }
        // Mapping: 1 WeChat friends, 2 Moments, 3 QQ friends; any other value, 4 included, goes to
        // QQ Zone.
        if (index == 1) {
            // 微信好友
            platformQQ = ShareSDK.getPlatform(Wechat.NAME);
        }else if (index == 2) {
            platformQQ = ShareSDK.getPlatform(WechatMoments.NAME); // 微信圈
        } else if (index == 3) {
            platformQQ = ShareSDK.getPlatform(QQ.NAME); // QQ好友
        } else {
            platformQQ = ShareSDK.getPlatform(QZone.NAME); // QQ空间
        }
        if (platformQQ == null) return;
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);// 标题
        sp.setText(text);// 文本
        sp.setShareType(Platform.SHARE_WEBPAGE);
        // Every target here, QQ ones included, receives the link through setUrl.
        sp.setUrl(shareUrl);
        sp.setImagePath(getShareImagePath(context));// 确保SDcard下面存在此张图片
        platformQQ.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (throwable.toString().equals("cn.sharesdk.wechat.utils.WechatClientNotExistException")) {
                    ToastUtil.showToast(context, "没有安装微信,分享失败");
                } else {
                    ToastUtil.showToast(context, "分享失败");
                }
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtil.showToast(context, "分享成功");
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        platformQQ.share(sp);
    }

    /**
     * 功能：  分享，成功后把分享类型回调给 callback
     */
    public static void shareToPlatformWithCallback(Context context, String shareTitle, String shareText,
                                                   int type, String shareUrl, IndexListener callback) {
        // Same target mapping and default link as shareToPlatform.
        Platform platformQQ;
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = "http://www.parkcharge.example/";
        }
        if (type == 1) {
            platformQQ = ShareSDK.getPlatform(Wechat.NAME); // 微信好友
        } else if (type == 2) {
            platformQQ = ShareSDK.getPlatform(WechatMoments.NAME); // 微信圈
        } else if (type == 3) {
            platformQQ = ShareSDK.getPlatform(QQ.NAME); // QQ好友
        } else {
            platformQQ = ShareSDK.getPlatform(QZone.NAME); // QQ空间
        }
        if (platformQQ == null) return;
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareTitle);// 标题
        sp.setText(shareText);// 文本
        sp.setShareType(Platform.SHARE_TEXT);
        // This second call overrides the one above, so the share is sent as a web page.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl(shareUrl);
        sp.setImagePath(getShareImagePath(context));// 确保SDcard下面存在此张图片
        platformQQ.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (throwable.toString().equals("cn.sharesdk.wechat.utils.WechatClientNotExistException")) {
                    ToastUtil.showToast(context, "没有安装微信,分享失败");
                } else {
                    ToastUtil.showToast(context, "分享失败");
                }
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Success reports the chosen type to the callback instead of toasting; with a null
                // callback success is silent, and cancel is always silent.
                if (callback != null) {
                    callback.onIndexSelected(type);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        platformQQ.share(sp);
    }

    /**
     * 功能： 把 View 对象 转换为 图片
     *
     * @param v .
     * @return .
     */
    public static Bitmap captureViewAsBitmap(View v) {
        // UNSPECIFIED with size 0 lets the view measure to its natural content size, so it can be
        // captured without a parent's layout pass.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);

        // Laying out at the origin with the measured size gives the drawing cache those bounds.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        // buildDrawingCache must follow layout, since the cache is drawn at the view's current
        // size.
        return v.getDrawingCache();
    }

    /**
     * 版本号低于5.0 隐藏 view
     *
     * @param view
     */
    public static void hideViewOnLegacyDevices(Activity activity, View view) {
        //21 版本才能设置沉浸式状态栏 低于5.0 隐藏
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21 a non-null view is set to GONE, freeing its space; on 21 and up nothing
            // changes.
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化主页面状态栏 沉浸式状态栏
     */
    public static void setTransparentStatusBar(Activity activity) {
        // Runs only on API 21 and up, where setStatusBarColor exists; older versions keep their
        // status bar unchanged.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // Translucent flags are cleared so the color set below is drawn instead of the
            // system's translucent overlay.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Content is laid out behind the status bar while keeping stable insets.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // This flag lets the window draw the bar background, which setStatusBarColor needs to
            // take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 启动拨号界面
     *
     * @param context .
     */
    public static void dialServicePhone(Context context) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + Constants.servicePhone);
        intent.setData(data);
        // Without an app that handles the intent, the method does nothing instead of throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 功能： 将日期转换成固定格式
     * @param date .
     * @return .
     */
    public static String formatDate(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // A null date yields an empty string instead of an exception.
        if(date==null){
            return "";
        }
        return sdf.format(date);
    }

    /**
     * 功能： 将String 转换成Date
     * @param dateString .
     * @return .
     */
    public static Date parseDate(String dateString){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 功能：   获取电池图
     *
     * @return .
     */
    public static int getBatteryIconRes(double quantity) {
        // Ten-point buckets: (0, 9] gives the alarm icon and each later range up to 99 steps up
        // one icon, so 45 gives dianliang_40; exactly 100 gives dianliang_100.
        if (quantity <= 9 && quantity > 0) {
            return R.drawable.dianliang_alarm;
        } else if (quantity <= 19) {
            return R.drawable.dianliang_10;
        } else if (quantity <= 29) {
            return R.drawable.dianliang_20;
        } else if (quantity <= 39) {
            return R.drawable.dianliang_30;
        } else if (quantity <= 49) {
            return R.drawable.dianliang_40;
        } else if (quantity <= 59) {
            return R.drawable.dianliang_50;
        } else if (quantity <= 69) {
            return R.drawable.dianliang_60;
        } else if (quantity <= 79) {
            return R.drawable.dianliang_70;
        } else if (quantity <= 89) {
            return R.drawable.dianliang_80;
        } else if (quantity <= 99) {
            return R.drawable.dianliang_90;
        } else if (quantity == 100) {
            return R.drawable.dianliang_100;
        }
        // Values above 100, or between 99 and 100 such as 99.5, reach this alarm icon.
        return R.drawable.dianliang_alarm;
    }
}
