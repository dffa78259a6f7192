/*
 * Drives the home screen from its launch: launch resolves the launcher through the manifest and
 * waits for the first-run city reset. The tests then check the grid labels and the screens they
 * open, behaviour with no network, leaving by the back key, the options menu, a database that
 * cannot be opened, and the city list against stubs/data/cities.csv. launch keeps its
 * ActivityController in controller so a test can drive the lifecycle afterwards.
 */
package cn.com.calrera.icar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.calrera.icar.activity.AboutActivity;
import cn.com.calrera.icar.activity.HomeActivity;
import cn.com.calrera.icar.data.CityInfo;
import cn.com.calrera.icar.db.FoundationDB;
import cn.com.calrera.icar.db.UnavailableStorageException;
import cn.com.calrera.icar.service.FoundationService;

import com.feedback.UMFeedbackService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

	/**
	 * Labels in grid order; SCREENS holds, at the same index, the activity each label is expected
	 * to start.
	 */
	private static final String[] LABELS = { "实时路况", "违章查询", "高速动态", "行车助手", "汽车资源", "切换城市" };
	private static final String[] SCREENS = { "TrafficListActivity", "VehicleInquiryWebActivity",
			"FreewayListActivity", "DriveMapHelperActivity", "CarBrandListActivity", "SwitchCityActivity" };

	private ActivityController<? extends Activity> controller;

	/** Starts the manifest's launcher activity and waits for the first-run city reset. */
	private Activity launch() throws Exception {
		Context app = CarApp.app;
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Resolving the MAIN/LAUNCHER intent picks whatever activity the manifest declares, so the
		// tests follow a change of launcher there.
		String name = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
		controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
				main.setClassName(app, name)).setup();
		final Activity home = controller.get();
		// Polls through waitFor, which idles the main looper, until 深圳 reaches the title button;
		// the Activity sits in a final local for the lambda.
		waitFor(() -> "深圳".contentEquals(cityButton(home).getText()));
		return home;
	}

	private static Button cityButton(Activity a) {
		return (Button) a.findViewById(R.id.title_city);
	}

	private static TextView label(GridView grid, int i) {
		// Builds a fresh cell from the adapter with no view to reuse, so a label can be read even
		// when its cell is not laid out.
		return (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.home_label_name);
	}

	private static List<ProgressDialog> progressDialogs() {
		List<ProgressDialog> list = new ArrayList<ProgressDialog>();
		// ShadowDialog lists every dialog shown during the test, dismissed ones included, so the
		// closed reset dialog still counts here.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				list.add((ProgressDialog) d);
		return list;
	}

	@Test
	public void launcherStartsHomeWithTitleLabelsAndDefaultCity() throws Exception {
		assertTrue(CarApp.app instanceof CarApp);
		Activity home = launch();
		assertTrue(home instanceof HomeActivity);
		assertEquals("iCar", ((TextView) home.findViewById(android.R.id.title)).getText().toString());
		GridView grid = (GridView) home.findViewById(R.id.home_grid);
		assertEquals(LABELS.length, grid.getAdapter().getCount());
		for (int i = 0; i < LABELS.length; i++)
			assertEquals(LABELS[i], label(grid, i).getText().toString());
		// the reset ran behind its progress message, which is gone again
		List<ProgressDialog> dialogs = progressDialogs();
		assertEquals(1, dialogs.size());
		assertEquals(home.getString(R.string.city_list_reset),
				shadowOf(dialogs.get(0)).getMessage().toString());
		assertFalse(dialogs.get(0).isShowing());

		// the reset is done once: a second start shows the city without it
		controller.pause().stop().destroy();
		launch();
		// A second reset would add a second ProgressDialog; a count of 1 shows the second start
		// skipped it.
		assertEquals(1, progressDialogs().size());
	}

	@Test
	public void labelsOpenTheirScreensAndOfflineOnlySwitchCity() throws Exception {
		Activity home = launch();
		GridView grid = (GridView) home.findViewById(R.id.home_grid);
		PackageManager pm = home.getPackageManager();
		for (int i = 0; i < LABELS.length; i++) {
			// Position and id are both i. Each label must start its screen for a result, and the
			// Intent is resolved through the package manager, so an implicit Intent passes if it
			// matches the expected class.
			grid.performItemClick(null, i, i);
			Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
			assertEquals("cn.com.calrera.icar.activity." + SCREENS[i],
					pm.resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		}

		ConnectivityManager cm = (ConnectivityManager) CarApp.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network is made the active one, so the app sees a network that
		// exists but is not connected.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		grid.performItemClick(null, 0, 0);
		// The loop above drained the started-activity queue, so null here means label 0 started
		// nothing while offline.
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		assertEquals("无可用的网络", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 5, 5);
		assertEquals("cn.com.calrera.icar.action.SWITCH_CITY",
				shadowOf(home).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void startingOfflineWarns() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) CarApp.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set before launch, with no active network at all. showedToast matches any toast shown,
		// not only the latest.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		assertTrue(ShadowToast.showedToast("没有可用的网络"));
	}

	@Test
	public void backTwiceLeavesUnlessResumedBetween() throws Exception {
		Activity home = launch();
		// The first press only warns. Pausing and resuming in between resets this, so the next
		// press warns again, and only the press after it finishes.
		home.onBackPressed();
		assertFalse(home.isFinishing());
		assertEquals("再按一次后退键退出", ShadowToast.getTextOfLatestToast());
		controller.pause().resume();
		home.onBackPressed();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void optionsMenuOpensAboutAndFeedback() throws Exception {
		Activity home = launch();
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("反馈", menu.findItem(R.id.menu_feedback).getTitle().toString());
		assertEquals("关于", menu.findItem(R.id.menu_about).getTitle().toString());

		home.onOptionsItemSelected(menu.findItem(R.id.menu_feedback));
		assertEquals(UMFeedbackService.MESSAGE, ShadowToast.getTextOfLatestToast());
		home.onOptionsItemSelected(menu.findItem(R.id.menu_about));
		Intent about = shadowOf(home).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

		Activity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("for android V1.0",
				((TextView) a.findViewById(R.id.product_version)).getText().toString());
	}

	@Test
	public void foundationDatabaseThatCannotOpenStopsTheService() {
		File db = CarApp.app.getDatabasePath(FoundationDB.DATABASE_NAME);
		// Both calls must succeed, so the database file must already exist. It is replaced by a
		// directory of the same name, which the service cannot open as a database.
		assertTrue(db.delete() && db.mkdirs());
		// The constructor is expected to wrap the UnavailableStorageException from the database in
		// an IllegalStateException.
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> new FoundationService(CarApp.app));
		assertTrue(e.getCause() instanceof UnavailableStorageException);
	}

	@Test
	public void defaultCityListIsTheSharedListWithCity233AsDefault() throws Exception {
		launch();
		FoundationService fs = ((CarApp) CarApp.app).getFoundationService();
		// Read relative to the working directory; the first line is a header and is skipped below.
		List<String> rows = Files.readAllLines(Paths.get("stubs/data/cities.csv"), StandardCharsets.UTF_8);
		Map<Integer, CityInfo> cities = new HashMap<Integer, CityInfo>();
		for (CityInfo c : fs.getAllCities())
			cities.put(c.getId(), c);
		assertEquals(rows.size() - 1, cities.size());
		List<Integer> tops = new ArrayList<Integer>();
		for (String row : rows.subList(1, rows.size())) {
			// Plain comma split, so fields must hold no commas: column 0 is the id, 1 the name, 7
			// a top flag of "1", and 8 and 9 latitude and longitude.
			String[] f = row.split(",");
			CityInfo city = cities.get(Integer.parseInt(f[0]));
			assertEquals(row, f[1], city.getName());
			assertEquals(row, Double.parseDouble(f[8]), city.getLatitude(), 1e-6);
			assertEquals(row, Double.parseDouble(f[9]), city.getLongitude(), 1e-6);
			if ("1".equals(f[7]))
				tops.add(city.getId());
		}
		List<Integer> topIds = new ArrayList<Integer>();
		for (CityInfo c : fs.getTopCities())
			topIds.add(c.getId());
		// The sorted list is compared element by element, so getTopCities must return the flagged
		// cities in ascending id order.
		Collections.sort(tops);
		assertEquals(tops, topIds);
		assertTrue(topIds.contains(233));

		// nothing chosen yet: the current city falls back to 233
		assertFalse(Preferences.getPreferences(CarApp.app).getPreferences().contains(Constants.SELECTED_CITY_ID));
		fs.clearSelectedCity();
		assertEquals(233, fs.getCurCity().getId());
	}
}
