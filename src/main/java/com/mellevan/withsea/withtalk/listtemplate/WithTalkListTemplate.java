package com.mellevan.withsea.withtalk.listtemplate;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;

import java.util.ArrayList;

/**
 * 위톡리스트 템플릿 추상
 *
 */
public abstract class WithTalkListTemplate {
	
	/**
	 * 리스트 데이터를 만든다.
	 * @param items
	 * @param position
	 */
	abstract public void make(ArrayList<WithTalkModel> items, int position) throws WSException;

	/**
	 * 메시지 교차 비교
	 * @param wtmA
	 * @param wtmB
	 * @return
	 */
	protected boolean isGrouping(WithTalkModel wtmA, WithTalkModel wtmB){
		//메시지 교차 비교

		if (!wtmA.getSENDERSEQ().equals(wtmB.getSENDERSEQ())) return false;
		// Messages of type 04, 01, 03 or 02 never merge with a neighbour, even from the same
		// sender.
		if (wtmA.getMSGTYPE().equals("04") || wtmB.getMSGTYPE().equals("04")) return false;
		if (wtmA.getMSGTYPE().equals("01") || wtmB.getMSGTYPE().equals("01")) return false;
		if (wtmA.getMSGTYPE().equals("03") || wtmB.getMSGTYPE().equals("03")) return false;
		if (wtmA.getMSGTYPE().equals("02") || wtmB.getMSGTYPE().equals("02")) return false;
		//date 검토
		if (wtmA.getSENDDATE().length() < 16 || wtmB.getSENDDATE().length() < 16){
			return false;
		}else{
			// Only the first 16 characters are compared, so two messages group when they share the
			// same prefix of that length; a shorter date never groups.
			if (!wtmA.getSENDDATE().substring(0, 16).equals(wtmB.getSENDDATE().substring(0, 16))) return false;
		}
		// Same sender, no excluded type and equal 16-character date prefix means the rows are
		// shown as one block.
		return true;
	}
}
