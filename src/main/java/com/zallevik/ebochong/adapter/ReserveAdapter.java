/*
 * Shows reservation-duration options as "N分钟" labels and highlights the item at selectedPosition.
 * Item 0 is highlighted at first; setSelectedPosition only stores the index, so the caller must
 * call notifyDataSetChanged for the highlight to move.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.ReserveBean;
import com.zallevik.ebochong.R;

import java.util.ArrayList;

/**
 *  预约时长的适配器
 */
public class ReserveAdapter extends BaseAdapter {

    private ArrayList<ReserveBean> reserves;
    /**
     * Defaults to 0, so the first option is highlighted before any selection is made.
     */
    private int selectedPosition=0;
    private Context context;
    public ReserveAdapter(ArrayList<ReserveBean> data,Context mcontext){
        this.reserves=data;
        this.context=mcontext;
    }

    /**
     * Only stores the index without redrawing, so the highlight changes on the next getView pass.
     */
    public void setSelectedPosition(int position) {
        selectedPosition=position;
    }

    @Override
    public int getCount() {
        return reserves.size();
    }

    @Override
    public Object getItem(int position) {
        return reserves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ReserveViewHolder holder;
        if (convertView==null){
            // 不存在相对应的缓存
            holder = new ReserveViewHolder();
            // 通过LayoutInflater 实例化布局，xml-->java 对象
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reserve, parent, false);
            // 设置holder 为 转化后view 的 traget
            convertView.setTag(holder);
            // 与每个成员属性建立关联
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            
        }else {
            holder = (ReserveViewHolder) convertView.getTag();
        }
        Resources resources = context.getResources();
        ColorStateList white = resources.getColorStateList(R.color.white);
        // Both branches set the background and the text color, so a recycled row never keeps
        // another row's highlighted look.
        if (selectedPosition==position){
            holder.tvTime.setBackgroundResource(R.drawable.btn_dialog_reserve);
            if (white!=null){
                holder.tvTime.setTextColor(white);
            }
        }else {
            holder.tvTime.setBackgroundResource(R.drawable.gay_white_corner_round);
            ColorStateList gay = resources.getColorStateList(R.color.gay_6B6B6B);
            if (gay!=null){
                holder.tvTime.setTextColor(gay);
            }

        }
        // A reserve time of 15 shows as "15分钟".
        holder.tvTime.setText(reserves.get(position).getReserveTime()+"分钟");
        return convertView;
    }

    class ReserveViewHolder{
        TextView tvTime;
    }
}
