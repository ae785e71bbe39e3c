/*
 * Records a completed add-friend result and tells local receivers about it. The constructor copies
 * the friend's fields out of the result body, marks the pending request with status "02", stores a
 * new friend row, and requests the friend's small profile thumbnail. It then runs the add-by-ID
 * completion worker and the status-sync worker, and posts ADD_FRIEND_INTENT carrying "02" and the
 * friend ID. Everything runs inside the constructor, so creating the object does the whole job. If
 * any store or fetch step throws, a WSException leaves the constructor and no broadcast is sent.
 */
package com.mellevan.withsea.service.broadcast.friend;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendAddRequestModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.more.serviceworker.AddFriendByIdCompleteWorker;
import com.mellevan.withsea.protocol.friend.AddFriendResultData;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;

public class WSSAddFriendBroadcast {

	private Context ctx = null;
	private AddFriendResultData md = null;
	private WSService service;

	private String friendID = "";
	private String friendSeq = "";
	private String name = "";
	private String nickname = "";
	private String phone = "";
	private String phone_nation = "";
	private String profilemessage = "";
	private String photo = "";

	/**
	 * ctx is used both to build the workers and to reach the local broadcast manager, and service
	 * is handed to each worker's doWork.
	 */
	public WSSAddFriendBroadcast(Context ctx, AddFriendResultData md, final WSService service) throws WSException {
		this.ctx = ctx;
		this.md = md;
		this.service = service;

		doProcess();
	}

	/**
	 * 처리 시작
	 *
	 * @throws WSException
	 */
	private void doProcess() throws WSException {
		// initVariable must run first, because inputFriend and doBroadcast read the copied fields
		// rather than md itself.
		initVariable();
		inputFriend();
		doBroadcast();
	}

	/**
	 * 변수 초기화
	 */
	private void initVariable() {

		this.friendID = this.md.body.friendID;
		this.friendSeq = this.md.body.friendSeq;
		this.name = this.md.body.name;
		this.nickname = this.md.body.nickname;
		this.phone = this.md.body.phone;
		this.phone_nation = this.md.body.phone_nation;
		this.profilemessage = this.md.body.profilemessage;
		this.photo = this.md.body.photo;

	}

	/**
	 * 친구 INSERT
	 *
	 * @throws WSException
	 */
	private void inputFriend() throws WSException {
		FriendModel fm = null;

		try {

			// The request status is changed before the friend row is built, and the catch below
			// does not undo it.
			FriendAddRequestModel.changeStatus(this.friendID, "02");

			fm = new FriendModel();

			// The stored account sequence ties the new row to the account currently signed in.
			fm.setACCOUNTSEQ(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
			fm.setFRIENDSEQ(this.friendSeq);
			fm.setID(this.friendID);
			// A newly added friend starts as not favorite, with an empty last place and date,
			// status "1" and the new flag "Y".
			fm.setISFAVORITE("N");
			fm.setLASTPLACE("");
			fm.setLASTPLACEDATE("");
			fm.setNAME(this.name);
			fm.setNICKNAME(this.nickname);
			fm.setPHONE(this.phone);
			fm.setPHONE_NATION(this.phone_nation);
			fm.setPHOTOCODE(this.photo);
			fm.setPROFILEMESSAGE(this.profilemessage);
			fm.setSTATUS("1");
			fm.setISNEW("Y");

			FriendModel.inputFriend(fm);

			// The thumb_small folder for this friend is created when absent, so the download
			// target below has a parent directory.
			String dir = FileHelper.getInternalFilePath("/profile/" + this.friendSeq + "/thumb_small");

			File f = new File(dir);
			if(!f.exists()) {
				f.mkdirs();
			}

			String filePath = FileHelper.getInternalFilePath("/profile/" + this.friendSeq);
			// Example: friendSeq "42" and photo "abc" give the internal path for "/profile/42"
			// followed by "/thumb_small/abc.png".
			filePath += "/thumb_small/" + this.photo + ".png";

			File file = new File(filePath);

			// The parameters tell the server which friend and which photo code to send back as a
			// profile file.
			WSFileTransfer wsFileTransfer = WSFileTransferFactory.make(file, WSFileTransfer.FileTransferType.RECEIVE);
			wsFileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.PROFILE);
			wsFileTransfer.addParam("workType", "appFileReceive");
			wsFileTransfer.addParam("friendSeq", this.friendSeq);
			wsFileTransfer.addParam("fileKind", "WFPP_TS");
			wsFileTransfer.addParam("photoCode", this.photo);

			wsFileTransfer.startTransfer();

			// The completion worker is keyed by friendID, while the status-sync worker is keyed by
			// friendSeq.
			AddFriendByIdCompleteWorker worker = new AddFriendByIdCompleteWorker(ctx, friendID);
			worker.doWork(this.service);

			StatusSyncWorker worker1 = new StatusSyncWorker(ctx);
			worker1.init(friendSeq);
			worker1.doWork(this.service);

		} catch(Exception e) {
			// fm is attached to the error report, and it is still null if changeStatus was the
			// call that failed.
			throw new WSException(e).setExceptionData(fm);
		}
	}

	/**
	 * 브로드 캐스트 보냄
	 */
	private void doBroadcast() {
		Intent itnt = new Intent("com.mellevan.ADD_FRIEND_INTENT");
		// This status matches the value written to the request in inputFriend.
		itnt.putExtra("status", "02");
		itnt.putExtra("requestId", this.friendID);

		LocalBroadcastManager.getInstance(this.ctx).sendBroadcast(itnt);
	}
}
