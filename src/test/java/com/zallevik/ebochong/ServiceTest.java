package com.zallevik.ebochong;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zallevik.ebochong.activity.CommunityActivity;
import com.zallevik.ebochong.activity.MainActivity;
import com.zallevik.ebochong.activity.PropertyActivity;
import com.zallevik.ebochong.activity.PropertyPostActivity;
import com.zallevik.ebochong.activity.ProperPostDetailActivity;
import com.zallevik.ebochong.utils.PreferenceStore;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service tab's jobs and the person tab's service entries: community, repair, feedback, pages, messages, ads, cars, splash ad. */
public class ServiceTest extends AppTest {
	private static final String MOBILE = "13800000001";

	/** The service tab of a started main screen. */
	private static MainActivity serviceTab() {
		MainActivity main = startMain();
		click(main, R.id.index_item_rb_3);
		return main;
	}

	/** Lets the list lay out its rows and returns the row at position. */
	private static View row(RecyclerView list, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, list.getMeasuredHeight());
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		return holder == null ? null : holder.itemView;
	}

	/** Runs the main looper for ms of clock time (delayed finishes, countdowns). */
	private static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static int count(RecyclerView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void communityChosenShowsItsEntriesAndNotices() {
		login(MOBILE);
		MainActivity main = serviceTab();
		click(main, R.id.tv_property);
		PropertyActivity property = next(main, PropertyActivity.class);
		assertEquals(property.getString(R.string.community_label), text(property, R.id.tv_cell));

		click(property, R.id.ll_select_community);
		CommunityActivity community = next(property, CommunityActivity.class);
		RecyclerView list = community.findViewById(R.id.rv_community_list);
		waitFor("all communities", () -> count(list) == 3);
		((EditText) community.findViewById(R.id.et_select_condition)).setText("lake");
		waitFor("the communities named lake", () -> count(list) == 2);
		row(list, 0).performClick();
		waitFor("the choice saved", () -> "小区设置成功".equals(toast()));
		later(500);
		assertTrue(community.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(community).getResultCode());
		assertEquals("M001", server.find("users", "mobile", MOBILE).getJSONObject("userPreference").getString("communityId"));

		shadowOf(property).receiveResult(shadowOf(property).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals("Lakeview Garden", text(property, R.id.tv_cell));
		click(property, R.id.layout_property_post);
		PropertyPostActivity posts = next(property, PropertyPostActivity.class);
		RecyclerView postList = posts.findViewById(R.id.rv_property_post_list);
		waitFor("the notices", () -> count(postList) == 2);
		View first = row(postList, 0);
		assertTrue(texts(first).toString(), texts(first).contains("New chargers in building 3"));
		first.performClick();
		ProperPostDetailActivity detail = next(posts, ProperPostDetailActivity.class);
		WebView page = detail.findViewById(R.id.wv_proper_post_detail);
		assertEquals(server.port() > 0 ? "http://localhost:" + server.port() + "/page/post-B002.html" : "", shadowOf(page).getLastLoadedUrl());
	}
}
