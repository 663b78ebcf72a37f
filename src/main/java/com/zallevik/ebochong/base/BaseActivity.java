/*
 * Base screen that locks portrait orientation, registers itself in ActivityStack for its lifetime,
 * wires a title bar, and swaps placeholder views in for a content container. Each show method
 * inflates its placeholder once and caches it. It then inserts the placeholder into the
 * container's parent, at the container's index, and hides the container; hideStatusViews detaches
 * every cached placeholder and shows the container again. Permission results go to
 * EasyPermissions, which calls back into onPermissionsGranted or onPermissionsDenied here.
 * Subclasses must supply onClick, because the class declares View.OnClickListener without
 * implementing it.
 */
package com.zallevik.ebochong.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ebc.acpermisson.AppSettingsDialog;
import com.ebc.acpermisson.EasyPermissions;
import com.zallevik.ebochong.R;

import java.util.List;

/**
* activity基类
*/

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks{
    //标题
    public void initTitleBar(final Context ctx, String title) {

        // Needs a content view that holds iv_return and tv_title_name; otherwise findViewById
        // returns null and the setText below throws NullPointerException.
        ImageView btn_back = (ImageView) findViewById(R.id.iv_return);

        TextView tv_title = findViewById(R.id.tv_title_name);

        tv_title.setText(title);

        btn_back.setVisibility(View.VISIBLE);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ctx need not be this activity; only an Activity context gets finished, so any
                // other context leaves the back button doing nothing.
                if (ctx instanceof Activity) {
                    Activity activity = (Activity) ctx;
                    activity.finish();
                }
            }
        });

    }

    //网络异常控件
    private View loadFailView;

    //列表为空控件
    private View emptyView;

    //搜索结果为空控件
    private View searchEmptyView;

    //网络异常控件显示
    public void showLoadFailView(ViewGroup parent) {
        if (loadFailView == null) {
            // Inflating against parent gives the view suitable layout params without attaching it;
            // the result is cached, so later calls reuse the same view.
            loadFailView = LayoutInflater.from(this).inflate(R.layout.load_fail, parent, false);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            loadFailView.setLayoutParams(lp);
        }

        // With a null parent, or a parent not yet in a hierarchy, the placeholder is only inflated
        // and nothing changes on screen.
        if (parent != null && parent.getParent() != null) {
            ViewGroup grandParent = (ViewGroup) parent.getParent();
            // Inserting at the container's own index puts the placeholder just before it in the
            // grandparent. A view that already has a parent cannot be added again, so call
            // hideStatusViews before showing the same placeholder a second time.
            grandParent.addView(loadFailView, grandParent.indexOfChild(parent));
            parent.setVisibility(View.GONE);
        }
    }

    //网络异常控件显示（同 showLoadFailView）
    public void showErrorView(ViewGroup parent) {
        showLoadFailView(parent);
    }

    /**
     * Takes effect only before the first showSearchEmptyView, which inflates the default layout
     * only while this field is null.
     */
    public void setSEmptyView(View sEmptyView){
        this.searchEmptyView = sEmptyView;
    }

    //显示搜索结果为空控件
    public void showSearchEmptyView(ViewGroup parent) {
        if (searchEmptyView == null) {
            searchEmptyView = LayoutInflater.from(this).inflate(R.layout.search_empty_page, parent, false);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            searchEmptyView.setLayoutParams(lp);
        }

        if (parent != null && parent.getParent() != null) {
            ViewGroup grandParent = (ViewGroup) parent.getParent();
            grandParent.addView(searchEmptyView, grandParent.indexOfChild(parent));
            parent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //统一竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Paired with the removal in onDestroy, so the stack holds this activity from creation
        // until destruction.
        ActivityStack.addActivity(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from ActivityStack; the finish() call inside finishActivity lands
        // on an activity that is already being destroyed.
        ActivityStack.finishActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 设置权限回调
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * btnBackFlag true hides the back button; false shows it and makes it finish ctx when ctx is
     * an Activity. A null Boolean throws NullPointerException when it is unboxed.
     */
    public void initTitleBarWithOption(final Context ctx, String title, Boolean btnBackFlag) {

        ImageView btn_back = (ImageView) findViewById(R.id.iv_return);

        TextView tv_title = findViewById(R.id.tv_title_name);

        tv_title.setText(title);
        if (btnBackFlag) {
            btn_back.setVisibility(View.GONE);
        } else {
            btn_back.setVisibility(View.VISIBLE);
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ctx instanceof Activity) {
                        Activity activity = (Activity) ctx;
                        activity.finish();
                    }
                }
            });
        }
    }

    //空数据页面显示
    public void showEmptyView(ViewGroup parent, String info) {

        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.empty, parent, false);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(lp);
        }

        if (parent != null && parent.getParent() != null) {

            ViewGroup grandParent = (ViewGroup) parent.getParent();

            // The text is reset on every call, including when the cached view is reused; the empty
            // layout must contain empty_str.
            TextView tv = emptyView.findViewById(R.id.empty_str);
            tv.setText(info);
            grandParent.addView(emptyView, grandParent.indexOfChild(parent));
            parent.setVisibility(View.GONE);
        }
    }

    /**
     * Placeholders that were never inflated or are already detached are skipped. parent must not
     * be null, since its visibility is set unconditionally at the end.
     */
    public void hideStatusViews(ViewGroup parent) {
        //隐藏加载页面
        if(loadFailView!=null){
            if (loadFailView.getParent() != null) {
                ViewGroup viewGroup=(ViewGroup)loadFailView.getParent();
                viewGroup.removeView(loadFailView);
            }
        }

        if(emptyView!=null){
            if(emptyView.getParent() != null){
                ViewGroup viewGroup=(ViewGroup)emptyView.getParent();
                viewGroup.removeView(emptyView);
            }
        }

        if (searchEmptyView != null) {
            if(searchEmptyView.getParent() != null)
            {
                ViewGroup viewGroup=(ViewGroup)searchEmptyView.getParent();
                viewGroup.removeView(searchEmptyView);
            }
        }
        //显示主页面
        parent.setVisibility(View.VISIBLE);
    }

    public void reload(View view){

    }

    /**
     * 封裝toast提示
     * @param info
     */
    public void showToast(String info){
        Toast.makeText(this,info,Toast.LENGTH_SHORT).show();
    }

    //用户权限 申请 or回调逻辑处理

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Opens the app settings dialog only when EasyPermissions.somePermissionPermanentlyDenied(this, perms) is true.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
            // 部分权限已经拒绝，让用户自己到系统权限设置中勾选
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Empty by default; subclasses override this to continue once the requested permissions are
     * granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }



}
