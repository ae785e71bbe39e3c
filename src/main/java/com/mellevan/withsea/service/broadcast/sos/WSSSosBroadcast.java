/*
 * Processes an incoming SOS message. It stores a receive-status row and the SOS record in local
 * models, decides whether to alert the user, acknowledges receipt through a worker and broadcasts
 * a general SOS-received event. The status row is inserted with SHOWALARM only when none exists
 * for the sosSeq/senderSeq pair, and it moves to FINISH when the message carries activeYN "N".
 * Alert handling runs only when SOSRcvModel.isExist finds no matching record, while the
 * acknowledgement and broadcast happen on every call.
 */
package com.mellevan.withsea.service.broadcast.sos;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.sos.SOSRcvModel;
import com.mellevan.withsea.model.sos.SOSRcvStatusModel;
import com.mellevan.withsea.model.sos.SOSRcvStatusModel.SOSRcvStatus;
import com.mellevan.withsea.protocol.sos.SosReceiveData;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.sos.SosCallActivity;
import com.mellevan.withsea.sos.serviceworker.SosRcvResponseWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class WSSSosBroadcast {
	private SosReceiveData md;
	private WSService service;
	
	public WSSSosBroadcast(SosReceiveData md, WSService service) {
		this.md = md;
		this.service = service;
	}
	
	public void doProcess() throws WSException {
		try {
			String senderSeq = md.body.senderSeq;
			String sosSeq = md.body.sosSeq;
			String recSeq = md.body.recSeq;
			String senderName = md.body.senderName;
			String sendDate = md.body.sendDate;
			String sendPlace = md.body.sendPlace;
			// The receive time is taken from the local clock at processing time, not from the
			// message.
			String receiveDate = WSUtil.getCurrentTimeStr();
			String latitude = md.body.latitude;
			String longitude = md.body.longitude;
			String msgBody = md.body.msgBody;
			String activeYN = md.body.activeYN;
			
			SOSRcvStatusModel statusModel = new SOSRcvStatusModel();
			statusModel.setSOSSEQ(sosSeq);
			statusModel.setSENDERSEQ(senderSeq);
			statusModel.setSTATUS(SOSRcvStatus.SHOWALARM);
			
			if (SOSRcvStatusModel.isExist(statusModel) == false) {
				SOSRcvStatusModel.insert(statusModel);
			}
			
			if ("N".equals(activeYN)) {
				SOSRcvStatusModel.updateSosStatus(sosSeq, senderSeq, SOSRcvStatus.FINISH);
			}
			
	        // Reloaded after the possible FINISH update so the alarm check below sees the stored
	        // status rather than the SHOWALARM value set on the new object.
	        statusModel = SOSRcvStatusModel.getSosRcvStatusModel(sosSeq, senderSeq);
			
			SOSRcvModel model = new SOSRcvModel();
			model.setSENDERSEQ(senderSeq);
			model.setSOSSEQ(sosSeq);
			model.setRECSEQ(recSeq);
			model.setSENDERNAME(senderName);
			model.setSENDDATE(sendDate);
			model.setSENDPLACE(sendPlace);
			model.setRECEIVEDATE(receiveDate);
			model.setLATITUDE(latitude);
			model.setLONGITUDE(longitude);
			model.setMSGBODY(msgBody);
			model.setACTIVEYN(activeYN);

			
			if (SOSRcvModel.isExist(model) == false) {
				SOSRcvModel.insert(model);
				String sosGpsSeq = WSUtil.getStatus(WSStatusTypeEnum.SosGpsSeq);
				
				// Example: activeYN "Y" with a stored SHOWALARM status raises an alert. With
				// activeYN "N" the status was just set to FINISH, so control falls to the else
				// branch, which stores the inactive flag. A null activeYN throws here and is
				// wrapped below.
				if (model.getACTIVEYN().equals("Y") && statusModel.getSTATUS() == SOSRcvStatus.SHOWALARM) {
					//SosGPSSeq가 같으면 SosCallActivity를 띄우지 않고 GPS 갱신 브로드캐스트만 보낸다.
					if (sosGpsSeq != null && sosGpsSeq.equals(sosSeq)) {
						Intent intent = new Intent("com.mellevan.SOS_RECEPTION_GPS_INTENT");
						LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(intent);
					} 
					else {
						// NEW_TASK is needed because the activity is started from the application
						// context rather than from an activity. CLEAR_TOP removes activities above
						// an existing SosCallActivity.
						Intent targetIntent = new Intent(WithSeaApp.getContext(), SosCallActivity.class);
						targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						targetIntent.putExtra("sosSeq", sosSeq);
						targetIntent.putExtra("recSeq", recSeq);
						targetIntent.putExtra("senderSeq", senderSeq); 
						
						WithSeaApp.getContext().startActivity(targetIntent);
					}
				} else {
					SOSRcvModel.updateSosActive(model.getSOSSEQ(), model.getSENDERSEQ(), model.getACTIVEYN());
				}
			}
			
			// The acknowledgement is sent even when the SOS record already existed.
			SosRcvResponseWorker worker = new SosRcvResponseWorker(sosSeq, recSeq, senderSeq);
			worker.doWork(this.service);
			
			Intent intent = new Intent("com.mellevan.SOS_RECEIVE_INTENT");
			LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(intent);
			
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

}
