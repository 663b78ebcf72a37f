/*
 * Lists the charging piles of one site. Each row shows the pile code, a lock icon with a divider
 * for private piles, and reserve and charge buttons. The adapter's data is whatever
 * SerializeUtils.deepCopy returns for the caller's list. Every bind reads the site's reserve flag
 * to show or hide the reserve button. Button taps hand the row's EqpInfoDataBean to the listener
 * from setOnEqpActionListener and are ignored while no listener is set.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.EqpInfoDataBean;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.SerializeUtils;

import java.util.List;

public class EqpChargeAdapter extends BaseAdapter {
    private List<EqpInfoDataBean> eqpList;
    private Context context;
    private Site site;
    private OnEqpActionListener listener;

    public EqpChargeAdapter(List<EqpInfoDataBean> eqpList, Context context, Site site) {
        // The result of deepCopy serves every later count, item and row lookup. Any exception it
        // throws is caught here and not rethrown.
        try {
            this.eqpList = SerializeUtils.deepCopy(eqpList);
        } catch (Exception e) {
        }
        this.site = site;
        this.context = context;
    }


    @Override
    public int getCount() {
        return eqpList.size();
    }

    @Override
    public Object getItem(int position) {
        return eqpList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final EqpViewHolder viewHolder;
        //如果convertView为空，加载布局，获取控件
        if (convertView == null) {
            viewHolder = new EqpViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_charge, parent, false);
            viewHolder.epqTypeText = (TextView) view.findViewById(R.id.tv_epq_type);
            viewHolder.reserveButton = (Button) view.findViewById(R.id.btn_yy);
            viewHolder.chargeButton = (Button) view.findViewById(R.id.btn_cd);
            viewHolder.lockIcon = (ImageView) view.findViewById(R.id.iv_flag_lock);
            viewHolder.line = view.findViewById(R.id.v_line);
            view.setTag(viewHolder);
        } else {
            //convertView不为空，复用convertView
            view = convertView;
            viewHolder = (EqpViewHolder) view.getTag();
        }
        viewHolder.epqTypeText.setText(eqpList.get(position).getEqpPileCode());
        // Only the exact string "Y" marks a private pile; null, "y" or any other value hides the
        // lock and divider. Both branches set visibility because a reused row may still show the
        // previous pile's state.
        if ("Y".equals(eqpList.get(position).getPrivatePile())){
            viewHolder.line.setVisibility(View.VISIBLE);
            viewHolder.lockIcon.setVisibility(View.VISIBLE);
        }else {
            viewHolder.line.setVisibility(View.GONE);
            viewHolder.lockIcon.setVisibility(View.GONE);
        }
        // The reserve button follows the site, not the pile, so every row shows it or hides it
        // together.
        viewHolder.reserveButton.setVisibility(site.getReserve()?View.VISIBLE:View.GONE);
        // Handlers are rebound on each bind so that each one looks up the item at this row's own
        // position. The null check lets taps pass silently until setOnEqpActionListener has been
        // called.
        viewHolder.reserveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener!=null){
                            listener.onReserveClick(eqpList.get(position));
                        }
                    }
                }
        );
        viewHolder.chargeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener!=null){
                            listener.onChargeClick(eqpList.get(position));
                        }
                    }
                }
        );
        return view;
    }

    /**
     * Keeps the row's child views in the tag so that reused rows skip the findViewById lookups.
     */
    class EqpViewHolder {
        TextView epqTypeText;
        Button reserveButton;
        Button chargeButton;
        ImageView lockIcon;
        View line;
    }

    public void setOnEqpActionListener(OnEqpActionListener listener){
        this.listener = listener;
    }

    public interface OnEqpActionListener{
        void onReserveClick(EqpInfoDataBean eqp);
        void onChargeClick(EqpInfoDataBean eqp);
    }
}
