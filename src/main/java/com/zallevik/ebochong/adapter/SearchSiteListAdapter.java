/*
 * Renders site search results, one row per site. Each row has the site name with the search
 * keyword highlighted, sections shown or hidden by a site type code, free parking and fast/slow
 * pile counts, the distance from a stored map location, and fee texts taken from the site's price
 * list. Every value is reset or rewritten on each bind, because holders are recycled. Taps on the
 * row, the nav button and the reserve icon each go to their own method on one optional listener.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 搜索列表
 */
public class SearchSiteListAdapter extends RecyclerView.Adapter<SearchSiteListAdapter.MyViewHolder> {
    /**
     * The constructor swaps in the caller's list by reference; it must be non-null, since
     * getItemCount calls size without a check.
     */
    private List<Site> sites = new ArrayList<>();
    private Context context;
    /**
     * Applied unchanged to every row's site name through SiteStatusUtils.highlightMatches.
     */
    private String keyword = "";
    private SearchSiteClickListener listener;

    public SearchSiteListAdapter(Context context, List<Site> sites, String keyword) {
        this.context = context;
        this.sites = sites;
        this.keyword = keyword;
    }

    @Override
    public int getItemCount() {
        return sites.size();
    }

    public void setListener(SearchSiteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_site_list, parent, false);
        view.setVisibility(View.VISIBLE);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Site site = sites.get(position);

        //站点名称
        holder.siteNameText.setText(SiteStatusUtils.highlightMatches(context, site.getSiteName(), keyword));
        //站点类型
        int siteTypeCode = SiteStatusUtils.siteTypeCode(site);
        // Codes 2 and 4 show every section. Code 1 hides the park icon and free-space block but
        // keeps the park fee. Code 3 hides the pipe icon, charge count and charge fee rule. Any
        // other code sets no visibility, so the row keeps what its holder last had.
        if (siteTypeCode == 1) {
            holder.pipeIcon.setVisibility(View.VISIBLE);
            holder.parkIcon.setVisibility(View.GONE);
            holder.parkFreeLayout.setVisibility(View.GONE);
            holder.chargeNumLayout.setVisibility(View.VISIBLE);
            holder.chargeFeeRuleLayout.setVisibility(View.VISIBLE);
            holder.parkFeeLayout.setVisibility(View.VISIBLE);
        } else if (siteTypeCode == 2) {
            holder.pipeIcon.setVisibility(View.VISIBLE);
            holder.parkIcon.setVisibility(View.VISIBLE);
            holder.parkFreeLayout.setVisibility(View.VISIBLE);
            holder.chargeNumLayout.setVisibility(View.VISIBLE);
            holder.chargeFeeRuleLayout.setVisibility(View.VISIBLE);
            holder.parkFeeLayout.setVisibility(View.VISIBLE);
        } else if (siteTypeCode == 3) {
            holder.pipeIcon.setVisibility(View.GONE);
            holder.chargeNumLayout.setVisibility(View.GONE);
            holder.chargeFeeRuleLayout.setVisibility(View.GONE);
            holder.parkIcon.setVisibility(View.VISIBLE);
            holder.parkFreeLayout.setVisibility(View.VISIBLE);
            holder.parkFeeLayout.setVisibility(View.VISIBLE);
        } else if (siteTypeCode == 4) {
            holder.pipeIcon.setVisibility(View.VISIBLE);
            holder.parkIcon.setVisibility(View.VISIBLE);
            holder.parkFreeLayout.setVisibility(View.VISIBLE);
            holder.chargeNumLayout.setVisibility(View.VISIBLE);
            holder.chargeFeeRuleLayout.setVisibility(View.VISIBLE);
            holder.parkFeeLayout.setVisibility(View.VISIBLE);
        }

        holder.navButton.setVisibility(View.VISIBLE);
        //车位数量
        holder.parkFreeNumText.setText(SiteStatusUtils.parkStatus(site));
        //当前可用充电模块
        holder.fastChargeNumText.setText(SiteStatusUtils.fastPileStatus(site));
        holder.slowChargeNumText.setText(SiteStatusUtils.slowPileStatus(site));
        //距离
        PreferenceStore infoStore = PreferenceStore.getInstance("map_info");
        DecimalFormat df = new DecimalFormat("0.00");
        String distance = DistanceUtils.calculateDistance(infoStore.getStoredValue("lng"), infoStore.getStoredText("lat"), site.getSiteLng(), site.getSiteLat());
        BigDecimal bDistance = new BigDecimal(distance);
        distance = df.format(bDistance);
        holder.fastLocText.setText(NumberUtils.formatDistanceCn(distance));

        // All three fee fields are cleared to empty gray text first, so a fee type missing from
        // this site's list never shows a value left from a recycled row.
        setFeeText(holder.chargeFeeText, "");
        setFeeText(holder.parkFeeText, "");
        setFeeText(holder.serviceFeeText, "");
        // Each Charge is routed by type: "1" goes to the charge fee, "2" to the park fee, "3" to
        // the service fee, and any other type is ignored. A later entry of the same type
        // overwrites an earlier one. Elements must be Charge instances, or the cast throws.
        if (null != site.getPcList() && site.getPcList().size() > 0) {
            for (int i = 0; i < site.getPcList().size(); i++) {
                Charge charge = (Charge) site.getPcList().get(i);
                String price = "";
                // The price is parsed as a double; null or non-numeric text throws. 0 gives "免费",
                // a positive value gives the raw price text followed by the units, e.g. "1.5" plus
                // its units. Anything else, such as a negative value, gives "未知".
                if (Double.parseDouble(charge.getUnitPrice()) == 0) {
                    holder.chargeFeeText.setTextColor(ContextCompat.getColor(context, R.color.main_color));
                    price = "免费";
                } else if (Double.parseDouble(charge.getUnitPrice()) > 0) {
                    price = charge.getUnitPrice() + charge.getUnits();
                } else {
                    price = "未知";
                }

                if (TextUtils.equals("1", charge.getType())) {
                    setFeeText(holder.chargeFeeText, price);
                } else if (TextUtils.equals("2", charge.getType())) {
                    setFeeText(holder.parkFeeText, price);
                } else if (TextUtils.equals("3", charge.getType())) {
                    setFeeText(holder.serviceFeeText, price);
                }
            }
        }

        // The reserve icon is set on every bind so recycled rows don't keep another site's icon.
        if (site.getReserve()) {
            holder.reserveIcon.setVisibility(View.VISIBLE);
        } else {
            holder.reserveIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the text and picks its color together: main_color only for exactly "免费", gay_383838 for
     * everything else, including the empty reset text.
     */
    private void setFeeText(TextView textView, String s) {
        textView.setText(s);
        if ("免费".equals(s)) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.main_color));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.gay_383838));
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView siteNameText;
        public ImageView pipeIcon;
        public ImageView parkIcon;
        public TextView navButton;

        public LinearLayout parkFreeLayout;
        public TextView parkFreeNumText;

        public LinearLayout chargeNumLayout;
        public TextView fastChargeNumText;
        public TextView slowChargeNumText;
        public TextView fastLocText;
        public LinearLayout chargeFeeRuleLayout;
        public TextView chargeFeeText;
        public TextView serviceFeeText;
        public ImageView reserveIcon;
        public TextView parkFeeText;
        public LinearLayout parkFeeLayout;

        public MyViewHolder(View view) {
            super(view);
            siteNameText = view.findViewById(R.id.tv_site_name);
            pipeIcon = view.findViewById(R.id.iv_site_pipe);
            parkIcon = view.findViewById(R.id.iv_site_park);
            navButton = view.findViewById(R.id.tv_nav);

            parkFreeLayout = view.findViewById(R.id.ll_park_free_num);
            parkFreeNumText = view.findViewById(R.id.tv_park_free_num);

            chargeNumLayout = view.findViewById(R.id.ll_charge_num);
            fastChargeNumText = view.findViewById(R.id.tv_fast_charge_num);
            slowChargeNumText = view.findViewById(R.id.tv_slow_charge_num);
            fastLocText = view.findViewById(R.id.tv_loc_fast);
            chargeFeeRuleLayout = view.findViewById(R.id.ll_charge_fee_rule);
            reserveIcon = view.findViewById(R.id.img_yuyue);
            chargeFeeText = view.findViewById(R.id.tv_charge_fee);
            serviceFeeText = view.findViewById(R.id.tv_service_fee);
            parkFeeText = view.findViewById(R.id.tv_park_fee);
            parkFeeLayout = view.findViewById(R.id.ll_park_fee);


            // The nav button and reserve icon have their own listeners, so a tap on them is
            // handled by that view and not reported as a row tap.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });

            navButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        // Like the row tap, this passes the position at tap time, which can be
                        // RecyclerView.NO_POSITION while the item is being removed.
                        listener.onNavClick(v, getAdapterPosition());
                    }
                }
            });

            reserveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onReserveClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Each method gets the tapped view and the adapter position of its row.
     */
    public interface SearchSiteClickListener {
        void onItemClick(View v, int pos);

        void onNavClick(View v, int pos);

        void onReserveClick(View v, int pos);
    }
}
