/*
 * Shows a list of strings as tappable rows for a bottom dialog. When a non-empty labels map is
 * given, each item is used as a key and its mapped label is shown instead. Taps report the row
 * position to the BottomDialogItemClickListener, so callers look the value up in their own items
 * list.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevik.ebochong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BottomDialogAdapter extends RecyclerView.Adapter<BottomDialogAdapter.ItemHolder> {
	
	private BottomDialogItemClickListener itemClickListener;
	private Context context;
	private List<String> items = new ArrayList<String>();
	private HashMap<String, String> labels;
	
	public BottomDialogAdapter(Context context, List<String> items){
		this.context = context;
		// The passed list replaces the field's initial empty list, so the adapter shows the
		// caller's list and not a copy of it.
		this.items = items;
	}
	
	public BottomDialogAdapter(Context context, List<String> items, HashMap<String, String> labels){
		this.context = context;
		this.items = items;
		this.labels = labels;
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	public void setOnItemClickListener(BottomDialogItemClickListener listener){
		itemClickListener = listener;
	}
	
	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.item_bottom_dialog, parent, false);

		ItemHolder holder = new ItemHolder(view);
		return holder;
	}
	
	@Override
	public void onBindViewHolder(ItemHolder holder, final int position) {
		// A null or empty labels map shows the raw items. A non-empty map is used for every row,
		// so an item without a key gets whatever the map returns for it.
		if(labels!=null && labels.size()>0)
			holder.textView.setText(labels.get(items.get(position)));
		else
			holder.textView.setText(items.get(position));
	}
	
	public class ItemHolder extends RecyclerView.ViewHolder{
		public TextView textView;
		public ItemHolder(View itemView) {
			super(itemView);
			
			textView = (TextView) itemView.findViewById(R.id.tv_string);
			// The whole row is the click target. Without a listener, taps are ignored.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(v, getAdapterPosition());
					}
				}
			});
		}
	}
	
	public interface BottomDialogItemClickListener{
		public void onItemClick(View view, int position);
	}

}
