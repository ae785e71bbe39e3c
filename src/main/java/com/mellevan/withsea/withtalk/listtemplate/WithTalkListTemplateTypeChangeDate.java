/*
 * Renders a date-change divider row, which the factory creates for type 7: make tags the row view
 * with the message sequence and shows the message body formatted as a full date. The items list
 * and position are not used.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.view.View;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

/**
 * 날짜 변경 메시지
 *
 */
public class WithTalkListTemplateTypeChangeDate extends WithTalkListTemplate {
	private WithTalkModel wtm;
	private View convertView;
	
	public WithTalkListTemplateTypeChangeDate(WithTalkModel wtm, View convertView) {
		this.wtm = wtm;
		this.convertView = convertView;
	}

	@Override
	public void make(ArrayList<WithTalkModel> items, int position) throws WSException {
		try {
			//tag setting
			View rowMsg = convertView.findViewById(R.id.rowMsg);
			rowMsg.setTag(wtm.getMSGSEQ());
			TextView msg = (TextView) convertView.findViewById(R.id.rowMsg);
			// The body is suffixed with a midnight time so that WSUtil.getSystemDateStrFull
			// receives a date-and-time string rather than a bare date.
			msg.setText(WSUtil.getSystemDateStrFull(wtm.getMSGBODY()+" 00:00:00"));
		} catch (Exception e) {
			// Any exception from the view lookup or the date formatting is rethrown as WSException
			// carrying this row's model.
			throw new WSException(e).setExceptionData(wtm);
		}
	}
}
