// Stand-in for the permission library's app-settings dialog (com.ebc.acpermisson.AppSettingsDialog,
// builder b_2 with the obfuscated names the app calls): tells the user a permission was
// permanently denied and opens this app's system settings page.
package com.ebc.acpermisson;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {

    private final Activity activity;

    private AppSettingsDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * 显示对话框
     */
    public void a() {
        new AlertDialog.Builder(activity)
                .setTitle("需要权限")
                .setMessage("缺少必要的权限，应用可能无法正常使用。请在设置中打开所需权限。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static class b_2 {

        private final Activity activity;

        public b_2(Activity activity) {
            this.activity = activity;
        }

        /**
         * build
         */
        public AppSettingsDialog a() {
            return new AppSettingsDialog(activity);
        }
    }
}
