/*
 * Base fragment that keeps its hidden or shown state across recreation and swaps a search-empty
 * placeholder in for a content container. onSaveInstanceState records isHidden() under a fixed
 * key, and onCreate re-applies that flag with a hide or show transaction. showSearchEmptyView
 * inflates the placeholder once, inserts it before the container in the container's parent and
 * hides the container. hideStatusViews detaches any cached placeholder and shows the container
 * again.
 */
package com.zallevik.ebochong.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallevik.ebochong.R;

/**
 * 各个fragment的基类
 */
public abstract class BaseFragment extends Fragment {
    //网络异常控件
    private View loadFailView;

    //列表为空控件
    private View emptyView;

    //搜索结果为空控件
    private View searchEmptyView;

    /**
     * Takes effect only before the first showSearchEmptyView, which inflates the default layout
     * only while this field is null.
     */
    public void setSearchEmptyView(View searchEmptyView) {
        this.searchEmptyView = searchEmptyView;
    }

    //显示搜索结果为空控件
    public void showSearchEmptyView(ViewGroup parent) {
        if (searchEmptyView == null) {
            // getContext() is non-null only while the fragment is attached, so call this between
            // attach and detach.
            searchEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.search_empty_page, parent, false);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            searchEmptyView.setLayoutParams(lp);
        }

        // With no parent, or a parent outside any hierarchy, the view is only inflated. Showing it
        // again before hideStatusViews would add a view that already has a parent, which throws.
        if (parent != null && parent.getParent() != null) {
            ViewGroup grandParent = (ViewGroup) parent.getParent();
            grandParent.addView(searchEmptyView, grandParent.indexOfChild(parent));
            parent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // The bundle is null on first creation, so the saved visibility is re-applied only when
        // the fragment is being recreated.
        if (saveInstanceState != null) {
            // This key must match the one written in onSaveInstanceState.
            boolean isSupportHidden = saveInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }


            // commit() schedules the transaction instead of running it at once, so the hide or
            // show takes effect after onCreate returns.
            ft.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
    }

    //隐藏加载页面
    public void hideStatusViews(ViewGroup parent) {
        if (loadFailView != null) {
            if (loadFailView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) loadFailView.getParent();
                viewGroup.removeView(loadFailView);
            }
        }

        if (emptyView != null) {
            if (emptyView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) emptyView.getParent();
                viewGroup.removeView(emptyView);
            }
        }

        if (searchEmptyView != null) {
            if (searchEmptyView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) searchEmptyView.getParent();
                viewGroup.removeView(searchEmptyView);
            }
        }
        //显示主页面
        parent.setVisibility(View.VISIBLE);
    }
}
