/*
 * Checks FreewayListActivity and FreewayTrafficListActivity for the current city. It covers
 * opening one freeway's reports, switching from latest to whole-day reports, leaving the screen,
 * and the empty and failure messages. The city list is filled through TrafficListTest before each
 * test. The report screen is built from the intent the freeway list started.
 */
package cn.com.calrera.icar.activity;

import static cn.com.calrera.icar.activity.TrafficListTest.emptyText;
import static cn.com.calrera.icar.activity.TrafficListTest.switchCity;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrera.icar.AppTest;
import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.data.Traffic;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The freeways of the current city and the reports of one freeway. */
public class FreewayTest extends AppTest {

	@Before
	public void cityList() {
		// Lets HomeActivity's first run choose the current city, whose name the list title shows.
		TrafficListTest.fillCityList();
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(android.R.id.title)).getText().toString();
	}

	@Test
	public void freewayOpensItsLatestAndWholeDayReports() {
		FreewayListActivity a = Robolectric.buildActivity(FreewayListActivity.class).setup().get();
		assertEquals("深圳 周边的高速路", title(a));
		ListView list = a.findViewById(R.id.list);
		waitFor(() -> list.getCount() > 0);
		assertEquals("广深高速", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(a).getNextStartedActivity();

		FreewayTrafficListActivity f = Robolectric.buildActivity(FreewayTrafficListActivity.class, next).setup().get();
		assertEquals("高速动态  - 广深高速", title(f));
		ListView reports = f.findViewById(R.id.list);
		waitFor(() -> f.findViewById(R.id.empty).getVisibility() == View.GONE);
		// Keeps the count of latest reports, so the whole-day load can be recognised by growing
		// past it.
		int latest = reports.getCount();
		f.findViewById(R.id.btn_sort2).performClick();
		waitFor(() -> reports.getCount() > latest);
		for (int i = 0; i < reports.getCount(); i++)
			assertEquals(101L, (long) ((Traffic) reports.getItemAtPosition(i)).getFreewayId());
		f.findViewById(R.id.btn_sort3).performClick();
		// btn_sort3 closes the report screen.
		assertTrue(f.isFinishing());
	}

	@Test
	public void emptyAndFailureMessages() {
		// 珠海 is expected to have no freeways, so the list shows its empty message.
		switchCity("珠海");
		FreewayListActivity a = Robolectric.buildActivity(FreewayListActivity.class).setup().get();
		waitFor(() -> "亲, 没有找到相关的高速公路".equals(emptyText(a)));

		// After serverUnreachable() a newly built screen must show the network error text rather
		// than the empty-list one.
		serverUnreachable();
		FreewayListActivity b = Robolectric.buildActivity(FreewayListActivity.class).setup().get();
		waitFor(() -> "网络通信异常....".equals(emptyText(b)));
	}
}
