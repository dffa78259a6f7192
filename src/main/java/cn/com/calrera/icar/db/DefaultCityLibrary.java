package cn.com.calrera.icar.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The city list the app starts with (FoundationService's default city 233 among them).
 */
public class DefaultCityLibrary {

	/**
	 * cityId, name, provinceId, areaCode, isTraffic, isPark, isViolation, isTop, latitude,
	 * longitude, firstChar, orderId
	 */
	private static final Object[][] CITIES = {
		{ 1, "北京", 1, "010", 1, 1, 1, 1, 39.9042, 116.4074, "B", 1 },
		{ 2, "上海", 2, "021", 1, 1, 1, 1, 31.2304, 121.4737, "S", 2 },
		{ 3, "天津", 3, "022", 1, 0, 1, 0, 39.0842, 117.2010, "T", 3 },
		{ 4, "重庆", 4, "023", 1, 0, 1, 0, 29.5630, 106.5516, "C", 4 },
		{ 60, "西安", 27, "029", 1, 0, 1, 0, 34.3416, 108.9398, "X", 10 },
		{ 75, "南京", 10, "025", 1, 0, 1, 0, 32.0603, 118.7969, "N", 11 },
		{ 80, "杭州", 11, "0571", 1, 1, 1, 1, 30.2741, 120.1551, "H", 12 },
		{ 127, "武汉", 17, "027", 1, 0, 1, 0, 30.5928, 114.3055, "W", 13 },
		{ 160, "成都", 23, "028", 1, 0, 1, 0, 30.5728, 104.0668, "C", 14 },
		{ 197, "广州", 19, "020", 1, 1, 1, 1, 23.1291, 113.2644, "G", 5 },
		{ 233, "深圳", 19, "0755", 1, 1, 1, 1, 22.5431, 114.0579, "S", 6 },
		{ 234, "东莞", 19, "0769", 1, 0, 1, 0, 23.0207, 113.7518, "D", 7 },
		{ 235, "佛山", 19, "0757", 0, 0, 1, 0, 23.0215, 113.1214, "F", 8 },
		{ 236, "珠海", 19, "0756", 1, 0, 1, 0, 22.2707, 113.5767, "Z", 9 },
	};

	/**
	 * Writes the default cities into cityList.
	 */
	public static void loadDefaultCityLib(SQLiteDatabase db) {
		for (Object[] city : CITIES) {
			db.execSQL(
					"INSERT INTO cityList (cityId, name, provinceId, areaCode, isTraffic, isPark, isViolation, isTop, latitude, longitude, firstChar, orderId) "
							+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					city);
		}
	}
}
