package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.view.View;

import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.withtalk.WithTalkListAdapter;

/**
 * 위톡리스트 템플릿 펙토리
 *
 */
public class WithTalkListTemplateFactory {
	/**
	 * 객체 생성
	 * @param type
	 * @param ctx
	 * @param wtm
	 * @param convertView
	 * @param mConnection
	 * @param adapter
	 * @param isPartner
	 * @return
	 */
	public static WithTalkListTemplate make(int type, Context ctx, WithTalkModel wtm, View convertView, WSSConnection mConnection, WithTalkListAdapter adapter, boolean isPartner){
		WithTalkListTemplate ret = null;
		
		// The type number picks the row template; each case must match the layout the adapter
		// inflated for that type, since templates look up view ids inside convertView.
		switch (type) {
			case 0: //normal send
				ret = new WithTalkListTemplateTypeNormalSend(ctx, wtm, convertView);
				break;
			case 1: //normal receive
				// Only the normal receive row takes isPartner; the adapter argument is never
				// passed to any template.
				ret = new WithTalkListTemplateTypeNormalReceive(ctx, wtm, convertView, mConnection, isPartner);
				break;
			case 2: //group
				ret = new WithTalkListTemplateTypeGroup(ctx, wtm, convertView);
				break;
			case 3: //invate
				ret = new WithTalkListTemplateTypeInvite(ctx, wtm, convertView);
				break;
			case 4: //out
				ret = new WithTalkListTemplateTypeOut(ctx, wtm, convertView);
				break;
			case 5: //image send
				ret = new WithTalkListTemplateTypeImageSend(ctx, wtm, convertView, mConnection);
				break;
			case 6: //image receive
				ret = new WithTalkListTemplateTypeImageReceive(ctx, wtm, convertView, mConnection);
				break;
			case 7: //change date
				// Date change and last read rows need no Context, so they are built from the model
				// and view alone.
				ret = new WithTalkListTemplateTypeChangeDate(wtm, convertView);
				break;
			case 8: //last read
				ret = new WithTalkListTemplateTypeLastRead(wtm, convertView);
				break;
			case 9: //location share receive
				ret = new WithTalkListTemplateTypeLocationShareReceive(ctx, wtm, convertView, mConnection);
				break;
			case 10: //group room in
				ret = new WithTalkListTemplateTypeGroupRoomIn(ctx, wtm, convertView);
				break;
			case 11: //group room out
				ret = new WithTalkListTemplateTypeGroupRoomOut(ctx, wtm, convertView);
				break;
			case 12: //친구관계 수신
				ret = new WithTalkListTemplateTypePartnerFollowReceive(ctx,wtm,convertView,mConnection);
				break;
			case 13: //상담사 인증요청 수신
				ret = new WithTalkListTemplateTypeCounselorCertificationReceive(ctx,wtm,convertView,mConnection);
				break;
			case 14: //상담사 상담완료 메시지
				ret = new WithTalkListTemplateTypeCounselorComplete(ctx,wtm,convertView);
				break;
			case 15: //실명인증요청 ->상담사 상담 자동 이관 처리
				ret = new WithTalkListTemplateTypeCounselorMigration(ctx,wtm,convertView);
				break;
			case 16: //음성 위톡 전송
				ret = new WithTalkListTemplateTypeVoiceSend(ctx, wtm, convertView,mConnection);
				break;
			case 17: //음성 위톡 수신
				ret = new WithTalkListTemplateTypeVoiceReceive(ctx,wtm,convertView,mConnection);
				break;
			case 18: //비디오 위톡 전송
				ret = new WithTalkListTemplateTypeVideoSend(ctx, wtm, convertView, mConnection);
				break;
			case 19: //비디오 위톡 수신
				ret = new WithTalkListTemplateTypeVideoReceive(ctx, wtm, convertView, mConnection);
				break;
			case 20: //위치공유 요청에 따른 본인 위치 전송
				ret = new WithTalkListTemplateTypeLocationShareResponse(ctx, wtm, convertView, mConnection);
				break;
			case 21: //상담 이관 확인 -> 이관신청 대상자의 요청을 취소함.
				ret = new WithTalkListTemplateTypeCounselorMigrationCancel(ctx, wtm, convertView);
				break;
			// An unknown type leaves ret null, so callers must check for null before calling make.
			default:
				break;
		}
		return ret;
	}
}
