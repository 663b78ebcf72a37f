/*
 * Handles the logout notice that MyApplication broadcasts for push messages of type 1. It shows a
 * dialog that cannot be cancelled on the newest activity in ActivityStack, with the broadcast's
 * "text" extra as its message. Confirming deletes the cached image named after the stored mobile
 * number and clears the login store except the mobile number. It then closes every activity except
 * MainActivity and starts LoginActivity.
 */
package com.zallevik.ebochong.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.zallevik.ebochong.activity.LoginActivity;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ImageUtils;
import com.zallevik.ebochong.utils.PreferenceStore;

/**
 * 收到下线通知后弹框，确认后清除登录信息并跳转登录页
 */
public class ForceExitReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // On an empty stack this throws; the catch below logs the error and no dialog appears.
            final Activity top = ActivityStack.getTopActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(top);
            // The dialog cannot be cancelled, so the positive button is the only way to close it
            // and the cleanup runs.
            builder.setTitle("下线通知").setMessage(intent.getStringExtra("text")).setCancelable(false)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PreferenceStore preferenceStore=PreferenceStore.getInstance("login_info");
                            // The file deleted is the mobile number plus ".jpg" inside
                            // Constants.imageDirPath.
                            ImageUtils.deleteFile(Constants.imageDirPath,preferenceStore.getMobile()+".jpg");
                            preferenceStore.clearKeepingMobile();
                            ActivityStack.finishAllExceptMain();
                            // top was captured before the dialog appeared, so LoginActivity is
                            // launched from the screen that showed the notice.
                            Intent intent1 = new Intent(top, LoginActivity.class);
                            top.startActivity(intent1);
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
