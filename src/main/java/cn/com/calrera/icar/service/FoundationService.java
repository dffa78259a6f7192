/*
 * Tracks the selected city: its id and name are persisted in shared preferences, and its CityInfo
 * is cached in memory and loaded from FoundationDB on demand. doSwitch writes the preferences,
 * then clears and reloads the cache through getCurCity. When the stored city cannot be loaded,
 * city 233 is the fallback. The other lookups log storage failures and return null. resetCityList
 * rebuilds the city table through TaskExecutor.
 */
package cn.com.calrera.icar.service;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.com.calrera.icar.CommonException;
import cn.com.calrera.icar.Constants;
import cn.com.calrera.icar.Preferences;
import cn.com.calrera.icar.data.CityInfo;
import cn.com.calrera.icar.db.FoundationDB;
import cn.com.calrera.icar.db.UnavailableStorageException;
import cn.com.calrera.icar.gui.TaskExecutor;

import java.util.List;

public class FoundationService {
    /**
     * A null value means the next getCurCity reloads the city from preferences and the database.
     */
    private CityInfo mSelectedCity;
    private Preferences mPrefs;
    private FoundationDB mDb;
    
    /**
     * A failed database open is logged and thrown, as no city lookup can work without it.
     */
    public FoundationService(Application app) {
        mPrefs = Preferences.getPreferences(app);
        try {
            mDb = new FoundationDB(app);
        }
        catch (CommonException e) {
            Log.e("CALRERA_ICAR", "Foundation database init failed.");
            throw new IllegalStateException("Foundation database init failed.", e);
        }
    }

    public void doSwitch(CityInfo city) {
        // A null city is ignored, leaving the preferences and the cache unchanged.
        if (city != null) {
            SharedPreferences.Editor editor = mPrefs.getPreferences().edit();
            editor.putInt(Constants.SELECTED_CITY_ID, city.getId());
            editor.putString(Constants.SELECTED_CITY_NAME, city.getName());
            // The commit must come before the cache is cleared so that the reload reads the new
            // id.
            editor.commit();
            clearSelectedCity();
        }
    }
    
    public void clearSelectedCity() {
        mSelectedCity = null;
        // Reloads at once, so the cache matches the new preference immediately.
        getCurCity();
    }
    
    public CityInfo getCurCity() {
        if (mSelectedCity == null) {
            // 233 is used when no id is stored, and the same id is the fallback below.
            Integer cityId = mPrefs.getPreferences().getInt(Constants.SELECTED_CITY_ID, 233);
            try {
                mSelectedCity = mDb.getCityById(cityId);
            } catch (UnavailableStorageException e) {
                try {
                    Log.e("CALRERA_ICAR", "Cannot found city: " + cityId);
                    // If this lookup also throws, mSelectedCity stays null and the next call tries
                    // again.
                    mSelectedCity = mDb.getCityById(233);
                } catch (UnavailableStorageException e1) {
                    // Cannot find the 'default city',
                    // so the 'mSelectedCity' will return NULL;
                }
            }
        }
        return mSelectedCity;
    }
    
    public CityInfo getCityByName(String cityName){
    	CityInfo city = null;
    	try {
    		 city = mDb.getCityByName(cityName);
		} catch (UnavailableStorageException e) {
            Log.e("CALRERA_ICAR", "Cannot get city by name: " + cityName, e);
		}
    	// Null when storage fails, so callers must check the result.
    	return city;
    }
    
    public List<CityInfo> getAllCities() {
        List<CityInfo> list = null;
        try {
            list = mDb.getAllCities();
        }
        catch (UnavailableStorageException e) {
            Log.e("CALRERA_ICAR", "Cannot load city list.");
        }
        return list;
    }
    
    public void resetCityList(Context parent, int msgId, Runnable onCompletion) {
        // The clear runs before the reset so the default list replaces the old rows. Any exception
        // is caught and dropped, and the cached mSelectedCity is not cleared here.
        TaskExecutor.execute(parent, msgId, new Runnable() {
            public void run() {
                try {
                    mDb.clearCityList();
                    mDb.resetDefaultCityList();
                } catch (Exception e) {
                }
            }
        }, onCompletion);
    }
    
    public List<CityInfo> getTopCities() {
        List<CityInfo> list = null;
        try {
            list = mDb.getTopCities();
        }
        catch (UnavailableStorageException e) {
            Log.e("CALRERA_ICAR", "Load the top cities failed.");
        }
        // Null when storage fails.
        return list;
    }

}
