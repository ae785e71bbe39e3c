/*
 * Invites friends to a room and builds the "withTalkIn" message announcing them. It looks up each
 * invited friend and the room's current joiners, and joins their sequences and ids with commas and
 * their names with newlines. If the room's kind is "P", it creates a new "G" room from both lists,
 * stores a system message there, and uses the new room's sequence in the message. Otherwise it
 * adds the listed members to the existing room. These database changes happen inside work, before
 * the message is built.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.roomin.WSPrtclWithTalkIn;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WithTalkInviteMessenger implements WSSMessenger {

    private String roomseq;
    /**
     * These are friend sequences, each resolved through FriendModel.getFriendDataBySeq.
     */
    private List<String> friends;

    public WithTalkInviteMessenger(String roomseq, List<String> friends) {
        this.roomseq=roomseq;
        this.friends=friends;
    }

    @Override
    public JSONObject work(WSSData data) {
        JSONObject jsonobj = null;
        try {
            // fList holds the invited friend sequences followed by the existing joiners. It
            // becomes the member list for createRoom or addJoiners.
            List<String> fList = new ArrayList<>();
            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            String userid = WSUtil.getStatus(WSStatusTypeEnum.userid);
            String name = WSUtil.getStatus(WSStatusTypeEnum.name);
            int listcount = friends.size();
            String deviderText = "";
            String devider = "";
            String newJoinersSeq = "";
            String newJoinersId = "";
            String newJoinersName = "";
            String checked_seq = "";
            for (int i=0;i<listcount;i++) {
                // The separator depends on whether anything has been appended yet, so the first
                // entry has none. For example, invited sequences 5 then 9 give "5,9", and ids
                // share the same comma rule.
                devider = newJoinersSeq.isEmpty() ? "" : ",";
                deviderText = newJoinersName.isEmpty() ? "" : "\n";
                checked_seq = friends.get(i);
                // If this lookup returns null, the next line throws. work then records the
                // exception and returns null, and no room is changed.
                FriendModel fm = FriendModel.getFriendDataBySeq(checked_seq);
                newJoinersSeq = newJoinersSeq + devider + fm.getFRIENDSEQ();
                newJoinersId = newJoinersId + devider + fm.getID();
                newJoinersName = newJoinersName + deviderText + fm.getNAME();
                fList.add(checked_seq);
            }

            List<FriendModel> room_list = WithTalkRoomModel.getJoinsList(roomseq);
            String oldJoinersSeq = "";
            String oldJoinersId = "";
            String oldJoinersName = "";
            listcount = room_list.size();
            for (int i=0;i<listcount;i++) {
                // The existing joiners use the same separator rule, so an empty room leaves all
                // three old strings empty.
                devider = oldJoinersSeq.isEmpty() ? "" : ",";
                deviderText = oldJoinersName.isEmpty() ? "" : "\n";
                FriendModel fm = room_list.get(i);
                oldJoinersSeq = oldJoinersSeq + devider + fm.getFRIENDSEQ();
                oldJoinersId = oldJoinersId + devider + fm.getID();
                oldJoinersName = oldJoinersName + deviderText + fm.getNAME();
                fList.add(fm.getFRIENDSEQ());
            }

            WithTalkRoomModel wtrm = WithTalkRoomModel.getRoomDataBySeq(roomseq);
            // roomseq is overwritten with the new room's sequence. As a result, the message and
            // any later call to work refer to the new room, not the original "P" room.
            if(wtrm.getROOMKIND().equals("P")) {
                // The new room's members are fList, meaning both the invited friends and the
                // original room's joiners.
                this.roomseq=WithTalkRoomModel.createRoom(accountSeq, fList, null,"G",null);

                WithTalkModel wtm = new WithTalkModel();
                wtm.setISFILE("N");
                wtm.setISSYSTEM("Y");
                wtm.setISVIEW("Y");
                wtm.setROOMSEQ(this.roomseq);
                wtm.setMSGTYPE("03");
                wtm.setSENDPLACE(WSUtil.getStatus(WSStatusTypeEnum.placeName));
                // The send date is the date string from WSUtil.getDateStr with a fixed time of "
                // 00:00:00.001" appended.
                wtm.setSENDDATE(WSUtil.getDateStr() +" 00:00:00.001");

                WithTalkModel.insertDatabase(wtm);
            }else{
                // fList here includes the room's current joiners as well as the invited friends,
                // so all of them are passed to addJoiners.
                WithTalkRoomModel.addJoiners(fList, this.roomseq);
            }

            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", "withTalkIn");
            maker.setHeader("accountSeq", accountSeq);

            maker.setBody("roomSeq", this.roomseq);
            maker.setBody("fromAccountId", userid);
            maker.setBody("fromAccountName", name);
            maker.setBody("fromAccountSeq", accountSeq);
            // sendDate is always sent as an empty string.
            maker.setBody("sendDate", "");
            maker.setBody("newJoinersId", newJoinersId);
            maker.setBody("newJoinersName", newJoinersName);
            maker.setBody("newJoinersSeq", newJoinersSeq);
            maker.setBody("oldJoinersId", oldJoinersId);
            maker.setBody("oldJoinersName", oldJoinersName);
            maker.setBody("oldJoinersSeq", oldJoinersSeq);

            jsonobj = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclWithTalkIn.class);

        } catch (Exception e) {
            // If building the message fails after the room was created or joiners were added,
            // those database changes remain. work still returns null.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return jsonobj;
    }
}
