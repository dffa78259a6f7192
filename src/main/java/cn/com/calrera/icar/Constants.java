/*
 * Key names for storing the selected city's id and name.
 */
package cn.com.calrera.icar;

public final class Constants
{
	public static String SELECTED_CITY_ID = "selectedCityId";
	public static String SELECTED_CITY_NAME = "selectedCityName";

	private Constants()
	{
	}
}
