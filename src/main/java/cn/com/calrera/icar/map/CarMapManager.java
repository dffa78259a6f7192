/*
 * Wraps a single BMapManager: start lazily builds it with the key and a general listener, then
 * starts it, and destroy releases it. The other methods hand that manager to map activities,
 * searches and the location manager. The overlay methods work on the overlay alone and never touch
 * the manager. Error callbacks report through toasts and the static m_bKeyRight flag.
 */
package cn.com.calrera.icar.map;

import android.widget.Toast;

import cn.com.calrera.icar.CarApp;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MyLocationOverlay;

/**
 * Holds one BMapManager. Only start creates it, so every other method except destroy needs start
 * to have run first or it dereferences null.
 */
public class CarMapManager {
	/**
	 * Null until start runs; destroy sets it back to null, so a later start builds and initializes
	 * a fresh manager.
	 */
	BMapManager mBMapMan = null;
	/**
	 * Static, so it is shared by every instance; the permission callback only ever sets it to
	 * false, and nothing shown sets it back.
	 */
	static boolean m_bKeyRight=true;	
	String  mStrKey= "YOUR_BAIDU_MAP_KEY";
	
	public void requestLocationUpdates(LocationListener locationListener)
	{
		mBMapMan.getLocationManager().requestLocationUpdates(locationListener);		
		
	}
	
	/**
	 * Uses only the overlay, so unlike the manager methods it does not depend on start.
	 */
	public void enableMyLocation(MyLocationOverlay locationOverlay)
	{
		locationOverlay.enableMyLocation();
    	locationOverlay.enableCompass();
	}
	public void removeLocationUpdates(LocationListener locationListener)
	{
		mBMapMan.getLocationManager().removeUpdates(locationListener);
		
	}
	public void disableMyLocation(MyLocationOverlay locationOverlay)
	{
		locationOverlay.disableMyLocation();
    	locationOverlay.disableCompass();  
		
	}
	public void start() {
		// The null check means repeated start calls reuse one manager and run init only once per
		// creation.
		if(mBMapMan == null)
		{
			
	        mBMapMan = new BMapManager(CarApp.app);
	        mBMapMan.init(mStrKey, new MyGeneralListener());		        
		}
		mBMapMan.start();
	}
	public void initMapActivity(MapActivity mapActivity)
	{
		mapActivity.initMapActivity(mBMapMan);
		
	}

	/**
	 * Leaves the field set, so a start after stop skips init and restarts the same manager.
	 */
	public void stop() {
		mBMapMan.stop();
	}

	public void destroy() {
		// The guard lets destroy run before start or twice without failing.
		if (mBMapMan != null) {
            mBMapMan.destroy();
            mBMapMan = null;
        }
	}
	public void initMapSearch(MKSearch search,MKSearchListener mkSearchListener)
	{
		search.init(mBMapMan, mkSearchListener);
	}	
    
	/**
	 * Static nested, so it holds no reference to a CarMapManager and reports only through
	 * CarApp.app and the static flag.
	 */
	static class MyGeneralListener implements MKGeneralListener {
        
        @Override
        public void onGetNetworkState(int iError) {
            // The toast appears for any error code, since iError is not inspected.
            Toast.makeText(CarApp.app.getApplicationContext(), "您的网络出错啦！",
                Toast.LENGTH_LONG).show();
        }

        @Override
        public void onGetPermissionState(int iError) {
            // 300: the authorization key was rejected
            if (iError == 300) {
                Toast.makeText(CarApp.app.getApplicationContext(), 
                        "请在BMapApiDemoApp.java文件输入正确的授权Key！",
                        Toast.LENGTH_LONG).show();
                CarMapManager.m_bKeyRight = false;
            }
        }
	}	    
}
