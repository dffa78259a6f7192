package cn.com.calrera.icar.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.calrera.icar.CommonException;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.data.Freeway;
import cn.com.calrera.icar.http.CalreraApi;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc  高速公路列表界面
 */
public class FreewayListActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener {
	private FreewayAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.init();
	}

	protected void setupView() {
		setContentView(R.layout.freeway_list);
	}

	/**
	 * @desc 初始化控件
	 */
	private void init() {
		mAdapter = new FreewayAdapter();
		this.mList.setAdapter(mAdapter);
		this.mList.setOnItemClickListener(this);
		mAdapter.loadFreewayList();
		// The title needs a non-null current city.
		this.setTitle(this.mApp.getFoundationService().getCurCity().getName() + " 周边的高速路");
	}

	/**
	 * @desc 高速路适配器
	 */
	private class FreewayAdapter extends BaseAdapter {
		/**
		 * Created on the UI thread during onCreate, so handleMessage runs there. what 1 means
		 * loaded, with the list as obj, and anything else means failed.
		 */
		private final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					list = (List<Freeway>) msg.obj;
					// A null or empty result becomes an empty list and replaces the loading view with
					// the no-result message.
					if (list == null || list.size() <= 0) {
						list = new ArrayList<Freeway>();
						// 显示无结果
						mEmptyView.removeAllViews();
						mEmptyView.addView(getEmptyView("亲, 没有找到相关的高速公路"));
					}
				} else {
					// On failure the list becomes an empty one, so getCount never sees a null.
					list = new ArrayList<Freeway>();
					// 显示远程错误
					mEmptyView.removeAllViews();
					mEmptyView.addView(getEmptyView("网络通信异常...."));
				}
				// 重新刷新List
				notifyDataSetChanged();
			}
		};

		// 列表
		private List<Freeway> list;

		public FreewayAdapter() {
			super();
			// 清空List指针
			list = new ArrayList<Freeway>();
			// 锁定到开始位置
			mList.setSelection(0);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView != null) {
				textView = (TextView) convertView;
			} else {
				textView = (TextView) getLayoutInflater().inflate(
						R.layout.simple_list_item, parent, false);
			}
			textView.setText(list.get(position).getFreewayName());
			return textView;
		}

		public void loadFreewayList() {
			mEmptyView.removeAllViews();
			mEmptyView.addView(getLoadingView());
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The list is handed to the handler, which assigns it and refreshes the UI on
					// the UI thread.
					try {
						handler.obtainMessage(1, CalreraApi.getFreewayByCity(mApp
								.getFoundationService().getCurCity().getId())).sendToTarget();
					} catch (CommonException e) {
						Log.e("CALRERA_ICAR",
								"Cannot get freeway list by city", e);
						handler.sendEmptyMessage(2);
					}
				}
			}).start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position indexes straight into the adapter list.
		Freeway freeway = (Freeway) this.mAdapter.getItem(position);
		FreewayTrafficListActivity.actionView(this, freeway);
	}
}
