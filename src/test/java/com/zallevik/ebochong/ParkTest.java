package com.zallevik.ebochong;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.zallevik.ebochong.activity.MainActivity;
import com.zallevik.ebochong.activity.NearbyParkSiteListActivity;
import com.zallevik.ebochong.activity.ParkingSiteDetailActivity;
import com.zallevik.ebochong.activity.ParkingSiteInfoToMapActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Parking: sites, reservations and locks, parking orders, monthly parking, own spaces and piles, income. */
public class ParkTest extends AppTest {

	/** Home → parking map, with the server's parking sites as markers. */
	private static ParkingSiteInfoToMapActivity openParkingMap(MainActivity main) {
		click(main, R.id.ll_stop);
		ParkingSiteInfoToMapActivity map = next(main, ParkingSiteInfoToMapActivity.class);
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		waitFor("parking sites on the map", () -> !aMap.getMapScreenMarkers().isEmpty());
		return map;
	}

	private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.findViewHolderForAdapterPosition(position);
	}

	/** The parking map → nearby list → the first site's detail, its spaces loaded. */
	private static ParkingSiteDetailActivity openSiteDetail(ParkingSiteInfoToMapActivity map) {
		click(map, R.id.ll_list);
		NearbyParkSiteListActivity nearby = next(map, NearbyParkSiteListActivity.class);
		RecyclerView list = nearby.findViewById(R.id.rv_nearby_park_site_list);
		waitFor("the nearby parking sites", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
		row(list, 0).itemView.performClick();
		ParkingSiteDetailActivity detail = next(nearby, ParkingSiteDetailActivity.class);
		ListView spaces = detail.findViewById(R.id.nslv_context);
		waitFor("the site's spaces", () -> spaces.getAdapter() != null);
		return detail;
	}

	@Test
	public void findParkingSite() {
		login("13800000001");
		MainActivity main = startMain();
		ParkingSiteInfoToMapActivity map = openParkingMap(main);
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		List<Marker> markers = aMap.getMapScreenMarkers();
		assertEquals(1, markers.size());
		aMap.clickMarker(markers.get(0));
		shadowOf(Looper.getMainLooper()).idle();
		View panel = map.findViewById(R.id.iclu_site_info);
		assertEquals("Civic Center Parking", ((TextView) panel.findViewById(R.id.tv_site_name)).getText().toString());
		assertEquals("2个", ((TextView) panel.findViewById(R.id.tv_able_car_num)).getText().toString());

		ParkingSiteDetailActivity detail = openSiteDetail(map);
		assertEquals("Civic Center Parking", ((TextView) detail.findViewById(R.id.tv_site_name)).getText().toString());
		assertEquals("空闲2", ((TextView) detail.findViewById(R.id.tv_kx)).getText().toString());
		assertEquals("/共3", ((TextView) detail.findViewById(R.id.tv_g)).getText().toString());
		assertEquals(3, ((ListView) detail.findViewById(R.id.nslv_context)).getAdapter().getCount());
	}
}
