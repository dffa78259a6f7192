/*
 * Keeps a list of cities in a SQLite database reached through LockableDatabase, which the
 * constructor opens right away using the schema from the inner definition. Write methods pass true
 * to database.execute, while reads go through the shared getCities helper and pass false. Each
 * call hands over a DbCallback whose doDbWork receives the SQLiteDatabase handle. getCities turns
 * each row into a CityInfo by column position, so the column order in GET_CITY_COLS must match the
 * order of the reads there.
 */
package cn.com.calrera.icar.db;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.calrera.icar.CommonException;
import cn.com.calrera.icar.data.CityInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FoundationDB extends BaseDB implements Serializable {

	private static final long serialVersionUID = -1867712197769063363L;
	protected static final int DB_VERSION = 1;
	public static final String DATABASE_NAME = "foundation_db";
	private LockableDatabase database;
	private final Application mApplication;
	/**
	 * Ends with a space because each query appends "FROM" directly after it; the column order here
	 * is the order getCities reads with its index k.
	 */
	private static String GET_CITY_COLS = "cityId, name, provinceId, areaCode, isTraffic, isPark, isViolation, isTop, latitude, longitude, firstChar, orderId ";
	private static String GET_BRAND_COLS = "brindId, name, firstChar";
	

	/**
	 * Gives LockableDatabase the target version and the upgrade routine for this database.
	 */
	private class MySchemaDefinition implements LockableDatabase.SchemaDefinition {
		@Override
		public int getVersion() {
			return DB_VERSION;
		}

		@Override
		public void doDbUpgrade(SQLiteDatabase db) {
			Log.i("CALRERA_ICAR", String.format(
					"Upgrading city list database from version %d to version %d",
					db.getVersion(), DB_VERSION));
			// Both tables are dropped and recreated, so running this upgrade discards every stored
			// city and province before the version is set to DB_VERSION.
			db.execSQL("DROP TABLE IF EXISTS cityList");
			db.execSQL("DROP TABLE IF EXISTS provinceList");
			db.execSQL("CREATE TABLE  provinceList (id INTEGER PRIMARY KEY, provinceId INTEGER UNIQUE, name TEXT)");
			// cityId is UNIQUE, so inserting a cityId that is already stored makes execSQL throw
			// an SQLException.
			db.execSQL("CREATE TABLE cityList"
					+ " (id INTEGER PRIMARY KEY, cityId INTEGER UNIQUE, name TEXT, provinceId INTEGER, areaCode TEXT, isTraffic INTEGER, isPark INTEGER, isViolation INTEGER, isTop INTEGER, latitude REAL,longitude REAL,firstChar TEXT, orderId INTEGER, timestamp INTEGER)");
			db.setVersion(DB_VERSION);
		}

	}
	
	
	/**
	 * Opens the database during construction, and the other methods rely on that handle.
	 */
	public FoundationDB(Application application) throws CommonException {
		mApplication = application;
		this.database = new LockableDatabase(this.mApplication, DATABASE_NAME,
				new MySchemaDefinition());
		database.setStorageProviderId("InternalStorage");
		database.open();
	}

	/**
	 * Create Cities
	 * 
	 * @param citiesToCreate
	 *            Cities to be created
	 */
	public void createCities(final List<CityInfo> citiesToCreate)
			throws UnavailableStorageException {
		// Inserts the whole list inside one execute call, one execSQL per city; booleans are
		// stored as 1 or 0, which matches the == 1 checks in getCities.
		database.execute(true, new LockableDatabase.DbCallback<Void>() {
			public Void doDbWork(SQLiteDatabase db)
					throws LockableDatabase.WrappedException, UnavailableStorageException {
				for (CityInfo city : citiesToCreate) {
					db.execSQL(
							"INSERT INTO cityList "
									+ "(cityId, name,provinceId, areaCode, isTraffic, isPark, isViolation, isTop, latitude, longitude, firstChar,orderId) "
									+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)",
							new Object[] { city.getId(), city.getName(),
									city.getProvinceId(), city.getAreaCode(),
									city.isTraffic() ? 1 : 0,
									city.isPark() ? 1 : 0,
									city.isViolation() ? 1 : 0,
									city.isTop() ? 1 : 0, city.getLatitude(),
									city.getLongitude(), city.getFirstChar(),
									city.getOrderId() });
				}
				return null;
			}
		});
	}
	
	public void clearCityList() throws UnavailableStorageException {
		database.execute(true, new LockableDatabase.DbCallback<Void>() {
			public Void doDbWork(SQLiteDatabase db)
					throws LockableDatabase.WrappedException, UnavailableStorageException {
					// Removes the rows from both tables but keeps the schema, unlike the upgrade
					// routine.
					db.execSQL("DELETE FROM cityList");
					db.execSQL("DELETE FROM provinceList");
				return null;
			}
		});
	}

	public void resetDefaultCityList() throws UnavailableStorageException {
		database.execute(true, new LockableDatabase.DbCallback<Void>() {
			public Void doDbWork(SQLiteDatabase db)
					throws LockableDatabase.WrappedException, UnavailableStorageException {
				// DefaultCityLibrary fills the tables using the handle given to the callback.
				DefaultCityLibrary.loadDefaultCityLib(db);
				return null;
			}
		});
	}

	public List<CityInfo> getAllCities() throws UnavailableStorageException {
		return this.getCities("SELECT " + GET_CITY_COLS + "FROM cityList",
				null);
	}

	public List<CityInfo> getTopCities() throws UnavailableStorageException {
		// Only rows whose isTop is stored as 1 qualify, ordered by cityId.
		return this.getCities("SELECT " + GET_CITY_COLS + "FROM cityList where isTop = 1 order by cityId",
				null);
	}

	public CityInfo getCityById(Integer cityId)
			throws UnavailableStorageException {
		// A null cityId throws NullPointerException at toString before any query runs.
		List<CityInfo> cityList = this.getCities("SELECT " + GET_CITY_COLS + "FROM cityList where cityId = ?",
				new String[] { cityId.toString() });
		// cityId is UNIQUE, so there is at most one match; null is returned when there is none.
		return cityList.size() > 0 ? cityList.get(0) : null;
	}
	
	public CityInfo getCityByName(String cityName)
			throws UnavailableStorageException {
		// Matches an exact name, or a stored name that is a prefix of the argument: a stored
		// "Beijing" matches "Beijing City", because "Beijing City" LIKE 'Beijing%'. When several
		// rows match, the first one returned is used.
		List<CityInfo> cityList = this.getCities("SELECT " + GET_CITY_COLS
				+ "FROM cityList where name = ? or ? like name||'%' ",
				new String[] { cityName, cityName });
		return cityList.size() > 0 ? cityList.get(0) : null;
	}

	private List<CityInfo> getCities(final String queryString,
			final String[] placeHolders) throws UnavailableStorageException {
		final List<CityInfo> cities = new ArrayList<CityInfo>();

		// Rows are collected into the enclosing cities list, and the row count that doDbWork
		// returns is ignored here.
		database.execute(false, new LockableDatabase.DbCallback<Integer>() {
			public Integer doDbWork(final SQLiteDatabase db)
					throws LockableDatabase.WrappedException {
				int rowCount = 0;
				Cursor cursor = null;

				// Any exception while reading is only logged, so the caller gets whatever cities
				// were read before it, possibly an empty list.
				try {
					cursor = db.rawQuery(queryString, placeHolders);

					while (cursor.moveToNext()) {
						int k = 0;
						int cityId = cursor.getInt(k++);
						String cityName = cursor.getString(k++);
						int provinceId = cursor.getInt(k++);
						String areaCode = cursor.getString(k++);
						boolean isTraffic = (cursor.getInt(k++) == 1);
						boolean isPark = (cursor.getInt(k++) == 1);
						boolean isViolation = (cursor.getInt(k++) == 1);
						boolean isTop = (cursor.getInt(k++) == 1);
						double latitude = cursor.getDouble(k++);
						double longitude = cursor.getDouble(k++);
						// firstChar is stored as TEXT but only the code of its first character is
						// kept; for example, "B" becomes 66. A null value throws, and that
						// exception is caught below.
						int firstChar = cursor.getString(k++).toCharArray()[0];
						int orderId = cursor.getInt(k++);
						// The constructor takes its arguments in a different order from the
						// columns: areaCode comes before firstChar and the name.
						CityInfo city = new CityInfo(cityId, areaCode,
								firstChar, cityName, provinceId, isTraffic,
								isPark, isViolation, isTop, latitude,
								longitude, orderId);
						cities.add(city);
						rowCount++;
					}
				} catch (Exception e) {
					// Log the error.
					Log.d("CALRERA_ICAR", "Got an exception " + e);
				} finally {
					// cursor stays null if rawQuery itself threw.
					if (cursor != null) {
						 cursor.close();
					}
				}
				return rowCount;
			}// doDbWork
		});
		return cities;
	}

}
