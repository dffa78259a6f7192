package com.baidu.mapapi;

import java.util.ArrayList;

/**
 * Stand-in of the Baidu map SDK's MKAddrInfo: the answer of MKSearch's geocode and reverseGeocode,
 * a point, its address and the places there.
 */
public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;
	public ArrayList<MKPoiInfo> poiList;
}
