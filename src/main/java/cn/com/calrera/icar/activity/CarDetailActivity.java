package cn.com.calrera.icar.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.com.calrera.icar.R;
import cn.com.calrera.icar.activity.adapter.CarDetailFragmentAdapter;
import cn.com.calrera.icar.data.BrandSearchInfo;
import cn.com.calrera.icar.db.CarBrandDB;

import com.viewpagerindicator.TitlePageIndicator;

/**
 * The detail of the brand whose Uri (SearchBrandProvider.CONTENT_URI/<row id>) is the intent data:
 * three pages (brand, hot models, dealers) under a title indicator, titled with the brand's name.
 */
public class CarDetailActivity extends BasePageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The provider answers null when the row does not exist.
		Cursor cursor = getContentResolver().query(getIntent().getData(), null, null, null, null);
		if (cursor == null) {
			finish();
			return;
		}
		BrandSearchInfo info = new BrandSearchInfo();
		try {
			info.setBrandId(cursor.getLong(cursor.getColumnIndexOrThrow(CarBrandDB.KEY_BRAND_ID)));
			info.setFirstChar(cursor.getString(cursor.getColumnIndexOrThrow(CarBrandDB.KEY_FIRST_CHAR)));
			info.setBrandName(cursor.getString(cursor.getColumnIndexOrThrow(CarBrandDB.KEY_NAME)));
		} finally {
			cursor.close();
		}
		setTitle(info.getBrandName());

		setContentView(R.layout.car_detail);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new CarDetailFragmentAdapter(getSupportFragmentManager(), info));
		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}
}
