/*
 * Shows one of the open, WiPop or call-center guides in a ViewPager, chosen by the "GuideType"
 * intent extra. It adds a dot indicator and buttons that close the guide or stop it from showing
 * again. onCreate first sets gType and readCount, then runs setView, setButton, setEvent and
 * matchAdapter; the first two depend on gType. The button handlers store per-guide status values
 * through WSUtil: a last-shown date and a use count for the period button, or a "Y" flag for the
 * never-show buttons. The button bar is shown only on the last page.
 */
package com.mellevan.withsea.guide;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.type.guide.GuideType;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GuideActivity extends Activity {
	private GuidePagingView gv;
	private ViewPager vPager;	
	private PagerAdapter adapter = null;
	private ImageView periodBtn;
	private ImageView closeBtn;
	private ImageView topCloseBtn;
	private ImageView notViewBtn;
	private GuideType gType;
	/**
	 * Number of period-button uses allowed before setButton swaps it for the never-show button; 1
	 * for WiPop, 4 for the others.
	 */
	private int readCount = 4;
	
	
	@Override
	protected void attachBaseContext(Context base) {
		// 언어 적용
		super.attachBaseContext(WSUtil.setLanguage(base));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.guide_activity);
			// If the extras are missing, or GuideType is absent or not an enum name, the exception
			// is logged and the rest of setup is skipped.
			String gTypeStr = getIntent().getExtras().getString("GuideType");
			String isGuideBtn;
			// A missing IsGuideBtn counts as "N", the mode where setButton offers the period or
			// never-show button.
			if (getIntent().getExtras().getString("IsGuideBtn") == null){
				isGuideBtn = "N";
			}else{
				isGuideBtn = getIntent().getExtras().getString("IsGuideBtn");
			}

			gType = GuideType.valueOf(gTypeStr);
			if (gType == GuideType.WIPOPGUIDE){
				readCount = 1;
			}else{
				readCount = 4;
			}
			setView();
			setButton(isGuideBtn);
			setEvent();	
			matchAdapter(gType);
		}catch (Exception e){
			WSUtil.saveExceptionInfo(new WSException(e));
		}

	}
	
	
	/**
	 * Alerts when the broadcast version is not the latest, then unregisters itself, so it reacts
	 * at most once.
	 */
	private BroadcastReceiver VersionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				/** check version status **/
				String version = intent.getStringExtra("version");
				if (!WSUtil.isLatestVersion(version)) {
					// The "#version" placeholder in the message is replaced with the received
					// version string.
					WSAlert.show(GuideActivity.this, getString(R.string.msg_version_update).replace("#version", version));	
				}
				
				/** remove receiver **/
				removeReceiver(VersionReceiver);
			} catch(Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			} 
		}
	};
	
	
	/**
	 * remove receiver
	 * @param receiver
	 * @throws WSException
	 */
	protected void removeReceiver(BroadcastReceiver receiver) throws WSException {
		try {
			/** stop local receiver **/
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(GuideActivity.this);
			lbm.unregisterReceiver(receiver);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	
	/**
	 * 가이드 형식별 adapter 연결
	 * @param gType
	 */
	private void matchAdapter(GuideType gType) {	
		try {
			// A type with no case here leaves adapter null; getCount below then throws, and the
			// exception is logged.
			switch (gType){
				case OPENGUIDE :
					adapter = new OpenGuideAdapter();
					break;
				case WIPOPGUIDE :
					adapter = new WipopGuideAdapter(this);
					break;
				case CALLCENTERGUIDE :
					adapter = new CallCenterGuideAdapter();
					break;
			}
			
			vPager.setAdapter(adapter);
			// The indicator draws one dot per adapter page, e.g. five for the open guide.
			gv.setTotalPage(adapter.getCount());
		}catch (Exception e){
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setView(){
		try {
			gv = (GuidePagingView)findViewById(R.id.paging);
			vPager = (ViewPager)findViewById(R.id.pager);
			topCloseBtn = (ImageView)findViewById(R.id.topCloseBtn);
			periodBtn = (ImageView)findViewById(R.id.periodBtn);
			closeBtn = (ImageView)findViewById(R.id.closeBtn);
			notViewBtn = (ImageView)findViewById(R.id.notViewBtn);

			// Languages other than KO and CN keep the button images from the layout.
			if (WSUtil.getSystemLanguage().equals("KO")){
				periodBtn.setImageResource(R.drawable.guide_button_1);
				closeBtn.setImageResource(R.drawable.guide_button_2);
				notViewBtn.setImageResource(R.drawable.guide_button_3);
			}else if(WSUtil.getSystemLanguage().equals("CN")) {
				periodBtn.setImageResource(R.drawable.guide_button_1_chn);
				closeBtn.setImageResource(R.drawable.guide_button_2_chn);
				notViewBtn.setImageResource(R.drawable.guide_button_3_chn);
			}
			
			// For WiPop the dot indicator is hidden and the top close button is shown instead.
			if (gType == GuideType.WIPOPGUIDE) {
				gv.setVisibility(View.GONE);
				topCloseBtn.setVisibility(View.VISIBLE);
			}  
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}  
	}
	
	private void setEvent(){
		try {
			vPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Moves the highlighted dot and redraws it. The button bar then shows only on
					// the last page, e.g. index 4 of the open guide's 5.
					gv.setPageIndex(position);
					gv.invalidate();
					
					if(position == (adapter.getCount() - 1)) {
						setPagingView(View.VISIBLE);
					} else {
						setPagingView(View.GONE);
					}
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			periodBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.KOREA);
					WSStatusTypeEnum timeKey = null;
					WSStatusTypeEnum countKey = null;
					int guideCount = 0;
					
					// Picks the status keys of the current guide; the handler then stores today's
					// date and raises that guide's use count.
					if(gType.equals(GuideType.OPENGUIDE)){
						timeKey = WSStatusTypeEnum.openguidelast;
						countKey = WSStatusTypeEnum.openguidecount;
					}else if(gType.equals(GuideType.WIPOPGUIDE)){
						timeKey = WSStatusTypeEnum.wipopguidelast;
						countKey = WSStatusTypeEnum.wipopguidecount;
					}else if(gType.equals(GuideType.CALLCENTERGUIDE)){
						timeKey = WSStatusTypeEnum.callcenterguidelast;
						countKey = WSStatusTypeEnum.callcenterguidecount;
					}
					// 일자 설정
					WSUtil.setStatus(timeKey, sdf.format(new Date()));
					// 카운트 설정
					if(WSUtil.getStatus(countKey).isEmpty()){
						guideCount = 0;
					}else {
						guideCount = Integer.parseInt(WSUtil.getStatus(countKey));
					}
					// An empty count counts as 0, so the first press stores "1"; a stored "3"
					// becomes "4".
					WSUtil.setStatus(countKey, String.valueOf(guideCount+1));
					
					finish();
				}
			});
			
			closeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			topCloseBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This button is visible only for WiPop, so it sets only WiPop's never-show
					// flag.
					WSUtil.setStatus(WSStatusTypeEnum.wipopguideYN, "Y");
					finish();
				}
			});

			notViewBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks only the current guide as never to be shown again, then closes.
					switch (gType){
						case OPENGUIDE :
							WSUtil.setStatus(WSStatusTypeEnum.openguideYN, "Y");
							break;
						case WIPOPGUIDE :
							WSUtil.setStatus(WSStatusTypeEnum.wipopguideYN, "Y");
							break;
						case CALLCENTERGUIDE :
							WSUtil.setStatus(WSStatusTypeEnum.callcenterguideYN, "Y");
							break;
					}

					finish();
				}
			});

		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		} 
	}
	private void setButton(String isGuideBtn) {
		try {
			// Compares the stored use count with readCount. For the open guide, 3 < 4 shows the
			// period button; at 4 the never-show button is shown instead.
			if (isGuideBtn.equals("N")){
				int guideCount = 0;

				switch (gType){
					case OPENGUIDE :
						guideCount = WSUtil.getStatus(WSStatusTypeEnum.openguidecount).isEmpty() ? 0 : Integer.parseInt(WSUtil.getStatus(WSStatusTypeEnum.openguidecount));
						break;
					case WIPOPGUIDE :
						guideCount = WSUtil.getStatus(WSStatusTypeEnum.wipopguidecount).isEmpty() ? 0 : Integer.parseInt(WSUtil.getStatus(WSStatusTypeEnum.wipopguidecount));
						break;
					case CALLCENTERGUIDE :
						guideCount = WSUtil.getStatus(WSStatusTypeEnum.callcenterguidecount).isEmpty() ? 0 : Integer.parseInt(WSUtil.getStatus(WSStatusTypeEnum.callcenterguidecount));
						break;
				}
				if (guideCount < readCount){
					periodBtn.setVisibility(View.VISIBLE);
					notViewBtn.setVisibility(View.GONE);
				}else {
					periodBtn.setVisibility(View.GONE);
					notViewBtn.setVisibility(View.VISIBLE);
				}
			}else{
				// Any value other than "N" hides both buttons, leaving only the close button.
				periodBtn.setVisibility(View.GONE);
				notViewBtn.setVisibility(View.GONE);
			}
		}catch (Exception e){
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}



	public void setPagingView(int isView) {
		// Shows or hides the whole bottom button bar at once.
		findViewById(R.id.btnLayout).setVisibility(isView);
	}

}
