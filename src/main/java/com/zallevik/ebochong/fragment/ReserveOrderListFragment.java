/*
 * Inflates the shared order list layout and shows it without loading or binding any data.
 */
package com.zallevik.ebochong.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallevik.ebochong.R;

public class ReserveOrderListFragment extends Fragment {
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new view is inflated on each call, since no view or state is kept between calls.
        rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
        return rootView;
    }
}
