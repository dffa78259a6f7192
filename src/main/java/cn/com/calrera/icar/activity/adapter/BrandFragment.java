/*
 * Shows one brand's image and description, fetched for the brand id in the fragment arguments. The
 * arguments are read in onCreate. onResume starts BrandTask while no info is held, and the task's
 * listener fills the views on success or shows a failure message in the empty view. The fetched
 * info is saved with the instance state and restored in onCreateView, so a re-created view shows
 * it without a new fetch.
 */
package cn.com.calrera.icar.activity.adapter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.CommonException;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.data.BrandInfo;
import cn.com.calrera.icar.data.BrandSearchInfo;
import cn.com.calrera.icar.http.CalreraApi;
import cn.com.calrera.icar.task.BaseTask;
import cn.com.calrera.icar.task.TaskListener;
import cn.com.calrera.icar.task.TaskResult;
import cn.com.calrera.icar.widget.NetworkImageView;

public class BrandFragment extends Fragment {

    /**
     * Bundle key under which onSaveInstanceState stores the fetched brand.
     */
    private static final String KEY_CONTENT = "BrandFragment:BrandInfo";

    /**
     * Null until BrandTask returns; once it is set, onResume no longer fetches.
     */
    private BrandInfo mInfo;
    private BrandSearchInfo mSearchInfo;
    private CarApp mApp;

    private View mContent_view;

    private NetworkImageView mImg_view;
    private TextView mText_view;

    private BrandTask mTask;

    private View mEmpty_view;

    private TextView mText_empty;

    /**
     * The system re-creates the fragment through this constructor; the brand comes back with the
     * arguments. The fetch starts in onResume, once the view exists.
     */
    public BrandFragment() {
        this.mApp = (CarApp) CarApp.app;
    }

    public BrandFragment(BrandSearchInfo searchInfo) {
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
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT))
            mInfo = (BrandInfo) savedInstanceState.getSerializable(KEY_CONTENT);

        View view = inflater.inflate(R.layout.car_brand_fragment, container, false);

        mText_view = (TextView) view.findViewById(android.R.id.text1);
        mImg_view = (NetworkImageView) view.findViewById(android.R.id.icon);
        mContent_view = view.findViewById(R.id.main_content);
        mEmpty_view = view.findViewById(R.id.empty);
        mText_empty = (TextView) view.findViewById(android.R.id.text2);

        // Without info the content is hidden, and the empty view keeps its layout state until the
        // task ends.
        if (mInfo == null) {
            this.mContent_view.setVisibility(View.GONE);
        } else {
            this.mImg_view.loadImage(mInfo.getImgUrl(), mApp.getLoading());

            mText_view.setText(mInfo.getBrandDescription());
            mEmpty_view.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on a later resume while no info has come.
        if (mInfo == null)
            loadBrandInfo();
    }

    /**
     * A task runs only once, so a fresh BrandTask is made for each load; while one is still
     * running the call does nothing.
     */
    private void loadBrandInfo() {
        if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
            mTask = new BrandTask();
            mTask.setListener(mListener);
            mTask.execute();
        }
    }

    public TaskListener mListener = new TaskListener() {
        @Override
        public void onProgressUpdate(BaseTask task, Object param) {
        }

        @Override
        public void onPreExecute(BaseTask task) {
        }

        @Override
        public void onPostExecute(BaseTask task, TaskResult result) {
            // FAILED, which _doInBackground returns on CommonException, shows the failure message.
            if (result.equals(TaskResult.OK)) {
                mImg_view.loadImage(mInfo.getImgUrl(), mApp.getLoading());
                mText_view.setText(mInfo.getBrandDescription());
                mContent_view.setVisibility(View.VISIBLE);
                mEmpty_view.setVisibility(View.GONE);
            } else if (result.equals(TaskResult.IO_ERROR) || result.equals(TaskResult.FAILED)) {
                // Results other than OK, IO_ERROR and FAILED leave the views as they are.
                mText_empty.setText("网络故障, 数据加载失败");
                mContent_view.setVisibility(View.GONE);
                mEmpty_view.setVisibility(View.VISIBLE);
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_CONTENT, mInfo);
    }

    private class BrandTask extends BaseTask {

        @Override
        protected TaskResult _doInBackground(Void... params) {
            TaskResult result;
            try {
                // The brand id comes from the arguments read in onCreate; a CommonException turns
                // into FAILED.
                mInfo = CalreraApi.getBrandInfo(mSearchInfo.getBrandId());
                result = TaskResult.OK;
            } catch (CommonException e) {
                e.printStackTrace();
                result = TaskResult.FAILED;
            }
            return result;
        }

    }
}
