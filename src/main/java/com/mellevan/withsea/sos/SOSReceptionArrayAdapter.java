/*
 * Binds each SOS reception record to a list row showing sender name, send date and message.
 * getView reuses the row the list offers, or inflates the row layout when none is given, then
 * fills its three views. A null or empty message falls back to a default SOS-received string.
 * Errors are recorded and the view is still returned.
 */
package com.mellevan.withsea.sos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.sos.SOSRcvModel;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.WithTalkDateView;

import java.util.List;

public class SOSReceptionArrayAdapter extends ArrayAdapter<SOSRcvModel> {

	private Context ctx;
	
	public SOSReceptionArrayAdapter(Context context, List<SOSRcvModel> items) {
		super(context, R.layout.sos_reception_list_row, items);
        this.ctx = WithSeaApp.getContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try {
		
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	        // Reusing convertView avoids inflating a new row for every scroll step.
	        if (convertView == null) convertView = vi.inflate(R.layout.sos_reception_list_row, parent, false);
	        
	        SOSRcvModel sosModel = getItem(position);
	        String msg = sosModel.getMSGBODY();

	        TextView rowName = (TextView) convertView.findViewById(R.id.rowName);
	        TextView rowMsg = (TextView) convertView.findViewById(R.id.rowMsg);

	        WithTalkDateView rowDate = (WithTalkDateView) convertView.findViewById(R.id.rowDate);
	        rowDate.setText(sosModel.getSENDDATE());

	        rowName.setText(sosModel.getSENDERNAME());
	        
	        // Both branches set the text, so a recycled row never keeps the previous record's
	        // message.
	        if((msg != null) && (!"".equals(msg))) rowMsg.setText(msg);
	        else rowMsg.setText(R.string.msg_sos_receive);
	        
		} catch(Exception ex) {
			WSUtil.saveExceptionInfo(new WSException(ex));
		}
		return convertView;
	}
	
}
