/*
 * Shows one mixed list in which each entry is a heading, a rental site from the app's data, or a
 * map search result. The entry's showType selects among them. All entries share a single layout,
 * and bind toggles the head and content sections instead of using view types. Names and addresses
 * get the search keyword highlighted. Content rows show a distance from the location saved in the
 * "map_info" store, and a divider that is hidden right after a heading. Row taps go to an optional
 * listener with the current adapter position.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.zallevik.ebochong.Bean.SiteOrPoiItemEntity;
import com.zallevik.ebochong.Bean.SiteRent;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.DistanceUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PreferenceStore;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 站点搜索结果列表
 */
public class SiteSearchListAdapter extends RecyclerView.Adapter<SiteSearchListAdapter.SiteHolder> {
    private List<SiteOrPoiItemEntity> items = new ArrayList<>();
    private Context context;
    private SiteSearchClickListener listener;
    private String keyword = "";

    public SiteSearchListAdapter(Context context, List<SiteOrPoiItemEntity> items, String keyword) {
        this.items = items;
        this.context = context;
        this.keyword = keyword;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, but the constructor otherwise stores the caller's list by
        // reference.
        return items == null ? 0 : items.size();
    }

    public void setListener(SiteSearchClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SiteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, so headings and results share this layout and differ only in the
        // visibility set during bind.
        View view = LayoutInflater.from(context).inflate(R.layout.item_nearby_site_search_content, parent, false);
        return new SiteHolder(view);
    }

    @Override
    public void onBindViewHolder(SiteHolder holder, int position) {
        //类型 1:标题，2:站点，3：高德结果
        int showType = items.get(position).getShowType();
        if (showType == 1) {
            holder.divider.setVisibility(View.GONE);
            holder.headLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            // Concatenating with "" turns a null head name into the text "null" instead of
            // throwing.
            holder.headNameText.setText("" + items.get(position).getHeadName());
        } else {
            holder.headLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);

            try {
                // At position 0, index -1 makes get throw IndexOutOfBoundsException, which is
                // swallowed. The divider then keeps whatever visibility the recycled holder had.
                // Elsewhere it is hidden directly under a heading and shown between two results.
                if (items.get(position - 1).getShowType() == 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }

            // A showType other than 1, 2 or 3 shows the content section without rebinding its
            // fields.
            if (showType == 2) {
                holder.carNumLayout.setVisibility(View.VISIBLE);
                SiteRent siteRent = items.get(position).getSiteRent();
                holder.locationFlagIcon.setImageResource(R.drawable.icon_site_search_rent);

                holder.siteNameText.setText(highlight(siteRent.getName(), keyword));
                holder.siteAddressText.setText(highlight(siteRent.getAddress(), keyword));
                String carNum = "" ;
                // The count gets a "× " prefix, e.g. 3 usable cars shows "× 3".
                carNum = "× " + String.valueOf(siteRent.getUsableCarAmount());
                holder.rentCarNumText.setText(carNum);

                PreferenceStore infoStore = PreferenceStore.getInstance("map_info");
                DecimalFormat df = new DecimalFormat("0.00");
                String distance = DistanceUtils.calculateDistance(infoStore.getStoredValue("lng"), infoStore.getStoredText("lat"), siteRent.getLongitude(), siteRent.getLatitude());
                // As in the site list, the distance string must parse as a BigDecimal. It is then
                // rounded to two decimals, e.g. "0.125" becomes "0.12" under DecimalFormat's
                // default half-even rounding.
                BigDecimal bDistance = new BigDecimal(distance);
                distance = df.format(bDistance);
                holder.distanceText.setText(NumberUtils.formatDistanceCn(distance));
            } else if (showType == 3) {
                PoiItem poiItem = items.get(position).getPoiItem();
                holder.carNumLayout.setVisibility(View.GONE);
                holder.locationFlagIcon.setImageResource(R.drawable.icon_rent_car_site);
                holder.siteNameText.setText(highlight(poiItem.getTitle(), keyword));
                // Falls back to the city name when the result has no snippet.
                if (!TextUtils.isEmpty(poiItem.getSnippet())) {
                    holder.siteAddressText.setText(highlight(poiItem.getSnippet(), keyword));
                } else {
                    holder.siteAddressText.setText(highlight(poiItem.getCityName(), keyword));
                }

                LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                PreferenceStore infoStore = PreferenceStore.getInstance("map_info");
                DecimalFormat df = new DecimalFormat("0.00");
                String distance = DistanceUtils.calculateDistance(infoStore.getStoredValue("lng"), infoStore.getStoredText("lat"), String.valueOf(latLonPoint.getLongitude()), String.valueOf(latLonPoint.getLatitude()));
                // Unlike the rental-site branch, this distance is passed on without two-decimal
                // formatting.
                holder.distanceText.setText(NumberUtils.formatDistanceCn(distance + ""));
            }
        }
    }

    /**
     * 高亮关键字
     */
    private SpannableString highlight(String text, String keyword) {
        // Pattern.quote makes the keyword match literally and case-sensitively, so "a.b" matches
        // only "a.b" and not "axb". Each non-overlapping occurrence gets its own main_color span,
        // e.g. keyword "站" in "站站" colors both characters.
        SpannableString s = new SpannableString(text);
        Pattern p = Pattern.compile(Pattern.quote(keyword));
        Matcher m = p.matcher(s);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.main_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    public class SiteHolder extends RecyclerView.ViewHolder {
        public TextView siteNameText;
        public TextView rentCarNumText;
        public TextView siteAddressText;
        public TextView distanceText;
        public ImageView locationFlagIcon;
        public LinearLayout carNumLayout;

        public LinearLayout headLayout;
        public LinearLayout contentLayout;
        public TextView headNameText;
        public View divider;

        public SiteHolder(View view) {
            super(view);
            siteNameText = (TextView) view.findViewById(R.id.tv_site_name);
            rentCarNumText = (TextView) view.findViewById(R.id.tv_rent_car_num);
            siteAddressText = (TextView) view.findViewById(R.id.tv_site_address);
            distanceText = (TextView) view.findViewById(R.id.tv_site_distance);

            locationFlagIcon = (ImageView) view.findViewById(R.id.iv_flag_location);
            carNumLayout = (LinearLayout) view.findViewById(R.id.ly_car_num);

            headLayout = (LinearLayout) view.findViewById(R.id.ly_head_view);
            contentLayout = (LinearLayout) view.findViewById(R.id.ly_content_view);
            divider = view.findViewById(R.id.view_line);
            // itemView is the view just passed to super, so this finds the heading text in the
            // same row.
            headNameText = (TextView) itemView.findViewById(R.id.tv_head_name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Receives the tapped row view and its adapter position at tap time.
     */
    public interface SiteSearchClickListener {
        void onItemClick(View v, int pos);
    }
}
