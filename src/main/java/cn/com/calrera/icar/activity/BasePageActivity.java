/*
 * FragmentActivity version of BaseActivity for paged screens. onCreate runs in the same order: the
 * Theme_icar_StyledIndicators theme unless useTheme is false, the shared CarApp and Preferences,
 * super.onCreate, the MobclickAgent error hook, then the custom title. The custom title can show
 * the city button but attaches no click handler to it, so the city is only displayed through
 * city() and setCityText. It has no options menu or task hooks.
 */
package cn.com.calrera.icar.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.Preferences;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.data.CityInfo;

import com.mobclick.android.MobclickAgent;

public abstract class BasePageActivity extends FragmentActivity {

	protected Preferences mPrefs;

	protected CarApp mApp;
	protected Button mBtnCity;
	protected TextView mTitle;

	
	protected void onCreate(Bundle savedInstanceState) {
		// The two-argument form lets a subclass skip the theme by passing false.
		this.onCreate(savedInstanceState, true);
	}


	public void onCreate(Bundle savedInstanceState, boolean useTheme) {
		if(useTheme)
			setTheme(R.style.Theme_icar_StyledIndicators);
		mApp = (CarApp) CarApp.app;
		mPrefs = Preferences.getPreferences(mApp);
		super.onCreate(savedInstanceState);

		//get error info when class force close
		MobclickAgent.onError(this);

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
	 *  当前用户的城市信息
	 */
	protected void city() {
		CityInfo city = mApp.getFoundationService().getCurCity();
		if(city != null)
			setCityText(city.getName());
	}


	/**
	 * 带城市显示的自定义Title
	 */
	protected void initCustomTitle() {
		// The title feature is requested before any content. The loading layout is placeholder
		// content for the subclass to replace.
		if(customTitleType() == Window.FEATURE_CUSTOM_TITLE) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.loading);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
			mTitle = (TextView) findViewById(android.R.id.title);
			mBtnCity = (Button) findViewById(R.id.title_city);
			// When isDisplayCity returns true, the button stays visible with no click handler.
			if(!isDisplayCity()) {
				mBtnCity.setVisibility(View.GONE);
			} 
			mTitle.setText(getTitle());
		} else {
			requestWindowFeature(customTitleType());
		}
	}

	/**
	 * 是否显示城市
	 * @return
	 */
	protected Boolean isDisplayCity() {
		return false;
	}

	/**
	 * 自定义标题
	 * @return
	 */
	protected int customTitleType() {
		return Window.FEATURE_CUSTOM_TITLE;
	}

	/**
	 * 设置当前城市名称
	 * 
	 * @param cityName	当前激活城市名
	 */
	public void setCityText(CharSequence cityName) {
		// Does nothing when the custom title is off, since mBtnCity stays null then.
		if(mBtnCity != null)
			mBtnCity.setText(cityName);
	}

	@Override
	public void setTitle(CharSequence title) {
		if(mTitle != null)
			mTitle.setText(title);
		else
			super.setTitle(title);
	}

}
