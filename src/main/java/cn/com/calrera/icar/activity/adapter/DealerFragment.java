/*
 * Lists a brand's dealers in the current city, one page at a time. DealerTask fetches a page using
 * the page number from the last result, and the adapter's listener appends its dealers on the UI
 * thread. While the last result is not at its end, the adapter adds a trailing loading row, and
 * binding that row calls loadDealer, so scrolling to the bottom fetches the next page. The empty
 * slot shows the loading view until the first page arrives, then a message if there were no
 * dealers or the load failed. onPause cancels a running fetch and onResume starts it again.
 */
package cn.com.calrera.icar.activity.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.CommonException;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.activity.DealerMapActivity;
import cn.com.calrera.icar.data.BrandDealerInfo;
import cn.com.calrera.icar.data.BrandDealerResult;
import cn.com.calrera.icar.data.BrandSearchInfo;
import cn.com.calrera.icar.data.CityInfo;
import cn.com.calrera.icar.http.CalreraApi;
import cn.com.calrera.icar.task.BaseTask;
import cn.com.calrera.icar.task.TaskListener;
import cn.com.calrera.icar.task.TaskResult;
import cn.com.calrera.icar.widget.NetworkImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DealerFragment extends Fragment {

    /**
     * Marker that getItem returns for the trailing load-more row.
     */
    private static Integer TYPE_LOAD = 1;

    /**
     * Weak references let the cached loading and empty views be collected; the getters inflate
     * them again when that happens.
     */
    private WeakReference<View> loadingView;
    private WeakReference<View> emptyView;

    /**
     * The message shown in place of the list once the first page has ended with none, kept for a
     * new view.
     */
    private String mEmptyText;

    /**
     * Created once in the constructor, so its dealers survive a re-created view of the same
     * fragment.
     */
    private DealerAdapter mAdapter;
    private CarApp mApp;

    private DealerTask mTask;

    /**
     * The last page fetched, or null before the first. Its end flag decides whether the load-more
     * row exists, and its current page is sent with the next request.
     */
    private BrandDealerResult mBrandDealerResult;

    private BrandSearchInfo mSearchInfo;

    /**
     * Taken from the app when the fragment is constructed and used for every page request.
     */
    private CityInfo mCity;

    private FrameLayout mEmpty_view;
    private LayoutInflater mInflater;

    private ListView mList_view;

    /**
     * The system re-creates the fragment through this constructor; the brand comes back with the
     * arguments. The first page loads in onResume, once the view exists.
     */
    public DealerFragment() {
        this.mApp = (CarApp) CarApp.app;
        this.mCity = mApp.getCurrentCity();
        mAdapter = new DealerAdapter();
    }

    public DealerFragment(BrandSearchInfo searchInfo) {
        this();
        setArguments(CarDetailFragmentAdapter.arguments(searchInfo));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mSearchInfo = (BrandSearchInfo) getArguments().getSerializable(CarDetailFragmentAdapter.KEY_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mInflater = inflater;

        View view = inflater.inflate(R.layout.hot_car_list_fragment, container, false);
        // The cached loading or empty view may still sit in the old container. Removing it there
        // lets it be added to the new one, since a view that has a parent cannot be added again.
        if (mEmpty_view != null)
            mEmpty_view.removeAllViews();

        mList_view = (ListView) view.findViewById(R.id.list);
        mEmpty_view = (FrameLayout) view.findViewById(R.id.empty);
        mList_view.setAdapter(mAdapter);
        mList_view.setEmptyView(mEmpty_view);
        // Before any message exists the loading view fills the empty slot; afterwards the kept
        // message does.
        mEmpty_view.addView(mEmptyText == null ? getLoadingView() : getEmptyView(mEmptyText));

        return view;
    }

    private class DealerAdapter extends BaseAdapter {

        private List<BrandDealerInfo> mList;

        public DealerAdapter() {
            mList = new ArrayList<BrandDealerInfo>();
        }

        @Override
        public int getCount() {
            int count = mList.size();
            // one extra row for the "load more" item while more pages exist
            if (mBrandDealerResult != null && !mBrandDealerResult.getIsEnd()) {
                count++;
            }
            // With 10 dealers and more pages to come this returns 11; at the end it returns 10.
            return count;
        }

        @Override
        public Object getItem(int position) {
            int count = mList.size();
            // The index just past the loaded dealers is the load-more row only while more pages
            // exist; at the end getCount does not reach that index.
            if (mBrandDealerResult != null && !mBrandDealerResult.getIsEnd() && position == count) {
                return TYPE_LOAD;
            }
            return mList.get(position);
        }

        @Override
        public int getViewTypeCount() {
            // Two types keep dealer rows and the loading row in separate recycling pools, so a
            // convertView always has the layout for its row's type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int count = mList.size();
            if (mBrandDealerResult != null && !mBrandDealerResult.getIsEnd() && position == count) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are not clickable; only the map button in each dealer row takes taps.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object obj = getItem(position);
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                if (obj instanceof BrandDealerInfo)
                    view = mInflater.inflate(R.layout.brand_dealer_list_item, parent, false);
                else
                    view = mInflater.inflate(R.layout.loading, parent, false);
            }
            if (obj instanceof BrandDealerInfo) {
                // The holder is kept in the view's tag, so the child lookups happen once per
                // inflated row.
                ItemViewHolder holder = (ItemViewHolder) view.getTag();
                if (holder == null) {
                    holder = new ItemViewHolder();
                    holder.icon = (NetworkImageView) view.findViewById(android.R.id.icon);
                    holder.text_view = (TextView) view.findViewById(android.R.id.text1);
                    holder.text_address_view = (TextView) view.findViewById(android.R.id.text2);

                    holder.btn_map = (Button) view.findViewById(R.id.btn_map);
                    view.setTag(holder);
                }

                final BrandDealerInfo info = (BrandDealerInfo) obj;
                holder.icon.loadImage(info.getImgUrl(), mApp.getLoading());
                holder.text_view.setText(info.getDealerName());
                holder.text_address_view.setText(info.getAddress());

                // A listener is set on each bind because a recycled row may now show another
                // dealer.
                holder.btn_map.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DealerMapActivity.class);
                        intent.putExtra("DealerInfo", info);
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                // the "load more" row became visible: fetch the next page
                loadDealer();
            }

            return view;
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        private TaskListener mListener = new TaskListener() {
            @Override
            public void onProgressUpdate(BaseTask task, Object param) {
            }

            @Override
            public void onPreExecute(BaseTask task) {
            }

            @Override
            public void onPostExecute(BaseTask task, TaskResult result) {
                // The page and its dealers are taken here, on the UI thread. The empty message is
                // used only while nothing has loaded. A failed page leaves the rows already shown
                // and no refresh, which would bind the loading row and fetch the page again at once.
                if (result.equals(TaskResult.OK)) {
                    // The cast reads the finished task's own result, and mList grows by that
                    // page's dealers.
                    mBrandDealerResult = ((DealerTask) task).mResult;
                    mList.addAll(mBrandDealerResult.getDealerList());
                    // A list that is still empty after the add means the first page came back with
                    // no dealers.
                    if (mList.size() == 0) {
                        mEmptyText = "经销商数据不存在";
                        mEmpty_view.removeAllViews();
                        mEmpty_view.addView(getEmptyView(mEmptyText));
                    }
                    refresh();
                }else if ((result.equals(TaskResult.IO_ERROR) || result.equals(TaskResult.FAILED)) && mList.size() == 0) {
                    // The message is kept in mEmptyText, so a re-created view shows it instead of
                    // the loading view.
                    mEmptyText = "无连接";
                    mEmpty_view.removeAllViews();
                    mEmpty_view.addView(getEmptyView(mEmptyText));
                }
            }

            @Override
            public void onCancelled(BaseTask task) {
            }

            @Override
            public String getName() {
                return null;
            }
        };
    }

    /**
     * Starts a page fetch unless one is running. Both onResume and the binding of the load-more
     * row call it, so repeated binds during a fetch start nothing new.
     */
    private void loadDealer() {
        if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
            mTask = new DealerTask();
            // Results go to the adapter's listener, which updates the list on the UI thread.
            mTask.setListener(mAdapter.mListener);
            mTask.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No task means no page fetched yet, or a fetch that a pause cancelled.
        if (mTask == null)
            loadDealer();
    }

    @Override
    public void onPause() {
        // A running fetch is cancelled and the task dropped, so onResume starts it again.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
            mTask = null;
        }
        super.onPause();
    }

    private class DealerTask extends BaseTask {

        private BrandDealerResult mResult;

        @Override
        protected TaskResult _doInBackground(Void... params) {
            TaskResult result;
            try {
                // The city id is widened to long for the request.
                Long referenceId = (long) mCity.getId();
                Long brandId = mSearchInfo.getBrandId();
                // The first request sends page 0; later requests send the current page from the
                // last result, unchanged.
                Integer page = 0;
                if (mBrandDealerResult != null)
                    page = mBrandDealerResult.getCurrentPage();
                // The page is kept here; onPostExecute takes it and its dealers on the UI thread.
                mResult = CalreraApi.findBrandDealerByCity(referenceId, brandId, page);
                result = TaskResult.OK;
            } catch (CommonException e) {
                e.printStackTrace();
                result = TaskResult.FAILED;
            }
            return result;
        }

    }

    protected View getLoadingView() {
        if (loadingView == null || loadingView.get() == null) {
            // Inflated with the empty container for its layout params but not attached; the caller
            // adds it.
            View view = mInflater.inflate(R.layout.loading, mEmpty_view, false);
            loadingView = new WeakReference<View>(view);
        }
        return loadingView.get();

    }

    protected View getEmptyView(String emptyText) {
        if (emptyView == null || emptyView.get() == null) {
            // The layout's root is used directly as the TextView, and its text is replaced on each
            // call.
            View view = mInflater.inflate(R.layout.simple_list_item, mEmpty_view, false);
            emptyView = new WeakReference<View>(view);
        }
        TextView textView = (TextView) emptyView.get();
        textView.setText(emptyText);
        return textView;
    }

    /**
     * Holds the child views of one dealer row.
     */
    private class ItemViewHolder {
        public Button btn_map;

        public NetworkImageView icon;

        public TextView text_address_view;

        public TextView text_view;
    }
}
