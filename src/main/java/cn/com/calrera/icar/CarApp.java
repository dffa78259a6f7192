/*
 * Application subclass that, at process start, publishes itself in a static field, loads HTTP
 * retry, timeout and proxy settings from shared preferences into static fields, builds the
 * location, foundation and map helpers, and sets a client-version header on CalreraApi. Other code
 * reads the HTTP settings through static getters and may change them through setters for the rest
 * of the process, while the helpers are reached through instance getters. The current-location
 * lookup is created lazily by startObtainCurrentGeoInfo and dropped by stopObtainCurrentGeoInfo,
 * so getCurrentGeo returns null outside that window.
 */
package cn.com.calrera.icar;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.util.Log;

import cn.com.calrera.icar.data.CityInfo;
import cn.com.calrera.icar.http.CalreraApi;
import cn.com.calrera.icar.loc.CurrentGeoInfo;
import cn.com.calrera.icar.loc.LocationService;
import cn.com.calrera.icar.map.CarMapManager;
import cn.com.calrera.icar.service.FoundationService;

public class CarApp extends Application
{
	public static final String LOG_TAG = "CALRERA_ICAR";

	/**
	 * Set first thing in onCreate so code without a Context can reach the application; null before
	 * onCreate runs.
	 */
	public static Application app;

	public static boolean DEBUG = true;

	/**
	 * These initial values apply only until onCreate overwrites them with preference values, whose
	 * fallbacks match them, e.g. 20000 ms to connect and 120000 ms to read.
	 */
	private static int mRetryCount = 1;
	private static String mProxyHost;
	private static int mProxyPort;
	private static String mProxyAuthUser;
	private static String mProxyAuthPassword;
	private static int mConnectionTimeout = 20000;
	private static int mReadTimeout = 120000;
	private static int mRetryIntervalMillis = 10000;

	private Drawable loading;

	private LocationService mLocationService;
	private FoundationService mFoundationService;
	private CurrentGeoInfo mCurrentGeo;
	private CarMapManager mMapManager;

	@Override
	public void onCreate()
	{
		super.onCreate();
		app = this;

		loading = getResources().getDrawable(R.drawable.placeholder_loading);

		Preferences prefs = Preferences.getPreferences(this);
		SharedPreferences sprefs = prefs.getPreferences();
		// The stored flag falls back to false, so DEBUG's initial true holds only before onCreate.
		DEBUG = sprefs.getBoolean("enableDebugLogging", false);
		mRetryCount = sprefs.getInt("retryCount", 1);
		mProxyHost = sprefs.getString("httpProxyHost", null);
		mProxyAuthUser = sprefs.getString("httpProxyAuthUser", null);
		mProxyAuthPassword = sprefs.getString("httpProxyAuthPasswotd", null);
		mProxyPort = sprefs.getInt("httpProxyPort", 0);
		mConnectionTimeout = sprefs.getInt("httpConnectionTimeout", 20000);
		mReadTimeout = sprefs.getInt("httpReadTimeout", 120000);
		mRetryIntervalMillis = sprefs.getInt("httpRetryIntervalMillis", 10000);

		// Runs after the settings are read, so the static HTTP values are already loaded when the
		// helpers are constructed.
		initComponents();

		// Every request through CalreraApi carries the manifest version name, or an empty string if
		// the lookup failed.
		CalreraApi.setRequestHeader("X-icar-Client-Version",
				getSoftwareVersionName());
	}

	/**
	 * @return Returns the versionName attribute value of the application's
	 *         manifest.
	 */
	private String getSoftwareVersionName()
	{
		// A missing package is logged and turned into an empty version string instead of stopping
		// startup.
		try
		{
			PackageManager pm = getPackageManager();
			String packageName = getPackageName();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			return packageInfo.versionName;

		} catch (NameNotFoundException e)
		{
			Log.v(LOG_TAG, "Package name not found", e);
			return "";
		}
	}

	public void initComponents()
	{
		mLocationService = new LocationService(this);
		mFoundationService = new FoundationService(this);
		mMapManager = new CarMapManager();
	}

	public void startObtainCurrentGeoInfo(
			CurrentGeoInfo.OnGetCurrentGeoInfoListener onGetListener,
			CurrentGeoInfo.VerifyCurrentGeoTask verifyTask)
	{
		// Created on first use; stopObtainCurrentGeoInfo resets it to null, so the next start call
		// builds a fresh instance.
		if (mCurrentGeo == null)
			mCurrentGeo = new CurrentGeoInfo(this);

		// only start when not already running
		if (mCurrentGeo.getState() == CurrentGeoInfo.STATUS_IDLE)
		{
			// When the lookup is not idle, the listener and verify task passed in are ignored and
			// those from the earlier call stay in place.
			mCurrentGeo.start();
			mCurrentGeo.setOnGetCurrentGeoInfoListener(onGetListener);
			mCurrentGeo.setVerifyTask(verifyTask);
		}
	}

	public void stopObtainCurrentGeoInfo()
	{
		if (mCurrentGeo != null)
		{
			mCurrentGeo.stop();
			mCurrentGeo = null;
		}
	}

	@Override
	public void onTerminate()
	{
		// mMapManager is assigned in initComponents during onCreate, so it is non-null here.
		mMapManager.destroy();

		super.onTerminate();
	}

	public static int getRetryIntervalMillis()
	{
		return mRetryIntervalMillis;
	}

	/**
	 * The setters change process-wide values seen by later callers only; nothing here writes them
	 * back to preferences.
	 */
	public static void setRetryIntervalMillis(int retryIntervalMillis)
	{
		CarApp.mRetryIntervalMillis = retryIntervalMillis;
	}

	public static int getReadTimeout()
	{
		return mReadTimeout;
	}

	public static void setReadTimeout(int readTimeout)
	{
		CarApp.mReadTimeout = readTimeout;
	}

	public static int getConnectionTimeout()
	{
		return mConnectionTimeout;
	}

	public static void setConnectionTimeout(int connectionTimeout)
	{
		CarApp.mConnectionTimeout = connectionTimeout;
	}

	public static int getRetryCount()
	{
		return mRetryCount;
	}

	public static void setRetryCount(int retryCount)
	{
		CarApp.mRetryCount = retryCount;
	}

	public static String getProxyHost()
	{
		return mProxyHost;
	}

	public static void setProxyHost(String proxyHost)
	{
		CarApp.mProxyHost = proxyHost;
	}

	public static String getProxyAuthUser()
	{
		return mProxyAuthUser;
	}

	public static void setProxyAuthUser(String proxyAuthUser)
	{
		CarApp.mProxyAuthUser = proxyAuthUser;
	}

	public static String getProxyAuthPassword()
	{
		return mProxyAuthPassword;
	}

	public static void setProxyAuthPassword(String proxyAuthPassword)
	{
		CarApp.mProxyAuthPassword = proxyAuthPassword;
	}

	public static int getProxyPort()
	{
		return mProxyPort;
	}

	public static void setProxyPort(int proxyPort)
	{
		CarApp.mProxyPort = proxyPort;
	}

	public LocationService getLocationService()
	{
		return mLocationService;
	}

	public FoundationService getFoundationService()
	{
		return mFoundationService;
	}

	public CityInfo getCurrentCity()
	{
		// Delegates to the foundation service, so it needs initComponents to have run.
		return mFoundationService.getCurCity();
	}

	public CurrentGeoInfo getCurrentGeo()
	{
		return mCurrentGeo;
	}

	public CarMapManager getMapManager()
	{
		return mMapManager;
	}

	public Drawable getLoading()
	{
		return loading;
	}

}
