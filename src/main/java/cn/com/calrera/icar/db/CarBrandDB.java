package cn.com.calrera.icar.db;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import cn.com.calrera.icar.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class CarBrandDB extends BaseDB {

	private static final String TAG = "CarBrandDB";
	private static final String DATABASE_NAME = "dictionary";
	private static final String CAR_BRAND_TABLE = "car_brand";
	/**
	 * Raising this number makes onUpgrade drop the table and rebuild it from R.raw.brands.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * These two keys use the search-suggestion column names, so cursors from this table can serve
	 * search suggestions without remapping.
	 */
	public static final String KEY_FIRST_CHAR = SearchManager.SUGGEST_COLUMN_TEXT_1;
	public static final String KEY_NAME = SearchManager.SUGGEST_COLUMN_TEXT_2;
	public static final String KEY_BRAND_ID = "brand_id";
	public static final String KEY_BRAND_TAG = "brand_tag";

	private final DictionaryOpenHelper mDatabaseOpenHelper;
	/**
	 * The query builder rejects any requested column missing from this map, so every column a
	 * caller may ask for must be listed here.
	 */
	private static final HashMap<String, String> mColumnMap = buildColumnMap();
	
	public CarBrandDB(Context context) {
		mDatabaseOpenHelper = new DictionaryOpenHelper(context);
	}
	/**
	 * Returns Cursor positioned at the brand specified by rowId
	 *
	 * @param rowId
	 *            id of brand to retrieve
	 * @param columns
	 *            The columns to include, if null then all are included
	 * @return Cursor positioned to matching brand, or null if not found.
	 */
	public Cursor getBrand(String rowId, String[] columns) {
		// rowid is the FTS3 internal row id, which the column map also exposes as _id.
		String selection = "rowid = ?";
		String[] selectionArgs = new String[] { rowId };

		return query(selection, selectionArgs, columns);
	}

	/**
	 * Returns Cursor over all brands whose first-char column matches the
	 * given query as an FTS3 prefix search
	 *
	 * @param query
	 *            The string to search for
	 * @param columns
	 *            The columns to include, if null then all are included
	 * @return Cursor over all brands that match, or null if none found.
	 */
	public Cursor getBrandMatches(String query, String[] columns) {
		String selection = KEY_FIRST_CHAR + " MATCH ?";
		// The trailing "*" turns MATCH into a prefix search, for example "b" becomes "b*".
		String[] selectionArgs = new String[] { query + "*" };

		return query(selection, selectionArgs, columns);
	}

	public Cursor getBrandMatchesByName(String query, String[] columns) {
		String selection = KEY_NAME + " LIKE ? OR " + KEY_FIRST_CHAR
				+ " LIKE ?";
		// The same prefix pattern is bound to both placeholders, for example "Au" becomes "Au%"
		// for name and for first char.
		String[] selectionArgs = new String[] { query + "%", query + "%" };

		return query(selection, selectionArgs, columns);
	}

	/**
	 * Returns Cursor over all brands
	 *
	 * @param columns
	 *            The columns to include, if null then all are included
	 * @return Cursor over all brands, or null if none found.
	 */
	public Cursor getAllBrands(String[] columns) {
		String selection = null;
		String[] selectionArgs = null;

		return query(selection, selectionArgs, columns);
	}

	/**
	 * Builds a map for all columns that may be requested, which will be given
	 * to the SQLiteQueryBuilder. This is a good way to define aliases of
	 * column names, but must include all columns, even if the value is the key.
	 */
	private static HashMap<String, String> buildColumnMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(KEY_BRAND_ID, KEY_BRAND_ID);
		map.put(KEY_FIRST_CHAR, KEY_FIRST_CHAR);
		map.put(KEY_NAME, KEY_NAME);
		map.put(KEY_BRAND_TAG, KEY_BRAND_TAG);
		// FTS3 tables have no _id column, so rowid is aliased to _id and to the suggestion id
		// columns.
		map.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);
		map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS "
				+ SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "rowid AS "
				+ SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
		return map;
	}

	/**
	 * Performs a database query.
	 * 
	 * @param selection
	 *            The selection clause
	 * @param selectionArgs
	 *            Selection arguments for "?" components in the selection
	 * @param columns
	 *            The columns to return
	 * @return A Cursor over all rows matching the query, or null if none
	 */
	private Cursor query(String selection, String[] selectionArgs,
			String[] columns) {
		/*
		 * The SQLiteBuilder provides a map for all possible columns requested
		 * to actual columns in the database, creating a simple column alias
		 * mechanism
		 */
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(CAR_BRAND_TABLE);
		builder.setProjectionMap(mColumnMap);

		Cursor cursor = builder.query(mDatabaseOpenHelper.getReadableDatabase(),
				columns, selection, selectionArgs, null, null, null);

		// Callers must check for null rather than an empty cursor; a non-null result is already on
		// its first row.
		if (cursor == null) {
			return null;
		} else if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		return cursor;
	}

	/**
	 * This creates/opens the database.
	 */
	static class DictionaryOpenHelper extends SQLiteOpenHelper {

		private final Context mHelperContext;
		/**
		 * This is set only in onCreate, so addBrand works only after onCreate has run.
		 */
		private SQLiteDatabase mDatabase;

		private static final String FTS_TABLE_CREATE = "CREATE VIRTUAL TABLE "
				+ CAR_BRAND_TABLE
				+ " USING fts3 ("
				+ KEY_BRAND_ID
				+ ", " + KEY_NAME + ", " + KEY_BRAND_TAG + ", " + KEY_FIRST_CHAR
				+ ");";

		DictionaryOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mHelperContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The handle is kept because loadBrands runs on another thread after onCreate returns.
			mDatabase = db;
			mDatabase.execSQL(FTS_TABLE_CREATE);
			loadDictionary();
		}

		/**
		 * Starts a thread to load the database table with brands
		 */
		private void loadDictionary() {
			// The brands come from the bundled R.raw.brands, so no network is needed. Loading runs
			// off the caller's thread, so queries made meanwhile may see a partly filled table.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						loadBrands();
					} catch (Exception e) {
						// Read or parse failures are rethrown unchecked, so they end the
						// thread instead of being ignored.
						throw new RuntimeException(e);
					}
				}
			}).start();
		}

		final void loadBrands() throws Exception {
			Log.d(TAG, "Loading brands...");
			final Resources resources = mHelperContext.getResources();
			InputStream inputStream = resources
					.openRawResource(R.raw.brands);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream));

			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Each line is "id,firstChar,name,tag". Lines with fewer than four fields are
					// skipped, and fields after the fourth are ignored.
					String[] strings = TextUtils.split(line, ",");
					if (strings.length < 4)
						continue;
					long id = 0;
				    // A non-numeric id makes parseInt throw, which stops loading the remaining
				    // lines.
				    id = addBrand(strings[1].trim(), strings[2].trim(),
							Integer.parseInt(strings[0].trim()),
							strings[3].trim());
					// insert reports failure as -1; that line is logged and loading continues.
					if (id < 0) {
						Log.e(TAG, "unable to add word: " + strings[0].trim());
					}
				}
			} finally {
				reader.close();
			}
			Log.d(TAG, "DONE loading brands.");
		}

		/**
		 * Add a brand to the dictionary.
		 * 
		 * @return rowId or -1 if failed
		 */
		public long addBrand(String brandFirstChar, String name, Integer id,
				String tag) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_FIRST_CHAR, brandFirstChar);
			initialValues.put(KEY_NAME, name);
			initialValues.put(KEY_BRAND_ID, id);
			initialValues.put(KEY_BRAND_TAG, tag);

			return mDatabase.insert(CAR_BRAND_TABLE, null, initialValues);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Dropping and recreating the table discards all existing rows before they are
			// reloaded from the resource.
			db.execSQL("DROP TABLE IF EXISTS " + CAR_BRAND_TABLE);
			onCreate(db);
		}
	}
}
