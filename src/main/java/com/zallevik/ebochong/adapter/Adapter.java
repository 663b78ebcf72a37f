/*
 * Shows each CarInfo in carInfos as a row with its plate, a default-car label and edit controls,
 * and adds either an empty-state row or footer rows that open CarDetailActivity. getItemViewType
 * picks car rows (0), footer rows (1) or the empty row (2), and onCreateViewHolder inflates the
 * matching layout. The delete, modify and set-default controls pass the adapter position to the
 * hosting CarInfoActivity. A tap on the whole row goes to the OnItemClickListener instead. The
 * public editMode field is read on every bind and decides whether each row's edit controls slide
 * in or out.
 */
package com.zallevik.ebochong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.CarInfo;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.activity.CarDetailActivity;
import com.zallevik.ebochong.activity.CarInfoActivity;
import com.zallevik.ebochong.utils.PreferenceStore;

import java.util.List;

/**
 * Lists CarInfo rows. When extraCount is above 0 it adds that many footer rows, or shows the
 * empty-state row when there are no cars. The constructor sets the context that inflates the rows
 * and the carInfos that getItemCount counts.
 */
public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Set to 1 to show the edit layout on every car row; any other value means normal mode. A new
	 * value shows only when rows are bound again.
	 */
	public int editMode;
	private OnItemClickListener itemClickListener;
	private Context context;
	
	private List<CarInfo> carInfos;
	/**
	 * Number of rows added after the car rows. Nothing in this class assigns it, so it stays 0
	 * unless it is changed here.
	 */
	private int extraCount;

	public Adapter(Context context, List<CarInfo> carInfos) {
		this.context = context;
		this.carInfos = carInfos;
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	/**
	 * With 3 cars and extraCount 1, positions 0 to 2 return 0 and position 3 returns 1. With no
	 * cars, every position returns 2, so each added row becomes an empty-state row.
	 */
	@Override
	public int getItemViewType(int position) {
		if(carInfos==null || carInfos.size()==0)
			return 2;
		if(extraCount==0)
			return 0;
		if(position < getDataSize())
			return 0;
		else
			return 1; // footer
	}
	@Override
	public int getItemCount() {
		// getDataSize calls carInfos.size(), so carInfos must not be null here, even though
		// getItemViewType accepts null.
		return getDataSize() + extraCount;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Footer and empty holders have no per-row data, so only car rows are bound.
		if(holder instanceof MyViewHolder){
			MyViewHolder viewHolder = (MyViewHolder) holder;
			viewHolder.plateText.setText(carInfos.get(position).getCarNum());
			if(carInfos.get(position).isDefault()){
				viewHolder.defaultText.setText(context.getString(R.string.default_car));
				// Each bind of the default car writes its plate number to the "login_info"
				// PreferenceStore. The stored plate follows whichever car is marked default.
				PreferenceStore.getInstance("login_info").setPlateNo(carInfos.get(position).getCarNum());
			} else {
				viewHolder.defaultText.setText("");
			}
			if(editMode==1){
				// The visibility check starts the slide only when the state actually changes.
				// Without it, every rebind during scrolling would play the animation again.
				if(viewHolder.editLayout.getVisibility()!=View.VISIBLE){
					slideIn(viewHolder.editLayout);
					viewHolder.editLayout.setVisibility(View.VISIBLE);
				}
				// In edit mode, set-default is hidden on every row. Outside edit mode, only the
				// car that is already default hides it.
				viewHolder.setDefaultButton.setVisibility(View.INVISIBLE);
			} else {
				if(viewHolder.editLayout.getVisibility()!=View.INVISIBLE){
					slideOut(viewHolder.editLayout);
					viewHolder.editLayout.setVisibility(View.INVISIBLE);
				}
				if(carInfos.get(position).isDefault()){
					viewHolder.setDefaultButton.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.setDefaultButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		if(viewType==2){
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View view = layoutInflater.inflate(R.layout.item_carinfo_list_empty, parent, false);			
			return new EmptyViewHolder(view);
		} else if(viewType==1){
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View view = layoutInflater.inflate(R.layout.item_carinfo_list_footer, parent, false);			
			return new BottomViewHolder(view);
		} else if(viewType==0){
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View view = layoutInflater.inflate(R.layout.item_car_list_info, parent, false);			
			
			MyViewHolder holder = new MyViewHolder(view);
			return holder;
		}
		// getItemViewType only returns 0, 1 or 2, so this null is reached only for some other view
		// type.
		return null;
	}
	
	private void slideIn(View view){
		// Slides the view in from 500 pixels to the right to its place over 500 ms. Because
		// fillAfter is false, the view is drawn at its layout position once the animation ends.
		TranslateAnimation animation = new TranslateAnimation(500, 0, 0, 0);
		animation .setDuration(500);  
		animation .setFillAfter(false);
		view.startAnimation(animation);
	}
	public int getDataSize(){
		return carInfos.size();
	}
	private void slideOut(View view){
		// Mirror of slideIn: moves the view from its place to 500 pixels right over 500 ms.
		// onBindViewHolder sets the view INVISIBLE straight after starting it.
		TranslateAnimation animation = new TranslateAnimation(0, 500, 0, 0);
		animation .setDuration(500);  
		animation .setFillAfter(false);
		view.startAnimation(animation);
	}
	
	
	
	public class BottomViewHolder extends RecyclerView.ViewHolder{
		public Button addButton;
		
		public BottomViewHolder(View itemView) {
			super(itemView);
			
			addButton = (Button) itemView.findViewById(R.id.btn_add);
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "position" extra is the string "0", not an int. Request code 1 sends the
					// result to the hosting activity's onActivityResult. When the context is not
					// an Activity, the tap does nothing.
					Intent intent = new Intent(context, CarDetailActivity.class);
					intent.putExtra("position", "0");
					if(context instanceof Activity)
						((Activity)context).startActivityForResult(intent, 1);
				}
			});
		}
	}
	
	public class EmptyViewHolder extends RecyclerView.ViewHolder{
		public Button addButton;
		
		public EmptyViewHolder(View itemView) {
			super(itemView);
			
			addButton = (Button) itemView.findViewById(R.id.btn_add);
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Works the same as the footer's add button, so adding from the empty state
					// and from the footer use the same request.
					Intent intent = new Intent(context, CarDetailActivity.class);
					intent.putExtra("position", "0");
					if(context instanceof Activity)
						((Activity)context).startActivityForResult(intent, 1);
				}
			});
		}
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		
		public TextView plateText;
		public TextView defaultText;
		public TextView modifyText;
		public TextView deleteText;
		public TextView setDefaultButton;
		public LinearLayout editLayout;

		public MyViewHolder(View view) {
			super(view);
			plateText = (TextView) view.findViewById(R.id.tv_license_plate);
			defaultText = (TextView) view.findViewById(R.id.tv_default);
			setDefaultButton = (TextView) view.findViewById(R.id.tv_set_default_car);
			editLayout = (LinearLayout) view.findViewById(R.id.layout_edit);
			deleteText = (TextView) view.findViewById(R.id.tv_del);
			modifyText = (TextView) view.findViewById(R.id.tv_modify);
			
			setDefaultButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check only tests for an Activity, and the cast then needs that Activity
					// to be a CarInfoActivity. getAdapterPosition gives -1 (NO_POSITION) while the
					// row is being removed, and that value is passed on unchanged.
					if(context instanceof Activity)
						((CarInfoActivity)context).setDefaultCar(getAdapterPosition());
				}
			});
			deleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(context instanceof Activity)
						((CarInfoActivity)context).confirmDelete(getAdapterPosition());
				}
			});
			modifyText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(context instanceof Activity)
						((CarInfoActivity)context).openCarDetail(getAdapterPosition());
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener set, row taps are ignored, while the three edit controls
					// above still work.
					if (itemClickListener != null) {
						itemClickListener.onItemClick(v, getAdapterPosition());
					}
				}
			});
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
}
