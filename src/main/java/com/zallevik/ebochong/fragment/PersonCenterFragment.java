/*
 * Shows the user's profile card and a set of entries that open other screens. It switches between
 * a login prompt and the profile block depending on whether the "login_info" store holds an
 * account. On each resume it requests the user's info from the server, and onSuccess writes the
 * returned fields into that store and calls refreshLoginView. refreshLoginView then reads the
 * fields back to fill the group label, the grade icon and name, the phone number and the avatar.
 * The avatar comes from a cached JPEG named after the mobile number, or else from
 * AppUtils.downloadHeadImage, whose bitmap arrives later through FragmentHandler. Most entries go
 * through ItemClickListener, which sends logged-out users to login first, while feedback and
 * about-us use the fragment's own onClick.
 */
package com.zallevik.ebochong.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.UserInfo;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.activity.AboutUsActivity;
import com.zallevik.ebochong.activity.BreakRulesRecordActivity;
import com.zallevik.ebochong.activity.CarInfoActivity;
import com.zallevik.ebochong.activity.FeedBackActivity;
import com.zallevik.ebochong.activity.LoginActivity;
import com.zallevik.ebochong.activity.MyBalanceActivity;
import com.zallevik.ebochong.activity.MyCouponActivity;
import com.zallevik.ebochong.activity.MyGradeActivity;
import com.zallevik.ebochong.activity.MyIncomeActivity;
import com.zallevik.ebochong.activity.OrderRecordActivity;
import com.zallevik.ebochong.activity.PersonInfoActivity;
import com.zallevik.ebochong.activity.PushMessageActivity;
import com.zallevik.ebochong.activity.ShareActivity;
import com.zallevik.ebochong.activity.UserAssetsParkActivity;
import com.zallevik.ebochong.activity.UserAssetsPipeActivity;
import com.zallevik.ebochong.base.BaseFragment;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.AppUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ImageUtils;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ScreenUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Acts as its own JsonVolleyCallback, so each ApiClient request sent from here reports back to
 * onSuccess or onError with the request code it was sent with.
 */
public class PersonCenterFragment extends BaseFragment implements View.OnClickListener, JsonVolleyCallback {
    private View rootView;
    private RelativeLayout titleLayout;
    private TextView userGroupView;
    private TextView gradeText;
    private ImageView gradeIcon;
    /**
     * Created in bindClickListeners and shared by every entry that requires a logged-in account.
     */
    private ItemClickListener clickListener;
    /**
     * Passed to AppUtils.downloadHeadImage so the downloaded avatar can be delivered back to this
     * fragment as a message.
     */
    FragmentHandler avatarHandler = new FragmentHandler(this);
    /**
     * Registered on the host activity in onCreateView and unregistered from it in onDestroyView.
     */
    private MainResumeReceiver receiver;

    /**
     * Re-applies the main status bar colour when the host broadcasts "main_onresume", but only
     * while this fragment is not hidden, so a hidden tab does not override the colour of the tab
     * being shown.
     */
    private class MainResumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("main_onresume".equals(intent.getAction())) {
                if (!PersonCenterFragment.this.isHidden()) {
                    StatusBarCompat.setStatusBarColor(PersonCenterFragment.this.getActivity(), ContextCompat.getColor(PersonCenterFragment.this.getActivity(), R.color.main_color), true);
                }
            }
        }
    }

    /**
     * Maps the level strings "1" through "10" to their drawables; any other value, including null
     * or an empty string, gives -1, which callers treat as no icon. For example, "3" gives
     * xinyongfen_v3 and "11" gives -1.
     */
    private int getCreditIconRes(String level) {
        if ("1".equals(level)) {
            return R.drawable.xinyongfen_v1;
        } else if ("2".equals(level)) {
            return R.drawable.xinyongfen_v2;
        } else if ("3".equals(level)) {
            return R.drawable.xinyongfen_v3;
        } else if ("4".equals(level)) {
            return R.drawable.xinyongfen_v4;
        } else if ("5".equals(level)) {
            return R.drawable.xinyongfen_v5;
        } else if ("6".equals(level)) {
            return R.drawable.xinyongfen_v6;
        } else if ("7".equals(level)) {
            return R.drawable.xinyongfen_v7;
        } else if ("8".equals(level)) {
            return R.drawable.xinyongfen_v8;
        } else if ("9".equals(level)) {
            return R.drawable.xinyongfen_v9;
        } else if ("10".equals(level)) {
            return R.drawable.xinyongfen_v10;
        } else {
            return -1;
        }
    }

    /**
     * Fills the logged-in block from values cached in "login_info". It relies on refreshLoginView
     * having already looked up userGroupView, gradeText and gradeIcon.
     */
    private void refreshUserInfo() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
        preferenceStore.getName();
        String userGroup = preferenceStore.getIdentityName();
        // A missing or empty identity hides the group label entirely rather than leaving a blank
        // label on screen.
        if (!TextUtils.isEmpty(userGroup)) {
            userGroupView.setVisibility(View.VISIBLE);
            userGroupView.setText(userGroup);
        } else {
            userGroupView.setVisibility(View.GONE);
            userGroupView.setText("");
        }

        // The icon is replaced only when the level maps to a known drawable; otherwise the
        // previous background stays.
        if (preferenceStore.getLevel() != null && this.getCreditIconRes(preferenceStore.getLevel()) != -1) {
            gradeIcon.setBackgroundResource(this.getCreditIconRes(preferenceStore.getLevel()));
        }
        // The nickname slot holds the grade name that onSuccess stores from the user's grade.
        gradeText.setText(preferenceStore.getNickName());

        String mobile = preferenceStore.getMobile();
        TextView phoneTextView = (TextView) rootView.findViewById(R.id.tv_mobile);
        phoneTextView.setText(mobile);
        CircleImageView headImage = (CircleImageView) rootView.findViewById(R.id.riv_head);
        // The default avatar is set first, so the view does not keep an earlier picture while the
        // cached file is checked or the download runs.
        headImage.setImageResource(R.drawable.center_head_default_t);
        // The cache file is imageDirPath + mobile + ".jpg", the same name onSuccess deletes on
        // code -2. If it loads, it is shown; otherwise the download result comes back through
        // avatarHandler.
        if (ImageUtils.loadBitmap(Constants.imageDirPath + preferenceStore.getMobile() + ".jpg") != null) {
            Bitmap headBitmap = ImageUtils.loadBitmap(Constants.imageDirPath + preferenceStore.getMobile() + ".jpg");
            headImage.setImageBitmap(headBitmap);
        } else {             //本地没有头像
            AppUtils.downloadHeadImage(getContext(), avatarHandler);
        }
    }

    /**
     * Declared static and holding the fragment only through a WeakReference, so a pending download
     * message does not keep the fragment alive. Messages that arrive after the fragment has been
     * collected are dropped.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<PersonCenterFragment> fragment;

        private FragmentHandler(PersonCenterFragment fragment) {
            this.fragment = new WeakReference<PersonCenterFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment.get() == null) {
                return;
            }
            // Only what == 1 is handled, and msg.obj is then cast to a Bitmap; other codes are
            // ignored.
            switch (msg.what) {
                case 1:
                    CircleImageView headImage = (CircleImageView) fragment.get().rootView.findViewById(R.id.riv_head);
                    headImage.setImageBitmap((Bitmap) msg.obj);
                    break;
            }
        }
    }

    /**
     * Sends request code 1, the only code onSuccess acts on, with no extra parameters.
     */
    private void requestUserInfo() {
        ApiClient.get(getActivity(), ApiUrls.userInfo, null, this, 1);
    }

    /**
     * Called from onCreateView, after a successful login (request 0) and after each successful
     * profile fetch, so it must be safe to run repeatedly.
     */
    public void refreshLoginView() {
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.title_line);
        // On API 21 and later, the title bar gets a top margin equal to the status bar height and
        // a height of px88, so it sits below a status bar drawn over the content. It uses
        // LinearLayout params, so it expects the title's parent to be a LinearLayout.
        if (Build.VERSION.SDK_INT >= 21) {  //Android 版本>=5.0
            int statusHeight = ScreenUtils.getStatusBarHeight(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.px88));
            params.setMargins(0, statusHeight, 0, 0);
            titleLayout.setLayoutParams(params);
        }

        // These views are looked up once and reused on later calls; refreshUserInfo needs all
        // three to be set.
        if(userGroupView == null) {
            userGroupView = (TextView) rootView.findViewById(R.id.tv_user_group);
        }
        if(gradeText == null){
            gradeText = (TextView) rootView.findViewById(R.id.tv_my_grades);
        }
        if(gradeIcon == null){
            gradeIcon = (ImageView) rootView.findViewById(R.id.iv_my_grade);
        }
        String account = PreferenceStore.getInstance("login_info").getAccount();
        // A non-empty stored account counts as logged in; the profile is then filled from the
        // cache, not from the network.
        if (!TextUtils.isEmpty(account)) {
            rootView.findViewById(R.id.rl_not_login).setVisibility(View.GONE);
            rootView.findViewById(R.id.relayout_edit).setVisibility(View.VISIBLE);
            refreshUserInfo();
        } else {
            rootView.findViewById(R.id.rl_not_login).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.relayout_edit).setVisibility(View.GONE);
        }
    }


    /**
     * 绑定点击事件
     */
    public void bindClickListeners() {
        // Entries given clickListener check login first. Feedback and about-us are given this
        // fragment instead, so they open without that check.
        this.clickListener = new ItemClickListener();
        rootView.findViewById(R.id.rl_not_login).setOnClickListener(this.clickListener);         //登录/注册
        rootView.findViewById(R.id.relayout_edit).setOnClickListener(this.clickListener);        //编辑个人信息

        rootView.findViewById(R.id.layout_my_balance).setOnClickListener(this.clickListener);    //我的余额
        rootView.findViewById(R.id.layout_my_order).setOnClickListener(this.clickListener);    //我的订单
        rootView.findViewById(R.id.layout_my_income).setOnClickListener(this.clickListener);    //我的收益

        rootView.findViewById(R.id.layout_my_car_info).setOnClickListener(this.clickListener);    //我的车辆
        rootView.findViewById(R.id.layout_electric_pipe_info).setOnClickListener(this.clickListener);    //电杆
        rootView.findViewById(R.id.layout_parking_info).setOnClickListener(this.clickListener);    //车位

        rootView.findViewById(R.id.layout_my_grades).setOnClickListener(this.clickListener);        //我的等级
        rootView.findViewById(R.id.layout_break_rules).setOnClickListener(this.clickListener);    //违章记录
        rootView.findViewById(R.id.layout_feedback).setOnClickListener(this);    //意见反馈
        rootView.findViewById(R.id.layout_about_ebochong).setOnClickListener(this);    //关于我们
        rootView.findViewById(R.id.iv_push_message).setOnClickListener(this.clickListener);    //消息
        rootView.findViewById(R.id.layout_coupon).setOnClickListener(this.clickListener);       //我的优惠券
        rootView.findViewById(R.id.layout_share_ebochong).setOnClickListener(this.clickListener);  //分享得补贴
        rootView.findViewById(R.id.ll_grade_introduce).setOnClickListener(this.clickListener);  //跳转到我的等级界面
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            refreshLoginView();
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // With request 1 and RESULT_OK, data is read directly, so the edit screen must return
            // an intent. A "name" of "logout" shows the login prompt, "info_change" re-reads the
            // cache, and any other value does nothing.
            String name = data.getStringExtra("name");
            if (TextUtils.equals(name, "logout")) {
                rootView.findViewById(R.id.rl_not_login).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.relayout_edit).setVisibility(View.GONE);
            } else if (TextUtils.equals(name, "info_change")) {
                refreshUserInfo();
            }

        }

    }

    /**
     * Each click first reads the stored account. With none, whichever entry was tapped opens
     * LoginActivity with request 0, so onActivityResult can refresh the view after login.
     */
    public class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PreferenceStore store = PreferenceStore.getInstance("login_info");
            String account = store.getAccount();
            if (TextUtils.isEmpty(account)) {      //未登陆
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivityForResult(intent, 0);
            } else {
                switch (v.getId()) {
                    // Started with request 1 so onActivityResult can react to a logout or an info
                    // change made on the edit screen.
                    case R.id.relayout_edit:                //编辑个人信息
                        Intent intent222 = new Intent(getContext(), PersonInfoActivity.class);
                        startActivityForResult(intent222, 1);
                        break;
                    //我的钱包
                    case R.id.layout_my_balance:         //我的余额
                        Intent intent333 = new Intent(getContext(), MyBalanceActivity.class);
                        startActivity(intent333);
                        break;
                    case R.id.layout_my_order:           //我的订单
                        Intent intent444 = new Intent(getContext(), OrderRecordActivity.class);
                        startActivity(intent444);
                        break;
                    case R.id.layout_my_income:          //我的收益
                        Intent intent111 = new Intent(getContext(), MyIncomeActivity.class);
                        startActivity(intent111);
                        break;
                    //我的资产
                    case R.id.layout_my_car_info:            //我的车辆
                        Intent intent666 = new Intent(getContext(), CarInfoActivity.class);
                        startActivity(intent666);
                        break;
                    case R.id.layout_electric_pipe_info:     //电杆
                        Intent intent777 = new Intent(getContext(), UserAssetsPipeActivity.class);
                        startActivity(intent777);
                        break;
                    case R.id.layout_parking_info:           //车位
                        Intent intent888 = new Intent(getContext(), UserAssetsParkActivity.class);
                        startActivity(intent888);
                        break;
                    //个人信息
                    case R.id.layout_my_grades:              //我的等级
                        startActivity(new Intent(getActivity(), MyGradeActivity.class));
                        break;
                    case R.id.layout_break_rules:            //违章记录
                        Intent intent010 = new Intent(getActivity(), BreakRulesRecordActivity.class);
                        startActivity(intent010);
                        break;
                    case R.id.iv_push_message:               //消息
                        Intent intent013 = new Intent(getContext(), PushMessageActivity.class);
                        startActivity(intent013);
                        break;
                    case R.id.layout_coupon:               //优惠券
                        Intent intent015 = new Intent(getContext(), MyCouponActivity.class);
                        startActivity(intent015);
                        break;
                    case R.id.layout_share_ebochong:          //分享得补贴
                        startActivity(new Intent(getActivity(), ShareActivity.class));
                        break;
                    // Opens the same screen as layout_my_grades; since it is the last case, the
                    // missing break has no effect.
                    case R.id.ll_grade_introduce:        //跳转到我的等级界面
                        startActivity(new Intent(getActivity(), MyGradeActivity.class));
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_feedback:             //意见反馈
                Intent intent11 = new Intent(getContext(), FeedBackActivity.class);
                startActivity(intent11);
                break;
            case R.id.layout_about_ebochong:       //关于我们
                Intent intent12 = new Intent(getContext(), AboutUsActivity.class);
                startActivity(intent12);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: rootView must exist before refreshLoginView and bindClickListeners
        // look up views in it. The receiver is registered last.
        rootView = inflater.inflate(R.layout.personal_center_fragment, container, false);
        StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.main_color), true);
        refreshLoginView();
        bindClickListeners();
        receiver = new MainResumeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("main_onresume");
        getActivity().registerReceiver(receiver, filter);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the same activity the receiver was registered on in onCreateView.
        if (receiver != null){
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            PersonCenterFragment.this.onStop();
        } else {
            PersonCenterFragment.this.onResume();
        }
    }

    @Override
    public void onResume() {
        // The profile is requested on every resume, including one forwarded from onHiddenChanged;
        // the view updates later when onSuccess runs.
        requestUserInfo();
        super.onResume();
        StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.main_color), true);
    }

    @Override
    public void onSuccess(JSONObject object, int requestCode) {
        if (object == null) {
            return;
        }
        try {
            int code = object.getInt(Constants.codeKey);
            PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
            if (code == 1) {
                if (requestCode == 1) {
                    UserInfo user = JsonUtils.parseObject(object, UserInfo.class);
                    preferenceStore.setName(user.getRealName());
                    preferenceStore.setGender(user.getGender());
                    preferenceStore.setMobile(user.getMobile());
                    preferenceStore.setIdentityCard(user.getIdentityCard());
                    preferenceStore.setAlipay(user.getAlipay());
                    preferenceStore.setIdentityName(user.getIdentity());
                    /**
                     *  设置等级
                     */
                    preferenceStore.setLevel(NumberUtils.emptyIfNull(user.getUserGrade().getLevel()));
                    preferenceStore.setNickName(NumberUtils.emptyIfNull(user.getUserGrade().getName()));
                    refreshLoginView();
                }
            } else if (code == -2) {   //重新登录
                // The avatar file is named from the stored mobile, so it is deleted before the
                // store is cleared.
                ImageUtils.deleteFile(Constants.imageDirPath, preferenceStore.getMobile() + ".jpg");
                preferenceStore.clearKeepingMobile();
                rootView.findViewById(R.id.rl_not_login).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.relayout_edit).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {

    }

}
