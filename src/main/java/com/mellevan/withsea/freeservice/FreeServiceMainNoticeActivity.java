/*
 * Shows a one-time notice whose HTML title comes from the free-service model, in Korean or English
 * according to the member's language. onCreate binds the views, then loads the data, then wires
 * the clicks. That order is needed because setData and setEvent use the fields that setView fills.
 * Each way out (the detail button, a tap on the background, or Back) sets freeServiceShowYN to "N"
 * before closing. Only the detail button goes on to the premium guide screen.
 */
package com.mellevan.withsea.freeservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.freeservice.FreeServiceModel;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.more.billing.PremiumGuideActivity;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

/**
 * 무료용 프리미엄 서비스 가입 공지 Activity Class
 */
@PremiumChangeCant
public class FreeServiceMainNoticeActivity extends Activity{
	private LinearLayout detailBtn;
	private WebView title;
	private RelativeLayout backgroundLayout;

	/**
	 * constructor
	 */
	public FreeServiceMainNoticeActivity(){}

	/**
	 * Activity 최초 생성시
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure in the three setup steps is logged, not rethrown, so the screen can still
		// open with an empty title or with buttons that have no listeners.
		try{
			// Must run before setContentView; Android throws if a window feature is requested
			// after the content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.freeservice_main_notice_activity);

			/* call method*/
			setView();
			setData();
			setEvent();

		}catch(Exception ex){
			WSUtil.saveExceptionInfo(ex);
		}

	}

	/**
	 * 기존 view 정의된 소스에 인스턴스 매핑
	 * @throws WSException
	 */
	private void setView() throws WSException{
		try{
			title = (WebView)findViewById(R.id.title);
			detailBtn = (LinearLayout)findViewById(R.id.detail_btn);
			backgroundLayout = (RelativeLayout)findViewById(R.id.background_layout);
		}catch(Exception ex){
			throw new WSException(ex);
		}
	}
	/**
	 *DB에서 데이터를 가져와 셋팅
	 * @throws WSException
	 */
	private void setData() throws WSException{
		try{
			FreeServiceModel fsm = FreeServiceModel.getFreeServiceModel();

			// Reads the language from the member record for the current account sequence. A
			// missing record or language throws here and is wrapped by the catch.
			String lang = MemberModel.getMemberInfoBySeq(WSUtil.getStatus(WSStatusTypeEnum.accountSeq)).getLANGUAGE();

			String titleStr;
			// Only "KO", in any letter case, picks the Korean title: "ko" or "Ko" gives TITLE,
			// while "EN" or any other value gives TITLEENG.
			if (lang.toUpperCase().equals("KO"))
				titleStr=fsm.getTITLE();
			else
				titleStr=fsm.getTITLEENG();
			// Loads the title as an HTML string rather than a URL, with empty base and history
			// URLs and UTF-8 encoding.
			title.loadDataWithBaseURL("", titleStr, "text/html", "UTF-8", "");

		}catch(Exception ex){
			throw new WSException(ex);
		}
	}

	/**
	 * 각 컨트롤에 필요한 이벤트를 등록
	 * @throws WSException
	 */
	private void setEvent() throws WSException{
		try{
			detailBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// 공지를 접하였으므로 더이상 안뜨게 데이터 조절
					WSUtil.setStatus(WSStatusTypeEnum.freeServiceShowYN, "N");

					Intent itnt = new Intent(FreeServiceMainNoticeActivity.this, PremiumGuideActivity.class);
					startActivity(itnt);
					finish();
					// Passing 0 for both animations turns off the transition when this screen
					// closes and the guide opens.
					overridePendingTransition(0, 0);
				}
			});

			backgroundLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// 공지를 접하였으므로 더이상 안뜨게 데이터 조절
					WSUtil.setStatus(WSStatusTypeEnum.freeServiceShowYN, "N");

					// Unlike the other two exits, this one keeps the default closing animation.
					finish();
				}
			});

		}catch(Exception ex){
			throw new WSException(ex);
		}
	}

	/**
	 * Back버튼 이벤트
	 */
	@Override
	public void onBackPressed(){
		// Back is handled the same way as a background tap, so pressing Back also stops the notice
		// from showing again.
		try{
			// 공지를 접하였으므로 더이상 안뜨게 데이터 조절
			WSUtil.setStatus(WSStatusTypeEnum.freeServiceShowYN, "N");

			finish();
			overridePendingTransition(0, 0);
		}catch(Exception ex){
			WSUtil.saveExceptionInfo(ex);
		}
	}

}
