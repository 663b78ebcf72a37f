/*
 * Builds the service tab from five text entries. Their labels are set in code, each uses this
 * fragment as its click listener, and each opens one activity. The status bar is set to white with
 * light-bar styling when the view is created and again whenever the tab is shown. Only the
 * property entry checks login state; without a login it opens the login screen instead.
 */
package com.zallevik.ebochong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.activity.BusinessPromotionActivity;
import com.zallevik.ebochong.activity.FindDetailActivity;
import com.zallevik.ebochong.activity.LoginActivity;
import com.zallevik.ebochong.activity.PropertyActivity;
import com.zallevik.ebochong.activity.SelectIndexPointActivity;
import com.zallevik.ebochong.activity.TextActivity;
import com.zallevik.ebochong.base.BaseFragment;
import com.zallevik.ebochong.utils.CommonUtils;

/**
 * 服务 tab. Entries to the service screens no other screen opens: the community property services
 * (which lead on to community search, repairs and posts), nearby business promotions, the find
 * detail, the message list and the favourite points (site search with the home and company sites).
 * The property services need a login, because they read the user's community.
 */
public class ServiceFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Kept so initViews can look up the entries after inflation.
     */
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_service, container, false);
        // The third argument true asks the library for a light status bar, matching the white
        // colour.
        StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.white), true);
        // Must follow the inflate above, since it finds views inside rootView.
        initViews();
        return rootView;
    }

    /**
     * Labels set here replace whatever the layout holds; an entry added to the layout needs both a
     * listener here and a case in onClick.
     */
    private void initViews() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("服务");
        TextView propertyEntry = (TextView) rootView.findViewById(R.id.tv_property);
        propertyEntry.setText(getString(R.string.property_activities));
        propertyEntry.setOnClickListener(this);
        TextView promotionEntry = (TextView) rootView.findViewById(R.id.tv_business_promotion);
        promotionEntry.setText(getString(R.string.title_business_promotion));
        promotionEntry.setOnClickListener(this);
        TextView findEntry = (TextView) rootView.findViewById(R.id.tv_find);
        findEntry.setText("发现");
        findEntry.setOnClickListener(this);
        TextView messageEntry = (TextView) rootView.findViewById(R.id.tv_message_list);
        messageEntry.setText("消息列表");
        messageEntry.setOnClickListener(this);
        TextView indexPointEntry = (TextView) rootView.findViewById(R.id.tv_index_point);
        indexPointEntry.setText("常用地点");
        indexPointEntry.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tab fragments share the activity's status bar, so it is set again when this one shows.
        if (!hidden) {
            StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.white), true);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; an id with no case does nothing.
        switch (v.getId()) {
            case R.id.tv_property:
                // The check runs on each click, so logging in elsewhere takes effect without
                // rebuilding the tab.
                if (CommonUtils.isLoggedIn(getActivity())) {
                    startActivity(new Intent(getActivity(), PropertyActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.tv_business_promotion:
                startActivity(new Intent(getActivity(), BusinessPromotionActivity.class));
                break;
            case R.id.tv_find:
                Intent intent = new Intent(getActivity(), FindDetailActivity.class);
                // FindDetailActivity gets position 0, the only value this entry passes.
                intent.putExtra("position", 0);
                startActivity(intent);
                break;
            case R.id.tv_message_list:
                startActivity(new Intent(getActivity(), TextActivity.class));
                break;
            case R.id.tv_index_point:
                startActivity(new Intent(getActivity(), SelectIndexPointActivity.class));
                break;
        }
    }
}
