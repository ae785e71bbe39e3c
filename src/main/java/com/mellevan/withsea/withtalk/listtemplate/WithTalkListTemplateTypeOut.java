/*
 * Builds a one-line notice from the msg_withalk_out string by replacing its #name placeholder,
 * then shows it in the row's message view, which is tagged with the message sequence.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;

import java.util.ArrayList;

public class WithTalkListTemplateTypeOut extends WithTalkListTemplate {
	private WithTalkModel wtm;
	private View convertView;
	private Context ctx;

	public WithTalkListTemplateTypeOut(Context ctx, WithTalkModel wtm, View convertView) {
		this.wtm =  wtm;
		this.convertView = convertView;
		this.ctx = ctx;

	}

	@Override
	public void make(ArrayList<WithTalkModel> items, int position) throws WSException {
		try{
			convertView.findViewById(R.id.rowMsg).setTag(wtm.getMSGSEQ());
			TextView msg = (TextView)convertView.findViewById(R.id.rowMsg);
			String outMsg = ctx.getString(R.string.msg_withalk_out);
			// 친구 상태값이 6이면 알 수 없는 사용자로 표시
			if(wtm.getFRIENDSTATUS().equals("6")){
				outMsg = outMsg.replace("#name", ctx.getResources().getString(R.string.label_unknown));
			}else{
				// For any status other than "6", MSGBODY is inserted as the name, so in this row
				// type the body holds a name rather than message text; replace swaps every #name
				// in the template.
				outMsg = outMsg.replace("#name", wtm.getMSGBODY());
			}
			msg.setText(outMsg);
		}catch(Exception e){
			throw new WSException(e).setExceptionData(wtm);
		}
	}


}
