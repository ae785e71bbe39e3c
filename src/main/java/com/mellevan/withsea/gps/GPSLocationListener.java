/*
 * Keeps one shared LocationListener that, once started, receives GPS fixes and turns each into a
 * GPSModel record and a send worker. createGPSInfoSendTimer stores the callback and registers for
 * updates, and removeListener unregisters, leaving the callback field set. Each fix is packed with
 * the accountSeq and pik status values and an insert time, passed to GPSModel.CreateGps, wrapped
 * in a GPSLocationInfoSendWorker and handed to the stored callback.
 */
package com.mellevan.withsea.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.gps.serviceworker.GPSLocationInfoSendWorker;
import com.mellevan.withsea.model.gps.GPSModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.Date;

public class GPSLocationListener implements LocationListener {
    /**
     * Created lazily by getInstanceOf; the private constructor keeps callers on this one object,
     * so registration and removal use the same listener.
     */
    private static GPSLocationListener thisObj;
    /**
     * 10*60*1000 is 600000 ms, ten minutes; with the 50-metre floor it is passed as an update hint
     * to the location manager.
     */
    private static final long MIN_TIME_BW_UPDATES   = 10*60*1000;
    private static final int  MIN_GPS_DISTANCE       = 50;
    private GPSListener listener;

    private GPSLocationListener()
    {

    }

    public static GPSLocationListener getInstanceOf()
    {
        if(GPSLocationListener.thisObj == null)
            GPSLocationListener.thisObj = new GPSLocationListener();
        return GPSLocationListener.thisObj;
    }

    public void createGPSInfoSendTimer(GPSListener $listener) throws WSException
    {
        try{
            this.listener = $listener;
            LocationManager locationManager = (LocationManager)WithSeaApp.getContext().getSystemService(Context.LOCATION_SERVICE);
            // Clears any earlier registration of this object, so repeated calls leave one active
            // request.
            locationManager.removeUpdates(this);

            // Updates are delivered on the main looper, so onLocationChanged runs on the UI
            // thread.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_GPS_DISTANCE,
                    this,
                    Looper.getMainLooper());
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public void removeListener() throws WSException
    {
        try{
            LocationManager locationManager = (LocationManager)WithSeaApp.getContext().getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(this);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    //region LocationListener<override>
    public void onLocationChanged(Location location) {
        // Errors are logged rather than thrown, since the location manager invokes this method.
        try{
            String lat = String.valueOf(location.getLatitude());
            String lng = String.valueOf(location.getLongitude());
            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            String pik        = WSUtil.getStatus(WSStatusTypeEnum.pik);
            // Epoch milliseconds, stored as a string like the coordinates.
            long insertTime = new Date().getTime();

            GPSModel model = new GPSModel();
            model.setLATITUDE(lat);
            model.setLONGITUDE(lng);
            model.setACCOUNTSEQ(accountSeq);
            model.setINSERTTIME(String.valueOf(insertTime));
            model.setPIK(pik);

            GPSModel.CreateGps(model);
            GPSLocationInfoSendWorker GPSWorker = new GPSLocationInfoSendWorker(WithSeaApp.getContext());
            GPSWorker.init(model);

            // Stays null until createGPSInfoSendTimer has set it.
            if(listener != null){
                listener.onUpdated(GPSWorker);
            }
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
    public void onProviderDisabled(String provider) {}
    public void onProviderEnabled(String provider) {}
    public void onStatusChanged(String provider, int status, Bundle extras) {}
    //endregion

    public interface GPSListener {
        public void onUpdated(GPSLocationInfoSendWorker worker );
    }
}
