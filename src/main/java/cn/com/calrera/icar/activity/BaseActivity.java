/*
 * Base for the app's plain activities. onCreate applies the theme, fetches the shared CarApp and
 * its Preferences, calls super.onCreate, registers MobclickAgent error reporting, then builds the
 * title bar. Subclasses choose the title through customTitleType and isDisplayCity. When the
 * custom title is used, mTitle and mBtnCity point into it and setTitle and setCityText write
 * there. onResume and onPause forward to MobclickAgent, the options menu offers feedback and
 * About, and onTaskExecute and onTaskPostExecute are empty hooks for BaseTask.
 */
package cn.com.calrera.icar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.Preferences;
import cn.com.calrera.icar.R;
import cn.com.calrera.icar.data.CityInfo;
import cn.com.calrera.icar.task.BaseTask;

import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;

public abstract class BaseActivity extends Activity {

	protected Preferences mPrefs;

	protected CarApp mApp;
	protected Button mBtnCity;
	protected TextView mTitle;

	
	/**
	 * Delegates with useTheme true, so subclasses get the app theme unless they call the
	 * two-argument form with false.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		this.onCreate(savedInstanceState, true);
	}


	public void onCreate(Bundle savedInstanceState, boolean useTheme) {
		// setTheme runs before super.onCreate and any content view so that the theme applies to
		// the window.
		if(useTheme)
			setTheme(R.style.Theme_iCarAssistant);
		mApp = (CarApp) CarApp.app;
		mPrefs = Preferences.getPreferences(mApp);
		super.onCreate(savedInstanceState);

		//get error info when class force close
		MobclickAgent.onError(this);
		
		// Runs last because requestWindowFeature must precede any content, and initCustomTitle
		// sets the placeholder content itself. Subclass layouts must be set after this.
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so that the two handled ids report the event as consumed. Other ids take the
		// framework's answer.
		boolean handled = true;
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.menu_feedback:
			UMFeedbackService.openUmengFeedbackSDK(this);
			
			break;
		case R.id.menu_about:
			Intent intent = new Intent(this, AboutActivity.class);
			this.startActivity(intent);
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
		
	}

	/**
	 *  当前用户的城市信息
	 */
	protected void city() {
		// Leaves the city button unchanged when no current city is set.
		CityInfo city = mApp.getFoundationService().getCurCity();
		if(city != null)
			setCityText(city.getName());
	}
	

	/**
	 * 带城市选择的自定义Title
	 */
	protected void initCustomTitle() {
		// On the custom path, the feature is requested, a loading layout goes in as placeholder
		// content, and custom_title then fills the bar. Any other value is passed straight to
		// requestWindowFeature, leaving mTitle and mBtnCity null.
		if(customTitleType() == Window.FEATURE_CUSTOM_TITLE) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.loading);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
			mTitle = (TextView) findViewById(android.R.id.title);
			mBtnCity = (Button) findViewById(R.id.title_city);
			if(!isDisplayCity()) {
				mBtnCity.setVisibility(View.GONE);
			} else {
				mBtnCity.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent("cn.com.calrera.icar.action.SWITCH_CITY");
						// Request code 1 tags the result coming back from the city switch.
						BaseActivity.this.startActivityForResult(intent, 1);
					}
					
				});
			}
			// Copies the activity's current title into the custom title view.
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
		// The default hides the city button. Subclasses return true to show it and enable the
		// switch-city click.
		return false;
	}
	
	/**
	 * 自定义标题
	 * @return
	 */
	protected int customTitleType() {
		// Return a different window feature to skip the custom bar, in which case mTitle and
		// mBtnCity stay null.
		return Window.FEATURE_CUSTOM_TITLE;
	}

	/**
	 * 设置当前城市名称
	 * 
	 * @param cityName	当前激活城市名
	 */
	public void setCityText(CharSequence cityName) {
		// Does nothing when the custom title is off.
		if(mBtnCity != null)
			mBtnCity.setText(cityName);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Falls back to the framework title when no custom title view was found.
		if(mTitle != null)
			mTitle.setText(title);
		else
			super.setTitle(title);
	}
	
	
	public void onTaskExecute(BaseTask task) {
	}
	
	public void onTaskPostExecute(BaseTask task) {
	}

	

}
