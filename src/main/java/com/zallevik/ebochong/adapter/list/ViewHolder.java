/*
 * Holds one inflated row view, stored as that view's own tag, and caches child views by id so
 * repeated lookups skip findViewById. get reuses the holder of a recycled row or inflates a new
 * one.
 */
package com.zallevik.ebochong.adapter.list;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

	private final SparseArray<View> views;
	private View convertView;
	private ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		this.views = new SparseArray<View>();
		convertView = LayoutInflater.from(context).inflate(layoutId, parent,false);
		convertView.setTag(this);
	}

	/**
	 * 拿到一个ViewHolder对象
	 */
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		// Relies on every recycled row having been built by this class, since its tag is cast
		// straight back to ViewHolder.
		return (ViewHolder) convertView.getTag();
	}

	/**
	 * 通过viewId获取控件
	 */
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}
	public View getConvertView() {
		return convertView;
	}

}
