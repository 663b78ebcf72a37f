/*
 * Plain fragment host that always shows activity_base_fragment and stays registered in
 * ActivityStack from onCreate to onDestroy. Permission results go through EasyPermissions to its
 * own callbacks, as in BaseActivity. Unlike BaseActivity, it neither locks orientation nor offers
 * placeholder helpers.
 */
package com.zallevik.ebochong.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.ebc.acpermisson.AppSettingsDialog;
import com.ebc.acpermisson.EasyPermissions;
import com.zallevik.ebochong.R;

import java.util.List;

/**
 * 独立的传fragment的activity
 */
public class BaseFragmentActivity extends FragmentActivity implements  EasyPermissions.PermissionCallbacks{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_base_fragment);
        ActivityStack.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes this activity off the stack; the finish() inside finishActivity is a repeat call
        // on an activity already being destroyed.
        ActivityStack.finishActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial sends the user to the settings dialog; any other denial is left
        // unhandled here.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
            // 部分权限已经拒绝，让用户自己到系统权限设置中勾选
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }
}
