/*
 * Opens routing in an outside map app. launch reads the saved mode from the map_info store and
 * goes straight to navigate if one is set; otherwise a list dialog saves the tapped choice and
 * then navigates. navigate builds an app-specific URI from the four coordinate strings, checks
 * that the app is present and starts it, or shows a toast naming the missing app.
 */
package com.zallevik.ebochong.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.zallevik.ebochong.R;

/**
 * 把目的地交给用户在“偏好设置”里选的导航软件（map_info 的 navigationMode：1 高德、2 百度、4 手机自带地图）。
 * 还没选过（0）时先让用户选，选择会保存下来。所选软件没有安装时提示。
 */
public class NavigationLauncher {

    /**
     * These are the stored values for the chosen app, and 0 means no choice yet. navigate treats
     * any value other than 1 or 2 as the built-in map.
     */
    private static final int MODE_GAODE = 1;
    private static final int MODE_BAIDU = 2;
    private static final int MODE_NATIVE = 4;
    private static final String PACKAGE_GAODE = "com.autonavi.minimap";
    private static final String PACKAGE_BAIDU = "com.baidu.BaiduMap";

    private Activity activity;
    private String[] coords;

    /**
     * @param coords 起点纬度、起点经度、终点纬度、终点经度
     */
    public NavigationLauncher(Activity activity, String[] coords) {
        this.activity = activity;
        this.coords = coords;
    }

    public void launch() {
        final PreferenceStore store = PreferenceStore.getInstance("map_info");
        int mode = store.getNavigationMode();
        if (mode != 0) {
            navigate(mode);
            return;
        }
        // 顺序与 PreferSettingActivity 的选择列表一致
        String[] names = {activity.getString(R.string.map_native), activity.getString(R.string.map_baidu),
                activity.getString(R.string.map_gaode)};
        // Parallel to names: tapping row 1 (Baidu) stores and uses modes[1], which is MODE_BAIDU,
        // 2.
        final int[] modes = {MODE_NATIVE, MODE_BAIDU, MODE_GAODE};
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        store.setNavigationMode(modes[which]);
                        navigate(modes[which]);
                    }
                })
                .show();
    }

    /**
     * startNavigation, show and start are aliases of launch.
     */
    public void startNavigation() {
        launch();
    }

    public void show() {
        launch();
    }

    public void start() {
        launch();
    }

    private void navigate(int mode) {
        // The coordinates go into the URIs as given, with no parsing. They must already be decimal
        // text in the order start lat, start lng, end lat, end lng.
        String sLat = coords[0], sLng = coords[1], dLat = coords[2], dLng = coords[3];
        Intent intent;
        if (mode == MODE_GAODE) {
            if (!isInstalled(PACKAGE_GAODE)) {
                toastNotInstalled(activity.getString(R.string.map_gaode));
                return;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amapuri://route/plan/?sourceApplication="
                    + activity.getPackageName() + "&slat=" + sLat + "&slon=" + sLng
                    + "&dlat=" + dLat + "&dlon=" + dLng + "&dev=0&t=0"));
            // setPackage sends the intent only to that app, not to another handler of the same
            // scheme.
            intent.setPackage(PACKAGE_GAODE);
        } else if (mode == MODE_BAIDU) {
            if (!isInstalled(PACKAGE_BAIDU)) {
                toastNotInstalled(activity.getString(R.string.map_baidu));
                return;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=" + sLat + "," + sLng
                    + "&destination=" + dLat + "," + dLng + "&coord_type=gcj02&mode=driving&src="
                    + activity.getPackageName()));
            intent.setPackage(PACKAGE_BAIDU);
        } else {
            // The built-in choice routes only to the destination; the start point is not used.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + dLat + "," + dLng + "?q=" + dLat + "," + dLng));
            // resolveActivity returns null when no installed app handles geo: URIs, which would
            // otherwise make startActivity throw ActivityNotFoundException.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                toastNotInstalled(activity.getString(R.string.map_native));
                return;
            }
        }
        activity.startActivity(intent);
    }

    private boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is how its absence is detected.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void toastNotInstalled(String appName) {
        Toast.makeText(activity, "未找到" + appName + "，请先安装或在偏好设置中更换导航软件", Toast.LENGTH_SHORT).show();
    }
}
