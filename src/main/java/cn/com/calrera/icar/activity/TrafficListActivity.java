/*
 * Lists traffic reports for the app's current city and lets the user switch between two report
 * types or open a traffic map. loadTraffic starts a TrafficTask that fetches in the background
 * using mRequestType. When it finishes, its rows flow back through the adapter's listener, which
 * appends them and swaps the loading view for a message if nothing came back. The sort buttons
 * clear the list, show the loading view and reload. Tapping a row opens the detail screen only if
 * the report has a picture. init relies on the buttons that setupView finds.
 */
package cn.com.calrera.icar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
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
import cn.com.calrera.icar.data.Traffic;
import cn.com.calrera.icar.http.CalreraApi;
import cn.com.calrera.icar.task.BaseTask;
import cn.com.calrera.icar.task.TaskListener;
import cn.com.calrera.icar.task.TaskResult;
import cn.com.calrera.icar.util.DateFormatter;
import cn.com.calrera.icar.widget.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class TrafficListActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TrafficListAdapter mAdapter;
	private TrafficTask mTask;
	private Button mbtn_sort1;
	private Button mbtn_sort2;
	private Button mbtn_sort3;

	/**
	 * The report type sent with each fetch; it holds the int default 0 until a sort button sets
	 * it.
	 */
	private int mRequestType;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		init( savedInstanceState );
	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		return super.onTouchEvent( event );
	}

	@Override
	protected void setupView() {
		setContentView( R.layout.traffic_list );
		mbtn_sort1 = (Button)findViewById( R.id.btn_sort1 );
		mbtn_sort2 = (Button)findViewById( R.id.btn_sort2 );
		mbtn_sort3 = (Button)findViewById( R.id.btn_sort3 );

		mbtn_sort1.setOnClickListener( this );
		mbtn_sort2.setOnClickListener( this );
		mbtn_sort3.setOnClickListener( this );
	}

	/**
	 * The first sort button starts highlighted, and the empty view shows a loading indicator until
	 * the first result arrives.
	 */
	private void init( Bundle savedInstanceState ) {
		super.city();
		mbtn_sort1.setBackgroundResource( R.drawable.left_button_select );
		mbtn_sort1.setTextColor( Color.WHITE );

		mAdapter = new TrafficListAdapter();
		mList.setAdapter( mAdapter );
		mList.setOnItemClickListener( this );
		mEmptyView.addView( super.getLoadingView() );
		loadTraffic();
	}

	private void loadTraffic() {
		// A load still running is cancelled, so its rows of the previous type never reach the
		// list.
		if ( mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING ) {
			mTask.cancel( true );
		}
		mTask = new TrafficTask();
		// The listener belongs to the adapter, so results land in whichever list the adapter holds
		// when the task finishes.
		mTask.setListener( mAdapter.mListener );
		mTask.execute();

	}

	@Override
	public void onClick( View v ) {
		// The third button opens the map screen without touching the list or the highlight. The
		// other two reset every highlight, mark themselves, and reload with their own request
		// type.
		if ( v.getId() == R.id.btn_sort3 ) {
			Intent intent = new Intent( this, TrafficMapActivity.class );
			startActivity( intent );
		} else {
			resetSortBackground();
			if ( v.getId() == R.id.btn_sort1 ) {
				mbtn_sort1.setBackgroundResource( R.drawable.left_button_select );
				mbtn_sort1.setTextColor( Color.WHITE );

				mRequestType = Traffic.REQUEST_TYPE_LATEST;

			} else if ( v.getId() == R.id.btn_sort2 ) {
				mbtn_sort2.setBackgroundResource( R.drawable.center_button_select );
				mbtn_sort2.setTextColor( Color.WHITE );

				mRequestType = Traffic.REQUEST_TYPE_ALL_DAY;
			}

			// Before reloading, the adapter gets a fresh empty list and is notified, so old rows
			// vanish at once and the loading view stands in.
			mList.setAdapter( mAdapter );
			mEmptyView.removeAllViews();
			mEmptyView.addView( super.getLoadingView() );
			mAdapter.setList( new ArrayList<Traffic>() );
			mAdapter.refresh();
			loadTraffic();
		}
	}

	/**
	 * Restores all three buttons to their unselected look; the caller then highlights the chosen
	 * one.
	 */
	public void resetSortBackground() {
		mbtn_sort1.setBackgroundResource( R.drawable.left_button_normal );
		mbtn_sort2.setBackgroundResource( R.drawable.center_button_normal );
		mbtn_sort3.setBackgroundResource( R.drawable.right_button_normal );

		mbtn_sort1.setTextColor( Color.BLACK );
		mbtn_sort2.setTextColor( Color.BLACK );
		mbtn_sort3.setTextColor( Color.BLACK );
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		Traffic traffic = (Traffic)mAdapter.getItem( position );
		// Rows without a non-blank original picture ignore taps, because the detail screen is
		// built around that picture.
		if ( traffic == null || traffic.getOriginalPic() == null || traffic.getOriginalPic().trim().equals( "" ) ) {
			return;
		}
		TrafficDetailActivity.actionView( this, traffic );
	}

	class TrafficListAdapter extends BaseAdapter {

		/**
		 * Receives the task's lifecycle callbacks; only onPostExecute acts on them.
		 */
		public TaskListener mListener = new TaskListener() {

			@Override
			public void onProgressUpdate( BaseTask task, Object param ) {

			}

			@Override
			public void onPreExecute( BaseTask task ) {

			}

			@Override
			public void onPostExecute( BaseTask task, TaskResult result ) {
				// The message replaces the loading view only when nothing was loaded; a cancelled
				// load never reaches this.
				if ( result.equals( TaskResult.OK ) ) {
					// The task's rows are added here, on the UI thread.
					for ( Traffic traffic : ( (TrafficTask)task ).mTrafficList ) {
						list.add( traffic );
					}
					// For example, OK with zero rows shows the no-info message, and an error
					// result with an empty list shows the no-connection message. If rows are
					// already present, they stay and the list is only refreshed.
					if ( list.size() == 0 ) {
						mEmptyView.removeAllViews();
						mEmptyView.addView( getEmptyView( "亲,当前没有任何路况信息" ) );
					}
				} else if ( result.equals( TaskResult.IO_ERROR ) || result.equals( TaskResult.FAILED ) ) {
					if ( list.size() == 0 ) {
						mEmptyView.removeAllViews();
						mEmptyView.addView( getEmptyView( "无连接" ) );
					}
				}
				// The adapter is notified after every outcome, so appended rows appear.
				refresh();
			}

			@Override
			public void onCancelled( BaseTask task ) {

			}

			@Override
			public String getName() {
				return null;
			}
		};

		/**
		 * Replaced wholesale by setList; getCount and getItem always read whichever list is
		 * current.
		 */
		public List<Traffic> list;
		private Drawable loading;

		public TrafficListAdapter() {
			list = new ArrayList<Traffic>();
			loading = getResources().getDrawable( R.drawable.placeholder_loading );
		}

		public void setList( List<Traffic> list ) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem( int position ) {
			return list.get( position );
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}

		/**
		 * Rows are recycled: a reused convertView keeps its holder in its tag, so the findViewById
		 * lookups run once per inflated row.
		 */
		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			Traffic traffic = (Traffic)getItem( position );
			View view = null;
			if ( convertView != null )
				view = convertView;
			else {
				view = mInflater.inflate( R.layout.traffic_list_item, parent, false );
			}

			// Odd positions get the even drawable; for example, position 1 is the second row. The
			// stripe is reapplied on every bind because a recycled view may have come from a row
			// of the other parity.
			if ( position % 2 == 1 ) {
				view.setBackgroundResource( R.drawable.list_item_even );
			} else {
				view.setBackgroundResource( R.drawable.list_item );
			}

			TrafficViewHolder holder = (TrafficViewHolder)view.getTag();
			if ( holder == null ) {
				holder = new TrafficViewHolder();

				holder.icon = (NetworkImageView)view.findViewById( android.R.id.icon );
				holder.trafficText = (TextView)view.findViewById( R.id.traffic_text );
				holder.createdAt = (TextView)view.findViewById( R.id.traffic_created_at );
				holder.issueFrom = (TextView)view.findViewById( R.id.traffic_issue_from );
				holder.indexIcon = (ImageView)view.findViewById( R.id.list_index );
				view.setTag( holder );
			}

			if ( traffic != null ) {
				// The marker icon shows only for reports with a non-blank original picture, the
				// same rule onItemClick uses to decide whether a tap opens details.
				if ( traffic.getOriginalPic() != null && !traffic.getOriginalPic().trim().equals( "" ) ) {
					holder.indexIcon.setVisibility( View.VISIBLE );
				} else {
					holder.indexIcon.setVisibility( View.GONE );
				}
				holder.icon.loadImage( traffic.getProfilePic(), loading );
				holder.trafficText.setText( traffic.getIssueText() );
				holder.issueFrom.setText( traffic.getIssueFrom() );
				holder.createdAt.setText( DateFormatter.getDateFormat( TrafficListActivity.this, "HH:mm" ).format(
						traffic.getCreatedAt() ) );
			}

			return view;
		}

		public void refresh() {
			notifyDataSetChanged();
		}
	}

	static class FooterViewHolder {
		public TextView main;
		public ProgressBar progress;
	}

	/**
	 * Cached child views of one row, stored as that row's tag.
	 */
	static class TrafficViewHolder {
		public NetworkImageView icon;
		public TextView trafficText;
		public TextView createdAt;
		public TextView issueFrom;
		public ImageView indexIcon;
	}

	private class TrafficTask extends BaseTask {

		/**
		 * Written on the background thread and read in onPostExecute. It stays unset when the
		 * fetch throws, and then the FAILED result keeps onPostExecute from reading it.
		 */
		private List<Traffic> mTrafficList;

		@Override
		protected TaskResult _doInBackground( Void... params ) {
			try {
				// Results are kept here; onPostExecute appends them to the adapter's current list,
				// which the sort buttons replace before each reload.
				mTrafficList = CalreraApi.findTrafficByCity( mApp.getCurrentCity().getId(), mRequestType );
				return TaskResult.OK;
			} catch ( CommonException e1 ) {
				// A CommonException is printed and turned into FAILED, which shows the
				// no-connection message when the list is empty.
				e1.printStackTrace();
			}
			return TaskResult.FAILED;
		}
	}
}
