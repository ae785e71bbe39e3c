/*
 * Routes each message pushed by the server to its handler, using the message's "work" string.
 * broadcast() compares that string against a fixed list of names and calls the first static
 * handler that matches. Most handlers do one of three things: turn the JSON into a protocol data
 * class with Gson and hand it to a WSS* broadcast class, read a few body values and send a
 * LocalBroadcastManager intent for the screens, or update rows in WithTalkModel, WithPOPModel,
 * FriendModel, MemberModel or BugsModel. Several handlers start their own thread, so broadcast()
 * returns before that work is done, and errors on those threads are saved with
 * WSUtil.saveExceptionInfo instead of being thrown. Synchronous failures reach broadcast() and
 * leave it as a WSException tagged with the work name.
 */
package com.mellevan.withsea.service.broadcast;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.friend.FriendInfoAllRefresh;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.friend.serviceworker.VesselProfileRequestWorker;
import com.mellevan.withsea.model.bugs.BugsModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.model.withpop.WithPOPReplyModel;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.more.serviceworker.BugsMessenger;
import com.mellevan.withsea.protocol.billing.BillingCheckResponseData;
import com.mellevan.withsea.protocol.exit.ExitResponseData;
import com.mellevan.withsea.protocol.friend.AddFriendData;
import com.mellevan.withsea.protocol.friend.AddFriendNoIdData;
import com.mellevan.withsea.protocol.friend.AddFriendResultData;
import com.mellevan.withsea.protocol.locationshare.FriendLocationShareCancelData;
import com.mellevan.withsea.protocol.locationshare.FriendLocationShareMsgData;
import com.mellevan.withsea.protocol.locationshare.FriendLocationShareMsgResponseData;
import com.mellevan.withsea.protocol.member.SendPIKInfoData;
import com.mellevan.withsea.protocol.message.CallBackDataResponseData;
import com.mellevan.withsea.protocol.message.CallBackDataResponseDataDetailBody;
import com.mellevan.withsea.protocol.message.CallBackDataResponseLastData;
import com.mellevan.withsea.protocol.message.IngMsgResponseData;
import com.mellevan.withsea.protocol.message.MessageCallBackDeliveryData;
import com.mellevan.withsea.protocol.message.MessageCallBackResponseData;
import com.mellevan.withsea.protocol.message.MessageData;
import com.mellevan.withsea.protocol.message.MessageFileResponseData;
import com.mellevan.withsea.protocol.message.MessageResponseData;
import com.mellevan.withsea.protocol.message.WithPOPFileInfoResponseData;
import com.mellevan.withsea.protocol.sms.SMSSendResponseData;
import com.mellevan.withsea.protocol.sos.SosReceiveData;
import com.mellevan.withsea.protocol.usage.CapaNotiData;
import com.mellevan.withsea.protocol.withpopreply.MessageReplyData;
import com.mellevan.withsea.protocol.withpopreply.MessageReplyResponseData;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.broadcast.billing.WSSBillingCheckBroadcast;
import com.mellevan.withsea.service.broadcast.board.WSSBoardListBroadcast;
import com.mellevan.withsea.service.broadcast.board.WSSBoardReadBroadcast;
import com.mellevan.withsea.service.broadcast.clause.WSSClauseResponsebroadcast;
import com.mellevan.withsea.service.broadcast.connectioncheck.ConnectionCheckBroadcast;
import com.mellevan.withsea.service.broadcast.friend.WSSAddFriendBroadcast;
import com.mellevan.withsea.service.broadcast.friend.WSSAddFriendNoIdBroadcast;
import com.mellevan.withsea.service.broadcast.friend.WSSAddFriendResponseBroadcast;
import com.mellevan.withsea.service.broadcast.friend.WSSInviteFriendBroadcast;
import com.mellevan.withsea.service.broadcast.friend.WSSOldFriendBroadcast;
import com.mellevan.withsea.service.broadcast.friend.WSSReceiveBoundaryFriendBroadcast;
import com.mellevan.withsea.service.broadcast.friend.WSSVesselGPSResponseBroadcast;
import com.mellevan.withsea.service.broadcast.friend.WSSVesselHelperResponseBroadcast;
import com.mellevan.withsea.service.broadcast.helper.WSSVesselSafetyReadBroadcast;
import com.mellevan.withsea.service.broadcast.member.WSSDupIdCheckBroadcast;
import com.mellevan.withsea.service.broadcast.member.WSSLoginBroadcast;
import com.mellevan.withsea.service.broadcast.member.WSSMemberSocketDisconnectBroadcast;
import com.mellevan.withsea.service.broadcast.member.WSSPasswordFindBroadcast;
import com.mellevan.withsea.service.broadcast.member.WSSPikResponseBroadcast;
import com.mellevan.withsea.service.broadcast.member.WSSRegistSuccessBroadcast;
import com.mellevan.withsea.service.broadcast.member.WSSRequestCertBroadcast;
import com.mellevan.withsea.service.broadcast.member.WSSTokenCheckBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSGrpJoinerRefreshBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSLocationShareMsgBroadCast;
import com.mellevan.withsea.service.broadcast.message.WSSMaxWithTalkMsgseqResponseBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSMsgBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSMsgCBDeliveryBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSPOPBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSPOPFileBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSPOPReplyBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSPartnerFollowMsgBroadCast;
import com.mellevan.withsea.service.broadcast.message.WSSWithPOPFileInfoBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSWithPOPFileStatusBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSWithPOPReplyIngResponseBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSWithPopIngResponseBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSWithTalkGroupRoomCheckResponseBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSWithTalkGruopRoomBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSWithTalkGruopRoomInOutBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSWithTalkInBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSWithTalkIngResponseBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSWithTalkOutBroadcast;
import com.mellevan.withsea.service.broadcast.partner.WSSCallMigrationCancelBroadCast;
import com.mellevan.withsea.service.broadcast.partner.WSSCallStatusReceiveBroadCast;
import com.mellevan.withsea.service.broadcast.partner.WSSCounselorCallAcceptDeliveryBroadCast;
import com.mellevan.withsea.service.broadcast.partner.WSSCounselorCallMigrationAcceptDeliveryBroadCast;
import com.mellevan.withsea.service.broadcast.partner.WSSCounselorCertificationBroadCast;
import com.mellevan.withsea.service.broadcast.partner.WSSCounselorCertificationConfirmResponseBroadCast;
import com.mellevan.withsea.service.broadcast.partner.WSSCounselorCertificationResultResponseBroadCast;
import com.mellevan.withsea.service.broadcast.partner.WSSPartnerCSServiceTerminateBroadCast;
import com.mellevan.withsea.service.broadcast.partner.WSSPartnerCallActionResponseBroadCast;
import com.mellevan.withsea.service.broadcast.partner.WSSPartnerCallBroadCast;
import com.mellevan.withsea.service.broadcast.partner.WSSPartnerRoomExitBroadCast;
import com.mellevan.withsea.service.broadcast.sms.WSSSmsConfirmResponseBroadcast;
import com.mellevan.withsea.service.broadcast.sms.WSSSmsResponseBroadcast;
import com.mellevan.withsea.service.broadcast.sos.WSSSosBroadcast;
import com.mellevan.withsea.service.broadcast.syncfile.WSSFileSyncResponseBroadcast;
import com.mellevan.withsea.service.broadcast.usage.WSSMpsCapaNotiBroadcast;
import com.mellevan.withsea.service.broadcast.usage.WSSPointBroadcast;
import com.mellevan.withsea.service.broadcast.usage.WSSUsageBroadcast;
import com.mellevan.withsea.service.broadcast.version.WSSVersionBroadcast;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.service.selfdiagnosis.SelfDiagnosisBroadCaster;
import com.mellevan.withsea.type.message.MessageSendResult;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.MemoryCache;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkFileReceiveWorker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A holder for static handlers with no fields. Any state a handler reads or writes is kept in the
 * model classes, in WSUtil status values, in MemoryCache, or in the
 * WSAppCompatActivity.isSetTopBoxAuth flag.
 */
public class WSBroadCaster {

    /**
     * The if-else chain runs at most one handler. A work name that appears nowhere in the chain is
     * dropped without any error. "usageResponse" and "volumeDataResponse" both go to getUsage. A
     * null work makes the first equals call throw; the catch block wraps that exception like any
     * other. Handlers that start their own thread (CB data, group CB, profile photo, friend
     * profile) return at once, so their failures never come back through here.
     */
    public static void broadcast(final Context ctx, final String work, final JSONObject jobj, final WSService service) throws Exception{
        try{
            if(work.equals("tokenChkResult")) tokenResult(ctx, jobj);
            else if(work.equals("message")) receiveMessage(ctx, jobj, service);
            else if(work.equals("messageR")) receiveMessageResponse(ctx, jobj);
            else if(work.equals("msgcbR")) receiveMessageCBResponse(ctx, jobj);
            else if(work.equals("msgcbDelivery")) receiveMessageCBDelivery(ctx, jobj, service);
            else if(work.equals("msgcbDatRep")) receiveMessageCBDataResponse(ctx, jobj, service);
            else if(work.equals("msgcbDatRepLast")) receiveMessageCBDataResponseLast(jobj);
            else if(work.equals("gmsgcbDatRep")) receiveGroupMessageCBDataResponse(ctx, jobj);
            else if(work.equals("loginResult")) loginResult(ctx, jobj);
            else if(work.equals("IdCheck")) dupIdResult(ctx, jobj);
            else if(work.equals("requestCertNo")) requestCertResponse(ctx, jobj);
            else if(work.equals("regSuccess")) registSuccess(ctx, jobj);
            else if(work.equals("regFail")) registFail(ctx);

            else if(work.equals("findPasswordResponse")) pwdFindResult(ctx, jobj);

            else if(work.equals("addFriendResult")) addFriendResult(ctx, jobj, service);
            else if(work.equals("addFriend")) addFriendResponse(ctx, jobj, service);
            else if(work.equals("addFriendNoId")) addFriendNoId(ctx, jobj, service);
            else if(work.equals("PIKInfo")) receivePikInfo(ctx, jobj, service);
            else if(work.equals("boundaryFriendResponse")) receiveBoundaryFriendInfo(ctx, jobj);
            else if(work.equals("withTalkIn")) receiveWithTalkInInfo(ctx, jobj, service);
            else if(work.equals("withTalkOut")) receiveWithTalkOutInfo(ctx, jobj, service);
            else if(work.equals("withTalkInResponse")) receiveWithTalkInResponse(ctx, jobj);
            else if(work.equals("withTalkOutResponse")) receiveWithTalkOutResponse(ctx, jobj);
            else if(work.equals("bugReportReceive")) receiveBugReportResponse(ctx, jobj, service);
            else if(work.equals("profilePhoto")) updateProfilePhoto(ctx, jobj, service);
            else if(work.equals("profile")) updateFriendProfile(ctx, jobj, service);
            else if(work.equals("recommendFriendResponse")) recommendFriendResponse(ctx, jobj, service);
            else if(work.equals("boardResponseList")) getBoardList(ctx, jobj);
            else if(work.equals("boardResponse")) getBoardRead(ctx, jobj);
            else if(work.equals("usageResponse")) getUsage(ctx, jobj, service);
            else if(work.equals("versionResponse")) getVersion(ctx, jobj);
            else if(work.equals("modify")) modifyMember(ctx);
            else if(work.equals("modifyPassword")) modifyPassword(ctx);
            else if(work.equals("exitResponse")) exitMember(ctx, jobj);

            else if(work.equals("msgFileResponse")) fileResponse(ctx, jobj, service);
            else if(work.equals("msgVideoFileResponse")) videoFileResponse(ctx, jobj, service);
            else if(work.equals("oldFriendResponse")) oldFriendResponse(ctx, jobj, service);
            else if(work.equals("withPOPReply")) withPOPReplyReceive(ctx, jobj, service);
            else if(work.equals("withPOPReplyResponse")) withPOPReplyResponse(ctx, jobj);
            else if(work.equals("withPOPFileInfoResponse")) withPOPFileInfoResponse(ctx, jobj);
            else if(work.equals("registAvailability")) registAvailabilityResponse(ctx, jobj);
            else if(work.equals("inviteFriendResponse")) inviteFriendResponse(ctx, jobj);
            else if(work.equals("fileSyncResponse")) fileSyncResponse(ctx, jobj, service);
            else if(work.equals("volumeDataResponse")) getUsage(ctx, jobj, service);
            else if(work.equals("ingWithTalkMsgResponse")) ingResponse(ctx, jobj, service);
            else if(work.equals("ingWithPopMsgResponse")) ingResponsePop(jobj, service);
            else if(work.equals("maxWitalkMsgseqResponse")) maxWithTalkMsgseqResponse(ctx, jobj);
            else if(work.equals("ingWithPopReplyResponse")) ingReplyResponse(ctx, jobj, service);
            else if(work.equals("setTopBoxAuthFailure")) setTopBoxAuthFailure(ctx, jobj);
            else if(work.equals("smsSendResponse")) smsSendResponse(jobj);
            else if(work.equals("smsSendConfirmResponse")) smsSendConfirmResponse(jobj, service);
            else if(work.equals("withTalkGroupRoom")) receiveWithTalkGroupRoom(ctx, jobj, service);
            else if(work.equals("withTalkGroupRoomInOut")) receiveWithTalkGroupRoomInOut(ctx, jobj, service);
            else if(work.equals("withTalkGroupRoomCheckResponse")) receiveWithTalkGroupRoomCheckResponse(ctx, jobj);
            else if(work.equals("withPOPFileStatusReseponse")) receiveWithPopFileStatusResponse(ctx, jobj);
            else if(work.equals("partnerFollowMsg")) receivePartnerFollowMsg(ctx, jobj, service);
            else if(work.equals("counselorCertification")) receiveCounselorCertification(ctx, jobj, service);
            else if(work.equals("counselorCertificationResultResponse")) receiveCounselorCertificationResultResponse(ctx, jobj);
            else if(work.equals("counselorCertificationConfirmResponse")) receiveCounselorCertificationConfirmResponse(ctx, jobj, service);
            else if(work.equals("grpJoinerRefresh")) grpJoinerRefresh(jobj);
            else if(work.equals("AddFriendByPhoneNumberResponse")) receiveAddFriendByPhoneNumberResponse(ctx, service);
            else if(work.equals("oldCounselorInfo")) receiveOldCounselorInfo(jobj);
            else if(work.equals("counselorCall")) receiveCallInfo(jobj, service);
            else if(work.equals("counselorCallActionResponse")) receiveCallActionResponse(jobj);
            else if(work.equals("counselorCallAcceptDelivery")) receiveCounselorCallAcceptDelivery(jobj);
            else if(work.equals("counselorCallMigrationAcceptDelivery")) receiveCounselorCallMigrationAcceptDelivery(jobj);
            else if(work.equals("userPoint")) receivePointInfo(jobj);
            else if(work.equals("friendLocationShareMsg")) receiveLocationShareMessage(ctx, jobj, service);
            else if(work.equals("friendLocationShareMsgResponse")) receiveLocationShareMessageResponse(ctx, jobj);
            else if(work.equals("friendLocationShareRequest")) receiveLocationShareRequest(ctx, jobj, service);
            else if(work.equals("friendLocationShareResponse")) receiveLocationShareResponse(ctx, jobj);
            else if(work.equals("friendLocationShareCancel")) receiveLocationShareCancel(ctx, jobj, service);
            else if(work.equals("friendLocationShareCancelResponse")) receiveLocationShareCancelResponse(ctx, jobj, service);
            else if(work.equals("vesselHelperResponse")) vesselHelperResponse(ctx, jobj);
            else if(work.equals("vesselGPSResponse")) vesselGPSResponse(ctx, jobj);
            else if(work.equals("vesselSafetyResponse")) vesselSafetyResponse(ctx, jobj, service);
            else if(work.equals("partnerRoomExit")) partnerRoomExit(jobj);
            else if(work.equals("requestCSServiceTerminate")) csServiceTerminate(jobj);
            else if(work.equals("callMigrationCancel")) callMigrationCancel(jobj);
            else if(work.equals("callStatusReceive")) receiveCallStatus(ctx, jobj);
            else if(work.equals("selfDiagnosis")) ReceiveSelfDiagnosis(ctx, jobj);
            else if(work.equals("connectionCheck")) ReceiveConnectionCheck(jobj, service);
            else if(work.equals("sosRcv")) ReceiveSos(jobj, service);
            else if(work.equals("memberSocketDisconnect")) ReceiveMemberSocketDisconnect(ctx, jobj);
            else if(work.equals("billingCheckResponse")) billingCheck(ctx, jobj);
            else if(work.equals("capaNoti")) ReceiveCapaNoti(jobj, service);
        }catch(Exception e){
            // Whatever a handler throws, raw or already a WSException, is wrapped one more time
            // here with the work name attached, so the saved error shows which message kind
            // failed.
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("work", work);
            throw new WSException(e).setExceptionData(data);
        }
    }

    /*
        CALL STATUS 수신
     */
    private static void receiveCallStatus(Context ctx, JSONObject jobj) throws WSException {
        // Hands the raw JSON and the context to WSSCallStatusReceiveBroadCast and wraps any
        // failure in a WSException.
        try{
            new WSSCallStatusReceiveBroadCast(jobj, ctx).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    //위치 공유 해지 메세지 수신
    private static void receiveLocationShareCancel(Context ctx,JSONObject jobj, WSService service) throws WSException {
        try {
            // The friend whose sharing ended is read from body.accountSeq. The cancel response
            // below reads body.friendSeq from the same data class instead. Only the FriendModel
            // status changes here; no intent is sent, so screens find the change only when they
            // next read the model.
            FriendLocationShareCancelData data = new Gson().fromJson(jobj.toString(), FriendLocationShareCancelData.class);
            String friendSeq = data.body.accountSeq;
            FriendModel.setLocationShareFriend(friendSeq, FriendModel.LocationShareStatus.before);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    //위치 공유 해지 응답 수신
    private static void receiveLocationShareCancelResponse(Context ctx,JSONObject jobj, WSService service) throws WSException {
        try{
            FriendLocationShareCancelData data = new Gson().fromJson(jobj.toString(), FriendLocationShareCancelData.class);
            // The cancel acknowledgement carries the friend in body.friendSeq. The room is looked
            // up from that seq, so the intent tells the chat screen which room to refresh.
            String friendSeq = data.body.friendSeq;

            String roomseq = WithTalkRoomModel.getRoomSeq(friendSeq);
            // The confirm code "04" is written before the intent goes out. A receiver that reads
            // FriendModel on delivery therefore sees the new value.
            FriendModel.setLocationShareFriendConfirm(friendSeq, "04");
            Intent itnt = new Intent("com.mellevan.LOCATION_SHARE_FRIEND_CANCEL_INTENT");
            itnt.putExtra("roomSeq", roomseq);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    //위치 공유 요청 메세지 수신
    private static void receiveLocationShareRequest(Context ctx,JSONObject jobj, WSService service) throws WSException {
        try {
            FriendLocationShareMsgData md = new Gson().fromJson(jobj.toString(), FriendLocationShareMsgData.class);
            // The requester is body.fromAccountSeq. Its status is set to shared before
            // WSSLocationShareMsgBroadCast runs, so that broadcast runs after the model already
            // holds the shared status.
            String friendSeq = md.body.fromAccountSeq;
            FriendModel.setLocationShareFriend(friendSeq, FriendModel.LocationShareStatus.shared);
            new WSSLocationShareMsgBroadCast(ctx,md,service).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    //위치 공유 응답 메세지 수신
    private static void receiveLocationShareResponse(Context ctx,JSONObject jobj) throws WSException {
        try {
            // Unlike the cancel response, this reads friendSeq straight from the JSON body with
            // JSONUtil rather than through a Gson data class. It then stores confirm code "03" and
            // sends the share intent with the room seq.
            String friendSeq = JSONUtil.getBodyValue(jobj, "friendSeq");
            String roomseq = WithTalkRoomModel.getRoomSeq(friendSeq);
            FriendModel.setLocationShareFriendConfirm(friendSeq, "03");
            Intent itnt = new Intent("com.mellevan.LOCATION_SHARE_FRIEND_INTENT");
            itnt.putExtra("roomSeq", roomseq);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void tokenResult(Context ctx, JSONObject jobj) throws WSException{
        try{
            // Token check results are handled entirely by WSSTokenCheckBroadcast; this wrapper
            // only converts failures to WSException.
            new WSSTokenCheckBroadcast(ctx, jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /*
        메시지 수신 처리 (WithTalk / WithPop)
     */
    public static synchronized void receiveMessage(Context ctx, JSONObject jobj, WSService service)throws WSException {
        // A static synchronized method locks on WSBroadCaster.class. The same lock is held by
        // receiveLocationShareMessage and receiveLocationShareMessageResponse, so these three
        // never run at the same time. Each one still starts a broadcast whose own work may
        // continue past the lock.
        try{
            MessageData md = new Gson().fromJson(jobj.toString(), MessageData.class);
            // Only "WithTalk" and "WithPop" are handled; any other msgType is ignored without
            // error. A null msgType throws here and reaches the caller as a WSException. The flags
            // false, true are passed to both broadcast classes in the same positions.
            if(md.body.msgType.equals("WithTalk")){
                new WSSMsgBroadcast(ctx, md, service, false, true).doProcess();
            }else if(md.body.msgType.equals("WithPop")){
                new WSSPOPBroadcast(ctx, md, service, false, true).doProcess();
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /*
        위치 공유 메시지
     */
    public static synchronized void receiveLocationShareMessage(Context ctx, JSONObject jobj, WSService service)throws WSException {
        try{
            FriendLocationShareMsgData data = new Gson().fromJson(jobj.toString(), FriendLocationShareMsgData.class);
            String friendSeq = data.body.fromAccountSeq;

            String status = data.body.status;
            // Status "04" is the only value that changes FriendModel here, resetting the sender to
            // before. Null or any other status leaves the stored sharing status unchanged. The
            // message broadcast below runs in every case.
            if(status!=null && status.equals("04")){
                FriendModel.setLocationShareFriend(friendSeq, FriendModel.LocationShareStatus.before);
            }

            new WSSLocationShareMsgBroadCast(ctx,data,service).doProcess();

        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /*
        위치 공유 메시지 응답
     */
    public static synchronized void receiveLocationShareMessageResponse(Context ctx,JSONObject jobj)throws WSException {
        try{
            FriendLocationShareMsgResponseData md = new Gson().fromJson(jobj.toString(), FriendLocationShareMsgResponseData.class);
            String friendseq = md.body.receiveSeq;
            // The acknowledgement names the receiving friend in body.receiveSeq, and that friend
            // is set to request. No intent is sent.
            FriendModel.setLocationShareFriend(friendseq, FriendModel.LocationShareStatus.request);
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public static void loginResult(Context ctx, JSONObject jobj) throws WSException{
        try{
            // Login results are processed by WSSLoginBroadcast using the raw JSON.
            new WSSLoginBroadcast(ctx, jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void dupIdResult(Context ctx, JSONObject jobj) throws WSException{
        try{
            // Duplicate-ID check results are handed to WSSDupIdCheckBroadcast with the raw JSON.
            new WSSDupIdCheckBroadcast(ctx, jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void addFriendResult(Context ctx, JSONObject jobj, WSService service) throws WSException{
        try{
            // The JSON is parsed into AddFriendResultData. The broadcast object is then
            // constructed with the parsed data and the service, and no further method is called on
            // it here.
            AddFriendResultData md = new Gson().fromJson(jobj.toString(), AddFriendResultData.class);
            new WSSAddFriendBroadcast(ctx, md, service);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    //친구추가 초대 데이터 수신
    public static void addFriendNoId(Context ctx, JSONObject jobj, WSService service) throws WSException{
        try{
            // Invitation data without an ID is parsed into AddFriendNoIdData and passed to the
            // WSSAddFriendNoIdBroadcast constructor, together with the service.
            AddFriendNoIdData md = new Gson().fromJson(jobj.toString(), AddFriendNoIdData.class);
            new WSSAddFriendNoIdBroadcast(ctx, md, service);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    //친구추가 초대 확인 데이터 수신
    public static void addFriendResponse(Context ctx, JSONObject jobj, WSService service) throws WSException{
        try{
            // Only the context and the parsed AddFriendData reach the broadcast constructor; the
            // service parameter is not used.
            AddFriendData data = new Gson().fromJson(jobj.toString(), AddFriendData.class);
            new WSSAddFriendResponseBroadcast(ctx, data);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void requestCertResponse(Context ctx, JSONObject jobj) throws WSException{
        try{
            // Certificate-number request results go to WSSRequestCertBroadcast.
            new WSSRequestCertBroadcast(ctx, jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void registSuccess(Context ctx, JSONObject jobj) throws WSException{
        try{
            // Registration success is handled by WSSRegistSuccessBroadcast using the raw JSON.
            new WSSRegistSuccessBroadcast(ctx, jobj).doProcess();;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void registFail(Context ctx) throws WSException{
        try{
            // Neither the context nor any message data reaches ServerRegistFailBroadCaster; it is
            // built with no arguments.
            new ServerRegistFailBroadCaster().doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void pwdFindResult(Context ctx, JSONObject jobj) throws WSException{
        try{
            // Password-find results go to WSSPasswordFindBroadcast with the raw JSON.
            new WSSPasswordFindBroadcast(ctx, jobj).doProcess();;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receivePikInfo(Context ctx, JSONObject jobj, WSService service) throws WSException{

        try{
            // The PIK info is parsed into SendPIKInfoData before WSSPikResponseBroadcast runs, so
            // a malformed body fails here, inside this try block.
            SendPIKInfoData md = new Gson().fromJson(jobj.toString(), SendPIKInfoData.class);
            new WSSPikResponseBroadcast(ctx, md, service).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receiveBoundaryFriendInfo(Context ctx, JSONObject jobj) throws WSException{
        try{
            // Boundary-friend responses are passed as raw JSON to
            // WSSReceiveBoundaryFriendBroadcast.
            new WSSReceiveBoundaryFriendBroadcast(ctx, jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receiveWithTalkInInfo(Context ctx, JSONObject jobj, WSService service) throws WSException{
        try{
            // Notices that someone joined a chat are handled by WSSWithTalkInBroadcast, which also
            // gets the service.
            new WSSWithTalkInBroadcast(ctx, jobj, service).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receiveWithTalkOutInfo(Context ctx, JSONObject jobj, WSService service) throws WSException{
        try{
            // Notices that someone left a chat are handled by WSSWithTalkOutBroadcast, which also
            // gets the service.
            new WSSWithTalkOutBroadcast(ctx, jobj, service).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * This is not part of the work dispatch above. It sends the server-not-connected intent with
     * one fixed extra whose key and value are both "3".
     */
    public static void sendSeverDisconnectResult(Context ctx){
        Intent itnt = new Intent("com.mellevan.SERVER_NOT_CONNECT_INTENT");
        itnt.putExtra("3", "3");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
    }

    /*
        메시지 전송 결과 응답 처리
        WithTalk
            사용량 갱신, 결과 브로드캐스트, 성공 시 상태/전송일자/서버 msgSeq 갱신
        WithPOP
            상태/전송일자 갱신 후 브로드캐스트
    */
    public static void receiveMessageResponse(Context ctx, JSONObject jobj) throws Exception{
        // This handler has no try block of its own. Parse failures, or a null msgType, surface as
        // raw exceptions and are wrapped only by broadcast().
        MessageResponseData md = new Gson().fromJson(jobj.toString(), MessageResponseData.class);
        String msgSeq = md.body.msgSeq;
        String sendDate = md.body.sendDate;
        String sendPlace = md.body.sendPlace;
        String msgType = md.body.msgType;
        String result = md.body.result;
        String percent = md.body.percent;
        String serverMsgSeq = JSONUtil.getBodyValue(jobj, "serverMsgSeq");
        // serverMsgSeq is normalised to "" when missing, so the later comparison can use equals
        // without a null check.
        serverMsgSeq = (serverMsgSeq!=null && !serverMsgSeq.isEmpty())?serverMsgSeq:"";

        // A missing or empty result counts as SUCCESS. An acknowledgement without a result field
        // therefore still updates the status, send date and sync time below.
        result = (result!=null && !result.isEmpty())?result:MessageSendResult.SUCCESS.toString();

        if(msgType.equals("WithTalk")){
            // For WithTalk the room usage percent is stored first, and only then is the intent
            // sent. The intent carries the server's result as received, plus the percent.
            WithTalkRoomModel.updateUsagePercnet(md.body.roomSeq, percent);

            Intent itnt = new Intent("com.mellevan.WITHTALK_RESPONSE_INTENT");
            itnt.putExtra("msgSeq", msgSeq);
            itnt.putExtra("sendDate", sendDate);
            itnt.putExtra("sendPlace", sendPlace);
            itnt.putExtra("msgType", "WithTalk");
            itnt.putExtra("result", result);
            itnt.putExtra("serverMsgSeq", serverMsgSeq);
            itnt.putExtra("percent", percent);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

            // sendBroadcast only queues the intent for delivery, and the database writes follow
            // it. The status, send date and server seq change only when result equals SUCCESS.
            if(result.equals(MessageSendResult.SUCCESS.toString())){
                WithTalkModel.setStatus(msgSeq, "2");
                WithTalkModel.updateSendDate(msgSeq, sendDate, sendPlace);
                // The local row is re-keyed only when the server seq is non-empty and different.
                // For example, local "15" with server "" or "15" is left alone, while local "15"
                // with server "102" is updated to "102".
                if(!msgSeq.equals(serverMsgSeq) && !"".equals(serverMsgSeq)){
                    WithTalkModel.updateServerMsgSeq(msgSeq, serverMsgSeq);
                }
                // The last sync time moves forward only on a successful WithTalk send. A WithPop
                // response does not change it.
                WSUtil.setLastSyncDateTime(sendDate);
            }
        }else if(msgType.equals("WithPop")){
            // WithPop ignores the result field entirely: status "2" and the send date are always
            // written, and then two intents are sent.
            WithPOPModel.setStatus(msgSeq, "2");
            WithPOPModel.updateSendDate(msgSeq, sendDate, sendPlace);

            Intent itnt = new Intent("com.mellevan.WITHPOP_RESPONSE_INTENT");
            itnt.putExtra("msgSeq", msgSeq);
            itnt.putExtra("sendDate", sendDate);
            itnt.putExtra("sendPlace", sendPlace);
            itnt.putExtra("msgType", "WithPop");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

            Intent itnt2 = new Intent("com.mellevan.WITHPOP_ROOM_LIST_STATUS_CHANGE_INTENT");
            // The room-list intent uses the lowercase key "msgseq", while the response intent
            // above uses "msgSeq". Receivers must read the key that matches the intent they
            // registered for.
            itnt2.putExtra("msgseq", msgSeq);
            itnt2.putExtra("status", "2");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt2);
        }
    }

    //받은 callback seq
    public static void receiveMessageCBResponse(Context ctx, JSONObject jobj) throws Exception{
        MessageCallBackResponseData md = new Gson().fromJson(jobj.toString(), MessageCallBackResponseData.class);

        String sendMsgSeq = md.body.sendMsgSeq;
        String senderSeq = md.body.senderSeq;
        String msgType = md.body.msgType;
        List<String> msgSeqs = null;
        if(msgType.equals("WithTalk")){
            // WithTalk and WithPop look up local rows with different model queries. Each matching
            // WithTalk row gets status "6" and its own CB response intent.
            msgSeqs = WithTalkModel.getMsgSeqWithSendMsgSeqUnderSenddate(sendMsgSeq, senderSeq);
            for(String msgSeq: msgSeqs){
                WithTalkModel.setStatus(msgSeq, "6");

                Intent itnt = new Intent("com.mellevan.WITHTALK_CB_RESPONSE_INTENT");
                itnt.putExtra("msgSeq", msgSeq);
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
            }
        }else if(msgType.equals("WithPop")){
            // WithPop rows get status "6" only; no intent is sent for them. Other msgType values
            // touch nothing.
            msgSeqs = WithPOPModel.getMsgSeqWithSendMsgSeq(sendMsgSeq, senderSeq);
            for(String msgSeq: msgSeqs){
                WithPOPModel.setStatus(msgSeq, "6");
            }
        }
    }

    public static void receiveMessageCBDelivery(Context ctx, JSONObject jobj, WSService service) throws Exception{
        // The callback delivery data is parsed into MessageCallBackDeliveryData and processed by
        // WSSMsgCBDeliveryBroadcast, which also gets the service.
        MessageCallBackDeliveryData md = new Gson().fromJson(jobj.toString(), MessageCallBackDeliveryData.class);
        new WSSMsgCBDeliveryBroadcast(ctx, md, service).doProcess();
    }

    /*
        콜백 데이터 응답 처리
    */
    public static void receiveMessageCBDataResponse(final Context ctx, final JSONObject jobj, final WSService service) {
        // All the work happens on a new thread, so this method returns at once and broadcast()
        // never sees its errors. Each detail entry has its own try block: a failing entry is saved
        // and the loop moves on to the next one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The JSON text is captured once, so the messenger below can rebuild the payload
                // after the thread has finished walking the detail list.
                String jostr = jobj.toString();
                CallBackDataResponseData data = new Gson().fromJson(jostr, CallBackDataResponseData.class);
                String roomseq = data.body.roomSeq;

                final String msgType = data.body.msgType;
                final ArrayList<CallBackDataResponseDataDetailBody> detailList
                        = data.body.detail;
                for(final CallBackDataResponseDataDetailBody detail : detailList){
                    try{
                        String sendMsgSeq = detail.msgSeq;
                        String senderSeq = detail.senderSeq;
                        // StringUtils.split treats runs of commas as one separator. So "7,,8"
                        // yields ["7","8"], and a blank slot shifts how later receivers pair with
                        // the places at the same index.
                        String[] receiverSeqs = StringUtils.split(detail.receiverSeq, ",");
                        String[] cbPlaces = StringUtils.split(detail.cbPlace, ",");

                        List<String> msgSeqs = new ArrayList<String>();
                        if(msgType.equals("WithTalk")){
                            msgSeqs = WithTalkModel.getMsgSeqWithSendMsgSeq(sendMsgSeq, senderSeq);
                        }else if(msgType.equals("WithPop")){
                            msgSeqs = WithPOPModel.getMsgSeqWithSendMsgSeq(sendMsgSeq, senderSeq);
                        }

                        // Every local message that matches the sender's seq is paired with every
                        // receiver. For example, two matching rows and three receivers give six
                        // model updates.
                        for(String msgSeq : msgSeqs){
                            for(int midx=0; midx<receiverSeqs.length; midx++){
                                String receiverSeq = receiverSeqs[midx];
                                String cbPlace = "";
                                // When there are fewer places than receivers, the extra receivers
                                // get "". For example, receivers "7,8,9" with places "A,B" give 9
                                // the place "".
                                if(cbPlaces.length>midx){
                                    cbPlace = cbPlaces[midx];
                                }

                                // For WithTalk the pending callback row for that receiver is
                                // deleted. For WithPop the row is updated with the place instead.
                                if(msgType.equals("WithTalk")){
                                    WithTalkModel.deleteCBResponse(roomseq,msgSeq, receiverSeq);
                                }else if(msgType.equals("WithPop")){
                                    WithPOPModel.updateCBResponse(roomseq, msgSeq, receiverSeq, cbPlace);
                                }
                            }

                            // One delivery intent is sent for each local msgSeq, after all its
                            // receivers have been written, so the screen refreshes once per
                            // message and not once per receiver.
                            Intent itnt = null;
                            if(msgType.equals("WithTalk")){
                                itnt = new Intent("com.mellevan.WITHTALK_CALLBACK_DELIVERY_INTENT");
                            }else if(msgType.equals("WithPop")){
                                itnt = new Intent("com.mellevan.WITHPOP_CALLBACK_DELIVERY_INTENT");
                            }
                            itnt.putExtra("msgSeq", msgSeq);
                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
                        }
                    }catch (JSONException e){
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }catch(Exception e){
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }

                // The original payload is passed on to the service after the loop has finished,
                // even if some detail entries failed. The messenger's work reparses the captured
                // JSON text each time it is called.
                service.serviceWork(new WSSMessenger(){
                    @Override
                    public JSONObject work(WSSData wssd) {
                        JSONObject ret = null;
                        try {
                            // If the captured text cannot be parsed again, work returns null after
                            // printing the stack trace.
                            ret = new JSONObject(jostr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return ret;
                    }
                });
            }
        }).start();
    }

    /**
     * There is no context parameter, so the application context from WithSeaApp is used for the
     * broadcast. Errors are saved rather than thrown, so broadcast() always sees success.
     */
    public static void receiveMessageCBDataResponseLast(JSONObject jobj){
        try{
            CallBackDataResponseLastData md = new Gson().fromJson(jobj.toString(), CallBackDataResponseLastData.class);
            // Only WithTalk is handled. All pending callback rows for the room that fall under the
            // given sendMsgSeq are removed, and then one delivery intent is sent for that seq.
            if(md.body.msgType.equals("WithTalk")){
                WithTalkModel.deleteCBResponseUnderMsgSeq(md.body.roomSeq, md.body.sendMsgSeq);
                Intent itnt = new Intent("com.mellevan.WITHTALK_CALLBACK_DELIVERY_INTENT");
                itnt.putExtra("msgSeq", md.body.sendMsgSeq);
                LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
            }
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public static void receiveGroupMessageCBDataResponse(final Context ctx, final JSONObject jobj) {
        // This runs on its own thread. Failures are saved through WSUtil.saveExceptionInfo and do
        // not reach broadcast().
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String roomSeq = JSONUtil.getBodyValue(jobj, "roomSeq");
                    String lastCallback = JSONUtil.getBodyValue(jobj, "lastCallback");
                    // lastCallback holds comma-separated "accountSeq|date" pairs. For example,
                    // "11|D1,12|D2" deletes callbacks for account 11 by date D1 and for account 12
                    // by date D2.
                    String infos[] = StringUtils.split(lastCallback, ",");
                    for(String info : infos){
                        String[] detailInfos = StringUtils.split(info, "|");
                        // An entry with no "|" has no second part, so reading it throws. That ends
                        // the loop, skips the room intent, and the error is saved.
                        String accountSeq = detailInfos[0];
                        String date = detailInfos[1];
                        WithTalkModel.deleteCBResponseByDate(roomSeq, accountSeq, date);
                    }
                    // One group intent is sent per message, after every listed account has been
                    // handled.
                    Intent itnt = new Intent("com.mellevan.WITHTALK_GROUP_CALLBACK_DELIVERY_INTENT");
                    itnt.putExtra("roomSeq", roomSeq);
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
                }catch(Exception e){
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            };
        }).start();
    }


    public static void receiveWithTalkInResponse(Context ctx, JSONObject jobj) throws Exception{
        String roomseq = JSONUtil.getBodyValue(jobj, "roomSeq");
        String inviteTime = JSONUtil.getBodyValue(jobj, "inviteTime");
        // The new joiners arrive as a comma-separated list of account seqs. Each one is looked up
        // in FriendModel to get the nickname shown in the system message.
        String arrayJoinerSeq[] = StringUtils.split(JSONUtil.getBodyValue(jobj, "newJoinersSeq"), ",");
        String newJoinersName = "";
        for(String joinerSeq : arrayJoinerSeq){
            FriendModel fm = new FriendModel();
            fm = fm.getFriendDataBySeq(joinerSeq);
            newJoinersName += (fm.getNICKNAME() + "\n");
        }

        // The loop leaves a trailing newline, and this removes it. For example, joiners with
        // nicknames "Ann" and "Bo" give "Ann\nBo". With no joiners the body stays "".
        if(!newJoinersName.isEmpty()){
            newJoinersName = newJoinersName.substring(0, newJoinersName.length()-1);
        }

        // The joiners are stored as a visible system message of type "01" in the room, with the
        // device's own account as sender and inviteTime as the send date.
        WithTalkModel wtm = new WithTalkModel();
        wtm.setROOMSEQ(roomseq);
        wtm.setISFILE("N");
        wtm.setISSYSTEM("Y");
        wtm.setISVIEW("Y");
        wtm.setSENDDATE(inviteTime);
        wtm.setMSGTYPE("01");
        wtm.setSENDERSEQ(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
        wtm.setMSGBODY(newJoinersName);
        WithTalkModel.insertDatabase(wtm);

        // The row is inserted before the intent is sent, so the chat screen can load the new
        // system message when it refreshes.
        Intent itnt = new Intent("com.mellevan.WITH_TALK_IN_RESPONSE_INTENT");
        itnt.putExtra("roomSeq", roomseq);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
    }

    public static void receiveWithTalkOutResponse(Context ctx, JSONObject jobj) throws Exception{
        // Only the room seq is forwarded; nothing is stored locally.
        String roomseq = JSONUtil.getBodyValue(jobj, "roomSeq");
        Intent itnt = new Intent("com.mellevan.WITH_TALK_OUT_RESPONSE_INTENT");
        itnt.putExtra("roomSeq", roomseq);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
    }

    public static void receiveBugReportResponse(Context ctx, JSONObject jobj, WSService service) throws Exception{
        String seq = JSONUtil.getBodyValue(jobj, "seq");
        // The report named in the response is marked as sent first. Only after that is the next
        // unsent report fetched, so the same report is not picked again.
        BugsModel.updateIsSend(seq, "Y");

        BugsModel bm = BugsModel.getBugNotSend();
        // One report is sent per response. Each response triggers the next send, until
        // getBugNotSend returns null.
        if(bm!=null ){
            BugsMessenger messenger = new BugsMessenger(ctx);
            messenger.init(bm);
            service.serviceWork(messenger);
        }
    }

    /*
        MESSAGE 갱신
    */
    public static void refreshMessage(Context ctx, String roomseq, String msgseq){
        // This helper sits outside the dispatch. Its extras use lowercase keys "roomseq" and
        // "msgseq", so receivers must read those exact names.
        Intent itnt = new Intent("com.mellevan.WITHTALK_MESSAGE_REFRESH_INTENT");
        itnt.putExtra("roomseq", roomseq);
        itnt.putExtra("msgseq", msgseq);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
    }

    public static void refreshPOPMessage(Context ctx, String roomseq, String msgseq){
        // The WithPop counterpart of refreshMessage. It uses the same lowercase extra keys but a
        // different intent action.
        Intent itnt = new Intent("com.mellevan.WITHPOP_MESSAGE_REFRESH_INTENT");
        itnt.putExtra("roomseq", roomseq);
        itnt.putExtra("msgseq", msgseq);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
    }

    //프로파일 사진 업데이트
    public static void updateProfilePhoto(Context ctx, JSONObject jobj, WSService service) throws WSException{
        try{
            // The incoming JSON and the service are not used. The trigger only starts an upload of
            // the device's own profile picture on a new thread, so the outer catch sees only
            // failures to start that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
                        File profilePic = new File(FileHelper.getInternalFilePath("/profile/" +accountSeq) + "/" + accountSeq + ".png");
                        // If the stored picture file does not exist, nothing is uploaded and no
                        // error is recorded.
                        if(!profilePic.exists()) return;
                        // The file key is the account seq followed by the current time in
                        // milliseconds. For example, account 42 at time T gives "42T".
                        String fileKey = WSUtil.getStatus(WSStatusTypeEnum.accountSeq) + (new Date()).getTime();

                        WSFileTransfer fileTransfer = WSFileTransferFactory.make(profilePic, WSFileTransfer.FileTransferType.SEND);
                        fileTransfer.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                        fileTransfer.addParam("fileKind", "WFPP");
                        fileTransfer.addParam("workType", "fileSend");
                        fileTransfer.addParam("isImage", "Y");
                        fileTransfer.addParam("fileKey", fileKey);
                        fileTransfer.startTransfer();
                    }catch(Exception e){
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            }).start();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    //프로파일 정보 수신
    public static void updateFriendProfile(final Context ctx, JSONObject jobj, WSService service) throws WSException{
        try{
            // The whole profiles array is processed on a new thread. A single try block wraps the
            // loop, so one failing entry stops every entry after it, and the error is saved.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        String UNKNOWN = "Unknown";
                        String noFlag = "N";
                        JSONArray bodyJSONArray = JSONUtil.getBodyJSONArray(jobj, "profiles");
                        JSONObject jobj1;
                        String workType = JSONUtil.getBodyValue(jobj, "workType");
                        int idx=0;

                        // Each entry is handled in one of two ways, depending on the device's
                        // current place. Anything other than SHORE or MPS updates location only.
                        // SHORE and MPS replace the full friend profile.
                        for(idx=0; idx<bodyJSONArray.length(); idx++){
                            // The place is read again for every entry, so a change in status
                            // during the loop changes how the remaining entries are handled.
                            String place = WSUtil.getStatus(WSStatusTypeEnum.place);
                            if(!place.equals("SHORE") && !place.equals("MPS")){
                                jobj1 = bodyJSONArray.getJSONObject(idx);
                                String accountSeq = jobj1.getString("accountSeq");
                                String location = jobj1.getString("location");
                                String locationDate = jobj1.getString("locationDate");
                                String pik = jobj1.getString("pik");

                                // workType must be an exact name in
                                // VesselProfileRequestWorkerType. An unknown or missing name
                                // throws, and that ends the loop.
                                VesselProfileRequestWorker.VesselProfileRequestWorkerType workTypeValue = VesselProfileRequestWorker.VesselProfileRequestWorkerType.valueOf(workType);
                                FriendModel fm = FriendModel.getFriendDataBySeq(accountSeq);

                                // A location of "N" means the server sent no position. Any other
                                // value overwrites the friend's last place, its date and its PIK.
                                if(!location.equals(noFlag)){
                                    fm.setLASTPLACE(location);
                                    fm.setLASTPLACEDATE(locationDate);
                                    fm.setLASTPIK(pik);
                                    FriendModel.updateFriendInfo(fm);
                                }else{
                                    // When there is no position, the friend is marked Unknown only
                                    // if their last PIK equals the device's own PIK. A friend last
                                    // seen under another PIK keeps their old place.
                                    if(WSUtil.getStatus(WSStatusTypeEnum.pik).equals(fm.getLASTPIK())){
                                        fm.setLASTPLACE(UNKNOWN);
                                        fm.setLASTPIK(UNKNOWN);
                                        FriendModel.updateFriendInfo(fm);
                                    }
                                }

                                if(workTypeValue== VesselProfileRequestWorker.VesselProfileRequestWorkerType.ONE){
                                    Intent itnt = new Intent("com.mellevan.FRIEND_REFRESH_INTENT");
                                    itnt.putExtra("friendSeq", accountSeq);
                                    // isUpdated is "N" when no location came back, and "Y"
                                    // otherwise.
                                    itnt.putExtra("isUpdated", location.equals(noFlag)?noFlag:"Y");
                                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
                                }else if(workTypeValue == VesselProfileRequestWorker.VesselProfileRequestWorkerType.ALL){
                                    // For ALL, another friend seq is taken from
                                    // FriendModel.getOneFriendSeqLarge. While one is returned, a
                                    // new worker requests that friend's profile, so the refresh
                                    // walks through the friends one by one. The all-refresh intent
                                    // is sent once null comes back.
                                    String nextFriendSeq = FriendModel.getOneFriendSeqLarge(accountSeq);
                                    if(nextFriendSeq==null){
                                        Intent itnt = new Intent("com.mellevan.ALL_FRIEND_REFRESH_INTENT");
                                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
                                    }else{
                                        VesselProfileRequestWorker workerChain = new VesselProfileRequestWorker(ctx);
                                        workerChain.init(nextFriendSeq, workTypeValue);
                                        workerChain.doWork(service);
                                    }
                                }else if(workTypeValue == VesselProfileRequestWorker.VesselProfileRequestWorkerType.ADD){
                                    Intent itnt = new Intent("com.mellevan.WITHTALK_ADD_FRIEND_INFO_REFRESH_INTENT");
                                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
                                }

                            }else{
                                boolean isUpdatePhoto = false;
                                // In the SHORE/MPS branch every field is read with getString, so a
                                // missing key throws and stops the rest of the array.
                                jobj1 = bodyJSONArray.getJSONObject(idx);
                                String accountSeq = jobj1.getString("accountSeq");
                                String id = jobj1.getString("id");
                                String location = jobj1.getString("location");
                                String locationDate = jobj1.getString("locationDate");
                                String message = jobj1.getString("message");
                                String name = jobj1.getString("name");
                                String photo = jobj1.getString("photo");
                                String exitStatus = jobj1.getString("exitStatus");
                                String phone = jobj1.getString("phone");
                                String phoneNation = jobj1.getString("phoneNation");
                                String locationShare = jobj1.getString("locationShare");
                                String vesselInfoView = jobj1.getString("vesselInfoView");

                                String pik = null;
                                // A JSON null pik is replaced with "PIK0". Any other value is
                                // stored as received.
                                if(jobj1.isNull("pik")){
                                    pik = "PIK0";
                                }else{
                                    pik = jobj1.getString("pik");
                                }

                                String isPartner = jobj1.getString("isPartner");
                                // ProfileRequestWorkerType is parsed here. Only ONE and ADD send
                                // intents below; any other valid type updates the data without a
                                // type-specific intent.
                                ProfileRequestWorker.ProfileRequestWorkerType workTypeValue = ProfileRequestWorker.ProfileRequestWorkerType.valueOf(workType);
                                FriendModel fm = FriendModel.getFriendDataBySeq(accountSeq);


                                String selfAccountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
                                // The device's own profile is written to MemberModel. In MPS the
                                // incoming photo is replaced with the stored one, so the
                                // comparison finds no change and no download starts.
                                if(accountSeq.equals(selfAccountSeq)){
                                    MemberModel mm = MemberModel.getMemberInfoBySeq(selfAccountSeq);
                                    if(place.equals("MPS")){
                                        photo = mm.getPHOTO();
                                    }

                                    if(!mm.getPHOTO().equals(photo)){
                                        isUpdatePhoto = true;
                                    }

                                    mm.setPHOTO(photo);
                                    MemberModel.updateMemberInfo(mm);
                                }else{
                                    // For a friend in MPS, the stored photo code is kept in the
                                    // same way, so a changed code from the server is ignored
                                    // there.
                                    if(place.equals("MPS")){
                                        photo = fm.getPHOTOCODE();
                                    }

                                    // A changed photo code starts a download later. Cache entries
                                    // returned by containKeys(accountSeq) are removed only if the
                                    // key contains a comma; other keys, such as "friend"+seq, stay
                                    // cached unless the photo is "delete".
                                    if(!fm.getPHOTOCODE().equals(photo)){
                                        isUpdatePhoto = true;

                                        //메모리캐쉬에서 지우기
                                        ArrayList<String> keyList = MemoryCache.getMemoryCache().containKeys(accountSeq);
                                        for(String str : keyList){
                                            if(str.contains(",")){
                                                MemoryCache.getMemoryCache().remove(str);
                                            }
                                        }
                                    }
                                }

                                //닉네임이 이름과 같거나 비어 있을 때만 갱신
                                if(fm.getNAME().equals(fm.getNICKNAME()) || fm.getNICKNAME().isEmpty()) fm.setNICKNAME(name);
                                fm.setID(id);
                                fm.setLASTPLACE(location);
                                fm.setLASTPLACEDATE(locationDate);
                                fm.setLASTPIK(pik);
                                fm.setPROFILEMESSAGE(message);
                                fm.setNAME(name);
                                fm.setEXITSTATUS(exitStatus);
                                fm.setPHONE(phone);
                                fm.setPHONE_NATION(phoneNation);
                                fm.setISPARTNER(isPartner);
                                // The photo code is stored even when it is "delete", so the next
                                // comparison starts from "delete".
                                fm.setPHOTOCODE(photo);

                                // A partner always takes the server name as nickname. Others were
                                // updated by the earlier check, which compares nickname to the old
                                // name before setNAME runs. For example, old name "Kim" with
                                // nickname "Kim" becomes "Lee", but nickname "Captain" stays.
                                if(!StringUtils.isEmpty(isPartner) && isPartner.equals("Y")){
                                    fm.setNICKNAME(name);
                                }

                                FriendModel.updateFriendInfo(fm);
                                FriendModel.setVesselInfoView(accountSeq, vesselInfoView);

                                // This intent is sent for every entry in this branch, whatever the
                                // workType, after the friend row is saved.
                                Intent profileDialogDataResponseIntent =
                                        new Intent("com.mellevan.PROFILE_DIALOG_DATA_RESPONSE_INTENT");
                                profileDialogDataResponseIntent.addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                                LocalBroadcastManager.getInstance(ctx).
                                        sendBroadcast(profileDialogDataResponseIntent);

                                // "delete" removes the friend's profile folder and the
                                // "friend"+seq cache entry, and clears isUpdatePhoto so no
                                // download follows.
                                if(photo.equals("delete")){
                                    WSUtil.deleteFolder(FileHelper.getInternalFilePath("/profile/" + accountSeq));
                                    MemoryCache.getMemoryCache().remove("friend" + accountSeq);
                                    isUpdatePhoto = false;
                                }

                                // Only a changed, non-deleted photo starts a transfer, and the
                                // transfer worker comes from FriendModel.getProfilePicWorker.
                                if(isUpdatePhoto){
                                    WSFileTransfer transfer = FriendModel.getProfilePicWorker(accountSeq);
                                    transfer.startTransfer();
                                }


                                if(workTypeValue== ProfileRequestWorker.ProfileRequestWorkerType.ONE){
                                    Intent itnt = new Intent("com.mellevan.FRIEND_REFRESH_INTENT");
                                    itnt.putExtra("friendSeq", accountSeq);
                                    itnt.putExtra("isUpdated", "Y");
                                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
                                }else if(workTypeValue == ProfileRequestWorker.ProfileRequestWorkerType.ADD){
                                    Intent itnt = new Intent("com.mellevan.WITHTALK_ADD_FRIEND_INFO_REFRESH_INTENT");
                                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
                                }

                                // The server's text values map to the three sharing states. Null
                                // or any other text leaves the stored state unchanged.
                                if(locationShare!=null && locationShare.equals("BEFORE")){
                                    FriendModel.setLocationShareFriend(accountSeq, FriendModel.LocationShareStatus.before);
                                }else if(locationShare!=null && locationShare.equals("REQUEST")){
                                    FriendModel.setLocationShareFriend(accountSeq, FriendModel.LocationShareStatus.request);
                                }else if(locationShare!=null && locationShare.equals("SHARE")){
                                    FriendModel.setLocationShareFriend(accountSeq, FriendModel.LocationShareStatus.shared);
                                }
                            }
                        }
                    }catch(Exception e){
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }

                }
            }).start();
        }catch(Exception e){
            // Only a failure to create or start the thread reaches this catch; failures inside the
            // run method are saved there instead.
            throw new WSException(e);
        }

    }

    //친구 추천
    public static void recommendFriendResponse(Context ctx, JSONObject jobj, WSService service) throws WSException{
        try{
            // The raw JSON and the service go to the WSSRecommendFriendBroadcast constructor; no
            // further method is called on it here.
            new WSSRecommendFriendBroadcast(ctx, jobj, service);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /*
        친구초대 응답 수신처리
    */
    public static void inviteFriendResponse(Context ctx, JSONObject jobj) throws WSException{
        try{
            // The invite response is passed to the WSSInviteFriendBroadcast constructor; nothing
            // else is called on the object.
            new WSSInviteFriendBroadcast(ctx, jobj);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /*
        커뮤니티 목록 수신 처리
    */
    public static void getBoardList(Context ctx, JSONObject jobj) throws WSException{
        try{
            // Community board list data goes to the WSSBoardListBroadcast constructor as raw JSON.
            new WSSBoardListBroadcast(ctx, jobj);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /*
        커뮤니티 자세히보기 수신 처리
    */
    public static void getBoardRead(Context ctx, JSONObject jobj) throws WSException{
        try{
            // Single board post data goes to the WSSBoardReadBroadcast constructor as raw JSON.
            new WSSBoardReadBroadcast(ctx, jobj);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /*
        사용량 수신 처리
    */
    public static void getUsage(Context ctx, JSONObject jobj, WSService service) throws WSException{
        try{
            // Shared by the "usageResponse" and "volumeDataResponse" works. Both pass their JSON
            // to the same WSSUsageBroadcast constructor.
            new WSSUsageBroadcast(ctx, jobj, service);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /*
        패키지 버전 수신 처리
    */
    public static void getVersion(Context ctx, JSONObject jobj) throws WSException{
        try{
            // Version data goes to the WSSVersionBroadcast constructor as raw JSON.
            new WSSVersionBroadcast(ctx, jobj);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /*
        회원정보 수정결과 처리 결과
    */
    public static void modifyMember(Context ctx) throws WSException{
        try{
            // The message body is not read; the intent carries no extras, and only its arrival
            // signals the result.
            Intent itnt = new Intent("com.mellevan.MODIFY_INTENT");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /*
        회원 비밀번호 변경 처리 결과
    */
    public static void modifyPassword(Context ctx) throws WSException{
        try{
            // Like modifyMember, this sends a bare intent with no extras.
            Intent itnt = new Intent("com.mellevan.MODIFY_PASSWORD_INTENT");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /*
        회원탈퇴 처리결과
    */
    public static void exitMember(Context ctx, JSONObject jobj)throws WSException{
        try{
            // Only body.result is passed on to the exit intent. Nothing is changed locally here.
            ExitResponseData md = new Gson().fromJson(jobj.toString(), ExitResponseData.class);
            String result = md.body.result;
            Intent itnt = new Intent("com.mellevan.EXIT_INTENT");
            itnt.putExtra("result", result);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /*
        메시지 - 파일 정보 수신시, 파일 수신 처리
    */
    public static void fileResponse(Context ctx, JSONObject jobj, WSService service) throws WSException{
        // "N" is the value that marks a file row as not received by satellite in the branches
        // below.
        final String defaultFlag = "N";
        try{
            MessageFileResponseData md = new Gson().fromJson(jobj.toString(), MessageFileResponseData.class);
            String sendMsgSeq = md.body.sendMsgSeq;
            String senderSeq = md.body.senderSeq;
            String fileName = md.body.fileName;
            String fileKind = md.body.fileKind;
            String msgType = md.body.msgType;
            String status = md.body.status;
            String satelliteStatus = md.body.satelliteStatus;

            // A satellite status of "00" drops the message completely, for both WithPop and
            // WithTalk.
            if(satelliteStatus!=null && "00".equals(satelliteStatus)){
                //위성 상태 00 은 처리하지 않음
            }else{
                if(msgType.equals("WithPop")){
                    JSONUtil.getBodyValue(jobj, md.body.fileNum);
                    // WithPop uses only the first matching local message. An empty match list
                    // throws here, and the error reaches the caller as a WSException.
                    List<String> msgSeqList = WithPOPModel.getMsgSeqWithSendMsgSeq(sendMsgSeq, senderSeq);
                    String msgSeq = msgSeqList.get(0);
                    WithPOPModel wpm = WithPOPModel.getModelByMsgSeq(msgSeq);
                    WSSPOPFileBroadcast wfb = new WSSPOPFileBroadcast();
                    wfb.insertFile(ctx, fileName, fileKind, msgSeq, wpm.getROOMSEQ());
                    // The file row is inserted before the request is sent. The room seq is passed
                    // in both the third and fourth positions of requestFile.
                    wfb.requestFile(ctx, fileName, fileKind, wpm.getROOMSEQ(), wpm.getROOMSEQ(), sendMsgSeq, senderSeq, msgSeq, service);
                }else if(msgType.equals("WithTalk")){
                    List<String> msgSeqList = WithTalkModel.getMsgSeqWithSendMsgSeq(sendMsgSeq, senderSeq);

                    // transmissionQuality "N" sets isShore. That flag matters only in the last
                    // branch below, where non-satellite video is received.
                    boolean isShore = WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("N");

                    for(String msgSeq : msgSeqList){
                        WithTalkModel wtm = WithTalkModel.getModelByMsgSeq(msgSeq);

                        WSFileTransfer fileTransfer = null;
                        new WithTalkFileReceiveWorker(ctx);
                        Random rn = new Random();
                        // By default the file goes to a fresh name under thumb_small: a random
                        // number from 0 to 9999 followed by the formatted time. For example, 37
                        // gives ".../withtalk/thumb_small/37" plus the time digits.
                        int rannum = rn.nextInt(10000);
                        SimpleDateFormat filedateformat = new SimpleDateFormat("yyyyMMddhhmmss", Locale.KOREA);
                        String dateText = filedateformat.format(new Date());
                        String filePath = FileHelper.getInternalFilePath("/withtalk") + "/thumb_small/" + rannum + dateText;
                        // The kind as sent by the server is kept for the database row. fileKind
                        // itself may be remapped below for the transfer.
                        String inputFileKindStr = fileKind;

                        // fileKind and fileName are reassigned inside the loop, so a later match
                        // starts from the mapped values. For example, "WFTC_A" becomes "WFTC_A_T"
                        // on the first row, matches no branch after that, and is stored as
                        // "WFTC_A_T" on later rows.
                        if(fileKind.equals("WFTC_A")){
                            fileKind = "WFTC_A_T";
                        }else if(fileKind.equals("WFTG_B")){
                            fileKind = "WFTC_B_T";
                        }else if(fileKind.equals("WFVF")){
                            // Voice and video names gain ".zip" when missing; for example, "clip"
                            // becomes "clip.zip". resolveInFolder keeps the resulting path inside
                            // the named folder.
                            if(fileName.indexOf(".zip")<0) fileName = fileName + ".zip";
                            filePath = resolveInFolder(FileHelper.getInternalFilePath("/withtalk/voice"), fileName);
                            fileKind = "WFVF";
                        }else if(fileKind.equals("WFMD")){
                            if(fileName.indexOf(".zip")<0) fileName += ".zip";
                            filePath = resolveInFolder(FileHelper.getInternalFilePath("/withtalk/video"), fileName);
                            fileKind = "WFMD";
                        }else if(fileKind.equals("WFMD_T")){
                            // For video thumbnails the last extension is removed when ".zip"
                            // appears after the first character. For example, "clip.zip" becomes
                            // "clip", while a name starting with ".zip" is left as is.
                            if(fileName.indexOf(".zip")>0) fileName = fileName.substring(0, fileName.lastIndexOf("."));
                            filePath = resolveInFolder(FileHelper.getInternalFilePath("/withtalk/video/thumb"), fileName);
                            fileKind = "WFMD_T";
                        }

                        final WithTalkFileModel wtfm = WithTalkFileModel.getModelByKey(wtm.getROOMSEQ(), wtm.getMSGSEQ());
                        // A message with no file row is skipped without error, and the remaining
                        // messages are still handled.
                        if(wtfm==null){
                            continue;
                        }
                        String isSatellite = wtfm.getISSATELLITE();
                        // With no stored flag, the flag is derived from status: null or empty
                        // gives "N", and anything else gives "Y".
                        if(isSatellite==null){
                            isSatellite = (status==null || status.equals(""))?defaultFlag:"Y";
                        }

                        final WithSeaFileType fileType;
                        // Voice and video files count as NORMAL and video thumbnails as VIDEO.
                        // Every other kind, including the image thumbnail kinds, counts as TSMALL.
                        if(fileKind.equals("WFVF") ||  fileKind.equals("WFMD")) {
                            fileType = WithSeaFileType.NORMAL;
                        }else if(fileKind.equals("WFMD_T")){
                            fileType = WithSeaFileType.VIDEO;
                        }else{
                            fileType = WithSeaFileType.TSMALL;
                        }

                        // First reception, or a row flagged "N": store the name, the original kind
                        // and the flag, then start the receive.
                        if(wtfm.getISSATELLITE()==null || isSatellite.equals(defaultFlag)){
                            wtfm.setFILENAME(fileName);
                            wtfm.setFILEKIND(inputFileKindStr);
                            wtfm.setISSATELLITE(isSatellite);
                            WithTalkFileModel.updateFileInfo(wtfm);

                            fileTransfer = WSFileTransferFactory.make(new File(filePath), WSFileTransfer.FileTransferType.RECEIVE);
                            fileTransfer.setWithSeaFileType(fileType);
                            fileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.TALK);
                            fileTransfer.addParam("workType", "appFileReceive");
                            fileTransfer.addParam("roomSeq", wtm.getROOMSEQ());
                            fileTransfer.addParam("msgSeq",sendMsgSeq);
                            fileTransfer.addParam("inAppMsgSeq", msgSeq);
                            fileTransfer.addParam("senderSeq", senderSeq);
                            fileTransfer.addParam("fileKind", fileKind);
                            fileTransfer.startTransfer();
                        }else if(!wtfm.getISSATELLITE().equals(defaultFlag)){
                            // Status "01" re-requests a file already flagged as satellite. In MPS
                            // a row with a non-empty flag is skipped. Otherwise the stored file
                            // and all size fields are cleared, and the flag is reset to "Y" in MPS
                            // or "N" elsewhere.
                            if(status.equals("01")) {
                                //MPS 환경에서 이미 위성 수신 정보가 있으면 다시 요청하지 않음
                                boolean isMps = WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("M");
                                if(isMps && !TextUtils.isEmpty(wtfm.getISSATELLITE())){
                                    // This skips only this message. The remaining messages in
                                    // the list are still handled.
                                    continue;
                                }

                                WithTalkFileModel.deletePhysicalFileByMsgSeq(wtm.getROOMSEQ(), wtm.getMSGSEQ());
                                wtfm.setFILESIZE("");
                                wtfm.setFILESIZETS("");
                                wtfm.setFILESIZETM("");
                                wtfm.setFILESIZETL("");
                                if(isMps){
                                    isSatellite = "Y";
                                }else {
                                    isSatellite = defaultFlag;
                                }
                                wtfm.setISSATELLITE(isSatellite);
                                WithTalkFileModel.updateFileInfo(wtfm);

                                // The transfer sends both seqs: msgSeq is the sender's seq and
                                // inAppMsgSeq is the local row's seq.
                                fileTransfer = WSFileTransferFactory.make(new File(filePath), WSFileTransfer.FileTransferType.RECEIVE);
                                fileTransfer.setWithSeaFileType(fileType);
                                fileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.TALK);
                                fileTransfer.addParam("workType", "appFileReceive");
                                fileTransfer.addParam("roomSeq", wtm.getROOMSEQ());
                                fileTransfer.addParam("msgSeq",sendMsgSeq);
                                fileTransfer.addParam("inAppMsgSeq", msgSeq);
                                fileTransfer.addParam("senderSeq", senderSeq);
                                fileTransfer.addParam("fileKind", fileKind);
                                fileTransfer.startTransfer();
                            }else{
                                //WAN 이면서 비디오인 경우에만 수신
                                if(!isShore) continue;
                                // Outside status "01", a row already flagged as satellite is
                                // fetched again only when isShore is true and the kind is the
                                // video file "WFMD".
                                if(!fileKind.equals("WFMD")) continue;

                                wtfm.setFILENAME(fileName);
                                wtfm.setFILEKIND(inputFileKindStr);
                                wtfm.setISSATELLITE(isSatellite);
                                WithTalkFileModel.updateFileInfo(wtfm);

                                fileTransfer = WSFileTransferFactory.make(new File(filePath), WSFileTransfer.FileTransferType.RECEIVE);
                                fileTransfer.setWithSeaFileType(fileType);
                                fileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.TALK);
                                fileTransfer.addParam("workType", "appFileReceive");
                                fileTransfer.addParam("roomSeq", wtm.getROOMSEQ());
                                fileTransfer.addParam("msgSeq",sendMsgSeq);
                                fileTransfer.addParam("inAppMsgSeq", msgSeq);
                                fileTransfer.addParam("senderSeq", senderSeq);
                                fileTransfer.addParam("fileKind", fileKind);
                                fileTransfer.startTransfer();
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void videoFileResponse(Context ctx, JSONObject jobj, WSService service) throws WSException{
        // Every row this handler touches is stored with an empty satellite flag. That is neither
        // "N" nor null, which fileResponse tests for.
        final String isSatellite = "";
        try{
            MessageFileResponseData md = new Gson().fromJson(jobj.toString(), MessageFileResponseData.class);
            String sendMsgSeq = md.body.sendMsgSeq;
            String senderSeq = md.body.senderSeq;
            String fileName = md.body.fileName;
            String fileKind = md.body.fileKind;
            // Only WithTalk is handled; other msgType values are ignored.
            if(md.body.msgType.equals("WithTalk")){
                List<String> msgSeqList = WithTalkModel.getMsgSeqWithSendMsgSeq(sendMsgSeq, senderSeq);

                for(String msgSeq : msgSeqList){
                    WithTalkModel wtm = WithTalkModel.getModelByMsgSeq(msgSeq);

                    WSFileTransfer fileTransfer = null;
                    new WithTalkFileReceiveWorker(ctx);
                    Random rn = new Random();
                    int rannum = rn.nextInt(10000);
                    SimpleDateFormat filedateformat = new SimpleDateFormat("yyyyMMddhhmmss",Locale.KOREA);
                    String dateText = filedateformat.format(new Date());
                    String filePath = FileHelper.getInternalFilePath("/withtalk") + "/thumb_small/" + rannum + dateText;
                    String inputFileKindStr = fileKind;

                    // Only "WFMD" gets a video folder path and the NORMAL type. Any other kind
                    // keeps the random thumb_small path, and its transfer type is set to null.
                    if(fileKind.equals("WFMD")){
                        if(fileName.indexOf(".zip")<0) fileName = fileName + ".zip";
                        filePath = resolveInFolder(FileHelper.getInternalFilePath("/withtalk/video"), fileName);
                        fileKind = "WFMD";
                    }

                    // Rows without a file entry are skipped, as in fileResponse.
                    final WithTalkFileModel wtfm = WithTalkFileModel.getModelByKey(wtm.getROOMSEQ(), wtm.getMSGSEQ());
                    if(wtfm==null){
                        continue;
                    }

                    final WithSeaFileType fileType;
                    if(fileKind.equals("WFMD")) {
                        fileType = WithSeaFileType.NORMAL;
                    }else{
                        fileType = null;
                    }

                    // Unlike fileResponse, no satellite state is checked: each matching row is
                    // overwritten and received again.
                    wtfm.setFILENAME(fileName);
                    wtfm.setFILEKIND(inputFileKindStr);
                    wtfm.setISSATELLITE(isSatellite);
                    WithTalkFileModel.updateFileInfo(wtfm);

                    fileTransfer = WSFileTransferFactory.make(new File(filePath), WSFileTransfer.FileTransferType.RECEIVE);
                    fileTransfer.setWithSeaFileType(fileType);
                    fileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.TALK);
                    fileTransfer.addParam("workType", "appFileReceive");
                    fileTransfer.addParam("roomSeq", wtm.getROOMSEQ());
                    fileTransfer.addParam("msgSeq", sendMsgSeq);
                    fileTransfer.addParam("inAppMsgSeq", msgSeq);
                    fileTransfer.addParam("senderSeq", senderSeq);
                    fileTransfer.addParam("fileKind", fileKind);
                    fileTransfer.startTransfer();
                }
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    private static String resolveInFolder(String folder, String fileName) throws IOException {
        // Both paths are made canonical, so "..", "." and symbolic links are resolved before the
        // comparison.
        File base = new File(folder).getCanonicalFile();
        File target = new File(base, fileName).getCanonicalFile();
        // The target must lie strictly below the folder. For example, "a.zip" or "sub/a.zip" pass,
        // while "../a.zip", or a name that resolves to the folder itself, throws an IOException.
        if(!target.getPath().startsWith(base.getPath() + File.separator)){
            throw new IOException("Invalid file name: " + fileName);
        }
        // The path returned is built from the folder as given, not the canonical one, with "/"
        // between folder and name.
        return folder + "/" + fileName;
    }

    /*
        오랫동안 통신이 두절된 사용자
    */
    public static void oldFriendResponse(Context ctx, JSONObject jobj, WSService service) throws WSException{
        try{
            // Data about friends out of contact for a long time goes to the WSSOldFriendBroadcast
            // constructor.
            new WSSOldFriendBroadcast(ctx, jobj, service);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /*
        popReply 응답: 답글 상태 변경 후 브로드캐스트
    */
    public static void withPOPReplyResponse(Context ctx, JSONObject jobj) throws WSException{
        try{
            MessageReplyResponseData md = new Gson().fromJson(jobj.toString(), MessageReplyResponseData.class);
            String replySeq = md.body.replySeq;
            String msgSeq = md.body.msgSeq;
            // The reply row, keyed by msgSeq and replySeq, gets status "1" before the intent is
            // sent. Only replySeq is sent in the intent.
            WithPOPReplyModel.setStatus(msgSeq, replySeq, String.valueOf(1));

            Intent itnt = new Intent("com.mellevan.WITHPOP_REPLY_RESPONSE_INTENT");
            itnt.putExtra("replySeq", replySeq);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void withPOPReplyReceive(Context ctx, JSONObject jobj, WSService service) throws WSException{
        try{
            // An incoming reply is parsed into MessageReplyData and processed by
            // WSSPOPReplyBroadcast.
            MessageReplyData md = new Gson().fromJson(jobj.toString(), MessageReplyData.class);
            new WSSPOPReplyBroadcast(ctx, md, service).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void withPOPFileInfoResponse(Context ctx, JSONObject jobj)throws WSException{
        try{
            // WithPOP file info is parsed into WithPOPFileInfoResponseData, and
            // WSSWithPOPFileInfoBroadcast handles it with the context.
            WithPOPFileInfoResponseData md = new Gson().fromJson(jobj.toString(), WithPOPFileInfoResponseData.class);
            new WSSWithPOPFileInfoBroadcast(ctx, md).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * No work name in broadcast() leads here; clause responses reach WSSClauseResponsebroadcast
     * only through direct calls.
     */
    public static void clauseInfoResponse(Context ctx, JSONObject jobj) throws WSException{
        try{
            new WSSClauseResponsebroadcast(ctx, jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void registAvailabilityResponse(Context ctx, JSONObject jobj) throws WSException{
        try{
            // The body "value" is passed through to the screen without being checked.
            String value = JSONUtil.getBodyValue(jobj, "value");
            Intent itnt = new Intent("com.mellevan.REGIST_AVAILABILITY_INTENT");
            itnt.putExtra("value", value);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void fileSyncResponse(Context ctx, JSONObject jobj, WSService service) throws WSException{
        try{
            // File sync responses are handled by WSSFileSyncResponseBroadcast with the service.
            new WSSFileSyncResponseBroadcast(ctx, jobj, service).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /*
        진행 중 메시지 응답 처리
    */
    public static void ingResponse(Context ctx, JSONObject jobj, WSService service) throws WSException{
        try{
            // In-progress WithTalk data is parsed into IngMsgResponseData before
            // WSSWithTalkIngResponseBroadcast runs.
            IngMsgResponseData md = new Gson().fromJson(jobj.toString(), IngMsgResponseData.class);
            new WSSWithTalkIngResponseBroadcast(ctx, md, service).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void ingResponsePop(JSONObject jobj, WSService service) throws WSException{
        try{
            // The WithPop variant parses the same IngMsgResponseData class, but its broadcast gets
            // no context.
            IngMsgResponseData md = new Gson().fromJson(jobj.toString(), IngMsgResponseData.class);
            new WSSWithPopIngResponseBroadcast(md, service).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void ingReplyResponse(Context ctx, JSONObject jobj, WSService service) throws WSException{
        try{
            // In-progress WithPOP reply data goes to WSSWithPOPReplyIngResponseBroadcast as raw
            // JSON.
            new WSSWithPOPReplyIngResponseBroadcast(ctx, jobj, service).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void maxWithTalkMsgseqResponse(Context ctx, JSONObject jobj) throws WSException{
        try{
            // The highest WithTalk message seq response goes to
            // WSSMaxWithTalkMsgseqResponseBroadcast.
            new WSSMaxWithTalkMsgseqResponseBroadcast(ctx, jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void setTopBoxAuthFailure(Context ctx, JSONObject jobj) throws WSException{
        try{
            // The intent is queued first, and then the shared static flag on WSAppCompatActivity
            // is cleared. The message body is not read.
            Intent itnt = new Intent("com.mellevan.SETTOPBOX_AUTH_INTENT");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
            WSAppCompatActivity.isSetTopBoxAuth = false;

        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void vesselHelperResponse(Context ctx, JSONObject jobj) throws WSException{
        try{
            // Vessel helper responses go to WSSVesselHelperResponseBroadcast with the context.
            new WSSVesselHelperResponseBroadcast(ctx, jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void vesselGPSResponse(Context ctx, JSONObject jobj) throws WSException{
        try{
            // Vessel GPS responses go to WSSVesselGPSResponseBroadcast with the context.
            new WSSVesselGPSResponseBroadcast(ctx, jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void vesselSafetyResponse(Context ctx, JSONObject jobj, WSService service) throws WSException{
        try{
            // The raw JSON goes to the WSSVesselSafetyReadBroadcast constructor. The service
            // parameter is not passed on.
            new WSSVesselSafetyReadBroadcast(ctx, jobj);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void smsSendResponse(JSONObject jobj) throws WSException{
        try{
            // SMS send results are parsed into SMSSendResponseData. The broadcast gets no context.
            SMSSendResponseData md = new Gson().fromJson(jobj.toString(), SMSSendResponseData.class);
            new WSSSmsResponseBroadcast(md).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void smsSendConfirmResponse(JSONObject jobj, WSService service) throws WSException{
        try{
            // SMS confirm responses go to WSSSmsConfirmResponseBroadcast with the raw JSON and the
            // service.
            new WSSSmsConfirmResponseBroadcast(jobj, service).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receiveWithTalkGroupRoom (Context ctx, JSONObject jobj, WSService service)throws  Exception{
        try{
            // Group room data goes to WSSWithTalkGruopRoomBroadcast; the class name is used as
            // spelled.
            new WSSWithTalkGruopRoomBroadcast(ctx, jobj, service).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receiveWithTalkGroupRoomInOut(Context ctx, JSONObject jobj, WSService service) throws  Exception{
        try{
            // Group room join and leave notices go to WSSWithTalkGruopRoomInOutBroadcast.
            new WSSWithTalkGruopRoomInOutBroadcast(ctx, jobj, service).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receiveWithTalkGroupRoomCheckResponse (Context ctx, JSONObject jobj) throws  Exception{
        try{
            // Group room check results go to WSSWithTalkGroupRoomCheckResponseBroadcast.
            new WSSWithTalkGroupRoomCheckResponseBroadcast(ctx, jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receiveWithPopFileStatusResponse (Context ctx, JSONObject jobj) throws Exception{
        try{
            // WithPOP file status responses go to WSSWithPOPFileStatusBroadcast.
            new WSSWithPOPFileStatusBroadcast(ctx, jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receivePartnerFollowMsg(Context ctx, JSONObject jobj, WSService service) throws  Exception{
        try{
            // Partner follow messages pass the flags false, false. Ordinary messages in
            // receiveMessage pass false, true in the same positions.
            new WSSPartnerFollowMsgBroadCast(ctx, jobj, service, false, false).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receiveCounselorCertification(Context ctx, JSONObject jobj, WSService service) throws Exception{
        try{
            // Counselor certification uses the same false, false flag pair as partner follow
            // messages.
            new WSSCounselorCertificationBroadCast(ctx, jobj, service, false, false).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receiveCounselorCertificationResultResponse(Context ctx, JSONObject jobj) throws Exception{
        try{
            // Certification result responses go to
            // WSSCounselorCertificationResultResponseBroadCast without the service.
            new WSSCounselorCertificationResultResponseBroadCast(ctx, jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receiveCounselorCertificationConfirmResponse(Context ctx, JSONObject jobj, WSService service) throws Exception{
        try{
            // Certification confirm responses also get the service.
            new WSSCounselorCertificationConfirmResponseBroadCast(ctx, jobj, service).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void grpJoinerRefresh(JSONObject jobj) throws WSException {
        try{
            // Group joiner refresh needs only the JSON; no context or service is passed.
            new WSSGrpJoinerRefreshBroadcast(jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receiveAddFriendByPhoneNumberResponse(Context ctx, WSService service) throws Exception{
        try{
            // The response body is ignored. The full friend list is requested from the web service
            // first, and only then is the refresh broadcast sent with an empty argument.
            FriendInfoAllRefresh friendInfoRefresh = new FriendInfoAllRefresh(service);
            friendInfoRefresh.requestWebService();
            // the friends tab on screen shows the friends just stored
            friendInfoRefresh.doBroadcast("");
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * "oldCounselorInfo" is accepted by the dispatch but does nothing, so these messages are
     * dropped.
     */
    public static void receiveOldCounselorInfo(JSONObject jobj) throws WSException {
    }

    public static void receiveCallInfo(JSONObject jobj, WSService service) throws WSException{
        try{
            // the toast needs an attached context, which the service made for each message is not
            new WSSPartnerCallBroadCast(jobj).doProcess(WithSeaApp.getContext());
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receiveCallActionResponse(JSONObject jobj) throws WSException{
        try{
            // Call action responses go to WSSPartnerCallActionResponseBroadCast with the JSON
            // only.
            new WSSPartnerCallActionResponseBroadCast(jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receiveCounselorCallAcceptDelivery(JSONObject jobj) throws WSException{
        try{
            // Counselor call accept deliveries go to WSSCounselorCallAcceptDeliveryBroadCast.
            new WSSCounselorCallAcceptDeliveryBroadCast(jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receiveCounselorCallMigrationAcceptDelivery(JSONObject jobj) throws WSException{
        try{
            // Call migration accept deliveries go to
            // WSSCounselorCallMigrationAcceptDeliveryBroadCast.
            new WSSCounselorCallMigrationAcceptDeliveryBroadCast(jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void receivePointInfo(JSONObject jobj) throws WSException{
        try{
            // User point updates go to WSSPointBroadcast.
            new WSSPointBroadcast(jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void partnerRoomExit(JSONObject jobj) throws WSException{
        try{
            // Partner room exit notices go to WSSPartnerRoomExitBroadCast.
            new WSSPartnerRoomExitBroadCast(jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void csServiceTerminate(JSONObject jobj) throws WSException {
        try{
            // CS service termination requests go to WSSPartnerCSServiceTerminateBroadCast.
            new WSSPartnerCSServiceTerminateBroadCast(jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void callMigrationCancel(JSONObject jobj) throws WSException {
        try{
            // Call migration cancellations go to WSSCallMigrationCancelBroadCast.
            new WSSCallMigrationCancelBroadCast(jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void ReceiveSelfDiagnosis(Context ctx, JSONObject jobj) throws WSException {
        try{
            // Self-diagnosis requests go to SelfDiagnosisBroadCaster with the context and the
            // JSON.
            new SelfDiagnosisBroadCaster(ctx, jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void ReceiveConnectionCheck(JSONObject jobj, WSService service) throws WSException {
        try{
            // Connection checks go to ConnectionCheckBroadcast with the service, but without a
            // context.
            new ConnectionCheckBroadcast(jobj, service).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void ReceiveSos(JSONObject jobj, WSService service) throws WSException {
        try{
            // SOS data is parsed into SosReceiveData and handled by WSSSosBroadcast with the
            // service.
            SosReceiveData md = new Gson().fromJson(jobj.toString(), SosReceiveData.class);
            new WSSSosBroadcast(md, service).doProcess();
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public static void ReceiveMemberSocketDisconnect(Context ctx, JSONObject jobj) throws WSException {
        try{
            // Member socket disconnect notices go to WSSMemberSocketDisconnectBroadcast.
            new WSSMemberSocketDisconnectBroadcast(ctx, jobj).doProcess();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static void billingCheck(Context ctx, JSONObject jobj) throws WSException{
        try{
            // Billing check results are parsed into BillingCheckResponseData before
            // WSSBillingCheckBroadcast runs.
            BillingCheckResponseData md = new Gson().fromJson(jobj.toString(), BillingCheckResponseData.class);
            new WSSBillingCheckBroadcast(ctx, md).doProcess();
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public static void ReceiveCapaNoti(JSONObject jobj, WSService service) throws WSException{
        try{
            // Capacity notices are parsed into CapaNotiData and handled by WSSMpsCapaNotiBroadcast
            // with the service.
            CapaNotiData md = new Gson().fromJson(jobj.toString(), CapaNotiData.class);
            new WSSMpsCapaNotiBroadcast(md, service).doProcess();
        }catch (Exception e){
            throw new WSException(e);
        }
    }

}
