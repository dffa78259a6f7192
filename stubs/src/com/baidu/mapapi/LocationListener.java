package com.baidu.mapapi;

import android.location.Location;

/**
 * Stand-in of the Baidu map SDK's LocationListener: told each new fix of the device, as
 * MKLocationManager passes them on from Android's LocationManager.
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
