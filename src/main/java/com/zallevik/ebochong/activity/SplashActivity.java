/*
 * Runs the launch screen. On first install it shows the agreement dialog. Otherwise it requests
 * the home-page ad info and checks that every entry in permissions is held, requesting them if
 * not. Once all are held, enterAfterDelay waits 2 s and then either opens MainActivity or shows a
 * cached ad image with a 3-second skip countdown. Two pieces of state link the ad response in
 * onSuccess to that launch check: the file splash_image.jpg under Constants.imageDirPath and the
 * end date in the "map_info" preferences. Both are written when an image downloads and both are
 * cleared otherwise.
 */
package com.zallevik.ebochong.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.ebc.acpermisson.AppSettingsDialog;
import com.ebc.acpermisson.EasyPermissions;
import com.zallevik.ebochong.Bean.AD;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.PermissionHelper;
import com.zallevik.ebochong.utils.ImageUtils;
import com.zallevik.ebochong.utils.RequestQueueManager;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.PowerSecretDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends Activity implements JsonVolleyCallback, EasyPermissions.PermissionCallbacks{
    private ImageView splashImage;//启动画面
    private TextView jumpText;
    private com.zallevik.ebochong.utils.PermissionHelper permissionHelper = null;
    /**
     * onPermissionsGranted enters the app only if every entry of this array appears in the granted
     * list it receives.
     */
    private String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /** Posts the 2 s entry delay; onDestroy drops it with the screen. */
    private Handler delayHandler = new Handler();
    /**
     * Counts down 3 s in 1 s steps while the ad image is shown; when it finishes, or when the
     * label is tapped, it opens MainActivity and closes this screen.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 1999 ms left shows as 1 followed by the unit and jump
            // strings.
            String jumpStr = millisUntilFinished / 1000 + getString(R.string.second_uit) + getString(R.string.jump) ;
            jumpText.setText(jumpStr);
        }
        @Override
        public void onFinish() {
            // The final value comes from onFinish rather than from a tick, so 0 is written here
            // explicitly before leaving.
            String jumpStr = "0" + getString(R.string.second_uit) + getString(R.string.jump) ;
            jumpText.setText(jumpStr);
            countDownTimer.cancel();
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

    };

    /**
     * get Today`s millis
     * @return Today`s millis
     */
    public static long getTodayMillis(){
        // Formatting now as yyyy-MM-dd and parsing it back drops the time of day, giving local
        // midnight today in milliseconds; if parsing fails the result stays 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String s = format.format(new Date());
        long times = 0;
        try {
            Date parseDate = format.parse(s);
            times = parseDate.getTime();
        }catch (ParseException e){
            e.printStackTrace();
        }
        return  times;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ta","");
        // On return with all permissions held, the normal delayed entry runs.
        if (permissionHelper.hasAllPermissions()) {
            enterAfterDelay();
        }else{
            // Without all permissions, a non-null result Intent ends the app process, while a null
            // one asks for the permissions again.
            if (data != null){
                finish();
                System.exit(0);
            }else {
                permissionHelper.requestAllPermissions();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView adds content, which is why
        // these window calls come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        bindViews();

        // On first install, the ad request and permission check wait until the dialog's confirm
        // button runs the same steps as the else branch.
        if (PreferenceStore.getInstance("login_info").getIsFirstInstallApk()){
            showAgreementDialog();
        }else {
            loadAdInfo();
            // permissionHelper is created only here or on dialog confirm, and the permission
            // callbacks below use it.
            permissionHelper = new com.zallevik.ebochong.utils.PermissionHelper(this);
            if (permissionHelper.hasAllPermissions()) {
                enterAfterDelay();
            } else {
                permissionHelper.requestAllPermissions();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the pending entry delay, ticks and onFinish, which would otherwise start
        // MainActivity after this activity is destroyed.
        delayHandler.removeCallbacksAndMessages(null);
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void enterAfterDelay(){
        // After 2 s, the cached ad is shown only if the image file loads and its end date has not
        // passed. For example, an end date reset to 0 by onSuccess is earlier than any midnight
        // today, so the screen goes straight to MainActivity.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PreferenceStore preferenceStore = PreferenceStore.getInstance("map_info");
                if (ImageUtils.loadBitmap(Constants.imageDirPath + "splash_image.jpg") == null || isAdExpired(preferenceStore.getEndDate())){
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // The bitmap is loaded a second time here for display.
                    splashImage.setImageBitmap(ImageUtils.loadBitmap(Constants.imageDirPath + "splash_image.jpg"));
                    startCountdown();
                }
            }
        }, 2000);
    }

    /**
     * Touching outside cannot dismiss the dialog. Cancel ends the app process, Confirm records
     * that the first install is done and continues startup, and the two links open the service
     * agreement and privacy policy pages in HtmlNomalActivity.
     */
    private void showAgreementDialog() {
        PowerSecretDialog dialog = new PowerSecretDialog(SplashActivity.this,R.style.transparentFrameWindowStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new PowerSecretDialog.CancelListener() {
            @Override
            public void onClick(View view) {
                finish();
                System.exit(0);
            }
        });
        dialog.setOnConfirmListener(new PowerSecretDialog.ConfirmListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared first, so the dialog does not return on later launches even
                // while permission requests are still pending.
                PreferenceStore.getInstance("login_info").setIsFirstInstallApk(false);
                loadAdInfo();
                permissionHelper = new com.zallevik.ebochong.utils.PermissionHelper(SplashActivity.this);
                if (permissionHelper.hasAllPermissions()) {
                    enterAfterDelay();
                } else {
                    permissionHelper.requestAllPermissions();
                }
            }
        });
        dialog.setOnFirstLinkListener(new PowerSecretDialog.FirstLinkListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SplashActivity.this,HtmlNomalActivity.class);
                intent.putExtra("url", ApiUrls.registerProtocolUrl);
                intent.putExtra("title","服务协议");
                startActivity(intent);
            }
        });
        dialog.setOnSecondLinkListener(new PowerSecretDialog.SecondLinkListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SplashActivity.this,HtmlNomalActivity.class);
                intent.putExtra("url",ApiUrls.privacyUrl);
                intent.putExtra("title","隐私政策");
                startActivity(intent);
            }
        });
        dialog.show();
    }
    /**
     * TextView 倒计时方案
     */
    private void startCountdown() {
        // The label is looked up again, made visible and wired as a skip button.
        jumpText = (TextView) findViewById(R.id.tv_jump);
        jumpText.setVisibility(View.VISIBLE);
        jumpText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calling onFinish directly jumps to MainActivity at once; cancel then stops the
                // timer so its own onFinish does not run a second time.
                SplashActivity.this.countDownTimer.onFinish();
                SplashActivity.this.countDownTimer.cancel();
            }
        });
        countDownTimer.start();
    }
    public void bindViews(){
        splashImage = (ImageView) findViewById(R.id.iv_splash);
        jumpText = (TextView) findViewById(R.id.tv_jump);
    }
    public void loadAdInfo(){
        // The response arrives in this activity's onSuccess or onError.
        ApiClient.get(this, ApiUrls.homepageAds,null,this, 1);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Acts only for request code 103, and only when every entry of permissions is in perms;
        // the loop stops at the first missing entry. For example, if CAMERA is absent, hasPerms
        // ends false and the method returns without entering.
        if(requestCode == 103 && perms != null) {
            boolean hasPerms = false;
            int permLength = permissions.length;
            for(int i = 0; i < permLength; i++) {
                String perm = permissions[i];
                hasPerms = false;
                int length = perms.size();
                for(int j = 0; j < length; j++) {
                    if(perms.get(j).equals(perm)) {
                        hasPerms = true;
                        break;
                    }
                }
                if (!hasPerms){
                    break;
                }
            }
            if (!hasPerms){
                return;
            }
            enterAfterDelay();
        }
    }


    @Override
    public void onError(VolleyError error, int type) {

    }

    @Override
    public void onSuccess(JSONObject response, int type) {
        try {
            // Only code 1 with a parsed AD can keep or replace the cached ad; any other code
            // clears both the date and the file.
            if (response.getInt("code") == 1){
                final AD ad = JsonUtils.parseObject(response, AD.class);
                if (ad == null){
                    return;
                }
                if (ad.getHomeImgUrl() != null) {
                    // The image is fetched through its own HurlStack built with ApiClient's SSL
                    // socket factory and queued on the queue that RequestQueueManager returns for
                    // that stack.
                    HurlStack imageHurlStack = new HurlStack(null, ApiClient.createSslSocketFactory(this));
                    ImageRequest imageRequest = new ImageRequest(ad.getHomeImgUrl(), new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            // The end date is stored only after the image is saved, so a failed
                            // download, which onErrorResponse ignores, leaves the previous file
                            // and date as they were.
                            ImageUtils.saveBitmap(bitmap, Constants.imageDirPath, "splash_image.jpg", 30);
                            PreferenceStore.getInstance("map_info").setEndDate(ad.getEndDate());
                        }
                    }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                    RequestQueueManager.getInstance(this, imageHurlStack).getRequestQueue().add(imageRequest);
                }else{
                    // With no image URL, the end date is reset to 0 and the file is deleted, so
                    // the next entry check goes straight to MainActivity.
                    PreferenceStore.getInstance("map_info").setEndDate(0L);
                    ImageUtils.deleteFile(Constants.imageDirPath, "splash_image.jpg");
                }
                return;
            }else{
                PreferenceStore.getInstance("map_info").setEndDate(0L);
                ImageUtils.deleteFile(Constants.imageDirPath, "splash_image.jpg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * judge whether the end date of advertising is expired
     */
    private boolean isAdExpired(long endDate) {
        // An end date equal to today's midnight is not later than it, so it is not expired; an ad
        // is expired only once midnight today is past endDate.
        return getTodayMillis() > endDate;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Permanently denied permissions lead to the app settings dialog. Otherwise all
        // permissions are checked and requested again, so the request repeats while the user keeps
        // denying.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }else{
            if (permissionHelper.hasAllPermissions()) {
                enterAfterDelay();
            } else {
                permissionHelper.requestAllPermissions();
            }
        }
    }
}
