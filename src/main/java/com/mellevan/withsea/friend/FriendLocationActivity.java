/*
 * Shows one vessel's recent GPS positions as markers on a Google map, with a right-side sliding
 * menu holding vessel details. onCreate resolves whose data to show, starts loading the map and
 * sends a GPS request through mConnection. Responses arrive as broadcasts, and both receivers pass
 * the point list to setMarker. A list that arrives before onMapReady is held in pendingGPSDataList
 * and drawn once the map exists. Opening the menu requests helper data, which also fills the
 * menu's navigation and safety lists. Clicking the open info window flips the isGpsMark status,
 * clears the map and requests the points again.
 */
package com.mellevan.withsea.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.VesselGPSRequestWorker;
import com.mellevan.withsea.friend.serviceworker.VesselHelperRequestWorker;
import com.mellevan.withsea.map.WSGoogleMapHandler;
import com.mellevan.withsea.map.WSMapLocation;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 *  친구 선박의 위치를 지도 위에 마크로 찍어줌
 * </pre>
 */

@PremiumChangeCant
public class FriendLocationActivity extends WSAppCompatActivity implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {
	private static final boolean USE_CACHE = false;

	// 맵 줌 레벨
	private static int minMapLevel = 1;
	private static int maxMapLevel = 7;
	/**
	 * Zoom level for the first camera animation in onMapReady; it lies inside the 1 to 7 range set
	 * there as the min and max zoom preference.
	 */
	private static int startMapLevel = 3;

	private SlidingMenu sm;
	private FriendVesselInfoMenuFragment mFrag;
	private ProgressBar loading;
	private FriendModel fm = null;

	private String friendseq, friendNickName, vesselName;
	private GoogleMap mMap;
	private String description = "이전경로보기";
	private Date LastDate = null;
	/**
	 * Threshold in coordinate degrees used by setMarker to drop a point that lies too close to the
	 * last kept point.
	 */
	private double deviation = 0.3;

	/**
	 * mMarker is the marker whose info window onMarkerClick last opened, and isShowInfo says
	 * whether it is open now; onInfoWindowClick acts only on this marker.
	 */
	private Marker mMarker = null;
	private boolean isShowInfo = false;

	/**
	 * Camera start point used by onMapReady; setMarker overwrites both values with the position of
	 * the newest point.
	 */
	private double mLatitude = 35.212957;
	private double mLongitude  = 129.019864;

	private double scale = 16.0;

	/**
	 * Holds only the latest list that came before the map was ready, so a later early broadcast
	 * replaces an earlier one.
	 */
	private ArrayList<FriendGPSData> pendingGPSDataList = null;

	/**
	 * Handles the response to requestVesselHelper: besides the markers, it hands the "naviDetail"
	 * and "safetyDetail" lists to the menu fragment. Any failure is logged and the broadcast is
	 * dropped.
	 */
	private BroadcastReceiver VesselHelperReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				ArrayList<FriendGPSData> friendGPSDataList = intent.getParcelableArrayListExtra("gpsDetail");

				setMarker(friendGPSDataList);
				mFrag.setNaviList(intent.getParcelableArrayListExtra("naviDetail"));
				mFrag.setSafetyList(intent.getParcelableArrayListExtra("safetyDetail"));
			}
			catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			}
		}
	};

	/**
	 * Handles the response to requestVesselGPS, which carries only the point list.
	 */
	private BroadcastReceiver VesselGPSReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				ArrayList<FriendGPSData> friendGPSDataList = intent.getParcelableArrayListExtra("gpsDetail");

				setMarker(friendGPSDataList);
			}
			catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_location_activity);
		try {
			String isGpsMark = WSUtil.getStatus(WSStatusTypeEnum.isGpsMark);

			// Stores "N" explicitly when no value is saved, so later reads find a value.
			if(isGpsMark == null || isGpsMark.isEmpty()) {
				isGpsMark = "N";
			}

			WSUtil.setStatus(WSStatusTypeEnum.isGpsMark, isGpsMark);

			/*
			 * 지도에 찍어야 하는 친구 seq를 가져옴
			 * */
			friendseq = getIntent().getExtras().getString("friendseq");
			String mySeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			// 자기 정보인 경우 처리
			if(friendseq.equals(mySeq)){
				friendNickName = WSUtil.getStatus(WSStatusTypeEnum.name);
				vesselName = WSUtil.getStatus(WSStatusTypeEnum.placeName);
			}
			// 자기 정보가 아닌 경우 처리
			else{
				// A failure anywhere in these steps skips the rest of the setup, including
				// registReceiver, and is only logged.
				fm = FriendModel.getFriendDataBySeq(friendseq);

				friendNickName = fm.getNICKNAME();
				vesselName = fm.getLASTPLACE();
			}


			loading = (ProgressBar) findViewById(R.id.loading_progress);
			loading.setVisibility(View.GONE);

			setBackTitle(friendNickName);

			createMapFragment();

			mFrag = new FriendVesselInfoMenuFragment();
			// The fragment gets the same mConnection this activity uses for its own requests.
			mFrag.setParams(vesselName, friendseq, mConnection);
			sm = new SlidingMenu(this);
			sm.setMode(SlidingMenu.RIGHT);
			sm.attachToActivity(this);
			sm.setMenu(getLayoutInflater().inflate(R.layout.menu_frame, null));
			sm.setOnOpenedListener(new MenuOpenedListener(sm));
			sm.setOnClosedListener(new MenuClosedListener(sm));
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mFrag).commit();

			// Shows the progress bar again; setMarker hides it once the response is drawn or
			// fails.
			requestVesselGPS();

			registReceiver();
		}
		catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.friend_location, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An item with no title goes to the default handling; any other item toggles the sliding
		// menu.
		if (item.getTitle() == null) {
			super.onOptionsItemSelected(item);
			return false;
		}

		sm.toggle();
		return false;
	}


	@Override
	public void onMapReady(GoogleMap map) {
		this.mMap = map;
		// Moves to the stored point first, then animates the zoom to the start level.
		this.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mLatitude, mLongitude)));
		this.mMap.animateCamera(CameraUpdateFactory.zoomTo((float)startMapLevel));
		this.mMap.setMinZoomPreference(minMapLevel);
		this.mMap.setMaxZoomPreference(maxMapLevel);
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);

		if (pendingGPSDataList != null) {
			// The field is cleared before drawing so the list is drawn once; mMap is set now, so
			// setMarker draws it instead of holding it again.
			ArrayList<FriendGPSData> pending = pendingGPSDataList;
			pendingGPSDataList = null;
			try {
				setMarker(pending);
			}
			catch (WSException e) {
				WSUtil.saveExceptionInfo(e);
			}
		}

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Toggles the info window: a click on another marker moves the window to it, and a repeat
		// click on the same marker closes or reopens it.
		if (marker == null)
			return false;

		if (mMarker != null) {
			if (marker.equals(mMarker) == false) {
				mMarker.hideInfoWindow();
				marker.showInfoWindow();
				isShowInfo = true;
				mMarker = marker;
			}
			else {
				if (isShowInfo == true) {
					marker.hideInfoWindow();
					isShowInfo = false;
					mMarker = null;
				}
				else {
					marker.showInfoWindow();
					isShowInfo = true;
					mMarker = marker;
				}
			}
		}
		else {
			marker.showInfoWindow();
			isShowInfo = true;
			mMarker = marker;
		}

		// Returning false keeps the map's default click handling as well.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		if ( marker == null)
			return;

		// Flips "N", empty or missing to "Y" and anything else to "N". Then the map is cleared and
		// the points are requested again, so the new markers get the label that matches the new
		// value.
		if (marker.equals(mMarker)) {
			String isGpsMark = WSUtil.getStatus(WSStatusTypeEnum.isGpsMark);

			if (isGpsMark == null || "".equals(isGpsMark) || "N".equals(isGpsMark)) {
				isGpsMark = "Y";
			} else {
				isGpsMark = "N";
			}

			WSUtil.setStatus(WSStatusTypeEnum.isGpsMark, isGpsMark);
			mMap.clear();
			requestVesselGPS();


		}
	}

	private void createMapFragment() {

		// getMapAsync calls onMapReady on this activity once the map can be used.
		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
		
	}

	/**
	 * If a broadcast arrives before onMapReady has set mMap, the list is held and drawn once the
	 * map is ready. An empty list leaves the camera where it
	 * is and draws no markers.
	 */
	private void setMarker(ArrayList<FriendGPSData> friendGPSDataList) throws WSException {
		try {
			// With no map yet the list is only stored; onMapReady draws it later.
			if (mMap == null) {
				pendingGPSDataList = friendGPSDataList;
				return;
			}

			List<WSMapLocation> coordinates = new ArrayList<>();

			// Last kept point; it is updated only for points that pass every check, so skipped
			// points do not move it.
			Double preLat = 0d;
			Double preLog = 0d;

			// 선박별 GPS 좌표 셋팅
			for (int GPSOrder = 0; GPSOrder < friendGPSDataList.size(); GPSOrder++) {

				FriendGPSData friendGPSData = friendGPSDataList.get(GPSOrder);

				String dateStr = friendGPSData.getDate();

				// SimpleDateFormat is not thread-safe, so a new one is built for each point. A
				// point whose date is not in "yyyy-MM-dd HH:mm:ss" form is skipped.
				SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


				// Parsing with a ParsePosition returns null instead of throwing when the text does
				// not match.
				Date date = transFormat.parse(dateStr, new ParsePosition(0));
				if (date == null) {
					continue;
				}
				// A latitude or longitude that is not a number throws, which ends the whole call
				// through the catch below.
				Double lat = Double.valueOf(friendGPSData.getLatitude());
				Double log = Double.valueOf(friendGPSData.getLongitude());


				// 직전 좌표와 너무 가까운 좌표는 건너뜀
				if (GPSOrder > 0){

					// A point is dropped when both coordinates are within deviation of the last
					// kept point. Example with previous point 35.0, 129.0: the point 35.2, 129.1
					// falls inside 34.8 to 35.2 and 128.6 to 129.4 and is dropped, while 35.4 lies
					// outside and is kept.
					if (preLat > (lat - deviation) && preLat < (lat + deviation) &&
								preLog > (log - deviation) && preLog < (log + deviation)) {
						continue;
					}
				}

				// The marker label depends on the current status: "N" gives the
				// view-previous-paths text and any other value gives the cancel text.
				String isGpsMark = WSUtil.getStatus(WSStatusTypeEnum.isGpsMark);

				if ("N".equals(isGpsMark)) {
					description = getApplicationContext()
							.getResources()
							.getString(R.string.label_view_previous_paths);
				} else {
					description = getApplicationContext()
							.getResources()
							.getString(R.string.label_cancel_viewing_path);
				}

				coordinates.add(new WSMapLocation(lat, log, date, description));


				// LastDate ends up as the latest date among the kept points. With an empty result
				// it keeps its value from an earlier call.
				if (coordinates.size() == 1) {
					LastDate = date;
				}
				else {
					if (LastDate.compareTo(date) < 0) {
						LastDate = date;
					}
				}

				preLat = Double.valueOf(friendGPSData.getLatitude());
				preLog = Double.valueOf(friendGPSData.getLongitude());

			}


			// 가장 최근 좌표로 카메라 이동
			for (int GPSOrder = 0; GPSOrder < friendGPSDataList.size(); GPSOrder++) {

				FriendGPSData friendGPSData = friendGPSDataList.get(GPSOrder);

				String dateStr = friendGPSData.getDate();

				SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = transFormat.parse(dateStr, new ParsePosition(0));

				// Every point dated exactly LastDate moves the camera, so with equal dates the
				// last one in the list wins. This pass walks the whole list, including points
				// dropped above.
				if (date != null && date.equals(LastDate)) {
					mLatitude = Double.parseDouble(friendGPSData.getLatitude());
					mLongitude = Double.parseDouble(friendGPSData.getLongitude());
					mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mLatitude, mLongitude)));
				}
			}


			// Draws only the kept points.
			WSGoogleMapHandler mGH = new WSGoogleMapHandler(this, mMap);
			mGH.drawMarker(coordinates, true);

			loading.setVisibility(View.GONE);
		}
		catch (Exception e) {
			// The progress bar is hidden on failure too, so it does not stay visible after a bad
			// response.
			loading.setVisibility(View.GONE);
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}


	/**
	 * 헬퍼 최신 좌표 요청
	 */
	private void requestVesselHelper() {

		try {

			// The bar stays visible until a helper broadcast reaches setMarker.
			loading.setVisibility(View.VISIBLE);
			setViewInvalidate(loading);

			// The worker is built with the application context and sent through the shared
			// mConnection. The reply comes back as the helper broadcast.
			VesselHelperRequestWorker vesselHelperRequestWorker = new VesselHelperRequestWorker(this.getApplicationContext());

			vesselHelperRequestWorker.init(friendseq);

			mConnection.work(vesselHelperRequestWorker);
		}
		catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}


	/**
	 * 선박 GPS 최신 좌표 요청
	 */
	private void requestVesselGPS() {
		try {

			loading.setVisibility(View.VISIBLE);
			setViewInvalidate(loading);

			VesselGPSRequestWorker vesselGPSRequestWorker = new VesselGPSRequestWorker(this.getApplicationContext());

			vesselGPSRequestWorker.init(friendseq);

			mConnection.work(vesselGPSRequestWorker);
		}
		catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}


	private void registReceiver() throws WSException {
		try {
			// 리시버 등록
			registWSReceiver(VesselHelperReceiver, new IntentFilter("com.mellevan.VESSEL_HELPER_RESPONESE_INTENT"));
			registWSReceiver(VesselGPSReceiver, new IntentFilter("com.mellevan.VESSEL_GPS_RESPONESE_INTENT"));
		}
		catch (Exception e) {
			// Any failure here reaches the catch in onCreate.
			throw new WSException(e);
		}
	}


	/**
	 * Keeps sliding enabled after the menu closes.
	 */
	private class MenuClosedListener implements SlidingMenu.OnClosedListener {
		SlidingMenu sm;

		public MenuClosedListener(SlidingMenu sm) {
			this.sm = sm;
		}

		@Override
		public void onClosed() {
			this.sm.setSlidingEnabled(true);
		}

	}

	/**
	 * Each time the menu opens it requests fresh helper data, so the menu lists and markers are
	 * refreshed on every open.
	 */
	private class MenuOpenedListener implements SlidingMenu.OnOpenedListener {
		SlidingMenu sm;

		public MenuOpenedListener(SlidingMenu sm) {
			this.sm = sm;
		}

		@Override
		public void onOpened() {
			this.sm.setSlidingEnabled(true);
			requestVesselHelper();
		}

	}

	/**
	 * Asks each given view to redraw.
	 */
	private void setViewInvalidate(View... views) {
        for (View v : views) {
            v.invalidate();
        }
    }

	public String getFriendSeq() {
		return friendseq;
	}

	/**
	 * Sends a new GPS request for the same friendseq. The response redraws the markers through
	 * VesselGPSReceiver.
	 */
	public void reRequestVesselGPS() {
		requestVesselGPS();
	}

}
