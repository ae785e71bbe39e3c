/*
 * Imports a JSON array of counselor records. Each entry becomes a CounselorModel with status "8"
 * and is stored. After the loop, the isCounselorYN flag is recomputed from the stored data. A null
 * array or a failure outside the per-entry block is rethrown as WSException.
 */
package com.mellevan.withsea.service.broadcast.partner;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.partner.CounselorModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSSOldCounselorInfoBroadCast {
    private JSONArray jarr = null ;

    public WSSOldCounselorInfoBroadCast(JSONArray _jarr)
    {
        jarr = _jarr;
    }

    public void doProcess() throws WSException
    {
        try
        {
            for(int i = 0 ; i < jarr.length(); i++)
            {
                CounselorModel cm = new CounselorModel();

                // This try covers one entry at a time. A missing key makes getString throw
                // JSONException; that error, a non-object element, or a failed store skips only
                // that entry, and the loop continues.
                try{
                    JSONObject obj = (JSONObject)jarr.get(i);
                    cm.setCOUNSELORACCOUNTSEQ(obj.getString("counselorAccountSeq"));
                    cm.setCOUNSELORID(obj.getString("counselorId"));
                    cm.setCOUNSELORNAME(obj.getString("counselorName"));
                    cm.setMGTSEQ(obj.getString("mgtSeq"));
                    cm.setPARTNERNAME(obj.getString("partnerName"));
                    cm.setPARTNERSEQ(obj.getString("partnerSeq"));
                    cm.setPERSONALSEQ(obj.getString("personalSeq"));
                    // The record's pictureKey is stored as the model's PHOTO.
                    cm.setPHOTO(obj.getString("pictureKey"));
                    cm.setSENDDATE(obj.getString("sendDate"));
                    // Every imported entry gets status "8", the same value the result handler
                    // assigns to a status-"3" counselor.
                    cm.setSTATUS("8");

                    CounselorModel.CreateCounselorCertification(cm);
                }
                catch(Exception ae){}
            }

            // The flag is set both ways, so an empty array, or one where every entry fails, can
            // set it to "N".
            if(CounselorModel.isCounselor()){
                WSUtil.setStatus(WSStatusTypeEnum.isCounselorYN,"Y");
            }else{
                WSUtil.setStatus(WSStatusTypeEnum.isCounselorYN,"N");
            }
        }
        catch(Exception e)
        {
            throw new WSException(e);
        }
    }

}
