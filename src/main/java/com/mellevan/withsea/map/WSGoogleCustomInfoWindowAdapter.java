package com.mellevan.withsea.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.mellevan.withsea.R;

/**
 * Balloon for a vessel position marker: the report time (marker title, hidden when empty) over
 * the description (snippet), which may run to several lines.
 */
public class WSGoogleCustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context mContext;

    public WSGoogleCustomInfoWindowAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.map_custom_info_window, null);
        TextView title = (TextView) view.findViewById(R.id.info_window_title);
        TextView snippet = (TextView) view.findViewById(R.id.info_window_snippet);

        String titleStr = marker.getTitle();
        title.setText(titleStr);
        title.setVisibility(titleStr == null || titleStr.isEmpty() ? View.GONE : View.VISIBLE);
        snippet.setText(marker.getSnippet());
        return view;
    }
}
