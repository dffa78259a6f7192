package cn.com.calrera.icar.util;

public class Utility {

	/** Radius of the earth in metres (WGS-84 equatorial). */
	private static final double EARTH_RADIUS = 6378137;

	/**
	 * The great-circle distance in metres between two points given in degrees, longitude first.
	 */
	public static double distanceByLatlng(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((radLat2 - radLat1) / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}
}
