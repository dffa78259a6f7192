package cn.com.calrera.icar.map;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.calrera.icar.R;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

/**
 * A layer of pins that shows a balloon (layout balloon_overlay: the item's title and snippet) on
 * the map above the pin tapped. Its close button hides it; a tap on the balloon goes to
 * onBalloonTap.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private MapView mMapView;
	private View mBalloonView;
	private int mCurrentIndex;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mMapView = mapView;
	}

	/**
	 * A tap on the balloon of the item at index; true when handled.
	 */
	protected abstract boolean onBalloonTap(int index, Item item);

	@Override
	protected boolean onTap(int index) {
		mCurrentIndex = index;
		Item item = getItem(index);
		if (mBalloonView == null) {
			mBalloonView = LayoutInflater.from(mMapView.getContext()).inflate(R.layout.balloon_overlay, mMapView, false);
			mBalloonView.findViewById(R.id.balloon_close).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideBalloon();
				}
			});
			mBalloonView.findViewById(R.id.balloon_inner_layout).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonTap(mCurrentIndex, getItem(mCurrentIndex));
				}
			});
		}
		((TextView) mBalloonView.findViewById(R.id.balloon_item_title)).setText(item.getTitle());
		((TextView) mBalloonView.findViewById(R.id.balloon_item_snippet)).setText(item.getSnippet());
		// the balloon's bottom centre sits on the item's point; its layout leaves room for the pin
		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		if (mBalloonView.getParent() == null)
			mMapView.addView(mBalloonView, params);
		else
			mBalloonView.setLayoutParams(params);
		return true;
	}

	/**
	 * Takes the balloon off the map.
	 */
	protected void hideBalloon() {
		if (mBalloonView != null)
			mMapView.removeView(mBalloonView);
	}
}
