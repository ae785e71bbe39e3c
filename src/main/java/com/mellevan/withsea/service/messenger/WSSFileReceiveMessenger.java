/*
 * Declares the callbacks a receive operation reports through: lifecycle and error events, incoming
 * byte chunks, a stored prior size, and a work step that maps WSSData to JSON.
 */
package com.mellevan.withsea.service.messenger;

import com.mellevan.withsea.service.WSSData;

import org.json.JSONObject;

public interface WSSFileReceiveMessenger {
    void onComplete();

    void onNoFileDetected();

    long getPrevFileSize();

    void onReady(Long filesize);

    void onReceive(byte[] receiveBuff);

    void onError();

    void onDisconnected();

    JSONObject work(WSSData data);
}
