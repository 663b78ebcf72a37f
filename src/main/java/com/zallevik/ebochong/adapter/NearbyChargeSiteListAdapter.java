/*
 * Binds nearby charging sites into RecyclerView rows. Each row shows the site name with keyword
 * matches highlighted, the distance from a stored map position, the address and the free fast and
 * slow pile counts. It also shows charge, parking and service fees taken from the site's price
 * list. Each row has two click targets: the whole row reports onItemClick and the navigation
 * button reports onNavClick, both with the current adapter position.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 附近电桩专用Adapter
 */

public class NearbyChargeSiteListAdapter extends RecyclerView.Adapter<NearbyChargeSiteListAdapter.SiteHolder> {
    private List<Site> sites = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private Context context;
    /**
     * Defaults to "" when the two-argument constructor is used. It is passed to highlightMatches
     * on every bind.
     */
    private String keyword = "";

    public NearbyChargeSiteListAdapter(Context context, List<Site> sites) {
        this.context = context;
        this.sites = sites;
    }

    public NearbyChargeSiteListAdapter(Context context, List<Site> sites, String keyword) {
        this.context = context;
        this.sites = sites;
        this.keyword = keyword;
    }

    @Override
    public int getItemCount() {
        return sites.size();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public SiteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_charge_site_list,
                parent, false);
        return new SiteHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SiteHolder holder, int position) {
        Site site = sites.get(position);
        holder.name.setText(SiteStatusUtils.highlightMatches(context, site.getSiteName(), keyword));

        // The stored position is read from the "map_info" preferences on every bind, using
        // getStoredValue for "lng" and getStoredText for "lat".
        PreferenceStore sp = PreferenceStore.getInstance("map_info");
        DecimalFormat df = new DecimalFormat("0.00");
        String distance = DistanceUtils.calculateDistance(sp.getStoredValue("lng"), sp.getStoredText("lat")
                , site.getSiteLng(), site.getSiteLat());
        // The distance string is parsed as a BigDecimal and formatted to two decimals, so "1.2345"
        // becomes "1.23". A non-numeric string would throw NumberFormatException here.
        String dis = df.format(new BigDecimal(distance));
        holder.fastLocation.setText(NumberUtils.formatDecimal3(dis));

        holder.address.setText(site.getSiteAddress());

        // A negative count means the number is unknown and shows "未知". Zero shows "0个".
        int freeFastPileNum = site.getFreeFastPileNum();
        String freeFastPileNumString = "未知";
        if(freeFastPileNum >= 0) {
            freeFastPileNumString = freeFastPileNum + "个";
        }
        holder.fastNum.setText(freeFastPileNumString);

        int freeSlowPileNum = site.getFreeSlowPileNum();
        String freeSlowPileNumString = "未知";
        if(freeSlowPileNum >= 0) {
            freeSlowPileNumString = freeSlowPileNum + "个";
        }
        holder.slowNum.setText(freeSlowPileNumString);

        // All three fees are reset to unknown first so a reused row cannot keep another site's
        // fees. Matching price entries then overwrite them, and if several entries share a type
        // the last one wins.
        setFeeText(holder.chargeFee, "未知");
        setFeeText(holder.parkFee, "未知");
        setFeeText(holder.serviceFee, "未知");

        if(site.getPcList() != null && site.getPcList().size() > 0) {
            for(int i = 0; i < site.getPcList().size(); i++) {
                Charge charge = (Charge) site.getPcList().get(i);

                // Type "1" is the charge fee, "2" the parking fee and "3" the service fee; other
                // types are ignored.
                if(TextUtils.equals("1", charge.getType())) {
                    setFeeText(holder.chargeFee, formatPrice(charge));
                } else if(TextUtils.equals("2", charge.getType())) {
                    setFeeText(holder.parkFee, formatPrice(charge));
                } else if(TextUtils.equals("3", charge.getType())) {
                    setFeeText(holder.serviceFee, formatPrice(charge));
                }
            }
        }
    }

    /**
     * Parses the unit price as a double. A price of 0 gives "免费", and a positive price is joined
     * with its units, so "1.2" with units "X" gives "1.2X". A negative price stays "未知". A null
     * price throws NullPointerException and non-numeric text throws NumberFormatException.
     */
    private String formatPrice(Charge charge){
        String value = "未知";
        if(Double.parseDouble(charge.getUnitPrice()) == 0){
            value = "免费";
        }else if(Double.parseDouble(charge.getUnitPrice()) > 0){
            value = charge.getUnitPrice() + charge.getUnits();
        }
        return value;
    }

    /**
     * The color is set on every call, so a view reused after showing "免费" returns to gray.
     */
    private void setFeeText(TextView textView, String value) {
        textView.setText(value);
        if("免费".equals(value)) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.main_color));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.gay_383838));
        }
    }

    public class SiteHolder extends RecyclerView.ViewHolder {
        public TextView name, fastLocation, address, navButton, fastNum, slowNum, chargeFee, parkFee, serviceFee;

        /**
         * Looks up the nine views once per inflated row and attaches both click handlers.
         */
        public SiteHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_site_name);
            fastLocation = view.findViewById(R.id.tv_loc_fast);
            address = view.findViewById(R.id.tv_site_address);
            navButton = view.findViewById(R.id.tv_nav);
            fastNum = view.findViewById(R.id.tv_fast_charge_num);
            slowNum = view.findViewById(R.id.tv_slow_charge_num);
            chargeFee = view.findViewById(R.id.tv_charge_fee);
            serviceFee = view.findViewById(R.id.tv_service_fee);
            parkFee = view.findViewById(R.id.tv_park_fee);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
            // The button has its own handler, so a tap on it is reported through onNavClick as a
            // separate callback from the row's onItemClick.
            navButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onNavClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Implementers must provide both callbacks, because the holder calls onItemClick for the row
     * and onNavClick for the navigation button.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onNavClick(View v, int position);
    }
}
