/*
 * Draws location data onto a GoogleMap supplied with an Activity at construction. drawPolyline
 * joins a list of WSMapLocation points into one line, while drawMarker and drawSOSMarker place one
 * marker per point. Both marker paths first ask getRotateAngles for one heading per point. They
 * then classify each point by its position in the list and hand it to a private overload, which
 * picks an icon, anchors the info window against the rotation and adds the marker. Each marker
 * also reinstalls a custom info window adapter built on mContext.
 */
package com.mellevan.withsea.map;

import android.app.Activity;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mellevan.withsea.R;

import java.util.ArrayList;
import java.util.List;

public class WSGoogleMapHandler {

    /**
     * Position of a point within the list being drawn, used only to choose its icon.
     */
    public enum MarkerOrder {
        FIRST,
        MIDDLE,
        LAST
    }

    private GoogleMap mMap;

    private Activity mContext;

    public WSGoogleMapHandler(Activity pContext, GoogleMap pMap) {
        mContext = pContext;
        mMap = pMap;
    }

    /**
     * 경로를 그립니다.
     *
     * @param pLocations 위치 정보 목록
     * @param pColor     선 컬러
     * @param pWidth     선 굵기
     */
    public int drawPolyline(List<WSMapLocation> pLocations, Color pColor, float pWidth) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(pColor.toArgb()).width(pWidth).addAll(WSMapLocation.getLatLongs(pLocations));
        mMap.addPolyline(polylineOptions);

        return polylineOptions.hashCode();
    }

    /**
     * 마커를 그립니다.
     *
     * @param pLocations  위치 정보
     * @param pAutoRotate 자동 회전 여부
     */
    public void drawMarker(List<WSMapLocation> pLocations, boolean pAutoRotate) {
        // getRotateAngles returns as many angles as there are locations, so get(i) below stays in
        // range.
        List<Float> rotateAngles = getRotateAngles(pLocations, pAutoRotate);

        int i = 0;

        int locationsLength = pLocations.size();

        for (WSMapLocation location : pLocations) {
            MarkerOrder order;

            // The first check wins, so a single-location list draws one FIRST marker and never a
            // LAST one; two locations give FIRST then LAST.
            if (i == 0) {
                order = MarkerOrder.FIRST;
            } else if (i == locationsLength - 1) {
                order = MarkerOrder.LAST;
            } else {
                order = MarkerOrder.MIDDLE;
            }

            drawMarker(location, rotateAngles.get(i++), order);
        }
    }

    /**
     * 마커를 그립니다.
     *
     * @param pLocation    위치 정보
     * @param pRotateAngle 회전 각도
     * @param pOrder       순위
     */
    private void drawMarker(WSMapLocation pLocation, float pRotateAngle, MarkerOrder pOrder) {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_point_start);

        switch (pOrder) {
            case FIRST:
                icon = BitmapDescriptorFactory.fromResource(R.drawable.location_point_start);
                break;
            case MIDDLE:
                icon = BitmapDescriptorFactory.fromResource(R.drawable.location_route);
                break;
            case LAST:
                icon = BitmapDescriptorFactory.fromResource(R.drawable.location_point);
                break;
        }

        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(pLocation.getLatLng())
                .icon(icon)
                .rotation(pRotateAngle)
                .title(pLocation.getReportTimeString())
                .snippet(pLocation.getDescription());

        // The anchor sits on a circle of radius 0.5 round the image centre, at (0.5 - 0.5·sin a,
        // 0.5 - 0.5·cos a) in image fractions: 0° gives (0.5, 0), the top centre, and 90° gives
        // (0, 0.5), the left middle.
        double xValue = (Math.sin(-pRotateAngle * Math.PI / 180) * 0.5) + 0.5;
        double yValue = (Math.cos(-pRotateAngle * Math.PI / 180) * 0.5) - 0.5;

        markerOptions.infoWindowAnchor((float) xValue, (float) (-yValue));

        // The map holds one info window adapter, so each marker replaces it with a fresh instance,
        // and all markers end up sharing the last one.
        WSGoogleCustomInfoWindowAdapter customInfoWindowAdapter = new WSGoogleCustomInfoWindowAdapter(mContext);
        mMap.setInfoWindowAdapter(customInfoWindowAdapter);

        mMap.addMarker(markerOptions);
    }

    /**
     * SOS 마커를 그립니다.
     *
     * @param pLocations  위치 정보
     * @param pAutoRotate 자동 회전 여부
     */
    public void drawSOSMarker(List<WSMapLocation> pLocations, boolean pAutoRotate) {
        List<Float> rotateAngles = getRotateAngles(pLocations, pAutoRotate);

        int i = 0;

        int locationsLength = pLocations.size();

        for (WSMapLocation location : pLocations) {
            MarkerOrder order;

            // SOS markers have no FIRST icon: every point but the last gets the route icon, and a
            // single point gets LAST.
            if (i == locationsLength - 1) {
                order = MarkerOrder.LAST;
            } else {
                order = MarkerOrder.MIDDLE;
            }

            drawSOSMarker(location, rotateAngles.get(i++), order);
        }
    }

    /**
     * SOS 마커를 그립니다.
     *
     * @param pLocation    위치 정보
     * @param pRotateAngle 회전 각도
     * @param pOrder       순위
     */
    private void drawSOSMarker(WSMapLocation pLocation, float pRotateAngle, MarkerOrder pOrder) {
        // This default survives only for FIRST, which the public drawSOSMarker never passes.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.sos_location_point);

        switch (pOrder) {
            case MIDDLE:
                icon = BitmapDescriptorFactory.fromResource(R.drawable.sos_location_route);
                break;
            case LAST:
                icon = BitmapDescriptorFactory.fromResource(R.drawable.sos_location_point);
                break;
        }

        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(pLocation.getLatLng())
                .icon(icon)
                .rotation(pRotateAngle)
                .title(pLocation.getReportTimeString())
                .snippet(pLocation.getDescription());

        double xValue = (Math.sin(-pRotateAngle * Math.PI / 180) * 0.5) + 0.5;
        double yValue = (Math.cos(-pRotateAngle * Math.PI / 180) * 0.5) - 0.5;

        markerOptions.infoWindowAnchor((float) xValue, (float) (-yValue));

        WSGoogleCustomInfoWindowAdapter customInfoWindowAdapter = new WSGoogleCustomInfoWindowAdapter(mContext);
        mMap.setInfoWindowAdapter(customInfoWindowAdapter);

        mMap.addMarker(markerOptions);
    }

    /**
     * 각도를 계산합니다.
     *
     * @param pLocations  위치 정보 목록
     * @param pAutoRotate 자동 회전 여부
     */
    private List<Float> getRotateAngles(List<WSMapLocation> pLocations, boolean pAutoRotate) {
        List<Float> rotateAngles = new ArrayList<>();
        double radianAngle;

        // One angle per consecutive pair, from the latitude and longitude differences between
        // point i and point i + 1.
        for (int i = 0; i < pLocations.size() - 1; i++) {
            if (pAutoRotate) {
                double yValue = pLocations.get(i + 1).getLatLng().latitude - pLocations.get(i).getLatLng().latitude;
                double xValue = pLocations.get(i + 1).getLatLng().longitude - pLocations.get(i).getLatLng().longitude;

                radianAngle = Math.atan2(yValue, xValue);

                // atan2 returns a counter-clockwise angle from east in (-π, π]; this turns it
                // clockwise, into (0, 2π], with zero becoming 2π.
                if (radianAngle < 0) {
                    radianAngle = Math.abs(radianAngle);
                } else {
                    radianAngle = 2 * Math.PI - radianAngle;
                }

                // Adding 90° makes the value a clockwise bearing from north in (90, 450]: north
                // gives 360, south 180, west 270 and east 450, and two identical points also give
                // 450.
                rotateAngles.add(Float.valueOf(String.valueOf(Math.toDegrees(radianAngle) + 90)));
            } else {
                rotateAngles.add(0.0f);
            }
        }

        // With fewer than two locations the loop adds nothing, so one 0 angle is returned;
        // otherwise the last point reuses the heading of its incoming segment, keeping one angle
        // per location.
        if (rotateAngles.size() == 0) {
            rotateAngles.add(0.0f);
        } else {
            rotateAngles.add(rotateAngles.get(rotateAngles.size() - 1));
        }

        return rotateAngles;
    }
}
