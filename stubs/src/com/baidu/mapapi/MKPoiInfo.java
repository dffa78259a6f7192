package com.baidu.mapapi;

/**
 * Stand-in of the Baidu map SDK's MKPoiInfo: one place found by MKSearch, its name, address and
 * point.
 */
public class MKPoiInfo {
	public String name;
	public String address;
	public GeoPoint pt;
}
