package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the Baidu map SDK's MapView: a plain view that keeps its centre, zoom, traffic
 * setting and overlays and draws no tiles. Child views added with MapView.LayoutParams are placed
 * at their GeoPoint, projected as map tiles are (Web Mercator, 256 << zoom pixels round the world).
 */
public class MapView extends ViewGroup {
	GeoPoint mCenter = new GeoPoint(39915000, 116404000);
	int mZoom = 12;
	private boolean mTraffic;
	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only the flag is kept: the SDK's MapView draws a live traffic layer when it is on, and this
	 * one draws none.
	 */
	public void setTraffic(boolean on) {
		mTraffic = on;
	}

	public boolean isTraffic() {
		return mTraffic;
	}

	/** No zoom controls are shown by the stand-in. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** The stand-in neither animates zooming nor draws overlays. */
	public void setDrawOverlayWhenZooming(boolean on) {
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	/** The point's position in pixels on the whole world map at the current zoom. */
	double[] toWorldPixels(GeoPoint point) {
		double size = 256.0 * (1 << mZoom);
		double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1e6));
		return new double[] { (point.getLongitudeE6() / 1e6 + 180) / 360 * size,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		double[] center = toWorldPixels(mCenter);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			double[] at = toWorldPixels(lp.point);
			int x = (r - l) / 2 + (int) Math.round(at[0] - center[0]);
			int y = (b - t) / 2 + (int) Math.round(at[1] - center[1]);
			Rect out = new Rect();
			Gravity.apply(lp.alignment, child.getMeasuredWidth(), child.getMeasuredHeight(), new Rect(x, y, x, y), out);
			child.layout(out.left, out.top, out.right, out.bottom);
		}
	}

	/** Places a child view on the map: its alignment side (Gravity constants) at the point. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
