package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.TabOrderRecordAdapter;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.fragment.IndexCallback;
import com.zallevik.ebochong.fragment.LongRentCarOrderListFragment;
import com.zallevik.ebochong.fragment.OrderListFragment;
import com.zallevik.ebochong.fragment.RentCarOrderListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 * The order lists as tabs: rental orders (0), charging / parking / reservation / monthly orders (1)
 * and long-rent orders (2). The lists ask for a tab through IndexCallback after an order changed.
 */
public class OrderRecordActivity extends BaseActivity implements IndexCallback {

    private ViewPager viewPager;
    private String[] tabTitles = new String[]{"租车订单", "充电停车订单", "长租订单"};
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_record);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.order_record));
        setupTabs();
        findViewById(R.id.iv_search).setOnClickListener(this);
    }

    /**
     * The charging list gets no order type, so it lists every type the server has for the user.
     */
    public void setupTabs() {
        fragments.add(new RentCarOrderListFragment());
        fragments.add(OrderListFragment.newInstance(null));
        fragments.add(new LongRentCarOrderListFragment());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabOrderRecordAdapter adapter = new TabOrderRecordAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(tabTitles[i]);
            }
        }
    }

    @Override
    public void onIndexSelected(int index) {
        viewPager.setCurrentItem(index);
    }

    /** The search icon opens the charging / parking orders searchable by site name. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_search) {
            startActivity(new Intent(this, MyOrderActivity.class));
        }
    }
}
