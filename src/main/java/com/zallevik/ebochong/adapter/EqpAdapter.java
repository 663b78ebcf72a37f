/*
 * Shows one row per charging equipment entry, with a type label, reserve and start buttons, a lock
 * icon and private-pile markers. getView reuses rows through EqpViewHolder, wires both buttons to
 * the registered EqpActionListener, and turns the entry's numeric device type into a visibility
 * combination that applyPileState applies. The Site given at construction decides whether any row
 * may show its reserve button, while private markers depend on each entry's own flag. setListener
 * can be called at any time, because the click handlers read the listener field when clicked
 * rather than when bound.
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

public class EqpAdapter extends BaseAdapter {

    /**
     * Rows are drawn from this list, which holds whatever the constructor's copy call returned.
     */
    private List<EqpInfoDataBean> items;

    private EqpActionListener listener;

    private Context context;

    private Site site;

    public EqpAdapter(List<EqpInfoDataBean> items, Context context, Site site) {
        try {
            // The adapter keeps the list returned by SerializeUtils.deepCopy, not the caller's
            // list reference.
            this.items = SerializeUtils.deepCopy(items);
        } catch (Exception e) {
        }
        this.site = site;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Item ids are just positions, so an id changes whenever an entry moves in the list.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EqpViewHolder holder = null;
        // View lookups run once per inflated row and are cached in the holder; a recycled row only
        // has its contents rebound.
        if (convertView == null) {
            holder = new EqpViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_park, parent, false);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_epq_type);
            holder.reserveButton = (Button) convertView.findViewById(R.id.btn_yy);
            holder.startButton = (Button) convertView.findViewById(R.id.btn_ks);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.iv_flag_lock);
            holder.privateIcon = (ImageView) convertView.findViewById(R.id.iv_flag_private);
            convertView.findViewById(R.id.v_line);
            holder.privateLine = convertView.findViewById(R.id.v_line_private);
            convertView.setTag(holder);
        } else {
            holder = (EqpViewHolder) convertView.getTag();
        }
        holder.typeText.setText(items.get(position).getEqpLockCode());
        // Handlers are reassigned on every bind so that a recycled row reports the entry at its
        // current position, not the one it was first built for; with no listener set, clicks do
        // nothing.
        holder.reserveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReserveClick(items.get(position));
                }
            }
        });
        holder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStartClick(items.get(position));
                }
            }
        });
        EqpInfoDataBean eqpInfo = items.get(position);
        String deviceType = eqpInfo.getDeviceType();
        // Integer.parseInt throws NumberFormatException for a null or non-numeric type. Types 0, 2
        // and 4 hide both buttons and the lock, 1 and 3 show them, and 5 shows only the reserve
        // button; any other number skips applyPileState and leaves the row's visibilities as they
        // were.
        switch (Integer.parseInt(deviceType)) {
            case 0:
                applyPileState(holder, false, false, eqpInfo.getPrivatePile());
                break;

            case 1:
                applyPileState(holder, true, true, eqpInfo.getPrivatePile());
                break;

            case 2:
                applyPileState(holder, false, false, eqpInfo.getPrivatePile());
                break;

            case 3:
                applyPileState(holder, true, true, eqpInfo.getPrivatePile());
                break;

            case 4:
                applyPileState(holder, false, false, eqpInfo.getPrivatePile());
                break;

            case 5:
                applyPileState(holder, true, false, eqpInfo.getPrivatePile());
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Both callbacks receive the entry taken from the adapter's own list at the clicked row's
     * position.
     */
    public interface EqpActionListener {
        public void onStartClick(EqpInfoDataBean eqpInfo);

        public void onReserveClick(EqpInfoDataBean eqpInfo);
    }

    class EqpViewHolder {
        TextView typeText;
        Button reserveButton;
        Button startButton;
        ImageView lockIcon;
        ImageView privateIcon;
        View privateLine;
    }

    public void setListener(EqpActionListener listener) {
        this.listener = listener;
    }

    /**
     * Combines the site-wide reserve setting with the per-type flags and the entry's private
     * marker to set the row's visibilities.
     */
    private void applyPileState(EqpViewHolder holder, Boolean reserveVisible, Boolean actionVisible, String isPrivate) {
        // Reserve shows only when both the site and the type allow it; for example, a type 1 entry
        // at a site whose getReserve() is false still hides the button.
        if (site.getReserve()) {
            holder.reserveButton.setVisibility(reserveVisible ? View.VISIBLE : View.GONE);
        } else {
            holder.reserveButton.setVisibility(View.GONE);
        }
        // The start button and the lock icon always share one visibility.
        holder.startButton.setVisibility(actionVisible ? View.VISIBLE : View.GONE);
        holder.lockIcon.setVisibility(actionVisible ? View.VISIBLE : View.GONE);
        // Only the exact string "Y" shows the private line and icon; null, "y" or any other value
        // hides both.
        if ("Y".equals(isPrivate)) {
            holder.privateLine.setVisibility(View.VISIBLE);
            holder.privateIcon.setVisibility(View.VISIBLE);
        } else {
            holder.privateLine.setVisibility(View.GONE);
            holder.privateIcon.setVisibility(View.GONE);
        }
    }
}
