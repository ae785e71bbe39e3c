/*
 * Renders a "member left the room" row, which the factory creates for type 11. make tags the
 * message view with the message sequence and shows msg_grouproom_out with its "#name" placeholder
 * filled in. It follows the same steps as the room-entry row except for the template string.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

/**
 * 방이 퇴장	key 11
 *
 */
public class WithTalkListTemplateTypeGroupRoomOut extends WithTalkListTemplate {
	private WithTalkModel wtm;
	private View convertView;
	private Context ctx;
	
	public WithTalkListTemplateTypeGroupRoomOut(Context ctx, WithTalkModel wtm, View convertView) {
		this.wtm = wtm;
		this.convertView = convertView;
		this.ctx = ctx;
	}

	public void make(ArrayList<WithTalkModel> items, int position) throws WSException {
		try {

			//tag setting
			View rowMsg = convertView.findViewById(R.id.rowMsg);
			rowMsg.setTag(wtm.getMSGSEQ());
			TextView msg = (TextView) convertView.findViewById(R.id.rowMsg);
			
			String groupMsg = ctx.getString(R.string.msg_grouproom_out);
			
			// When the sender is the current account, the user's own name from status fills the
			// placeholder. Otherwise the model's NAME is used, or label_groupmsg_not_friendname
			// when NAME is null. Every "#name" occurrence is replaced.
			if(wtm.getSENDERSEQ().equals(WSUtil.getStatus(WSStatusTypeEnum.accountSeq))){
				groupMsg = groupMsg.replace("#name", WSUtil.getStatus(WSStatusTypeEnum.name));
			}else{
				//이름을 알수 없는 사람 처리
				String friendName;
				if(wtm.getNAME() == null){
					friendName =  ctx.getResources().getString(R.string.label_groupmsg_not_friendname);
				}else{
					friendName =  wtm.getNAME();
				}

				groupMsg = groupMsg.replace("#name", friendName);
			}
			
			msg.setText(groupMsg);
		} catch (Exception e) {
			// A null sender sequence or any failed lookup ends here and is rethrown as WSException
			// with the model.
			throw new WSException(e).setExceptionData(wtm);
		}
	}
}
