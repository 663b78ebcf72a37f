/*
 * Lists BreakRuleEntity records showing plate, time, a handled or pending state, and a fine
 * summary. onBindViewHolder fills each row from the entity at that position. A tap on any row
 * passes its position to the BreakRuleItemClickListener.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.BreakRuleEntity;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class BreakRulesListAdapter extends RecyclerView.Adapter<BreakRulesListAdapter.SiteHolder> {
	
	private BreakRuleItemClickListener itemClickListener;
	private Context context;
	private List<BreakRuleEntity> records = new ArrayList<BreakRuleEntity>();
	
	public BreakRulesListAdapter(Context context, List<BreakRuleEntity> records){
		// The caller's list replaces the field's initial empty list. getItemCount reads it
		// directly, so it must not be null.
		this.records = records;
		this.context = context;
	}
	
	@Override
	public int getItemCount() {
		return records.size();
	}
	public void setOnItemClickListener(BreakRuleItemClickListener listener){
		itemClickListener = listener;
	}
	
	@Override
	public SiteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.item_breakrule_record_list, parent, false);

		SiteHolder holder = new SiteHolder(view);
		return holder;
	}
	
	@Override
	public void onBindViewHolder(SiteHolder holder, final int position) {
		// Any exception thrown while binding is caught and ignored. Fields already set keep their
		// new values, and the rest keep what the recycled holder last showed.
		try{
			BreakRuleEntity entity = records.get(position);
			holder.plateText.setText(entity.getPlateNo());
			holder.dateText.setText(DateUtil.formatDateTime(entity.getTime()));
			// isDone picks one of two fixed labels. Pending records also get the text_ff9640
			// colour, and handled ones get text_333333.
			holder.stateText.setText(entity.isDone()?"已处理":"待处理");
			if(!entity.isDone()){
				holder.stateText.setTextColor(ContextCompat.getColor(context, R.color.text_ff9640));
			} else {
				holder.stateText.setTextColor(ContextCompat.getColor(context, R.color.text_333333));
			}
			String content;
			// With no fine, the content is just "0" and the points are left out. Otherwise the
			// fine is formatted by NumberUtils.formatScaled with scale 0, followed by the points.
			if(entity.getMulct()==null){
				content = "0";
			} else {
				content = NumberUtils.formatScaled(entity.getMulct(), 0)+"元,扣"+entity.getPoints()+"分";
			}
			holder.resultText.setText("罚款"+content);
		} catch(Exception e){
		}
	}
	
	public class SiteHolder extends RecyclerView.ViewHolder{
		public TextView plateText;
		public TextView stateText;
		public TextView dateText;
		public TextView resultText;
		
		public SiteHolder(View itemView) {
			super(itemView);
			
			plateText = (TextView) itemView.findViewById(R.id.tv_car_num);
			stateText = (TextView) itemView.findViewById(R.id.tv_dispose_state);
			dateText = (TextView) itemView.findViewById(R.id.tv_deal_date);
			resultText = (TextView) itemView.findViewById(R.id.tv_dispose_result);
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
	
	public interface BreakRuleItemClickListener{
		public void onItemClick(View view, int position);
	}

}
