/*
 * Handles a certification result message for a counselor keyed by partnerSeq and mgtSeq. A stored
 * status of "3" moves to "8". That case also turns the isCounselorYN flag on and sets the
 * counselor's friend entry to status "1". A stored status of "4" only moves to "9". A local
 * broadcast follows in every case, and any exception is rethrown as WSException.
 */
package com.mellevan.withsea.service.broadcast.partner;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.partner.CounselorModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

public class WSSCounselorCertificationResultResponseBroadCast {

    private Context ctx = null;
    private JSONObject jobj = null ;

    public WSSCounselorCertificationResultResponseBroadCast(Context _ctx , JSONObject _jobj)
    {
        ctx = _ctx;
        jobj = _jobj;
    }

    public void doProcess() throws WSException
    {
        try
        {
            String partnerSeq = JSONUtil.getBodyValue(jobj,"partnerSeq");
            String mgtSeq = JSONUtil.getBodyValue(jobj,"mgtSeq");

            CounselorModel cm = CounselorModel.getModelByKey(partnerSeq , mgtSeq);

                if(cm.getSTATUS().equals("3")) {
                    CounselorModel.updateStatus(partnerSeq,mgtSeq, "8");
                    // The flag is written only when it does not already read "Y".
                    if(!WSUtil.getStatus(WSStatusTypeEnum.isCounselorYN).equals("Y"))
                        WSUtil.setStatus(WSStatusTypeEnum.isCounselorYN,"Y");

                    // PERSONALSEQ comes from the model loaded before the status update.
                    FriendModel.changeStatus(cm.getPERSONALSEQ() , "1");
                }
                else if(cm.getSTATUS().equals("4")) CounselorModel.updateStatus(partnerSeq,mgtSeq, "9");

            doBroadCast(partnerSeq,mgtSeq);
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
