/*
 * Shows the traffic reports for one freeway taken from the launching intent. Two segment buttons
 * choose between the latest reports and the all-day reports, and the third closes the screen. Each
 * onResume and each sort click calls the adapter's loadTrafficList. That method fetches on a new
 * background thread and posts the result, tagged with its request type, to the adapter's Handler.
 * On the UI thread the handler drops results whose type no longer matches requestType, replaces
 * the adapter's list, and fills the empty view with a message when there is nothing to show.
 * Tapping a row that has an original picture opens the detail screen.
 */
package cn.com.calrera.icar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.calrera.icar.CommonException;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.data.Freeway;
import cn.com.calrera.icar.data.Traffic;
import cn.com.calrera.icar.http.CalreraApi;
import cn.com.calrera.icar.util.DateFormatter;
import cn.com.calrera.icar.widget.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity shows the traffic list of a freeway.
 */
public class FreewayTrafficListActivity extends BaseListActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/* logic */
	private TrafficListAdapter adapter;
	/**
	 * The freeway read from the "freeway" extra in init; its id drives every load and its name
	 * goes into the title.
	 */
	private Freeway current;
	/**
	 * Kept as an Integer so that null means no sort has been chosen yet; onResume fills in the
	 * default, and the handler compares arriving results against it.
	 */
	private Integer requestType;

	/* view */
	private Button mbtn_sort1, mbtn_sort2, mbtn_sort3;

	/**
	 * The extra is only added for a non-null freeway, but init reads it and calls getFreewayName
	 * on it, so callers must pass a freeway.
	 */
	public static void actionView(Activity parent, Freeway freeway) {
		Intent intent = new Intent(parent, FreewayTrafficListActivity.class);
		if (freeway != null) {
			intent.putExtra("freeway", freeway);
		}
		parent.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init uses the sort buttons and mList, so those views must already be bound when it runs.
		init(savedInstanceState);
	}

	@Override
	protected void setupView() {
		setContentView(R.layout.freeway_traffic_list);
		this.mbtn_sort1 = (Button) this.findViewById(R.id.btn_sort1);
		this.mbtn_sort2 = (Button) this.findViewById(R.id.btn_sort2);
		this.mbtn_sort3 = (Button) this.findViewById(R.id.btn_sort3);
		// The third segment is relabelled as a back button; onClick finishes the activity for it
		// instead of loading.
		this.mbtn_sort3.setText("返回");

		this.mbtn_sort1.setOnClickListener(this);
		this.mbtn_sort2.setOnClickListener(this);
		this.mbtn_sort3.setOnClickListener(this);
	}

	private void init(Bundle savedInstanceState) {
		super.city();

		// Highlights the first segment up front to match the latest-reports default that onResume
		// applies when requestType is still null.
		this.mbtn_sort1.setBackgroundResource(R.drawable.left_button_select);
		this.mbtn_sort1.setTextColor(Color.WHITE);
		adapter = new TrafficListAdapter();
		mList.setAdapter(adapter);
		current = (Freeway) getIntent().getExtras().get("freeway");
		this.mList.setOnItemClickListener(this);

		setTitle("高速动态  - " + current.getFreewayName());
	}

	/**
	 * Runs after init on first start and again each time the user returns, for example from the
	 * detail screen, so the list is refetched every time with the current sort.
	 */
	protected void onResume() {
		super.onResume();

		// Only the first resume sets the default; later resumes keep whatever sort the user
		// picked.
		if (requestType == null)
			requestType = Traffic.REQUEST_TYPE_LATEST;
		adapter.loadTrafficList(requestType);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_sort3) {
			finish();
		} else {
			// All three segments are reset first, so exactly the tapped one ends up highlighted.
			this.resetSortBackground();
			if (v.getId() == R.id.btn_sort1) {
				mbtn_sort1.setBackgroundResource(R.drawable.left_button_select);
				mbtn_sort1.setTextColor(Color.WHITE);
				requestType = Traffic.REQUEST_TYPE_LATEST;

			} else if (v.getId() == R.id.btn_sort2) {
				mbtn_sort2
						.setBackgroundResource(R.drawable.center_button_select);
				mbtn_sort2.setTextColor(Color.WHITE);
				requestType = Traffic.REQUEST_TYPE_ALL_DAY;

			} else if (v.getId() == R.id.btn_sort3) {
				mbtn_sort3
						.setBackgroundResource(R.drawable.right_button_select);
				mbtn_sort3.setTextColor(Color.WHITE);
			}
			// Clears the old rows right away so the previous sort's reports are not shown under
			// the loading view while the new request runs.
			adapter.list.clear();
			adapter.notifyDataSetChanged();
			adapter.loadTrafficList(requestType);
		}
	}

	/**
	 * Puts every segment back to its normal drawable and black text; onClick calls this before
	 * highlighting the chosen segment.
	 */
	public void resetSortBackground() {
		this.mbtn_sort1.setBackgroundResource(R.drawable.left_button_normal);
		this.mbtn_sort2.setBackgroundResource(R.drawable.center_button_normal);
		this.mbtn_sort3.setBackgroundResource(R.drawable.right_button_normal);

		this.mbtn_sort1.setTextColor(Color.BLACK);
		this.mbtn_sort2.setTextColor(Color.BLACK);
		this.mbtn_sort3.setTextColor(Color.BLACK);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Traffic traffic = (Traffic) adapter.getItem(position);
		// Only rows with a non-blank original picture open the detail screen; these are the same
		// rows on which getView shows the index icon.
		if (traffic != null
				&& traffic.getOriginalPic() != null
				&& !traffic.getOriginalPic().trim().equals("")) {
			TrafficDetailActivity.actionView(this, traffic);
		}
	}

	/**
	 * Backs the list with a List that the handler replaces wholesale on each result instead of
	 * appending, so rows from an earlier load never mix in.
	 */
	class TrafficListAdapter extends BaseAdapter {
		public List<Traffic> list;
		private Drawable loading;
		// what == 1: loaded successfully, with the list as obj, otherwise: failed. arg1 is the
		// request type of the load; a load of an earlier sort is ignored.
		private final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.arg1 is compared with the unboxed requestType; onResume sets requestType
				// before any load starts. For example, if the user taps all-day while a latest
				// load is still running, the latest result arrives with the old type in arg1 and
				// is dropped.
				if (msg.arg1 != requestType)
					return;
				if (msg.what == 1) {
					// The message object is the list returned by the API call in loadTrafficList.
					list = (List<Traffic>) msg.obj;
					// A successful load can still be empty or null; both cases show the "nothing
					// found" view, with an empty list.
					if (list == null || list.size() <= 0) {
						list = new ArrayList<Traffic>();
						mEmptyView.removeAllViews();
						mEmptyView.addView(getEmptyView("亲, 当前没有找到任何消息"));
					}
				} else {
					// Any other what value, here the 2 sent from the catch block, is treated as a
					// network failure and leaves an empty list behind the error view.
					list = new ArrayList<Traffic>();
					mEmptyView.removeAllViews();

					mEmptyView.addView(getEmptyView("网络通信异常...."));
				}
				// Runs on the UI thread because the Handler was created there, so the list view
				// can be refreshed safely from here.
				notifyDataSetChanged();
			}
		};

		public TrafficListAdapter() {
			list = new ArrayList<Traffic>();
			// One loading placeholder drawable is shared by the image view of every row.
			loading = getResources().getDrawable(R.drawable.placeholder_loading);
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
			View view;
			TrafficViewHolder holder;

			Traffic traffic = (Traffic) getItem(position);

			// Reuses a recycled row when the list view offers one; otherwise inflates a new row
			// without attaching it to the parent.
			if (convertView != null) {
				view = convertView;
			} else {
				view = mInflater.inflate(R.layout.traffic_list_item, parent,
						false);
			}

		
			// The background is set on every call because a recycled row may carry the other
			// stripe. Zero-based odd positions, such as the second row, get the even drawable.
			if (position % 2 == 1) {
				view.setBackgroundResource(R.drawable.list_item_even);
			} else {
				view.setBackgroundResource(R.drawable.list_item);
			}
			

			// use the view holder pattern
			holder = (TrafficViewHolder) view.getTag();
			// A new holder is made only for freshly inflated rows; recycled rows already carry
			// theirs in the tag.
			if (holder == null) {
				holder = new TrafficViewHolder();

				holder.icon = (NetworkImageView) view
						.findViewById(android.R.id.icon);

				holder.trafficText = (TextView) view
						.findViewById(R.id.traffic_text);
				holder.createdAt = (TextView) view
						.findViewById(R.id.traffic_created_at);
				holder.issueFrom = (TextView) view
						.findViewById(R.id.traffic_issue_from);

				holder.indexIcon = (ImageView) view
						.findViewById(R.id.list_index);

				view.setTag(holder);
			}

			// bind data
			if (traffic != null) {
				// The index icon marks rows that have an original picture, which are the rows
				// onItemClick lets the user open.
				if (traffic.getOriginalPic() != null
						&& !traffic.getOriginalPic().trim().equals("")) {
					holder.indexIcon.setVisibility(View.VISIBLE);
				} else {
					holder.indexIcon.setVisibility(View.GONE);
				}
				holder.icon.loadImage(traffic.getProfilePic(), loading);
				holder.trafficText.setText(traffic.getIssueText());
				holder.issueFrom.setText(traffic.getIssueFrom());
				// Only the hour and minute of the creation time are shown, with no date.
				holder.createdAt.setText(DateFormatter.getDateFormat(
						FreewayTrafficListActivity.this, "HH:mm").format(
						traffic.getCreatedAt()));
			}

			return view;
		}

		/**
		 * Load the traffic list by the freeway id. this process uses a separate
		 * thread.
		 */
		protected void loadTrafficList(final int requestType) {
			// Swaps the loading view into the empty area before the request starts; the handler
			// replaces it when the result or the failure arrives.
			mEmptyView.removeAllViews();
			mEmptyView.addView(getLoadingView());
			// Each call starts its own thread and nothing cancels earlier ones, so loads can
			// overlap; the request type carried in arg1 lets the handler keep only the current
			// one.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The API result goes with the handler message, which replaces the field
						// with it and refreshes the adapter on the UI thread.
						handler.obtainMessage(1, requestType, 0, CalreraApi
								.findTrafficByFreeway(current.getFreewayId(),
										requestType)).sendToTarget();
					} catch (CommonException e) {
						Log.e("CALRERA_ICAR",
								"Cannot get traffic list by city", e);
						// A failure is posted with what set to 2 and no object, which the handler
						// turns into the network error view.
						handler.obtainMessage(2, requestType, 0).sendToTarget();
					}
				}
			}).start();
		}
	}

	// -------------------------------------------------
	// Static classes
	// -------------------------------------------------

	/**
	 * The view holder design pattern prevents myList of calling findViewById()
	 * frequently during scrolling.
	 */
	static class TrafficViewHolder {
		public NetworkImageView icon;
		public TextView trafficText;
		public TextView createdAt;
		public TextView issueFrom;
		public ImageView indexIcon;
	}

	/**
	 * The view holder design pattern prevents myList of calling findViewById()
	 * frequently during scrolling.
	 */
	static class FooterViewHolder {
		public TextView main;
		public ProgressBar progress;
	}
}
