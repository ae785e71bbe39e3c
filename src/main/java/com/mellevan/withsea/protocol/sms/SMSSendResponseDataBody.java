/*
 * Holds num and date as strings that start empty and match the WSPrtclSmsSendResponse key names.
 */
package com.mellevan.withsea.protocol.sms;

import com.mellevan.withsea.protocol.JsonCsv;

public class SMSSendResponseDataBody {
    @JsonCsv(mType = JsonCsv.MType.value)
    public String num = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String date = "";
}
