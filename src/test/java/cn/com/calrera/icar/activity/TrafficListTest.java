/*
 * Tests TrafficListActivity's latest and whole-day reports, the map button, a sort change that
 * races the first load, and the empty and failure messages. It also holds helpers that the freeway
 * and detail tests share. fillCityList lets HomeActivity's first run choose the current city,
 * switchCity moves the city through FoundationService, and emptyText reads the empty view's
 * message. Loads run as AsyncTasks, so most checks wait until the empty view is gone or a text
 * appears.
 */
package cn.com.calrera.icar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrera.icar.AppTest;
import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.data.Traffic;
import cn.com.calrera.icar.http.CalreraApi;
import cn.com.calrera.icar.service.FoundationService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The traffic reports of the current city, latest and whole day, and the empty message. */
public class TrafficListTest extends AppTest {

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String emptyText(Activity a) {
		ViewGroup empty = a.findViewById(R.id.empty);
		View v = empty.getChildAt(0);
		// Gives null unless the empty view is visible and its first child is a TextView, so
		// waiting for a message also waits for the view to show.
		return empty.getVisibility() == View.VISIBLE && v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	@Before
	public void cityList() {
		fillCityList();
	}

	/** The city list as the first run of HomeActivity fills it. */
	static void fillCityList() {
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Blocks until HomeActivity has set a current city, since the list screens read it when
		// they start.
		waitFor(() -> ((CarApp) CarApp.app).getCurrentCity() != null);
	}

	static void switchCity(String name) {
		FoundationService s = ((CarApp) CarApp.app).getFoundationService();
		// Looks the city up by name, so the name must be in the list that fillCityList filled.
		s.doSwitch(s.getCityByName(name));
	}

	@Test
	public void latestThenWholeDayWithTimeAndSource() {
		TrafficListActivity a = Robolectric.buildActivity(TrafficListActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list);
		waitFor(() -> a.findViewById(R.id.empty).getVisibility() == View.GONE);
		int latest = list.getCount();
		View row = list.getAdapter().getView(0, null, list);
		Traffic first = (Traffic) list.getItemAtPosition(0);
		// 233 is the city id the default current city's reports are expected to carry; the race
		// test queries the same id.
		assertEquals(233L, (long) first.getCityId());
		assertEquals(first.getIssueText(), text(row, R.id.traffic_text));
		// Rows show the time only, as two-digit hours and minutes.
		assertTrue(text(row, R.id.traffic_created_at).matches("\\d\\d:\\d\\d"));
		assertEquals(first.getIssueFrom(), text(row, R.id.traffic_issue_from));
		assertFalse(first.getIssueFrom().isEmpty());

		a.findViewById(R.id.btn_sort2).performClick();
		waitFor(() -> list.getCount() > latest && a.findViewById(R.id.empty).getVisibility() == View.GONE);
		Traffic last = (Traffic) list.getItemAtPosition(list.getCount() - 1);
		// The whole-day list must span more than an hour, 3600000 ms, from the first latest report
		// to its own last report.
		assertTrue(first.getCreatedAt().getTime() - last.getCreatedAt().getTime() > 3600000L);

		a.findViewById(R.id.btn_sort3).performClick();
		assertEquals(TrafficMapActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sortChosenWhileTheFirstLoadRunsIsTheOneShown() throws Exception {
		// Loads wait in a queue until run here: the first has fetched the latest reports, but not
		// delivered them, when the whole day is chosen.
		List<Runnable> queued = new ArrayList<Runnable>();
		// With the executor replaced by queued::add, each load waits until the test runs it, which
		// fixes the order of fetch, sort change and delivery.
		AsyncTask.setDefaultExecutor(queued::add);
		TrafficListActivity a = Robolectric.buildActivity(TrafficListActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list);
		// Runs only the first load. Its rows are posted to the UI thread, so the list and adapter
		// counts must still agree before the looper delivers them.
		queued.remove(0).run();
		// The rows reach the adapter on the UI thread, not while the list knows another count.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// Whole day is chosen while the first load's result is still pending. Running every queued
		// load afterwards must leave the whole-day rows on screen.
		a.findViewById(R.id.btn_sort2).performClick();
		for (Runnable load : queued)
			load.run();
		waitFor(() -> a.findViewById(R.id.empty).getVisibility() == View.GONE);
		// The expected count comes straight from CalreraApi for city 233 and the whole-day request
		// type.
		assertEquals(CalreraApi.findTrafficByCity(233, Traffic.REQUEST_TYPE_ALL_DAY).size(), list.getCount());
	}

	@Test
	public void emptyAndFailureMessages() {
		switchCity("珠海");
		TrafficListActivity a = Robolectric.buildActivity(TrafficListActivity.class).setup().get();
		// 珠海 is expected to have no reports, so the empty message shows and the list has zero
		// rows.
		waitFor(() -> "亲,当前没有任何路况信息".equals(emptyText(a)));
		assertEquals(0, ((ListView) a.findViewById(R.id.list)).getCount());

		serverUnreachable();
		TrafficListActivity b = Robolectric.buildActivity(TrafficListActivity.class).setup().get();
		// After serverUnreachable() a new screen shows the connection failure text instead.
		waitFor(() -> "无连接".equals(emptyText(b)));
	}
}
