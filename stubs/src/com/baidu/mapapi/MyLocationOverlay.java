package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * Stand-in of the Baidu map SDK's MyLocationOverlay: the layer of my position. While enabled it
 * takes the device's fixes from Android's LocationManager (GPS and network providers);
 * getMyLocation gives the last fix, or null before any. It draws nothing and has no compass.
 */
public class MyLocationOverlay extends Overlay {
	private final LocationManager mManager;
	private List<android.location.LocationListener> mDevice;
	private GeoPoint mMyLocation;

	/**
	 * The MapView argument is not kept: the SDK's overlay redraws its marker on that map at each
	 * fix, and this one draws nothing.
	 */
	public MyLocationOverlay(Context context, MapView mapView) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void enableMyLocation() {
		if (mDevice == null)
			mDevice = MKLocationManager.listen(mManager, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					mMyLocation = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
				}
			});
	}

	public void disableMyLocation() {
		if (mDevice != null)
			MKLocationManager.remove(mManager, mDevice);
		mDevice = null;
	}

	public void enableCompass() {
	}

	public void disableCompass() {
	}

	public GeoPoint getMyLocation() {
		return mMyLocation;
	}
}
