package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the Baidu map SDK's MKLocationManager (BMapManager.getLocationManager()): the
 * device's fixes from Android's LocationManager, its GPS and network providers, passed on to
 * Baidu LocationListeners on the main thread.
 */
public class MKLocationManager {
	private final LocationManager mManager;
	private final Map<LocationListener, List<android.location.LocationListener>> mListeners =
			new HashMap<LocationListener, List<android.location.LocationListener>>();

	MKLocationManager(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (listener != null && !mListeners.containsKey(listener))
			mListeners.put(listener, listen(mManager, listener));
	}

	public void removeUpdates(LocationListener listener) {
		List<android.location.LocationListener> device = mListeners.remove(listener);
		if (device != null)
			remove(mManager, device);
	}

	/**
	 * Registers one Android listener per provider the device has (GPS, network), each passing its
	 * fixes to the given listener; returns them for remove.
	 */
	static List<android.location.LocationListener> listen(LocationManager manager, final LocationListener listener) {
		List<android.location.LocationListener> device = new ArrayList<android.location.LocationListener>();
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (!manager.getAllProviders().contains(provider))
				continue;
			android.location.LocationListener one = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}
			};
			manager.requestLocationUpdates(provider, 0L, 0f, one, Looper.getMainLooper());
			device.add(one);
		}
		return device;
	}

	static void remove(LocationManager manager, List<android.location.LocationListener> device) {
		for (android.location.LocationListener one : device)
			manager.removeUpdates(one);
	}
}
