/*
 * Lets the user type a server IP as four separate fields and choose whether an IP alert is used.
 * setData fills the fields from the saved "save_ip" status: it splits on dots, puts "0" in every
 * field if there are not exactly four parts, and leaves the fields blank if nothing is saved. The
 * alert checkbox mirrors whether the "ip_alert_check" status is "1". Choosing the confirm menu
 * item joins the fields back with dots, stores both values and finishes. setIpAlert is called with
 * false in onCreate and with true in onDestroy.
 */
package com.mellevan.withsea.more.setting;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class ServerIpActivity extends WSAppCompatActivity {

	private EditText        ip1, ip2, ip3, ip4;
	private CheckBox        alertCheck;
	
	private MenuItem confirmBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			setContentView(R.layout.more_server_ip_activity);
			
			setBackTitle( getString( R.string.title_activity_server_ip ) );
			
			// 뷰설정
			setView();
			
			// 데이터 설정
			setData();
			
			// Runs only after setView and setData, and is paired with setIpAlert(true) in
			// onDestroy.
			setIpAlert(false);
		}catch(Exception e){
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
		
	}

	private void setView() throws WSException 
	{
		try{
			// 체크박스
			alertCheck = (CheckBox) findViewById(R.id.alert_check);	
			
			// ip 기록
			ip1 = (EditText) findViewById(R.id.ip_1);
			ip2 = (EditText) findViewById(R.id.ip_2);
			ip3 = (EditText) findViewById(R.id.ip_3);
			ip4 = (EditText) findViewById(R.id.ip_4);
		}catch( Exception e){
			throw new WSException( e );
		}
	}

	/**
	 * 데이터 설정
	 */
	private void setData() throws WSException
	{
		try{
			// 저장된 아이피
			String ip = WSUtil.getStatus(WSStatusTypeEnum.save_ip);
			
			if(ip.isEmpty() == false){
			
				String[] iparr = ip.split("\\.");
				
				if(iparr.length == 4){
					ip1.setText(iparr[0]);
					ip2.setText(iparr[1]);
					ip3.setText(iparr[2]);
					ip4.setText(iparr[3]);
				}else{
					ip1.setText("0");
					ip2.setText("0");
					ip3.setText("0");
					ip4.setText("0");
				}
			}
			
			// 경고창 사용여부
			String isCheck = WSUtil.getStatus(WSStatusTypeEnum.ip_alert_check);
			
			// Only the exact value "1" checks the box; empty, "0" or anything else leaves it
			// unchecked.
			if(isCheck.isEmpty() == false && isCheck.equals("1")){
				alertCheck.setChecked(true);
			}else{
				alertCheck.setChecked(false);
			}
		}catch( Exception e){
			throw new WSException( e );
		}	
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		try
		{
			getMenuInflater().inflate( R.menu.confirm, menu );
			confirmBtn = menu.findItem(R.id.confirm);
			
		}
		catch( Exception e )
		{
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
		// Returning true makes the inflated confirm menu show.
		return true;
	}
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item){
		
		try{
			if(item.getItemId() == R.id.confirm){
				
				String ip1txt = ip1.getText().toString();
				String ip2txt = ip2.getText().toString();
				String ip3txt = ip3.getText().toString();
				String ip4txt = ip4.getText().toString();
				
				ip1txt = ip1txt.isEmpty() ? "0" : ip1txt;
				ip2txt = ip2txt.isEmpty() ? "0" : ip2txt;
				ip3txt = ip3txt.isEmpty() ? "0" : ip3txt;
				ip4txt = ip4txt.isEmpty() ? "0" : ip4txt;
				
				// 아이피 값
				String ip = ip1txt+"."+ip2txt+"."+ip3txt+"."+ip4txt;
						
				// 아이피 저장
				WSUtil.setStatus( WSStatusTypeEnum.save_ip, ip );
				
				// 알림메세지
				if(alertCheck.isChecked()){
					// The flag is stored as "1" or "0", the same strings setData reads back.
					WSUtil.setStatus(WSStatusTypeEnum.ip_alert_check, "1");
				}else{
					WSUtil.setStatus(WSStatusTypeEnum.ip_alert_check, "0");
				}
				
				finish();
				
			}
			
		}catch(Exception e){
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}
		
		// True is returned for every item, so selections are reported as handled here whether or
		// not they were the confirm item.
		return true;
	 }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Undoes the setIpAlert(false) made in onCreate once this screen is destroyed.
		setIpAlert(true);

	}

}
