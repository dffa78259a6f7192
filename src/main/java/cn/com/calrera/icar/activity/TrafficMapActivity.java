/*
 * Shows a map with the traffic layer on, built-in zoom controls and zoom level 13. After a
 * one-second delay it centres on the current city and puts the city's name in the title. The app's
 * shared map manager is started before the map view is looked up, stopped on pause and started
 * again on resume.
 */
package cn.com.calrera.icar.activity;

import android.os.Bundle;
import android.os.Handler;

import cn.com.calrera.icar.R;
import cn.com.calrera.icar.data.CityInfo;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

public class TrafficMapActivity extends BaseMapActivity {

	private MapView mMapView;
	private CityInfo mCity;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setupView();
		init();
	}

	protected void setupView() {
		setContentView( R.layout.traffic_map_view );
		mApp.getMapManager().start();
		mApp.getMapManager().initMapActivity( this );
		mMapView = (MapView)findViewById( R.id.bmap_view );
		mMapView.setTraffic( true );
		mMapView.setBuiltInZoomControls( true );
		mMapView.getController().setZoom( 13 );
	}

	protected void init() {
		// The city is read inside the delayed runnable, one second after creation, not at creation
		// time.
		new Handler().postDelayed( new Runnable() {

			@Override
			public void run() {
				mCity = mApp.getFoundationService().getCurCity();
				// Coordinates are scaled to millionths of a degree for GeoPoint; latitude
				// 22.5432109 becomes 22543210, because the cast truncates.
				int
						lat = (int)( mCity.getLatitude() * 1E6 ),
						lon = (int)( mCity.getLongitude() * 1E6 );
				GeoPoint gPt = new GeoPoint( lat, lon );
				mMapView.getController().setCenter( gPt );
				TrafficMapActivity.this.setTitle( "路况图 - " + mCity.getName() );
			}
		}, 1000 );
	}

	@Override
	protected void onPause() {
		mApp.getMapManager().stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mApp.getMapManager().start();
		super.onResume();
	}
}
