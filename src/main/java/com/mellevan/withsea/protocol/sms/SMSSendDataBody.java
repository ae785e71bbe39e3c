/*
 * Holds num, phone, telCode, newPhone and msg as JsonCsv value strings that are named like the
 * WSPrtclSmsSend keys and start empty rather than null.
 */
package com.mellevan.withsea.protocol.sms;

import com.mellevan.withsea.protocol.JsonCsv;

public class SMSSendDataBody {
    @JsonCsv(mType = JsonCsv.MType.value)
    public String num = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String phone = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String telCode = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String newPhone = "";
    @JsonCsv(mType = JsonCsv.MType.value)
    public String msg = "";
}
