/*
 * Drives DriveMapHelperActivity and DriveListHelperActivity through a simulated GPS fix,
 * nearby-category searches, keyword searches and the result list. It also provides static helpers
 * that DealerMapTest and TrafficMapTest reuse to read pins, the map centre and visible text.
 * located() is where most tests start: it builds the activity, feeds a location and blocks until
 * the address shows. The list screen is reached by capturing the intent the map started and
 * building the list from it. The row picked there is handed back to the map through receiveResult.
 */
package cn.com.calrera.icar.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrera.icar.AppTest;
import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.R;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drive helper: my address, nearby categories, keyword search, the result list. */
public class DriveHelperTest extends AppTest {

	/** Titles of the pins on the map. */
	static List<String> pins(Activity a) {
		List<String> titles = new ArrayList<String>();
		// Only ItemizedOverlay overlays hold pins, so other overlays are skipped. Titles are
		// listed overlay by overlay, each in its item order.
		for (Overlay o : ((MapView) a.findViewById(R.id.bmap_view)).getOverlays())
			if (o instanceof ItemizedOverlay)
				for (int i = 0; i < ((ItemizedOverlay<?>) o).size(); i++)
					titles.add(((ItemizedOverlay<?>) o).getItem(i).getTitle());
		return titles;
	}

	static void assertCentre(Activity a, int latE6, int lngE6) {
		// The centre is compared in E6 units, degrees times one million, as exact ints, so a fix
		// at 22.5431 must read back as 22543100 with no tolerance.
		GeoPoint c = ((MapView) a.findViewById(R.id.bmap_view)).getMapCenter();
		assertEquals(latE6, c.getLatitudeE6());
		assertEquals(lngE6, c.getLongitudeE6());
	}

	static String text(Activity a, int id) {
		TextView t = a.findViewById(id);
		// Gives null both for a missing view and for one that is not shown, so callers can wait
		// for a balloon to appear or assert that it has closed.
		return t == null || !t.isShown() ? null : t.getText().toString();
	}

	/** Starts the drive helper and feeds a GPS fix at 深圳's centre. */
	static ActivityController<DriveMapHelperActivity> located() {
		ActivityController<DriveMapHelperActivity> c = Robolectric.buildActivity(DriveMapHelperActivity.class).setup();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5431);
		fix.setLongitude(114.0579);
		// The fix is fed through the shadow LocationManager after setup(), so it reaches whatever
		// listener the activity registered while starting.
		shadowOf((LocationManager) CarApp.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Waits for this exact address text, which shows the fix was turned into an address before
		// any test relies on it.
		waitFor(() -> "深圳市福田区福中三路市民中心".equals(text(c.get(), R.id.txt_location)));
		return c;
	}

	@Test
	public void locatedShowsAddressAndCentres() {
		assertCentre(located().get(), 22543100, 114057900);
	}

	@Test
	public void nearbyCategoryPinsListAndPick() {
		DriveMapHelperActivity a = located().get();
		// Opens the category dialog. Clicking item 0 of the latest dialog's list picks the
		// category whose pins are asserted below.
		a.findViewById(R.id.btn_sort2).performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(0);
		waitFor(() -> !pins(a).isEmpty());
		// 停车场 within 3 km, nearest first; 东门停车场 (6 km) is left out
		assertEquals(asList("市民中心地下停车场", "会展中心停车场", "购物公园停车场"), pins(a));
		// After the search the centre has moved off the fix at 22543100, 114057900 to 22542600,
		// 114059000.
		assertCentre(a, 22542600, 114059000);

		a.findViewById(R.id.btn_sort3).performClick();
		// btn_sort3 starts the list screen. Its intent is captured rather than run, and is used to
		// build a separate DriveListHelperActivity.
		Intent request = shadowOf(a).getNextStartedActivity();
		DriveListHelperActivity l = Robolectric.buildActivity(DriveListHelperActivity.class, request).setup().get();
		ListView list = l.findViewById(R.id.list);
		assertEquals(3, list.getCount());
		// getView(1) builds the second row straight from the adapter, so its two text lines can be
		// read without any layout pass.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("会展中心停车场", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("距离: 922米", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

		// Picking a row finishes the list screen with a result intent.
		shadowOf(list).performItemClick(1);
		assertTrue(l.isFinishing());
		// Results are not routed between separately built activities, so the list's result is
		// delivered by hand together with the original request.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(l).getResultIntent());
		// The map re-centres on the picked car park and opens its balloon with the title and
		// address.
		assertCentre(a, 22535000, 114056000);
		assertEquals("会展中心停车场", text(a, R.id.balloon_item_title));
		assertEquals("深圳市福田区福华三路会展中心", text(a, R.id.balloon_item_snippet));
		// Closing the balloon hides its title view, which text() reports as null.
		a.findViewById(R.id.balloon_close).performClick();
		assertNull(text(a, R.id.balloon_item_title));
	}

	@Test
	public void keywordSearchWithin100km() {
		ActivityController<DriveMapHelperActivity> c = located();
		// newIntent delivers ACTION_SEARCH with its query to the running activity, as a search
		// from the system would.
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "加油站"));
		waitFor(() -> !pins(c.get()).isEmpty());
		// 东莞 (62 km) and 珠海 (59 km) are in, 广州's (105 km) is not
		assertEquals(asList("中国石化加油站(福中路)", "中国石油加油站(滨河大道)", "中国石化加油站(宝安南路)",
				"中国石化加油站(香洲)", "中国石化加油站(东城)"), pins(c.get()));
	}

	@Test
	public void searchAndListNeedLocationAndSearch() {
		// No fix is simulated here, so the activity stays unlocated and has no results.
		DriveMapHelperActivity a = Robolectric.buildActivity(DriveMapHelperActivity.class).setup().get();
		a.findViewById(R.id.btn_sort1).performClick();
		// btn_sort1 before a fix only shows the "locating" toast.
		assertEquals("正在定位", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_sort3).performClick();
		assertEquals("无相关的列表信息", ShadowToast.getTextOfLatestToast());
		// Without results, btn_sort3 shows a toast and starts no list screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
