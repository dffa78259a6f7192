/*
 * Shows one dealer's location on a Baidu map. onCreate reads the BrandDealerInfo extra
 * "DealerInfo" and has MKSearch geocode the dealer name within the current city, and the answer
 * arrives in onGetAddrResult. On success it pins res.geoPt. On error it falls back to the dealer's
 * stored "lat,lng" map data, or toasts the error number when that data is blank. The pin is an
 * OverItemT balloon overlay that is centered and tapped open at once. onResume and onPause manage
 * location updates, the my-location overlay and the map manager, and the GPS button pans to the
 * current fix.
 */
package cn.com.calrera.icar.activity;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.com.calrera.icar.R;
import cn.com.calrera.icar.data.BrandDealerInfo;
import cn.com.calrera.icar.map.BalloonItemizedOverlay;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;

public class DealerMapActivity extends BaseMapActivity {
	private MyLocationOverlay mLocationOverlay = null;
	private LocationListener mLocationListener = null;
	private OverItemT mItemizedOverlay = null;
	private MKSearch mSearch =null;

	private Button mbtn_return;
	private Button mbtn_gps;
	
	private BrandDealerInfo mDealerInfo;
	
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupView runs first because init needs mMapView and mSearch, which setupView creates.
		setupView(savedInstanceState);
		init(savedInstanceState);

	}
	
	protected void setupView(Bundle savedInstanceState) {
		setContentView(R.layout.dealer_map);
	
		// The map manager is started and bound to this activity before any MapView use below.
		mApp.getMapManager().start();
		mApp.getMapManager().initMapActivity(this);

		mSearch = new MKSearch();
		
		mbtn_return = (Button) findViewById(R.id.btn_return);
		mbtn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		mbtn_gps = (Button) findViewById(R.id.GpsButton);
		mbtn_gps.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Does nothing until the location overlay has a fix.
				if(mLocationOverlay.getMyLocation() != null) {
					DealerMapActivity.this.mMapView.getController().animateTo(mLocationOverlay.getMyLocation());
				}

			}

		});
		
	    mMapView = (MapView)findViewById(R.id.bmap_view);
	    mMapView.setTraffic(false);
	    mMapView.setBuiltInZoomControls(false);
	    mMapView.setDrawOverlayWhenZooming(true);
	}

	protected void init(Bundle savedInstanceState) {
		// Added first, so the dealer pin added later sits after it in the overlay list.
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(mLocationOverlay);
		
		mApp.getMapManager().initMapSearch(mSearch, new MKSearchListener() {

			
			/**
			 *  百度地图在线服务返回的查询结果
			 */
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// A non-zero error means geocoding failed, so the stored map data is tried
				// instead.
				if (error != 0) {
					//使用地图坐标描点
	 				String data=mDealerInfo.getMapData();
	 				if(data==null||data.trim().equals("")){
						String str = String.format("错误号：%d", error);
						Toast.makeText(DealerMapActivity.this, str, Toast.LENGTH_LONG).show();
	 				}else{
	 					// Expects "latitude,longitude". Any other number of parts leaves the map
	 					// without a pin, and a non-numeric part throws NumberFormatException.
	 					String[] ss=data.split(",");
	 					if(ss.length==2){
	 						double latitude=Double.parseDouble(ss[0]);//纬度 垂直
	 						double longitude=Double.parseDouble(ss[1]);//经度 水平
	 						// GeoPoint takes microdegrees, so 39.915 becomes 39915000, with the
	 						// cast truncating toward zero.
	 						int latitudeE6=(int) (1e6*latitude);
	 						int longitudeE6=(int) (1e6*longitude);
	 						GeoPoint pt = new GeoPoint(latitudeE6,longitudeE6);
	 						doAddParkingOverlay(pt);
	 					}
	 				}
					return ;
				}
				//在此处理正常结果
				doAddParkingOverlay(res.geoPt);
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// Only failures are acted on. A successful POI result is not used.
				if (error != 0 || res == null) {
					Toast.makeText(DealerMapActivity.this, "解析失败",
							Toast.LENGTH_LONG).show();
					return;
				}
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {

			}

		});
		
		// Set before any pin exists, so the later setCenter keeps zoom level 17.
		mMapView.getController().setZoom(17);
		
		// An empty listener that is registered in onResume and removed in onPause.
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
			}
		};

		mDealerInfo=(BrandDealerInfo)getIntent().getExtras().get("DealerInfo");
		// mDealerInfo is read first because the geocode callback uses it. The reply comes later,
		// through the listener given to initMapSearch.
		mSearch.geocode(mDealerInfo.getDealerName(), mApp.getFoundationService().getCurCity().getName());

	}

	
	@Override
	protected void onResume() {
		// Location updates and the overlay are enabled and the manager started before
		// super.onResume. onPause undoes each step and then stops the manager.
		mApp.getMapManager().requestLocationUpdates(mLocationListener);
		mApp.getMapManager().enableMyLocation(mLocationOverlay);

		mApp.getMapManager().start();
		super.onResume();
	}

	@Override
	protected void onPause() {

		mApp.getMapManager().removeLocationUpdates(mLocationListener);

		mApp.getMapManager().disableMyLocation(mLocationOverlay);

		mApp.getMapManager().stop();
		super.onPause();
	}
	
	
	/**
	 * 地图中心描点
	 * @param geoPt
	 */
	protected void doAddParkingOverlay(GeoPoint geoPt) {

		
		Drawable marker = DealerMapActivity.this.getResources().getDrawable(R.drawable.pin_marker);
			
			// Each call builds and adds a new overlay, and earlier ones stay on the map.
			mItemizedOverlay = new OverItemT(marker, mMapView);

			OverlayItem item = new OverlayItem(geoPt,mDealerInfo.getDealerName(), mDealerInfo.getAddress());
			mItemizedOverlay.addOverlay(item);

			mMapView.getOverlays().add(mItemizedOverlay);
			
		mMapView.invalidate();
		
			mMapView.getController().setCenter(geoPt);
			
			// Posted to the front of this thread's queue, so the simulated tap that opens the
			// balloon runs ahead of other pending messages, after the overlay has been added.
			Handler handler = new Handler();
			handler.postAtFrontOfQueue(new Runnable() {
				public void run() {
					mItemizedOverlay.onTap(geoPt, mMapView);
				}
			});		
	}

	/**
	 * Holds the pins in m_overlays. addOverlay calls populate after each add so the base class
	 * re-reads size and createItem.
	 */
	class OverItemT extends BalloonItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();

		public OverItemT(Drawable defaultMarker, MapView mapView) {
			// boundCenterBottom anchors the marker's bottom center on the point, so the pin tip
			// marks the location.
			super(boundCenterBottom(defaultMarker), mapView);

		}

		public void addOverlay(OverlayItem overlay) {
			m_overlays.add(overlay);
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {

			return m_overlays.get(i);
		}

		@Override
		public int size() {
			return m_overlays.size();
		}

		@Override
		protected boolean onBalloonTap(int index, OverlayItem item) {
			// Returning true consumes balloon taps, and no further action follows.
			return true;
		}

		@Override
		protected void hideBalloon() {
			super.hideBalloon();
		}

	}
}
