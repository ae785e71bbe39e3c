/*
 * Decides whether an incoming work item is handled in sailing mode by checking it against fixed
 * allow-lists. Web requests arrive as an ampersand-separated key=value string, and only the value
 * of the work key matters. Socket messages arrive as JSON, and the work name is read from the
 * header object. A message item gets a further check that rejects group-room messages. Any parsing
 * failure, such as a null input, a missing header or a malformed pair, surfaces as WSException
 * instead of a false result.
 */
package com.mellevan.withsea.service.sailing;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.message.MessageData;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class SailingWorkChecker {

    /**
     * Returns true only when the work value is one of the listed names; with no work key the value
     * stays empty and the result is false.
     */
    public static boolean WebCheck(String work) throws WSException {
        try {
            String[] list = StringUtils.split(work, "&");

            String w = "";
            // A later work pair overrides an earlier one; for example, "a=1&work=exitRoom" yields
            // exitRoom and returns true.
            for (String data : list) {
                // StringUtils.split drops empty tokens, so a pair such as "work=" gives a
                // one-element array, and reading arr[1] throws, which is rethrown as WSException.
                String[] arr = StringUtils.split(data, "=");
                if (arr[0].equals("work")) {
                    w = arr[1];
                }
            }

            return w.equals("notReceiveData")
                    || w.equals("exitRoom")
                    || w.equals("counselorVesselMigration")
                    || w.equals("purchaseUse")
                    || w.equals("agentCodeRequest")
                    || w.equals("MPSUsageInfo")
                    || w.equals("couponRefresh")
                    || w.equals("freeProvision")
                    || w.equals("refreshFriendProfile")
                    || w.equals("memberCode");
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Returns true for any listed header work name, except a message that targets a group room.
     */
    public static boolean SocketCheck(JSONObject serverjson) throws WSException {
        try {
            String work = serverjson.getJSONObject("header").getString("work");

            if (work.equals("auth") ||
                    work.equals("message") ||
                    work.equals("friendLocationShareMsg") ||
                    work.equals("friendLocationShareMsgCB") ||
                    work.equals("friendLocationShareRequest") ||
                    work.equals("friendLocationShareCancel") ||
                    work.equals("messageRR") ||
                    work.equals("msgcb") ||
                    work.equals("msgFileRequest") ||
                    work.equals("msgcbDatReq") ||
                    work.equals("msgcbDatRep") ||
                    work.equals("addFriend") ||
                    work.equals("addFriendComplete") ||
                    work.equals("exitRequest") ||
                    work.equals("withPOPReply") ||
                    work.equals("withPOPReplyResponse") ||
                    work.equals("withPOPFileInfoRequest") ||
                    work.equals("ingWithTalkMsgRequest") ||
                    work.equals("ingWithPopMsgRequest") ||
                    work.equals("maxWitalkMsgseqRequest") ||
                    work.equals("ingWithPopReplyRequest") ||
                    work.equals("partnerFollowMsgCallBack") ||
                    work.equals("freeServiceResponse") ||
                    work.equals("msgcbDatReqLast") ||
                    work.equals("msgcblast") ||
                    work.equals("capaNoti") ||
                    work.equals("smsSend") ||
                    work.equals("billingCheckRequest")) {

                if (work.equals("message")) {
                    // Only message items are parsed into MessageData, so the roomSeq and roomKind
                    // fields are read only for this work type.
                    MessageData md = new Gson().fromJson(serverjson.toString(), MessageData.class);
                    // 그룹 방 메시지는 제외
                    boolean isAndroidGroup = (!md.body.roomSeq.equals("0")) && (md.body.roomKind.equals("G"));
                    if (isAndroidGroup) {
                        return false;
                    }
                }

                return true;
            }

            return false;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
