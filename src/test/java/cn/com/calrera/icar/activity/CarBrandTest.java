/*
 * Tests the brand screens against the brand dictionary that a background loader fills from
 * res/raw/brands. loadDictionary blocks until the SearchBrandProvider "all" query returns one row
 * per resource line. The other helpers read brand names back from provider cursors and check that
 * a list row, a search result or a suggestion opens CarDetailActivity with a Uri naming its row.
 */
package cn.com.calrera.icar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrera.icar.AppTest;
import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.content.SearchBrandProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The brand list from the dictionary, the search button and its suggestions, brand search and its empty message. */
public class CarBrandTest extends AppTest {

	/** Opens the dictionary and waits until CarBrandDB's thread has loaded every line of res/raw/brands. */
	public static int loadDictionary() throws Exception {
		BufferedReader r = new BufferedReader(new InputStreamReader(
				CarApp.app.getResources().openRawResource(R.raw.brands), "UTF-8"));
		// Counts every line, empty ones included, because the wait expects exactly one provider
		// row per line.
		int lines = 0;
		while (r.readLine() != null)
			lines++;
		final int n = lines;
		waitFor(() -> {
			Cursor c = CarApp.app.getContentResolver().query(
					Uri.withAppendedPath(SearchBrandProvider.CONTENT_URI, "all"), null, null, null, null);
			// A null cursor counts as no rows, so the wait goes on until the provider answers.
			int count = c == null ? 0 : c.getCount();
			if (c != null)
				c.close();
			return count == n;
		});
		return n;
	}

	@Test
	public void dictionaryFillsWithoutNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) CarApp.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network the wait must still end, so the dictionary has to come from the
		// raw resource alone.
		loadDictionary();
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Items of the search list are Cursors positioned on their row; the brand name is in
			// SUGGEST_COLUMN_TEXT_2.
			Cursor c = (Cursor) list.getItemAtPosition(i);
			names.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
		}
		return names;
	}

	static Intent detailOpened(android.app.Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CarDetailActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The name of the brand that a detail Uri reads. */
	static String brandName(Uri data) {
		Cursor c = CarApp.app.getContentResolver().query(data, null, null, null, null);
		String name = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2));
		c.close();
		return name;
	}

	static CarSearchActivity search(String query) {
		// Builds the search screen from an ACTION_SEARCH Intent. Callers read the list right after
		// setup, so the results are expected to be there at once.
		return Robolectric.buildActivity(CarSearchActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get();
	}

	@Test
	public void brandListShowsTheDictionaryAndOpensADetail() throws Exception {
		int n = loadDictionary();
		CarBrandListActivity a = Robolectric.buildActivity(CarBrandListActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list);
		// Waits for laid-out rows, since the list fills from the provider after setup and
		// getChildAt needs views.
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(n, list.getCount());
		assertEquals("奥迪", ((TextView) list.getChildAt(0)).getText().toString());

		// Position 1 must open row 2: the detail Uri carries the provider's row id, which is one
		// above the position for these first rows.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertEquals(Uri.withAppendedPath(SearchBrandProvider.CONTENT_URI, "2"), detailOpened(a).getData());
	}

	@Test
	public void searchByFirstLetterListsBrandsAndATapOpensItsDetail() throws Exception {
		loadDictionary();
		CarSearchActivity a = search("b");
		ListView list = a.findViewById(R.id.list);
		// Order matters: the query "b" must yield these six brands in this order.
		assertEquals(Arrays.asList("宝马", "奔驰", "本田", "别克", "比亚迪", "标致"), names(list));

		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		assertEquals("奔驰", brandName(detailOpened(a).getData()));
	}

	@Test
	public void searchWithoutMatchShowsMessage() throws Exception {
		loadDictionary();
		CarSearchActivity a = search("zz");
		ViewGroup empty = a.findViewById(R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// The message carries the query text inside the expected wording.
		assertEquals("没有找到任何 zz 相关的汽车品牌", ((TextView) empty.getChildAt(0)).getText().toString());
	}

	/** Records the search that the search button starts (Robolectric shows no search dialog). */
	public static class Probe extends CarBrandListActivity {
		Bundle searched;

		@Override
		public void startSearch(String query, boolean select, Bundle appData, boolean global) {
			// A global search leaves null, so the assertNotNull below needs a local search with
			// app data.
			searched = global ? null : appData;
		}
	}

	@Test
	public void searchButtonSuggestsFromTheProviderAndAPickOpensTheDetail() throws Exception {
		loadDictionary();
		Probe p = Robolectric.buildActivity(Probe.class).setup().get();
		p.findViewById(R.id.edit_search).performClick();
		assertNotNull(p.searched);

		// The searchable the dialog would use: the list's default searchable, then its suggestions.
		PackageManager pm = p.getPackageManager();
		String target = pm.getActivityInfo(new ComponentName(p, CarBrandListActivity.class),
				PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
		// The metadata holds a class name relative to the package, so it must begin with a dot for
		// the concatenation to form a full name.
		ActivityInfo info = pm.getActivityInfo(new ComponentName(p, p.getPackageName() + target), PackageManager.GET_META_DATA);
		SearchableInfo searchable = SearchableInfo.getActivityMetaData(p, info, 0);
		// Asks the system SearchManager for the suggestions that would be shown for "b"; position
		// 1 matches the second search result above.
		Cursor c = ((SearchManager) p.getSystemService(Context.SEARCH_SERVICE)).getSuggestions(searchable, "b");
		c.moveToPosition(1);
		assertEquals("奔驰", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
		// The picked suggestion's Uri is the searchable's suggest data plus "/" and the row's
		// intent data id, as Android builds it for a suggestion.
		Uri brand = Uri.parse(searchable.getSuggestIntentData() + "/"
				+ c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
		c.close();

		CarSearchActivity a = Robolectric.buildActivity(CarSearchActivity.class,
				new Intent(searchable.getSuggestIntentAction(), brand)).setup().get();
		assertEquals("奔驰", brandName(detailOpened(a).getData()));
		assertTrue(a.isFinishing());
	}
}
