package cn.com.calrera.icar.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import cn.com.calrera.icar.R;
import cn.com.calrera.icar.content.SearchBrandProvider;

public class CarSearchActivity extends BaseListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init(getIntent());
	}
	
	@Override
	protected void setupView() {
		setContentView(R.layout.car_search);
	}
	
	/**
	 * Serves both the launch intent and later ones via onNewIntent; any other action leaves the
	 * list empty.
	 */
	protected void init(Intent intent) {
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// handles a click on a search suggestion; 
			// launches activity to show the brand details
			Intent detailIntent = new Intent(this, CarDetailActivity.class);
			detailIntent.setData(intent.getData());
			startActivity(detailIntent); 
			// Finishing here means back from the details skips this screen.
			finish();
		} else if (Intent.ACTION_SEARCH.equals(intent.getAction())) { 
			// handles a search query
			String query = intent.getStringExtra(SearchManager.QUERY);
			// query is null when the extra is absent; it is passed as the sole selection argument.
			showResults(query);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		init(intent);
	}

    private void showResults(String query) {
    	
       Cursor cursor = managedQuery(SearchBrandProvider.CONTENT_URI, null, null,
                                   new String[] {query}, null);

       // The message appears only for a null cursor; an empty cursor still gets an adapter, and
       // the list then shows mEmptyView as it stands.
       if (cursor == null) {
           // Cleared first so repeated searches do not stack messages.
           mEmptyView.removeAllViews();
           mEmptyView.addView(getEmptyView("没有找到任何 " + query + " 相关的汽车品牌"));
       } else {
           // Specify the columns we want to display in the result
           String[] from = new String[] { "suggest_text_2" };
           // Specify the corresponding layout elements where we want the columns to go
           int[] to = new int[] { android.R.id.text1 };
           
           // Create a simple cursor adapter for the brands and apply them to the ListView
           SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                   R.layout.simple_list_item, cursor, from, to);
           mList.setAdapter(adapter);
           
           // Define the on-click listener for the list items
           mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(getApplicationContext(), CarDetailActivity.class).setData(
						Uri.withAppendedPath(SearchBrandProvider.CONTENT_URI, String.valueOf(id))));
			}
           });
       }
    }
}
