/*
 * Base list adapter over a List of items with one tracked selected position. getView gets a
 * recycled or freshly inflated ViewHolder for the layout and passes it, with the item and
 * position, to the subclass's convert, which can check isSelected to style the chosen row.
 */
package com.zallevik.ebochong.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter{

	/**
	 * 记录选中项的位置
	 */
	public int selectedPosition = -1;
	protected Context context;
	protected List<T> items;
	protected final int layoutId;

	public CommonAdapter(Context context, List<T> items, int layoutId) {
		this.context = context;
		LayoutInflater.from(this.context);
		this.items = items;
		this.layoutId = layoutId;
	}

	public abstract void convert(ViewHolder holder, T item, int position);//适配器的数据设置

	/**
	 * 设置选中的position,并通知列表刷新
	 */
	public void setSelectedPosition(int pos) {
		// Redraws only on a real change: calling with 3 twice refreshes the list once.
		if (pos != selectedPosition) {
			selectedPosition = pos;
			notifyDataSetChanged();
		}
	}
	/**
	 * Matches no row while selectedPosition keeps its initial -1, so nothing starts out selected.
	 */
	public boolean isSelected(int poi){
		return selectedPosition == poi;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = getViewHolder(position, convertView, parent);
		convert(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void setData(List<T> items) {
		// Does not refresh by itself; call notifyDataSetChanged afterwards to redraw.
		this.items = items;
	}

	private ViewHolder getViewHolder(int position, View convertView,
									 ViewGroup parent) {
		return ViewHolder.get(context, convertView, parent, layoutId, position);
	}


}
