/* Stand-in for the maps of Google Play services (com.google.android.gms.maps), a host service that is not here: only what the app calls. */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map of a MapFragment. It keeps the markers, lines and camera the app sets and draws them
 * plainly on the fragment's view: Web Mercator around the camera's centre on plain sea blue (no
 * tiles, coasts or labels), lines in their colour and width, each marker's image standing on its
 * position and turned by its rotation, and the open info window above it. Camera moves take effect
 * at once, the zoom held within the preferences. A tap on a marker goes to the marker-click
 * listener and, unless that answers true, centres the camera there and opens the marker's info
 * window; a tap on the open info window goes to the info-window-click listener.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** getInfoWindow gives the whole window, else getInfoContents what goes inside a plain frame (null for both: title and snippet). */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** The fragment's view; null until the fragment has made it. */
    View view;
    private final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f, minZoom = 2f, maxZoom = 21f;
    private OnMarkerClickListener onMarkerClick;
    private OnInfoWindowClickListener onInfoWindowClick;
    private InfoWindowAdapter infoWindowAdapter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<Integer, Bitmap> icons = new HashMap<>();
    private final RectF infoWindowBounds = new RectF();

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        invalidate();
    }

    /** No animation: the camera is there at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        maxZoom = Math.max(maxZoom, minZoom);
        moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
        minZoom = Math.min(minZoom, maxZoom);
        moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClick = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClick = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::infoWindowChanged);
        markers.put(marker, options);
        invalidate();
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        invalidate();
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
        invalidate();
    }

    /** The markers on the map, in the order they were added (the stand-in's own: what it holds). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers.keySet());
    }

    private void infoWindowChanged(Marker marker) {
        if (marker.isInfoWindowShown()) {
            for (Marker other : markers.keySet()) {
                if (other != marker && other.isInfoWindowShown()) {
                    other.hideInfoWindow();
                }
            }
        }
        invalidate();
    }

    private void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }

    /** Screen position of a point: Web Mercator, 256 dp for the world at zoom 0, the camera's centre in the middle. */
    private float[] toScreen(LatLng p) {
        double size = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
        return new float[] {(float) ((mercatorX(p) - mercatorX(target)) * size + view.getWidth() / 2.0),
                (float) ((mercatorY(p) - mercatorY(target)) * size + view.getHeight() / 2.0)};
    }

    private static double mercatorX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private Bitmap icon(MarkerOptions options) {
        if (options.getIcon() == null) {
            return null;
        }
        int id = options.getIcon().resourceId;
        if (!icons.containsKey(id)) {
            icons.put(id, BitmapFactory.decodeResource(view.getResources(), id));
        }
        return icons.get(id);
    }

    /** Where a marker's image lies, unturned: its bottom centre on the position (a 16 dp square without an image). */
    private RectF iconBounds(MarkerOptions options) {
        float[] at = toScreen(options.getPosition());
        Bitmap b = icon(options);
        float d = view.getResources().getDisplayMetrics().density;
        float w = b != null ? b.getWidth() : 16 * d, h = b != null ? b.getHeight() : 16 * d;
        return new RectF(at[0] - w / 2, at[1] - h, at[0] + w / 2, at[1]);
    }

    void draw(Canvas canvas) {
        canvas.drawColor(0xFFA8CDE0);
        paint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions line : polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            float[] prev = null;
            for (LatLng p : line.getPoints()) {
                float[] at = toScreen(p);
                if (prev != null) {
                    canvas.drawLine(prev[0], prev[1], at[0], at[1], paint);
                }
                prev = at;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        Marker open = null;
        for (Map.Entry<Marker, MarkerOptions> e : markers.entrySet()) {
            RectF r = iconBounds(e.getValue());
            canvas.save();
            canvas.rotate(e.getValue().getRotation(), r.centerX(), r.bottom);
            Bitmap b = icon(e.getValue());
            if (b != null) {
                canvas.drawBitmap(b, r.left, r.top, paint);
            } else {
                paint.setColor(0xFFD32F2F);
                canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
            }
            canvas.restore();
            if (e.getKey().isInfoWindowShown()) {
                open = e.getKey();
            }
        }
        if (open != null) {
            drawInfoWindow(canvas, open);
        }
    }

    private void drawInfoWindow(Canvas canvas, Marker marker) {
        MarkerOptions options = markers.get(marker);
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        View contents = window != null || infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
        if (window == null && contents == null) {
            TextView text = new TextView(view.getContext());
            text.setTextColor(0xFF000000);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            contents = text;
        }
        View v = window != null ? window : contents;
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        float pad = window != null ? 0 : 8 * view.getResources().getDisplayMetrics().density;
        RectF icon = iconBounds(options);
        float x = icon.left + icon.width() * options.getInfoWindowAnchorU();
        float y = icon.top + icon.height() * options.getInfoWindowAnchorV();
        infoWindowBounds.set(x - v.getWidth() / 2f - pad, y - v.getHeight() - 2 * pad, x + v.getWidth() / 2f + pad, y);
        if (window == null) {
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(infoWindowBounds, paint);
        }
        canvas.save();
        canvas.translate(infoWindowBounds.left + pad, infoWindowBounds.top + pad);
        v.draw(canvas);
        canvas.restore();
    }

    void tap(float x, float y) {
        Marker open = null, hit = null;
        for (Map.Entry<Marker, MarkerOptions> e : markers.entrySet()) {
            if (e.getKey().isInfoWindowShown()) {
                open = e.getKey();
            }
            if (iconBounds(e.getValue()).contains(x, y)) {
                hit = e.getKey();
            }
        }
        if (open != null && infoWindowBounds.contains(x, y)) {
            if (onInfoWindowClick != null) {
                onInfoWindowClick.onInfoWindowClick(open);
            }
        } else if (hit == null) {
            if (open != null) {
                open.hideInfoWindow();
            }
        } else if (onMarkerClick == null || !onMarkerClick.onMarkerClick(hit)) {
            moveCamera(CameraUpdateFactory.newLatLng(hit.getPosition()));
            hit.showInfoWindow();
        }
    }
}
