/*
 * Lists the hot cities from the foundation service under one header row. Tapping a city switches
 * to it, returns RESULT_OK to the caller and closes the screen. HotAdapter puts a header marker at
 * position 0 and the cities after it, so it has one more row than there are cities. The markers
 * are plain Objects compared with equals, which for Object is identity, so each matches only
 * itself.
 */
package cn.com.calrera.icar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrera.icar.R;
import cn.com.calrera.icar.data.CityInfo;

import java.util.List;

/**
 * Show the user a list of cities to switch.
 */
public class SwitchCityActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	
	/**
	 * Marker objects that stand for non-city rows; getView and the enable checks tell rows apart
	 * by comparing against them.
	 */
	private static final Object CATEGORY_GPS = new Object();
	private static final Object GPS_CITY = new Object();
	
	private static final Object CATEGORY_CITY = new Object();

	/**
	 * Request code for startActivityForResult, so the caller receives the RESULT_OK set after a
	 * switch.
	 */
	private static final int SWITCH_CITY = 1;

	private ListView mList;
	private List<CityInfo> mCities;

	private HotAdapter mHotAdapter;

	public static void actionView(Activity parent, CityInfo currentCity) {
		Intent intent = new Intent(parent, SwitchCityActivity.class);
		if (currentCity != null) {
			intent.putExtra("city", currentCity);
		}
		// Started for a result so the caller learns through onActivityResult that the city
		// changed.
		parent.startActivityForResult(intent, SWITCH_CITY);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_city);
		mList = (ListView) findViewById(R.id.cities);

		mHotAdapter = new HotAdapter();
		mList.setAdapter(mHotAdapter);
		mList.setOnItemClickListener(this);
	}

	/**
	 * Inflates the header layout against the parent without attaching it; getView casts the result
	 * to TextView, so that layout's root must be a TextView.
	 */
	protected View createCategoryItem(String title, ViewGroup parent) {
		final LayoutInflater inflater = getLayoutInflater();

		final View view = inflater.inflate(R.layout.category_item,
				parent, false);

		final TextView textView = (TextView) view
				.findViewById(android.R.id.text1);
		textView.setText(title);
		return view;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header row returns a marker instead of a CityInfo and is skipped here; isEnabled
		// also keeps it from being clicked.
		final Object o = mHotAdapter.getItem(position);

		if (o instanceof CityInfo) {
			CityInfo city = (CityInfo) o;
			// The switch happens before the result is set, so the caller already sees the new city
			// when it reacts to RESULT_OK.
			mApp.getFoundationService().doSwitch(city);
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	private class HotAdapter extends BaseAdapter {
		public HotAdapter() {
			// The hot cities are read once, when the adapter is built, and stay fixed for the life
			// of the screen.
			mCities = mApp.getFoundationService().getTopCities();
		}

		@Override
		public int getCount() {
			// One extra row for the header. For example, eight hot cities give nine rows.
			return mCities.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			Object o = null;

			switch (position) {
			case 0: {
				o = CATEGORY_CITY;
				break;
			}
			default: {
				// Shifted by one because the header takes position 0, so row 1 is the first city.
				o = mCities.get(position - 1);
			}
			}

			return o;
		}

		@Override
		public long getItemId(int position) {
			final Object o = getItem(position);
			// Cities use their own id and the header uses its position, which backs hasStableIds
			// returning true.
			return o instanceof CityInfo ? ((CityInfo) o).getId() : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String label = "";
			TextView view;

			Object o = getItem(position);
			// Reusing a convertView of the right kind depends on getItemViewType putting headers
			// and cities in separate types.
			if (null != convertView) {
				view = (TextView) convertView;
			} else {
				if (o.equals(CATEGORY_GPS)) {
					view = (TextView) createCategoryItem("", parent);
				} else if (o.equals(CATEGORY_CITY)) {
					view = (TextView) createCategoryItem("", parent);
				} else {
					view = (TextView) getLayoutInflater().inflate(
							R.layout.simple_list_item, parent, false);
				}
			}

			// The label is set on every call because a recycled view still shows the text of its
			// previous row.
			if (o.equals(CATEGORY_GPS)) {
				label = "GPS定位城市";
			} else if (o.equals(CATEGORY_CITY)) {
				label = "热门城市";
			} else if (o.equals(GPS_CITY)) {
				label = "无法获取当前所在城市";
			} else {
				label = ((CityInfo) o).getName();
			}

			view.setText(label);

			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			Object o = getItem(position);
			// Header markers map to type 0 and cities to type 1, within the two types declared by
			// getViewTypeCount.
			return o.equals(CATEGORY_CITY) || o.equals(CATEGORY_GPS) ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			Object o = getItem(position);
			// Header rows are disabled so they cannot be selected or clicked; areAllItemsEnabled
			// returns false so the list view asks this for each row.
			return !o.equals(CATEGORY_CITY) && !o.equals(CATEGORY_GPS);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
	}
}
