/*
 * Declares the callbacks a send operation reports through: completion, error and disconnect events
 * with messages, cancel state, a file-info map setter, and a WSSData-to-JSON work step.
 */
package com.mellevan.withsea.service.messenger;

import com.mellevan.withsea.service.WSSData;

import java.util.HashMap;

import org.json.JSONObject;

public interface WSSFileSendMessenger {

    void onComplete();
    void cancel();
    boolean isCancelled();
    void onError(String errorMsg);
    void onDisconnected(String errorMsg);
    JSONObject work(WSSData data);
    void setFileInfo(HashMap<String, String> fileInfo);

}
