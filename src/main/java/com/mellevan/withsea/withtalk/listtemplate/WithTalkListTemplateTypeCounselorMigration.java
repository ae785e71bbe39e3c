/*
 * Renders the notice that counseling was handed over after a real-name verification request, which
 * the factory creates for type 15. make shows the msg_counsel_migrated text followed, in
 * parentheses, by the send date from WSUtil.getBySecondFromDateStr.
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
 * 실명인증 요청후 -> 상담사 상무 자동 이관 처리 및 메시지 출력
 *
 */
public class WithTalkListTemplateTypeCounselorMigration extends WithTalkListTemplate {
	private WithTalkModel wtm;
	private View convertView;
	private Context ctx;
	
	public WithTalkListTemplateTypeCounselorMigration(Context ctx, WithTalkModel wtm, View convertView) {
		this.wtm = wtm;
		this.convertView = convertView;
		this.ctx = ctx;
	}

	public void make(ArrayList<WithTalkModel> items, int position) throws WSException {
		try {
			TextView msg = (TextView) convertView.findViewById(R.id.rowMsg);
			String mDate = WSUtil.getBySecondFromDateStr(wtm.getSENDDATE());
			msg.setText(ctx.getString(R.string.msg_counsel_migrated)+"("+mDate+")");
		} catch (Exception e) {
			// Any exception from the view lookup, the date conversion or the string lookup is
			// rethrown as WSException with this row's model attached.
			throw new WSException(e).setExceptionData(wtm);
		}
	}
}
