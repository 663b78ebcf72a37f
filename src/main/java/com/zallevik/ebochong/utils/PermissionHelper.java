/*
 * Checks and requests runtime permissions through EasyPermissions, checks whether any location
 * provider is on, and offers a dialog that leads to the system location settings. Every check
 * passes the stored context with one or more permissions. Every request first runs its check and
 * asks only when it fails, casting the context to Activity, so the helper must be built with an
 * Activity before any request method is called. Each request passes a rationale text and a request
 * code.
 */
package com.zallevik.ebochong.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.ebc.acpermisson.EasyPermissions;
import com.ebc.acpermisson.AfterPermissionGranted;

public class PermissionHelper {

    private Context context;
    /**
     * The six permissions that hasAllPermissions checks and requestAllPermissions asks for
     * together.
     */
    private String[] permissions = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * 摄像头权限
     *
     * @return 是否获得摄像头权限
     */
    public boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA);
    }

    /**
     * 位置定位权限
     *
     * @return 是否获得定位权限
     */
    public boolean hasLocationPermission() {
        // True only when fine and coarse location are both granted.
        return EasyPermissions.hasPermissions(context,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 权限集合是否授予
     *
     * @return 是否获得全部权限
     */
    public boolean hasAllPermissions() {
        // True only if every permission in the array is granted.
        return EasyPermissions.hasPermissions(context,
                permissions);
    }

    /**
     * 读写 内存权限
     *
     * @return 是否获得内存权限
     */
    public boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(context,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 判断 定位服务（GPS 或网络定位）是否开启
     *
     * @return 是否开启
     */
    public boolean isLocationServiceEnabled() {
        // Provider state is a system setting separate from the runtime permission, so this can be
        // false even with location granted.
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Either GPS or network location being enabled is enough; false comes only with both off.
        if (gps || network) {
            return true;
        }

        return false;
    }

    /**
     * 注解 + annotation 的 形式 完成对 申请权限的 统一处理
     * <p>
     * 请求 相机权限
     */
    @AfterPermissionGranted(101)
    public void requestCameraPermission() {
        // When the camera is already granted, no request and no dialog happen.
        if (!hasCameraPermission()) {
            EasyPermissions.requestPermissions((Activity) context,
                    "请打开摄像头权限",
                    101,
                    new String[]{Manifest.permission.CAMERA});
        }
    }

    /**
     * 注解 + annotation 的 形式 完成对 申请权限的 统一处理
     * <p>
     * 申请 地图的 定位权限
     */
    @AfterPermissionGranted(102)
    public void requestLocationPermission() {
        if (!hasLocationPermission()) {
            EasyPermissions.requestPermissions((Activity) context,
                    "请打开获取位置权限",
                    102,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION});
        }
    }

    /**
     * 申请所有权限
     */
    @AfterPermissionGranted(103)
    public void requestAllPermissions() {
        if (!hasAllPermissions()) {
            // All six permissions go into one request with code 103.
            EasyPermissions.requestPermissions((Activity) context,
                    "请开启应用需要的权限",
                    103,
                    permissions);
        }
    }

    /**
     * 注解 + annotation 的 形式 完成对 申请权限的 统一处理
     * <p>
     * 申请 内存读写权限
     */
    @AfterPermissionGranted(104)
    public void requestStoragePermission() {
        if (!hasStoragePermission()) {
            EasyPermissions.requestPermissions((Activity) context,
                    "请打开应用存储权限",
                    101,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }


    /**
     * 功能：   对话框 提示用户设置 打开 定位服务
     */
    public void showLocationSettingsDialog() {
        new AlertDialog.Builder(context).setTitle("手机未开启位置服务")
                .setMessage("请在 设置-位置信息 (将位置服务打开)")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when the
                        // context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // 没有定位设置页时退回到系统设置页
                            intent.setAction(Settings.ACTION_SETTINGS);
                            // The retry keeps the new-task flag because only the action was
                            // replaced; if the general settings screen also fails, the error is
                            // only logged.
                            try {
                                context.startActivity(intent);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                })
                .show();
    }

}
