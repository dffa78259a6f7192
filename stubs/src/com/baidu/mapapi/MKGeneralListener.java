package com.baidu.mapapi;

/**
 * Stand-in of the Baidu map SDK's MKGeneralListener: the engine's network and key reports. The
 * stand-in has no network of its own and accepts any key, so it makes neither report.
 */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
