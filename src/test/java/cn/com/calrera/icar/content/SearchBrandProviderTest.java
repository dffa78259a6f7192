/*
 * Checks SearchBrandProvider through the application's ContentResolver. It covers which query each
 * URI selects, the MIME types the provider reports, its refusal of writes and unknown paths, and
 * that searches fail without selectionArgs. Brand data comes from CarBrandTest.loadDictionary.
 * column() reads one column from every row and then closes the cursor.
 */
package cn.com.calrera.icar.content;

import static org.junit.Assert.*;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.com.calrera.icar.AppTest;
import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.activity.CarBrandTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** SearchBrandProvider's uri matching, types, refusals and queries without selectionArgs. */
public class SearchBrandProviderTest extends AppTest {

	static final Uri CONTENT = SearchBrandProvider.CONTENT_URI;
	/**
	 * The suggestion path with the query b and a limit parameter, in the form the search framework
	 * builds.
	 */
	static final Uri SUGGEST = Uri.parse("content://" + SearchBrandProvider.AUTHORITY + "/"
			+ SearchManager.SUGGEST_URI_PATH_QUERY + "/b?limit=50");

	ContentResolver resolver = CarApp.app.getContentResolver();

	static List<String> column(Cursor c, String column) {
		List<String> values = new ArrayList<String>();
		// Walks from first to after-last, so an empty cursor gives an empty list. The cursor is
		// closed afterwards, so callers must not use it again.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			values.add(c.getString(c.getColumnIndexOrThrow(column)));
		c.close();
		return values;
	}

	@Test
	public void urisPickTheQuery() throws Exception {
		CarBrandTest.loadDictionary();
		// Every suggestion row must repeat its _id as the intent data id, so a picked suggestion
		// names its brand.
		Cursor c = resolver.query(SUGGEST, null, " ?", new String[] { "b" }, null);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			assertEquals(c.getLong(c.getColumnIndex("_id")), c.getLong(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
		// Six brands are expected for b, in exactly this order.
		assertEquals(Arrays.asList("宝马", "奔驰", "本田", "别克", "比亚迪", "标致"), column(c, SearchManager.SUGGEST_COLUMN_TEXT_2));
		// On the content URI the first selectionArg, 奔, yields only 奔驰.
		assertEquals(Arrays.asList("奔驰"), column(resolver.query(CONTENT, null, null, new String[] { "奔" }, null),
				SearchManager.SUGGEST_COLUMN_TEXT_2));
		// An id path returns that single brand: letter B, name 宝马, brand_id 2.
		c = resolver.query(Uri.withAppendedPath(CONTENT, "2"), null, null, null, null);
		assertEquals(Arrays.asList("B", "宝马", "2"), Arrays.asList(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)),
				c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)), c.getString(c.getColumnIndex("brand_id"))));
		// An unknown id gives null rather than an empty cursor.
		assertNull(resolver.query(Uri.withAppendedPath(CONTENT, "999"), null, null, null, null));

		assertEquals(SearchBrandProvider.BRANDS_MIME_TYPE, resolver.getType(CONTENT));
		assertEquals(SearchBrandProvider.BRAND_MIME_TYPE, resolver.getType(Uri.withAppendedPath(CONTENT, "2")));
		assertEquals(SearchManager.SUGGEST_MIME_TYPE, resolver.getType(SUGGEST));
	}

	@Test
	public void refusesWritesAndUnknownUris() {
		assertThrows(UnsupportedOperationException.class, () -> resolver.insert(CONTENT, new ContentValues()));
		assertThrows(UnsupportedOperationException.class, () -> resolver.update(CONTENT, new ContentValues(), null, null));
		assertThrows(UnsupportedOperationException.class, () -> resolver.delete(CONTENT, null, null));
		Uri unknown = Uri.withAppendedPath(CONTENT, "x/y");
		// A path the matcher does not know is refused with IllegalArgumentException by both query
		// and getType.
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
	}

	@Test
	public void searchesNeedSelectionArgs() {
		// Without selectionArgs there is no search term, so both the content and the suggestion
		// queries throw.
		assertThrows(IllegalArgumentException.class, () -> resolver.query(CONTENT, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.query(SUGGEST, null, null, null, null));
	}
}
