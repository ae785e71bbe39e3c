/*
 * Streams GPS fixes into the app status store while an SOS is active. start() registers this
 * object with the system location manager for GPS updates at most every ten seconds and with no
 * distance threshold, delivered on the main looper. Each fix is written as "latitude|longitude"
 * under the sosGps key. remove() unregisters the same instance and blanks that key, so it must be
 * called on the object that start() registered. Failures in start and remove are rethrown as
 * WSException; failures in the callback are only recorded.
 */
package com.mellevan.withsea.sos;

import android.app.Service;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class SOSLocationListener implements LocationListener {

	/** 수신거리 단위 이동거리 */
	private static final int MIN_GPS_DISTANCE = 0;  // 0 m
	
	/** 수신시간 단위 이동시간 - ms */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 10;  // 10초 이동시간
	
	public void start() throws WSException {

		try {
			LocationManager mLocationManager = (LocationManager) WithSeaApp.getContext().getSystemService(Service.LOCATION_SERVICE);
		
			// GPS 를 이용한 위치 요청
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					MIN_TIME_BW_UPDATES, // 좌표 수신 시간
					MIN_GPS_DISTANCE, // 좌표 수신 거리 - '최소값' 지정 (m단위)
					this, Looper.getMainLooper());

		} catch(Exception ex) {
			throw new WSException(ex);
		}
		
	}
	
	public void remove() throws WSException {

		try {

			LocationManager mLocationManager = (LocationManager) WithSeaApp.getContext().getSystemService(Service.LOCATION_SERVICE);

			// The location manager matches listeners by instance, so this only stops updates
			// started by this same object.
			mLocationManager.removeUpdates(this);

			// Blanks the stored fix so readers of sosGps no longer see the last position.
			WSUtil.setStatus(WSStatusTypeEnum.sosGps, "");

		} catch(Exception ex) {
			throw new WSException(ex);
		}
		
	}

	@Override
	public void onLocationChanged(Location location) {
		
		try {
			
			String latitude = String.valueOf(location.getLatitude());
			String longitude = String.valueOf(location.getLongitude());

			// For example, a fix at 35.2 and 129.0 is stored as "35.2|129.0".
			WSUtil.setStatus(WSStatusTypeEnum.sosGps, String.format("%s|%s", latitude, longitude));
			
		} catch (Exception ex) {
			// The callback cannot throw a checked exception, so the error is recorded and later
			// fixes keep arriving.
			WSUtil.saveExceptionInfo(new WSException(ex));
		}
		
	}
	
	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
