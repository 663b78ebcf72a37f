/*
 * Binds SiteRent items to rows showing the name and address with keyword matches colored, the
 * count of usable cars, and the distance from the position stored in the "map_info"
 * PreferenceStore. highlightKeyword compiles the keyword as a regular expression and colors each
 * match with the main color. Row clicks go to the listener set through setListener, which is read
 * at click time along with the holder's current adapter position.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class NearbySiteListAdapter extends RecyclerView.Adapter<NearbySiteListAdapter.SiteHolder> {

    private Context context;
    private List<SiteRent> items = new ArrayList<>();
    private NearbySiteClickListener listener;
    /**
     * Used as the highlight pattern for both name and address. No member shown changes it after
     * construction.
     */
    private String keyword = "";

    public NearbySiteListAdapter(Context context, List<SiteRent> items) {
        // The caller's list is kept by reference and must be non-null, since getItemCount calls
        // size() on it.
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(NearbySiteClickListener listener) {
        this.listener = listener;
    }

    public interface NearbySiteClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public SiteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_nearby_site_list, parent, false);
        SiteHolder holder = new SiteHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SiteHolder holder, int position) {
        SiteRent site = items.get(position);
        holder.siteName.setText(highlightKeyword(site.getName(), keyword));
        holder.siteAddress.setText(highlightKeyword(site.getAddress(), keyword));
        // Puts "× " in front of the count, e.g. 4 gives "× 4".
        String rentCarNum = "× " + String.valueOf(site.getUsableCarAmount());
        holder.rentCarNum.setText(rentCarNum);
        PreferenceStore preference = PreferenceStore.getInstance("map_info");
        DecimalFormat format = new DecimalFormat("0.00");
        String distance = DistanceUtils.calculateDistance(preference.getStoredValue("lng"), preference.getStoredText("lat"), site.getLongitude(), site.getLatitude());
        // Rounds the distance string to two decimals, e.g. "0.5" becomes "0.50". A non-numeric
        // result from calculateDistance makes new BigDecimal throw NumberFormatException.
        distance = String.valueOf(format.format(new BigDecimal(distance)));
        holder.distance.setText(NumberUtils.formatDistanceCn(distance));
    }

    public class SiteHolder extends RecyclerView.ViewHolder{

        public TextView siteName;//站点名称
        public TextView rentCarNum;//租车数量
        public TextView siteAddress;//站点地址
        public TextView distance;//站点距离

        public SiteHolder(final View itemView) {
            super(itemView);
            siteName = (TextView) itemView.findViewById(R.id.tv_site_name);
            rentCarNum = (TextView) itemView.findViewById(R.id.tv_rent_car_num);
            siteAddress = (TextView) itemView.findViewById(R.id.tv_site_address);
            distance = (TextView) itemView.findViewById(R.id.tv_site_distance);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is read when the click happens, so it reflects any
                        // later inserts or removals rather than the position at bind time.
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * 高亮关键词
     * @param name 源内容
     * @param keyword 关键词
     * @return 高亮后的内容
     */
    private SpannableString highlightKeyword(String name, String keyword) {
        SpannableString spannable = new SpannableString(name);
        // The keyword is treated as a regex, so characters such as "." or "(" act as pattern
        // syntax, and a malformed pattern makes Pattern.compile throw PatternSyntaxException.
        Pattern p = Pattern.compile(keyword);
        Matcher m = p.matcher(spannable);
        // Each non-overlapping match gets its own span. For example, keyword "站" over "东站北站"
        // colors the second and fourth characters.
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.main_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
