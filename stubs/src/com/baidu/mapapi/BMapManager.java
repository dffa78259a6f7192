package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in of the Baidu map SDK's BMapManager, the engine behind maps, location and search. The
 * stand-in has no online engine: it accepts any key, start, stop and destroy do nothing, and its
 * location manager takes the device's fixes from Android's LocationManager.
 */
public class BMapManager {
	private final MKLocationManager mLocationManager;

	public BMapManager(Context context) {
		mLocationManager = new MKLocationManager(context);
	}

	public void init(String strKey, MKGeneralListener listener) {
	}

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
