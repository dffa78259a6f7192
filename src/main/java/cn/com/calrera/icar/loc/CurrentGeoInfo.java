package cn.com.calrera.icar.loc;

import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.data.CityInfo;

import java.io.IOException;
import java.util.List;

/**
 * Resolves the current address from two sources at once: a cell-tower lookup on the background
 * thread, and platform location updates delivered to this listener. The first non-null address
 * that the verify task, if any, accepts is kept.
 */
public class CurrentGeoInfo extends AsyncTask<Void, Void, Void> implements LocationListener {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_START = 1;
    public static final int STATUS_GET = STATUS_START + 1;
    public static final int STATUS_CHECKING = STATUS_GET + 1;
    public static final int STATUS_SUC = 5;
    public static final int STATUS_FAIL = 6;

    public static interface VerifyCurrentGeoTask {
        int verify(CurrentGeoInfo info);
    }

    volatile boolean isOK = false;
    private int mCurrentGeoState;
    private VerifyCurrentGeoTask mVerifyTask;
    private Address mAddress;
    private CarApp mApp;
    public CurrentGeoInfo(CarApp app) {
        this.mApp = app;
        this.mAddress = null;
    }

    /**
     * Synchronized so the cell lookup and a location callback cannot both store a result. Once
     * isOK is set, later calls change nothing, and a null address leaves the task waiting. If the
     * verify task returns -1, the address is dropped, the state falls back to STATUS_GET and this
     * method returns before stopping updates, so a later result can still be kept.
     */
    private synchronized void onGetResult(int mode, Address address) {
        Log.d("CALRERA_ICAR", "onGetResult : mode," + mode + "Address," + address);
        if (isOK || address == null) {
            return;
        }
        mAddress = address;
        isOK = true;
        this.mCurrentGeoState = STATUS_GET;
        if (this.mVerifyTask != null) {
            this.mCurrentGeoState = STATUS_CHECKING;
            if (mVerifyTask.verify(this) == -1) {
                this.mCurrentGeoState = STATUS_GET;
                mAddress = null;
                isOK = false;
                return;
            }
            this.mCurrentGeoState = STATUS_SUC;
        }

        this.mApp.getLocationService().stopLocationUpdate(this);

    }
    public Address getAddress() {
        return this.mAddress;
    }
    protected Void doInBackground(Void... params) {

        // get location

        Address address = mApp.getLocationService().getCurrentPosByCell();
        onGetResult(1, address);

        // Blocks until some source stores an address. If neither source ever yields one,
        // onPostExecute is never reached.
        while (!isOK) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread. The listener is not called if stop() cleared it first.
     */
    protected void onPostExecute(Void result) {
        if (mOnGet != null)
            mOnGet.OnGetCurrentGeo(this);
        super.onPostExecute(result);
    }

    public int getState() {
        return mCurrentGeoState;
    }
    public void setState(int state) {
        this.mCurrentGeoState = state;
    }

    public void setVerifyTask(VerifyCurrentGeoTask verifyTask) {
        this.mVerifyTask = verifyTask;
    }
    public interface OnGetCurrentGeoInfoListener {
        public void OnGetCurrentGeo(CurrentGeoInfo info);
    }

    private OnGetCurrentGeoInfoListener mOnGet;



    @Override
    public void onLocationChanged(Location location) {
        try {
            Log.i("CALRERA_ICAR", "onLocationChanged,location:" + location);
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            List<Address> list = LocationService.getFromLocation(lat, lng, 1);
            if (list != null && list.size() > 0) {
                Address address = list.get(0);
                onGetResult(0,address);
            }
            // Updates stop once an address is kept; a fix without one leaves them on for the next.
            if (isOK)
                this.mApp.getLocationService().stopLocationUpdate(this);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * execute() runs an AsyncTask only once, so each start needs a new instance.
     */
    public void start() {
        this.mCurrentGeoState = STATUS_START;
        execute(new Void[1]);
        this.mApp.getLocationService().requestLBSUpdate(this);


    }
    /**
     * Clears the listener and stops updates, but the background task keeps running.
     */
    public void stop() {
        this.mOnGet = null;
        this.mCurrentGeoState = STATUS_IDLE;
        this.mApp.getLocationService().stopLocationUpdate(this);
    }
    public void setOnGetCurrentGeoInfoListener(
            OnGetCurrentGeoInfoListener listener) {
        mOnGet = listener;
    }
    private CityInfo city;

    public CityInfo getCity() {
        return city;
    }

    public void setCity(CityInfo city) {
        this.city = city;
    }
}
