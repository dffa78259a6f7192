package com.baidu.mapapi;

/**
 * Stand-in of the Baidu map SDK's MapController (MapView.getController()): moves and zooms its
 * MapView. animateTo moves at once, as the stand-in draws no animation.
 */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoomLevel) {
		mMapView.mZoom = zoomLevel;
		mMapView.requestLayout();
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.requestLayout();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
