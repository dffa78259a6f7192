/*
 * Starts the app the way a device would, through the manifest's launcher entry, and waits until
 * the home screen's city button has text. It then prints the application class, the launcher, the
 * title, the city and each grid label to standard output.
 */
package cn.com.calrera.icar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the launcher Activity that AndroidManifest.xml names, run in Robolectric as Android
 * runs it, until the first-run city reset is done; then prints what the home screen shows.
 * Left out of the plain test run; the README's start command runs it.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Takes the first Activity in this package that answers MAIN/LAUNCHER. setClassName then
		// makes the Intent explicit for that class.
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(app, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		final Activity home = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(info.activityInfo.name), launch).setup().get();
		final TextView city = (TextView) home.findViewById(R.id.title_city);
		// Any non-empty city text ends the wait, unlike the tests that wait for 深圳.
		waitFor(() -> city.getText().length() > 0);
		System.out.println("Application: " + app.getClass().getName() + ", launcher: " + info.activityInfo.name);
		System.out.println("Title: " + ((TextView) home.findViewById(android.R.id.title)).getText());
		System.out.println("City button: " + city.getText());
		GridView grid = (GridView) home.findViewById(R.id.home_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built fresh through the adapter, so labels print even for cells that
			// are not laid out.
			TextView label = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.home_label_name);
			System.out.println("Label: " + label.getText());
		}
	}
}
