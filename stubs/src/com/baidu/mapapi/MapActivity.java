package com.baidu.mapapi;

import android.app.Activity;

/**
 * Stand-in of the Baidu map SDK's MapActivity: the Activity that hosts MapViews, bound to the
 * engine by initMapActivity. The stand-in's MapView needs nothing from the engine.
 */
public abstract class MapActivity extends Activity {

	public void initMapActivity(BMapManager manager) {
	}

	protected abstract boolean isRouteDisplayed();
}
