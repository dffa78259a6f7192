/*
 * Converts Baidu GeoPoints, which store degrees times one million as integers, to degrees and
 * delegates the distance calculation to Utility.distanceByLatlng.
 */
package cn.com.calrera.icar.map;

import cn.com.calrera.icar.util.Utility;

import com.baidu.mapapi.GeoPoint;

public class MapUtility {
    /*
     * Prevent from instantiation.
     */
    private MapUtility(){super();}
    
    /**
     * Calculate the distance between two GPS points.
     */
    public static double distanceByGeoPoint(GeoPoint pt1, GeoPoint pt2) {
        // For example, a stored latitude of 39904200 becomes 39.9042 degrees.
        double lat1 = pt1.getLatitudeE6() / 1E6;
        double lng1 = pt1.getLongitudeE6() / 1E6;
        
        double lat2 = pt2.getLatitudeE6() / 1E6;
        double lng2 = pt2.getLongitudeE6() / 1E6;
        
        // Longitude comes before latitude in this call's argument order.
        return Utility.distanceByLatlng(lng1, lat1, lng2, lat2);
    }
    
    

}
