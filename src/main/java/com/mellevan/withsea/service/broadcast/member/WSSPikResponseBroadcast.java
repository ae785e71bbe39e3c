/*
 * Handles the server's PIK response once the socket is authenticated. It stores the pik, place,
 * place name and blacklist values in the shared WSUtil status store, then branches on the place
 * (SHORE, MPS or anything else, treated as a vessel) to drive GPS sending, vessel records, sailing
 * broadcasts and connection checks. Background threads fetch undelivered data through the
 * notReceiveData web service and route each JSON list to its matching broadcast handler; other
 * threads refresh coupons and fetch a member code. Steps share state only through WSUtil status
 * keys, so later steps see what earlier ones wrote, and any exception on the calling thread is
 * rethrown as WSException.
 */
package com.mellevan.withsea.service.broadcast.member;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.mellevan.withsea.common.SailingManager;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.connectioncheck.serviceworker.ConnectionCheckWorker;
import com.mellevan.withsea.counselor.CallListAdapterManager;
import com.mellevan.withsea.counselor.serviceworker.CounselorCertificationIngWorker;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.FriendLocationShareCancelWorker;
import com.mellevan.withsea.friend.serviceworker.FriendLocationShareRequestWorker;
import com.mellevan.withsea.gps.GPSLocationListener;
import com.mellevan.withsea.gps.serviceworker.GPSLocationInfoSendWorker;
import com.mellevan.withsea.member.serviceworker.ProfileWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.gps.GPSModel;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.model.sms.SMSModel;
import com.mellevan.withsea.model.usage.UsageVesselModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.more.serviceworker.BugsWorker;
import com.mellevan.withsea.protocol.member.SendPIKInfoData;
import com.mellevan.withsea.protocol.message.MessageData;
import com.mellevan.withsea.protocol.services.FreeServicesData;
import com.mellevan.withsea.protocol.sos.SosReceiveData;
import com.mellevan.withsea.protocol.withpopreply.MessageReplyData;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.broadcast.freeservice.FreeServicesBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSMsgBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSPOPBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSPOPReplyBroadcast;
import com.mellevan.withsea.service.broadcast.message.WSSPartnerFollowMsgBroadCast;
import com.mellevan.withsea.service.broadcast.message.WSSWithTalkNotRevGruopRoomInOutBroadcast;
import com.mellevan.withsea.service.broadcast.partner.WSSCounselingBroadCast;
import com.mellevan.withsea.service.broadcast.partner.WSSCounselorCertificationBroadCast;
import com.mellevan.withsea.service.broadcast.sos.WSSSosBroadcast;
import com.mellevan.withsea.sms.serviceworker.SmsSendConfirmWorker;
import com.mellevan.withsea.syncfile.FileSyncWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.serviceworker.WithPOPIngMsgWorker;
import com.mellevan.withsea.withPOP.serviceworker.WithPOPIngReplyWorker;
import com.mellevan.withsea.withtalk.serviceworker.WiTalkMaxMsgSeqWorker;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkIngMsgWorker;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor only stores its three arguments. All work happens in doProcess, which reads the
 * response body from md and passes ctx and service to every worker and handler it creates.
 */
public class WSSPikResponseBroadcast {

    private Context ctx;
    /**
     * The received PIK response; only its body fields are read, and only inside doProcess, so a
     * null here surfaces as a WSException from doProcess.
     */
    private SendPIKInfoData md;
    private WSService service;

    public WSSPikResponseBroadcast(Context ctx, SendPIKInfoData md, WSService service) throws WSException {
        this.ctx = ctx;
        this.md = md;
        this.service = service;
    }

    public void doProcess() throws WSException {
        try {
            Log.d("WSCON","PIK_RECEIVE ");
            // Set first, so the authenticated flag is recorded even if a later step throws.
            WSUtil.setStatus(WSStatusTypeEnum.isSocketAuthed, "Y");
            final String pik = md.body.pik;
            final String pikPlace = md.body.pikPlace; // 기항지에 따른 구분(SHORE,VESSEL,MPS)
            final String pikPlaceName = md.body.pikPlaceName;
            final String maxMsgSeq = md.body.maxMsgSeq;
            final String mpsDataYN = md.body.mpsDataYN;
            String blackListKey = md.body.blackListKey;
            String blackListMessage = md.body.blackListMessage;
            // Read before the place status is overwritten below; this ordering is what lets the
            // VESSEL branch see that the previous place was SHORE.
            String prevPikPlace = WSUtil.getStatus(WSStatusTypeEnum.place);

            WSUtil.setStatus(WSStatusTypeEnum.pik, pik);
            WSUtil.setStatus(WSStatusTypeEnum.place, pikPlace);

            // The comparison is null-safe here; for MPS the stored display name is the fixed label
            // "Premium" instead of the server's place name.
            if (pikPlace != null && pikPlace.equals("MPS")) {
                WSUtil.setStatus(WSStatusTypeEnum.placeName, "Premium");
            } else {
                WSUtil.setStatus(WSStatusTypeEnum.placeName, pikPlaceName);
            }

            WSUtil.setStatus(WSStatusTypeEnum.blackListKey, blackListKey);
            WSUtil.setStatus(WSStatusTypeEnum.blackListMessage, blackListMessage);

            // The key stored just above is also read by requestWebService, which returns early
            // when it is non-empty, so a blacklisted session reconnects but skips the
            // undelivered-data fetch.
            if(!TextUtils.isEmpty(blackListKey)){
                service.doConnectThread();
            }
            // 웹서비스 받아오기 쓰레드
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The fetch runs off the calling thread. For MPS it runs only when
                        // mpsDataYN is "Y"; every other place always fetches. Failures are saved
                        // with saveExceptionInfo because they cannot reach doProcess's caller.
                        if (pikPlace.equals("MPS")) {
                            if(mpsDataYN != null && mpsDataYN.equals("Y")) {
                                requestWebService();
                            }
                        } else {
                            requestWebService();
                        }
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            }).start();

            // 자신의 프로파일 정보 처리
            ProfileWorker worker = new ProfileWorker(ctx, "");
            worker.doWork(service);

            // VESSEL 이면 GPS 정보 발송
            if (WSUtil.getStatus(WSStatusTypeEnum.place).equals("VESSEL")) {
                // 현재 GPS 정보를 발송하고 발송 타이머를 생성
                sendGPSInfo();
                // After the current position is sent once, this registers a listener; whenever it
                // calls onUpdated with a send worker, that worker runs against this service.
                GPSLocationListener.getInstanceOf().createGPSInfoSendTimer(new GPSLocationListener.GPSListener(){
                    @Override
                    public void onUpdated(GPSLocationInfoSendWorker worker1) {
                        worker1.doWork(service);
                    }
                });

                // 기항지가 SHORE 에서 VESSEL 변경 알리기
                if (prevPikPlace.equals("SHORE")) {
                    // Runs only on a SHORE-to-VESSEL move. Example: previous place "SHORE", new
                    // place "VESSEL" calls counselorMigrationProc, which may raise the migration
                    // alarm.
                    counselorMigrationProc();
                }
            } else {
                // Leaving the vessel branch removes the GPS listener and resets the alarm to "N",
                // so an alarm raised on a vessel does not carry over to shore or MPS.
                GPSLocationListener.getInstanceOf().removeListener();

                // 카운셀러 소속이 바뀌었는지 여부를 초기화
                WSUtil.setStatus(WSStatusTypeEnum.counselorShipMigrationAlarm, "N");
            }

            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            // 프로필 사진을 가지고 있으면
            if (WSUtil.getStatus(WSStatusTypeEnum.photo) != null && WSUtil.getStatus(WSStatusTypeEnum.photo).equals("Y")) {
                // 폴더 없으면 생성
                String dir = FileHelper.getInternalFilePath("/profile/" + accountSeq + "/thumb_small");
                // The download target folder is created before the transfer starts; mkdirs also
                // creates any missing parent folders.
                File f = new File(dir);
                if (!f.exists()) {
                    f.mkdirs();
                }

                // Example: accountSeq "15" gives getInternalFilePath("/profile/15") followed by
                // "/thumb_small/15.png".
                String filePath = FileHelper.getInternalFilePath("/profile/" + accountSeq) + "/thumb_small/" + accountSeq + ".png";
                File file = new File(filePath);

                WSFileTransfer wsFileTransfer = WSFileTransferFactory.make(file, WSFileTransfer.FileTransferType.RECEIVE);

                wsFileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.PROFILE);

                wsFileTransfer.addParam("workType", "appFileReceive");
                wsFileTransfer.addParam("friendSeq", accountSeq);
                wsFileTransfer.addParam("fileKind", "WFPP_TS");
                // The current time in milliseconds, so the value differs on each request.
                wsFileTransfer.addParam("photoCode", "" + new Date().getTime());

                wsFileTransfer.startTransfer();

                // Cleared once startTransfer returns, so the next PIK response does not start
                // another download; if startTransfer throws, the flag stays "Y" and the outer
                // catch wraps the error.
                WSUtil.setStatus(WSStatusTypeEnum.photo, "N");
            }

            // 기항지 정보 목록 조회.
            List<UsageVesselModel> uvmList = UsageVesselModel.getVesselDataList();

            // Only cursorCheck affects control flow; it counts stored vessel rows whose PIK
            // matches the received pik.
            int cursorCheck = 0 , pikCheck = 0;

            // Shore 또는 MPS 일때
            if("SHORE".equals(pikPlace) || "MPS".equals(pikPlace)) {
                if("MPS".equals(pikPlace)) {
                    // MPS 연결 관련
                    WSUtil.setStatus(WSStatusTypeEnum.connectionStatus, "mpssuccess");
                    SailingManager.sendBroadcast(SailingManager.Place.MPS);
                    Intent itnt = new Intent("com.mellevan.CONNECTION_MPS_PLACE_INTENT");
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

                    // MPS 일때 메세지 Seq 자동 증가값 설정
                    if (!StringUtils.isEmpty(maxMsgSeq))
                        WithTalkModel.setAutoIncrement(maxMsgSeq);
                } else {
                    WSUtil.setStatus(WSStatusTypeEnum.connectionStatus, "shoresuccess");
                    SailingManager.sendBroadcast(SailingManager.Place.Shore);
                }
            } else {// Vessel 일때
                // Example: stored PIKs [A, B] and pik B gives cursorCheck 1, so nothing is
                // inserted; pik C gives 0 and the vessel is inserted. An empty table always
                // inserts, so this branch adds each pik at most once.
                if (uvmList.size() != 0) {// 기항지 정보 데이터가 있을 경우 cursorCheck +1 / pikCheck + 1 값익 증가 감소
                    for (int i = 0; i < uvmList.size(); i++) {
                        if (uvmList.get(i).getPIK().toString().equals(pik)) {
                            cursorCheck++;
                        } else pikCheck++;
                    }
                    if (cursorCheck == 0)
                        setVesselInfo(pik,pikPlaceName);
                }else if(uvmList.size() == 0) { //기항지 정보가 없을 경우 VESSEL Table INPUT 실행
                    setVesselInfo(pik,pikPlaceName);
                }
                // Ship 상태 Broadcast 전송
                SailingManager.sendBroadcast(SailingManager.Place.Ship);

                // 연결 상태 체크 시작
                ConnectionCheckWorker connectionCheckWorker = new ConnectionCheckWorker();
                // Connection checking starts only in the vessel branch.
                connectionCheckWorker.doWork(service);
                Log.d("ConnectionCheck","Request(pik)");
            }

            // 로컬 파일변경상태 동기화 시작
            new FileSyncWorker(ctx).doWork(service);

            // 채팅 전송 대기 중인 스레드 생성
            new WithTalkIngMsgWorker(ctx).doWork(service);

            // 모객 전송 대기 중인 스레드 생성
            new WithPOPIngMsgWorker().doWork(service);

            // 모객에 대한 답변을 위키톡에 전송하는 스레드 생성
            new WithPOPIngReplyWorker(ctx).doWork(service);

            // 카운셀러 승인 요청 내역 전송
            new CounselorCertificationIngWorker().doWork(service);

            // Recorded exceptions not sent yet go to the server, one per bugReportReceive
            new BugsWorker(ctx).doWork(service);

            // Hands at most one pending SMS to its worker on each PIK response.
            confirmSMS();

            // Done after the workers above; any failure is rethrown and stops the rest of
            // doProcess, including the friend loop and the MAIN_INTENT broadcast.
            updatePhoneNumber();

            // For each friend, confirm status "02" starts a share-request worker and "04" a cancel
            // worker; any other status starts nothing. The status is looked up once for each
            // check.
            List<String> fl = FriendModel.getFriendSeqList();
            for(String seq : fl) {
                if(FriendModel.getLocationShareFriendConfirm(seq).equals("02")) {
                    FriendLocationShareRequestWorker friendLocationShareRequestWorker = new FriendLocationShareRequestWorker(ctx, seq);
                    friendLocationShareRequestWorker.doWork(service);
                }

                if(FriendModel.getLocationShareFriendConfirm(seq).equals("04")) {
                    FriendLocationShareCancelWorker friendLocationShareCancelWorker = new FriendLocationShareCancelWorker(ctx, seq);
                    friendLocationShareCancelWorker.doWork(service);
                }
            }

            // Sent after all the workers above have been started; procCounselingData sends the
            // same intent again after it rebuilds the call list.
            Intent itnt = new Intent("com.mellevan.MAIN_INTENT");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);

            // Cleared on every PIK response, before the optional recommendation timer.
            WSUtil.setStatus(WSStatusTypeEnum.callBackedRoomList,"");
            // 카운셀러 인증이 되지 않았고
            // 현재 Shore 이면 1초 뒤에 추천받기 호출
            String isCertification = WSUtil.getStatus(WSStatusTypeEnum.isCertification);
            // Example: not certified at SHORE schedules the task. When it fires 1000 ms later it
            // checks both conditions again, so certification or a change of place within that
            // second suppresses the recommendation broadcast.
            if (!isCertification.equals("Y") && pikPlace.equals("SHORE")){
                final Timer mTimer = new Timer();
                TimerTask mTask = new TimerTask() {
                    @Override
                    public void run() {
                        mTimer.cancel();
                        Log.e("isCertification","---------isCertification Send");
                        if (!WSUtil.getStatus(WSStatusTypeEnum.isCertification).equals("Y") && WSUtil.getStatus(WSStatusTypeEnum.place).equals("SHORE")) {
                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.mellevan.CERTIFICATION_RECOMMEND_INTENT"));
                        }
                    }
                };
                // A new Timer is created on every PIK response and is cancelled when its single
                // task runs, so its thread ends afterwards.
                mTimer.schedule(mTask , 1000 );
            }

            // 쿠폰 최초 다운로드 및 refresh 동작 처리.
            if (md.body.freeCouponYN.equals("Y")) {
                // The coupon refresh runs in the background; its response is parsed as a JSON
                // object and handed to makePrevBilling. A parse or network failure is saved, not
                // rethrown.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WSWebServiceManager WSM = new WSWebServiceManager();
                            WSM.addParam("work", "couponRefresh");
                            WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                            WSM.addParam("appCode", WSConfig.appCode);
                            String ret = WSM.requestWebService();
                            JSONObject jObj = new JSONObject(ret);
                            WSUtil.makePrevBilling(jObj);
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(new WSException(e));
                        }
                    }
                }).start();
            }

            // 멤버십 코드가 없을 경우, 웹서비스 호출을 통해서 멤버십 코드를 받아온다.
            if (TextUtils.isEmpty(WSUtil.getStatus(WSStatusTypeEnum.memberCode))) {
                // Only a 10-character reply starting with "ok" is accepted; its last eight
                // characters are stored. Example: "ok12345678" stores "12345678". Any other reply
                // leaves memberCode empty, so the next PIK response asks again.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WSWebServiceManager WSM = new WSWebServiceManager();
                            WSM.addParam("work", "memberCode");
                            WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                            String ret = WSM.requestWebService();
                            if (!TextUtils.isEmpty(ret) && ret.length() == 10 && ret.startsWith("ok")) {
                                WSUtil.setStatus(WSStatusTypeEnum.memberCode, ret.substring(2,10));
                            }
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(new WSException(e));
                        }
                    }
                }).start();
            }

        } catch(Exception e) {
            // Everything before this catch runs on the calling thread; exceptions from the spawned
            // threads and the timer never reach it.
            throw new WSException(e);
        }
    }

    /**
     * Adds one vessel row pairing the pik with the server's place name; it is called only from the
     * vessel branch, when no stored row matches.
     */
    private void setVesselInfo(String pik, String pikPlaceName) throws WSException {
        try {
            UsageVesselModel uvm = new UsageVesselModel();
            uvm.setPIK(pik);
            uvm.setVESSELNAME(pikPlaceName);
            UsageVesselModel.inputVessel(uvm);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void updatePhoneNumber() throws WSException {
        try {
            // The member record is looked up with the current accountSeq.
            MemberModel memberModel = MemberModel.getMemberInfoBySeq(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
            // Only "+82" numbers are re-read from the device, and stored when the device reports a
            // line number.
            if (memberModel.getPHONE() != null && memberModel.getPHONE().startsWith("+82")) {
                // Index 0 holds the country code and index 1 the number. The model is changed
                // before the empty check, but it is saved only when a number is returned, so an
                // empty number leaves the stored record untouched.
                String[] phoneInfo = WSUtil.getUserPhoneInfo();
                String countryCode = phoneInfo[0];
                String phoneNum = phoneInfo[1];

                memberModel.setPHONE(phoneNum);
                memberModel.setPHONE_NATION(countryCode);
                if (!phoneNum.isEmpty())
                    MemberModel.updateMemberInfo(memberModel);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * sms 미전송건을 전송합니다.
     */
    private void confirmSMS() throws WSException{
        try{
            // Example: three BEFORE-status entries pass only list.get(0) to the worker; the other
            // two wait for later calls. An empty list does nothing.
            ArrayList<SMSModel> list = SMSModel.getSMSListByStatus(SMSModel.SENDSTATUS.BEFORE);
            // list는 1건씩만 처리되게 합니다.
            if(list.size()>0){
                SMSModel beforeOne = list.get(0);
                SmsSendConfirmWorker worker =  new SmsSendConfirmWorker(beforeOne);
                worker.doWork(service);
            }
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    private void sendGPSInfo() throws WSException {
        try {
            // With no stored GPS model nothing is sent now, yet the caller still creates the send
            // timer.
            GPSModel model = GPSModel.getModel();
            if (model != null) {
                GPSLocationInfoSendWorker GPSWorker = new GPSLocationInfoSendWorker(ctx);
                GPSWorker.init(model);
                GPSWorker.doWork(service);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void requestWebService() throws WSException {
        try {
            // 블랙리스트 키가 존재한다면, 웹서비스 요청하지 않는다.
            if (!WSUtil.getStatus(WSStatusTypeEnum.blackListKey).isEmpty()) {
                return;
            }
            WSUtil.saveLog("requestWebService", "start");
            WSWebServiceManager WSM = new WSWebServiceManager();

            WSM.addParam("work", "notReceiveData");
            WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
            // The stored last-WithTalk timestamp is sent along with the account.
            WSM.addParam("lastWitalkDateTime", WSUtil.getStatus(WSStatusTypeEnum.LastWitalkDateTime));

            String response = WSM.requestWebService();
            // An empty response skips all list processing, including the max-sequence worker.
            if (!response.equals(""))
                responseWebService(response);

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void responseWebService(String response) throws WSException {
        try {
            WSUtil.saveLog("responseWebService", "!");

            // Each proc method reads its own list from the same parsed body. They run in this
            // order, and if one throws, the rest are skipped because the error is rethrown to the
            // fetch thread's catch.
            JSONObject jsonObj = new JSONObject(response);
            procTalkData(jsonObj);
            procPopData(jsonObj);
            // 상선 채널 수신 프로세스
            procTalkGroupRoomMsgData(jsonObj);
            // 상선 채널 팔로워 메시지 수신 프로세스
            procChannelFollowMsgData(jsonObj);
            procCounselorCertificationData(jsonObj);
            procCounselingData(jsonObj);
            procSosData(jsonObj);
            procFreeServiceData(jsonObj);
            procPopReplyData(jsonObj);

            // Reads the current place status, which may have changed since this fetch began.
            if(!WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS")) {
                // MPS가 아닌 경우
                WiTalkMaxMsgSeqWorker msgWorker = new WiTalkMaxMsgSeqWorker(ctx);
                msgWorker.doWork(service);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * WithTalk 받지 못한 데이터 처리
     *
     * @param jsonObj
     * @throws WSException
     */
    private void procTalkData(JSONObject jsonObj) throws WSException {
        try {
            // A missing list returns without error. Each element goes through Gson into
            // MessageData; isLastMsg is true only for the final element. Example: three elements
            // give false, false, true.
            JSONArray jarr = JSONUtil.getBodyJSONArray(jsonObj, "talkList");
            if (jarr == null)
                return;
            int loopCount = 0;
            for (int idx = 0; idx < jarr.length(); idx++) {
                JSONObject jobj = jarr.getJSONObject(idx);
                loopCount++;
                boolean isLastMsg = (loopCount == jarr.length()) ? true : false;
                MessageData md = new Gson().fromJson(jobj.toString(), MessageData.class);
                new WSSMsgBroadcast(ctx, md, service, true, isLastMsg).doProcess();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * POP 받지 못한 데이터 처리
     *
     * @param jsonObj
     * @throws WSException
     */
    private void procPopData(JSONObject jsonObj) throws WSException {
        try {
            // Same pattern as procTalkData for the pop list: the last-element flag is set only on
            // the final entry.
            JSONArray jarr = JSONUtil.getBodyJSONArray(jsonObj, "popList");
            if (jarr == null)
                return;
            int loopCount = 0;
            for (int idx = 0; idx < jarr.length(); idx++) {
                JSONObject jobj = jarr.getJSONObject(idx);
                loopCount++;
                boolean isLastMsg = (loopCount == jarr.length()) ? true : false;
                MessageData md = new Gson().fromJson(jobj.toString(), MessageData.class);
                new WSSPOPBroadcast(ctx, md, service, true, isLastMsg).doProcess();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 일반채널 그룹톡 수신
     *
     * @param jsonObj
     * @throws WSException
     */
    private void procTalkGroupRoomMsgData(JSONObject jsonObj) throws WSException {
        try {
            int loopCount = 0;
            boolean isLast = false;
            // The handler receives the raw JSON element.
            JSONArray jarr = JSONUtil.getBodyJSONArray(jsonObj, "talkGroupRoomMsgList");
            if (jarr == null)
                return;
            for (int idx = 0; idx < jarr.length(); idx++) {
                // The flag is computed before loopCount is incremented and never reset. Example:
                // length 2 gives idx 0 with loopCount 0, so false; then idx 1 with loopCount 1, so
                // true.
                if (loopCount == jarr.length() - 1) {
                    isLast = true;
                }
                JSONObject jobj = jarr.getJSONObject(idx);
                new WSSWithTalkNotRevGruopRoomInOutBroadcast(ctx, jobj, service, isLast).doProcess();
                loopCount++;
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 상선 채널 팔로워 메시지 수신
     *
     * @param jsonObj
     * @throws WSException
     */
    private void procChannelFollowMsgData(JSONObject jsonObj) throws WSException {
        try {
            // Passes raw JSON elements with the same last-element flag as the other message lists.
            JSONArray jarr = JSONUtil.getBodyJSONArray(jsonObj, "channelFollowMsgList");
            if (jarr == null)
                return;
            int loopCount = 0;
            for (int idx = 0; idx < jarr.length(); idx++) {
                JSONObject jobj = jarr.getJSONObject(idx);
                loopCount++;
                boolean isLastMsg = (loopCount == jarr.length()) ? true : false;
                new WSSPartnerFollowMsgBroadCast(ctx, jobj, service, true, isLastMsg).doProcess();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }


    /**
     * cert 받지 못한 데이터 처리
     *
     * @param jsonObj
     * @throws WSException
     */
    private void procCounselorCertificationData(JSONObject jsonObj) throws WSException {
        try {
            // Passes raw JSON elements, flagging the final one as last.
            JSONArray jarr = JSONUtil.getBodyJSONArray(jsonObj, "counselorCertificationList");
            if (jarr == null)
                return;
            int loopCount = 0;
            for (int idx = 0; idx < jarr.length(); idx++) {
                JSONObject jobj = jarr.getJSONObject(idx);
                loopCount++;
                boolean isLastMsg = (loopCount == jarr.length()) ? true : false;
                new WSSCounselorCertificationBroadCast(ctx, jobj, service, true, isLastMsg).doProcess();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * couns 받지 못한 데이터 처리
     *
     * @param jsonObj
     * @throws WSException
     */

    private void procCounselingData(JSONObject jsonObj) throws WSException {
        try {
            JSONArray jarr = JSONUtil.getBodyJSONArray(jsonObj, "callCounselorDataList");

            // Off a vessel, a present list replaces the whole call log: every row is deleted and
            // then rebuilt from the list, so an empty list clears it. On a vessel, or with no
            // list, stored rows stay.
            if (jarr != null  && !WSUtil.getStatus(WSStatusTypeEnum.place).equals("VESSEL")) {
                CallLogModel.deleteAll();
                for (int idx = 0; idx < jarr.length(); idx++) {
                    JSONObject jobj = jarr.getJSONObject(idx);
                    new WSSCounselingBroadCast(jobj).doProcess();
                }

            } else if (WSUtil.getStatus(WSStatusTypeEnum.place).equals("VESSEL")) {
                //do nothing
            }

            // CallList 만들어진 이후에 실행
            WithTalkRoomAdapterManager.getInstance().reset();
            // Runs in every case, even when no rows changed, and only after any rebuild, so the
            // adapters and the MAIN_INTENT receivers see the finished call list.
            CallListAdapterManager.getInstance().reset();

            Intent itnt = new Intent("com.mellevan.MAIN_INTENT");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }


    /**
     * sos 받지 못한 데이터 처리
     *
     * @param jsonObj
     * @throws WSException
     */
    private void procSosData(JSONObject jsonObj) throws WSException {
        try {
            JSONArray jarr = JSONUtil.getBodyJSONArray(jsonObj, "sosDataList");
            if (jarr == null)
                return;
            for (int idx = 0; idx < jarr.length(); idx++) {
                JSONObject jobj = jarr.getJSONObject(idx);
                // Each element is deserialized and handled on its own; no last-element flag is
                // passed.
                SosReceiveData md = new Gson().fromJson(jobj.toString(), SosReceiveData.class);
                new WSSSosBroadcast(md, service).doProcess();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * free 받지 못한 데이터 처리
     *
     * @param jsonObj
     * @throws WSException
     */
    private void procFreeServiceData(JSONObject jsonObj) throws WSException {
        try {
            JSONArray jarr = JSONUtil.getBodyJSONArray(jsonObj, "freeServiceDataList");
            if (jarr == null)
                return;
            for (int idx = 0; idx < jarr.length(); idx++) {
                JSONObject jobj = jarr.getJSONObject(idx);
                FreeServicesData fsd = new Gson().fromJson(jobj.toString(), FreeServicesData.class);
                // Each element is handled on its own with the third argument false.
                new FreeServicesBroadcast(fsd, service, false).doProcess();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * popreply 받지  못한 데이터 처리
     *
     * @param jsonObj
     * @throws WSException
     */
    private void procPopReplyData(JSONObject jsonObj) throws WSException {
        try {
            JSONArray jarr = JSONUtil.getBodyJSONArray(jsonObj, "popReplyDataList");
            if (jarr == null)
                return;
            int loopCount = 0;
            for (int idx = 0; idx < jarr.length(); idx++) {
                JSONObject jobj = jarr.getJSONObject(idx);
                loopCount++;
                boolean isLastMsg = (loopCount == jarr.length()) ? true : false;
                // Each element becomes a MessageReplyData; the handler receives no last-element
                // flag.
                MessageReplyData md = new Gson().fromJson(jobj.toString(), MessageReplyData.class);
                new WSSPOPReplyBroadcast(ctx, md, service).doProcess();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }


    /**
     * 카운셀러가 속한 함정/선박이 바뀌었어요
     * @throws WSException
     */
    private void counselorMigrationProc() throws WSException {
        try {
            // The alarm is raised only when ongoing or new calls exist; otherwise nothing is set
            // or broadcast, and the value stays as it was until the non-VESSEL branch resets it.
            if (CallLogModel.getIngCallCount() > 0 || CallLogModel.getNewCallCount() > 0) {
                WSUtil.setStatus(WSStatusTypeEnum.counselorShipMigrationAlarm, "Y");

                Intent itnt = new Intent("com.mellevan.COUNSELOR_SHIP_MIGRATION_INTENT");
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

}
