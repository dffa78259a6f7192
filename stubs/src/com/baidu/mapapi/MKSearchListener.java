package com.baidu.mapapi;

/**
 * Stand-in of the Baidu map SDK's MKSearchListener: MKSearch's answers, on the main thread. An
 * error of 0 means found; otherwise the result is null.
 */
public interface MKSearchListener {
	void onGetAddrResult(MKAddrInfo result, int iError);

	void onGetPoiResult(MKPoiResult result, int type, int iError);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError);

	void onGetTransitRouteResult(MKTransitRouteResult result, int iError);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError);
}
