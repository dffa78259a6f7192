/*
 * Map-screen counterpart of BaseActivity built on the Baidu MapActivity. It applies the app theme
 * before super.onCreate, installs the same custom title bar with the city button hidden, and
 * forwards onResume and onPause to MobclickAgent. setTitle writes into the custom title view when
 * one exists. isRouteDisplayed returns false, telling the map framework that no route is shown.
 */
package cn.com.calrera.icar.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.R;

import com.baidu.mapapi.MapActivity;
import com.mobclick.android.MobclickAgent;

public class BaseMapActivity extends MapActivity {
	
	protected TextView mTitle;
	protected Button mBtnCity;

	/**
	 * Read when the instance is constructed, earlier than BaseActivity, which reads it in
	 * onCreate.
	 */
	protected CarApp mApp = (CarApp) CarApp.app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_iCarAssistant);
		super.onCreate(savedInstanceState);
		
		initCustomTitle();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//Umeng statistics
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		//Umeng statistics
		MobclickAgent.onPause(this);
		
	}
	/**
	 * 自定义Title，隐藏城市按钮
	 */
	protected void initCustomTitle() {
		if(customTitleType() == Window.FEATURE_CUSTOM_TITLE) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			// Placeholder content, so the custom title can be installed before the subclass sets
			// its real layout.
			setContentView(R.layout.loading);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
			mTitle = (TextView) findViewById(android.R.id.title);
			mBtnCity = (Button) findViewById(R.id.title_city);
			// Null-checked, so a custom_title layout without the city button still works.
			if(mBtnCity != null)
				mBtnCity.setVisibility(View.GONE);
			mTitle.setText(getTitle());
		} else {
			requestWindowFeature(customTitleType());
		}
	}
	
	/**
	 * 自定义标题
	 * @return
	 */
	protected int customTitleType() {
		// Return another window feature to skip the custom bar, leaving mTitle null.
		return Window.FEATURE_CUSTOM_TITLE;
	}

	@Override
	public void setTitle(CharSequence title) {
		if(mTitle != null)
			mTitle.setText(title);
		else
			super.setTitle(title);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}   

}
