/*
 * Home screen built from a grid of six feature tiles; each tile starts an activity by intent
 * action, and all but the city switch tile first check the network. onCreate builds the layout,
 * makes sure the city list is prepared, and warns by toast when there is no network. On first run
 * the city list is reset and initData runs in the reset callback; on later runs initData runs at
 * once. initData starts a location lookup, and its result reaches OnGetCurrentGeo, which offers to
 * switch when the detected city differs from the current one. Back must be pressed twice to leave.
 */
package cn.com.calrera.icar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.data.CityInfo;
import cn.com.calrera.icar.loc.CurrentGeoInfo;
import cn.com.calrera.icar.preferences.MyEditor;
import cn.com.calrera.icar.util.DialogUtil;
import cn.com.calrera.icar.util.NetworkUtil;
import cn.com.calrera.icar.widget.NotificationImageView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		CurrentGeoInfo.OnGetCurrentGeoInfoListener {

	private GridView mGrid;
	private LayoutInflater mInflater;

	/**
	 * Minimum tile size computed in setupView; it must be set before LabelAdapter is built,
	 * because the tiles are inflated and sized in its constructor.
	 */
	private int mGridWidth;
	private int mGridHeight;

	private LabelAdapter mAdapter;

	/**
	 * Tiles in grid order; they are built once and hold their inflated views for the life of the
	 * activity.
	 */
	private List<LabelInfo> mLabels = new ArrayList<LabelInfo>();

	/**
	 * Set by the first back press and cleared in onResume, so only a second press in a row exits.
	 */
	private boolean mShouldExit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializeLayout();

		ensureCityListInitialized();

		checkStatus(savedInstanceState);

		MobclickAgent.update(this);
        MobclickAgent.updateOnlineConfig(this);
	}
	
	/**
	 * Besides its first run from onCreate, this also runs again whenever a launched activity
	 * returns RESULT_OK.
	 */
	private void initData()
	{
	    super.city();

		mApp.startObtainCurrentGeoInfo(this, new CurrentGeoInfo.VerifyCurrentGeoTask() {

			@Override
			public int verify(CurrentGeoInfo current) {
				// The verifier maps the locality of the reverse-geocoded address to a city the
				// foundation service knows. It attaches that city and returns 0 on a match and
				// returns -1 otherwise, so OnGetCurrentGeo sees a null city when there was no
				// match.
				String cityName = current.getAddress().getLocality();

				CityInfo city = mApp.getFoundationService().getCityByName(
						cityName);

				if (city != null) {
					current.setCity(city);
					return 0;
				} else {
					return -1;
				}
			}
		});

	}

	@Override
	protected Boolean isDisplayCity() {
		return true;
	}

	@Override
	public void onBackPressed() {
		if (!mShouldExit) {
			Toast.makeText(this, "再按一次后退键退出", 100).show();
			mShouldExit = true;
		} else {
			// The second press stops the location lookup before the default back handling closes
			// the screen.
			mApp.stopObtainCurrentGeoInfo();
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mShouldExit = false;
	}

	private void ensureCityListInitialized() {
		// The "DefaultListLibInit" preference marks that the city list reset has already been
		// requested once.
		if (mPrefs.getPreferences().getBoolean("DefaultListLibInit", false)) {
			initData();
		} else {
			// initData is deferred to the reset's callback so the location lookup only runs once
			// the city list is in place.
			mApp.getFoundationService().resetCityList(this,
					R.string.city_list_reset, new Runnable(){

						@Override
						public void run() {
							initData();
						}});
			// The flag is written as soon as the reset is requested, so every later start takes
			// the direct branch.
			MyEditor editor = (MyEditor) mPrefs.getPreferences().edit();
			editor.putBoolean("DefaultListLibInit", true);
			editor.commit();
		}
	}

	private void checkStatus(Bundle savedInstanceState) {
		// Only warns; the screen still opens, and each tile repeats the network check on tap.
		if (!NetworkUtil.checkNetworkStatus(CarApp.app)) {
			Toast.makeText(this, "没有可用的网络", 100).show();
		}
	}

	private void initializeLayout() {
		setContentView(R.layout.home);
		mGrid = (GridView) findViewById(R.id.home_grid);
		// setupView must run after mGrid is found, because it sizes and fills that grid.
		setupView();
		mGrid.setOnItemClickListener(this);
	}

	private void setupView() {
		
		mInflater = getLayoutInflater();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Three equal columns after 12 pixels are taken off the screen width. For example, 480
		// pixels wide gives (480 - 12) / 3 = 156 pixels per tile.
		mGridWidth = (metrics.widthPixels - 12) / 3;

		// Tile height depends on the screen height. Heights below 480 use 96 density-scaled units,
		// the exact heights 480, 800 and 854 use fixed pixel values, and any other height uses 108
		// scaled units. For example, 960 pixels high at density 1.5 gives 162.
		if (metrics.heightPixels < 480) {
			float density = metrics.density;
			mGridHeight = (int) (96 * density);

		} else if (metrics.heightPixels == 480) {

			mGridHeight = 108;
			mGrid.setVerticalSpacing(10);

		} else if (metrics.heightPixels == 800) {

			mGridHeight = 180;

		} else if (metrics.heightPixels == 854) {

			mGridHeight = 192;
			mGrid.setVerticalSpacing(50);

		} else {

			float density = metrics.density;
			mGridHeight = (int) (108 * density);

		}

		// Must come after mInflater and the tile sizes are set, because the adapter's constructor
		// builds the tiles with them.
		mAdapter = new LabelAdapter();

		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(this);

	}

	private void createLabels() {
		// The size guard keeps a second adapter from adding the tiles twice.
		if (mLabels.size() <= 0) {
			LabelInfo labelInfo = new LabelInfo(R.drawable.home_button_local,
					"实时路况", "cn.com.calrera.icar.action.TRAFFIC_LIST", 0);
			mLabels.add(labelInfo);

			labelInfo = new LabelInfo(R.drawable.home_button_search, "违章查询",
					"cn.com.calrera.icar.action.VEHICLE_INQUIRY", 0);
			mLabels.add(labelInfo);

			labelInfo = new LabelInfo(R.drawable.home_button_freeway, "高速动态",
					"cn.com.calrera.icar.action.FREEWAY_LIST", 0);
			mLabels.add(labelInfo);

			labelInfo = new LabelInfo(R.drawable.home_button_checkin, "行车助手",
					"cn.com.calrera.icar.action.DRIVE_MAP_HELPER", 0);
			mLabels.add(labelInfo);

			labelInfo = new LabelInfo(R.drawable.home_button_history, "汽车资源",
					"cn.com.calrera.icar.action.CAR_SEARCH_RECENTLY", 0);
			mLabels.add(labelInfo);
			
			labelInfo =  new LabelInfo(R.drawable.home_button_more, "切换城市",
					"cn.com.calrera.icar.action.SWITCH_CITY", 0);
			// City switching is the only tile that opens without the network check.
			labelInfo.setCheckNetwork(false);
			mLabels.add(labelInfo);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position,
			long id) {
		LabelInfo info = (LabelInfo) mAdapter.getItem(position);
		String errorMsg = null;
		// An empty action shows the feature-unavailable message instead of starting anything.
		if (!info.getAction().equals("")) {
			if(info.isCheckNetwork() &&!NetworkUtil.checkNetworkStatus(CarApp.app) )
				errorMsg = "无可用的网络";
			else 
			{
				// Every tile uses request code 1; onActivityResult only looks at the result code.
				Intent intentNew = new Intent(info.getAction());
				this.startActivityForResult(intentNew, 1);
			}
		} else {
			errorMsg = "功能暂不可使用";
		}

		if (errorMsg != null) {
			Toast.makeText(this, errorMsg, 100).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any launched screen that returns RESULT_OK, such as the city switcher after a switch,
		// reruns initData to refresh the city display and the location lookup.
		if (resultCode == RESULT_OK) {
			initData();
		}
	}

	public class LabelAdapter extends BaseAdapter {
		public LabelAdapter() {
			createLabels();
		}

		@Override
		public int getCount() {
			return mLabels.size();
		}

		@Override
		public Object getItem(int position) {
			return mLabels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns each tile's prebuilt view and ignores convertView, since every label inflates
		 * its own layout exactly once.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LabelInfo info = (LabelInfo) getItem(position);
			return info.getView();
		}
	}

	private class LabelInfo {

		private String action;
		private Drawable drawable;
		private View layout;
		/**
		 * Defaults to true, so a tile checks the network on tap unless setCheckNetwork(false) is
		 * called on it.
		 */
		private boolean checkNetwork = true;

		public boolean isCheckNetwork() {
			return checkNetwork;
		}

		public void setCheckNetwork(boolean checkNetwork) {
			this.checkNetwork = checkNetwork;
		}

		public LabelInfo(int iconResId, String labelTitle, String action,
				int alertNum) {
			this.action = action;

			drawable = getResources().getDrawable(iconResId);
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			// setCompoundDrawables draws nothing without bounds, so the icon is given its
			// intrinsic size here.
			drawable.setBounds(0, 0, w, h);

			// The tile is inflated against the grid for its layout parameters but not attached to
			// it; the adapter hands it to the grid later.
			layout = mInflater.inflate(R.layout.home_label_item, mGrid, false);
			layout.setMinimumWidth(mGridWidth);
			layout.setMinimumHeight(mGridHeight);

			TextView label = (TextView) layout
					.findViewById(R.id.home_label_name);

			NotificationImageView alertImg = (NotificationImageView) layout
					.findViewById(R.id.home_alert_num);
			alertImg.setNum(alertNum);

			label.setText(labelTitle);
			label.setCompoundDrawables(null, drawable, null, null);

		}

		public String getAction() {
			return action;
		}

		public View getView() {
			return layout;
		}
	}

	@Override
	public void OnGetCurrentGeo(CurrentGeoInfo info) {
		final CityInfo city = info.getCity();
		
		// Nothing is offered when the verifier found no known city or when the detected city is
		// already the current one, compared by id.
		if(city == null || city.getId() == mApp.getCurrentCity().getId())
			return;

		DialogInterface.OnClickListener onOK = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Switches through the foundation service, then calls city() again to refresh the
				// displayed city; cancelling the dialog does nothing.
				mApp.getFoundationService().doSwitch(city);
				HomeActivity.this.city();
			}
		};

		DialogUtil.showConfirmDialog(this, "系统定位到您当前在" + city.getName() + ", 需要切换吗?",
				"切换城市", onOK, null);
}
}
