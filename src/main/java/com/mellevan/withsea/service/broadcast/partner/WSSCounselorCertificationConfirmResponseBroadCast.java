/*
 * Handles a confirmation reply for a counselor certification. It reads partnerSeq, mgtSeq and
 * confirmYN from the message body and changes the stored counselor status. It then sends a local
 * broadcast so listeners can refresh, and finally runs the certification worker with the service
 * it holds. Any exception on this path is rethrown as WSException.
 */
package com.mellevan.withsea.service.broadcast.partner;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.counselor.serviceworker.CounselorCertificationIngWorker;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.partner.CounselorModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONObject;

public class WSSCounselorCertificationConfirmResponseBroadCast {

    private Context ctx = null;
    private JSONObject jobj = null ;
    private WSService service = null;

    public WSSCounselorCertificationConfirmResponseBroadCast(Context _ctx , JSONObject _jobj, WSService _service)
    {
        ctx = _ctx;
        jobj = _jobj;
        service = _service;
    }

    public void doProcess() throws WSException
    {
        try
        {
            String partnerSeq = JSONUtil.getBodyValue(jobj,"partnerSeq");
            String mgtSeq = JSONUtil.getBodyValue(jobj,"mgtSeq");
            String result = JSONUtil.getBodyValue(jobj,"confirmYN");

            // The model is loaded before any update, so the status checks below see the value
            // stored before this message.
            CounselorModel cm = CounselorModel.getModelByKey(partnerSeq , mgtSeq);

            // Only an exact "N" takes the reject path. Any other value goes to the else branch.
            if (result.equals("N")) CounselorModel.updateStatus(partnerSeq,mgtSeq, "5");
            else{
                // Status "3" becomes "8" and "4" becomes "9". Any other stored status is left
                // unchanged.
                if(cm.getSTATUS().equals("3")) CounselorModel.updateStatus(partnerSeq,mgtSeq, "8");
                else if(cm.getSTATUS().equals("4")) CounselorModel.updateStatus(partnerSeq,mgtSeq, "9");
            }

            // The broadcast is sent after the status write, so receivers that read the model see
            // the new status.
            doBroadCast(partnerSeq,mgtSeq);

            // The worker is called directly at the end of this method, after listeners have been
            // notified.
            new CounselorCertificationIngWorker().doWork(service);
        }
        catch(Exception e)
        {
            throw new WSException(e);
        }
    }

    private void doBroadCast(String partnerSeq , String mgtSeq) throws WSException
    {
        try
        {
            // This action string is also used by the result response handler, so a single receiver
            // covers both messages.
            Intent itnt = new Intent("com.mellevan.COUNSELOR_RESULT_RECEIVE_INTENT");
            itnt.putExtra("partnerSeq", partnerSeq);
            itnt.putExtra("mgtSeq", mgtSeq);
            LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
        }
        catch(Exception e)
        {
            throw new WSException(e);
        }
    }

}
