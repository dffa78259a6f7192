/*
 * Opens TrafficMapActivity with the default city list and checks its title, that the map view
 * shows traffic, and that the map is centred on the current city.
 */
package cn.com.calrera.icar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.calrera.icar.AppTest;
import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.db.FoundationDB;

import com.baidu.mapapi.MapView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The traffic map of the current city. */
public class TrafficMapTest extends AppTest {

	@Before
	public void firstRunCityList() throws Exception {
		// Starts from the default city list, so the current city and the centre asserted below are
		// fixed.
		new FoundationDB(CarApp.app).resetDefaultCityList();
	}

	@Test
	public void centredOnCurrentCityWithTraffic() {
		TrafficMapActivity a = Robolectric.buildActivity(TrafficMapActivity.class).setup().get();
		// Advances the main looper by one second, so work the activity posts with a delay has run
		// before the title and centre are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("路况图 - 深圳", a.mTitle.getText().toString());
		assertTrue(((MapView) a.findViewById(R.id.bmap_view)).isTraffic());
		// This is the same E6 centre, 22543100, 114057900, as the fix DriveHelperTest feeds at
		// 22.5431, 114.0579.
		DriveHelperTest.assertCentre(a, 22543100, 114057900);
	}
}
