/*
 * Adapter that fills one voyage row per VesselNavigationData: the departure port and date, then
 * the arrival port and date. Each date is shown in brackets. Any error while binding a row is
 * logged, and the row view is still returned.
 */
package com.mellevan.withsea.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.helper.VesselNavigationData;
import com.mellevan.withsea.util.WSUtil;

public class VesselNavigationAdapter extends ArrayAdapter<VesselNavigationData> {

    public VesselNavigationAdapter(Context context) {
        // The layout id 0 is never used, because getView inflates its own row layout.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A recycled row view is reused, and the row layout is inflated only when none is
            // given.
            if(convertView==null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.friend_vessel_navigation_list_row, parent, false);

            TextView departPort = convertView.findViewById(R.id.departPort);
            TextView departDate = convertView.findViewById(R.id.departDate);
            TextView arrivalPort = convertView.findViewById(R.id.arrivalPort);
            TextView arrivalDate = convertView.findViewById(R.id.arrivalDate);

            departPort.setText(getItem(position).getDepartPort());
            // For example, a departure date of D is shown as "(D)". A null date appears as
            // "(null)", because plain string concatenation is used.
            departDate.setText("(" + getItem(position).getDepartDate() + ")");
            arrivalPort.setText(getItem(position).getArrivalPort());
            arrivalDate.setText( "(" + getItem(position).getArrivalDate() + ")");

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return convertView;
    }



}
