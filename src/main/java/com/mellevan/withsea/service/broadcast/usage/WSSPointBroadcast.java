/*
 * Saves the point value and its date from a JSON body as a new PointModel record, then sends a
 * local refresh broadcast with no extras.
 */
package com.mellevan.withsea.service.broadcast.usage;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.member.PointModel;
import com.mellevan.withsea.util.JSONUtil;

import org.json.JSONObject;

public class WSSPointBroadcast {
    private JSONObject jobj;

    public WSSPointBroadcast(JSONObject jobj) throws WSException {
        this.jobj = jobj;
    }

    public void doProcess() throws WSException {
        try {
            //포인트 및 포인트 갱신 시간 DB 추가
            String point  = JSONUtil.getBodyValue(jobj, "point");
            String pointDate = JSONUtil.getBodyValue(jobj, "pointDate");

            PointModel pm = new PointModel();
            pm.setCHECKDATE(pointDate);
            pm.setPOINT(point);
            // The record is written before the broadcast, and if the write fails the exception is
            // wrapped below and no broadcast is sent.
            PointModel.CreatePoint(pm);

            Intent itnt = new Intent("com.mellevan.POINT_INFO_REFRESH_INTENT");
            LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
        }catch(Exception e){
            throw new WSException(e);
        }
    }
}
