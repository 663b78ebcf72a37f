/*
 * Lists sites in index_site_point_info rows with an optional navigation button and a reserve
 * button shown only for reservable sites. A row tap opens SiteDetailActivity with the Site passed
 * as the serializable extra "siteBean". Reserve and navigation taps go to the hosting activity,
 * which the constructor casts to SiteListener, so that activity must implement it. The selected
 * site for those taps is found through the shared selectedIndex, which each click reads from the
 * clicked view's tag.
 */
package com.zallevik.ebochong.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.activity.SiteDetailActivity;
import com.zallevik.ebochong.listener.SiteListener;

import java.util.ArrayList;

/**
 *  站点列表适配器
 */
public class SiteListAdapter extends BaseAdapter {

    /**
     * Action 1 opens the detail screen, 2 reports a reserve tap and 3 a navigation tap, and any
     * other value does nothing.
     */
    class SiteItemClickListener implements View.OnClickListener{
        private int action;
        private int position;
        private ArrayList<Site> sites;
        public SiteItemClickListener(ArrayList<Site> sites,int action,int position){
            this.sites = sites;
            this.action=action;
            this.position=position;
        }
        @Override
        public void onClick(View v) {
            // The buttons carry their row position as a tag, and actions 2 and 3 read the site
            // through it; a row click stores its own tag (100 + position) here too, but action 1
            // uses its stored position instead.
            if(v.getTag()!=null) {
                selectedIndex = (int)v.getTag();
            }
            switch(action) {
                case 1:
                    Intent intent = new Intent(activity,SiteDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("siteBean", sites.get(position));
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    break;
                case 2:
                    clickListener.onReserveClick(sites.get(selectedIndex));
                    break;

                case 3:
                    clickListener.onSiteSelected(sites.get(selectedIndex));
                    break;
            }
        }
    }

    private Activity activity;
    private ArrayList<Site> sites;
    private int selectedIndex = 0;
    private SiteListener clickListener;
    private Boolean showNavigation = false;//是否显示导航按钮
    public SiteListAdapter(Activity activity, ArrayList<Site> sites, String tag,
                           Boolean showNavigation){
        this.activity=activity;
        this.sites=sites;
        this.showNavigation=showNavigation;
        // The hosting activity receives the reserve and navigation callbacks, so the cast fails if
        // it does not implement SiteListener.
        clickListener = (SiteListener) activity;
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
        
        if(convertView==null){
            convertView= LayoutInflater.from(activity).inflate(R.layout.index_site_point_info,parent,false);
            // The tag is set only when the row is first inflated, so a reused row keeps the value
            // from the position it was created for.
            convertView.setTag(100+position);

        }
        convertView.setVisibility(View.VISIBLE);
        // Listeners are rebuilt on each bind so a recycled row acts on the site now at this
        // position.
        convertView.setOnClickListener(new SiteItemClickListener(sites,1,position));
        ImageView img_yuyue=(ImageView) convertView.findViewById(R.id.img_yuyue);
        TextView tv_nav=(TextView) convertView.findViewById(R.id.tv_nav);
        // This tag is what SiteItemClickListener copies into selectedIndex when navigation is
        // tapped.
        tv_nav.setTag(position);

        if(showNavigation) {
            tv_nav.setVisibility(View.VISIBLE);
            tv_nav.setOnClickListener(new SiteItemClickListener(sites,3,position));
        }else{
            tv_nav.setVisibility(View.GONE);
        }
        // The reserve button is shown and tagged with its position only for sites flagged as
        // reservable, and hidden otherwise.
        if (sites.get(position).getReserve()){
            img_yuyue.setVisibility(View.VISIBLE);
            img_yuyue.setOnClickListener(new SiteItemClickListener(sites,2,position));
            img_yuyue.setTag(position);
        }else {
            img_yuyue.setVisibility(View.GONE);
        }
        return convertView;
    }
}
