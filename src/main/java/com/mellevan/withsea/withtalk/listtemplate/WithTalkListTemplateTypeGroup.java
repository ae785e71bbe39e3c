/*
 * Renders the group-creation notice row, which the factory creates for type 2. make tags the
 * message view with the message sequence and fills it with the msg_make_group_room text. The items
 * list and position are not used.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;

import java.util.ArrayList;

/**
 * 그룹 생성   key 2
 *
 */
public class WithTalkListTemplateTypeGroup extends WithTalkListTemplate {
	private Context ctx;
	private WithTalkModel wtm;
	private View convertView;

	public WithTalkListTemplateTypeGroup(Context ctx, WithTalkModel wtm, View convertView) {
		this.ctx = ctx;
		this.wtm = wtm;
		this.convertView = convertView;
	}

	public void make(ArrayList<WithTalkModel> items, int position) throws WSException {
		try {
			//tag setting
			View rowMsg = convertView.findViewById(R.id.rowMsg);
			rowMsg.setTag(wtm.getMSGSEQ());
			TextView msg = (TextView) convertView.findViewById(R.id.rowMsg);
			msg.setText(wtm.getMSGBODY());
			
			// This resource string overwrites the body set on the line above, so the row always
			// shows the fixed group-creation text.
			msg.setText(ctx.getResources().getString(R.string.msg_make_group_room));
		} catch (Exception e) {
			// Any exception from the view or resource lookup is rethrown as WSException carrying
			// this row's model.
			throw new WSException(e).setExceptionData(wtm);
		}
	}
}
