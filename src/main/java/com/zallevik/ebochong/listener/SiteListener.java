/*
 * Two callbacks, each given a Site, one for a reserve click and one for selecting it.
 */
package com.zallevik.ebochong.listener;

import com.zallevik.ebochong.Bean.Site;

public interface SiteListener {

    void onReserveClick(Site site);

    void onSiteSelected(Site site);
}
