/*
 * Lists the coupons passed in through the fragment arguments and forwards taps on usable coupons
 * to the hosting activity through CouponCallback. An empty or null list shows an empty-state
 * layout instead of the RecyclerView.
 */
package com.zallevik.ebochong.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zallevik.ebochong.Bean.Coupon;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.activity.SelectCouponActivity;
import com.zallevik.ebochong.adapter.MyCouponAdapter;
import com.zallevik.ebochong.base.BaseFragment;

import java.util.ArrayList;

public class CouponListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ArrayList<Coupon> coupons = new ArrayList<>();
    private View rootView;
    /**
     * Remains null unless the host is SelectCouponActivity.
     */
    private CouponCallback selectListener;
    private LinearLayout bodyLayout;


    public void setupRecyclerView() {
        bodyLayout = (LinearLayout) rootView.findViewById(R.id.layout_body);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_coupon_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // coupons can be null if the arguments held a null list.
        if (coupons != null && coupons.size() != 0) {
            MyCouponAdapter adapter = new MyCouponAdapter(getContext(), coupons);
            // Set CustomClickListener
            adapter.setOnItemClickListener(new MyCouponAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Only coupons whose effect equals 1 are forwarded; taps on any other coupon
                    // are ignored.
                    if (coupons.get(position).getEffect()==1){
                        selectListener.onCouponSelected(coupons.get(position));
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.coupon_list_empty,null);
            setSearchEmptyView(emptyView);
            showSearchEmptyView(bodyLayout);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SelectCouponActivity) {
            // The cast throws ClassCastException if that activity does not implement
            // CouponCallback.
            selectListener = (CouponCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast; this replaces the default empty list whenever arguments exist.
            coupons = (ArrayList<Coupon>) getArguments().getSerializable(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_coupon_list, container, false);
        }
        setupRecyclerView();
        return rootView;
    }


    private static final String ARG_PARAM2 = "param2";

    /**
     * The list is stored under ARG_PARAM2 so that onCreate can read it back after recreation.
     */
    public static CouponListFragment newInstance(ArrayList<Coupon> coupons) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM2, coupons);
        fragment.setArguments(args);
        return fragment;
    }
}
