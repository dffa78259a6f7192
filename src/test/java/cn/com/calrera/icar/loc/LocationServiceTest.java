package cn.com.calrera.icar.loc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.com.calrera.icar.AppTest;
import cn.com.calrera.icar.CarApp;
import cn.com.calrera.json.JSONObject;

import java.lang.reflect.Method;

import org.junit.Test;

/** LocationService's calls against the stub geocoder and cell lookup. */
public class LocationServiceTest extends AppTest {

	static LocationService service() {
		return ((CarApp) CarApp.app).getLocationService();
	}

	static void serveCell(int type, String operator, CellLocation cell) {
		TelephonyManager tm = (TelephonyManager) CarApp.app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(type);
		shadowOf(tm).setNetworkOperator(operator);
		shadowOf(tm).setCellLocation(cell);
	}

	@Test
	public void reverseGeocodesToNearestCity() throws Exception {
		Address a = LocationService.getFromLocation(23.12, 113.27, 1).get(0);
		assertEquals("广州市", a.getLocality());
		assertEquals("广东省", a.getAdminArea());
		assertEquals("CN", a.getCountryCode());
		assertEquals(23.1291, a.getLatitude(), 1e-6);
	}

	@Test
	public void geocodesCityName() throws Exception {
		Address a = LocationService.getFromLocationName("深圳市", 1).get(0);
		assertEquals("深圳市", a.getLocality());
		assertEquals(114.0579, a.getLongitude(), 1e-6);
	}

	@Test
	public void zeroResultsGiveNull() throws Exception {
		assertNull(LocationService.getFromLocation(0.5, 0.5, 1));
	}

	@Test
	public void answerWithoutGeometryGivesNull() throws Exception {
		Method m = GeoCoding.class.getDeclaredMethod("getAddress", JSONObject.class);
		m.setAccessible(true);
		assertNull(m.invoke(new GeoCoding(), new JSONObject(
				"{\"status\":\"OK\",\"results\":[{\"address_components\":[],\"types\":[\"locality\"]}]}")));
	}

	@Test
	public void gsmCellGivesItsCity() {
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(9365, 4321);
		serveCell(TelephonyManager.PHONE_TYPE_GSM, "46000", cell);
		Address a = service().getCurrentPosByCell();
		assertEquals("深圳市", a.getLocality());
		assertEquals(22.5445, a.getLatitude(), 1e-6);
	}

	@Test
	public void cdmaCellGivesItsCity() {
		CdmaCellLocation cell = new CdmaCellLocation();
		cell.setCellLocationData(3301, 0, 0, 13824, 1);
		serveCell(TelephonyManager.PHONE_TYPE_CDMA, "46003", cell);
		assertEquals("上海市", service().getCurrentPosByCell().getLocality());
	}

	@Test
	public void noOrUnknownCellGivesNull() {
		assertNull(service().getCurrentPosByCell());
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(9365, 1);
		serveCell(TelephonyManager.PHONE_TYPE_GSM, "46000", cell);
		assertNull(service().getCurrentPosByCell());
	}

	@Test
	public void testProviderTellsWhetherAnyIsEnabled() {
		assertTrue(service().testProvider());
		LocationManager lm = (LocationManager) CarApp.app.getSystemService(Context.LOCATION_SERVICE);
		for (String p : lm.getAllProviders())
			shadowOf(lm).setProviderEnabled(p, false);
		assertFalse(service().testProvider());
	}
}
