/*
 * Lists sites by name and, when one is tapped, records it as the user's home or company preference
 * according to the source string given at construction. Each bind attaches a new SiteClickListener
 * that holds the list and the row's position. A tap saves the site name locally, posts the site's
 * name, id and coordinates through postSelectedSite, returns the name to the calling activity and
 * finishes it. A source other than "home" or "ctd" means taps save, post and return nothing.
 */
package com.zallevik.ebochong.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.callback.ResponseCallback;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.utils.PreferenceStore;

import java.util.ArrayList;

import org.json.JSONObject;

public class SiteAdapter extends BaseAdapter {

    private ArrayList<Site> sites;
    private Activity activity;
    private String source;

    public SiteAdapter(Activity activity, ArrayList<Site> sites, String source) {
        this.activity = activity;
        // The caller's list is used directly, so the caller's later changes show up once the
        // adapter is notified.
        this.sites = sites;
        this.source = source;
    }

    @Override
    public int getCount() {
        return sites.size();
    }

    @Override
    public Object getItem(int position) {
        return sites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SiteViewHolder holder = null;
        if (convertView == null) {
            holder = new SiteViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_preference_list, parent, false);
            holder.siteNameText = (TextView) convertView.findViewById(R.id.tv_site_name);
            convertView.setTag(holder);
        } else {
            holder = (SiteViewHolder) convertView.getTag();
        }
        holder.siteNameText.setText(sites.get(position).getSiteName());
        // A fresh listener is attached on every bind so that a recycled row acts on the site at
        // its current position.
        convertView.setOnClickListener(new SiteClickListener(sites, position));
        return convertView;
    }

    class SiteViewHolder {
        TextView siteNameText;
    }

    class SiteClickListener implements View.OnClickListener {

        private ArrayList<Site> sites;
        private int position;

        public SiteClickListener(ArrayList<Site> sites, int position) {
            this.sites = sites;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The choice is stored locally under "login_info", where SelectIndexPointActivity reads
            // it, and posted to the server. It is then returned to the caller as a result extra,
            // and the activity closes.
            PreferenceStore settings = PreferenceStore.getInstance("login_info");
            if ("home".equals(source)) {
                settings.saveStoredPair("home", sites.get(position).getSiteName());
                // The key array must list the name, id, latitude and longitude keys in that order,
                // matching the puts in postSelectedSite.
                postSelectedSite(sites, position, new String[]{"homeSiteName", "homeSiteId", "homeSiteLat", "homeSiteLng"});
                Intent intent = new Intent();
                intent.putExtra("homeSiteName", sites.get(position).getSiteName());
                // The result extra's key differs by source: homeSiteName here, companySiteName for
                // "ctd".
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if ("ctd".equals(source)) {
                settings.saveStoredPair("ctd", sites.get(position).getSiteName());
                postSelectedSite(sites, position, new String[]{"companySiteName", "companySiteId", "companySiteLat", "companySiteLng"});
                Intent intent = new Intent();
                intent.putExtra("companySiteName", sites.get(position).getSiteName());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    /**
     * Builds a JSON object from the site at the given position, using keyValues[0] to keyValues[3]
     * as its keys, so the array needs at least four entries.
     */
    private void postSelectedSite(ArrayList<Site> sites, int position, String[] keyValues) {
        JSONObject preferenceJson = new JSONObject();
        try {
            preferenceJson.put(keyValues[0], sites.get(position).getSiteName());
            preferenceJson.put(keyValues[1], sites.get(position).getSiteId());
            preferenceJson.put(keyValues[2], sites.get(position).getSiteLat());
            preferenceJson.put(keyValues[3], sites.get(position).getSiteLng());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The post is sent whether or not building the JSON succeeded.
        ApiClient.post(activity, ApiUrls.saveUserPreference, preferenceJson, new ResponseCallback(6, activity, null, null), 1);
    }

}
