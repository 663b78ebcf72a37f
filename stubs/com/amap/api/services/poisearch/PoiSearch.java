// Stand-in for the AMap search SDK (com.amap.api.services), which is not served. A search service:
// searchPOIAsyn() asks the operator server stand-in (its "poiSearch" path, at the address the app's
// ebochong.server setting names) for the places and sites whose name holds the keyword, and hands
// the query's page to the listener through the main looper: code 1000 on success, 1802 when the
// service cannot be reached. The city is a preference only, as in the SDK without a city limit.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        /**
         * Never called by this stub, which has no search by id, unlike the SDK's searchPOIIdAsyn.
         */
        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        /**
         * Stored but never sent or matched, so the category filtering the SDK performs does not
         * happen here.
         */
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String queryString, String category, String city) {
            this.queryString = queryString;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public String getCity() {
            return city;
        }

    }

    private final Context context;
    private final Query query;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final int pageNum = query.pageNum;
        final int pageSize = query.pageSize;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> page = new ArrayList<>();
                int code = 1000;
                int pageCount = 0;
                try {
                    JSONArray all = fetch();
                    pageCount = (all.length() + pageSize - 1) / pageSize;
                    for (int i = (pageNum - 1) * pageSize; i < all.length() && i < pageNum * pageSize; i++) {
                        JSONObject p = all.getJSONObject(i);
                        PoiItem item = new PoiItem(p.optString("poiId", p.optString("name")),
                                new LatLonPoint(p.getDouble("lat"), p.getDouble("lng")), p.getString("name"), p.optString("address"));
                        item.setCityName(p.optString("city"));
                        page.add(item);
                    }
                } catch (Exception e) {
                    code = 1802;
                }
                // Suggestion cities are always empty here, while the SDK fills them when the
                // keyword matches places outside the requested city.
                final PoiResult result = new PoiResult(query, page, new ArrayList<SuggestionCity>(), pageCount);
                final int rCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(result, rCode);
                        }
                    }
                });
            }
        }).start();
    }

    private JSONArray fetch() throws Exception {
        String base = System.getProperty("ebochong.server", "http://localhost:8686");
        URL url = new URL(base + "/api/poiSearch?keywords=" + URLEncoder.encode(query.queryString, "UTF-8")
                + "&city=" + URLEncoder.encode(query.city == null ? "" : query.city, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            JSONObject reply = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            return reply.getJSONArray("data");
        } finally {
            conn.disconnect();
        }
    }
}
