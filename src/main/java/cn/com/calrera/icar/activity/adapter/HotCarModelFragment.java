/*
 * Shows a brand's hot car models as a ListView grouped by sub-brand, with a loading or message
 * view in the list's empty slot. The brand arrives in the fragment arguments and is read in
 * onCreate. onResume starts a HotTask when none is held. The task fetches the models in the
 * background and interleaves a header row before each run of one sub-brand. Its listener, owned by
 * the adapter, appends those rows and refreshes the list. mEmptyText records which message to
 * show, so a recreated view restores it.
 */
package cn.com.calrera.icar.activity.adapter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.CommonException;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.data.BrandSearchInfo;
import cn.com.calrera.icar.data.HotCarModelInfo;
import cn.com.calrera.icar.http.CalreraApi;
import cn.com.calrera.icar.task.BaseTask;
import cn.com.calrera.icar.task.TaskListener;
import cn.com.calrera.icar.task.TaskResult;
import cn.com.calrera.icar.widget.NetworkImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HotCarModelFragment  extends Fragment{
	
	
	/**
	 * item的类型
	 */
	private static final int ITEM_VIEW_TYPE_DATA = 0;
	
	private static final int ITEM_VIEW_TYPE_CATEGORY = 1;
	
	/**
	 * 成员变量
	 */
	
	private LayoutInflater mInflater;
	private BrandSearchInfo mSearchInfo;
	private ListView mList_view;
	private HotCarModelAdapter mAdapter;
	private FrameLayout mEmpty_view;
	private CarApp mApp;
	
	/**
	 * view
	 */
	private WeakReference<View> loadingView;
	
	private WeakReference<View> emptyView;

	/**
	 * The message shown in place of the list once a load has ended with none, kept for a new view.
	 */
	private String mEmptyText;

	/**
	 * task
	 */
	private HotTask mTask;
	
	/**
	 * The system re-creates the fragment through this constructor; the brand comes back with the
	 * arguments. Loading starts in onResume, once the view exists, and fills the adapter's list.
	 */
	public HotCarModelFragment() {
		mApp = (CarApp) CarApp.app;
		mAdapter = new HotCarModelAdapter();
	}

	public HotCarModelFragment(BrandSearchInfo _info) {
		this();
		// onCreate reads the brand from these arguments under KEY_INFO, so a fragment built with
		// the no-argument constructor must get such arguments before onCreate.
		setArguments(CarDetailFragmentAdapter.arguments(_info));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mSearchInfo = (BrandSearchInfo) getArguments().getSerializable(CarDetailFragmentAdapter.KEY_INFO);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View v = inflater.inflate(R.layout.hot_car_list_fragment, container, false);
		// The loading and message views are cached and reused, and a view that still has a parent
		// cannot be added to another. They are therefore detached from the previous view's frame
		// before the new frame takes them.
		if(mEmpty_view!=null){
			mEmpty_view.removeAllViews();
		}
		mList_view = (ListView) v.findViewById(R.id.list);
		mEmpty_view = (FrameLayout) v.findViewById(R.id.empty);
		mList_view.setAdapter(mAdapter);
		mList_view.setEmptyView(mEmpty_view);
		// A null mEmptyText means no load has ended empty yet, so the spinner is shown.
		mEmpty_view.addView(mEmptyText == null ? getLoadingView() : getEmptyView(mEmptyText));
		return v;
	}
	
	private class HotCarModelAdapter extends BaseAdapter{
		
		
		private List<HotCarModelInfo> mList =  new ArrayList<HotCarModelInfo>();

		
		private TaskListener mListener = new TaskListener() {
			@Override
			public void onProgressUpdate(BaseTask task, Object param) {
					
			}
			
			@Override
			public void onPreExecute(BaseTask task) {
				
			}
			
			@Override
			public void onPostExecute(BaseTask task, TaskResult result) {
				// The task's rows are added here, on the UI thread. The loading view is swapped for a
				// message only when the list is still empty.
				if(result.equals(TaskResult.OK)){
					mList.addAll(((HotTask) task).mModels);
					if(mList.size()==0){
						mEmptyText = "车型数据不存在";
						mEmpty_view.removeAllViews();
						mEmpty_view.addView(getEmptyView(mEmptyText));
					}
				}else if(result.equals(TaskResult.IO_ERROR) || result.equals(TaskResult.FAILED)){
					if(mList.size()==0){
						mEmptyText = "无连接";
						mEmpty_view.removeAllViews();
						mEmpty_view.addView(getEmptyView(mEmptyText));
					}
				}
				refresh();
		
			}
			
			@Override
			public void onCancelled(BaseTask task) {
				
			}
			
			@Override
			public String getName() {
				return null;
			}
		};
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int _position) {
			return mList.get(_position);
		}

		@Override
		public long getItemId(int _position) {
			return _position;
		}
		
		@Override
		public int getItemViewType(int position) {
			final HotCarModelInfo data = (HotCarModelInfo) getItem(position);
			// getViewTypeCount returns 2, so every flag must be 0 or 1.
			return data.getFlag();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		

		@Override
		public boolean isEnabled(int position) {
			final HotCarModelInfo obj = (HotCarModelInfo) getItem(position);
			// Header rows are not clickable.
			return obj.getFlag() !=ITEM_VIEW_TYPE_CATEGORY;
			
		}
		
		@Override
		public View getView(int _position, View _convertView, ViewGroup _parent) {
			final HotCarModelInfo item = (HotCarModelInfo) getItem(_position);
			View view;
			// ListView hands back a recycled view of the same view type, so its layout matches
			// this row's flag.
			if(_convertView!=null){
				view = _convertView;
			}else{
				if (item.getFlag()==ITEM_VIEW_TYPE_DATA) {
					view = mInflater.inflate(R.layout.hot_car_list_item, _parent, false);
				} else {
					// The header starts blank; the real text is set just below.
					view = createCategoryItem("", _parent);
				}
			}
			
			if(item.getFlag()==ITEM_VIEW_TYPE_DATA) {
				// The holder is kept in the tag, so each row view runs findViewById only once.
				ItemViewHolder holder = (ItemViewHolder) view.getTag();
				if (holder == null) {
					holder = new ItemViewHolder();
					holder.icon = (NetworkImageView) view.findViewById(android.R.id.icon);
					holder.text_view = (TextView) view.findViewById(android.R.id.text1);
					view.setTag(holder);
				}
				holder.icon.loadImage(item.getImgUrl(), mApp.getLoading());
				holder.text_view.setText(item.getModelName());
			} else {
				CategoryViewHolder holder = (CategoryViewHolder) view.getTag();
				// No CategoryViewHolder is ever stored with setTag, so the holder is always null
				// here and the header text is set on every bind.
				if(holder == null){
					holder = new CategoryViewHolder();
					holder.text_view = (TextView)view.findViewById(android.R.id.text1);
					holder.text_view.setText(item.getSubBrandName());
				}
			}
			return view;
			
		}
		
		
		public void refresh(){
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// No task means nothing loaded yet, or a load that a pause cancelled.
		if(mTask == null){
			loadList();
		}
	}

	@Override
	public void onPause() {
		// Only a running task is cancelled and cleared, so onResume starts it again.
		if(mTask!=null&&mTask.getStatus()==AsyncTask.Status.RUNNING){
			mTask.cancel(true);
			mTask = null;
		}
		super.onPause();
	}
	
	private class HotTask extends BaseTask{

		/**
		 * Filled on the worker thread and read only after the task completes, in the listener's
		 * onPostExecute.
		 */
		private List<HotCarModelInfo> mModels = new ArrayList<HotCarModelInfo>();

		@Override
		protected TaskResult _doInBackground(Void... params) {
			try {
				// A CommonException turns into FAILED below, and the listener reports it the same
				// way as an I/O error.
				List< HotCarModelInfo > list = CalreraApi.findHotCarModelByBrand(mSearchInfo.getBrandId());
				// -1 stands for "no sub-brand yet", so the first model always gets a header. For
				// sub-brands A, A, B the rows are: header A, model, model, header B, model. A
				// sub-brand that shows up again later, after another one, gets a second header.
				Long prev=-1L;
				for (HotCarModelInfo item : list) {
					// insert a category header whenever the sub-brand changes
					if (prev==-1L||!prev.equals(item.getSubBrandId())) {
						HotCarModelInfo e = new HotCarModelInfo();
						e.setFlag(ITEM_VIEW_TYPE_CATEGORY);
						e.setSubBrandId(item.getSubBrandId());
						e.setSubBrandName(item.getSubBrandName());
						prev = item.getSubBrandId();
						mModels.add(e);
					}
					mModels.add(item);
				}
				return TaskResult.OK;
			} catch (CommonException e) {
				e.printStackTrace();
			}
			return TaskResult.FAILED;
		}
	}
	
	private void loadList(){
		// When called from onResume, mTask is already null, so a task is always started there.
		if(mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING){
			mTask = new HotTask();
			mTask.setListener(mAdapter.mListener);
			mTask.execute();
		}
	}
	
	protected View createCategoryItem(String text, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.category_item, parent, false);
		final TextView vText = (TextView) view.findViewById(android.R.id.text1);
		vText.setText(text);
		return view;
	}
	
	protected View getLoadingView() {
		// The view is held only weakly. If it has been collected, it is inflated again, with the
		// frame supplying layout parameters but not attached to it.
		if(loadingView == null || loadingView.get()==null){
			View view = mInflater.inflate(R.layout.loading, mEmpty_view, false);
			loadingView = new WeakReference<View>(view);
		}
		return loadingView.get();
	}
	
	protected View getEmptyView(String empty_text) {
		if(emptyView == null || emptyView.get()==null){
			View view = mInflater.inflate(R.layout.simple_list_item, mEmpty_view, false);
			emptyView = new WeakReference<View>(view);
		}
		// The cast requires that the root of simple_list_item is a TextView.
		TextView text =  (TextView) emptyView.get();
		text.setText(empty_text);
		return text;
	}
	

	static class ItemViewHolder {
		public NetworkImageView icon;
		public TextView text_view;
	}
	

	static class CategoryViewHolder {
		public TextView text_view;
	}
	
}
