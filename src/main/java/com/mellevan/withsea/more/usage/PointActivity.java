/*
 * Shows the member's latest point total in a label filled from the locally stored last point
 * record, and asks for fresh point info by handing a UserPointWorker to the shared connection.
 * onCreate lays out the view, keeps the label template, fills it once from stored data, wires the
 * detail button, registers a receiver for the point refresh broadcast, and then sends the request.
 * Each refresh broadcast refills the label from the stored record again. The detail button opens
 * the point history screen only when the stored place status is "SHORE"; otherwise it shows an
 * alert.
 */
package com.mellevan.withsea.more.usage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.member.PointModel;
import com.mellevan.withsea.more.usage.serviceworker.UserPointWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.apache.commons.lang3.StringUtils;

public class PointActivity extends WSAppCompatActivity{
	private TextView pointText;
	private Button detailBtn;
	/** The label's text as laid out ("# P"), which each fill starts from. */
	private String pointLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: setView must come before setData, which reads pointText and
		// pointLabel. The receiver is registered before the request, so a refresh broadcast that
		// follows the request finds it in place. Any setup failure is saved here rather than
		// thrown, leaving the screen as far as it got.
		try{	
			setContentView(R.layout.more_pointstat_activity);
			setBackTitle(getString(R.string.title_activity_pointstat));
			setView();
			setData();
			setEvent();
			registReceiver();
			requestPointInfo();
		}catch(Exception e){
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	
	private void setView()throws WSException{
		pointText = (TextView) findViewById(R.id.point_text);
		// Read once, before any fill, because setText replaces the "#" placeholder and later
		// refreshes would no longer find it.
		pointLabel = pointText.getText().toString();
		detailBtn = (Button) findViewById(R.id.detail_btn);
	}
	
	private void setData() throws WSException{
		try{
		    PointModel pm = PointModel.getLastPoint();

		    // With no stored point record, the label keeps its layout text unchanged.
		    if(pm == null){
		        return;
		    }

			String point = pm.getPOINT();
			
			// Every "#" in the label's original text is replaced with the point, so each refresh
			// shows the newest point.
			pointText.setText(StringUtils.replace(pointLabel, "#", point));
			
		}catch(Exception e){
			throw new WSException(e);
		}
	}
	
	private void setEvent() throws WSException{
		try{
			setDetailBtnEvent();

		}catch(Exception e){
			throw new WSException(e);
		}
	}
	
	private void requestPointInfo() throws WSException{
		try{
			
			UserPointWorker worker = new UserPointWorker();
			mConnection.work(worker);
			
		}catch(Exception e){
			throw new WSException(e);
		}
	}
	
	private void setDetailBtnEvent() throws WSException{
		try{
			detailBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) { 
					try{
						String place = WSUtil.getStatus(WSStatusTypeEnum.place);
						// Only the exact value "SHORE" opens the detail screen; any other place
						// value shows the alert instead.
						if(place.equals("SHORE")){
							Intent itnt = new Intent( getApplicationContext(), PointDetailActivity.class );
							startActivity(itnt);
						}else{
							WSAlert.show(PointActivity.this, getString(R.string.msg_point_alert));
						}
					}catch(Exception e){
						WSUtil.saveExceptionInfo(new  WSException(e));
					}
				}
			});
		}catch(Exception e){
			throw new WSException(e);
		}
	}
	
	private void registReceiver() throws WSException{
		try{
			// Only broadcasts with this exact action string reach PointReceiver and trigger a
			// refill of the label.
			registWSReceiver(PointReceiver,new IntentFilter("com.mellevan.POINT_INFO_REFRESH_INTENT"));	
		}catch(Exception e){
			throw new WSException(e);
		}
	}
	
	/**
	 * Reruns setData on each refresh broadcast; a failure is saved instead of escaping onReceive.
	 */
	private BroadcastReceiver PointReceiver = new BroadcastReceiver() {
	    @Override
		public void onReceive(Context context, Intent intent) {
			try{
				setData();

			 }catch(Exception e){
				WSUtil.saveExceptionInfo(e);
			 }
		}
	};


}
