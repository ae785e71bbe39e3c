/*
 * Renders the counseling-completed notice row, which the factory creates for type 14. make shows
 * the msg_counsel_completed text followed, in parentheses, by the send date as converted by
 * WSUtil.getBySecondFromDateStr.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

/**
 * 상담사 상담 완료 들어옴
 *
 */
public class WithTalkListTemplateTypeCounselorComplete extends WithTalkListTemplate {
	private WithTalkModel wtm;
	private View convertView;
	private Context ctx;
	
	public WithTalkListTemplateTypeCounselorComplete(Context ctx, WithTalkModel wtm, View convertView) {
		this.wtm = wtm;
		this.convertView = convertView;
		this.ctx = ctx;
	}

	public void make(ArrayList<WithTalkModel> items, int position) throws WSException {
		try {
			TextView msg = (TextView) convertView.findViewById(R.id.rowMsg);
			String cDate = WSUtil.getBySecondFromDateStr(wtm.getSENDDATE());
			msg.setText(ctx.getString(R.string.msg_counsel_completed)+"("+cDate+")");
		} catch (Exception e) {
			// Any exception from the view lookup, the date conversion or the string lookup is
			// rethrown as WSException carrying this row's model.
			throw new WSException(e).setExceptionData(wtm);
		}
	}
}
