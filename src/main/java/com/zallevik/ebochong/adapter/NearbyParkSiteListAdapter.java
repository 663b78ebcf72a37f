/*
 * Binds a list of Site objects to park-site rows in a RecyclerView. Each row shows the name with
 * keyword matches highlighted, the distance from a stored position, the address, a cost label, the
 * count of idle spaces and a reserve button. onBindViewHolder reads everything from the Site at
 * the given position and from the "map_info" PreferenceStore, so the stored lng and lat must be
 * present before rows are bound. The cost label comes from the first charge of type "2" in the
 * site's charge list, and setCostText picks its color. SiteHolder sends row, navigation and
 * reserve clicks to the one listener set through setListener, which is read at click time and so
 * can be set or replaced at any point.
 */
package com.zallevik.ebochong.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.Charge;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.DistanceUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.SiteStatusUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NearbyParkSiteListAdapter extends RecyclerView.Adapter<NearbyParkSiteListAdapter.SiteHolder> {

    /**
     * Used to inflate rows and resolve colors, and also to hide the soft keyboard when it is an
     * Activity.
     */
    private Context context;
    /**
     * Kept by reference from the constructor, so the rows show the caller's own list. It must not
     * be null, because getItemCount calls size() on it.
     */
    private List<Site> sites = new ArrayList<>();
    private ParkSiteClickListener listener;
    /**
     * Passed to SiteStatusUtils.highlightMatches when names are bound. The two-argument
     * constructor leaves it unchanged.
     */
    private String keyword = "";

    public NearbyParkSiteListAdapter(Context context, List<Site> items) {
        this.context = context;
        this.sites = items;
    }

    public NearbyParkSiteListAdapter(Context context, List<Site> items, String keyword) {
        this.context = context;
        this.sites = items;
        this.keyword = keyword;
    }

    @Override
    public int getItemCount() {
        return sites.size();
    }

    public void setListener(ParkSiteClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the clicked view and the holder's adapter position at the moment of
     * the click.
     */
    public interface ParkSiteClickListener {
        void onItemClick(View view, int position);
        void onNavClick(View view, int position);
        void onReserveClick(View view, int position);
    }

    @Override
    public SiteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself. The parent is still
        // passed so the layout's params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_park_site_list, parent, false);
        view.setVisibility(View.VISIBLE);
        SiteHolder holder = new SiteHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SiteHolder holder, int position) {
        //站点信息
        Site site = sites.get(position);
        holder.siteName.setText(SiteStatusUtils.highlightMatches(context, site.getSiteName(), keyword));
        PreferenceStore preference = PreferenceStore.getInstance("map_info");
        DecimalFormat format = new DecimalFormat("0.00");
        String distance = DistanceUtils.calculateDistance(preference.getStoredValue("lng"), preference.getStoredText("lat"), site.getSiteLng(), site.getSiteLat());
        // Normalizes the distance string to two decimals, e.g. "1.2" becomes "1.20". new
        // BigDecimal throws NumberFormatException if calculateDistance returns anything other than
        // a plain decimal number.
        distance = String.valueOf(format.format(new BigDecimal(distance)));
        holder.locFast.setText(NumberUtils.formatDistanceCn(distance));
        holder.address.setText(site.getSiteAddress());
        List<Charge> charges = site.getPcList();
        boolean isAC = false;//是否存在类型为2的充电桩
        //单价为0表示免费，大于0表示收费，小于0表示未知；
        if (charges == null || site.getPcList().size() <= 0) {
            // Every branch sets both color and text. Holders are recycled, so a branch that
            // skipped either one would leave the previous row's value showing.
            holder.cost.setTextColor(ContextCompat.getColor(context, R.color.gay_383838));
            holder.cost.setText("未知");
        } else {
            // Only the first charge whose type is "2" decides the label, because the loop breaks
            // as soon as it handles one.
            for (int i = 0; i < site.getPcList().size(); i++) {
                Charge charge = site.getPcList().get(i);
                if (TextUtils.equals("2", charge.getType())) {
                    String cost = "";
                    // Double.parseDouble throws on a null or non-numeric unit price. A unit price
                    // of "1.5" gives "1.5" followed directly by the units string, "0" gives "免费"
                    // and "-1" gives "未知".
                    if (Double.parseDouble(charge.getUnitPrice()) == 0) {
                        cost = "免费";
                    } else if (Double.parseDouble(charge.getUnitPrice()) > 0) {
                        cost = charge.getUnitPrice() + charge.getUnits();
                    } else {
                        cost = "未知";
                    }
                    setCostText(holder.cost, cost);
                    isAC = true;
                    break;
                } else {
                    continue;
                }
            }
            //不存在类型为2的充电桩
            if (!isAC) {
                // Reached when the list is non-empty but no charge has type "2", so the label
                // falls back exactly as it does for an empty list.
                holder.cost.setTextColor(ContextCompat.getColor(context, R.color.gay_383838));
                holder.cost.setText("未知");
            }
        }
        //空闲停车数
        int idle = site.getFreeParkNum();
        String idleText = "";
        // Zero and above show as the number, e.g. 3 shows "3". Any negative count shows "未知".
        if (idle >= 0) {
            idleText = "" + idle;
        } else {
            idleText = "未知";
        }
        holder.idle.setText(idleText);
        //是否可以预约
        boolean canReserve = site.getReserve();
        //可预约车位数
        int reserveCount = site.getCanReserveNum();
        // The button is shown only when reservation is allowed and at least one space can be
        // reserved. Otherwise it is set to GONE, so a recycled row never keeps a stale button.
        if (canReserve && reserveCount > 0) {
            holder.reserve.setVisibility(View.VISIBLE);
        } else {
            holder.reserve.setVisibility(View.GONE);
        }
    }

    /**
     * Only the exact text "免费" gets the main color. Every other label, prices included, is drawn
     * in gray.
     */
    private void setCostText(TextView cost, String text) {
        cost.setText(text);
        if ("免费".equals(text)) {
            cost.setTextColor(ContextCompat.getColor(context, R.color.main_color));
        } else {
            cost.setTextColor(ContextCompat.getColor(context, R.color.gay_383838));
        }
    }

    /**
     * Looks up the row's text views once per inflated view, so binding does no lookups, and
     * attaches click listeners that forward to the adapter's listener.
     */
    public class SiteHolder extends RecyclerView.ViewHolder{

        public TextView siteName;//站点名称
        public TextView locFast;//距离
        public TextView address;//站点地址
        public TextView nav;//导航
        public TextView cost;//计费标准
        public TextView idle;//空闲停车位个数
        public TextView reserve;//预约停车按钮

        public SiteHolder(final View itemView) {
            super(itemView);
            siteName = (TextView) itemView.findViewById(R.id.tv_site_name);
            locFast = (TextView) itemView.findViewById(R.id.tv_loc_fast);
            address = (TextView) itemView.findViewById(R.id.tv_site_address);
            nav = (TextView) itemView.findViewById(R.id.tv_nav);
            cost = (TextView) itemView.findViewById(R.id.tv_cost);
            idle = (TextView) itemView.findViewById(R.id.tv_idle);
            reserve = (TextView) itemView.findViewById(R.id.tv_reserve);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at click time, so clicks before setListener are
                    // ignored. getAdapterPosition can return RecyclerView.NO_POSITION while a
                    // layout update is pending.
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
            nav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNavClick(v, getAdapterPosition());
                    }
                }
            });
            reserve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReserveClick(v, getAdapterPosition());
                    }
                }
            });
            // Hides the soft keyboard when the reserve button is touched. This only happens when
            // the context is an Activity, because the window token comes from its decor view.
            reserve.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (context instanceof Activity) {
                        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                ((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
                    }
                    // Returning false leaves the touch event unconsumed, so the click listener
                    // above still fires.
                    return false;
                }
            });
        }
    }
}
