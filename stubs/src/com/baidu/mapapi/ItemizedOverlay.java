package com.baidu.mapapi;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the Baidu map SDK's ItemizedOverlay: a layer of pins, each drawn with the marker
 * and anchored at its item's point. It draws nothing here; onTap(GeoPoint, MapView) hit-tests the
 * markers as the map would and tells onTap(int) the index of the item tapped.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mMarker = defaultMarker;
	}

	/** Sets the marker's bounds from its size so that its bottom centre is the anchor. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	/** Reads the items through size() and createItem(int). */
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++)
			mItems.add(createItem(i));
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	public final Item getItem(int index) {
		return mItems.get(index);
	}

	/**
	 * The item whose marker, at the map's current zoom, covers the point (the nearest one if
	 * several do) is tapped; false when none does.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		double[] tap = mapView.toWorldPixels(point);
		Rect bounds = mMarker.getBounds();
		int found = -1;
		double best = 0;
		for (int i = 0; i < mItems.size(); i++) {
			double[] at = mapView.toWorldPixels(mItems.get(i).getPoint());
			double dx = tap[0] - at[0], dy = tap[1] - at[1];
			if (dx >= bounds.left && dx <= bounds.right && dy >= bounds.top && dy <= bounds.bottom
					&& (found < 0 || dx * dx + dy * dy < best)) {
				found = i;
				best = dx * dx + dy * dy;
			}
		}
		return found >= 0 && onTap(found);
	}

	protected boolean onTap(int index) {
		return false;
	}
}
