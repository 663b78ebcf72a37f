/*
 * Lists sites by name as search results and colors every occurrence of the search keyword inside
 * each name. onBindViewHolder passes the site name and the keyword given at construction to
 * highlightKeyword. Row taps report the adapter position to the listener registered through
 * setOnItemClickListener.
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

import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonSiteListAdapter extends RecyclerView.Adapter<CommonSiteListAdapter.SiteHolder> {
    private Context context;
    private List<Site> sites = new ArrayList<>();
    private SiteItemClickListener listener;
    /**
     * 搜索关键词
     */
    private String keyword = "";

    public CommonSiteListAdapter(Context context, List<Site> sites, String keyword) {
        this.sites = sites;
        this.context = context;
        this.keyword = keyword;
    }

    @Override
    public int getItemCount() {
        return sites.size();
    }

    public void setOnItemClickListener(SiteItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SiteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_preference_list, parent, false);
        SiteHolder holder = new SiteHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SiteHolder holder, int position) {
        holder.siteName.setText(highlightKeyword(sites.get(position).getSiteName(), keyword));

    }

    /**
     * Quotes the keyword so regex characters in it match literally, then spans each
     * non-overlapping, case-sensitive match in main_color. Example: the name "A1 Park A1" with
     * keyword "A1" gets spans at 0-2 and 8-10.
     */
    private SpannableString highlightKeyword(String content, String keyword) {
        SpannableString res = new SpannableString(content);
        Pattern p = Pattern.compile(Pattern.quote(keyword));
        Matcher m = p.matcher(res);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // A new span object is created for each match, because one span instance can mark only
            // a single range of the text.
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.main_color));
            res.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return res;
    }

    public class SiteHolder extends RecyclerView.ViewHolder {
        public TextView siteName;

        public SiteHolder(View itemView) {
            super(itemView);
            siteName = (TextView) itemView.findViewById(R.id.tv_site_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped until a listener is set.
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface SiteItemClickListener {
        void onItemClick(View view, int position);
    }
}
