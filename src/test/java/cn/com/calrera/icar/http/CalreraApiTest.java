package cn.com.calrera.icar.http;

import static org.junit.Assert.*;

import cn.com.calrera.icar.AppTest;
import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.CommonException;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.data.BrandDealerResult;
import cn.com.calrera.icar.data.BrandSearchInfo;
import cn.com.calrera.icar.data.CityInfo;
import cn.com.calrera.icar.data.Freeway;
import cn.com.calrera.icar.data.HotCarModelInfo;
import cn.com.calrera.icar.data.Traffic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Every CalreraApi call against the stub API server. */
public class CalreraApiTest extends AppTest {

	@Test
	public void citiesTrafficAndFreeways() throws Exception {
		CityInfo sz = null;
		for (CityInfo c : CalreraApi.getCities())
			if (c.getId() == 233)
				sz = c;
		assertEquals("深圳", sz.getName());
		assertEquals("S", sz.getFirstChar());

		List<Traffic> latest = CalreraApi.findTrafficByCity(233, Traffic.REQUEST_TYPE_LATEST);
		List<Traffic> day = CalreraApi.findTrafficByCity(233, Traffic.REQUEST_TYPE_ALL_DAY);
		assertTrue(day.size() > latest.size() && latest.size() > 0);
		assertEquals(latest.get(0).getTrafficId(), day.get(0).getTrafficId());
		for (int i = 1; i < day.size(); i++)
			assertFalse(day.get(i).getCreatedAt().after(day.get(i - 1).getCreatedAt()));

		List<String> names = new ArrayList<String>();
		for (Freeway f : CalreraApi.getFreewayByCity(233))
			names.add(f.getFreewayName());
		assertTrue(names.contains("广深高速"));
		for (Traffic t : CalreraApi.findTrafficByFreeway(101L, Traffic.REQUEST_TYPE_ALL_DAY))
			assertEquals(101L, (long) t.getFreewayId());
	}

	@Test
	public void brandsAgreeWithTheBundledDictionary() throws Exception {
		Map<Long, String> server = new HashMap<Long, String>();
		for (BrandSearchInfo b : CalreraApi.getBrandSearchList())
			server.put(b.getBrandId(), b.getBrandName());
		BufferedReader raw = new BufferedReader(new InputStreamReader(
				CarApp.app.getResources().openRawResource(R.raw.brands), "UTF-8"));
		int n = 0;
		for (String line; (line = raw.readLine()) != null; n++) {
			String[] f = line.split(",");
			assertEquals(f[2], server.get(Long.valueOf(f[0])));
		}
		assertEquals(server.size(), n);
		assertEquals("奥迪", CalreraApi.getBrandInfo(1L).getBrandName());
		try {
			CalreraApi.getBrandInfo(9999L);
			fail();
		} catch (CommonException e) {
		}
	}

	@Test
	public void modelsComeGroupedBySubBrand() throws Exception {
		List<Long> seen = new ArrayList<Long>();
		for (HotCarModelInfo m : CalreraApi.findHotCarModelByBrand(1L)) {
			if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(m.getSubBrandId())) {
				assertFalse(seen.contains(m.getSubBrandId()));
				seen.add(m.getSubBrandId());
			}
		}
		assertTrue(seen.size() > 1);
	}

	@Test
	public void dealersPageByPage() throws Exception {
		int page = 0, dealers = 0;
		BrandDealerResult r;
		do {
			r = CalreraApi.findBrandDealerByCity(233L, 1L, page);
			assertEquals(page + 1, (int) r.getCurrentPage());
			page = r.getCurrentPage();
			dealers += r.getDealerList().size();
		} while (!r.getIsEnd());
		assertEquals((int) r.getTotalPage(), page);
		assertTrue(page >= 2 && dealers > 0);
	}
}
