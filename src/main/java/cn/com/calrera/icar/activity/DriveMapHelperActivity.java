/*
 * Shows a map that follows the device location and searches nearby POIs by keyword, then passes
 * the results to DriveListHelperActivity. onCreate builds views, the location overlay and search
 * callbacks before treating its intent as a possible search; onResume and onPause start and stop
 * location updates. Each fix is stored in mGpt and reverse-geocoded into the address button. A
 * search from the system search box (btn_sort1) or the nearby dialog (btn_sort2) first clears the
 * old overlay and sets the dealer flag; its POI callback fills mStatus's list and draws markers,
 * btn_sort3 opens that list, and a picked entry recentres the map.
 */
package cn.com.calrera.icar.activity;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.calrera.icar.R;
import cn.com.calrera.icar.map.BalloonItemizedOverlay;
import cn.com.calrera.icar.map.MapUtility;
import cn.com.calrera.icar.status.DriveHelperStatus;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc  行车助手（取得周边停车场、周边4S店、周边吃喝玩乐）
 */
public class DriveMapHelperActivity extends BaseMapActivity implements View.OnClickListener , AdapterView.OnItemClickListener {
	/** 行车助手 */
	private DriveHelperStatus mStatus;
    /** 定位层 */
    private MyLocationOverlay mLocationOverlay = null;
    /** 定位监听器 */
    private LocationListener mLocationListener = null;
    /** 地图显示层 */
    private OverItemT mItemizedOverlay = null;
    /** 地图 */
    private MapView mMapView;
	/** 地址信息 */
	private Button mtxt_location;
	/** 排序按钮1 */
	private Button mbtn_sort1;
	/** 排序按钮2 */
	private Button mbtn_sort2;
	/** 排序按钮3 */
	private Button mbtn_sort3;
	/** Gps按钮 */
	private Button mbtn_gps;
	// 地图检索
    private MKSearch mSearch = null;
    // 是否定位
    private boolean mInit = false;
    // 当前的定位点
    private GeoPoint mGpt = null;
	/** 周边查找项目 */
	private static String[] NEAR_BY_ARRAY = {"停车场","ATM/银行","餐饮","酒店","KTV","酒吧","加油站","超市","商场","药店","医院"};
	// 周边查找对话框
	private Dialog mNearDialog;
	// 周边查找列表
	private ListView mlist_nearby;
	// 周边查找列表
	private ArrayAdapter<String> mNearByAdapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupView must run first because it starts the map manager, creates mSearch and finds
        // mMapView, all used by init; initHandler comes last so a search intent finds mSearch
        // already wired to its listener.
        setupView(savedInstanceState);
        // 初始化
        init(savedInstanceState);
        // 根据Intent分析状态
        initHandler(this.getIntent());
    }

	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// A search intent delivered to the running activity is handled the same way as the one
		// read in onCreate.
		initHandler(intent);
	}
	
	protected void setupView(Bundle savedInstanceState) { 
		// 加载MAP视图
		setContentView(R.layout.drive_helper_map);
		// 打开
		mApp.getMapManager().start();
		// 初始化Map Activity
		mApp.getMapManager().initMapActivity(this);
		// 初始化地图检索对象
        mSearch = new MKSearch();
		// 排序按钮1
		this.mbtn_sort1 = (Button)findViewById(R.id.btn_sort1);
		this.mbtn_sort2 = (Button)findViewById(R.id.btn_sort2);
		this.mbtn_sort3 = (Button)findViewById(R.id.btn_sort3);
		this.mbtn_gps = (Button)findViewById(R.id.GpsButton);
		// 绑定按键事件
		mbtn_sort1.setOnClickListener(this);
		mbtn_sort2.setOnClickListener(this);
		mbtn_sort3.setOnClickListener(this);
		this.mbtn_gps.setOnClickListener(this);
		// 地址信息
		this.mtxt_location = (Button) findViewById(R.id.txt_location);
		// This text is cleared by each location fix and replaced by the reverse-geocoded address
		// once one arrives with nearby POIs.
		this.mtxt_location.setText("正在定位....");
		// 视图
		mMapView = (MapView) findViewById(R.id.bmap_view);
        // 不显示交通信息
        mMapView.setTraffic(false);
        // 去掉默认的缩放控件
        mMapView.setBuiltInZoomControls(false);
        // 可以在放大的动画过程中绘制Overlay
        mMapView.setDrawOverlayWhenZooming(true);
	}

	protected void init(Bundle savedInstanceState) {
		// 自定义定位层
        mLocationOverlay = new MyLocationOverlay(this, mMapView);
        // 向地图添加定位层
        mMapView.getOverlays().add(mLocationOverlay);  
		
		// One status object per activity instance; each search resets it through
		// resetMapViewOverlay and the POI callback refills its list.
		this.mStatus = new DriveHelperStatus();
		
		mApp.getMapManager().initMapSearch(mSearch, new MKSearchListener() {
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
		        // On a non-zero error or missing result only a toast is shown, so the status list
		        // stays null as resetMapViewOverlay left it.
		        if (error != 0 || res == null) {
		            Toast.makeText(DriveMapHelperActivity.this, "解析失败", Toast.LENGTH_LONG).show();
		            return;
		        }
		        // 找到地图结果，显示地图
	            if (res != null) {
	            	// An empty page also returns silently, which keeps doAddParkingOverlay from
	            	// reading element 0 of an empty list.
	            	if(res.getCurrentNumPois()<=0){
	            		return;
	            	}
	            	// POI列表
	            	List<DriveHelperStatus.MapDataInfo> parkList = new ArrayList<DriveHelperStatus.MapDataInfo>();
	            	// 取得一页结果中
	            	for (MKPoiInfo poiInfo : res.getAllPoi()) {
	            		DriveHelperStatus.MapDataInfo dataInfo = new DriveHelperStatus.MapDataInfo();
	            		dataInfo.setAddress(poiInfo.address);
	            		dataInfo.setName(poiInfo.name);
	            		dataInfo.setLatitudeE6(poiInfo.pt.getLatitudeE6());
	            		dataInfo.setLongitudeE6(poiInfo.pt.getLongitudeE6());
	            		// 取得距离
	            		int distance = (int)MapUtility.distanceByGeoPoint(DriveMapHelperActivity.this.mGpt, poiInfo.pt);
	            		dataInfo.setDistance(distance);
	            		parkList.add(dataInfo);
	            	}
	            	// 设置POI列表
	            	DriveMapHelperActivity.this.mStatus.setParkList(parkList);
	            	// 画当前停车场
	            	DriveMapHelperActivity.this.doAddParkingOverlay(res.getAllPoi());       	
                }
		    }
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}
			
			@Override
            public void onGetAddrResult(MKAddrInfo info, int error) {
                // A non-zero error shows its code in a toast; on success the address is always
                // logged but the button text changes only when the result also carries nearby
                // POIs.
                if (error != 0) {
                    String str = String.format("错误号：%d", error);
                    Toast.makeText(DriveMapHelperActivity.this, str, Toast.LENGTH_LONG).show();
                } else if (info != null){
                	// 输出地址日志
                	Log.i("CALRERA_ICAR",info.strAddr);
                	if (info.poiList != null && info.poiList.size() > 0 ){
                		DriveMapHelperActivity.this.mtxt_location.setText(info.strAddr);
                	}
                }
            }
		});
		// 设置默认缩放等级
		mMapView.getController().setZoom(17);
		// 设置地图定位改变的监听器
		mLocationListener = new LocationListener(){

			@Override
			public void onLocationChanged(Location location) {
				if (location != null){
					// Degrees become the E6 integers GeoPoint uses, truncated: a latitude of
					// 39.9151237 gives 39915123.
					GeoPoint pt = new GeoPoint((int)(location.getLatitude()*1e6), (int)(location.getLongitude()*1e6));
                	// 初始化为定位的中心
                	if(!mInit){
                		// Only the first fix moves the map; later fixes just update mGpt and the
                		// address without moving the view.
                		mMapView.getController().animateTo(pt);	
                		mInit = true;
                	}                	
                	// mGpt stays null until the first fix; the system-search path passes it to
                	// poiSearchNearBy, while the nearby-dialog path uses the overlay's own
                	// location.
                	mGpt = pt;
                	// 状态
                	mtxt_location.setText("");
                	// 地址转换
                	DriveMapHelperActivity.this.doSearchLocation(pt);
				}
			}
		};
		
	}
	
	/**
	 * @desc 初始化，根据Intent分析状态
	 */
	protected void initHandler(Intent intent){
		// 激活了查找
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// 取得查找参数
			String query = intent.getStringExtra(SearchManager.QUERY);
			// 恢复地图参数
			this.resetMapViewOverlay();
			// Both search paths mark the status as a dealer search, which is what lets btn_sort3
			// open the list; the parking flag is only cleared in this class, never set.
			this.mStatus.setDealer(true);
			// 发起检索
            mSearch.poiSearchNearBy(query, mGpt, 100000);
        }
	}
	
	/**
	 * @desc 根据POI List增加Overlay
	 */
	protected void doAddParkingOverlay(List<MKPoiInfo> poiInfoList){
		// POI标记图标
		Drawable marker = getResources().getDrawable(R.drawable.pin_marker);
        // 初始化显示POI层对象
        mItemizedOverlay = new OverItemT(marker, mMapView);
        // 增加所有的POI点
        for (MKPoiInfo poiInfo : poiInfoList) {
        	// A new OverItemT replaces the field on each call and is added to the map's overlays;
        	// the previous one is removed only by resetMapViewOverlay, which both search paths run
        	// first. The list must be non-empty because the map then animates to element 0, which
        	// the POI callback ensures.
        	OverlayItem item = new OverlayItem(poiInfo.pt, poiInfo.name, poiInfo.address);
        	// 增加到地图层
            mItemizedOverlay.addOverlay(item);
        }
	    // 向地图添加生成的POI图层    
	    mMapView.getOverlays().add(mItemizedOverlay);
	    // 刷新地图 
	    mMapView.invalidate();
	    // 以第一个POI点为地图中心点
	    mMapView.getController().animateTo(poiInfoList.get(0).pt);
	}
	
	/**
	 * @desc 画点
	 */
	protected void doAddParkingOverlay(MKAddrInfo info){
        // 得到当前点的经纬度信息
		final GeoPoint geoPt = info.geoPt;
		// 得到当前点的POI信息
		MKPoiInfo poi = info.poiList.get(0);
		// POI标记图标
		Drawable marker = getResources().getDrawable(R.drawable.pin_marker);
		// 初始化显示POI层对象
        mItemizedOverlay = new OverItemT(marker, mMapView);
        // 新建POI对象
        OverlayItem item = new OverlayItem(geoPt, poi.name, poi.address);
        // 增加到地图层
        mItemizedOverlay.addOverlay(item);
	    // 向地图添加生成的POI图层    
	    mMapView.getOverlays().add(mItemizedOverlay);
	    // 刷新地图 
	    mMapView.invalidate();
	    // 指定地图中心点
	    mMapView.getController().setCenter(geoPt);
	    
	    // info.poiList must hold at least one entry, since get(0) above reads it. The tap is
	    // posted to the front of this thread's message queue, so the balloon opens after this
	    // method returns but before other pending messages are handled.
	    Handler handler = new Handler();
	    handler.postAtFrontOfQueue(new Runnable() {
	    	// 弹出点击效果
	    	public void run(){
	    		// 显示气泡层
	    		mItemizedOverlay.onTap(geoPt, mMapView);
	    	}
	    });
	}
	
	// 地址转换
	protected void doSearchLocation(GeoPoint pt) {
		// 地图位置转换为地址
		mSearch.reverseGeocode(pt);
	}
	
	@Override
    protected void onResume() { 
    	// 请求定位更新
    	mApp.getMapManager().requestLocationUpdates(this.mLocationListener);
        // 打开定位
        mApp.getMapManager().enableMyLocation(this.mLocationOverlay);
        // 激活MAPManager
        mApp.getMapManager().start();
        // Location updates, the location overlay and the map manager are started before
        // super.onResume; onPause undoes them in the same order.
        super.onResume();
    }
	
	
    protected void onPause() { 
    	// 停止定位
		mApp.getMapManager().removeLocationUpdates(this.mLocationListener);
		// 停止定位
    	mApp.getMapManager().disableMyLocation(this.mLocationOverlay);
    	// 停止MAPManager
    	mApp.getMapManager().stop();
        super.onPause();
    }   
    
    public void showNearByDialog(){
    	// The dialog, its list and adapter are built on first use and kept, so later calls only
    	// show the dialog again.
    	if(this.mNearDialog == null){
    		this.mNearDialog = new Dialog(this);
    		mNearDialog.setContentView(R.layout.near_by_list);
    		mNearDialog.setTitle("周边查找");
    		// 周边查找列表
    		this.mlist_nearby = (ListView)mNearDialog.findViewById(R.id.list);
    		mNearByAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item, android.R.id.text1, NEAR_BY_ARRAY);
    	    mlist_nearby.setAdapter(mNearByAdapter); 
    	    // 点击列表响应事件
    		this.mlist_nearby.setOnItemClickListener(this);
    	}
    	mNearDialog.show();
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// 恢复地图信息
		this.resetMapViewOverlay();
		// 关键字
		String query = mNearByAdapter.getItem(position);
		// 对话框消失
		mNearDialog.dismiss();
		// 进行查找
		this.mStatus.setDealer(true);
        // Unlike the system-search path, this search is centred on the overlay's current location
        // and passes a radius of 3000 instead of 100000.
        mSearch.poiSearchNearBy(query, mLocationOverlay.getMyLocation(), 3000);
	}
	

	@Override
	public void onClick(View v) {
		// 自己的地址
		if(v.getId() == R.id.GpsButton){
			// Does nothing until the overlay has a location.
			if(this.mLocationOverlay.getMyLocation()!=null){
				this.mMapView.getController().animateTo(this.mLocationOverlay.getMyLocation());		
			}
		}
		// 列表按钮
		else if(v.getId() == R.id.btn_sort3){		
			// The list opens only after a search has set a flag, and it shows whatever park list
			// the last POI result stored, or nothing if none was stored.
			if(!(this.mStatus.getDealer() || this.mStatus.getParking())){
				Toast.makeText(DriveMapHelperActivity.this, "无相关的列表信息", Toast.LENGTH_LONG).show();
				return;
			}
			// 激活行车助手列表
        	Intent intent = new Intent(this, DriveListHelperActivity.class);
        	intent.putExtra("status", this.mStatus);
        	this.startActivityForResult(intent,DriveListHelperActivity.REQUEST_CODE_LIST);
		}
		// 其他按键处理
		else{
			// 恢复按钮背景
			this.resetSortBackground();
			// Both branches below start from all three buttons reset by resetSortBackground, so
			// only the pressed one ends up highlighted; GpsButton and btn_sort3 skip this reset.
			if(v.getId() == R.id.btn_sort1){
				// 定位不成功，不能进行查找
				if(this.mLocationOverlay.getMyLocation() == null){
					Toast.makeText(DriveMapHelperActivity.this, "正在定位", Toast.LENGTH_LONG).show();	
				} else {
					mbtn_sort1.setBackgroundResource(R.drawable.left_button_select);
					mbtn_sort1.setTextColor(Color.WHITE);
					// Opens the system search UI; its ACTION_SEARCH intent is handled by
					// initHandler when it is delivered to this activity.
					this.onSearchRequested();
				}
			} 
			// 附近周边查找
			else if(v.getId() == R.id.btn_sort2){
				// 定位不成功，不能进行查找
				if(this.mLocationOverlay.getMyLocation() == null){
					Toast.makeText(DriveMapHelperActivity.this, "正在定位", Toast.LENGTH_LONG).show();
				} else {
					this.showNearByDialog();
					mbtn_sort2.setBackgroundResource(R.drawable.center_button_select);
					mbtn_sort2.setTextColor(Color.WHITE);
				}
			}
		}	
	}
	
	/**
	 * @desc 恢复地图状态
	 */
	private void resetMapViewOverlay(){
		// 重新设定店铺查找/停车场
		this.mStatus.setParking(false);
		// Clearing both flags and the list before each search keeps btn_sort3 blocked and avoids a
		// stale list if that search fails or finds nothing.
		this.mStatus.setDealer(false);
		this.mStatus.setParkList(null);
		// The open balloon is hidden before its overlay is dropped, and invalidate then redraws
		// the map without the markers.
		if(mItemizedOverlay != null){
			// 关闭气泡
			mItemizedOverlay.hideBalloon();	
			// 删除POI
			this.mMapView.getOverlays().remove(mItemizedOverlay);
			mItemizedOverlay = null;
		}
		mMapView.invalidate();
	}
	
	private void resetSortBackground(){
		mbtn_sort1.setBackgroundResource(R.drawable.left_button_normal);
		mbtn_sort2.setBackgroundResource(R.drawable.center_button_normal);
		mbtn_sort3.setBackgroundResource(R.drawable.right_button_normal);
		mbtn_sort1.setTextColor(Color.BLACK);
		mbtn_sort2.setTextColor(Color.BLACK);
		mbtn_sort3.setTextColor(Color.BLACK);
	}
	
	/**
	 * @desc 行车助手列表的返回处理
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	// Only a RESULT_OK return from the list carries dataInfo; leaving the list with its return
    	// button sets no result, so that case is ignored here.
    	if(requestCode == DriveListHelperActivity.REQUEST_CODE_LIST && resultCode == this.RESULT_OK){
    		DriveHelperStatus.MapDataInfo dataInfo = (DriveHelperStatus.MapDataInfo)data.getExtras().get("dataInfo");
    		// 选中项目的经纬度
    		GeoPoint pt = new GeoPoint(dataInfo.getLatitudeE6(),dataInfo.getLongitudeE6());
		    // 指定地图中心点
		    this.mMapView.getController().setCenter(pt);
		    // 弹出气泡
		    mItemizedOverlay.onTap(pt, mMapView);
    	}
    }

	// 地图点项目层
	class OverItemT extends BalloonItemizedOverlay<OverlayItem> {
		/**
		 * Items in insertion order; createItem and size read this list, so populate must follow
		 * every change, as addOverlay does.
		 */
		private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();

		public OverItemT(Drawable defaultMarker, MapView mapView) {
			// boundCenterBottom anchors the bottom centre of the marker image on the item's point.
			super(boundCenterBottom(defaultMarker),mapView);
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
    		// Every balloon tap is reported as handled, with no further action.
    		return true;
		}
		
		@Override
		protected void hideBalloon() {
			super.hideBalloon();
		}
	}
}
