package com.baidu.mapapi;

import java.util.ArrayList;

/**
 * Stand-in of the Baidu map SDK's MKPoiResult: the places MKSearch found, in one page.
 */
public class MKPoiResult {
	private final ArrayList<MKPoiInfo> mPois;

	MKPoiResult(ArrayList<MKPoiInfo> pois) {
		mPois = pois;
	}

	public int getCurrentNumPois() {
		return mPois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return mPois;
	}
}
