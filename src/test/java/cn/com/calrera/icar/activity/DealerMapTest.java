/*
 * Opens the dealer map with a BrandDealerInfo built from JSON and checks where the dealer lands. A
 * dealer whose name is found gets its title balloon and is centred on the found place. An unknown
 * dealer with coordinates is pinned at them. An unknown dealer with blank mapData ends in an error
 * toast. Each test waits on the activity's asynchronous lookup through AppTest's waitFor.
 */
package cn.com.calrera.icar.activity;

import static org.junit.Assert.*;

import android.content.Intent;

import cn.com.calrera.icar.AppTest;
import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.db.FoundationDB;
import cn.com.calrera.icar.data.BrandDealerInfo;
import cn.com.calrera.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The dealer map: the dealer geocoded by name in the current city, else by its mapData. */
public class DealerMapTest extends AppTest {

	@Before
	public void firstRunCityList() throws Exception {
		// Restores the default city list before each test, so every dealer lookup starts from the
		// same city list.
		new FoundationDB(CarApp.app).resetDefaultCityList();
	}

	static DealerMapActivity open(String name, String mapData) throws Exception {
		// All keys are set for every dealer; only the name and mapData change between tests, and
		// the rest are fixed or empty.
		JSONObject j = new JSONObject().put("dealerId", 1).put("dealerName", name).put("address", "地址")
				.put("imgUrl", "").put("mainBussiness", "").put("tel", "").put("mapData", mapData).put("type", "");
		Intent i = new Intent().putExtra("DealerInfo", new BrandDealerInfo(j));
		// setup() runs create, start and resume, so the lookup has already begun when the activity
		// is returned.
		return Robolectric.buildActivity(DealerMapActivity.class, i).setup().get();
	}

	@Test
	public void dealerFoundByName() throws Exception {
		// in the place list, with no mapData of its own
		DealerMapActivity a = open("深圳华通奥迪汽车销售服务有限公司", "");
		waitFor(() -> DriveHelperTest.text(a, R.id.balloon_item_title) != null);
		assertEquals("深圳华通奥迪汽车销售服务有限公司", DriveHelperTest.text(a, R.id.balloon_item_title));
		DriveHelperTest.assertCentre(a, 22535000, 113951000);
	}

	@Test
	public void dealerNotFoundPinnedByMapData() throws Exception {
		DealerMapActivity a = open("深圳星岛奥迪汽车4S店", "22.535191,114.147790");
		waitFor(() -> DriveHelperTest.text(a, R.id.balloon_item_title) != null);
		assertEquals(1, DriveHelperTest.pins(a).size());
		// mapData is "lat,lng", so 22.535191,114.147790 becomes the centre 22535191, 114147790 in
		// E6 units.
		DriveHelperTest.assertCentre(a, 22535191, 114147790);
	}

	@Test
	public void dealerNotFoundWithoutMapDataShowsError() throws Exception {
		// A mapData of a single space is expected to count as absent, so the dealer cannot be
		// placed and the error toast follows.
		open("深圳宝利奥迪汽车贸易有限公司", " ");
		waitFor(() -> "错误号：100".equals(ShadowToast.getTextOfLatestToast()));
	}
}
