/*
 * Shows one received SOS on a map. onCreate reads the sosSeq and senderSeq extras, fills the
 * description texts from the latest record for that pair, requests the map asynchronously and
 * registers a broadcast receiver. When the map is ready, it is cleared and the GPS list for the
 * same pair is loaded; one marker is drawn for each point, and the camera is centred on the point
 * with the newest send date. Each matching broadcast repeats that reload with the loading bar
 * visible. The status value SosGpsSeq holds sosSeq from each resume until the activity is
 * destroyed.
 */
package com.mellevan.withsea.sos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.map.WSGoogleMapHandler;
import com.mellevan.withsea.map.WSMapLocation;
import com.mellevan.withsea.model.sos.SOSRcvModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SOSReceptionActivity extends WSAppCompatActivity implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener{
	
	private GoogleMap mMap;
	private ProgressBar loading;
	
	/**
	 * Applied in onMapReady: the camera starts at zoom 5, and the user can zoom only between 1 and
	 * 20.
	 */
	private static int minMapLevel = 1;//최소화
	private static int maxMapLevel = 20;//최대화
	private static int startMapLevel = 5;//초기화
	/**
	 * Camera centre used when the map first opens; setMarker overwrites both coordinates with the
	 * newest point once GPS data arrives.
	 */
	private double mLatitude = 35.212957;//초기 위도
	private double mLongitude = 129.019864;//초기 경도
	/**
	 * Newest send date found by the latest setMarker pass; each pass resets it from its first
	 * element.
	 */
	private Date LastDate = null;
	private String sosSeq, senderSeq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		try {
			
			setContentView(R.layout.sos_reception_activity);

			// Both extras are put by the list screen's item click; if the extras are missing, the
			// exception is logged below and the remaining setup steps are skipped.
			sosSeq = getIntent().getExtras().getString("sosSeq");
			senderSeq = getIntent().getExtras().getString("senderSeq");
			setBackTitle(getString(R.string.title_activity_sos));
			// setMember assigns loading, which setMarker and the receiver both use, so it runs
			// before the map and receiver are wired.
			setMember();
			createMapFragment();
			registReceiver();

		} catch(Exception ex) {
			WSUtil.saveExceptionInfo(new WSException(ex));
		}
	}

	@Override
	protected void onResume() {
		
		try {
		
			super.onResume();

			// Cleared again in onDestroy, so the status carries this SOS only while the activity
			// exists.
			WSUtil.setStatus(WSStatusTypeEnum.SosGpsSeq, sosSeq);
			
		} catch(Exception ex) {
			WSUtil.saveExceptionInfo(new WSException(ex));
		}
	}
	
	@Override
	public void onDestroy() {
		WSUtil.setStatus(WSStatusTypeEnum.SosGpsSeq, null);
		super.onDestroy();
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		
		try {
			// mMap must be assigned before sosReceptionGPS, because setMarker moves this map's
			// camera and draws on it.
			mMap = googleMap;
			// 초기 위치설정
			mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mLatitude, mLongitude)));
			// 초기 위치에서 ZOOM.
			mMap.animateCamera(CameraUpdateFactory.zoomTo(startMapLevel));
			// 최소 맵실행 레벨을 정의합니다.
			mMap.setMinZoomPreference(minMapLevel);
			// 최대 맵 실행레벨을 정의합니다.
			mMap.setMaxZoomPreference(maxMapLevel);
			// 그려진 위치를 선택했을 경우 이벤트 설정.(선택)
			mMap.setOnMarkerClickListener(this);
			// 그려진 위치 정보창을 선택시 이벤트 설정.(선택)
			mMap.setOnInfoWindowClickListener(this);
			// 맵에 표시할 위치데이터를 가져와서 마크해 준다.
			sosReceptionGPS();

		} catch(Exception ex) {
			WSUtil.saveExceptionInfo(new WSException(ex));
		}
	}

	// 그려진 위치정보창을 선택시 이벤트를 처리한다.
	@Override
	public void onInfoWindowClick(Marker marker) {}
	
	/**
	 * Returning false keeps the map's default marker handling, which centres the marker and opens
	 * its info window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {return false;}
	
	private void createMapFragment() {
		/*
		 * MAP을 생성한다.
		 */
		MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);

		/*
		 * mapFragment 를 등록해 준다.
		 */
		mapFragment.getMapAsync(this);
	}


	/**
	 * MAP에 표시할 Marker 정보를 설정.
	 * @param gpsList
	 */
	private void setMarker(List<SOSRcvModel> gpsList) throws WSException {
		
		try {
		
			// A null or empty list only hides the loading bar; the map stays cleared and the
			// camera stays where it was.
			if (gpsList == null || gpsList.size() == 0) {
				loading.setVisibility(View.GONE);
				return;				
			}

			List<WSMapLocation> coordinates = new ArrayList<WSMapLocation>();

			// First pass collects every coordinate and tracks the newest date, e.g. send dates
			// 10:00, 10:05, 10:02 leave LastDate at 10:05.
			for (int GPSOrder = 0; GPSOrder < gpsList.size(); GPSOrder++){
				SOSRcvModel gps = gpsList.get(GPSOrder);
				String dateStr = gps.getSENDDATE();
				SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// A send date that does not match the pattern throws here; the catch below logs
				// it, so no markers are drawn and the loading bar stays visible.
				Date date = transFormat.parse(dateStr);
				Double lat = Double.valueOf(gps.getLATITUDE());
				Double log = Double.valueOf(gps.getLONGITUDE());
				coordinates.add(new WSMapLocation(lat,log));
				//제일 최근 날짜 구하는 로직
				if(GPSOrder == 0){
					LastDate = date;
				} else{
					int compare = LastDate.compareTo(date);
					if(compare < 0){
						LastDate = date;
					}
				}
			}

			//gps 위치 획득 후 최근 시간 위치로 이동
			for(int GPSOrder = 0; GPSOrder < gpsList.size(); GPSOrder++){
				SOSRcvModel gps = gpsList.get(GPSOrder);
				String dateStr = gps.getSENDDATE();
				SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = transFormat.parse(dateStr);
				if(date.equals(LastDate)){
					mLatitude = Double.parseDouble(gps.getLATITUDE());
					mLongitude = Double.parseDouble(gps.getLONGITUDE());
					mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mLatitude, mLongitude)));
				}
			}

			new WSGoogleMapHandler(this, mMap).drawSOSMarker(coordinates, true);
			
			// Reached only when the list is non-empty; an empty list returns early after hiding the
			// loading bar.
			loading.setVisibility(View.GONE);
	        
	   
		} catch(Exception ex) {
			WSUtil.saveExceptionInfo(new WSException(ex));
		}
		
	}
	



	/**
	 * 맵에 설정된 위치 정보를 가지고 와서 Marker 표시 처리
	 */
	private void sosReceptionGPS() throws WSException {
		
		try {
			
			// Clearing first keeps a reload from stacking new markers on top of old ones.
			if (mMap != null) mMap.clear();
			
			// Failures inside setMarker are logged there; only a failure while fetching the list
			// reaches the catch below.
			setMarker(SOSRcvModel.getSosRcvGpsList(sosSeq, senderSeq));
			
		} catch(Exception ex) {
			throw new WSException(ex);
		}
		
	}
	
	/**
	 * sosReceptionGPSReplace Reciver
	 */
    private BroadcastReceiver sosReceptionGPSReplace = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Shown here and hidden again at the end of setMarker once the markers are
				// redrawn.
				loading.setVisibility(View.VISIBLE);
			    setViewInvalidate(loading);
			    sosReceptionGPS();
			    
			} catch (Exception e) {
		    	WSUtil.saveExceptionInfo(new WSException(e));			
			} 
		}
	};
	
	private void setMember() throws WSException {
		
		try {
			loading = (ProgressBar) findViewById(R.id.loading_progress);

			TextView desc1 = (TextView) findViewById(R.id.desc1);
			TextView desc2 = (TextView) findViewById(R.id.desc2);
			TextView desc3 = (TextView) findViewById(R.id.desc3);
			TextView desc4 = (TextView) findViewById(R.id.desc4);

			/*
			 * Place,Latitude,Longitude
			 */
			SOSRcvModel sosLastRcvModel = SOSRcvModel.getSosLastRcvModel(sosSeq, senderSeq);
			// Each description text in the layout holds a placeholder that is replaced with a
			// field of the latest record for this SOS.
			desc1.setText(StringUtils.replace(desc1.getText().toString(), "{#senderName}", sosLastRcvModel.getSENDERNAME()));
			desc2.setText(StringUtils.replace(desc2.getText().toString(), "{#sendDate}", sosLastRcvModel.getSENDDATE()));
			desc3.setText(StringUtils.replace(desc3.getText().toString(), "{#sendPlace}", sosLastRcvModel.getSENDPLACE()));
			desc4.setText(StringUtils.replace(desc4.getText().toString(), "{#latitude}", sosLastRcvModel.getLATITUDE()));
			// Reads back the text set on the line above, so both placeholders in desc4 end up
			// filled.
			desc4.setText(StringUtils.replace(desc4.getText().toString(), "{#longitude}", sosLastRcvModel.getLONGITUDE()));

		} catch(Exception ex) {
			throw new WSException(ex);
		}
		
	}
	
	/**
	 * Intent Regist
	 */
	private void registReceiver() throws WSException {
		
		try {
			// Broadcasts with this action trigger the GPS reload in sosReceptionGPSReplace.
			registWSReceiver(sosReceptionGPSReplace, new IntentFilter("com.mellevan.SOS_RECEPTION_GPS_INTENT"));
			
		} catch(Exception ex) {
			throw new WSException(ex);
		}
		
	}
	
  	/**
  	 * Asks each given view to redraw.
  	 */
  	private void setViewInvalidate(View ... views) {
	    for (View v : views) {
	      v.invalidate();
	    }
  	}
}
