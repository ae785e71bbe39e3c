/*
 * Lists received SOS records and lets the user open or hide one. Each time the screen resumes, the
 * adapter is rebuilt from SOSRcvModel.getSosRcvList(), and the scroll position is kept. A tap
 * opens SOSReceptionActivity for that record's sosSeq and senderSeq. A long press asks a yes/no
 * question, and either answer stores a status row for the pair: HIDE for yes, SHOWALARM for no.
 * Yes also marks the record inactive with "N" and reloads the list. A receiver for
 * SMS_SEND_RESPONSE_INTENT is registered, but its onReceive does nothing.
 */
package com.mellevan.withsea.sos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.sos.SOSRcvModel;
import com.mellevan.withsea.model.sos.SOSRcvStatusModel;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

public class SOSReceptionListActivity extends WSAppCompatActivity {

	private ListView sosReceptionList;

	/**
	 * Holds the pair chosen by the latest long press; the dialog buttons read it, so a newer long
	 * press replaces what they act on.
	 */
	private SOSRcvStatusModel sosRevStatusModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.sos_reception_list);

			setBackTitle(getString(R.string.title_activity_soslist));

			setMemberView();
			// Runs after setMemberView, because the listeners attach to sosReceptionList, which is
			// assigned there.
			setEvent();
			registReceiver();

		} catch (Exception ex) {
			WSUtil.saveExceptionInfo(new WSException(ex));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {

			// Reloading on every resume keeps the list current after returning from the detail
			// screen.
			setList();

		} catch (Exception ex) {
			WSUtil.saveExceptionInfo(new WSException(ex));
		}

	}

	private void setMemberView() throws WSException {

		try {

			sosReceptionList = (ListView) findViewById(R.id.sos_rcv_list);

		} catch (Exception ex) {
			throw new WSException(ex);
		}

	}

	private void setEvent() throws WSException {

		try {

			setListEvent();

		} catch (Exception ex) {
			throw new WSException(ex);
		}

	}

	private void setListEvent() throws WSException {

		try {

			sosReceptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					try {

						// setList always installs a SOSReceptionArrayAdapter, so this cast matches
						// the list's adapter.
						ArrayAdapter<?> adapter = (SOSReceptionArrayAdapter) parent.getAdapter();

						SOSRcvModel model = ((SOSRcvModel) adapter.getItem(position));

						Intent itnt = new Intent(SOSReceptionListActivity.this, SOSReceptionActivity.class);
						// These keys must match the extras that SOSReceptionActivity reads in
						// onCreate.
						itnt.putExtra("senderSeq", model.getSENDERSEQ());
						itnt.putExtra("sosSeq", model.getSOSSEQ());

						startActivity(itnt);

					} catch (Exception ex) {
						WSUtil.saveExceptionInfo(new WSException(ex));
					}
				}
			});

			sosReceptionList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						ArrayAdapter<?> adapter = (SOSReceptionArrayAdapter) parent.getAdapter();
						SOSRcvModel model = ((SOSRcvModel) adapter.getItem(position));
						// A fresh status model for each long press; its status is set only when a
						// dialog button is chosen.
						sosRevStatusModel = new SOSRcvStatusModel();
						sosRevStatusModel.setSENDERSEQ(model.getSENDERSEQ());
						sosRevStatusModel.setSOSSEQ(model.getSOSSEQ());

						AlertDialog.Builder alert = new AlertDialog.Builder(SOSReceptionListActivity.this,
								R.style.AlertDialogStyle);
						LayoutInflater inflater = (LayoutInflater) getApplicationContext()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View v = inflater.inflate(R.layout.alert_view, null);
						TextView alert_title = (TextView) v.findViewById(R.id.alertTitle);
						TextView alert_content = (TextView) v.findViewById(R.id.alertContent);
						alert_title.setText(R.string.msg_sos_status_title);
						alert_content.setText(R.string.msg_sos_status_content);
						alert.setView(v);

						alert.setPositiveButton(
								getApplicationContext().getResources().getString(R.string.label_yes),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											sosRevStatusModel
													.setSTATUS(SOSRcvStatusModel.SOSRcvStatus.HIDE);
											// The first choice for a pair inserts a row; later
											// choices update that row's status instead of
											// inserting another one.
											if (!SOSRcvStatusModel.isExist(sosRevStatusModel)) {
												SOSRcvStatusModel.insert(sosRevStatusModel);
											} else {
												SOSRcvStatusModel.updateSosStatus(sosRevStatusModel.getSOSSEQ(),
														sosRevStatusModel.getSENDERSEQ(),
														sosRevStatusModel.getSTATUS());
											}
											// Only the yes branch clears the active flag and
											// rebuilds the list; the no branch changes only the
											// stored status.
											SOSRcvModel.updateSosActive(
													sosRevStatusModel.getSOSSEQ(),
													sosRevStatusModel.getSENDERSEQ(),
													"N");
											setList();  //목록 동적 업데이트
										} catch (Exception ex) {
											WSUtil.saveExceptionInfo(new WSException(ex));
										}
									}
								});

						alert.setNegativeButton(getApplicationContext().getResources().getString(R.string.label_no),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											sosRevStatusModel
													.setSTATUS(SOSRcvStatusModel.SOSRcvStatus.SHOWALARM);
											if (!SOSRcvStatusModel.isExist(sosRevStatusModel)) {
												SOSRcvStatusModel.insert(sosRevStatusModel);
											} else {
												SOSRcvStatusModel.updateSosStatus(sosRevStatusModel.getSOSSEQ(),
														sosRevStatusModel.getSENDERSEQ(),
														sosRevStatusModel.getSTATUS());
											}
										} catch (Exception ex) {
											WSUtil.saveExceptionInfo(new WSException(ex));
										}
									}
								});
						AlertDialog dialog = alert.show();
						AlertDialogCustomUtil.alertDialogButtonCustom(dialog);
					} catch (Exception ex) {
						WSUtil.saveExceptionInfo(new WSException(ex));
					}
					// Returning true consumes the long press, so the item click listener does not
					// also open the detail screen.
					return true;
				}
			});

		} catch (Exception ex) {
			throw new WSException(ex);
		}

	}

	private void setList() throws WSException {

		try {

			ArrayAdapter<?> adapter = new SOSReceptionArrayAdapter(getApplicationContext(),
					SOSRcvModel.getSosRcvList());

			/*
			 * 현재 포지션 위치 조회 API 사용 편 list refresh
			 */
			int top = sosReceptionList.getFirstVisiblePosition();

			sosReceptionList.setAdapter(adapter);

			adapter.notifyDataSetChanged();

			/*
			 * 위치 재설정
			 */
			sosReceptionList.setSelection(top);

		} catch (Exception ex) {
			throw new WSException(ex);
		}

	}

	/**
	 * SMS_SEND_RESPONSE_INTENT Reciver
	 */
	private BroadcastReceiver SosReceptionReceiver = new BroadcastReceiver() {

		// The receiver is registered below but takes no action when a broadcast arrives.
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Intent Regist
	 */
	private void registReceiver() throws WSException {

		try {

			registWSReceiver(SosReceptionReceiver, new IntentFilter("com.mellevan.SMS_SEND_RESPONSE_INTENT"));

		} catch (Exception ex) {
			throw new WSException(ex);
		}

	}

}
