/*
 * Adds a list screen on top of BaseActivity. After the base setup, a subclass sets its layout in
 * setupView. setupEmptyView then binds the ListView with id list, uses the FrameLayout with id
 * empty as its empty view, and adds an optional footer. Loading and empty-message views are
 * inflated lazily and held through weak references, so they are rebuilt if collected.
 */
package cn.com.calrera.icar.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrera.icar.R;

import java.lang.ref.WeakReference;

public class BaseListActivity extends BaseActivity {
	
	protected FrameLayout mEmptyView;
	protected View mFooterView;
	
	protected ListView mList;
	protected LayoutInflater mInflater;
	
	private WeakReference<View> loadingView;
	private WeakReference<View> emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setupView and the lazy getters, which inflate through it.
		mInflater = getLayoutInflater();

		setupView();
		// Runs after setupView because it looks up list and empty in the layout the subclass set
		// there.
		setupEmptyView();
	}
	

	protected View getLoadingView() {
		if(loadingView == null || loadingView.get() == null) {
			// Inflated against mEmptyView for layout params but not attached, so callers add it
			// themselves.
			View view = mInflater.inflate(R.layout.loading, mEmptyView, false);
			loadingView = new WeakReference<View>(view);
		}
		return loadingView.get();
	}

	protected View getEmptyView(String emptyText) {
		if(emptyView == null || emptyView.get() == null) {
			View view = mInflater.inflate(R.layout.simple_list_item, mEmptyView, false);
			emptyView = new WeakReference<View>(view);
		}
		// Casts the simple_list_item root to TextView, so that layout's root must be a TextView. A
		// reused view has its text replaced on each call.
		TextView textView = (TextView) emptyView.get();
		textView.setText(emptyText);
		return textView;
	}
	
	protected void setupView() {
	}

	protected void setupEmptyView() {
		mList = (ListView) findViewById(R.id.list);
		mEmptyView = (FrameLayout) findViewById(R.id.empty);
		mList.setEmptyView(mEmptyView);	
		
		mFooterView = getFooterView(mList);
		if(mFooterView != null)
			mList.addFooterView(mFooterView);
	}
	
	protected View getFooterView(ViewGroup parent) {
		return null;
	}

}
