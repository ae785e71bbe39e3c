/*
 * Fills a friend row's two TextViews: the profile message, hidden when empty, and the last place
 * with its date in parentheses when one is present. Any exception is rethrown wrapped in
 * WSException.
 */
package com.mellevan.withsea.friend;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.util.WSUtil;

public class FriendLocationHelper {
	
	/**
	 * 친구 위치와 상태 메시지를 보여준다.
	 * @param ctx
	 * @param item
	 * @param rdate
	 * @param rowMsg
	 * @throws WSException
	 */
	public static void makeLocationViewWithMsg(Context ctx,
			FriendModel item, TextView rdate, TextView rowMsg) throws WSException{
		try{
			// A null profile message throws here and is wrapped below.
			if(item.getPROFILEMESSAGE().isEmpty()){ 
				rowMsg.setVisibility(View.GONE);
			}else{
				rowMsg.setVisibility(View.VISIBLE);
				rowMsg.setText(item.getPROFILEMESSAGE());
			}
			
			StringBuffer rdate_buf = new StringBuffer();
			
			String lpdate=item.getLASTPLACEDATE();
			String lp =item.getLASTPLACE();
			
			// The literal text "null" counts as missing, just like null or empty.
			if(lp==null||lp.isEmpty()||lp.equals("null")){
				rdate.setText("");
			}else{
				// Every "MPS" in the place text is shown as "Premium".
				lp=lp.replace("MPS", "Premium");
				rdate_buf.append(lp);
				
				if(lpdate==null||lpdate.isEmpty()||lpdate.equals("null")){
					// 날짜가 없으면 장소만 표시
				}else{
					// 장소 뒤에 날짜 나타내기
					rdate_buf.append("(");
					// Produces place(date), e.g. "Busan(" + the formatted date + ")".
					rdate_buf.append(WSUtil.getSystemDateStr(lpdate));
					rdate_buf.append(")");
				}
				
				rdate.setText(rdate_buf.toString());
			}
		}catch(Exception e){
			throw new WSException(e);
		}
	}
}
