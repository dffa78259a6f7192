/*
 * Wraps the platform location and telephony services for the rest of the app. The static helpers
 * hand geocoding to a fresh GeoCoding on each call, and getCurrentPosByCell does a cell-tower
 * lookup through Geolocation. The other methods register, remove and probe platform location
 * providers for a LocationListener.
 */
package cn.com.calrera.icar.loc;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.List;

public class LocationService {

    private LocationManager mLocationManager;
    private TelephonyManager mTelephonyManager;

    public LocationService(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static List<Address> getFromLocation(double latitude, double longitude, int maxRet)
            throws IOException {
        GeoCoding geoCoding = new GeoCoding();
        // A maxRet of zero or below keeps GeoCoding's default limit of 10.
        if (maxRet > 0) {
            geoCoding.setMaxResults(maxRet);
        }
        return geoCoding.getFromLatLon(latitude, longitude);
    }

    public static List<Address> getFromLocationName(String location, int maxRet)
            throws IOException {
        GeoCoding geoCoding = new GeoCoding();
        if (maxRet > 0) {
            geoCoding.setMaxResults(maxRet);
        }
        return geoCoding.getFromLocationName(location);
    }

    public Address getCurrentPosByCell() {
        return new Geolocation(mTelephonyManager).getMyPosition();
    }

    /**
     * Registers the listener with every enabled coarse-accuracy provider. Zero minimum time and
     * distance mean each fix the provider produces is delivered. stopLocationUpdate removes the
     * listener from all of them in one call.
     */
    public void requestLBSUpdate(LocationListener locationListener) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        List<String> providers = mLocationManager.getProviders(criteria, true);
        if (providers.size() != 0) {
            for (String provider : providers) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, 0L, 0.0F, locationListener);
                }
            }
        }
    }

    public void stopLocationUpdate(LocationListener locationListener) {
        mLocationManager.removeUpdates(locationListener);
    }

    /**
     * Checks every provider, not just coarse ones, and returns true as soon as one is enabled.
     */
    public boolean testProvider() {
        boolean enabled = false;
        for (String provider : mLocationManager.getAllProviders()) {
            if (mLocationManager.isProviderEnabled(provider)) {
                enabled = true;
                break;
            }
        }
        return enabled;
    }

}
