/*
 * Shows the POI list carried in a DriveHelperStatus passed under the "status" extra, and returns
 * the tapped entry to the caller. init reads the status, picks the title from its parking or
 * dealer flag, copies its park list into the adapter and binds clicks. onItemClick puts the chosen
 * MapDataInfo under "dataInfo", sets RESULT_OK and finishes, while the return button finishes
 * without setting a result.
 */
package cn.com.calrera.icar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.calrera.icar.R;
import cn.com.calrera.icar.status.DriveHelperStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc  行车助手
 */
public class DriveListHelperActivity extends BaseListActivity implements View.OnClickListener , AdapterView.OnItemClickListener {
	// 行车助手
	private DriveHelperStatus mStatus;
	// 行车助手列表请求码
	public static int REQUEST_CODE_LIST = 0 ;
	/** 返回按钮 */
	private Button mbtn_return;
	// 行车列表
	private DriveListAdapter mAdapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);       
    }

	@Override
	protected void setupView() {
		setContentView(R.layout.drive_helper_list);
		// 返回按钮
		this.mbtn_return = (Button)findViewById(R.id.btn_return);
		this.mbtn_return.setOnClickListener(this);
	}
	
    protected void init(Bundle savedInstanceState) {
    	// 取得行车助手列表
    	this.mStatus = (DriveHelperStatus)this.getIntent().getExtras().get("status");
    	// 标题
    	if(this.mStatus.getParking()){
    		this.setTitle("行车助手 - 周边停车场");
    	} else if(this.mStatus.getDealer()){
    		this.setTitle("行车助手 - 周边4S店");
    	}
    	// 列表适配器
    	mAdapter = new DriveListAdapter();
        this.mList.setAdapter(mAdapter);
        // List赋值
        if(this.mStatus.getParkList() != null){
        	mAdapter.list.addAll(this.mStatus.getParkList());
            mAdapter.notifyDataSetChanged();
        }   
        // 绑定点击方法
        this.mList.setOnItemClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		// 返回按键
		if(v.getId() == R.id.btn_return){
			this.finish();
		} 
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 取得点击的地图项目
		DriveHelperStatus.MapDataInfo dataInfo = (DriveHelperStatus.MapDataInfo)mAdapter.getItem(position);
		// 返回数据
		Intent intent = new Intent();
		intent.putExtra("dataInfo", dataInfo);
		this.setResult(RESULT_OK,intent);
		this.finish();
	}
	
	
	class DriveListHolder
	{
		public TextView text1;
		public TextView text2;
	}
	
	/**
	 * Backed by its public list field, so whoever changes that list must call
	 * notifyDataSetChanged, as init does.
	 */
	class DriveListAdapter extends BaseAdapter {
        public List<DriveHelperStatus.MapDataInfo> list = new ArrayList<DriveHelperStatus.MapDataInfo>();
		
        public DriveListAdapter() {
			super();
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
			
			DriveHelperStatus.MapDataInfo mapData = (DriveHelperStatus.MapDataInfo) getItem(position);
            View view = null;

            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate(R.layout.drive_list_item, parent, false);
            }

            // A recycled row already carries its holder in its tag, so the two findViewById
            // lookups below run once per inflated row.
            DriveListHolder holder = (DriveListHolder) view.getTag();

            if (holder == null) {
                holder = new DriveListHolder();
                holder.text1 = (TextView) view.findViewById(android.R.id.text1);
                holder.text2 = (TextView) view.findViewById(android.R.id.text2);
                view.setTag(holder);
            }

            holder.text1.setText(mapData.getName());
            // The distance is the whole number stored by the map screen, so a stored 350 shows as
            // 距离: 350米.
            holder.text2.setText("距离: " + mapData.getDistance() + "米");
            
            return view;
		}
    }
}
