/*
 * Fills a possibly recycled row view for a text message drawn on the right with the send bubble:
 * linked message text, send time, read count and a status helper. It then sets padding, bubble and
 * time visibility by comparing the item with its neighbours in the list. The constructor keeps the
 * context, message model and row view, and make reads the list and position. Any exception is
 * wrapped in a WSException that carries the message model.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.SailingManager;
import com.mellevan.withsea.common.WSLinkTextView;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.withtalk.WithTalkDateView;

import java.util.ArrayList;

public class WithTalkListTemplateTypeNormalSend extends WithTalkListTemplate {
	private Context ctx;
	private WithTalkModel wtm;
	private View convertView;
	public WithTalkListTemplateTypeNormalSend(Context ctx, WithTalkModel wtm, View convertView){
		this.ctx = ctx;
		this.wtm = wtm;
		this.convertView = convertView;
	}
	
	@Override
	public void make(ArrayList<WithTalkModel> items, int position) throws WSException {
		try{

			WSLinkTextView msg 		= (WSLinkTextView)convertView.findViewById(R.id.rowMsg);
			TextView msgStatus 		= (TextView)convertView.findViewById(R.id.msgStatus);
			WithTalkDateView date 	= (WithTalkDateView)convertView.findViewById(R.id.rowDate);
			

			// The tag is set again on each bind because the row view may be recycled and could
			// still hold another message's sequence.
			msg.setTag(wtm.getMSGSEQ());
			msg.setLinkText(wtm.getMSGBODY());

			date.setTimeNumber(wtm.getSENDDATE());
			date.invalidate();
			String count = wtm.getREADCOUNT();
			// A count of "0" is shown as blank text, so "2" shows as 2 while "0" leaves the label
			// empty; a null count throws and is wrapped in WSException.
			count = count.equals("0") ?"":count;

			msgStatus.setText(count);
			
			date.setDir("R");
			LinearLayout resendLayout = (LinearLayout)convertView.findViewById(R.id.resendLayout);
			// Runs after the count text is set, so the maker gets the same status label and the
			// resend layout and may change them further.
			WithTalkMsgStatusMaker sm = new WithTalkMsgStatusMaker(ctx,wtm,msgStatus,resendLayout);
			sm.make();
			// The marker is made visible first so that a recycled row which hid it for a SHORE
			// message does not stay hidden; only SENDPLACE equal to SHORE, in any case, hides it.
			convertView.findViewById(R.id.status_sea_talk).setVisibility(View.VISIBLE);
			if("SHORE".equalsIgnoreCase(wtm.getSENDPLACE())){
				convertView.findViewById(R.id.status_sea_talk).setVisibility(View.GONE);
			}
			convertView.findViewById(R.id.status_sea_talk);
			// 그룹화 처리
			if(position!=0){
				WithTalkModel wtmPrev = items.get(position-1);
				if(isGrouping(wtmPrev, wtm)){
					convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), convertView.getPaddingBottom());
					SailingManager.setChatBubble(msg, wtm.getSENDPLACE(), R.drawable.witalk_messagebox_send2);
				}else{
					convertView.setPadding(convertView.getPaddingLeft(), ctx.getResources().getDimensionPixelSize(R.dimen.witalk_top_pad), convertView.getPaddingRight(), convertView.getPaddingBottom());
					SailingManager.setChatBubble(msg, wtm.getSENDPLACE(), R.drawable.witalk_messagebox_send);
				}
			}else{
				convertView.setPadding(convertView.getPaddingLeft(), ctx.getResources().getDimensionPixelSize(R.dimen.witalk_top_pad), convertView.getPaddingRight(), convertView.getPaddingBottom());
				SailingManager.setChatBubble(msg, wtm.getSENDPLACE(), R.drawable.witalk_messagebox_send);
			}

			// 시간 표시 처리
			if(position < items.size()-1){
				WithTalkModel wtmNext = items.get(position+1);
				if(isGrouping(wtmNext, wtm)){
					date.setVisibility(View.GONE);
				}else{
					date.setVisibility(View.VISIBLE);
				}
			}else{
				date.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			throw new WSException(e).setExceptionData(wtm);
		}
	}
}
