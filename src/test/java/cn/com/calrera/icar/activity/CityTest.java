/*
 * Tests the current city. home waits until the title button shows 深圳, switchQuestion reports the
 * latest alert only when it is the switch offer, and feedLocation pushes a GPS fix through the
 * shadow LocationManager. A switch by hand goes through SwitchCityActivity and its result. A
 * switch from a located city goes through confirmSwitchTo, which accepts the offer and checks both
 * the title and CarApp's current city.
 */
package cn.com.calrera.icar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrera.icar.AppTest;
import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.data.CityInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Switching the current city by hand, and the offer to switch to the located city. */
public class CityTest extends AppTest {

	static CharSequence city(Activity a) {
		return ((TextView) a.findViewById(R.id.title_city)).getText();
	}

	static HomeActivity home() {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> "深圳".contentEquals(city(home)));
		return home;
	}

	static CharSequence switchQuestion() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence m = d == null ? null : shadowOf(d).getMessage();
		// Any other alert, or none, gives null, so waits poll until the offer appears and
		// assertNull checks that none did.
		return m != null && m.toString().startsWith("系统定位") ? m : null;
	}

	static void feedLocation(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf((LocationManager) CarApp.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	@Test
	public void pickedHotCityShowsOnHome() {
		HomeActivity home = home();
		home.findViewById(R.id.title_city).performClick();
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(SwitchCityActivity.class.getName(),
				home.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		SwitchCityActivity sw = Robolectric.buildActivity(SwitchCityActivity.class, new Intent(intent)).setup().get();
		ListView list = (ListView) sw.findViewById(R.id.cities);
		// Row 0 is the header; the scan starts at 1 and stops at the first city named 广州.
		assertEquals("热门城市", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		int i = 1;
		while (!"广州".equals(((CityInfo) list.getAdapter().getItem(i)).getName()))
			i++;
		shadowOf(list).performItemClick(i);
		assertTrue(sw.isFinishing());
		// The result's data is null, so home must find the chosen city without reading it from the
		// result Intent.
		shadowOf(home).receiveResult(intent, shadowOf(sw).getResultCode(), null);
		assertEquals("广州", city(home).toString());
	}

	void confirmSwitchTo(HomeActivity home, String name) {
		waitFor(() -> switchQuestion() != null);
		assertEquals("系统定位到您当前在" + name + ", 需要切换吗?", switchQuestion().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted before the city is read back.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(name, city(home).toString());
		assertEquals(name, ((CarApp) CarApp.app).getCurrentCity().getName());
	}

	@Test
	public void locationNearAnotherCityOffersIt() {
		HomeActivity home = home();
		feedLocation(23.12, 113.27);
		confirmSwitchTo(home, "广州");
	}

	@Test
	public void fixWithoutAddressLeavesUpdatesOnForTheNext() {
		HomeActivity home = home();
		// A fix expected to yield no address. Updates must stay on so that the second fix still
		// brings the offer.
		feedLocation(0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		feedLocation(23.12, 113.27);
		confirmSwitchTo(home, "广州");
	}

	@Test
	public void servingCellInAnotherCityOffersIt() {
		TelephonyManager tm = (TelephonyManager) CarApp.app.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		// Only the cell and the operator are faked and no fix is fed, so the offer of 东莞 must come
		// from the serving cell.
		cell.setLacAndCid(9401, 7011);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setNetworkOperator("46000");
		shadowOf(tm).setCellLocation(cell);
		confirmSwitchTo(home(), "东莞");
	}

	@Test
	public void locationNearCurrentCityAsksNothing() {
		home();
		feedLocation(22.55, 114.06);
		final CarApp app = (CarApp) CarApp.app;
		// Waits for the geo task to finish rather than for a dialog, since none should appear; the
		// task's city must be 233.
		waitFor(() -> app.getCurrentGeo().getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(233, app.getCurrentGeo().getCity().getId());
		assertNull(switchQuestion());
	}
}
