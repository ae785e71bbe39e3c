/*
 * Fetches the full friend list from a web service and writes each returned friend into the local
 * friend store. requestWebService picks the request's work name from the current place status,
 * sends it with the account sequence and a phone string, and passes any non-empty response to
 * responseWebService, which walks the JSON array and calls doProcess for each object. doProcess
 * loads one object into the shared instance fields through initVariable, derives the status to
 * store with realFriendPresence, then saves through inputFriendVessel or inputFriend. Each step
 * reads the fields the previous one wrote, so they must run in that order for each object.
 */
package com.mellevan.withsea.friend;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendAddRequestModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.JSONUtil;
import com.mellevan.withsea.util.MemoryCache;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendInfoAllRefresh {

    private WSSConnection mConnection;
    private WSService service;
    /**
     * The default value is replaced by initVariable for each friend object.
     */
    private String no = "no";
    private String accountSeq;
    private String friendSeq;
    private String friendID;
    private String pik = "pik";
    private String isPartner = "isPartner";
    private String name;
    private String nickname;
    private String phone;
    private String phone_c;
    private String phone_1;
    private String phone_2;
    private String phone_3;
    private String phone_4;
    private String phonenation;
    private String profilemessage;
    private String photo;
    private String location;
    private String locationDate;
    private String exitStatus;
    private String isfavorite;
    private String friendstatus;
    private String vesselInfoView;
    private String locationShare;
    private String locationView;

    /**
     * Status actually written to the store; it can differ from the server's friendstatus, and that
     * difference triggers a status sync.
     */
    private String isRealStatus;
    private boolean isRealFriend = false;
    /**
     * Sent with every request; it stays empty unless requestWebService(String) sets it, and it is
     * kept on the instance for later calls.
     */
    private String phoneString = "";
    /**
     * When true, inputFriend does not flag saved friends as new.
     */
    private boolean isLogin = false;

    private Context ctx;
    private JSONObject jobj;

    public FriendInfoAllRefresh(WSSConnection mconnection) throws WSException {
        mConnection = mconnection;
        ctx = WithSeaApp.getContext();
    }


    public FriendInfoAllRefresh(WSSConnection mconnection, boolean isLogin) throws WSException {
        mConnection = mconnection;
        ctx = WithSeaApp.getContext();
        this.isLogin = isLogin;
    }

    /**
     * With a service instead of a connection, inputFriend runs the status sync work directly on
     * that service.
     */
    public FriendInfoAllRefresh(WSService service) throws WSException {
        this.service = service;
        ctx = WithSeaApp.getContext();
    }

    /**
     * Holds one friend object in jobj so that the helper methods below can read it without taking
     * parameters.
     */
    private void doProcess(JSONObject jobj) throws WSException {
        this.jobj = jobj;
        initVariable();
        realFriendPresence();
        if(WSUtil.getStatus(WSStatusTypeEnum.place).equals("VESSEL")) {
            inputFriendVessel();
        }
        else {
            inputFriend();
        }
    }

    public void requestWebService(String phoneString) throws WSException {
        try {
            this.phoneString = phoneString;
            requestWebService();
        }
        catch (Exception ex) {
            throw new WSException(ex);
        }
    }

    public void requestWebService() throws WSException {
        try {
            WSWebServiceManager WSM = new WSWebServiceManager();
            // The place status decides both the work name sent here and, in doProcess, which save
            // path each returned friend takes.
            if (WSUtil.getStatus(WSStatusTypeEnum.place).equals("VESSEL")) {
                WSM.addParam("work", "friendRequestAllVessel");
            }
            else {
                WSM.addParam("work", "friendRequestAll");
            }
            WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
            WSM.addParam("phoneString", phoneString);

            String response = WSM.requestWebService();
            // An empty response skips parsing entirely, so nothing is saved.
            if(!response.equals("")) {
                responseWebService(response);
            }
        }
        catch (Exception ex) {
            throw new WSException(ex);
        }
    }

    private void responseWebService(String response) throws WSException {
        try {
            JSONArray jarr = new JSONArray(response);
            // A failure on any object ends the loop, so the friends after it in the array are not
            // processed.
            for(int idx=0; idx<jarr.length(); idx++) {
                JSONObject jobj = jarr.getJSONObject(idx);
                doProcess(jobj);
            }
        }
        catch (Exception ex) {
            throw new WSException(ex);
        }
    }

    /**
     * Every per-friend field is reassigned here for each object, so values from the previous
     * friend do not carry over.
     */
    private void initVariable() throws WSException {
        try {
            no = JSONUtil.getJSONString(jobj, "no");
            accountSeq = JSONUtil.getJSONString(jobj,"accountSeq");
            friendSeq = JSONUtil.getJSONString(jobj,"friendSeq");
            friendID = JSONUtil.getJSONString(jobj,"friendID");
            name = JSONUtil.getJSONString(jobj,"name");
            nickname = JSONUtil.getJSONString(jobj,"nickname");
            phone = JSONUtil.getJSONString(jobj,"phone");
            phone_c = JSONUtil.getJSONString(jobj,"phone_c");
            phone_1 = JSONUtil.getJSONString(jobj,"phone_1");
            phone_2 = JSONUtil.getJSONString(jobj,"phone_2");
            phone_3 = JSONUtil.getJSONString(jobj,"phone_3");
            phone_4 = JSONUtil.getJSONString(jobj,"phone_4");
            phonenation = JSONUtil.getJSONString(jobj,"phonenation");
            profilemessage = JSONUtil.getJSONString(jobj,"profilemessage");
            photo = JSONUtil.getJSONString(jobj,"photo");
            location = JSONUtil.getJSONString(jobj,"location");
            locationDate = JSONUtil.getJSONString(jobj,"locationDate");
            exitStatus = JSONUtil.getJSONString(jobj,"exitStatus");
            isfavorite = JSONUtil.getJSONString(jobj,"isfavorite");
            friendstatus = JSONUtil.getJSONString(jobj,"friendstatus");
            locationShare = JSONUtil.getJSONString(jobj,"locationShare");
            locationView = JSONUtil.getJSONString(jobj,"locationView");
            vesselInfoView = JSONUtil.getJSONString(jobj,"vesselInfoView");
            pik = JSONUtil.getJSONString(jobj,"pik");
            isPartner = JSONUtil.getJSONString(jobj,"isPartner");

            // A location of MPS overrides whatever pik the server sent.
            if(!TextUtils.isEmpty(location) && location.equals("MPS")) {
                pik = "MPS";
            }

            // An empty nickname falls back to the name, e.g. nickname "" and name "Kim" give
            // "Kim".
            if( StringUtils.isEmpty(nickname) ) {
                nickname = name;
            }

        }
        catch (Exception ex) {
            throw new WSException(ex);
        }
    }

    private void realFriendPresence() throws WSException {
        try {
            // Status 5 is raised to 1 when the friend's phone is in the device contact list; for
            // example, friendstatus "5" with a listed phone gives "1", and any other case keeps
            // friendstatus.
            if(friendstatus.equals("5") && !phone.equals("")) {
                List<String> myPhoneNumberList = WSUtil.getContactList();
                if(myPhoneNumberList.contains(phone)) {
                    isRealStatus = "1";
                }
                else {
                    isRealStatus = friendstatus;
                }
            }
            else {
                isRealStatus = friendstatus;
            }
        }
        catch (Exception ex) {
            throw new WSException(ex);
        }
    }

    private void inputFriend() throws WSException {
        FriendModel fm = null;
        try {
            boolean photoChanged = false;

            // The pending add request for this friend ID is moved to status 02 before the friend
            // itself is saved.
            FriendAddRequestModel.changeStatus(friendID, "02");

            // Loads the stored record for this sequence; its previous nickname, status and photo
            // code are compared below before being overwritten.
            fm = FriendModel.getFriendDataBySeq(friendSeq);
            fm.setACCOUNTSEQ(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
            fm.setFRIENDSEQ(friendSeq);
            fm.setID(friendID);
            fm.setISFAVORITE(isfavorite);
            fm.setNAME(name);
            fm.setLASTPLACE(location);
            fm.setLASTPLACEDATE(locationDate);
            fm.setLASTPIK(pik);
            fm.setPROFILEMESSAGE(profilemessage);
            fm.setEXITSTATUS(exitStatus);
            fm.setPHONE(phone);
            fm.setPHONE_NATION(phonenation);
            // A missing partner flag is stored as N.
            fm.setISPARTNER(isPartner == null ? "N" : isPartner);

            if(!isLogin) {
                fm.setISNEW("Y"); // 로그인 처리 중이 아닐 때만 새 친구로 표시한다.
            }

            if( ! fm.getPHOTOCODE().equals(photo) ) { // 사진이 바뀐 경우
                photoChanged = true;
                fm.setPHOTOCODE(photo);
                // Cached entries whose keys contain this friend sequence and a comma are evicted,
                // so the old picture is not shown.
                ArrayList<String> keyList = MemoryCache.getMemoryCache().containKeys(friendSeq);
                for(String picKey : keyList) {
                    if(picKey.contains(",")) {
                        MemoryCache.getMemoryCache().remove(picKey);
                    }
                }
            }

            // Partners always take the server name. Otherwise, when the derived status is 1 and
            // the stored nickname is empty or equal to the name, the contact name found by phone_2
            // is used, falling back to the name. When the stored status is not 5, the contact name
            // or the server nickname is used, and a stored status of 5 keeps the existing
            // nickname. fm.getSTATUS() still holds the old stored status here, because setSTATUS
            // runs only afterwards.
            if(fm.getISPARTNER().equals("Y")) {
                fm.setNICKNAME(name);
            }
            else {
                if(isRealStatus.equals("1") && ( StringUtils.isEmpty(fm.getNICKNAME()) || name.equals(fm.getNICKNAME()) ) ) {
                    String phoneNickName = getExistPhoneNickName(phone_2);
                    if(phoneNickName != null) {
                        fm.setNICKNAME(phoneNickName);
                    }
                    else {
                        fm.setNICKNAME(name);
                    }
                }
                else if (!fm.getSTATUS().equals("5")) {
                    String phoneNickName = getExistPhoneNickName(phone_2);
                    if(phoneNickName != null) {
                        fm.setNICKNAME(phoneNickName);
                    }
                    else {
                        fm.setNICKNAME(nickname);
                    }
                }
            }

            // A friend stored as 1 is not lowered back to 5 by the server; for example, stored "1"
            // with a derived "5" stays "1".
            if( isRealStatus.equals("5") && fm.getSTATUS().equals("1") ) {
                isRealStatus = "1";
            }
            fm.setSTATUS(isRealStatus);
            FriendModel.inputFriend(fm);
            FriendModel.setVesselInfoView(friendSeq, vesselInfoView);

            // When the stored status differs from the server's, a StatusSyncWorker for this friend
            // runs through the connection if there is one, or else directly on the service; with
            // neither, no sync runs.
            if(!isRealStatus.equals(friendstatus)) {
                StatusSyncWorker statusSyncWorker = new StatusSyncWorker(WithSeaApp.getContext());
                statusSyncWorker.init(friendSeq);
                if(mConnection != null) {
                    mConnection.work(statusSyncWorker);
                }
                else if(service != null) {
                    statusSyncWorker.doWork(service);
                }
            }

            // A photo value of "delete" removes the profile folder and the cached entry, and
            // clears photoChanged so that no download starts.
            if (photo != null && photo.equals("delete")) {
                WSUtil.deleteFolder("/profile/"+friendSeq);
                MemoryCache.getMemoryCache().remove("friend"+accountSeq);
                photoChanged = false;
            }
            if (photoChanged) {
                // The thumbnail is received into /profile/<friendSeq>/thumb_small/<photo
                // code>.png, with the directory created first.
                String dirStr = FileHelper.getInternalFilePath("/profile/"+friendSeq+"/thumb_small");
                File dir = new File(dirStr);
                if (!dir.exists()) { dir.mkdirs(); }
                String filePath = FileHelper.getInternalFilePath("/profile/"+friendSeq)+"/thumb_small/"+fm.getPHOTOCODE()+".png";
                File file = new File(filePath);
                WSFileTransfer wsFileTransfer = WSFileTransferFactory.make(file, WSFileTransfer.FileTransferType.RECEIVE);
                wsFileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.PROFILE);
                wsFileTransfer.addParam("workType", "appFileReceive");
                wsFileTransfer.addParam("friendSeq", friendSeq);
                wsFileTransfer.addParam("fileKind", "WFPP_TS");
                wsFileTransfer.addParam("photoCode", photo);
                wsFileTransfer.startTransfer();
            }

            // Only BEFORE, REQUEST and SHARE change the location share state; null or any other
            // value leaves it unchanged.
            if(locationShare != null && locationShare.equals("BEFORE")) {
                FriendModel.setLocationShareFriend(friendSeq, FriendModel.LocationShareStatus.before);
            }
            else if(locationShare != null && locationShare.equals("REQUEST")){
                FriendModel.setLocationShareFriend(friendSeq, FriendModel.LocationShareStatus.request);
            }
            else if(locationShare != null && locationShare.equals("SHARE")){
                FriendModel.setLocationShareFriend(friendSeq, FriendModel.LocationShareStatus.shared);
            }

            // locationView of Y records a location share confirmation with code 03.
            if(locationView.equals("Y")) {
                FriendModel.setLocationShareFriendConfirm(friendSeq, "03");
            }
        }
        catch (Exception ex) {
            // The partly filled model is attached to the exception; it is null if the failure came
            // before the record was loaded.
            throw new WSException(ex).setExceptionData(fm);
        }
    }

    /**
     * Saves a minimal record using the server status directly rather than isRealStatus, with the
     * nickname set to the name, exit status N and partner N; for a friend that is already stored,
     * only the add request status changes.
     */
    private void inputFriendVessel() throws WSException {
        FriendModel fm = null;
        try {
            FriendAddRequestModel.changeStatus(friendID, "02");

            fm = FriendModel.getFriendDataBySeq(friendSeq);
            if( fm.getACCOUNTSEQ().isEmpty() ) { // 아직 저장되지 않은 친구인 경우에만 저장한다.
                fm.setACCOUNTSEQ(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                fm.setFRIENDSEQ(friendSeq);
                fm.setID(friendID);
                fm.setISFAVORITE(isfavorite);
                fm.setNAME(name);
                fm.setNICKNAME(name);
                fm.setEXITSTATUS("N");
                fm.setPHONE(phone);
                fm.setISPARTNER("N");
                fm.setSTATUS(friendstatus);
                FriendModel.inputFriend(fm);
            }
        }
        catch (Exception ex) {
            throw new WSException(ex).setExceptionData(fm);
        }
    }

    /**
     * Sends an in-app broadcast that tells listeners this friend sequence was updated.
     */
    public void doBroadcast(String friendseq) {
        Intent itnt = new Intent("com.mellevan.FRIEND_REFRESH_INTENT");
        itnt.putExtra("friendSeq", friendseq);
        itnt.putExtra("isUpdated", "Y");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(itnt);
    }

    /**
     * Looks up a device contact's display name by phone number; empty numbers or those shorter
     * than 5 characters return null without a query.
     */
    private String getExistPhoneNickName(String phoneNumber) throws WSException {
        try {
            if(!StringUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 5) {
                String userName= null;
                String cphoneNumber = phoneNumber;
                String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
                String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ? OR " +
                        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " LIKE ? ";
                // The leading % makes each LIKE a suffix match, so "12345" matches any stored
                // number or normalized number ending in 12345.
                String[] selectionArgs = {"%" + cphoneNumber, "%" + cphoneNumber};

                Cursor cursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null);
                if (cursor != null) {
                    // Only the first matching contact's name is used; the cursor is closed whether
                    // or not a row was found.
                    if (cursor.moveToFirst()) {
                        userName = cursor.getString(0);
                    }
                    cursor.close();
                }
                return userName;
            }
            return null;
        }
        catch (Exception ex) {
            // Lookup errors are recorded with the phone number and turned into null, so the caller
            // falls back to the name or the server nickname.
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("phoneNumber", phoneNumber);
            WSUtil.saveExceptionInfo(new WSException(ex).setExceptionData(data));
            return null;
        }
    }
}
