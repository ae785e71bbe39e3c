/*
 * Declares a single work step that turns WSSData into a JSONObject.
 */
package com.mellevan.withsea.service.messenger;

import com.mellevan.withsea.service.WSSData;

import org.json.JSONObject;

public interface WSSMessenger {

    JSONObject work(WSSData data);

}
