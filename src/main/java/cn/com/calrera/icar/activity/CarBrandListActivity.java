/*
 * Lists every car brand from SearchBrandProvider's carbrand/all URI, showing column suggest_text_2
 * in each row. Tapping a row opens CarDetailActivity with the provider's CONTENT_URI plus that
 * row's id. The search button and the device search key both open the search UI through
 * startSearch, and back finishes the activity.
 */
package cn.com.calrera.icar.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;

import cn.com.calrera.icar.R;
import cn.com.calrera.icar.content.SearchBrandProvider;

public class CarBrandListActivity extends BaseListActivity implements View.OnClickListener {
	private Button mEdit_search;
	private String TAG = "Car_Brand_List";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}
	
	@Override
	protected void setupView() {
		// Called from BaseListActivity.onCreate before setupEmptyView, so this layout must contain
		// the list and empty ids.
		setContentView(R.layout.car_brand_list);
		mEdit_search = (Button) findViewById(R.id.edit_search);
		mEdit_search.setOnClickListener(this);
	}
	
	protected void init() {
		loadAllBrands();
	}
	
	private void loadAllBrands() {
		// managedQuery ties the cursor to the activity lifecycle, so it is not closed here.
		Cursor cursor = managedQuery(
				Uri.parse("content://" + SearchBrandProvider.AUTHORITY + "/" + "carbrand"
						+ "/" + "all"), null, null,
				new String[] {}, null);
		String[] from = new String[] {
				"suggest_text_2"
		};
		int[] to = new int[] { android.R.id.text1 };
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.simple_list_item, cursor, from, to);
		mList.setAdapter(adapter);
		 mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			 public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				 Intent detailIntent = new Intent(getApplicationContext(), CarDetailActivity.class);
				 // id comes from the cursor's _id column that SimpleCursorAdapter requires. For
				 // example, id 12 gives CONTENT_URI/12.
				 Uri data = Uri.withAppendedPath(SearchBrandProvider.CONTENT_URI, String .valueOf(id));
				 Log.i(TAG, "Brand ID is " + data);
				 detailIntent.setData(data);
				 startActivity(detailIntent);
			 }
		 });
	}

	@Override
    public boolean onSearchRequested() {
        Bundle appData = new Bundle();
        // A null initial query and globalSearch false open the app's own search, with an empty
        // app-data bundle.
        startSearch(null, false, appData, false);
        return true;
    }
	
	@Override
	public void onBackPressed() {
	    finish();
	}
	
	public void onClick(View v) {
		onSearchRequested();
	}
}
